package com.evvozo.blockgame;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

final class ExitClickListener implements View.OnClickListener {
	final MainMenuView view;
	ExitClickListener(MainMenuView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		MainMenuView.playTouchSound();
		//关闭消息框		
		GameContext.activity.dismissMessage();			
		
		//退出应用程序
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Switches Bluetooth off before exiting if there is Bluetooth and it is on.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
		
		try {
			//停留0.5秒退出
			Thread.sleep(500);
		} catch (InterruptedException e) {}

		// Ends the whole process after the 0.5 second pause instead of finishing the activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
