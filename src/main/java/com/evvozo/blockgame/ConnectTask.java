/*
 * Runs on its own thread to open an RFCOMM socket to one chosen device on the shared uuid. On
 * success it makes a BluetoothChannel the current session and starts its sender and receiver
 * threads. On failure it closes the socket and posts an error text to the activity's handler.
 */
package com.evvozo.blockgame;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import java.io.IOException;

/**
 * 连接任务。由蓝牙客户端启动，与指定目标建立连接。
 */
final class ConnectTask implements Runnable {
	final BluetoothClient owner;
	private final BluetoothDevice device;
	
	ConnectTask(BluetoothClient c, BluetoothDevice d) {
		owner = c;
		device = d;
	}

	/** 连接蓝牙设备，并创建通信通道 */
	@Override
	public final void run() {
		BluetoothSocket socket = null;
		try {
			socket = device.createRfcommSocketToServiceRecord(owner.uuid);
			// 避免搜索影响速度
			if (owner.bluetoothAdapter.isDiscovering())
				owner.bluetoothAdapter.cancelDiscovery();
			// The session is created only after this returns, so a channel always wraps a live
			// link.
			socket.connect(); // 此处阻塞，直到建立连接或者异常抛出
			GameContext.session = new BluetoothChannel(owner, device, socket);
			new Thread(GameContext.session.sender).start(); // 启动消息发送器
            new Thread(GameContext.session.receiver).start(); // 启动消息接收器
            GameContext.activity.dismissMessage();
		} catch (IOException e) {
			// The socket that failed to connect is closed before the user chooses again.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e2) {}
			}
			Message msg = new Message();
			msg.arg1 = 30;
			Bundle data = new Bundle();
			data.putString("msg", "无法进入该房间，请重新选择");
			msg.setData(data);
			GameContext.activity.handler.sendMessage(msg);
		}
	}
}
