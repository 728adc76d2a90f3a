/*
 * Server side of the Bluetooth link. start() either turns the adapter on, leaving
 * ServerStateReceiver to call makeDiscoverable() once it is enabled, or calls makeDiscoverable()
 * at once, which starts run() on a new thread. run() listens on the shared uuid. For each accepted
 * socket it installs a BluetoothChannel as GameContext.session, starts its sender and receiver
 * threads and queues message 4353.
 */
package com.evvozo.blockgame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;

/**
 * 蓝牙服务者。该类启动一个socket监听并处理客户端的连接请求。
 */
public final class BluetoothServer extends BluetoothConnection implements Runnable {
	BluetoothSocket clientSocket;
	BluetoothServerSocket serverSocket;
	ServerStateReceiver stateReceiver;

	public BluetoothServer(PrepareView ui) {
		view = ui;
	}

	/**
	 * 启动蓝牙服务者，注册蓝牙状态广播接收器。
	 * @return 是否启动成功
	 */
	@Override
	public final boolean start() {
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		stateReceiver = new ServerStateReceiver(this);
		GameContext.appContext.registerReceiver(stateReceiver, filter);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			started = false;
			return false;
		} else if (!bluetoothAdapter.isEnabled()) { // 打开蓝牙
			bluetoothAdapter.enable();
		} else { // 蓝牙已打开，启动服务端
			makeDiscoverable();
			PrepareView.screenState = 2;
		}
		started = true;
		return true;
	}

	/**
	 * 请求设备可被发现，并启动监听线程。
	 */
	public final void makeDiscoverable() {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// Under the EXTRA_DISCOVERABLE_DURATION contract, 200 is the requested time in seconds. 11
		// is the request code the activity receives with the result.
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 200);
		view.activity.startActivityForResult(intent, 11);
		new Thread(this).start();
	}

	/**
	 * 停止服务端。
	 */
	@Override
	public final void stop() {
		stopped = true;
		if (stateReceiver != null) {
			GameContext.appContext.unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			serverSocket = null;
		}
	}
	
	/**
	 * 关闭该监听端口，拒绝任何连接请求。
	 */
	public final void interruptAccept() {
		try {
			stopped = true;
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 监听并处理客户端的连接请求。
	 */
	@Override
	public final void run() {
		try {
			serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("MOMA_SERVER", uuid);
		} catch(IOException e) {
			// stop() sets stopped, so the accept loop below is skipped and the thread ends.
			stop();
			PrepareView.screenState = 1;
		}
		while(!stopped) {
			try {
				// Closing serverSocket from stop() or interruptAccept() makes this call throw,
				// which ends the thread through the catch below.
				clientSocket = serverSocket.accept(); // 如果没有客户端连接，该方法将一直阻塞，直到建立连接。
				if (clientSocket != null) {
					BluetoothDevice remoteDevice = clientSocket.getRemoteDevice();
					GameContext.session = new BluetoothChannel(this, remoteDevice, clientSocket);
					new Thread(GameContext.session.sender).start();
					new Thread(GameContext.session.receiver).start();
					GameContext.session.enqueue(4353); // 发送本方资料并请求对方资料
				}
			} catch (IOException e) {
				return;
			}
		}
	}
}
