/*
 * End-battle button handler: with a session present it queues message 4359 and finishes the game.
 */
package com.evvozo.blockgame;

import android.view.View;

/**
 * 点击按钮后结束对战。
 */
final class BtgClickListener implements View.OnClickListener {
	final BtgView view;
	
	BtgClickListener(BtgView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		if (GameContext.pointSoundOn) {
			GameContext.playClickSound();
		}
		GameContext.activity.dismissMessage();
		if (view.gameOver) {
			if (GameContext.session != null) {
				GameContext.session.enqueue(4359);
				view.finishGame();
			}
		} else {
			if (GameContext.session != null) {
				GameContext.session.enqueue(4359);
				// Leaving before the game is over costs the local player 20 points, saved at once;
				// with no session nothing is sent or deducted.
				GameContext.playerInfo.setScore(GameContext.playerInfo.getScore() - 20);
				GameContext.saveUserInfo();
				view.finishGame();
			}
		}
	}

}
