package com.evvozo.blockgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android launches it and drives it as a player does: taps, the Back key and
 * the dialogs' buttons. The phone's own part is PhoneSurface; the sounds get a length here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneSurface.class)
public abstract class PhoneTest {
	ActivityController<ElsfkActivity> controller;
	ElsfkActivity activity;

	@Before
	public final void launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The app keeps these in static fields, which outlive one test's activity.
		Field dialog = MessageDialog.class.getDeclaredField("instance");
		dialog.setAccessible(true);
		dialog.set(null, null);
		GameContext.closing = false;
		GameContext.session = null;
		GameContext.connection = null;
		givenProfile();
		start();
	}

	/** Tests that need a saved player write it here, before the app starts. */
	void givenProfile() {
	}

	void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.evvozo.blockgame");
		launcher.setComponent(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.getComponentName());
		controller = Robolectric.buildActivity(ElsfkActivity.class, launcher).setup();
		activity = controller.get();
		idle();
	}

	@After
	public final void close() {
		if (GameContext.btgView != null)
			GameContext.btgView.handlerThread.quit();
		// The window goes away as on a phone, so each surface is destroyed and its threads end.
		if (controller != null && activity.getWindow().getDecorView().isAttachedToWindow())
			activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
		GameContext.closeConnection();
		GameContext.btgView = null;
		BtgView.playerReady = false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to five seconds for the app's threads, running the main looper meanwhile. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	static void tap(View view, Rect r) {
		tap(view, r.centerX(), r.centerY());
	}

	/** Taps the centre of one of the view's own private control Rects. */
	static void tap(View view, String rect) {
		try {
			Field f = view.getClass().getDeclaredField(rect);
			f.setAccessible(true);
			tap(view, (Rect) f.get(view));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Home, then back to the app: the phone pauses and stops the activity and its surface goes;
	 * on the way back the activity resumes a few frames before the surface comes, which the
	 * caller then brings.
	 */
	PhoneSurface.Holder leaveAndResume(SurfaceView view) throws InterruptedException {
		PhoneSurface.Holder surface = (PhoneSurface.Holder) view.getHolder();
		controller.pause().stop();
		surface.destroy();
		controller.restart().resume();
		Thread.sleep(300);
		return surface;
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("a dialog shows", d != null && d.isShowing());
		return d;
	}

	static void ok() {
		dialog().findViewById(R.id.btn_ok).performClick();
		idle();
	}

	static void cancel() {
		dialog().findViewById(R.id.btn_cancel).performClick();
		idle();
	}

	/** The text of a message that another thread has the activity show. */
	static String message() {
		waitFor("a message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return dialogText();
	}

	static String dialogText() {
		return ((android.widget.TextView) dialog().findViewById(R.id.msg)).getText().toString();
	}

	static SharedPreferences prefs(String name) {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	static void saveProfile(String name, int score, int bestScore) {
		prefs("userInfo").edit().putString("name", name).putInt("score", score)
				.putInt("bestScore", bestScore).commit();
	}

	MainMenuView menu() {
		MainMenuView menu = (MainMenuView) GameContext.currentView;
		waitFor("the menu to slide in", () -> menu.slideOffset == 0);
		return menu;
	}

	/** From the main menu into the lobby; the profile must be saved. */
	PrepareView lobby() {
		MainMenuView menu = menu();
		tap(menu, menu.gameRect);
		PrepareView lobby = (PrepareView) GameContext.currentView;
		waitFor("the lobby to slide in", () -> lobby.scrollOffset == 0);
		return lobby;
	}
}
