/*
 * Runs a falling-block puzzle on a SurfaceView: a game thread advances a small state machine about
 * every 100 ms and redraws the whole frame, while touches on drawn buttons move, rotate, drop or
 * pause the falling piece. Settled cells live in the static board grid, indexed [column][row]; the
 * falling piece is a 4x4 matrix copied from shapes, placed at blockX/blockY and lifted by
 * rowOffset so its topmost filled row sits at blockY. spawnPiece shifts the preview into the
 * current piece, a blocked downward step sets lockPending, lockPiece writes the piece into the
 * board and flags full rows, and state 8 removes them and scores before the next spawn. Touch
 * handlers, moveLeft/moveRight and the game loop all change this shared state while holding the
 * view's monitor. surfaceCreated starts or recreates the game and timer threads, and
 * surfaceDestroyed lowers the running flag that ends the game loop.
 */
package com.evvozo.blockgame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * State codes used here: 5 is play, 7 the game-over screen, 8 a single pass that clears rows, and
 * 9 pause; state is static, so every instance of this class shares it.
 */
public class ClassicalgView extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	/**
	 * Holder obtained in the constructor; run() locks its canvas for each frame and posts it back
	 * afterwards.
	 */
	SurfaceHolder holder;
	/**
	 * 计时线程
	 */
	ClassicalTimerThread timerThread;
	
	/**
	 * 游戏当前状态
	 */
	public static int state = 0;
	/**
	 * 游戏主线程
	 */
	Thread gameThread;
	/**
	 * 游戏线程运行标志
	 */
	private boolean running;
	/**
	 * 当前方块类型
	 */
	public static int currentType;
	
	/**
	 * Colour index for the preview piece, taken as nextShapeIndex % 6, so it lies in 0..5; it
	 * becomes currentType at the next spawn.
	 */
	public static int nextType;
	public static int clearedTotal;
	/**
	 * 当前方块索引
	 */
	public static int shapeIndex;
	/**
	 *  下一方块索引
	 */
	public static int nextShapeIndex;
	// 游戏界面相关字段
	/**
	 * 屏幕高度，游戏方块大小
	 */
	public static int screenHeight = ElsfkActivity.screenHeight, cellSize = screenHeight / 20;
	/**
	 * 屏幕宽度
	 */
	public int screenWidth = ElsfkActivity.screenWidth;
	/**
	 * 控制按钮图标集合，游戏方块图片集合
	 */
	private Bitmap[] controlIcons = new Bitmap[7], blockBitmaps = new Bitmap[7];
	/**
	 * 未使用的标志，暂停前的游戏状态
	 */
	public int unusedFlag,previousState = 0;
	/**
	 * 游戏区域的宽度和高度
	 */
	public static int boardWidth = 12, boardHeight = 20;
	// 用于判断的变量：是否生成新方块、下移方块、待固定、有满行和游戏结束
	boolean needNewPiece = false, moveDownPending = false, lockPending = false, hasFullRows = false,gameOver = false;
	/**
	 * 游戏暂停标志
	 */
	public boolean paused;
	/**
	 * 游戏方块上下左右移动方向
	 */
	int moveDirection;
	/**
	 * 触摸按键重复状态
	 */
	int touchRepeat;
	/**
	 * 游戏区域屏幕边界值
	 */
	int boardLeft, boardRight, boardBottom,boardOriginX;
	/**
	 * Never assigned in this class, so it stays 0 and board rows are drawn from the top edge of
	 * the screen.
	 */
	int boardOriginY;
	/**
	 * 已保存的用户信息：用户昵称，用户级别
	 */
	String nickname, levelName;
	/**
	 * 最高得分
	 */
	int bestScore;
	/**
	 * 当前得分
	 */
	public static int score;
	/**
	 * Cleared when surfaceCreated builds a new timer thread, and set by surfaceDestroyed when the
	 * game is not paused.
	 */
	boolean stopRequested;
	/**
	 * Settled cells with row 0 at the top; 0 means empty and any other value is the piece type
	 * plus one, which drawBoard turns back into a bitmap index.
	 */
	public static int[][] board = new int[boardWidth][boardHeight];
	/**
	 * One flag per row, rewritten for every row by each lockPiece call and read by state 8 to
	 * decide which rows to remove.
	 */
	public static boolean[] fullRows = new boolean[boardHeight];
	/**
	 * 当前方块、旋转的方块、预览方块
	 */
	public static int[][] currentPiece = new int[4][4], rotatedPiece = new int[4][4], nextPiece = new int[4][4];
	/**
	 * 当前方块在游戏区域中的坐标
	 */
	public static int blockX,blockY;
	/**
	 * 预览区域位置
	 */
	int previewX, previewLeftCopy, previewSize, previewPadding;
	/**
	 * 游戏界面信息坐标和游戏方块的行偏移量
	 */
	int infoX, nameY, levelY, bestY, lineY, scoreY,rowOffset = 3;
	/**
	 * 游戏方块掉落距离
	 */
	public static int dropDistance = boardHeight;
	/**
	 *  保存当前活动Activity实例
	 */
	ElsfkActivity activity = GameContext.activity;
	/**
	 *  画笔
	 */
	Paint paint;
	/**
	 * 背景图片，重玩图标和游戏区域网格图片
	 */
	private Bitmap backgroundImage, replayIcon, puzzleBoardImage;
	/**
	 * 缩放矩阵
	 */
	Matrix scaleMatrix;
	/**
	 * 按钮矩形区域
	 */
	private Rect rotateRect, dropRect, leftRect, rightRect, pauseRect, hardDropRect, replayRect;
	/**
	 * 按钮坐标、得分显示信息初始坐标
	 */
	int pauseX, pauseY, hardDropX, hardDropY, rotateX, rotateY, dropX, dropY, leftX, leftY, rightX, rightY, replayX, replayY, scoreTextY;
	/**
	 * 游戏中所有方块的形状，每4个为同一方块的旋转状态
	 */
	public static int[][][] shapes;
	static {
		// 28 shapes in seven groups of four rotations, each indexed [column][row] inside a 4x4
		// box; rotation steps the index down within its group, wrapping from the group's first
		// entry to its last.
		shapes = new int[][][] {{{ 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 }},
		{new int[4], new int[4], { 1, 1, 1, 1 }, new int[4] }, {{ 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 }},
		{new int[4], new int[4], { 1, 1, 1, 1 }, new int[4] }, {new int[4], { 0, 1, 1 , 0}, { 0, 1, 1, 0 }, new int[4] },
		{new int[4], { 0, 1, 1, 0 }, { 0, 1, 1, 0 }, new int[4] },{new int[4], { 0, 1, 1, 0 }, { 0, 1, 1, 0 }, new int[4] },
		{new int[4], { 0, 1, 1, 0 }, { 0, 1, 1, 0 }, new int[4] }, {{ 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 1, 1, 0 }, new int[4] },
		{new int[4], { 1, 1, 1, 0 }, { 1, 0, 0, 0 }, new int[4] }, {{ 0, 1, 1, 0 }, { 0, 0, 1, 0 }, { 0, 0, 1, 0 }, new int[4] },
		{new int[4], { 0, 0, 1, 0 }, { 1, 1, 1, 0 }, new int[4] }, {{ 0, 0, 1, 0 }, { 0, 0, 1, 0 }, { 0, 1, 1, 0 }, new int[4] },
		{new int[4], { 1, 0, 0, 0 }, { 1, 1, 1, 0 }, new int[4] },{{ 0, 1, 1, 0 }, { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, new int[4] },
		{new int[4], { 1, 1, 1, 0 }, { 0, 0, 1, 0 }, new int[4] }, {new int[4], { 0, 1, 0, 0 }, { 1, 1, 1, 0 }, new int[4] },
		{{ 0, 1, 0, 0 }, { 0, 1, 1, 0 }, { 0, 1, 0, 0 }, new int[4] }, {new int[4], { 1, 1, 1, 0 }, { 0, 1, 0, 0 }, new int[4] },
		{{ 0, 0, 1, 0 }, { 0, 1, 1, 0 }, { 0, 0, 1, 0 }, new int[4] },{new int[4], { 0, 1, 1, 0 }, { 1, 1, 0, 0 }, new int[4] },
		{{ 0, 1, 0, 0 }, { 0, 1, 1, 0 }, { 0, 0, 1, 0 }, new int[4] }, {new int[4], { 0, 1, 1, 0 }, { 1, 1, 0, 0 }, new int[4] },
		{{ 0, 1, 0, 0 }, { 0, 1, 1, 0 }, { 0, 0, 1, 0 }, new int[4] },{new int[4], { 1, 1, 0, 0 }, { 0, 1, 1, 0 }, new int[4] },
		{{ 0, 0, 1, 0 }, { 0, 1, 1, 0 }, { 0, 1, 0, 0 }, new int[4] },{new int[4], { 1, 1, 0, 0 }, { 0, 1, 1, 0 }, new int[4] },
		{{ 0, 0, 1, 0 }, { 0, 1, 1, 0 }, { 0, 1, 0, 0 }, new int[4] },
	};
	}
	/**
	 * Lays out the board, preview, text and buttons from cellSize, loads and scales the images,
	 * resets the game and creates both threads. With a screen height of 480, cellSize is 24, the
	 * board spans x 156 to 444 over the full height, and the five-cell preview square starts at x
	 * 36.
	 */
	public ClassicalgView(Context context, AttributeSet set) {
		super(context,set);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus(); 
		holder = getHolder();
		holder.addCallback(this);
		scaleMatrix = new Matrix();
		nickname = GameContext.playerInfo.getName();
		levelName = GameContext.playerInfo.getBestTitle();
		bestScore = GameContext.playerInfo.getBestScore();
		paint = new Paint();
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(25.0f);
		paint.setAntiAlias(true);
		random = new Random();
		boardLeft = 156;
		boardOriginX = boardLeft;
		boardRight = boardLeft + cellSize * boardWidth;
		boardBottom = cellSize * boardHeight;
		infoX = boardRight + 5;
		nameY = 30 + 0 * cellSize;
		levelY = nameY + 25;
		bestY = levelY + 25;
		lineY = bestY + 25;
		scoreY = lineY + 25;
		previewX = boardLeft - 5 * cellSize;		
		previewLeftCopy = boardLeft;
		previewSize = cellSize * 5;
		previewPadding = cellSize / 2;
		Resources resource = getResources();
		// 重新设置游戏背景图片
		Bitmap initialBackground = BitmapFactory.decodeResource(resource, R.drawable.game_bg);
		// Each axis is scaled separately so the background covers the whole screen whatever its
		// aspect ratio.
		scaleMatrix.postScale((float)screenWidth / initialBackground.getWidth(), (float)screenHeight
				/ initialBackground.getHeight());
		backgroundImage = Bitmap.createBitmap(initialBackground, 0, 0, initialBackground.getWidth(), initialBackground.getHeight(), scaleMatrix,true);
		// 重新设置方块的图片边长
		blockBitmaps[0] = drawableToBitmap(resource.getDrawable(R.drawable.block0), cellSize, cellSize);
		blockBitmaps[1] = drawableToBitmap(resource.getDrawable(R.drawable.block1), cellSize, cellSize);
		blockBitmaps[2] = drawableToBitmap(resource.getDrawable(R.drawable.block2), cellSize, cellSize);
		blockBitmaps[3] = drawableToBitmap(resource.getDrawable(R.drawable.block3), cellSize, cellSize);
		blockBitmaps[4] = drawableToBitmap(resource.getDrawable(R.drawable.block4), cellSize, cellSize);
		blockBitmaps[5] = drawableToBitmap(resource.getDrawable(R.drawable.block5), cellSize, cellSize);
		blockBitmaps[6] = drawableToBitmap(resource.getDrawable(R.drawable.block6), cellSize, cellSize);
		// 获取按键图标
		controlIcons[0] = BitmapFactory.decodeResource(resource, R.drawable.up);
		controlIcons[1] = BitmapFactory.decodeResource(resource, R.drawable.down);
		controlIcons[2] = BitmapFactory.decodeResource(resource, R.drawable.left);
		controlIcons[3] = BitmapFactory.decodeResource(resource, R.drawable.right);
		controlIcons[4] = BitmapFactory.decodeResource(resource, R.drawable.a);
		controlIcons[5] = BitmapFactory.decodeResource(resource, R.drawable.b);
		controlIcons[6] = BitmapFactory.decodeResource(resource, R.drawable.pause);
		replayIcon = BitmapFactory.decodeResource(resource, R.drawable.reply);
		puzzleBoardImage = drawableToBitmap(resource.getDrawable(R.drawable.grid), cellSize
				* boardWidth, cellSize * boardHeight);
		previewBoardImage = drawableToBitmap(resource.getDrawable(R.drawable.prev), cellSize * 5, cellSize
				* 5);
		// 旋转方块的按钮
		rotateRect = new Rect(53, screenHeight - 140, 103, screenHeight - 90);
		// 掉落方块的按钮
		dropRect = new Rect(53, screenHeight - 60, 103, screenHeight);
		// 左移方块的按钮
		leftRect = new Rect(3, screenHeight - 100, 53, screenHeight - 50);
		// 右移方块的按钮
		rightRect = new Rect(103, screenHeight - 100, 153, screenHeight - 50);
		// 暂停按钮
		pauseRect = new Rect(boardRight + (screenWidth - boardRight) / 4 - 30, screenHeight - 60,
				boardRight + (screenWidth - boardRight) / 4 + 30, screenHeight);
		// 快速下落的按钮
		hardDropRect = new Rect(boardRight + (screenWidth - boardRight) * 3 / 4 - 30, screenHeight - 60,
				boardRight + (screenWidth - boardRight) * 3 / 4 + 30, screenHeight);
		// 重玩的按钮
		replayRect = new Rect(cellSize * 6 + boardLeft - replayIcon.getWidth() / 2, cellSize * 9,
				cellSize * 6 + boardLeft - replayIcon.getWidth() / 2 + 95, cellSize * 9 + 33);
		// Icons are drawn at the top-left corner of their touch rectangles, except the left and
		// right arrows, each placed 10 pixels toward the rotate/drop column. With a width of 800
		// and boardRight 444, the pause rectangle spans x 503 to 563 and the hard-drop one 681 to
		// 741.
		pauseX = pauseRect.left;
		pauseY = pauseRect.top;
		hardDropX = hardDropRect.left;
		hardDropY = hardDropRect.top;
		rotateX = rotateRect.left;
		rotateY = rotateRect.top;
		dropX = dropRect.left;
		dropY = dropRect.top;
		leftX = 13;
		leftY = leftRect.top;
		rightX = 93;
		rightY = rightRect.top;
		replayX = replayRect.left;
		replayY = replayRect.top;
		// The final score is drawn eight cells down, one row above the replay button at row 9.
		scoreTextY = cellSize * 8;
		// resetGame runs before the threads exist, so the first frame already shows a cleared
		// board and a preview piece.
		resetGame();
		
		Log.v("teris", "initialized");
		// Neither thread is started here; surfaceCreated starts them once a surface exists, so
		// nothing is drawn before then.
		timerThread = new ClassicalTimerThread(this);
		running = true;
		gameThread = new Thread(this);
	}

	/**
	 * setBounds makes the drawable stretch to fill the new bitmap, which is how the block, grid
	 * and preview images get their cell-based sizes.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(c);
		return bmp;
	}
	/**
	 * 播放游戏中的声音。如果声音没有开启则不进行播放。
	 * @param index
	 */
	public static void playSound(int index) {
		// Effect sounds depend only on pointSoundOn; music and the start and game-over sounds 6
		// and 7 are gated by bgSoundOn instead.
		if (GameContext.pointSoundOn) {
			GameContext.playSound(index);
		}
	}
	
	/**
	 * Layers are drawn back to front, so each covers the one before. A filled matrix entry [i][j]
	 * lands at board column blockX + i and row blockY + j - rowOffset, the same mapping used by
	 * every move and collision test.
	 */
	private void drawFrame(Canvas screen) {
		drawBackground(screen);
		drawBoard(screen);
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				if (currentPiece[r][c] != 0) {
					screen.drawBitmap(blockBitmaps[currentType], boardOriginX + (blockX + r) * cellSize, boardOriginY
							+ (c - rowOffset + blockY) * cellSize, paint);
				}
			}
		}
		drawInfo(screen);
		drawPreview(screen);
		drawControls(screen);
	}

	/**
	 * Any position outside the 12 by 20 board, including rows above the top, counts as occupied,
	 * so this one test stops pieces at both walls and the floor.
	 */
	private static boolean isCellFree(int c, int r) {
		if (c >= 0 && c < boardWidth && r >= 0 && r < boardHeight) {
			if (board[c][r] == 0) {
				return true;
			}
		}
		return false;
	}

	private void drawControls(Canvas screen) {
		if (state == 9) {
			screen.drawBitmap(controlIcons[6], pauseX, pauseY, paint);
		} else {
			screen.drawBitmap(controlIcons[4], pauseX, pauseY, paint);
		}
		screen.drawBitmap(controlIcons[5], hardDropX, hardDropY, paint);
		screen.drawBitmap(controlIcons[0], rotateX, rotateY, paint);
		screen.drawBitmap(controlIcons[1], dropX, dropY, paint);
		screen.drawBitmap(controlIcons[2], leftX, leftY, paint);
		screen.drawBitmap(controlIcons[3], rightX, rightY, paint);
	}

	/**
	 * Tests rotatedPiece at a trial position with the current rowOffset, which rotation never
	 * recomputes; it only reads state, so the rotate handler can try several positions before
	 * committing one.
	 */
	private boolean canPlaceRotated(int x, int y) {
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				if (rotatedPiece[r][c] != 0) {
					if (!isCellFree(x + r, y + c - rowOffset)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Clears the board and counters, sets frameDelay to 5 and enters play. The spawnPiece call
	 * here moves a fresh random shape into the preview (when nextPiece is still all zero, the
	 * copied current piece is empty and cannot collide), and needNewPiece makes the loop spawn
	 * again on its first pass, so the first piece played is the one that was previewed.
	 */
	private void resetGame() {
		if (GameContext.bgSoundOn) {
			GameContext.playSound(6);
		}
		gameOver = false;
		for (int c = 0; c < boardWidth; c++) {
			for (int r = 0; r < boardHeight; r++) {
				if (board[c][r] != 0) {
					board[c][r] = 0;
				}
			}
		}
		score = 0;
		clearedTotal = 0;
		frameDelay = 5;
		lines = 0;
		spawnPiece();
		needNewPiece = true;
		state = 5;
	}

	/**
	 * A cell holding 3, for example, is drawn with blockBitmaps[2], because the board stores type
	 * plus one.
	 */
	private void drawBoard(Canvas screen) {
		paint.setColor(0xffcccccc);
		screen.drawRect(boardLeft, 0, boardRight, boardBottom, paint);
		screen.drawBitmap(puzzleBoardImage, boardLeft, 0, paint);
		for (int c = 0; c < boardWidth; c++) {
			for (int r = 0; r < boardHeight; r++) {
				if (board[c][r] != 0) {
					screen.drawBitmap(blockBitmaps[board[c][r] - 1], boardOriginX + cellSize * c, boardOriginY + cellSize
							* r, paint);
				}
			}
		}
	}

	/**
	 * A row counts as full when none of its cells is free, and each full row adds to lines here,
	 * before it is removed. hasFullRows is only ever set in this method; state 8 clears it after
	 * removing the rows. When no row is full, needNewPiece is raised instead so the next pass
	 * spawns.
	 */
	private void lockPiece() {
		lockPending = false;
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				if (currentPiece[c][r] != 0) {
					// The row subtracts rowOffset exactly as drawing does, so the written cells
					// match where the piece was shown.
					board[blockX + c][blockY + r - rowOffset] = currentType + 1;
				}
			}
		}
		for (int r = 0; r < boardHeight; r++) {
			boolean full = true;
			for (int c = 0; c < boardWidth; c++) {
				if (isCellFree(c, r)) {
					full = false;
					break;
				}
			}
			fullRows[r] = full;
			if (fullRows[r]) {
				lines++;
			}
		}
		for (int r = 0; r < boardHeight; r++) {
			if (fullRows[r]) {
				hasFullRows = true;
				break;
			}
		}
		needNewPiece = !hasFullRows;
	}

	/**
	 * tickCounter counts loop passes toward the next gravity step and fallCounter the passes a
	 * landed piece waits before locking; both compare against frameDelay, which resetGame sets to
	 * 5, so a step comes every six passes of roughly 100 ms. lines is the running total of full
	 * rows.
	 */
	public static int lines, tickCounter, fallCounter, spareCounter, frameDelay = 3;

	/**
	 * Text rows start at y 30 and are 25 pixels apart, just right of the board.
	 */
	private void drawInfo(Canvas screen) {
		paint.setColor(0xffffffff);
		paint.setTextSize(20);
		screen.drawText("昵  称：" + nickname, infoX, nameY, paint);
		screen.drawText("级  别：" + levelName, infoX, levelY, paint);
		screen.drawText("最高分：" + bestScore, infoX, bestY, paint);
		screen.drawText("Line: " + lines, infoX, lineY, paint);
		screen.drawText("Score: " + score, infoX, scoreY, paint);
	}

	public Random random;

	/**
	 * Promotes the preview to the current piece, picks a new preview and positions the current
	 * one. rowOffset becomes the topmost filled row of the box so that row lands on board row 0,
	 * and blockX centres the filled columns: a shape filling only column 2 gives minx 2, maxx 3,
	 * width 1 and blockX (12 - 1) / 2 - 2 = 3, placing the cell in column 5. If any new cell is
	 * already occupied the game ends, the piece is still written into the board, player info is
	 * saved and state becomes 7.
	 */
	private void spawnPiece() {
		rowOffset = 3;
		shapeIndex = nextShapeIndex;
		// nextInt() % 28 lies in -27..27, so Math.abs maps it into 0..27; a remainder of -13 gives
		// shape 13.
		nextShapeIndex = Math.abs(random.nextInt() % 28);
		currentType = nextType;
		nextType = nextShapeIndex % 6;
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				// Copying each entry before overwriting it shifts the pieces in one pass: the
				// current piece takes the old preview and the preview takes the newly chosen
				// shape.
				currentPiece[c][r] = nextPiece[c][r];
				nextPiece[c][r] = shapes[nextShapeIndex][c][r];
			}
		}
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				if (currentPiece[c][r] != 0) {
					if (rowOffset > r) {
						rowOffset = r;
					}
				}
			}
		}
		int minx = 0;
		int found = 0;
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				if (currentPiece[c][r] != 0) {
					minx = c;
					found = 1;
					break;
				}
			}
			if (found != 0) {
				break;
			}
		}
		int maxx = 0;
		found = 0;
		for (int c = 3; c >= 0; c--) {
			for (int r = 0; r < 4; r++) {
				if (currentPiece[c][r] != 0) {
					maxx = c + 1;
					found = 1;
					break;
				}
			}
			if (found != 0) {
				break;
			}
		}
		int pieceWidth = maxx - minx;
		blockX = (boardWidth - pieceWidth) / 2 - minx;
		blockY = 0;
		needNewPiece = false;
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				if (currentPiece[c][r] != 0) {
					if (!isCellFree(blockX + c, blockY + r - rowOffset)) {
						gameOver = true;
						touchRepeat = 0;
						moveDirection = 0;
						if (GameContext.bgSoundOn) {
							GameContext.playSound(7);
						}
						// Here every cell is inside the board (blockY is 0, rows after the offset
						// are 0..3 and the centred columns fit), so lockPiece can write them even
						// over settled blocks.
						lockPiece();
						GameContext.saveUserInfo();
						state = 7;
						return;
					}
				}
			}
		}
	}

	private Bitmap previewBoardImage;

	/**
	 * The next piece is drawn half a cell in from the grid's left and top edges, without any
	 * rowOffset shift.
	 */
	private void drawPreview(Canvas screen) {
		screen.drawBitmap(previewBoardImage, previewX, 0, null);
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				if (nextPiece[c][r] != 0) {
					screen.drawBitmap(blockBitmaps[nextType], previewX + previewPadding + cellSize * c, cellSize * r
							+ previewPadding, paint);
				}
			}
		}
	}

	private void drawBackground(Canvas screen) {
		screen.drawBitmap(backgroundImage, 0, 0, null);
	}

	/**
	 * Shifts the piece one column left only if every filled cell has a free target; on the first
	 * blocked cell it returns unchanged. A successful move clears lockPending, so a landed piece
	 * slid sideways is tested again by the next downward step instead of locking.
	 */
	public final synchronized void moveLeft() {
		playSound(1);
		int px, py;
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				if (currentPiece[c][r] != 0) {
					px = blockX + c - 1;
					py = blockY + r - rowOffset;
					if (!isCellFree(px, py))
						return;
				}
			}
		}
		blockX--;
		lockPending = false;
	}

	/**
	 * Mirrors moveLeft one column to the right, with the same sound and lockPending reset.
	 */
	public final synchronized void moveRight() {
		playSound(1);
		int px, py;
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				if (currentPiece[c][r] != 0) {
					px = blockX + c + 1;
					py = blockY + r - rowOffset;
					if (!isCellFree(px, py))
						return;
				}
			}
		}
		blockX++;
		lockPending = false;
	}

    /**
     * 监听返回按钮
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for exit confirmation through the activity and consumes the key; every other
		// key goes to the default SurfaceView handling.
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回按钮
			GameContext.activity.showMessage(3, "退出游戏，确定？", new ClassicalClickListener(this));
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	/**
	 * After game over only the replay button responds, and while state is 9 only the pause button
	 * does. Each press acts once on ACTION_DOWN, which then falls through into the ACTION_MOVE
	 * case and its break; ACTION_UP clears touchRepeat and moveDirection.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		int tx = (int) event.getX(), ty = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (gameOver) {
					if (replayRect.contains(tx, ty)) {
						resetGame();
					}
				}else{
					if (leftRect.contains(tx, ty)&&state!=9) {
						// moveDirection records the held button (1 left, 2 right, 3 soft drop)
						// until ACTION_UP clears it.
						moveDirection = 1;
						moveLeft();
					} else if (rightRect.contains(tx, ty)&&state!=9) {
						moveRight();
						moveDirection = 2;
					} else if (rotateRect.contains(tx, ty)&&state!=9) {
						playSound(2);
						// Rotation steps backward inside the group of four: index 10 becomes 9,
						// and index 8, first of its group, wraps to 11.
						int newShapeIndex = shapeIndex;
						if (newShapeIndex % 4 > 0)
							newShapeIndex--;
						else
							newShapeIndex += 3;
						for (int r = 0; r < 4; r++)
							for (int c = 0; c < 4; c++)
								rotatedPiece[c][r] = shapes[newShapeIndex][c][r];
						int px = blockX, py = blockY;
						boolean rotateOk = canPlaceRotated(px, py);
						// With rows counted downward, twelve offsets are then tried in a fixed
						// order: down one, down-left, down-right, down two, left, right, up,
						// up-left, up-right, two left, two right, two up. The first that fits is
						// used; if none fits the rotation is dropped.
						if (!rotateOk) {
							if (canPlaceRotated(px, py + 1)) {
								rotateOk = true;
								py++;
							} else if (canPlaceRotated(px - 1, py + 1)) {
								rotateOk = true;
								px--;
								py++;
							} else if (canPlaceRotated(px + 1, py + 1)) {
								rotateOk = true;
								px++;
								py++;
							} else if (canPlaceRotated(px, py + 2)) {
								rotateOk = true;
								py += 2;
							} else if (canPlaceRotated(px - 1, py)) {
								rotateOk = true;
								px--;
							} else if (canPlaceRotated(px + 1, py)) {
								rotateOk = true;
								px++;
							} else if (canPlaceRotated(px, py - 1)) {
								rotateOk = true;
								py--;
							} else if (canPlaceRotated(px - 1, py - 1)) {
								rotateOk = true;
								px--;
								py--;
							} else if (canPlaceRotated(px + 1, py - 1)) {
								rotateOk = true;
								px++;
								py--;
							} else if (canPlaceRotated(px - 2, py)) {
								rotateOk = true;
								px -= 2;
							} else if (canPlaceRotated(px + 2, py)) {
								rotateOk = true;
								px += 2;
							} else if (canPlaceRotated(px, py - 2)) {
								rotateOk = true;
								py -= 2;
							}
						}
						// Index, position and cells change together only after a fit is found, so
						// a failed rotation leaves the piece exactly as it was.
						if (rotateOk) {
							shapeIndex = newShapeIndex;
							blockX = px;
							blockY = py;
							for (int r = 0; r < 4; r++) {
								for (int c = 0; c < 4; c++) {
									currentPiece[c][r] = rotatedPiece[c][r];
								}
							}
						}
					} else if (dropRect.contains(tx, ty)&&state!=9) {
						playSound(1);
						// A soft drop only flags one downward step; the game loop performs it on a
						// later pass in state 5.
						moveDownPending = true;
						moveDirection = 3;
					} else if (pauseRect.contains(tx, ty)) {
						// Pausing stores the current state and resume restores it, pausing or
						// restarting the music and showing the AdLinearLayout view only while
						// paused.
						if (state == 9) {
							if (GameContext.bgSoundOn) {
								GameContext.playBackMusic();
							}
							state = previousState;	
							activity.findViewById(R.id.AdLinearLayout).setVisibility(GONE);
						} else {
							previousState = state;
							state = 9;
							GameContext.pauseBackMusic();
							activity.findViewById(R.id.AdLinearLayout).setVisibility(VISIBLE);
						}
					} else if (hardDropRect.contains(tx, ty)&&state!=9) {
						playSound(3);
						// For each filled cell, scans down from its row until the cell below is
						// blocked or the bottom row is reached; the smallest distance over all
						// cells is how far the whole piece falls. A cell in row 5 whose first
						// occupied cell below is row 12 stops at row 11, giving 6.
						for (int c = 0; c < 4; c++) {
							for (int r = 0; r < 4; r++) {
								if (currentPiece[c][r] != 0) {
									for (int yy = blockY + r - rowOffset; yy < boardHeight; yy++) {
										if (!isCellFree(blockX + c, yy + 1) || yy == boardHeight - 1) {
											if (dropDistance > yy - (blockY + r - rowOffset)) {
												dropDistance = yy - (blockY + r - rowOffset);
											}
											break;
										}
									}
								}
							}
						}
						// A positive drop sets fallCounter to 8, already above frameDelay, so the
						// loop locks the piece on its next lock check; dropDistance is reset to
						// boardHeight to serve as the starting minimum for the next hard drop.
						blockY = blockY + dropDistance;
						if (dropDistance > 0) {
							fallCounter = 8;
							lockPending = true;
						}
						dropDistance = boardHeight;
					}
				}
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if (!gameOver) {
					touchRepeat = 0;
					moveDirection = 0;
				}
				break;
		}
		return true;
	}

	/**
	 * Each pass handles one state and draws one frame, then sleeps 100 ms. In state 5 at most one
	 * of spawning, the lock countdown, switching to row clearing or a downward step happens per
	 * pass, in that priority order. The loop ends once surfaceDestroyed lowers running; while
	 * paused is true it neither draws nor changes state.
	 */
	@Override
	public void run() {
		Canvas screen = null;
		while (running) {
			if (!paused) {
				screen = holder.lockCanvas(null);
				// Without a surface (gone, or not yet back after a resume) the game waits.
				if (screen == null) {
					continue;
				}
				// Game state changes here happen while the view's lock is held, which touches and
				// the timer's moves take too.
				synchronized (this) {
					switch (state) {
						case 5:// 游戏
							tickCounter++;
							// Gravity only raises moveDownPending; with frameDelay 5 that happens
							// when tickCounter reaches 6.
							if (tickCounter > frameDelay) {
								tickCounter = 0;
								moveDownPending = true;
							}
							if (needNewPiece) {
								spawnPiece();
							} else if (lockPending) {
								fallCounter++;
								if (fallCounter > frameDelay) {
									fallCounter = 0;
									lockPiece();
								}
							} else if (hasFullRows) {
								state = 8;
							} else if (moveDownPending) {
								tickCounter = 0;
								moveDownPending = false;
								boolean reached = false;
								// The step is blocked as soon as one filled cell would enter an
								// occupied cell or pass the bottom; the piece then waits in
								// lockPending until fallCounter exceeds frameDelay and lockPiece
								// runs.
								for (int c = 0; c < 4; c++) {
									for (int r = 0; r < 4; r++) {
										if (currentPiece[c][r] != 0) {
											if (!isCellFree(blockX + c, blockY + r + 1 - rowOffset)
													|| blockY + r + 1 - rowOffset == boardHeight) {
												lockPending = true;
												reached = true;
												break;
											}
										}
									}
									if (reached) {
										break;
									}
								}
								if (!lockPending) {
									blockY++;
								}
							}
							drawFrame(screen);
							break;
						// The board is redrawn without the falling piece, darkened with
						// semi-transparent black, and overlaid with the score and the replay icon,
						// whose touch area is replayRect.
						case 7:// 游戏结束画面
							drawBackground(screen);
							drawBoard(screen);
							drawInfo(screen);
							drawPreview(screen);
							drawControls(screen);
							paint.setColor(0xa0000000);
							screen.drawRect(boardLeft, 0, boardRight, boardBottom, paint);
							paint.setColor(0xffffffff);
							paint.setFakeBoldText(true);
							paint.setTextSize(23);
							screen.drawText("得分：" + score, replayX, scoreTextY, paint);
							screen.drawBitmap(replayIcon, replayX, replayY, paint);
							paint.setFakeBoldText(false);
							break;
						case 8:
							// Rows are removed top to bottom: shifting the rows above a full row
							// down one leaves every row below it in place, so the flags of later
							// rows still match their rows.
							int rowsCleared = 0;
							for (int r = 0; r < boardHeight; r++) {
								if (fullRows[r]) {
									rowsCleared++;
									for (int y = r; y > 0; y--) {
										for (int x = 0; x < boardWidth; x++) {
											board[x][y] = board[x][y - 1];
										}
									}
									// Nothing lies above the top row, so it is emptied.
									for (int x = 0; x < boardWidth; x++) {
										board[x][0] = 0;
									}
								}
							}
							// Points depend on how many rows go at once: 100, 300, 700 or 1500 for
							// one to four; any other count adds nothing.
							switch (rowsCleared) {
								case 1:
									score += 100;
									break;
								case 2:
									score += 300;
									break;
								case 3:
									score += 700;
									break;
								case 4:
									score += 1500;
									break;
							}
							// A new best is stored in the player info and the level name is read
							// back from it, so the title shown follows the score.
							if(score>bestScore){
								GameContext.playerInfo.setBestScore(score);
								bestScore = score;
								levelName = GameContext.playerInfo.getBestTitle();
							}
							// Play resumes with a spawn on the next pass, while this pass already
							// draws the cleared board.
							hasFullRows = false;
							needNewPiece = true;
							state = 5;
							drawFrame(screen);
							break;
						case 9://暂停
							drawFrame(screen);
							break;
					}
				}
				// Posting happens after the monitor is released, so touch handling is not held up
				// while the frame is sent.
				if (screen != null) {
					holder.unlockCanvasAndPost(screen);
				}
				//下落速度
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Runs each time a surface is created, and restarts background music first when bgSoundOn is
	 * set.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(GameContext.bgSoundOn){
			GameContext.playBackMusic();
		}
		// A thread is started only when it is not alive, and one that has ended is made anew.
		if (gameThread.getState() == Thread.State.TERMINATED) {
			// running is raised again because surfaceDestroyed lowered it to end the previous
			// thread's loop.
			running = true;
			gameThread = new Thread(this);
		}
		if (!gameThread.isAlive()) {
			gameThread.start();
		}
		if (timerThread.getState() == Thread.State.TERMINATED) {
			stopRequested = false;
			timerThread = new ClassicalTimerThread(this);
		}
		if (!timerThread.isAlive()) {
			timerThread.start();
		}
	}

	/**
	 * Pauses the music and, only when paused is false, lowers running so run() leaves its loop and
	 * sets stopRequested for the timer thread; when paused is true neither flag changes.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		GameContext.pauseBackMusic();
		if (!paused) {
			if (gameThread.isAlive()) {
				running = false;
			}
			if (timerThread.isAlive()) {
				stopRequested = true;
			}
		}
	}
}
