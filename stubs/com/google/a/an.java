/*
 * Part of the bundled JSON library (com.google.a) that bc calls: reads the element type of a
 * collection type.
 */
package com.google.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

final class an {
  private final Type type;

  an(Type type) {
    this.type = type;
  }

  /** The first type argument of a parameterized type, such as String for List<String>. */
  Type a() {
    return type instanceof ParameterizedType
        ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
  }
}
