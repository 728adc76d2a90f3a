/*
 * Part of the bundled JSON library (com.google.a) that bc calls: the JSON null value.
 */
package com.google.a;

public final class g extends f {
  private static final g NULL = new g();

  private g() {
  }

  static g h() {
    return NULL;
  }
}
