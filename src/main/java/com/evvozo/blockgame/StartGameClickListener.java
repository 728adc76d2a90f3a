/*
 * On click, sends code 4360 over the session, or calls GameContext.resetPrepare when there is
 * none. Either way it zeroes the countdown, sets scrollOffset to minus the screen width and sets
 * screenState 1, from which PrepareAnimThread slides it back to 0.
 */
package com.evvozo.blockgame;

import android.view.View;

final class StartGameClickListener implements View.OnClickListener {
	final PrepareView view;
	StartGameClickListener(PrepareView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		PrepareView.playTouchSound();
		
		if (GameContext.session != null) {
			GameContext.session.enqueue(4360);
			
			view.waitSeconds = 0; //停止计数等待
			view.scrollOffset = -view.screenWidth;
			PrepareView.screenState = 1;			
		} else {
			GameContext.resetPrepare();
			
			view.waitSeconds = 0; //停止计数等待
			view.scrollOffset = -view.screenWidth;
			PrepareView.screenState = 1;
		}
		GameContext.activity.dismissMessage();
	}
}
