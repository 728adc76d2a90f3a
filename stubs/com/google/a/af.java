/*
 * The parts of the bundled JSON library (com.google.a, ProGuard's short names) that ag, aq and bc
 * call and the first commit does not hold: the null check.
 */
package com.google.a;

final class af {
  private af() {
  }

  static Object a(Object obj) {
    if (obj == null) {
      throw new NullPointerException();
    }
    return obj;
  }
}
