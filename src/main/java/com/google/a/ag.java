/*
 * Holds two read-only tables built once in the static block, one from each primitive class to its
 * wrapper and one back. It also has a method that turns a wrapper class into its primitive.
 */
package com.google.a;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class ag {
  public static final Map a;
  public static final Map b;

  private ag() {}

  /**
   * Returns the primitive for a wrapper, else the argument unchanged: Integer.class gives
   * int.class, while int.class or String.class are not keys of b and come back as given.
   */
  public static Class a(Class type) {
    af.a(type);
    Class primitive = (Class) b.get(type);
    return primitive == null ? type : primitive;
  }

  /**
   * Fills both maps in one call so every pair is present in both directions.
   */
  private static void a(Map primitiveToWrapper, Map wrapperToPrimitive, Class primitive, Class wrapper) {
    primitiveToWrapper.put(primitive, wrapper);
    wrapperToPrimitive.put(wrapper, primitive);
  }

  static {
    Map wrapperToPrimitive = new HashMap(16);
    Map primitiveToWrapper = new HashMap(16);
    a(primitiveToWrapper, wrapperToPrimitive, Boolean.TYPE, java.lang.Boolean.class);
    a(primitiveToWrapper, wrapperToPrimitive, Byte.TYPE, java.lang.Byte.class);
    a(primitiveToWrapper, wrapperToPrimitive, Character.TYPE, java.lang.Character.class);
    a(primitiveToWrapper, wrapperToPrimitive, Double.TYPE, java.lang.Double.class);
    a(primitiveToWrapper, wrapperToPrimitive, Float.TYPE, java.lang.Float.class);
    a(primitiveToWrapper, wrapperToPrimitive, Integer.TYPE, java.lang.Integer.class);
    a(primitiveToWrapper, wrapperToPrimitive, Long.TYPE, java.lang.Long.class);
    a(primitiveToWrapper, wrapperToPrimitive, Short.TYPE, java.lang.Short.class);
    a(primitiveToWrapper, wrapperToPrimitive, Void.TYPE, java.lang.Void.class);
    // Wrapped only after all nine pairs are added, so later writes through a or b fail.
    a = Collections.unmodifiableMap(primitiveToWrapper);
    b = Collections.unmodifiableMap(wrapperToPrimitive);
  }
}
