/*
 * Broadcast receiver for BluetoothClient. For each found device it records a {name, address} pair
 * in deviceInfos and the device itself in devices, keeping the two lists index-aligned. When the
 * adapter becomes enabled it starts discovery, and when discovery ends it clears the view's
 * searching flag.
 */
package com.evvozo.blockgame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙设备发现器。检测和保存可用的服务端设备。
 */
final class DeviceFoundReceiver extends BroadcastReceiver {
	final BluetoothClient owner;

	DeviceFoundReceiver(BluetoothClient owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 发现一个蓝牙设备
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			boolean found = false;
			int count = owner.deviceInfos.size();
			// Duplicates are matched by address, the second string of each entry, so a device
			// reported twice is stored once.
			for (int i = 0; i < count; i++) {
				String[] info = (String[]) owner.deviceInfos.get(i);
				if (info[1].equals(device.getAddress())) {
					found = true;
					break;
				}
			}
			if (!found) {
				String name = device.getName();
				String deviceName = name == null ? "未知设备" : name;
				String[] info = new String[] { deviceName, device.getAddress() };
				owner.deviceInfos.add(info);
				owner.devices.add(device);
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) { // 蓝牙状态改变
			if (owner.bluetoothAdapter.isEnabled()) {
				owner.startDiscovery(); // 启动搜索
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 设备发现结束
			owner.view.searching = false;
		}
	}
}
