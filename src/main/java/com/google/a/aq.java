/*
 * Static helpers for reflection types: build an array class from a component class, test whether a
 * type is an array, and reduce a supported Type to its raw class.
 */
package com.google.a;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

final class aq {
  private aq() {
  }

  static Class a(Class componentClass) {
    return Array.newInstance(componentClass, 0).getClass();
  }

  static boolean a(Type type) {
    return type instanceof Class ? ((Class) type).isArray()
        : type instanceof GenericArrayType;
  }

  /**
   * Recurses to the raw class: List<String> gives List, List<String>[] gives List[], and ? extends
   * Number gives Number through its first upper bound; a type variable reaches the exception.
   */
  static Class b(Type type) {
    if (type instanceof Class) {
        return (Class) type;
    } else if (type instanceof ParameterizedType) {
      return b(((ParameterizedType) type).getRawType());
    } else if (type instanceof GenericArrayType) {
      return a(b(((GenericArrayType) type).getGenericComponentType()));
    } else if (type instanceof WildcardType) {
      return b(((WildcardType) type).getUpperBounds()[0]);
    } else {
      throw new IllegalArgumentException("Type '" + type + "' is not a Class, ParameterizedType, or GenericArrayType. " +
          "Can't extract class.");
    }
  }
}
