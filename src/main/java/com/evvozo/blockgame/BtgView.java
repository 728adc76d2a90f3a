/*
 * Runs one player's side of a two-board falling-block match on a SurfaceView. A loop thread,
 * started from surfaceCreated, advances the falling piece about ten times a second, clears full
 * rows and redraws the whole screen, while touches move, rotate or drop the piece and the Back key
 * asks to quit. The board, the current and next piece, the counters and the prop queue are static
 * fields shared by the class, and run and onTouchEvent both lock this instance, so a touch never
 * changes them during a frame. Play moves through gameState 5 (falling), 8 (clearing rows) and 7
 * (game over), and spawnPiece, lockPiece and the row clear hand control to each other through the
 * needSpawn, lockPending and rowsToClear flags. Locked cells, the board after a clear and a loss
 * are sent through GameContext.session, and a BoardRenderer draws the opponent's board beside this
 * one.
 */
package com.evvozo.blockgame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

/**
 * 游戏板，即主视图
 * 负责游戏时的所有绘图
 */
public class BtgView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    // 基本图形绘制变量
    // ————————————————
    // 每个方块的宽高，按屏幕高度的1/23计算
    public static int blockSize = (BtgView.screenHeight = ElsfkActivity.screenHeight) / 23;
    // 游戏容器尺寸
    public static int boardCols;
    /**
     * These sizes (12 columns by 20 rows) shape board, which is indexed [column][row] with row 0
     * at the top. A cell holds 0 when empty, 1 to 7 for blockBitmaps[value - 1], and more than 7
     * for propBitmaps[value - 8].
     */
    public static int boardRows;
    // 游戏容器方块信息
    public static int[][] board;
    public int screenWidth;
    /**
     * The blockSize initializer above has already filled this in at class load by copying
     * ElsfkActivity.screenHeight. Both values are read only once, so that height must be set
     * before this class is first used. Example: a height of 690 gives blocks of 690 / 23 = 30
     * pixels.
     */
    public static int screenHeight;
    /**
     * Indices 0 to 5 are up, down, left, right, switch prop and hard drop, in the order
     * drawButtons uses them.
     */
    private Bitmap[] buttonBitmaps;
    /**
     * The falling piece is drawn with blockBitmaps[currentColor] and its locked cells store
     * currentColor + 1, so a piece keeps the same tile after it locks.
     */
    private Bitmap[] blockBitmaps;
    /**
     * The draw methods change this paint's color, text size and bold flag as they go, so each one
     * sets what it needs before it draws.
     */
    Paint paint;                    //画笔

    // 游戏逻辑变量
    // ————————————————
    // 通过检索填充好的行
    public static boolean[] fullRows;
    // 当前方块
    public static int[][] currentPiece;
    // 当前方块颜色
    public static int currentColor;
    // 旋转后的方块
    public static int[][] rotatedPiece;
    // 下一个方块
    public static int[][] nextPiece;
    // 游戏中所有方块信息
    public static int[][][] shapes;
    // 当前方块的坐标
    public static int pieceCol;
    /**
     * A cell at (col, row) of the 4x4 piece grid sits on board cell (pieceCol + col, pieceRow +
     * row - pieceOffset). Movement, drawing, locking and every collision test all use this same
     * mapping.
     */
    public static int pieceRow;
    // 填充好方块行数、下落距离
    public static int fullRowCount;
    /**
     * Between hard drops this stays at boardRows, which serves as the no-limit starting value for
     * the minimum search in onTouchEvent.
     */
    public static int dropDistance;
    // 计时器；锁定方块、生成方块、移动方块计数
    public static int frameCounter;
    /**
     * Counts frames while lockPending is set. The piece locks once this exceeds delayFrames.
     */
    public static int lockCounter;
    public static int spawnCounter;
    // 下落间隔帧数
    public static int delayFrames;
    // 玩家是否已准备
    static boolean playerReady;
    // 下一个方块、当前方块
    public static int nextShape;
    /**
     * An index from 0 to 27 into shapes. Rotation reads it to find the next orientation inside the
     * same run of four.
     */
    public static int currentShape;
    // 下一个方块颜色
    public static int nextColor;
    // 玩家道具队列
    public static ArrayList props;
    public static int combo;
    /**
     * 5 runs falling play, 8 clears full rows on the next frame, and 7 shows the game-over screen.
     * Any other value runs no logic and draws nothing in run.
     */
    public static int gameState;
    // 消除fullRows验证
    boolean rowsToClear;
    /**
     * Set when the piece can no longer fall, or after a hard drop. A left or right move clears it,
     * which lets the piece fall again before it locks.
     */
    boolean lockPending;
    /**
     * Set by the gravity timer in run or by the down button. It is consumed by one falling step on
     * the next frame in state 5.
     */
    boolean moveDownRequest;
    public int pendingDrop;
    // 道具位置
    // ————————————————
    // 上下左右
    int upX;
    /**
     * These are the top-left corners where drawButtons places each bitmap. They do not all match
     * the touch rectangles; for example leftX is 13 while leftRect starts at 3.
     */
    int upY;
    int downX;
    int downY;
    int leftX;
    int leftY;
    int rightX;
    int rightY;
    // 切换道具、直接落下按钮
    int switchPropX;
    int switchPropY;
    int hardDropX;
    int hardDropY;
    // 准备/开始按钮
    int readyX;
    int readyY;
    /**
     * The score line on the game-over screen is drawn here, one block above the ready button at
     * row 11.
     */
    int scoreTextY;

    // 按钮
    // ————————————————
    private Rect upRect;
    /**
     * onTouchEvent hit-tests these rectangles. They are built once in the constructor from the
     * screen size.
     */
    private Rect downRect;
    private Rect leftRect;
    private Rect rightRect;
    private Rect switchPropRect;
    private Rect hardDropRect;
    // 游戏结束后显示的准备/开始按钮
    private Rect readyRect;

    // 本地变量
    // ————————————————
    HandlerThread handlerThread;
    BtgAutoThread refreshTask;
    /**
     * Runs on handlerThread's looper. refreshTask is posted to it 12 seconds after each reset and
     * removed at game over and in finishGame.
     */
    Handler handler;
    ElsfkActivity activity;
    /**
     * The number shown on the game-over screen. spawnPiece sets it to -20 when this player loses.
     */
    int scoreDelta;
    /**
     * While true, touches only reach the ready/start button and the board controls are ignored.
     */
    boolean gameOver;
    boolean needSpawn;
    /**
     * 0 makes the ready button toggle readiness; any other value makes it start a new game once
     * playerReady is true.
     */
    int gameMode;
    BoardRenderer opponentBoard;
    /**
     * Adds up row-clear points from the last reset: 100, 300, 700 or 1500 for one to four rows at
     * once.
     */
    int clearScore;
    // 最近锁定方块的格子（列、行、颜色）
    int[][] placedBlocks;
    // 玩家信息
    String nickname;
    String levelText;
    /**
     * Read from playerInfo in the constructor and again in refreshStats after a loss changes the
     * score.
     */
    int points;
    // 绘制参数
    // ————————————————
    int boardLeft;                      // 容器绘制左边距
    /**
     * Only boardLeft is assigned in the constructor, so this stays 0 and board row 0 is drawn at
     * the top of the view.
     */
    int boardTop;                       // 容器绘制上边距
    int panelLeft;                      // 容器左边距
    /**
     * With blockSize 30, panelRight is 156 + 12 * 30 = 516 and panelBottom is 20 * 30 = 600, so
     * the board covers x 156 to 516 and y 0 to 600.
     */
    int panelRight;                     // 容器右边距
    int panelBottom;                    // 容器下边距
    int textX;                          // 文字绘制X坐标
    int nicknameY;                      // 昵称绘制Y坐标
    int pointsY;                        // 分数绘制Y坐标
    int levelY;                         // 等级绘制Y坐标
    /**
     * The preview box is five blocks wide and ends at the board's left edge. With blockSize 30 it
     * starts at 156 - 150 = 6.
     */
    int nextPanelX;                     // 下一个方块绘制X坐标
    int panelStartX;                    // 容器X坐标
    int nextPanelWidth;                 // 下一个方块框宽
    int nextPadding;                    // 内边距
    /**
     * The prop bar is one block tall and starts 17 pixels below the board. With blockSize 30 it
     * spans y 617 to 647.
     */
    int propTop;                        // 道具框上边距坐标
    int propBottom;                     // 道具框下边距坐标
    int propTitleY;                     // 提示文本Y坐标
    int propDescY;                      // 提示内容Y坐标
    /**
     * spawnPiece sets this to the first row of the 4x4 grid that holds a cell. Subtracting it puts
     * that row on board row pieceRow. Rotation does not recompute it.
     */
    int pieceOffset;                    // 方块顶部空行数
    // 图片
    private Bitmap[] propBitmaps;       // 道具图片
    /**
     * In mode 0, readyBitmap shows while the player is not ready and notReadyBitmap while ready.
     * Other modes show startBitmap.
     */
    Bitmap readyBitmap;
    Bitmap startBitmap;
    Bitmap notReadyBitmap;
    private Bitmap background;
    private Bitmap gridBitmap;          // 游戏区域背景
    private Bitmap prevBitmap;          // 下一个方块绘制背景
    // 游戏暂停
    public boolean paused;
    // 双缓冲
    SurfaceHolder holder;
    public Random random;
    Matrix matrix;
    /**
     * Keeps the loop in run going. finishGame and surfaceDestroyed clear it.
     */
    private boolean running;
    /**
     * Created in the constructor but only started by surfaceCreated, once a surface exists to draw
     * on.
     */
    Thread gameThread;

    // static初始化游戏容器，默认值即可
    static {
        // 游戏区域宽
        boardCols = 12;
        // 游戏区域高
        boardRows = 20;
        // This is static, so all BtgView instances share one board. resetGame clears it cell by
        // cell instead of allocating a new one.
        board = new int[boardCols][boardRows];
        fullRows = new boolean[boardRows];
        currentPiece = new int[4][4];
        rotatedPiece = new int[4][4];
        nextPiece = new int[4][4];
        // 28 entries, each with four cells, in runs of four orientations of one piece. The first
        // index of each 4x4 is the column, so each written line of the table is a column and the
        // picture appears transposed on screen. Example: entry 0 fills row 3 of every column, a
        // horizontal bar, while entry 1 fills column 2, a vertical bar.
        shapes = new int[][][]{
                {
                        {0, 0, 0, 1},
                        {0, 0, 0, 1},
                        {0, 0, 0, 1},
                        {0, 0, 0, 1}
                },
                {
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {1, 1, 1, 1},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 1},
                        {0, 0, 0, 1},
                        {0, 0, 0, 1},
                        {0, 0, 0, 1}
                },
                {
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {1, 1, 1, 1},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {0, 1, 1, 0},
                        {0, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {0, 1, 1, 0},
                        {0, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {0, 1, 1, 0},
                        {0, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {0, 1, 1, 0},
                        {0, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 1, 0, 0},
                        {0, 1, 0, 0},
                        {0, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {1, 1, 1, 0},
                        {1, 0, 0, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 1, 1, 0},
                        {0, 0, 1, 0},
                        {0, 0, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {0, 0, 1, 0},
                        {1, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 1, 0},
                        {0, 0, 1, 0},
                        {0, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {1, 0, 0, 0},
                        {1, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 1, 1, 0},
                        {0, 1, 0, 0},
                        {0, 1, 0, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {1, 1, 1, 0},
                        {0, 0, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {0, 1, 0, 0},
                        {1, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 1, 0, 0},
                        {0, 1, 1, 0},
                        {0, 1, 0, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {1, 1, 1, 0},
                        {0, 1, 0, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 1, 0},
                        {0, 1, 1, 0},
                        {0, 0, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {0, 1, 1, 0},
                        {1, 1, 0, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 1, 0, 0},
                        {0, 1, 1, 0},
                        {0, 0, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {0, 1, 1, 0},
                        {1, 1, 0, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 1, 0, 0},
                        {0, 1, 1, 0},
                        {0, 0, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {1, 1, 0, 0},
                        {0, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 1, 0},
                        {0, 1, 1, 0},
                        {0, 1, 0, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 0, 0},
                        {1, 1, 0, 0},
                        {0, 1, 1, 0},
                        {0, 0, 0, 0}
                },
                {
                        {0, 0, 1, 0},
                        {0, 1, 1, 0},
                        {0, 1, 0, 0},
                        {0, 0, 0, 0}
                }
        };
        // 是否有填充好的方块
        fullRowCount = 0;
        // Starts at boardRows as a no-limit value, so the first blocked cell found in a hard drop
        // always lowers it.
        dropDistance = boardRows;
        frameCounter = 0;
        lockCounter = 0;
        spawnCounter = 0;
        // resetGame sets this to 5 before any play, so this 3 only lasts until the first reset.
        delayFrames = 3;
        // 道具队列
        props = new ArrayList();
    }

    /**
     * 构造函数
     */
    public BtgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.screenWidth = ElsfkActivity.screenWidth;
        // One row per cell of a locked piece: column, row and stored value. Four rows are enough
        // because every shape has four cells.
        placedBlocks = new int[4][3];
        pendingDrop = 0;
        needSpawn = false;
        moveDownRequest = false;
        lockPending = false;
        rowsToClear = false;
        gameOver = false;
        // Same 156 as boardLeft, which leaves room on the left for the preview box, the player
        // info and the direction pad.
        panelLeft = 156;
        panelRight = panelLeft + boardCols * blockSize;
        panelBottom = boardRows * blockSize;
        textX = 5;
        nicknameY = 5 * blockSize + 30;
        pointsY = 5 * blockSize + 53;
        levelY = 5 * blockSize + 78;
        nextPanelX = panelLeft - 5 * blockSize;
        panelStartX = panelLeft;
        nextPanelWidth = 5 * blockSize;
        nextPadding = blockSize / 2;
        propTop = panelBottom + 17;
        propBottom = propTop + blockSize;
        propTitleY = panelBottom + 15;
        propDescY = panelBottom + 30 + 17;
        propBitmaps = new Bitmap[8];
        buttonBitmaps = new Bitmap[6];
        blockBitmaps = new Bitmap[7];
        pieceOffset = 3;
        this.activity = GameContext.activity;
        paused = false;
        // Focus is needed so onKeyDown receives the Back key.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.holder = getHolder();
        // The callback makes surfaceCreated start the loop thread and surfaceDestroyed stop it.
        this.holder.addCallback(this);

        // Used once, to scale the background bitmap to the screen.
        this.matrix = new Matrix();
        Resources res = getResources();
        // opponentBoard, refreshTask and handler must exist before resetGame runs, because it uses
        // all three.
        opponentBoard = new BoardRenderer(res, panelRight, this.screenWidth);
        refreshTask = new BtgAutoThread(this);
        // 消息队列
        handlerThread = new HandlerThread("HandlerThread_MOMA");
        // The thread must be started before getLooper returns a looper the handler can post to.
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper);
        // 填充玩家信息
        nickname = GameContext.playerInfo.getName();
        levelText = GameContext.playerInfo.getGrade();
        points = GameContext.playerInfo.getScore();
        gameMode = GameContext.playerInfo.getGameMode();
        // 初始化画笔及游戏容器
        this.paint = new Paint();
        this.paint.setTypeface(Typeface.SANS_SERIF);
        this.paint.setTextSize(25.0F);
        this.paint.setAntiAlias(true);
        this.random = new Random();
        this.boardLeft = 156;
        // 游戏背景定义，按照当前手机屏幕宽高等比例缩放
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.game_bg);
        // The two axes scale separately, so the background stretches to fill the screen. Example:
        // a 720x1280 image on a 1080x1920 screen scales by 1.5 on both.
        this.matrix.postScale((float) this.screenWidth / bitmap.getWidth(), (float) screenHeight / bitmap.getHeight());
        this.background = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // 游戏方块定义
        this.blockBitmaps[0] = drawableToBitmap(res.getDrawable(R.drawable.block0), blockSize, blockSize);
        this.blockBitmaps[1] = drawableToBitmap(res.getDrawable(R.drawable.block1), blockSize, blockSize);
        this.blockBitmaps[2] = drawableToBitmap(res.getDrawable(R.drawable.block2), blockSize, blockSize);
        this.blockBitmaps[3] = drawableToBitmap(res.getDrawable(R.drawable.block3), blockSize, blockSize);
        this.blockBitmaps[4] = drawableToBitmap(res.getDrawable(R.drawable.block4), blockSize, blockSize);
        this.blockBitmaps[5] = drawableToBitmap(res.getDrawable(R.drawable.block5), blockSize, blockSize);
        this.blockBitmaps[6] = drawableToBitmap(res.getDrawable(R.drawable.block6), blockSize, blockSize);
        // 方向按钮
        this.buttonBitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.up);
        this.buttonBitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.down);
        this.buttonBitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.left);
        this.buttonBitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.right);
        this.buttonBitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.qh);
        this.buttonBitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.b);
        // 游戏道具定义
        propBitmaps[0] = drawableToBitmap(res.getDrawable(R.drawable.dj_001), blockSize, blockSize);
        propBitmaps[1] = drawableToBitmap(res.getDrawable(R.drawable.dj_002), blockSize, blockSize);
        propBitmaps[2] = drawableToBitmap(res.getDrawable(R.drawable.dj_003), blockSize, blockSize);
        propBitmaps[3] = drawableToBitmap(res.getDrawable(R.drawable.dj_004), blockSize, blockSize);
        propBitmaps[4] = drawableToBitmap(res.getDrawable(R.drawable.dj_005), blockSize, blockSize);
        propBitmaps[5] = drawableToBitmap(res.getDrawable(R.drawable.dj_006), blockSize, blockSize);
        propBitmaps[6] = drawableToBitmap(res.getDrawable(R.drawable.dj_007), blockSize, blockSize);
        propBitmaps[7] = drawableToBitmap(res.getDrawable(R.drawable.dj_008), blockSize, blockSize);
        // 准备/开始图标
        this.readyBitmap = BitmapFactory.decodeResource(res, R.drawable.ready_action);
        this.startBitmap = BitmapFactory.decodeResource(res, R.drawable.start_action);
        this.notReadyBitmap = BitmapFactory.decodeResource(res, R.drawable.noready_action);
        // 方块背景网格
        this.gridBitmap = drawableToBitmap(res.getDrawable(R.drawable.grid), blockSize * boardCols, blockSize * boardRows);
        // 下一个方块绘制容器
        this.prevBitmap = drawableToBitmap(res.getDrawable(R.drawable.prev), blockSize * 5, blockSize * 5);
        // 旋转
        this.upRect = new Rect(53, screenHeight - 140, 103, screenHeight - 90);
        // 下降
        this.downRect = new Rect(53, screenHeight - 60, 103, screenHeight);
        // 左移动
        this.leftRect = new Rect(3, screenHeight - 100, 53, screenHeight - 50);
        // 右移动
        this.rightRect = new Rect(103, screenHeight - 100, 153, screenHeight - 50);
        // 切换道具
        this.switchPropRect = new Rect((screenWidth - 300) / 4 + 300 - 30, screenHeight - 50, (screenWidth - 300) / 4 + 300 + 30, screenHeight);
        // 直接落下
        this.hardDropRect = new Rect((screenWidth - 300) * 3 / 4 + 300 - 30, screenHeight - 50, (screenWidth - 300) * 3 / 4 + 300 + 30, screenHeight);
        // 准备/开始按钮
        this.readyRect = new Rect(panelLeft + blockSize * 6 - this.readyBitmap.getWidth() / 2,
                blockSize * 11, panelLeft + blockSize * 6 + 40, blockSize * 11 + 40);
        // 控制按钮
        switchPropX = switchPropRect.left;
        // The two bottom buttons are drawn 10 pixels above the top of their touch rectangles.
        switchPropY = screenHeight - 60;
        hardDropX = hardDropRect.left;
        hardDropY = screenHeight - 60;
        upX = 53;
        upY = screenHeight - 140;
        downX = 53;
        downY = screenHeight - 60;
        leftX = 13;
        leftY = screenHeight - 100;
        rightX = 93;
        rightY = screenHeight - 100;
        readyX = readyRect.left;
        readyY = readyRect.top;
        scoreTextY = blockSize * 10;

        // 开始游戏
        this.resetGame();
        // The game is reset before the loop exists. The thread is only created here and runs once
        // surfaceCreated starts it.
        this.running = true;
        this.gameThread = new Thread(this);
    }

    /**
     * drawable转bitmap
     */
    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // The drawable is rendered into a fresh ARGB_8888 bitmap of the requested size, whatever
        // its own size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(localCanvas);
        return bitmap;
    }

    /**
     * 判断格子是否在容器内且为空
     */
    private static boolean isFreeCell(int col, int row) {
        // 超出容器区域时
        if (col < 0 || col > (boardCols - 1) || row < 0 || row > (boardRows - 1)) {
            return false;
        }
        return board[col][row] == 0;
    }

    /**
     * 播放按键音效
     */
    private static void playSound(int soundId) {
        // A sound plays only while point sounds are switched on; the id is passed through
        // unchanged.
        if (GameContext.pointSoundOn) {
            GameContext.playSound(soundId);
        }
    }

    /**
     * 绘制按钮
     */
    private void drawButtons(Canvas canvas) {
        // The positions are the fixed corners set in the constructor, drawn in index order 4, 5,
        // 0, 1, 2, 3.
        canvas.drawBitmap(buttonBitmaps[4], switchPropX, switchPropY, paint);
        canvas.drawBitmap(buttonBitmaps[5], hardDropX, hardDropY, paint);
        canvas.drawBitmap(buttonBitmaps[0], upX, upY, paint);
        canvas.drawBitmap(buttonBitmaps[1], downX, downY, paint);
        canvas.drawBitmap(buttonBitmaps[2], leftX, leftY, paint);
        canvas.drawBitmap(buttonBitmaps[3], rightX, rightY, paint);
    }

    /**
     * 绘制游戏方块
     */
    private void drawBoard(Canvas canvas) {
        // The grid goes first so the cells draw over it. Example: a cell value of 3 uses
        // blockBitmaps[2], and 9 uses propBitmaps[1].
        canvas.drawBitmap(this.gridBitmap, this.panelLeft, 0.0F, this.paint);

        for (int col = 0; col < boardCols; ++col) {
            for (int row = 0; row < boardRows; ++row) {
                if (board[col][row] != 0) {
                    if (board[col][row] > 7) {
                        canvas.drawBitmap(propBitmaps[board[col][row] - 8], this.boardLeft + blockSize * col, this.boardTop + blockSize * row, this.paint);
                    } else {
                        canvas.drawBitmap(blockBitmaps[board[col][row] - 1], this.boardLeft + blockSize * col, this.boardTop + blockSize * row, this.paint);
                    }
                }
            }
        }

    }

    /**
     * 用于方块旋转位置判断
     */
    private boolean canPlaceAt(int posX, int posY) {
        // Tests rotatedPiece at a trial position with the same mapping as movement and the current
        // pieceOffset. It fails as soon as any filled cell lands on an occupied or off-board cell.
        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 4; ++row) {
                if (rotatedPiece[col][row] != 0 && !isFreeCell(posX + col, posY + row - this.pieceOffset)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 绘制玩家信息
     */
    private void drawPlayerInfo(Canvas canvas) {
        // The text sits in the left column under the preview box, starting five blocks down plus
        // 30 pixels.
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(18.0F);
        canvas.drawText("昵称：" + this.nickname, this.textX, this.nicknameY, this.paint);
        canvas.drawText("积分：" + this.points, this.textX, this.pointsY, this.paint);
        canvas.drawText("等级：" + this.levelText, this.textX, this.levelY, this.paint);
    }

    /**
     * 绘制道具属性
     */
    private void drawProps(Canvas canvas) {
        // Fills the strip below the board in blue, then draws the lighter prop bar inside it.
        this.paint.setColor(Color.parseColor("#2D8FCD"));
        canvas.drawRect(this.panelLeft, this.panelBottom, this.panelRight, screenHeight, this.paint);
        this.paint.setColor(Color.LTGRAY);
        canvas.drawRect(this.panelLeft, this.propTop, this.panelRight, this.propBottom, this.paint);
        this.paint.setColor(Color.BLACK);
        this.paint.setTextSize(15.0F);
        canvas.drawText("道具栏", this.panelLeft, this.propTitleY, this.paint);
        int propSize = props.size();
        if (propSize > 0) {
            for (int i = 0; i < propSize; ++i) {
                // Icons are placed one block apart along the bar. This test draws them only while
                // the queue holds fewer than 12, the bar's width in blocks.
                if (propSize < 12) {
                    int curProp = ((Integer) props.get(i)).intValue();
                    canvas.drawBitmap(propBitmaps[curProp], this.panelLeft + blockSize * i, this.propTop, this.paint);
                }
            }

            // The description is for the head of the queue, which the switch button moves to the
            // back.
            int headProp = ((Integer) props.get(0)).intValue();
            String propDesc = null;
            switch (headProp) {
                case 0:
                    propDesc = "在被使用者池底减一行";
                    break;
                case 1:
                    propDesc = "在被使用者池底减二行";
                    break;
                case 2:
                    propDesc = "在被使用者池底减三行";
                    break;
                case 3:
                    propDesc = "降低下降速度";
                    break;
                case 4:
                    propDesc = "在被使用者池底加一行";
                    break;
                case 5:
                    propDesc = "在被使用者池底加二行";
                    break;
                case 6:
                    propDesc = "在被使用者池底加三行";
                    break;
                case 7:
                    propDesc = "增加下降速度";
                    break;
                default:
                    break;
            }
            canvas.drawText(propDesc, this.panelLeft, this.propDescY, this.paint);
        } else {
            canvas.drawText("道具说明", this.panelLeft, this.propDescY, this.paint);
        }
    }

    /**
     * 锁定方块
     */
    private void lockPiece() {
        // Clearing this first stops run from counting lock frames for a piece that is now part of
        // the board.
        lockPending = false;
        int curBlock = 0;
        int curCol;
        int curRow;

        // lock piece, write to the board
        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 4; ++row) {
                if (currentPiece[col][row] != 0) {
                    curCol = pieceCol + col;
                    curRow = pieceRow + row - this.pieceOffset;
                    board[curCol][curRow] = currentColor + 1;
                    placedBlocks[curBlock][0] = curCol;
                    placedBlocks[curBlock][1] = curRow;
                    placedBlocks[curBlock][2] = currentColor + 1;
                    ++curBlock;
                }
            }
        }
        // 检查填满的行
        boolean rowFull = false;

        // A row counts as full only when no column in it is free. The inner loop stops at the
        // first free cell with rowFull false. fullRowCount grows by every full row at each lock
        // and is reset only in resetGame.
        for (curRow = 0; curRow < boardRows; ++curRow) {
            for (curCol = 0; curCol < boardCols; ++curCol) {
                if (isFreeCell(curCol, curRow)) {
                    rowFull = false;
                    break;
                }

                rowFull = true;
            }

            fullRows[curRow] = rowFull;
            if (fullRows[curRow]) {
                ++fullRowCount;
            }
        }

        // The flag is set here and cleared only after state 8 removes the rows.
        for (curRow = 0; curRow < boardRows; ++curRow) {
            if (fullRows[curRow]) {
                rowsToClear = true;
                break;
            }
        }

        // If there are rows to clear, needSpawn stays false and run's next frame sees rowsToClear
        // and switches to state 8; otherwise the next frame spawns.
        needSpawn = !rowsToClear;
        // The placed cells are sent only when nothing clears. After a clear, state 8 sends the
        // whole board instead.
        if (GameContext.session != null && !rowsToClear) {
            GameContext.session.enqueueWithData(4371, placedBlocks);
        }
    }

    /**
     * 绘制下一个方块
     */
    private void drawNextPiece(Canvas canvas) {
        // The 4x4 grid is drawn at a half-block inset inside the five-block box, without centering
        // on the shape.
        canvas.drawBitmap(this.prevBitmap, this.nextPanelX, 0.0F, null);

        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 4; ++row) {
                if (nextPiece[col][row] != 0) {
                    canvas.drawBitmap(this.blockBitmaps[nextColor], this.nextPanelX + this.nextPadding + blockSize * col, blockSize * row + this.nextPadding, this.paint);
                }
            }
        }
    }

    /**
     * 生成方块
     */
    private void spawnPiece() {
        // The offset is reset to its largest value before the scan below looks for the topmost
        // filled row.
        pieceOffset = 3;
        // currentShape takes the shape that now moves into play, which rotation reads.
        currentShape = nextShape;
        // The remainder of any int by 28 lies in -27 to 27, so the absolute value gives an index
        // from 0 to 27. nextColor is then 0 to 5.
        nextShape = Math.abs(this.random.nextInt() % 28);
        currentColor = nextColor;
        nextColor = nextShape % 6;

        // The old preview becomes the current piece and the preview refills from the new shape, so
        // the player always sees the next piece ahead of time.
        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 4; ++row) {
                currentPiece[col][row] = nextPiece[col][row];
                nextPiece[col][row] = shapes[nextShape][col][row];
            }
        }

        // 方块顶部的空行数
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                if (currentPiece[col][row] != 0 && pieceOffset > row) {
                    pieceOffset = row;
                }
            }
        }

        // minCol is the leftmost grid column with a cell; maxCol below is one past the rightmost.
        boolean found = false;
        int minCol = 0;

        int col;
        for (col = 0; col < 4; ++col) {
            for (int row = 0; row < 4; ++row) {
                if (currentPiece[col][row] != 0) {
                    found = true;
                    minCol = col;
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        found = false;
        int maxCol = 0;

        for (col = 3; col >= 0; --col) {
            for (int row = 0; row < 4; ++row) {
                if (currentPiece[col][row] != 0) {
                    found = true;
                    maxCol = col + 1;
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        // This centers the piece horizontally. Example: shape 0 spans columns 0 to 3, so its width
        // is 4 and pieceCol is (12 - 4) / 2 - 0 = 4. An O spans columns 1 to 2, so pieceCol is (12
        // - 2) / 2 - 1 = 4.
        int pieceWidth = maxCol - minCol;
        pieceCol = (boardCols - pieceWidth) / 2 - minCol;
        pieceRow = 0;
        this.needSpawn = false;

        // If any cell of the new piece overlaps the board at its spawn place, the game ends for
        // this player.
        for (col = 0; col < 4; ++col) {
            for (int row = 0; row < 4; ++row) {
                if (currentPiece[col][row] != 0 && !isFreeCell(pieceCol + col, pieceRow + row - pieceOffset)) {
                    // The overlapping piece is still written into the board, which may also send
                    // its cells before the game-over message.
                    this.lockPiece();
                    if (GameContext.bgSoundOn) {
                        GameContext.playSound(7);
                        GameContext.playSound(4);
                    }
                    // Stopping refreshTask, setting state 7 and marking both boards over make run
                    // draw the game-over screen and make touches reach only the ready button.
                    handler.removeCallbacks(refreshTask);
                    gameState = 7;
                    this.gameOver = true;
                    this.opponentBoard.gameOver = true;
                    this.opponentBoard.lastScore = 20;
                    this.scoreDelta = -20;
                    playerReady = false;
                    // A loss moves 20 points to the opponent, saves the player's new score and
                    // reloads the shown stats.
                    GameContext.session.opponent.setScore(GameContext.session.opponent.getScore() + 20);
                    GameContext.playerInfo.setScore(GameContext.playerInfo.getScore() - 20);
                    GameContext.saveUserInfo();
                    this.refreshStats();
                    GameContext.session.enqueue(4361);
                    return;
                }
            }
        }

    }

    /**
     * 绘制游戏背景
     */
    private void drawBackground(Canvas canvas) {
        // Drawn without a paint, so the color changes made by other draws do not affect it.
        canvas.drawBitmap(this.background, 0.0F, 0.0F, null);
    }

    /**
     * 初始化各项数据
     * 道具、分数，死区
     */
    public final void resetGame() {
        // Both boards are cleared in the same pass, since they share the 12 by 20 size.
        if (GameContext.bgSoundOn) {
            GameContext.playSound(6);
        }

        this.opponentBoard.gameOver = false;
        this.gameOver = false;
        // 重置死区
        for (int col = 0; col < boardCols; ++col) {
            for (int row = 0; row < boardRows; ++row) {
                if (board[col][row] != 0) {
                    board[col][row] = 0;
                }

                if (this.opponentBoard.grid[col][row] != 0) {
                    this.opponentBoard.grid[col][row] = 0;
                }
            }
        }
        // 清空道具
        props = new ArrayList();

        // 60 * 200 is 12000 ms before refreshTask first runs on the handler thread.
        handler.postDelayed(refreshTask, 60 * 200);
        this.clearScore = 0;
        combo = 0;
        // With 5, gravity fires when frameCounter reaches 6, so at 100 ms per frame a piece falls
        // one row about every 0.6 seconds.
        delayFrames = 5;
        fullRowCount = 0;
        // This spawn only primes the preview: the current piece takes the old preview (all empty
        // on the very first game). needSpawn then makes the first frame spawn again, which brings
        // the new random piece into play. An empty piece has no cells, so this spawn cannot end
        // the game.
        this.spawnPiece();
        this.needSpawn = true;
        gameState = 5;
    }

    /**
     * 在自下而上第一行较满的行中，随机把一个方块变为道具方块
     */
    public final void spawnProp() {
        // Rows are scanned from the bottom up to row 5. Row 0 is never chosen, so 0 here means no
        // row qualified.
        int lastRow = 0;

        int filledCells;
        int row;
        for (row = boardRows - 1; row >= 5; --row) {
            filledCells = 0;

            for (int col = 0; col < boardCols; col++) {
                if (board[col][row] != 0) {
                    if (board[col][row] > 7) {
                        // A row that already holds a prop is skipped by zeroing its count.
                        filledCells = 0;
                        break;
                    }
                    ++filledCells;
                }
            }

            // The first row, counted from the bottom, with at least four occupied cells receives
            // the prop.
            if (filledCells > 3) {
                lastRow = row;
                break;
            }
        }

        if (lastRow != 0) {
            int startCol = random.nextInt(boardCols);
            // The pattern is picked once, from the row counted from the bottom and the random
            // column. It then goes on the first occupied cell from that column rightwards. Adding
            // 7 makes a pattern of 1 or more a prop value: 3 becomes 10, which is drawn with
            // propBitmaps[2]. A pattern of 0 changes nothing.
            int blockPattern = BoardShifter.blockPatterns[boardRows - 1 - lastRow][startCol];
            // If every cell from startCol to the right edge is empty, no prop is placed.
            for (int col = startCol; col < boardCols; col++) {
                if (blockPattern != 0 && board[col][lastRow] != 0) {
                    blockPattern += 7;
                    board[col][lastRow] = blockPattern;
                    return;
                }
            }
        }
    }

    /**
     * 刷新玩家积分与等级
     */
    public final void refreshStats() {
        // The scores are reloaded after spawnPiece changes both sides by 20 on a loss.
        this.points = GameContext.playerInfo.getScore();
        this.levelText = GameContext.playerInfo.getGrade();
        this.opponentBoard.score = GameContext.session.opponent.getScore();
        this.opponentBoard.level = GameContext.session.opponent.getGrade();
    }

    /**
     * 退出游戏
     */
    public final void finishGame() {
        // The loop is stopped and the handler's work cancelled before the connection closes, then
        // the activity is told through its handler with arg1 20.
        running = false;
        handler.removeCallbacks(refreshTask);
        handlerThread.quit();
        GameContext.closeConnection();
        Message message = new Message();
        message.arg1 = 20;
        activity.handler.sendMessage(message);
    }

    /**
     * 手机退出键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and only opens a confirm dialog; quitting is left to
        // BtgClickListener.
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GameContext.activity.showMessage(2, "退出游戏，确定？",
                    new BtgClickListener(this));
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * 桌面点击监听
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // 获取当前坐标位置
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // Only ACTION_DOWN does anything, so each tap acts once, however long the finger stays
        // down.
        switch (event.getAction()) {
            // 屏幕按下
            case MotionEvent.ACTION_DOWN:
                if (gameOver) {
                    // 准备/开始
                    if (readyRect.contains(touchX, touchY)) {
                        // In mode 0 each tap flips readiness and reports it. In other modes the
                        // tap restarts play only once playerReady is true.
                        if (gameMode == 0) {
                            playerReady = !playerReady;
                            GameContext.session.enqueue(4368);
                        } else if (playerReady) {
                            GameContext.session.enqueue(4369);
                            this.resetGame();
                        } else {
                            GameContext.activity.showMessage(0, "等待玩家准备好", null);
                        }
                    }
                } else {
                    // A tap on this board applies a queued shift and a tap on the opponent's grid
                    // sends one. These are separate from the button tests below, which run in the
                    // same tap.
                    if (touchX > panelLeft
                            && touchX < panelRight
                            && touchY < panelBottom && !paused) {
                        BoardShifter.applyQueuedShift();
                    } else if (opponentBoard.gridRect.contains(touchX, touchY)
                            && !paused) {
                        BoardShifter.sendQueuedShift();
                    }
                    //左移动
                    if (leftRect.contains(touchX, touchY) && !paused) {
                        playSound(1);

                        // The move is checked one column over for every filled cell before
                        // pieceCol changes. A blocked move returns early, though the click sound
                        // has already played.
                        for (int curCol = 0; curCol < 4; ++curCol) {
                            for (int row = 0; row < 4; ++row) {
                                if (currentPiece[curCol][row] != 0 && !isFreeCell(pieceCol
                                        + curCol - 1, pieceRow + row
                                        - pieceOffset)) {
                                    return super.onTouchEvent(event);
                                }
                            }
                        }

                        --pieceCol;
                        // Moving sideways cancels a pending lock, so a piece resting on a ledge
                        // can slide off and keep falling. lockCounter is not reset here.
                        lockPending = false;
                       // 右移动
                    } else if (rightRect.contains(touchX, touchY) && !paused) {
                        playSound(1);

                        for (int curCol = 0; curCol < 4; ++curCol) {
                            for (int row = 0; row < 4; ++row) {
                                if (currentPiece[curCol][row] != 0 && !isFreeCell(pieceCol
                                        + curCol + 1, pieceRow + row
                                        - pieceOffset)) {
                                    return super.onTouchEvent(event);
                                }
                            }
                        }

                        ++pieceCol;
                        lockPending = false;
                       // 旋转
                    } else if (upRect.contains(touchX, touchY) && !paused) {
                        // The rotated shape is tried at the current place first, then at nearby
                        // offsets, and the first that fits wins.
                        playSound(2);
                        boolean canRotate = false;
                        // Each run of four shapes is one piece in its four orientations, so a
                        // rotation steps back one index inside the run. For example, 13 becomes 12
                        // and 12 wraps to 15.
                        int newShape = currentShape;
                        if (newShape % 4 > 0) {
                            --newShape;
                        } else {
                            newShape += 3;
                        }

                        for (int curCol = 0; curCol < 4; ++curCol) {
                            for (int row = 0; row < 4; ++row) {
                                rotatedPiece[curCol][row] = shapes[newShape][curCol][row];
                            }
                        }

                        // 依次尝试原位及附近位置
                        int newCol = pieceCol;
                        int newRow = pieceRow;
                        canRotate = canPlaceAt(newCol, newRow);
                        if (!canRotate) {
                            canRotate = canPlaceAt(newCol, newRow + 1);
                            if (canRotate) {
                                ++newRow;
                            } else {
                                canRotate = canPlaceAt(newCol - 1, newRow + 1);
                                if (canRotate) {
                                    --newCol;
                                    ++newRow;
                                } else {
                                    canRotate = canPlaceAt(newCol + 1, newRow + 1);
                                    if (canRotate) {
                                        ++newCol;
                                        ++newRow;
                                    } else {
                                        canRotate = canPlaceAt(newCol, newRow + 2);
                                        if (canRotate) {
                                            newRow += 2;
                                        } else {
                                            canRotate = canPlaceAt(newCol - 1, newRow);
                                            if (canRotate) {
                                                --newCol;
                                            } else {
                                                canRotate = canPlaceAt(newCol + 1, newRow);
                                                if (canRotate) {
                                                    ++newCol;
                                                } else {
                                                    canRotate = canPlaceAt(newCol, newRow - 1);
                                                    if (canRotate) {
                                                        --newRow;
                                                    } else {
                                                        canRotate = canPlaceAt(newCol - 1, newRow - 1);
                                                        if (canRotate) {
                                                            --newCol;
                                                            --newRow;
                                                        } else {
                                                            canRotate = canPlaceAt(newCol + 1, newRow - 1);
                                                            if (canRotate) {
                                                                ++newCol;
                                                                --newRow;
                                                            } else {
                                                                canRotate = canPlaceAt(newCol - 2, newRow);
                                                                if (canRotate) {
                                                                    newCol -= 2;
                                                                } else {
                                                                    canRotate = canPlaceAt(newCol + 2, newRow);
                                                                    if (canRotate) {
                                                                        newCol += 2;
                                                                    } else {
                                                                        canRotate = canPlaceAt(newCol, newRow - 2);
                                                                        if (canRotate) {
                                                                            newRow -= 2;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // If no offset fits, the shape, position and grid are all left as they
                        // were.
                        if (canRotate) {
                            currentShape = newShape;
                            pieceCol = newCol;
                            pieceRow = newRow;

                            for (int curCol = 0; curCol < 4; ++curCol) {
                                for (int row = 0; row < 4; ++row) {
                                    currentPiece[curCol][row] = rotatedPiece[curCol][row];
                                }
                            }
                        }

                       // 下降
                    } else if (downRect.contains(touchX, touchY)
                            && !paused) {
                        // This only requests a step. The row change happens on the next frame in
                        // run, under the same lock.
                        playSound(1);
                        moveDownRequest = true;
                       // 切换道具
                    } else if (switchPropRect.contains(touchX, touchY)
                            && !paused) {
                        // The head of the queue moves to the back, so the next prop becomes the
                        // one described. Example: [2, 5, 7] becomes [5, 7, 2].
                        if (props.size() > 0) {
                            playSound(9);
                            int firstProp = ((Integer) props.get(0)).intValue();
                            props.remove(0);
                            props.add(Integer.valueOf(firstProp));
                        }
                       // 直接落下
                    } else if (hardDropRect.contains(touchX, touchY)
                            && !paused) {
                        // For each filled cell the rows below are scanned, and dropDistance keeps
                        // the smallest distance any cell can fall.
                        playSound(3);
                        for (int curCol = 0; curCol < 4; ++curCol) {
                            for (int row = 0; row < 4; ++row) {
                                if (currentPiece[curCol][row] != 0) {
                                    int startRow = pieceRow + row - pieceOffset;
                                    int nextRow = startRow;

                                    while (nextRow < boardRows) {
                                        // canFall is true while the cell below is free and this is
                                        // not the bottom row. The drop is the smallest distance
                                        // over all filled cells. dropDistance starts at boardRows
                                        // as a no-limit value and is set back to it afterwards.
                                        // Example: a cell in row 3 above an occupied row 11 stops
                                        // at row 10, so the distance is 7.
                                        boolean canFall = isFreeCell(pieceCol + curCol, nextRow + 1) && nextRow != boardRows - 1;
                                        if (!canFall && dropDistance > nextRow - startRow) {
                                            dropDistance = nextRow - startRow;
                                        }

                                        ++nextRow;
                                    }
                                }
                            }
                        }

                        // If a cell is already resting, the distance is 0, so the piece stays put
                        // and normal gravity will set the lock.
                        pieceRow += dropDistance;
                        if (dropDistance > 0) {
                            // With lockCounter at 8, the next frame raises it to 9, which exceeds
                            // delayFrames of 5, so the piece locks at once instead of waiting.
                            lockCounter = 8;
                            lockPending = true;
                        }

                        dropDistance = boardRows;
                    }
                }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 程序执行主线程
     */
    @Override
    public void run() {
        // Each pass runs one frame: game logic, then drawing, then a 100 ms sleep. While paused it
        // does nothing.
        while (this.running) {
            if (!this.paused) {
                Canvas canvas = this.holder.lockCanvas(null);
                // Without a surface (gone, or not yet back after a resume) the game waits.
                if (canvas == null) {
                    continue;
                }
                // Touches take the same lock, so they never change the piece mid-frame.
                synchronized (this) {
                    switch (gameState) {
                        case 5:
                            // Gravity timer. It sets moveDownRequest every delayFrames + 1 frames,
                            // and the down button shares the same flag.
                            ++frameCounter;
                            if (frameCounter > delayFrames) {
                                frameCounter = 0;
                                moveDownRequest = true;
                            }
                            // Only one of these runs per frame, in priority order: spawn, then
                            // lock countdown, then the switch to row clearing, then the falling
                            // step.
                            if (needSpawn) {
                                spawnPiece();
                            } else if (lockPending) {
                                ++lockCounter;

                                if (lockCounter > delayFrames) {
                                    lockCounter = 0;
                                    lockPiece();
                                }
                            } else {
                                // The break leaves the switch. This frame is still drawn, with
                                // state 8 drawing the same as 5, and the clear runs on the next
                                // frame.
                                if (rowsToClear) {
                                    gameState = 8;
                                    break;
                                }

                                if (moveDownRequest) {
                                    frameCounter = 0;
                                    moveDownRequest = false;
                                    // The piece is blocked if any filled cell has an occupied or
                                    // off-board cell directly below it.
                                    boolean blocked = false;
                                    l1:
                                    for (int curCol = 0; curCol < 4; ++curCol) {
                                        for (int row = 0; row < 4; ++row) {
                                            if (currentPiece[curCol][row] != 0) {
                                                if (!isFreeCell(pieceCol + curCol, pieceRow + row + 1
                                                        - this.pieceOffset) || pieceRow
                                                        + row + 1 - this.pieceOffset == boardRows) {
                                                    blocked = true;
                                                    break l1;
                                                }
                                            }
                                        }
                                    }

                                    if (blocked) {
                                        // A blocked piece does not lock at once; lockCounter must
                                        // first pass delayFrames, giving the player time to slide
                                        // it.
                                        lockPending = true;
                                    } else {
                                        ++pieceRow;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                        case 8:
                            // Full rows are processed from top to bottom. Shifting rows down only
                            // moves rows above the current one, so the full rows still to come
                            // below keep their marks. Example: with rows 18 and 19 full, removing
                            // 18 leaves 19 unchanged, and then 19 is removed too.
                            int rowsCleared = 0;

                            for (int row = 0; row < boardRows; ++row) {
                                if (fullRows[row]) {
                                    int col;
                                    for (col = 0; col < boardCols; ++col) {
                                        // Only the first prop cell in a cleared row is collected
                                        // into the queue, stored as value - 8.
                                        if (board[col][row] > 7) {
                                            props.add(Integer.valueOf(board[col][row] - 8));
                                            break;
                                        }
                                    }

                                    ++rowsCleared;

                                    // Every row above this one moves down by one, overwriting the
                                    // cleared row.
                                    for (int shiftRow = row; shiftRow > 0; --shiftRow) {
                                        for (int selCol = 0; selCol < boardCols; ++selCol) {
                                            board[selCol][shiftRow] = board[selCol][shiftRow - 1];
                                        }
                                    }
                                    // Nothing lies above the top row, so it is emptied.
                                    for (int selCol = 0; selCol < boardCols; ++selCol) {
                                        board[selCol][0] = 0;
                                    }
                                }
                            }

                            this.rowsToClear = false;
                            // Clearing rowsToClear and setting needSpawn makes the next frame in
                            // state 5 spawn a new piece.
                            this.needSpawn = true;
                            if (GameContext.session != null) {
                                // The full board is sent after the clear, in place of the
                                // per-piece cell message that lockPiece skipped.
                                GameContext.session.enqueueWithData(4357, board);
                            }

                            // Clearing more rows at once earns more points and, from two rows up,
                            // also notifies BoardShifter with 5, 6 or 7.
                            switch (rowsCleared) {
                                case 1:
                                    this.clearScore += 100;
                                    break;
                                case 2:
                                    this.clearScore += 300;
                                    BoardShifter.notifyPlayer(5);
                                    break;
                                case 3:
                                    this.clearScore += 700;
                                    BoardShifter.notifyPlayer(6);
                                    break;
                                case 4:
                                    this.clearScore += 1500;
                                    BoardShifter.notifyPlayer(7);
                            }

                            gameState = 5;
                    }

                    switch (gameState) {
                        case 5:
                        case 8:
                            drawBackground(canvas);
                            drawBoard(canvas);
                            drawProps(canvas);

                            int curCol;
                            int row;
                            for (curCol = 0; curCol < 4; ++curCol) {
                                for (row = 0; row < 4; ++row) {
                                    // The falling piece is drawn over the board with the same
                                    // grid-to-board mapping used for collisions.
                                    if (currentPiece[curCol][row] != 0) {
                                        canvas.drawBitmap(blockBitmaps[currentColor], this.boardLeft + (pieceCol + curCol) * blockSize, this.boardTop + (row - this.pieceOffset + pieceRow) * blockSize, this.paint);
                                    }
                                }
                            }

                            drawPlayerInfo(canvas);
                            drawNextPiece(canvas);
                            drawButtons(canvas);
                            this.opponentBoard.draw(canvas, this.paint);
                            break;
                        default:
                            break;
                        // The game-over screen draws the frozen board with a dark layer over this
                        // player's board, plus the score line and the ready or start button.
                        case 7:
                            drawBackground(canvas);
                            drawBoard(canvas);
                            drawProps(canvas);
                            drawPlayerInfo(canvas);
                            drawNextPiece(canvas);
                            drawButtons(canvas);
                            this.opponentBoard.draw(canvas, this.paint);
                            // #a0000000 is black at alpha 0xa0, so the board stays faintly visible
                            // under the text.
                            this.paint.setColor(Color.parseColor("#a0000000"));
                            canvas.drawRect(panelLeft, 0F, panelRight, panelBottom, paint);
                            paint.setColor(Color.WHITE);
                            paint.setFakeBoldText(true);
                            paint.setTextSize(20F);
                            canvas.drawText("得分：" + scoreDelta, readyX, scoreTextY, paint);
                            paint.setFakeBoldText(false);
                            if (gameMode == 0) {
                                if (!playerReady) {
                                    canvas.drawBitmap(readyBitmap, readyX, readyY, paint);
                                } else {
                                    canvas.drawBitmap(notReadyBitmap, readyX, readyY, paint);
                                }
                            } else {
                                canvas.drawBitmap(startBitmap, readyX, readyY, paint);
                            }
                    }
                }

                if (canvas != null) {
                    this.holder.unlockCanvasAndPost(canvas);
                }
                // 让程序1秒执行10次（10帧）
                try {
                    // A 100 ms sleep gives about ten frames a second, and all frame-based timers
                    // count in these steps.
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }
            }
        }

    }

    /**
     * Nothing is done on resize; every layout value was fixed in the constructor from the screen
     * size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The loop thread is started only when it is not already alive, and made anew when it
        // has ended.
        if (gameThread.getState() == Thread.State.TERMINATED) {
            this.running = true;
            this.gameThread = new Thread(this);
        }
        if (!gameThread.isAlive()) {
            gameThread.start();

        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // While paused the loop is left running, since it neither locks a canvas nor draws; it
        // only stops when play is active.
        if (!this.paused && gameThread.isAlive()) {
            this.running = false;
        }
    }
}
