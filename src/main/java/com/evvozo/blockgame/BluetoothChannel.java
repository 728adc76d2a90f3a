/*
 * Holds one Bluetooth session with the remote device and socket, a writer and a reader that each
 * get a back-reference to this object, and a queue of outgoing NetMessage objects. The enqueue
 * methods append under this object's lock and then notify on the writer's monitor. poll takes from
 * the head, so messages leave in the order they were queued. close stops the writer before closing
 * and dropping the socket.
 */
package com.evvozo.blockgame;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.Vector;

/**
 * 实现了双方蓝牙通信的会话
 */
public final class BluetoothChannel {
	int[][] board = new int[12][20];
	
	PlayerInfo opponent;
	MessageWriter sender;
	MessageReader receiver;
	BluetoothConnection connection;

	BluetoothDevice device;
	BluetoothSocket socket;
	Vector pending = new Vector();
	
	public BluetoothChannel(BluetoothConnection connection, BluetoothDevice remoteBluetoothDevice, BluetoothSocket socket) {
		this.connection = connection;
		this.device = remoteBluetoothDevice;
		this.socket = socket;
		sender = new MessageWriter();
		sender.session = this;
		receiver = new MessageReader();
		receiver.session = this;
	}
	
	//获取待发送的消息队列中消息，如果有的话
	public final synchronized NetMessage poll() {
		NetMessage pem = null;
		// An empty queue gives null at once instead of blocking the caller.
		if (pending.size() > 0) {
			pem = (NetMessage) pending.firstElement();
			pending.removeElementAt(0);
		}
		
		return pem;
	}
		
	//待发送一条指定消息代码的消息
	public final synchronized void enqueue(int message) {
		NetMessage pem = new NetMessage(message, (byte) 0);
		pending.addElement(pem);
		
		//唤醒发送线程
		synchronized(sender) {
			sender.notify();			
		}
	}
	
	//待发送一条指定消息代码和二维数据矩阵的消息
	public final synchronized void enqueueWithData(int message, int[][] datas) {
		NetMessage pem = new NetMessage(message, datas);
		pending.addElement(pem);
		
		//唤醒发送线程
		synchronized(sender) {
			sender.notify();			
		}
	}
	//待发送一条可执行操作代码的消息
	public final synchronized void enqueueCode(int code) {
		NetMessage pem = new NetMessage(code);
		pending.addElement(pem);
		
		//唤醒发送线程
		synchronized(sender) {
			sender.notify();			
		}
	}
	
	public final synchronized boolean hasPending() {
		return !(pending.isEmpty());
	}
	
	//停止发送消息并关闭连接
	public final void close() {
		sender.stop();
		
		// Clearing the field makes a second close skip the socket; an IOException from close is
		// ignored.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {}
			
			socket = null;
		}
	}
}
