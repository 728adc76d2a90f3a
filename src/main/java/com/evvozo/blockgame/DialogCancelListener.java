/*
 * Closes the owning MessageDialog's AlertDialog when its cancel button is clicked, playing the
 * click sound first if GameContext.pointSoundOn is set.
 */
package com.evvozo.blockgame;

import android.view.View;

/**
 * 取消按钮监听器
 */
final class DialogCancelListener implements View.OnClickListener {
	//MessageDialog对话框
	final MessageDialog owner;
	
	DialogCancelListener(MessageDialog messageDialog) {
		this.owner = messageDialog;
	}

	@Override
	public final void onClick(View v) {
		if (GameContext.pointSoundOn) {
			GameContext.playClickSound();
		}
		
		owner.dialog.cancel();
	}
}
