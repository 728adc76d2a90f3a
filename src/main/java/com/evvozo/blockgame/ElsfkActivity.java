/*
 * Hosts the game's screens as integer states. showScreen loads the layout for a state and records
 * the state for onClick and onKeyDown. For states 0 to 3 it also stores the inflated view in
 * GameContext.currentView, which onPause, onResume and onActivityResult later cast by type.
 * onCreate sets the static screen size and GameContext.activity before showing state 0, then
 * derives the help-screen geometry used by states 4 and 6. Dialogs go through showMessage, and
 * dismissMessage closes the one it last stored.
 */
package com.evvozo.blockgame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

/**
 * Main Activity.
 */
public class ElsfkActivity extends Activity implements View.OnClickListener {
	/**
	 * The state of the app.
	 */
	int state;
	/**
	 * The width of screen.
	 */
	public static int screenWidth;
	/**
	 * The height of screen.
	 */
	public static int screenHeight;
	/**
	 * The handler for receiving messages from other threads.
	 */
	public Handler handler = new MessageHandler(this);
	/**
	 * The text field for entering the user name.
	 */
	EditText nameEditText;
	/**
	 * A message dialog box.
	 */
	MessageDialog messageBox;
	/**
	 * A advertisement view.
	 */
	AdView adView;
	/**
	 * Ratio of screen height to the helpbg bitmap height, set in onCreate; the three fields below
	 * are scaled by it.
	 */
	float scale;
	float topMargin;
	float helpWidth;
	float helpHeight;

	/**
	 * Shows the user creation screen or the prepare screen, depending on the loaded user info.
	 */
	public final void showStartScreen(){
		// When loadUserInfo returns true, state 8 is shown, whose confirm button replaces the
		// loaded player with a new PlayerInfo; otherwise state 1 is shown.
		if(GameContext.loadUserInfo())
			showScreen(8);
		else
			showScreen(1);
	}

	/**
	 * This function shows different views according to user's input.
	 * @param state int The state of the window.
	 */
	public final void showScreen(int state){
		// Stored first so later clicks and back-key presses branch on the screen now shown.
		this.state = state;
		if(state == 0){
			setContentView(R.layout.mainmenuview);
			// This view is what the lifecycle methods pause and resume by checking its type.
			GameContext.currentView = findViewById(R.id.mmv);
		}
		else if(state == 1){
			setContentView(R.layout.prepareview);
			GameContext.currentView = findViewById(R.id.prv);
		}
		else if(state == 2){
			setContentView(R.layout.cgview);
			GameContext.currentView = findViewById(R.id.cgv);
		}
		else if(state == 3)
		{
			setContentView(R.layout.btgview);
			// Kept in its own field as well as in currentView.
			GameContext.btgView = (BtgView)findViewById(R.id.btg);
			GameContext.currentView = GameContext.btgView;
		}
		else if(state == 4)
		{
			setContentView(R.layout.help);
			// Sized from the values computed in onCreate, so it scales with the screen height.
			ScrollView sv = (ScrollView)findViewById(R.id.sv);
			ImageView iv = (ImageView)findViewById(R.id.imagev);
			iv.setBackgroundResource(R.drawable.help);
			LinearLayout.LayoutParams param = 
				new LinearLayout.LayoutParams((int)helpWidth, (int)helpHeight);
			param.setMargins(0, (int)topMargin, 0, 0);
			param.gravity = Gravity.CENTER;
			sv.setLayoutParams(param);
		}
		else if(state == 5)
		{
			setContentView(R.layout.about);
		}
		else if(state == 6)
		{
			// Reloads so the fields below show the saved values; the boolean result is not used
			// here.
			GameContext.loadUserInfo();
			setContentView(R.layout.userinfo);
			TextView tv01 = (TextView)findViewById(R.id.uitv01);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams
			(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Fixed 50 px left margin, with the scaled top margin from onCreate.
			param.setMargins(50, (int)this.topMargin, 0, 0);
			tv01.setLayoutParams(param);
			tv01.append(GameContext.playerInfo.getName());
			TextView tv03 = (TextView)findViewById(R.id.uitv03);
			// Concatenating with an empty string turns the number into text that append accepts.
			tv03.append("" + GameContext.playerInfo.getBestScore());
			TextView tv04 = (TextView)findViewById(R.id.uitv04);
			tv04.append(GameContext.playerInfo.getBestTitle());
			TextView tv06 = (TextView)findViewById(R.id.uitv06);
			tv06.append("" + GameContext.playerInfo.getScore());
			TextView tv07 = (TextView)findViewById(R.id.uitv07);
			tv07.append(GameContext.playerInfo.getGrade());
			Button bt01 = (Button)findViewById(R.id.uibt01);				
			Button bt02 = (Button)findViewById(R.id.uibt02);
			bt01.setOnClickListener(this);
			bt02.setOnClickListener(this);
		}
		else if(state == 7)
		{
			// States 7 and 8 share this layout; they differ only in onClick, where 7 renames the
			// current player and 8 starts a new one.
			setContentView(R.layout.create_user);
			nameEditText = (EditText)findViewById(R.id.et);
			Button cub = (Button)findViewById(R.id.cub);
			cub.setOnClickListener(this);
		}
		else if(state == 8)
		{
			setContentView(R.layout.create_user);
			nameEditText = (EditText)findViewById(R.id.et);
			Button bt01 = (Button)findViewById(R.id.cub);
			bt01.setOnClickListener(this);
		}
		// Runs after every branch, so each layout loaded above needs an AdLinearLayout; a new
		// AdView is added on each call.
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.AdLinearLayout);
		adView = new AdView(this, com.google.ads.f.a, "YOUR_AD_UNIT_ID");
		adLayout.addView(adView);
		com.google.ads.c adRequest = new com.google.ads.c();
		adRequest.a();
		adView.a(adRequest);
	}
	
	/**
	 * This method show a message dialog box.
	 * @param messageType int The type of message dialog box.
	 * @param content String The content of message dialog box.
	 * @param onClickListener OnClickListener Listen to the button click in the message dialog box.
	 */
	public final void showMessage(int messageType, String content, View.OnClickListener onClickListener){
		// Kept in messageBox so dismissMessage can close it; dismissMessage needs a prior
		// showMessage.
		messageBox = MessageDialog.getInstance(this);
		messageBox.show(messageType, content, onClickListener);
	}
	
	/**
	 * Dismiss the message dialog box.
	 */
	public final void dismissMessage(){
		messageBox.dismiss();
	}
	/**
	 * Handles the result of the request to make the device visible over bluetooth.
	 * @param requestCode int Identify the request. 11 stands for the visibility request.
	 * @param resultCode int The code given the activity left. 0 means the user declined.
	 * @param data Intent Not used here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_CANCELED counts as accepted. Both branches cast
		// currentView, so the prepare view must be current.
		if(requestCode == 11){
			if(resultCode == Activity.RESULT_CANCELED){
				PrepareView view = (PrepareView)GameContext.currentView;
				view.discoverable = false;
				// A refusal resets the prepare screen to its state 1 and shows a type 0 message
				// with no listener.
				PrepareView.screenState = 1;
				showMessage(0, "请选择将蓝牙设为可见",null);
			}
			else{
				PrepareView view = (PrepareView)GameContext.currentView;
				view.discoverable = true;
				(new CountdownThread(this, view)).start();
			}
		}
	}
	
	/**
	 * Handles the create-user confirm button and the two player-info buttons; other views are
	 * ignored.
	 */
	@Override
	public void onClick(View v){
		if(v instanceof Button){
			switch(((Button)v).getId()){
				case R.id.cub:
					// Checks run in order and each failure shows a toast and returns with no state
					// change; "ab cd" passes the length check of at most 5 characters but fails on
					// the space.
					String userName = nameEditText.getText().toString();
					if(userName == null || "".equals(userName)){
						Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					if(userName.length() > 5){
						Toast.makeText(this, "用户名长度不能大于5", Toast.LENGTH_SHORT).show();
						return;
					}
					if(userName.contains(" ") || userName.contains("\n"))
					{
						Toast.makeText(this, "请不要使用空格或回车字符", Toast.LENGTH_SHORT).show();
						return;
					}
					// State 7 renames and saves the existing player, keeping its scores; state 8
					// saves a fresh PlayerInfo. Both then show state 6, and any other state goes
					// to state 1 without saving.
					if(this.state == 7)
					{
						GameContext.playerInfo.setName(userName);
						GameContext.saveUserInfo();
						this.showScreen(6);
					}
					else if(this.state == 8)
					{
						PlayerInfo tmpPlayerInfo = new PlayerInfo();
						tmpPlayerInfo.setName(userName);
						GameContext.playerInfo = tmpPlayerInfo;
						GameContext.saveUserInfo();
						this.showScreen(6);
					}
					else
					{
						this.showScreen(1);
					}
					break;
				case R.id.uibt01:
					// Type 2 message; the actual change happens in the listener when the user
					// confirms.
					this.showMessage(2, "是否修改用户名？", new PlayClickListener(this));
					break;
				case R.id.uibt02:
					this.showMessage(2, "原用户信息将清除，是否继续？", new RestartClickListener(this));
					break;
				default:
					break;
			}
			
		}
	}
	
	/**
	 * Show initial view when app started.
	 * @param savedInstanceState Bundle The saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this precedes
        // showScreen.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // MainMenuView copies these statics when its class is first loaded, so they must be set
        // before showScreen(0) inflates it.
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// Volume keys then change the music stream used by the game.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Set before showScreen(0) because MainMenuView reads GameContext.activity in a field
		// initializer.
		GameContext.activity = this;
		GameContext.init(this);
		//Show the main view.
		showScreen(0);
		// Both bitmaps are decoded only to read their sizes.
		Bitmap helpbg = BitmapFactory.decodeResource(this.getResources(), R.drawable.helpbg);
		Bitmap help = BitmapFactory.decodeResource(this.getResources(), R.drawable.help);
		// For example, a 480 px screen with a 320 px helpbg gives scale 1.5, topMargin 5 + 117 =
		// 122, and helpHeight 562.5, truncated to 562 when applied.
		scale = (float)screenHeight/helpbg.getHeight();
		topMargin = 5+scale * 78;
		helpWidth = help.getWidth() * scale;
		helpHeight = 375*scale;
    }
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg){  
        // States 4, 5 and 6 return to the menu and state 7 returns to player info. Every other
        // state also consumes the back key, so it never closes the activity from here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	if(this.state == 5 || this.state == 4 || this.state == 6)
        		this.showScreen(0);
        	else if(this.state == 7)
        		this.showScreen(6);
        	return true;
        }
        else
        	return super.onKeyDown(keyCode, msg);  
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Only the first matching type is touched; the prepare view sets keepThreadsAlive instead
		// of a paused flag, and onResume reverses each flag.
		if(GameContext.currentView instanceof MainMenuView){
			((MainMenuView)GameContext.currentView).paused = true;
		}
		else if(GameContext.currentView instanceof PrepareView){
			((PrepareView)GameContext.currentView).keepThreadsAlive = true;
		}
		else if(GameContext.currentView instanceof ClassicalgView){
			((ClassicalgView)GameContext.currentView).paused = true;
		}
		else if(GameContext.currentView instanceof BtgView)
		{
			((BtgView)GameContext.currentView).paused = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(GameContext.currentView instanceof MainMenuView){
			((MainMenuView)GameContext.currentView).paused = false;
		}
		else if(GameContext.currentView instanceof PrepareView){
			((PrepareView)GameContext.currentView).keepThreadsAlive = false;
		}
		else if(GameContext.currentView instanceof ClassicalgView){
			((ClassicalgView)GameContext.currentView).paused = false;
		}
		else if(GameContext.currentView instanceof BtgView)
		{
			((BtgView)GameContext.currentView).paused = false;
		}
	}
	
}
