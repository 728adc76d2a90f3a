/*
 * Part of the bundled JSON library (com.google.a) that bc calls: the JSON array.
 */
package com.google.a;

import java.util.ArrayList;
import java.util.List;

public final class d extends f {
  private final List elements = new ArrayList();

  public void a(f element) {
    elements.add(element == null ? g.h() : element);
  }
}
