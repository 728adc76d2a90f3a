/*
 * On click, plays the touch sound and closes the current message. It then switches the Bluetooth
 * adapter off if one exists and is enabled, waits half a second and kills the app's own process.
 */
package com.evvozo.blockgame;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

final class QuitClickListener implements View.OnClickListener {
	final MainMenuView view;
	QuitClickListener(MainMenuView view) {
		this.view = view;
	}
	@Override
	public final void onClick(View v) {
		MainMenuView.playTouchSound();
		//关闭消息框		
		GameContext.activity.dismissMessage();			
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
		
		try {
			//停留0.5秒退出
			Thread.sleep(500);
		} catch (InterruptedException e) {}
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
