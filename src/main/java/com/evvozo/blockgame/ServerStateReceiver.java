/*
 * Completes BluetoothServer.start() when the adapter had to be turned on. On every state change it
 * sets screen state 2, and if the adapter is now enabled it makes the device discoverable and
 * starts listening.
 */
package com.evvozo.blockgame;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServerStateReceiver extends BroadcastReceiver {
	final BluetoothServer owner;
	
	ServerStateReceiver(BluetoothServer owner) {
		this.owner = owner;
	}

	/** 蓝牙状态改变后，若已打开则进入服务者状态 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			if (owner.bluetoothAdapter.isEnabled()) {
				owner.makeDiscoverable();
			}
			PrepareView.screenState = 2;
		}
	}
}
