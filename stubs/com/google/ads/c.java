/*
 * Stand-in for the ad SDK's ad request (com.google.ads.c). The stand-in sends no request.
 */
package com.google.ads;

public final class c {
	public c() {
	}

	/** Configures the request; nothing to configure in the stand-in. */
	public void a() {
	}
}
