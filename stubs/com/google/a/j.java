/*
 * Part of the bundled JSON library (com.google.a) that bc calls: the serialization context.
 */
package com.google.a;

import java.lang.reflect.Type;

interface j {
  f a(Object src, Type typeOfSrc);
}
