/*
 * Process-wide static state: application context, local profile, active Bluetooth role and
 * channel, sounds, settings and the current screen. init() must run before any sound or preference
 * method, since they use the objects it creates and appContext. The profile and settings persist
 * in two SharedPreferences files. closeConnection() and onConnectionLost() tear down the role and
 * channel and reset PrepareView's opponent fields; onConnectionLost() picks its action from the
 * current screen and role.
 */
package com.evvozo.blockgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import java.util.HashMap;

public final class GameContext {
	public static Context appContext;
	public static PlayerInfo playerInfo;
	public static BluetoothConnection connection;
	public static BluetoothChannel session;
	static MediaPlayer clickSound;
	static MediaPlayer bgMusic;
	static MediaPlayer bgMusicBack;
	static SoundPool soundPool;
	/**
	 * Maps the sound numbers passed to playSound() to the SoundPool sample ids returned by load().
	 */
	static HashMap soundIds;
	static boolean pointSoundOn;
	static boolean bgSoundOn;
	static BtgView btgView;
	static View currentView;
	static ElsfkActivity activity;
	/**
	 * Set by MessageReader.stop() so the read error caused by a deliberate shutdown is not
	 * reported as a lost connection; the reader clears it again.
	 */
	static boolean closing;
	private static GameContext instance = new GameContext();

	private GameContext() {
	}

	public static void playClickSound() {
		if (!GameContext.clickSound.isPlaying())
			GameContext.clickSound.start();
	}

	public static void playSound(int soundId) {
		// Only numbers 1 to 9 are registered in init(); any other number gets null from the map
		// and the unboxing throws.
		GameContext.soundPool.play(((Integer)GameContext.soundIds.get(soundId)).intValue(), 10.0F, 10.0F, 1, 0, 1.0F);
	}

	public static void init(Context context) {
		appContext = context;
		clickSound = MediaPlayer.create(context, R.raw.button);
		bgMusic = MediaPlayer.create(context, R.raw.n);
		bgMusic.setLooping(true);
		bgMusicBack = MediaPlayer.create(context, R.raw.back1);
		bgMusicBack.setLooping(true);
		// At most 4 samples play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap();
		soundIds.put(Integer.valueOf(1), Integer.valueOf(soundPool.load(context, R.raw.move, 1)));
		soundIds.put(Integer.valueOf(2), Integer.valueOf(soundPool.load(context, R.raw.rotate, 1)));
		soundIds.put(Integer.valueOf(3), Integer.valueOf(soundPool.load(context, R.raw.quickdown, 1)));
		soundIds.put(Integer.valueOf(4), Integer.valueOf(soundPool.load(context, R.raw.ulose, 1)));
		soundIds.put(Integer.valueOf(5), Integer.valueOf(soundPool.load(context, R.raw.uwin, 1)));
		soundIds.put(Integer.valueOf(6), Integer.valueOf(soundPool.load(context, R.raw.readygo, 1)));
		soundIds.put(Integer.valueOf(7), Integer.valueOf(soundPool.load(context, R.raw.lost, 1)));
		soundIds.put(Integer.valueOf(8), Integer.valueOf(soundPool.load(context, R.raw.win, 1)));
		soundIds.put(Integer.valueOf(9), Integer.valueOf(soundPool.load(context, R.raw.transform, 1)));
		// Both switches default to on when never saved.
		SharedPreferences preferences = appContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		pointSoundOn = preferences.getBoolean("point_sound", true);
		bgSoundOn = preferences.getBoolean("bg_sound", true);
	}

	public static void playBgMusic() {
		if (!bgMusic.isPlaying()) bgMusic.start();
	}
	
	public static void pauseBgMusic() {
		if (bgMusic.isPlaying()) bgMusic.pause();
	}
	
	public static void playBackMusic() {
		if (!bgMusicBack.isPlaying()) bgMusicBack.start();
	}

	public static void pauseBackMusic() {
		if (bgMusicBack.isPlaying()) bgMusicBack.pause();
	}
	
	public static void saveSettings() {
		SharedPreferences.Editor editor = appContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("point_sound", pointSoundOn);
		editor.putBoolean("bg_sound", bgSoundOn);
		editor.commit();
	}
	
	/**
	 * 读取用户信息
	 * @return 用户名是否为空（是否首次使用游戏）
	 */
	public static boolean loadUserInfo() {
		boolean firstTime = true;
		SharedPreferences userInfo = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		playerInfo = new PlayerInfo();
		playerInfo.setName(userInfo.getString("name", ""));
		playerInfo.setScore(userInfo.getInt("score", 0));
		playerInfo.setBestScore(userInfo.getInt("bestScore", 0));
		playerInfo.setGrade(userInfo.getString("grade", ""));
		playerInfo.setWinRate(userInfo.getInt("winRate", 0));
		// An empty stored name, including the default when nothing is saved, counts as first use.
		if (!playerInfo.getName().equals(""))
			firstTime = false;
		return firstTime;
	}
	
	/**
	 * 保存用户信息
	 */
	public static void saveUserInfo() {
		SharedPreferences.Editor editor = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
		editor.putString("name", playerInfo.getName());
		// getGrade() recomputes the grade from the current score, so the saved grade matches the
		// saved score.
		editor.putString("grade", playerInfo.getGrade());
		editor.putInt("bestScore", playerInfo.getBestScore());
		editor.putInt("score", playerInfo.getScore());
		editor.putInt("winRate", playerInfo.getWinRate());
		editor.commit();
	}
	
	/**
	 * 结束蓝牙连接
	 */
	public static void closeConnection() {
		// The role is stopped before the channel is closed, and each is nulled so a repeated call
		// does nothing.
		if (connection != null) {
			connection.stop();
			connection = null;
		}
		if (session != null) {
			session.close();
			session = null;
		}
		PrepareView.opponentName = null;
		PrepareView.guestReady = false;
	}

	/**
	 * 重置准备界面状态
	 */
	public static void resetPrepare() {
		if (currentView instanceof PrepareView) {
			closeConnection();
		}
	}

	/**
	 * 连接发生异常
	 */
	public static void onConnectionLost() {
		if (currentView instanceof PrepareView) {
			// A client that loses its link drops the role and channel and returns to screen state
			// 1. A server keeps its role and accept loop running and only drops the channel and
			// the opponent's data.
			if (connection instanceof BluetoothClient) {
				closeConnection();
				PrepareView.screenState = 1;
				Message msg = new Message();
				// Same form as ConnectTask's error message: arg1 30 with the text under key "msg".
				msg.arg1 = 30;
				Bundle data = new Bundle();
				data.putString("msg", "连接发生异常，重新进入游戏");
				msg.setData(data);
				activity.handler.sendMessage(msg);
			} else if (connection instanceof BluetoothServer) {
				PrepareView.opponentName = null;
				PrepareView.guestReady = false;
				if (session != null) {
					session.close();
					session = null;
				}
				Message msg = new Message();
				msg.arg1 = 30;
				Bundle data = new Bundle();
				data.putString("msg", "玩家离开游戏");
				msg.setData(data);
				activity.handler.sendMessage(msg);
			}
		} else if (currentView instanceof BtgView) {
			// During a battle any lost link simply ends the game.
			btgView.finishGame();
		}
	}
}
