/*
 * Classical-mode button handler: it plays the click sound if enabled, saves the player's profile,
 * switches the activity to screen 1 and dismisses the message.
 */
package com.evvozo.blockgame;

import android.view.View;

/**
 * 点击按钮后保存用户信息并返回界面1。
 */
final class ClassicalClickListener implements View.OnClickListener {
	final ClassicalgView view;
	
	ClassicalClickListener(ClassicalgView v) {
		view = v;
	}
	
	@Override
	public final void onClick(View v) {
		if (GameContext.pointSoundOn)
			GameContext.playClickSound();
		GameContext.saveUserInfo();
		view.activity.showScreen(1);
		GameContext.activity.dismissMessage();
	}

}
