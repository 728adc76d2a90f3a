/*
 * Stand-in for the ad SDK's banner size (com.google.ads.f). Only the standard banner is named.
 */
package com.google.ads;

public final class f {
	/** The standard banner size. */
	public static final f a = new f();

	private f() {
	}
}
