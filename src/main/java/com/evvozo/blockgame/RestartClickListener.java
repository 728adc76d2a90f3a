/*
 * On click, plays the click sound if enabled, closes the current message and switches the activity
 * to screen 8.
 */
package com.evvozo.blockgame;

import android.view.View;

final class RestartClickListener implements View.OnClickListener {
	final ElsfkActivity activity;
	
	RestartClickListener(ElsfkActivity context) {
		this.activity = context;
	}
	@Override
	public final void onClick(View v) {
		if (GameContext.pointSoundOn) {
			GameContext.playClickSound();
		}
		activity.dismissMessage();
		activity.showScreen(8);			
	}
}
