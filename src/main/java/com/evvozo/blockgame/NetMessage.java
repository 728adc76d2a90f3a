package com.evvozo.blockgame;

/**
 * 消息信号
 */
public final class NetMessage {
	public int type;
	public int value;
	public String text;
	/**
	 * For 4357, a 12 by 20 grid. For 4371, four rows of row, column and value.
	 */
	public int[][] board;
	
	public NetMessage() {
	}

	/**
	 * 构造指定类型并带二维数组数据的消息信号。
	 * @param type 消息信号类型
	 * @param board 二维数组数据
	 */
	public NetMessage(int type, int[][] board) {
		this.type = type;
		this.board = board;
	}
	
	/**
	 * 构造带一个整数值的4370消息信号。
	 * @param value 整数值
	 */
	public NetMessage(int value) {
		this.type = 4370;
		this.value = value;
	}
	
	/**
	 * 构造指定类型的消息信号。
	 * @param type 消息信号类型
	 * @param flag 标志字节
	 */
	public NetMessage(int type, byte flag) {
		this.type = type;
		text = null;
	}
}
