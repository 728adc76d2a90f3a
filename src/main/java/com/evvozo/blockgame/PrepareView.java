/*
 * Runs the lobby screens before a Bluetooth match: picking one or two players, choosing to create
 * or search a room, and waiting in a created or joined room. Touch and Back key handlers move
 * between these through screenState and scrollOffset, start a BluetoothServer or BluetoothClient,
 * and queue packets on GameContext.session, while drawFrame reads the same fields to decide what
 * each frame shows. The two menu screens are pre-drawn into offscreen bitmaps that slide
 * horizontally. PrepareAnimThread and PrepareRenderThread are built in the constructor, then
 * started, paused or stopped by the surface callbacks depending on keepThreadsAlive.
 */
package com.evvozo.blockgame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Lobby screen before a match. screenState, connection, opponentName and guestReady are static,
 * so the listeners and the Bluetooth classes share them with the current instance.
 */
public class PrepareView extends SurfaceView implements SurfaceHolder.Callback {
	static int screenState;// 0 = 选择单人或双人，1 = 创建或搜索房间，2 = 创建的房间，3 = 搜索房间，4 = 加入的房间
	/**
	 * The active Bluetooth endpoint, also stored in GameContext.connection; state 3 draws and
	 * hit-tests from its deviceInfos and uses its devices list at the same index.
	 */
	static BluetoothConnection connection;
	static String opponentName;
	/**
	 * Read from both sides: in a created room it marks the other player as ready, in a joined room
	 * it is this player's own flag flipped by the ready button.
	 */
	static boolean guestReady;
	int scrollOffset;// 菜单滑入时的横向偏移

	public int screenWidth;// 画布宽度
	public int screenHeight;// 画布高度

	Matrix matrix;// 背景缩放矩阵
	Bitmap background;
	Bitmap searchRoomBitmap;// 搜索房间的图片
	Bitmap createRoomBitmap;// 创建房间的图片
	Bitmap searchingBitmap;// 正在搜索
	Bitmap panelBitmap;// 按钮面板
	Bitmap onePersonBitmap;
	Bitmap twoPersonBitmap;
	Bitmap readyBitmap;// 就绪标记
	Bitmap enableBtBitmap;// 开启蓝牙可见性按钮
	Bitmap startActionBitmap;// 开始按钮
	Bitmap readyActionBitmap;// 准备
	Bitmap logoBitmap;
	Bitmap enteringBitmap;
	Bitmap leadBitmap;// 队长
	Bitmap frameBitmapB;// 离屏缓冲
	Bitmap frameBitmapA;// 离屏缓冲

	int panelX, panelY;// 按钮面板坐标
	int logoX, logoY;

	Rect startRect;// Rect对象，用来判定屏幕上是否触碰到某个按钮
	Rect enableBtRect;
	Rect row1Rect;// 菜单按钮的位置
	Rect row2Rect;
	Rect row3Rect;

	Paint textPaint = new Paint();// 画笔

	int readyX;

	boolean searching;// 各个布尔型状态变量
	/**
	 * Starts true, so the enable-visibility button in state 2 stays hidden and untappable until
	 * this is set false.
	 */
	boolean discoverable = true;
	boolean keepThreadsAlive;// 表面销毁时暂停而非结束线程
	/**
	 * Nonzero shows the join countdown text in state 2.
	 */
	int waitSeconds;

	Canvas offscreenCanvas;
	ElsfkActivity activity = GameContext.activity;
	PrepareAnimThread animThread;
	PrepareRenderThread renderThread;

	public PrepareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.screenWidth = ElsfkActivity.screenWidth;// 获取真实屏幕分辨率
		this.screenHeight = ElsfkActivity.screenHeight;
		// Starts one screen width to the left, the same off-screen value every menu switch resets
		// to; menu taps are ignored until it is back at 0.
		this.scrollOffset = -screenWidth;

		this.setFocusable(true);// 设置此游戏界面可获得焦点
		this.setFocusableInTouchMode(true);// 设置游戏界面可触屏
		this.requestFocus();// 获取到焦点
		this.getHolder().addCallback(this);// 为SurfaceView增加生命周期回调函数

		matrix = new Matrix();// 创建缩放矩阵对象
		Resources r = this.getContext().getResources();
		Bitmap bg = BitmapFactory.decodeResource(r, R.drawable.game_bg);
		// Stretches the background to the screen without keeping its aspect ratio; e.g. a 400x240
		// image on an 800x480 screen scales by 2.0 on both axes.
		matrix.postScale((float) screenWidth / bg.getWidth(),
				(float) screenHeight / bg.getHeight());
		background = Bitmap
				.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(),
						matrix, true);
		panelBitmap = BitmapFactory.decodeResource(r, R.drawable.bg_s);
		logoBitmap = BitmapFactory.decodeResource(r, R.drawable.logo);
		searchRoomBitmap = BitmapFactory.decodeResource(r,
				R.drawable.search_room_s);
		createRoomBitmap = BitmapFactory.decodeResource(r,
				R.drawable.creat_room_s);
		readyActionBitmap = BitmapFactory.decodeResource(r,
				R.drawable.ready_action);
		startActionBitmap = BitmapFactory.decodeResource(r,
				R.drawable.start_action);
		enableBtBitmap = BitmapFactory.decodeResource(r, R.drawable.enable_bt);
		readyBitmap = BitmapFactory.decodeResource(r, R.drawable.ready);
		leadBitmap = BitmapFactory.decodeResource(r, R.drawable.lead);
		searchingBitmap = BitmapFactory.decodeResource(r, R.drawable.searching);
		onePersonBitmap = BitmapFactory
				.decodeResource(r, R.drawable.oneperson_s);
		twoPersonBitmap = BitmapFactory.decodeResource(r,
				R.drawable.doubleperson_s);
		enteringBitmap = BitmapFactory.decodeResource(r,
				R.drawable.entergameing);
		this.textPaint.setColor(Color.YELLOW);
		this.textPaint.setTypeface(Typeface.SANS_SERIF);
		this.textPaint.setTextSize(25);
		this.textPaint.setAntiAlias(true);// 消除锯齿

		// 计算按钮的位置
		int btnW = panelBitmap.getWidth();
		int btnH = panelBitmap.getHeight();
		// Centres the panel on the three-quarter line; e.g. width 800 and a 200 px panel give x
		// 600 - 100 = 500.
		this.panelX = this.screenWidth * 3 / 4 - btnW / 2;
		this.panelY = this.screenHeight / 2 - btnH / 2;
		// Ready and leader marks sit 5 px left of the panel.
		readyX = panelX - readyBitmap.getWidth() - 5;

		btnW = logoBitmap.getWidth();
		btnH = logoBitmap.getHeight();
		this.logoX = (int) (this.screenWidth * 1 / 4.0 - btnW / 2.0);
		this.logoY = (int) (this.screenHeight / 2.0 - btnH / 2.0);

		int row1W = searchRoomBitmap.getWidth();
		int row1H = searchRoomBitmap.getHeight();
		int row1X = this.screenWidth * 3 / 4 - row1W / 2;
		// Rows step down by button height plus 21 px, starting 8 px below the panel top plus one
		// step; with 60 px buttons and panelY 100, rows 1-3 start at y 189, 270 and 351. All three
		// share row 1's x and size.
		int row1Y = 8 + (row1H + 21) + this.panelY;
		this.row1Rect = new Rect(row1X, row1Y, row1X + row1W, row1Y + row1H);

		int row2Y = 8 + (row1H + 21) * 2 + this.panelY;
		this.row2Rect = new Rect(row1X, row2Y, row1X + row1W, row2Y + row1H);
		int row3Y = 8 + (row1H + 21) * 3 + this.panelY;
		this.row3Rect = new Rect(row1X, row3Y, row1X + row1W, row3Y + row1H);

		// Its right edge is 20 px left of startRect.left, and both touch areas run to the screen's
		// bottom edge.
		this.enableBtRect = new Rect(this.screenWidth - 30
				- startActionBitmap.getWidth() - enableBtBitmap.getWidth(),
				this.screenHeight - 10 - enableBtBitmap.getHeight(),
				this.screenWidth - 30 - startActionBitmap.getWidth(),
				this.screenHeight);
		// The start hit area runs from the image's top-left to the screen corner, wider and taller
		// than the image by the 10 px margin.
		this.startRect = new Rect(this.screenWidth - 10
				- startActionBitmap.getWidth(), this.screenHeight - 10
				- startActionBitmap.getHeight(), this.screenWidth,
				this.screenHeight);

		this.offscreenCanvas = new Canvas();

		// Full-screen layer holding the one- and two-player buttons at the row 2 and row 3
		// positions; drawFrame blits it at scrollOffset so the buttons slide in as one piece,
		// while row2Rect and row3Rect stay fixed.
		this.frameBitmapA = Bitmap.createBitmap(this.screenWidth,
				this.screenHeight, Config.ARGB_8888);
		this.offscreenCanvas.setBitmap(this.frameBitmapA);
		this.offscreenCanvas.drawBitmap(onePersonBitmap, row2Rect.left,
				row2Rect.top, null);
		this.offscreenCanvas.drawBitmap(twoPersonBitmap, row3Rect.left,
				row3Rect.top, null);
		// Same for state 1, with create and search in the same two slots, so the same rects serve
		// both menus.
		this.frameBitmapB = Bitmap.createBitmap(this.screenWidth,
				this.screenHeight, Config.ARGB_8888);
		this.offscreenCanvas.setBitmap(this.frameBitmapB);
		this.offscreenCanvas.drawBitmap(createRoomBitmap, row2Rect.left,
				row2Rect.top, null);
		this.offscreenCanvas.drawBitmap(searchRoomBitmap, row3Rect.left,
				row3Rect.top, null);
		// Threads are only built here; surfaceCreated starts them.
		this.animThread = new PrepareAnimThread(this);
		this.renderThread = new PrepareRenderThread(this, this.getHolder());
		// Static, so it is reset for each new view.
		screenState = 0;
	}

	public static void playTouchSound() {
		if (GameContext.pointSoundOn)
			GameContext.playClickSound();
	}

	/**
	 * Posts arg1 10 to the activity's handler; called once the host starts the game.
	 */
	public final void sendRefresh() {
		Message msg = new Message();
		msg.arg1 = 10;
		activity.handler.sendMessage(msg);
	}

	/**
	 * 画出游戏中的所有图片
	 * 
	 * @param g
	 *            画布
	 */

	public final void drawFrame(Canvas g) {
		// Every state first paints the full background, which covers the previous frame.
		switch (screenState) {
		case 0:
			// 画背景图
			g.drawBitmap(this.background, 0.0F, 0.0F, null);
			g.drawBitmap(this.logoBitmap, this.logoX, this.logoY, null);
			g.drawBitmap(this.panelBitmap, this.panelX, this.panelY, null);
			g.drawBitmap(this.frameBitmapA, scrollOffset, 0, null);
			break;
		case 1:
			// 画背景图
			g.drawBitmap(this.background, 0.0F, 0.0F, null);
			g.drawBitmap(this.logoBitmap, this.logoX, this.logoY, null);
			g.drawBitmap(this.panelBitmap, this.panelX, this.panelY, null);
			g.drawBitmap(this.frameBitmapB, scrollOffset, 0, null);
			break;
		case 2:
			// 画背景图
			g.drawBitmap(this.background, 0.0F, 0.0F, null);
			// Created room: the own name carries the leader mark, the other player's name the
			// ready mark.
			g.drawText(GameContext.playerInfo.getName(), this.panelX,
					row2Rect.top + 25, this.textPaint);
			g.drawBitmap(leadBitmap,readyX,row2Rect.top,null);
			if (opponentName != null) {
				g.drawText(opponentName, this.panelX, row2Rect.top + 75,
						this.textPaint);
				if (guestReady)
					g.drawBitmap(this.readyBitmap,readyX,row2Rect.top+50,null);
			}
			if (!discoverable) {
				g.drawBitmap(this.enableBtBitmap, this.enableBtRect.left,
						this.enableBtRect.top, null);
			}
			g.drawBitmap(this.startActionBitmap, this.startRect.left,
					this.startRect.top, null);
			if (this.waitSeconds != 0) {
				g.drawText("请其他玩家在 " + this.waitSeconds + " 秒内进入房间", 50, 30,
						this.textPaint);
			}
			break;
		case 3:
			// 画背景图
			g.drawBitmap(this.background, 0.0F, 0.0F, null);
			if (this.searching){
				g.drawBitmap(this.searchingBitmap,
						this.screenWidth - this.searchingBitmap.getWidth(),
						0.0F, null);
			}
			if (!this.searching){
				g.drawBitmap(this.searchRoomBitmap,
						this.screenWidth - this.searchRoomBitmap.getWidth(),
						0.0F, null);
			}
			// Null entries are skipped but keep their slot, so the row at top + i*55 still matches
			// index i used by the touch test and client.devices.
			int size = connection.deviceInfos.size();
			String[] deviceName;
			for (int i = 0; i < size; i++) {
				deviceName = (String[]) connection.deviceInfos.get(i);
				if(deviceName == null)
					continue;
				g.drawText(deviceName[0], this.row2Rect.left, this.row2Rect.top + i * 55, this.textPaint);
			}
			break;
		case 4:
			// 画背景图
			g.drawBitmap(this.background, 0.0F, 0.0F, null);
			g.drawText(GameContext.playerInfo.getName(), this.panelX,
					row2Rect.top + 25, this.textPaint);
			// Joined room: guestReady is toggled by this player's own tap, so its mark sits by
			// the own name. The leader mark goes beside the other name.
			if (guestReady)
				g.drawBitmap(this.readyBitmap,readyX,row2Rect.top,null);
			if (opponentName != null) {
				g.drawText(opponentName, this.panelX, row2Rect.top + 75,
						this.textPaint);
				g.drawBitmap(this.leadBitmap,readyX,row2Rect.top+50,null);
			}
			g.drawBitmap(this.readyActionBitmap, this.startRect.left,
					this.startRect.top, null);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps one level: state 0 leaves to screen 0, 1 returns to 0, 3 returns to 1 and
			// stops the shared connection, and 2 and 4 ask for confirmation first.
			if (screenState == 0) {
				activity.showScreen(0);
			} else if (screenState == 1) {
				this.scrollOffset = -screenWidth;
				screenState = 0;
			} else if (screenState == 2) {
				GameContext.activity.showMessage(
						2, "退出游戏？",
						new StartGameClickListener(this));
			} else if (screenState == 3) {
				this.scrollOffset = -screenWidth;
				screenState = 1;
				GameContext.connection.stop();
				GameContext.connection = null;
			} else if (screenState == 4) {
				GameContext.activity.showMessage(
						2, "退出游戏？",
						new ExitToLobbyListener(this));
			}
		}
		// Every key is reported handled, not only Back.
		return true;
	}

	// 响应触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取当前手指坐标
		int actionMode = event.getAction();
		// Only the first pointer and ACTION_DOWN are used; moves and lifts fall through.
		int eventX = (int) event.getX(0);
		int eventY = (int) event.getY(0);
		switch (actionMode) {
		// 当用户按下
		case MotionEvent.ACTION_DOWN:
			if (screenState == 0) {
				// scrollOffset == 0 keeps taps from acting while the menu layer is away from its
				// resting position.
				if (row2Rect.contains(eventX, eventY)
						&& this.scrollOffset == 0) {
					playTouchSound();
					this.activity.showScreen(2);
				} else if (row3Rect.contains(eventX, eventY)
						&& this.scrollOffset == 0) {
					playTouchSound();
					this.scrollOffset = -screenWidth;
					screenState = 1;
				}
			} else if (screenState == 1) {
				if (row2Rect.contains(eventX, eventY)
						&& this.scrollOffset == 0) {
					playTouchSound();
					// The new endpoint is stored both here and as the shared connection.
					// Game mode is 1 for the server and 0 for the client.
					GameContext.connection = connection = new BluetoothServer(this);
					GameContext.playerInfo.setGameMode(1);
					connection.start();
				} else if (row3Rect.contains(eventX, eventY)
						&& this.scrollOffset == 0) {
					playTouchSound();
					GameContext.connection = connection = new BluetoothClient(this);
					GameContext.playerInfo.setGameMode(0);
					connection.start();
					searching = true;
					screenState = 3;
				}
			} else if (screenState == 2) {
				if (this.enableBtRect.contains(eventX, eventY)
						&& !this.discoverable) {
					playTouchSound();
					discoverable = true;
					Intent discoverableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					discoverableIntent.putExtra(
							BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 200);
					this.activity
							.startActivityForResult(discoverableIntent, 11);
				}
				if (startRect.contains(eventX, eventY)) {
					playTouchSound();
					// Start needs an opponent and their ready flag; only then is the start packet
					// queued, the server's accept is interrupted and the refresh message is
					// posted.
					if (opponentName == null) {
						GameContext.activity.showMessage(
								0, "等待其他玩家进入游戏",
								null);
					} else if (!guestReady) {
						GameContext.activity.showMessage(
								0, "等待所有玩家准备好",
								null);
					} else {
						GameContext.session.enqueue(PACK_GAME_START);
						((BluetoothServer) connection).interruptAccept();
						sendRefresh();
					}
				}
			} else if (screenState == 3) {
				// The search image's area in the top-right corner restarts discovery, only when
				// searching is false; both lists are cleared together so their indices stay
				// aligned.
				if (eventX > (this.screenWidth - this.searchRoomBitmap
						.getWidth()) && eventY < this.searchRoomBitmap.getHeight()) {
					if (!this.searching) {
						playTouchSound();
						connection.deviceInfos.clear();
						connection.devices.clear();
						((BluetoothClient)connection).startDiscovery();
						this.searching = true;
						screenState = 3;
					}
				} else {
					// 循环判定房间
					int size = connection.deviceInfos.size();
					// Row i accepts taps from 40 px above to 15 px below its text baseline, with
					// no right bound; e.g. top 270 and i 1 give y 286..339 for text drawn at 325.
					for (int i = 0; i < size; i++) {
						if (eventX > row2Rect.left
								&& eventY > row2Rect.top - 40 + i * 55
								&& eventY < row2Rect.top + 15 + i * 55) {
							playTouchSound();
							GameContext.activity.showMessage(
									1,
									"正在进入房间，请等候。。。", null);
							BluetoothClient client = (BluetoothClient) connection;
							BluetoothDevice bd = (BluetoothDevice) client.devices.get(i);
							// Connecting runs on a separate thread, so this handler returns at
							// once.
							ConnectTask connect = new ConnectTask(client, bd);
							new Thread(connect).start();
							break;
						}
					}
				}
			} else if (screenState == 4 && startRect.contains(eventX, eventY)) {// 切换准备状态
				playTouchSound();
				// The packet is queued on every tap, both when becoming ready and when cancelling.
				guestReady = !guestReady;
				GameContext.session.enqueue(PACK_PLAYER_READY);
			}
			break;
		}
		return true;
	}
	private static final int PACK_GAME_START = 0x1104;
	private static final int PACK_PLAYER_READY = 0x1103;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Pause flags are cleared only when threads are not being kept alive. isAlive stops
		// Thread.start from being called on a running thread, and ended threads are made anew.
		if (animThread.getState() == Thread.State.TERMINATED) {
			animThread = new PrepareAnimThread(this);
		}
		if (renderThread.getState() == Thread.State.TERMINATED) {
			renderThread = new PrepareRenderThread(this, this.getHolder());
		}
		if (!keepThreadsAlive) {
			this.animThread.paused = false;
			this.renderThread.paused = false;
		}
		if (!animThread.isAlive()) {
			animThread.start();
		}
		if (!renderThread.isAlive()) {
			renderThread.start();
		}
	}

	/**
	 * Sizes are fixed from ElsfkActivity in the constructor, so surface size changes are not
	 * applied.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// When kept alive the threads only pause; otherwise running is cleared so they end, and
		// surfaceCreated replaces them once TERMINATED.
		if (keepThreadsAlive) {
			this.renderThread.paused = true;
			this.animThread.paused = true;
		} else {
			if (this.renderThread.isAlive()) {
				this.renderThread.running = false;
			}
			if (this.animThread.isAlive()) {
				this.animThread.running = false;
			}
		}
	}
}
