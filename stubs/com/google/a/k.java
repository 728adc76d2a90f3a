/*
 * Part of the bundled JSON library (com.google.a) that bc implements; nothing of it is called.
 */
package com.google.a;

interface k {
}
