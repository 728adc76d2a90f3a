/*
 * Part of the bundled JSON library (com.google.a) that bc calls: the JSON element type.
 */
package com.google.a;

public abstract class f {
}
