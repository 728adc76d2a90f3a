/*
 * Maps the arg1 code of each message onto the activity: 10 opens screen 3, 20 returns to screen 1
 * and closes the connection, 30 shows the Bundle string under "msg" as a style-0 message. Other
 * codes are ignored.
 */
package com.evvozo.blockgame;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
  //关联的窗口
	final ElsfkActivity activity;
	
	MessageHandler(ElsfkActivity context) {
		this.activity = context;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.arg1 == 10) {
			activity.showScreen(3);
		} else if (msg.arg1 == 20) {
			activity.showScreen(1);
			GameContext.closeConnection();
		} else if (msg.arg1 == 30) { //显示消息
			String message = msg.getData().getString("msg");
			activity.showMessage(0, message, null);
		}
	}
}
