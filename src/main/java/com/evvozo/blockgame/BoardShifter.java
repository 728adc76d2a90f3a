/*
 * Takes attack codes from the head of BtgView.props and either applies them to BtgView.board or
 * forwards them to the network session. Codes 0 to 2 and 4 to 6 move the board by one to three
 * rows in opposite directions, the latter refilling the freed rows from bonusPatterns, while 3 and
 * 7 only set BtgView.delayFrames.
 */
package com.evvozo.blockgame;

import java.util.Random;

/**
 * Applies attack codes queued in BtgView.props to BtgView.board, indexed [col][row] with 12
 * columns and 20 rows.
 */
public final class BoardShifter
{
	/**
	 * Shared by every call to shiftBoard, where it only picks one of the two bonusPatterns rows.
	 */
	static Random rng;
	static
	{
		rng = new Random();
	}
	
	/**
	 * Consumes at most one queued code per call and applies it to this board; with an empty queue
	 * it does nothing.
	 */
	public static void applyQueuedShift()
	{
		int count = BtgView.props.size();
		if (count != 0)
		{
			int code = ((Integer) (BtgView.props.get(0))).intValue();
			shiftBoard(code);
			BtgView.props.remove(0);
		}
	}
	public static void notifyPlayer(int code)
	{
		if(GameContext.session!=null)
			GameContext.session.enqueueCode(code);
	}
	/**
	 * Like applyQueuedShift, but the head code is handed to the session instead of changing the
	 * local board; without a session the removed code is dropped.
	 */
	public static void sendQueuedShift()
	{
		int count = BtgView.props.size();
		if (count != 0)
		{
			int code = ((Integer) (BtgView.props.get(0))).intValue();
			BtgView.props.remove(0);
			notifyPlayer(code);
		}
	}
	/**
	 * Must match BtgView.board's dimensions, since shiftBoard indexes board[col][row] up to cols-1
	 * and rows-1.
	 */
	static int cols = 12;
	static int rows = 20;
	/**
	 * Each row holds 12 cells, one per column.
	 */
	public static final int[][] blockPatterns = new int[][] { { 5, 6, 7, 1, 0, 0, 0, 0, 0, 6, 7, 8 }, 
		{ 8, 7, 6, 5, 0, 0, 0, 0, 0, 7, 6, 5 }, { 5, 6, 0, 0, 0, 0, 0, 4, 5, 6, 7, 8 }, 
		{ 8, 7, 6, 5, 2, 3, 0, 0, 0, 0, 0, 5 }, { 0, 0, 0, 0, 0, 2, 3, 4, 5, 6, 7, 8 }, 
		{ 0, 7, 6, 5, 1, 1, 1, 5, 0, 0, 0, 0 }, { 0, 0, 0, 8, 5, 3, 2, 1, 5, 6, 0, 0 }, 
		{ 0, 0, 0, 5, 4, 1, 3, 5, 8, 7, 0, 0 }, { 0, 6, 7, 8, 5, 1, 3, 2, 0, 0, 0, 0 }, 
		{ 0, 0, 0, 0, 0, 3, 2, 5, 8, 7, 6, 5 }, { 5, 6, 7, 8, 5, 1, 0, 0, 0, 0, 0, 8 }, 
		{ 8, 7, 0, 0, 0, 0, 0, 5, 8, 7, 6, 5 }, { 5, 6, 7, 8, 0, 0, 0, 0, 0, 4, 7, 8 }, 
		{ 8, 7, 2, 3, 0, 0, 0, 0, 0, 7, 6, 5 }, { 5, 6, 0, 0, 0, 0, 0, 2, 3, 4, 7, 8 }, 
		{ 8, 7, 1, 1, 1, 7, 0, 0, 0, 0, 0, 5 }, { 0, 0, 0, 0, 0, 6, 7, 3, 2, 1, 7, 8 } };
	public int blockIds[] = {R.drawable.dj_001,R.drawable.dj_002,R.drawable.dj_003,R.drawable.dj_004,
		R.drawable.dj_005,R.drawable.dj_006,R.drawable.dj_007,R.drawable.dj_008
		};
	public static final int bonusPatterns[][] =
		{{0,7,0,7,0,7,0,7,0,7,0,7},{7,0,7,0,7,0,7,0,7,0,7,0}};
	/**
	 * Codes 0-2 copy from the row above, iterating bottom-up so each source row is read before it
	 * is overwritten; the top rows keep their old values. Codes 4-6 copy from below, top-down,
	 * then refill the last rows.
	 */
	public static void shiftBoard(int code)
	{
		int row=0,col=0,pattern=0;
		switch(code)
		{
		case 0:
			for (row=rows - 1; row > 0; row--)
				for (col= 0; col < cols; col++)
					BtgView.board[col][row]=BtgView.board[col][row - 1];
			break;
		case 1:
			for (row=rows - 1; row > 1; row--)
				for (col= 0; col < cols; col++)
					BtgView.board[col][row]=BtgView.board[col][row - 2];
			break;
		case 2:
			for (row=rows - 1; row > 2; row--)
				for (col= 0; col < cols; col++)
					BtgView.board[col][row]=BtgView.board[col][row - 3];
			break;
		case 3:
			BtgView.delayFrames=8;
			break;
		case 7:
			BtgView.delayFrames=2;
			break;
		case 4:
			// nextInt(12) is 0..11, so %2 picks 0 or 1; e.g. 7 gives row 1, which starts with 7 in
			// column 0.
			pattern=rng.nextInt(12)%2;
			for(row=0;row<rows-1;row++)
				for(col=0;col<cols;col++)
					BtgView.board[col][row]=BtgView.board[col][row+1];
			for(row = rows-1;row<rows;row++)
				for(col=0;col<cols;col++)
					BtgView.board[col][row]=bonusPatterns[pattern][col];
			break;
		case 5:
			pattern=rng.nextInt(12)%2;
			for(row=0;row<rows-2;row++)
				for(col=0;col<cols;col++)
					BtgView.board[col][row]=BtgView.board[col][row+2];
			for(row = rows-2;row<rows;row++)
				for(col=0;col<cols;col++)
					BtgView.board[col][row]=bonusPatterns[pattern][col];
			break;
		case 6:
			pattern=rng.nextInt(12)%2;
			for(row=0;row<rows-3;row++)
				for(col=0;col<cols;col++)
					BtgView.board[col][row]=BtgView.board[col][row+3];
			for(row = rows-3;row<rows;row++)
				for(col=0;col<cols;col++)
					BtgView.board[col][row]=bonusPatterns[pattern][col];
			break;
		}
		if(GameContext.session==null)
			return;
		// The board is queued under PACK_DEFENSE after every code except 4 and 8, including the
		// delay-only codes 3 and 7.
		if(code!=4&&code!=8)
			GameContext.session.enqueueWithData(PACK_DEFENSE,BtgView.board);
	}
	private static final int PACK_DEFENSE = 0x1105;
}
