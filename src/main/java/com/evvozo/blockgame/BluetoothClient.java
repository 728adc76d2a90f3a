/*
 * Client side of the Bluetooth link. start() gets the default adapter and registers a
 * DeviceFoundReceiver for found-device, adapter-state and discovery-finished broadcasts. If the
 * adapter is already on, it searches at once; otherwise it turns the adapter on and the receiver
 * starts the search once it reports enabled. Found devices collect in the inherited lists, and
 * stop() unregisters the receiver and cancels any search still running.
 */
package com.evvozo.blockgame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

/**
 * 蓝牙客户端。搜索服务者并建立连接。
 */
public final class BluetoothClient extends BluetoothConnection {
	/**
	 * Set in start() only when an adapter exists, and nulled by stop(), so a second stop() does
	 * not unregister twice.
	 */
	DeviceFoundReceiver receiver;

	public BluetoothClient(PrepareView ui) {
		view = ui;
	}

	/**
	 * 启动蓝牙客户端，注册蓝牙状态广播接收器。
	 * @return 是否启动成功
	 */
	@Override
	public final boolean start() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter the method returns before any receiver is registered, so stop() has
		// nothing to undo.
		if (bluetoothAdapter == null) {
			started = false;
			return false;
		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND); // 蓝牙设备发现广播
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙状态改变广播
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); // 蓝牙设备发现结束广播
		receiver = new DeviceFoundReceiver(this);
		GameContext.appContext.registerReceiver(receiver, filter);
		if (bluetoothAdapter.isEnabled()) {
			startDiscovery();
		} else {
			bluetoothAdapter.enable(); // 打开蓝牙，状态改变后由广播接收器开始搜索
		}
		started = true;
		return true;
	}
	
	/**
	 * 开始搜索附近的蓝牙设备
	 */
	public final void startDiscovery() {
		bluetoothAdapter.startDiscovery(); // 启动搜索，搜索到当前目标后发出广播
	}

	/**
	 * 停止蓝牙客户端，解除蓝牙广播接收器。
	 */
	@Override
	public final void stop() {
		if (receiver != null) {
			GameContext.appContext.unregisterReceiver(receiver);
			receiver = null;
		}
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			bluetoothAdapter = null;
		}
	}
}
