/*
 * On click, plays the click sound if enabled, closes the current message and switches the activity
 * to screen 7.
 */
package com.evvozo.blockgame;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	final ElsfkActivity activity;
	PlayClickListener(ElsfkActivity context) {
		this.activity = context;
	}

	@Override
	public final void onClick(View v) {
		if (GameContext.pointSoundOn) {
			GameContext.playClickSound();
		}
		activity.dismissMessage();
		activity.showScreen(7);
	}
}
