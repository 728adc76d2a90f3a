/*
 * Reader half of a BluetoothChannel, run on its own thread. It loops reading an int message type
 * and then that type's payload, in the order MessageWriter writes them, and updates the session,
 * PrepareView's static fields or GameContext.btgView. Any read error ends the loop. If stop() set
 * closing, the error is taken as a planned shutdown; otherwise GameContext.onConnectionLost()
 * handles it.
 */
package com.evvozo.blockgame;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * 消息接收器。处理从通信通道中接收到的对端发来的消息。
 */
public final class MessageReader implements Runnable {
	public BluetoothChannel session;
	/**
	 * The flag is checked only between messages; a thread blocked in readInt() stays there until
	 * the socket closes.
	 */
	private boolean stopped = false;

	/**
	 * 停止读取消息。
	 */
	public final void stop() {
		GameContext.closing = true;
		stopped = true;
	}

	/**
	 * 循环接收消息，直到该消息接收器被停止或者连接断开。
	 */
	@Override
	public final void run() {
		try {
			InputStream input = session.socket.getInputStream();
			DataInputStream dataInput = new DataInputStream(input);
			while (!stopped) {
				int type = dataInput.readInt();
				
				// Receiving 4353 answers with 4354, so one 4353 from the server completes a
				// two-way exchange of names and scores.
				if (type == 4353) { // 对方资料，并请求本方资料
					session.opponent = new PlayerInfo();
					session.opponent.setName(dataInput.readUTF());
					session.opponent.setScore(dataInput.readInt());
					session.enqueue(4354); // 回复本方资料
					PrepareView.screenState = 4;
					PrepareView.opponentName = session.opponent.getName();
				} else if (type == 4354) { // 对方回复的资料
					session.opponent = new PlayerInfo();
					session.opponent.setName(dataInput.readUTF());
					session.opponent.setScore(dataInput.readInt());
					PrepareView.opponentName = session.opponent.getName();
				} else if (type == 4355) { // 对方准备状态
					PrepareView.guestReady = dataInput.readBoolean();
				} else if (type == 4356) { // 刷新请求信号
					session.connection.view.sendRefresh();
				} else if (type == 4357) { // 对方积木区域数据
					// The payload is 240 ints, outer index 0 to 11 and inner 0 to 19, the same
					// nesting MessageWriter uses. That same array then becomes the opponent grid.
					for (int i = 0; i < 12; i++)
						for (int j = 0; j < 20; j++)
							session.board[i][j] = dataInput.readInt();
					GameContext.btgView.opponentBoard.grid = session.board;
				} else if (type == 4358) { // 对方关闭连接
					// stop() runs before close() and sets closing, so the read failure from the
					// closed socket is not taken as a lost connection.
					session.receiver.stop();
					PrepareView.opponentName = null;
					PrepareView.guestReady = false;
					GameContext.session.close();
					GameContext.session = null;
				} else if (type == 4359) { // 对方结束对战
					session.receiver.stop();
					GameContext.btgView.finishGame();
				} else if (type == 4360) { // 对方离开游戏
					session.receiver.stop();
					PrepareView.opponentName = null;
					PrepareView.guestReady = false;
					GameContext.session.close();
					GameContext.session = null;
					PrepareView.screenState = 1;
				} else if (type == 4361) { // 本方胜利
					if (GameContext.bgSoundOn) {
						GameContext.playSound(8);
						GameContext.playSound(5);
					}
					BtgView.gameState = 7;
					GameContext.btgView.gameOver = true;
					GameContext.btgView.opponentBoard.gameOver = true;
					// On a local win the opponent's shown change is -20 and ours +20. The same 20
					// moves from the opponent's score to the saved local score.
					GameContext.btgView.opponentBoard.lastScore = -20;
					GameContext.btgView.scoreDelta = 20;
					GameContext.btgView.handler.removeCallbacks(GameContext.btgView.refreshTask);
					BtgView.playerReady = false;
					GameContext.session.opponent.setScore(GameContext.session.opponent.getScore() - 20);
					GameContext.playerInfo.setScore(GameContext.playerInfo.getScore() + 20);
					GameContext.saveUserInfo();
					GameContext.btgView.refreshStats();
				} else if (type == 4368) { // 对战准备状态
					BtgView.playerReady = dataInput.readBoolean();
				} else if (type == 4369) { // 初始化游戏信号
					GameContext.btgView.resetGame();
				} else if (type == 4370) {
					BoardShifter.shiftBoard(dataInput.readInt());
				} else if (type == 4371) { // 更新对方积木区域中的4个格子
					for (int i = 0; i < 4; i++) {
						int row = dataInput.readInt();
						int col = dataInput.readInt();
						int value = dataInput.readInt();
						int[][] board = GameContext.btgView.opponentBoard.grid;
						// Out-of-range positions are still read, so the stream stays aligned, but
						// they are not written.
						if (row >= 0 && row < board.length && col >= 0 && col < board[row].length)
							board[row][col] = value;
					}
				}
			}
			dataInput.close();
		} catch (Exception e) {
			if (GameContext.closing) {
				GameContext.closing = false;
			} else {
				GameContext.onConnectionLost();
			}
		}
	}
}
