/*
 * Shared state for the client and server roles. Both sides must use the same uuid for the RFCOMM
 * service. Subclasses fill bluetoothAdapter and started in start(), and view is the preparation
 * screen each role reports to.
 */
package com.evvozo.blockgame;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙连接。建立服务者和客户端之间的连接。
 */
public abstract class BluetoothConnection {
	/** 服务者和客户端都连接的UUID */
	UUID uuid = UUID.fromString("06058600-0605-0605-0605-000000060586");
	
	/** 发现的设备对象列表 */
	List devices = new ArrayList();
	
	BluetoothAdapter bluetoothAdapter;
	boolean started;
	PrepareView view;
	
	/** 已发现的设备信息列表 */
	List deviceInfos = new ArrayList();
	
	/** 停止监听客户端标志 */
	boolean stopped = false;

	/**
	 * 启动服务
	 * @return 是否启动成功
	 */
	public abstract boolean start();
	
	/**
	 * 结束服务
	 */
	public abstract void stop();
}
