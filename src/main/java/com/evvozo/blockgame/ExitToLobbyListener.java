/*
 * Confirm handler for leaving a room: sends the exit packet, slides back to the create-or-search
 * menu and closes the dialog, but only while a session exists.
 */
package com.evvozo.blockgame;

import android.view.View;

final class ExitToLobbyListener implements View.OnClickListener
{
	final PrepareView view;

	ExitToLobbyListener(PrepareView view)
	{
		this.view = view;
	}
	@Override
	public final void onClick(View v)
	{
		PrepareView.playTouchSound();
		if(GameContext.session==null)
			return;
		GameContext.session.enqueue(PACK_EXIT_TO_LOBBY);
		view.scrollOffset = -view.screenWidth;
		PrepareView.screenState = 1;
		GameContext.activity.dismissMessage();
	}
	//退出房间
	private static final int PACK_EXIT_TO_LOBBY = 0x1106;
}
