/*
 * Part of the bundled JSON library (com.google.a) that bc implements: the serializer.
 */
package com.google.a;

import java.lang.reflect.Type;

interface e {
  f a(Object src, Type typeOfSrc, j context);
}
