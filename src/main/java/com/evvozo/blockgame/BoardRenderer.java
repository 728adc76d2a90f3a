/*
 * Lays out and paints a board with a header band. The constructor derives every position from the
 * free screen width, scales the block, prop and grid images to the cell size once, and copies the
 * opponent's name and grade from GameContext.session. draw paints the grid background, a coloured
 * header band, every non-empty cell of grid and the name and grade text. When gameOver is set,
 * drawGameOver paints the same frame, then a translucent panel with score and lastScore. Each call
 * paints whatever values these fields hold at that moment.
 */
package com.evvozo.blockgame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a 12 by 20 board with a header band and a score panel. Its size comes from the screen
 * space left beside boardRight.
 */
public final class BoardRenderer {
	int right;
	int top;
	Rect gridRect;
	int panelHeight;
	int gridTop;
	int gridLeft;
	int gridRight;
	int panelBottom;
	int left;
	int textX;
	int nicknameY;
	int levelY;
	/**
	 * Indexed grid[column][row]. 0 is empty, 1 to 7 select blocks[value-1] and 8 to 15 select
	 * propBitmaps[value-8]. Values outside 0 to 15 would index past the arrays.
	 */
	public int[][] grid = new int[12][20];
	
	int cellSize;
	int margin;	
	int score;
	int lastScore;
	
	Bitmap[] blocks = new Bitmap[7];
	Bitmap[] propBitmaps = new Bitmap[8];
	private Bitmap gridBackground;
	
	int gridBottom;
	
	boolean gameOver;
	
	String nickname = "";
	String level = "";	
	int scoreY;
	int lastScoreY;
	
	/**
	 * 定义各个固定的位置点
	 * @param resource 资源
	 * @param boardRight 
	 * @param screenWidth 
	 */
	public BoardRenderer(Resources resource, int boardRight, int screenWidth) {
	  // Example: screenWidth 480 and boardRight 240 give margin 120, right 360, left 300, cellSize
	  // 10 and gridRight 420.
	  margin = (screenWidth - boardRight)/2; //left margin of board		
		
		right = boardRight+margin; //screen width minus the right margin of same size
		top = 15;
		
		//record panel
		left = right-margin/2; //left position from right
		
		// Twelve cells must fit in the margin. If screenWidth minus boardRight is below 24,
		// cellSize is 0, and Bitmap.createBitmap rejects a zero width.
		cellSize = margin/12;
		
		gridLeft = left;
		// The grid starts three cells below top to leave room for the header band; in the example
		// gridTop is 45, and gridBottom below gets the same value as the header's lower edge.
		gridTop = top+cellSize*3;
	  gridRight = left + cellSize*12;
	  
	  // 23 cells cover the 3-cell header plus the 20 grid rows; in the example this gives gridRect
	  // (300, 15, 420, 245).
	  panelHeight = cellSize*23;
	  gridRect = new Rect(left, top, gridRight, top + panelHeight);
	  gridBottom = top + cellSize*3;
	  
	  //面板信息文字的位置
		nicknameY = cellSize+15+3;
		levelY = (cellSize+4)*2+15;
		scoreY = cellSize*6+55;
		lastScoreY = cellSize*6+85;
		textX = left+5;
		
		// 15 equals top, so panelBottom is the lower edge of the full 23-cell panel, 245 in the
		// example.
		panelBottom = panelHeight+15;
		
		// GameContext.session and its opponent must exist before this constructor runs.
		nickname = GameContext.session.opponent.getName();
		level = GameContext.session.opponent.getGrade();		
		
		// Scaling each image to cellSize here means each frame only copies ready-sized bitmaps.
		blocks[0] = drawableToBitmap(resource.getDrawable(R.drawable.block0), cellSize, cellSize);
		blocks[1] = drawableToBitmap(resource.getDrawable(R.drawable.block1), cellSize, cellSize);
		blocks[2] = drawableToBitmap(resource.getDrawable(R.drawable.block2), cellSize, cellSize);
		blocks[3] = drawableToBitmap(resource.getDrawable(R.drawable.block3), cellSize, cellSize);
		blocks[4] = drawableToBitmap(resource.getDrawable(R.drawable.block4), cellSize, cellSize);
		blocks[5] = drawableToBitmap(resource.getDrawable(R.drawable.block5), cellSize, cellSize);
		blocks[6] = drawableToBitmap(resource.getDrawable(R.drawable.block6), cellSize, cellSize);

		propBitmaps[0] = drawableToBitmap(resource.getDrawable(R.drawable.dj_001), cellSize, cellSize);
		propBitmaps[1] = drawableToBitmap(resource.getDrawable(R.drawable.dj_002), cellSize, cellSize);
		propBitmaps[2] = drawableToBitmap(resource.getDrawable(R.drawable.dj_003), cellSize, cellSize);
		propBitmaps[3] = drawableToBitmap(resource.getDrawable(R.drawable.dj_004), cellSize, cellSize);
		propBitmaps[4] = drawableToBitmap(resource.getDrawable(R.drawable.dj_005), cellSize, cellSize);
		propBitmaps[5] = drawableToBitmap(resource.getDrawable(R.drawable.dj_006), cellSize, cellSize);
		propBitmaps[6] = drawableToBitmap(resource.getDrawable(R.drawable.dj_007), cellSize, cellSize);
		propBitmaps[7] = drawableToBitmap(resource.getDrawable(R.drawable.dj_008), cellSize, cellSize);
		
		//12*20的网格背景
		gridBackground = drawableToBitmap(resource.getDrawable(R.drawable.grid), cellSize*12, cellSize*20);
	}

	/**
	 * The drawable is stretched to fill the new ARGB_8888 bitmap, so its own size does not matter.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(c);

		return bitmap;
	}
		
	/**
	 * Repeats the normal frame, then lays a dark overlay with alpha 0xA0 from the header's lower
	 * edge to panelBottom and writes the score lines on it.
	 */
	private void drawGameOver(Canvas canvas, Paint paint) {
		//网格背景
		canvas.drawBitmap(gridBackground, left , gridTop, paint);
		
		//顶部信息栏背景
		paint.setColor(Color.parseColor("#2D8FCD"));
		canvas.drawRect(left, top, gridRight, gridBottom, paint);
		
		// Cell (i, j) lands at gridLeft + i*cellSize, gridTop + j*cellSize; with the example sizes
		// cell (2, 5) is drawn at (320, 95).
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < 20; j++) {
				if (grid[i][j] != 0) {
					// Values from 8 up are props and lower non-zero values are blocks.
					if (grid[i][j] > 7) {
						canvas.drawBitmap(propBitmaps[grid[i][j]-8], gridLeft + i*cellSize, gridTop + j*cellSize, paint);
					} else {
						canvas.drawBitmap(blocks[grid[i][j]-1], gridLeft + i*cellSize, gridTop + j*cellSize, paint);
					}
				}
			}
		}		
		
		//显示昵称与等级				
		paint.setColor(Color.WHITE);
		paint.setTextSize(cellSize+5);
		canvas.drawText("昵 称："+nickname, textX, nicknameY, paint);
		canvas.drawText("等 级："+level, textX, levelY, paint);
		
		//得分信息面板背景
		paint.setColor(Color.parseColor("#a0000000"));
		canvas.drawRect(left, gridBottom, gridRight, panelBottom, paint);
		
 		paint.setColor(Color.WHITE);
		canvas.drawText("积 分："+score, textX, scoreY, paint);
		canvas.drawText("本次得分："+lastScore, textX, lastScoreY, paint);
	}
	
	/**
	 * 将游戏画面画到画布上
	 */
	public final void draw(Canvas canvas, Paint paint) {
		// Both branches paint the same frame and only the game-over path adds the score panel, so
		// a layout change has to be made here and in drawGameOver.
		if (!gameOver) {
			//网格背景
			canvas.drawBitmap(gridBackground, left , gridTop, paint);
		
			//顶部信息栏背景
			paint.setColor(Color.parseColor("#2D8FCD"));
			canvas.drawRect(left, top, gridRight, gridBottom, paint);
		
			for (int i = 0; i < 12; i++) {
				for (int j = 0; j < 20; j++) {
					if (grid[i][j] != 0) {
						if (grid[i][j] > 7) {
							canvas.drawBitmap(propBitmaps[grid[i][j]-8], gridLeft + i*cellSize, gridTop + j*cellSize, paint);
						} else {
							canvas.drawBitmap(blocks[grid[i][j]-1], gridLeft + i*cellSize, gridTop + j*cellSize, paint);
						}
					}
				}
			}		
		
			//显示昵称与等级				
			paint.setColor(Color.WHITE);
			paint.setTextSize(cellSize+5);
			canvas.drawText("昵 称："+nickname, textX, nicknameY, paint);
			canvas.drawText("等 级："+level, textX, levelY, paint);
		} else {
			drawGameOver(canvas, paint);
		}
	}	
}
