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
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * This is a menu for the action selection.
 *
 */
public class MainMenuView extends SurfaceView implements SurfaceHolder.Callback{
	
	/**
	 * These copies are taken once, when the class loads. The activity must measure the screen
	 * before this view is first inflated, or both stay 0.
	 */
	public static int screenWidth = ElsfkActivity.screenWidth;
	public static int screenHeight = ElsfkActivity.screenHeight;
	public static void playTouchSound()
	{
		if(GameContext.pointSoundOn)
			GameContext.playClickSound();
	}
	ElsfkActivity activity = GameContext.activity;
	int state;
	/**
	 * The menu buffer starts one screen width to the left. Touches act only once slideOffset has
	 * reached 0.
	 */
	int slideOffset = -screenWidth;
	boolean paused;
	MenuAnimThread animThread;
	MenuRenderThread renderThread;
	Matrix matrix;
	Bitmap background;
	Bitmap panelBitmap;
	Bitmap logo;
	/**
	 * The picture of game button.
	 */
	Bitmap gameButton;
	/**
	 * The picture of settings button.
	 */
	Bitmap settingsButton;
	/**
	 * The picture of player info button.
	 */
	Bitmap playerButton;
	/**
	 * The picture of help button.
	 */
	Bitmap helpButton;
	/**
	 * The picture of about button.
	 */
	Bitmap aboutButton;
	/**
	 * The picture of exit button. 
	 */
	Bitmap exitButton;
	/**
	 * The picture used to highlight one button.
	 */
	Bitmap lightBitmap;
	/**
	 * The picture of background music open.
	 */
	Bitmap gameSoundOpen;
	/**
	 * The picture of background music close.
	 */
	Bitmap gameSoundClose;
	/**
	 * The picture of sound effect open.
	 */
	Bitmap soundOpen;
	/**
	 * The picture of sound effect close.
	 */
	Bitmap soundClose;
	Bitmap menuBuffer;
	Bitmap settingsBuffer;
	/**
	 * Placing the highlight at the bottom-right corner puts it off screen, which hides it.
	 */
	int highlightX = MainMenuView.screenWidth;
	int highlightY = MainMenuView.screenHeight;
	Paint textPaint = new Paint();
	int panelX;
	int panelY;
	int logoX;
	int logoY;
	Rect gameRect;
	Rect playerRect;
	/**
	 * This rectangle contains settings buttons, like background music button, sound effect button.
	 */
	Rect settingsRect;
	Rect helpRect;
	Rect aboutRect;
	Rect exitRect;
	Canvas canvas;
	
	/**
	 * The constructor.
	 * Set the focusable, inFocusTouchMode true.
	 * Add a surfaceHolder to watch the state change of surfaceView.
	 * Add matrix to do the scale.
	 * Load pictures.
	 * Initialize the paint.
	 * Build the buffer of the main menu buttons.
	 * Initialize two threads.
	 * Set the state to 0, show main menu.
	 * @param con Context
	 * @param attrs AttributeSet
	 */
	public MainMenuView(Context con, AttributeSet attrs){
		super(con, attrs);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		getHolder().addCallback(this);
		matrix = new Matrix();
		Resources res = this.getContext().getResources();
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.game_bg);
		// The background is stretched to the exact screen size, so its aspect ratio can change.
		// For example, 400x240 on an 800x480 screen scales 2.0 by 2.0.
		matrix.postScale((float)screenWidth / bm.getWidth(), (float)screenHeight / bm.getHeight());
		background = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		panelBitmap = BitmapFactory.decodeResource(res, R.drawable.bg_s);
		logo = BitmapFactory.decodeResource(res, R.drawable.logo);
		gameButton = BitmapFactory.decodeResource(res, R.drawable.game_s);
		settingsButton = BitmapFactory.decodeResource(res, R.drawable.set_s);
		playerButton = BitmapFactory.decodeResource(res, R.drawable.player_s);
		helpButton = BitmapFactory.decodeResource(res, R.drawable.help_s);
		aboutButton = BitmapFactory.decodeResource(res, R.drawable.about_s);
		exitButton = BitmapFactory.decodeResource(res, R.drawable.exit_s);
		lightBitmap = BitmapFactory.decodeResource(res, R.drawable.light_s);
		gameSoundOpen = BitmapFactory.decodeResource(res, R.drawable.game_sound_open_s);
		gameSoundClose = BitmapFactory.decodeResource(res, R.drawable.game_sound_close_s);
		soundOpen = BitmapFactory.decodeResource(res, R.drawable.sound_open_s);
		soundClose = BitmapFactory.decodeResource(res, R.drawable.sound_close_s);
		//Initialize paint.
		textPaint.setColor(Color.YELLOW);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setTextSize(25);
		textPaint.setAntiAlias(true);
		
		int panelWidth = panelBitmap.getWidth();
		int panelHeight = panelBitmap.getHeight();
		// The panel and buttons are centred on the line at 3/4 of the screen width, and the logo
		// on the line at 1/4. For example, an 800 px screen and a 200 px panel give panelX = 600 -
		// 100 = 500.
		panelX = screenWidth * 3/4 - panelWidth/2; 
		panelY = screenHeight/2 - panelHeight/2;
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		logoX = (int)(screenWidth * 1/4.0 - logoWidth/2.0);
		logoY = (int)(screenHeight/2.0 - logoHeight/2.0);
		int buttonWidth = helpButton.getWidth();
		int buttonHeight = helpButton.getHeight();
		int leftMargin = screenWidth * 3/4 - buttonWidth/2;
		// Rows start 8 px below the panel top, and each later row is buttonHeight + 21 lower. With
		// buttonHeight 40 the tops are panelY+8, +69 and +130. All rows use the help button's
		// size.
		gameRect = new Rect(leftMargin, panelY+8, leftMargin+buttonWidth, panelY+8+buttonHeight);
		playerRect = new Rect(leftMargin, panelY+8+buttonHeight+21, leftMargin+buttonWidth, panelY+8+buttonHeight+(buttonHeight+21));
		settingsRect = new Rect(leftMargin, panelY+8+(buttonHeight+21)*2, leftMargin+buttonWidth, panelY+8+buttonHeight+(buttonHeight+21)*2);
		helpRect = new Rect(leftMargin, panelY+8+(buttonHeight+21)*3, leftMargin+buttonWidth, panelY+8+buttonHeight+(buttonHeight+21)*3);
		aboutRect = new Rect(leftMargin, panelY+8+(buttonHeight+21)*4, leftMargin+buttonWidth, panelY+8+buttonHeight+(buttonHeight+21)*4);
		exitRect = new Rect(leftMargin, panelY+8+(buttonHeight+21)*5, leftMargin+buttonWidth, panelY+8+buttonHeight+(buttonHeight+21)*5);
		canvas = new Canvas();
		// This needs the rects and canvas above; it must stay after them.
		buildBuffer(0x00);
		animThread = new MenuAnimThread(this);
		renderThread = new MenuRenderThread(this, getHolder());
		this.state = 0;
	}
	
	/**
	 * Build buffer for the buttons.
	 * @param state int Code for what kind of buttons do you want to draw.
	 */
	private void buildBuffer(int state)
	{
		// Code 0 draws the menu buttons. Codes 3 and 5 draw the music and sound-effect toggles
		// into the settings and help rows. Other codes draw nothing. Each call allocates a new
		// full-screen bitmap.
		if(state == 0)
		{
			menuBuffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(menuBuffer);
			this.canvas.drawBitmap(gameButton, gameRect.left, gameRect.top, null);
			this.canvas.drawBitmap(playerButton, playerRect.left, playerRect.top, null);
			this.canvas.drawBitmap(settingsButton, settingsRect.left, settingsRect.top, null);
			this.canvas.drawBitmap(helpButton, helpRect.left, helpRect.top, null);
			this.canvas.drawBitmap(aboutButton, aboutRect.left, aboutRect.top, null);
			this.canvas.drawBitmap(exitButton, exitRect.left, exitRect.top, null);
		}
		else if(state == 0x03)
		{
			settingsBuffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(settingsBuffer);
			if(GameContext.bgSoundOn)
				this.canvas.drawBitmap(gameSoundOpen, settingsRect.left, settingsRect.top, null);
			else
				this.canvas.drawBitmap(gameSoundClose, settingsRect.left, settingsRect.top, null);
			if(GameContext.pointSoundOn)
				this.canvas.drawBitmap(soundOpen, helpRect.left, helpRect.top, null);
			else
				this.canvas.drawBitmap(soundClose, helpRect.left, helpRect.top, null);
		}
		else if(state == 0x05)
		{
			settingsBuffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(settingsBuffer);
			if(GameContext.bgSoundOn)
				this.canvas.drawBitmap(gameSoundOpen, settingsRect.left, settingsRect.top, null);
			else
				this.canvas.drawBitmap(gameSoundClose, settingsRect.left, settingsRect.top, null);
			if(GameContext.pointSoundOn)
				this.canvas.drawBitmap(soundOpen, helpRect.left, helpRect.top, null);
			else
				this.canvas.drawBitmap(soundClose, helpRect.left, helpRect.top, null);
		}
	}
	
	/**
	 * Draw state to the passed in canvas.
	 * @param c Canvas, the target canvas.
	 */
	public final void drawState(Canvas c){
		// State 2 draws only the background, and the highlight is drawn only in state 3. Other
		// states leave the canvas untouched.
		switch(state){
			case 0:
				c.drawBitmap(background, 0, 0, null);
				c.drawBitmap(logo, logoX, logoY, null);
				c.drawBitmap(panelBitmap, panelX, panelY, null);
				//draw the buffer
				c.drawBitmap(menuBuffer, slideOffset, 0, null);
				break;
			case 2:
				c.drawColor(Color.BLACK);
				c.drawBitmap(background, 0, 0, null);
				break;
			case 3:
				c.drawBitmap(background, 0, 0, null);
				c.drawBitmap(logo, logoX, logoY, null);
				c.drawBitmap(panelBitmap, panelX, panelY, null);
				//draw the buffer
				c.drawBitmap(settingsBuffer, slideOffset, 0, null);
				c.drawBitmap(lightBitmap, highlightX, highlightY, null);
				break;
			default:
				
		}
	}
	
	/**
	 * Do the action according to the keyCode.
	 * If users want to quit, just pop up a message_box.
	 * @param keyCode int
	 * @param msg KeyEvent
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg){  
        // Back is always consumed. State 3 saves settings before leaving, and the sub-states reset
        // slideOffset so that the menu slides in again.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	if(state == 0)
        	{
        		GameContext.activity.showMessage(2, "退出游戏？", new ExitClickListener(this));
        	}
        	else if(state == 2)
        	{
        		slideOffset = -screenWidth;
        		state = 0;
        	}
        	else if(state == 3)
        	{
        		GameContext.saveSettings();
        		slideOffset = -screenWidth;
        		state = 0;
        	}
        	else if(state == 4)
        	{
        		slideOffset = -screenWidth;
        		state = 0;
        	}
        	else if(state == 5)
        	{
        		slideOffset = - screenWidth;
        		state = 0;
        	}
        	return true;
        }
        else
        	return super.onKeyDown(keyCode, msg);  
    }
	
	/**
	 * If users click one of the menus, handle the action.
	 * When game button is clicked, start the game.
	 * When settings button is clicked, show the settings.
	 * When other buttons are clicked, show the matching screen or the exit dialog.
	 * @param event MotionEvent 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	if(this.state == 0)
            	{
            		// Every button requires slideOffset == 0, so taps during the slide are
            		// ignored.
            		if(gameRect.contains(x, y) && this.slideOffset == 0)
                	{
                		this.highlightX = gameRect.left;
                		this.highlightY = gameRect.top;
                		MainMenuView.playTouchSound();
                		activity.showStartScreen();
                	}
                	else if(playerRect.contains(x, y) && this.slideOffset == 0)
                	{
                		this.highlightX = playerRect.left;
                		this.highlightY = playerRect.top;
                		MainMenuView.playTouchSound();
                		activity.showScreen(6);
                	}
                	else if(settingsRect.contains(x, y) && this.slideOffset == 0)
                	{
                		this.highlightX = settingsRect.left;
                		this.highlightY = settingsRect.top;
                		MainMenuView.playTouchSound();
                		// The settings buffer is built before the state becomes 3, so drawState
                		// never draws a null settingsBuffer in that state.
                		this.slideOffset = - screenWidth;
                		buildBuffer(0x03);
                		state = 3;
                	}
                	else if(helpRect.contains(x, y) && this.slideOffset == 0)
                	{
                		this.highlightX = helpRect.left;
                		this.highlightY = helpRect.top;
                		MainMenuView.playTouchSound();
                		activity.showScreen(4);
                	}
                	else if(aboutRect.contains(x, y) && this.slideOffset == 0)
                	{
                		this.highlightX = aboutRect.left;
                		this.highlightY = aboutRect.top;
                		MainMenuView.playTouchSound();
                		activity.showScreen(5);
                	}
                	else if(exitRect.contains(x, y) && this.slideOffset == 0)
                	{
                		this.highlightX = aboutRect.left;
                		this.highlightY = aboutRect.top;
                		MainMenuView.playTouchSound();
                		GameContext.activity.showMessage(2, "退出游戏？", new QuitClickListener(this));
                	}
            	}
            	else if(this.state == 3)
            	{
            		if(settingsRect.contains(x, y) && this.slideOffset == 0)
            		{
                		this.highlightX = settingsRect.left;
                		this.highlightY = settingsRect.top;
            			MainMenuView.playTouchSound();
            			// Flip the flag, start or pause the music to match, then rebuild the
            			// buffer so that the icon shows the new value.
            			GameContext.bgSoundOn = !GameContext.bgSoundOn;
            			if(GameContext.bgSoundOn)
            			{
            				GameContext.playBgMusic();
            			}
            			else
            			{
            				GameContext.pauseBgMusic();
            			}
            			this.buildBuffer(0x03);
            		}
            		else if(helpRect.contains(x, y) && this.slideOffset == 0)
            		{
                		this.highlightX = helpRect.left;
                		this.highlightY = helpRect.top;
            			// The flag is flipped before playTouchSound, so the click sound plays only
            			// when effects are being turned on.
            			GameContext.pointSoundOn = !GameContext.pointSoundOn;
            			MainMenuView.playTouchSound();
            			this.buildBuffer(0x03);
            		}
            	}
                
                break;
            case MotionEvent.ACTION_UP:
            	// In settings, releasing the touch moves the highlight off screen again.
            	if(this.state == 3)
            	{
            		this.highlightX = screenWidth;
            		this.highlightY = screenHeight;
            	}
            	break;
            default:
            	break;
        }
        return true;
    }
	
	/**
	 * Called when the surface is first created.
	 * Starts the background music if enabled and starts or resumes the threads.
	 * @param holder SurfaceHolder
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A paused view keeps its threads paused when the surface is recreated. Threads are
		// started only if not alive, because calling start on a live thread throws, and threads
		// that have ended are made anew.
		if(GameContext.bgSoundOn)
			GameContext.playBgMusic();
		if(animThread.getState() == Thread.State.TERMINATED)
			animThread = new MenuAnimThread(this);
		if(renderThread.getState() == Thread.State.TERMINATED)
			renderThread = new MenuRenderThread(this, getHolder());
		if(! this.paused){
			animThread.paused = false;
			renderThread.paused = false;
		}
		if(! animThread.isAlive())
			animThread.start();
		if(! renderThread.isAlive())
			renderThread.start();
	}
	
	/**
	 * This is called immediately after any structural changes (format or size) have been made to the surface. 
	 * @param holder SurfaceHolder
	 * @param format int
	 * @param width int
	 * @param height int
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
		
	/**
	 * This is called immediately before a surface is being destroyed. 
	 * After returning from this call, you must no longer access the Surface.
	 * @param holder SurfaceHolder
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		GameContext.pauseBgMusic();
		// If the view is not paused, both threads are told to stop running. If it is paused, they
		// are only paused so that they can resume with the next surface.
		if(!paused){
			if(renderThread.isAlive())
				renderThread.running = false;
			if(animThread.isAlive())
				animThread.running = false;
		}
		else{
			renderThread.paused = true;
			animThread.paused = true;
		}
		
	}
}
