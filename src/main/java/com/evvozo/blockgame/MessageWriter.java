/*
 * Writer half of a BluetoothChannel, run on its own thread: it takes queued NetMessages from the
 * session and writes each as an int type plus that type's payload. For profile and ready messages
 * the payload is read from global state at the moment of writing, not stored in the message. Any
 * write error silently ends the thread.
 */
package com.evvozo.blockgame;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * 消息发送器。用于通过通信通道发消息给对端。
 */
public final class MessageWriter implements Runnable {
	public BluetoothChannel session;
	private boolean stopped = false;

	/**
	 * 停止发送消息。
	 */
	public final void stop() {
		stopped = true;
	}

	/**
	 * 循环向对端发送消息，直到该消息发送器被停止或者连接断开。
	 */
	@Override
	public final void run() {
		try {
			OutputStream output = session.socket.getOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(output);
			while (!stopped) {
				if (!session.hasPending()) {
					synchronized (this) {
						// Waits at most 5 s, then polls anyway; poll() may still return null,
						// which is skipped.
						this.wait(5000L);
					}
				}
				
				NetMessage info = session.poll();
				if (info != null) {
					if (info.type == 4353 || info.type == 4354) {
						dataOutput.writeInt(info.type);
						dataOutput.writeUTF(GameContext.playerInfo.getName());
						dataOutput.writeInt(GameContext.playerInfo.getScore());
						dataOutput.flush();
					} else if (info.type == 4355) {
						dataOutput.writeInt(info.type);
						dataOutput.writeBoolean(PrepareView.guestReady);
						dataOutput.flush();
					} else if (info.type == 4356) {
						dataOutput.writeInt(info.type);
						dataOutput.flush();
					} else if (info.type == 4357) {
						dataOutput.writeInt(info.type);
						for (int i = 0; i < 12; i++)
							for (int j = 0; j < 20; j++)
								dataOutput.writeInt(info.board[i][j]);
						dataOutput.flush();
					} else if (info.type == 4358) {
						// The receiver is stopped before the farewell is written, so the read
						// error after the peer disconnects counts as a shutdown, not a lost
						// connection.
						session.receiver.stop();
						dataOutput.writeInt(info.type);
						dataOutput.flush();
						GameContext.resetPrepare();
					} else if (info.type == 4359) {
						session.receiver.stop();
						dataOutput.writeInt(info.type);
						dataOutput.flush();
					} else if (info.type == 4360) {
						session.receiver.stop();
						dataOutput.writeInt(info.type);
						dataOutput.flush();
						GameContext.resetPrepare();
					} else if (info.type == 4361) {
						dataOutput.writeInt(info.type);
						dataOutput.flush();
					} else if (info.type == 4368) {
						dataOutput.writeInt(info.type);
						dataOutput.writeBoolean(BtgView.playerReady);
						dataOutput.flush();
					} else if (info.type == 4369) {
						dataOutput.writeInt(info.type);
						dataOutput.flush();
					} else if (info.type == 4370) {
						dataOutput.writeInt(info.type);
						dataOutput.writeInt(info.value);
						dataOutput.flush();
					} else if (info.type == 4371) {
						dataOutput.writeInt(info.type);
						// Each of 4 rows of board gives row, column and value in that order, the
						// triples MessageReader reads for 4371.
						for (int i = 0; i < 4; i++) {
							dataOutput.writeInt(info.board[i][0]);
							dataOutput.writeInt(info.board[i][1]);
							dataOutput.writeInt(info.board[i][2]);
						}
					}
				}
			}
			dataOutput.close();
		} catch (Exception e) {
		}
	}
}
