/*
 * Stand-in for the ad SDK's banner view (com.google.ads.AdView, ProGuard's short names kept).
 * It is an empty View: it shows no ad, takes no room and asks no server.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, f size, String adUnitId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/** Loads an ad for the request; the stand-in has none to load. */
	public void a(c request) {
	}
}
