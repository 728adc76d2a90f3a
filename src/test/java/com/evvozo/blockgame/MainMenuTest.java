/*
 * Checks the main menu and the screens it opens. The tests drive the activity through menu taps,
 * the name field and its confirm button, the Back key and dialog buttons. They read
 * activity.state, GameContext and the saved preferences. The cases cover first-run name entry with
 * its refusals, the player info labels, rename and new player, the sound toggles and their reload
 * on a fresh start, help and about, exit, dialogs after recreation, pause and resume flags, and
 * the lobby's first steps.
 */
package com.evvozo.blockgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ContextWrapper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends PhoneTest {
	@Test
	public void startShowsTheMenuSlidingInWithMusic() {
		assertTrue(GameContext.currentView instanceof MainMenuView);
		MainMenuView menu = menu();
		// A slide offset of 0 means the menu's slide-in has finished.
		assertEquals(0, menu.slideOffset);
		assertTrue(GameContext.bgMusic.isPlaying());
	}

	private void enterName(String name) {
		((EditText) activity.findViewById(R.id.et)).setText(name);
		activity.findViewById(R.id.cub).performClick();
		idle();
	}

	/** After the layout pass the view lies in the 800x480 window with a nonzero height. */
	private static void assertShown(View view) {
		idle();
		int[] at = new int[2];
		// The view's window position must fall within 800 by 480, so a view laid out off screen
		// fails here.
		view.getLocationInWindow(at);
		assertTrue(view + " at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0 && at[0] < 800 && at[1] < 480);
		assertTrue(view + " has no height", view.getHeight() > 0);
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstGameAsksForANameAndRefusesBadOnes() {
		// With no saved profile, the game entry goes to name entry, state 8.
		tap(menu(), menu().gameRect);
		assertEquals(8, activity.state);
		assertShown(activity.findViewById(R.id.et));
		assertShown(activity.findViewById(R.id.cub));
		enterName("");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		enterName("abcdef");
		assertEquals("用户名长度不能大于5", ShadowToast.getTextOfLatestToast());
		// An empty name, one longer than five characters and one containing a space are each
		// refused with its own toast, leaving state 8 and no saved name.
		enterName("a b");
		assertEquals("请不要使用空格或回车字符", ShadowToast.getTextOfLatestToast());
		assertEquals(8, activity.state);
		assertEquals("", prefs("userInfo").getString("name", ""));
		enterName("Ann");
		assertEquals("Ann", prefs("userInfo").getString("name", ""));
		assertEquals(6, activity.state);
		assertEquals("昵称：Ann", label(R.id.uitv01));
	}

	@Test
	public void playerInfoShowsTheSavedProfile() {
		saveProfile("Bob", 150, 20000);
		tap(menu(), menu().playerRect);
		assertEquals(6, activity.state);
		assertEquals("昵称：Bob", label(R.id.uitv01));
		assertEquals("最高分：20000", label(R.id.uitv03));
		// A best of 20000 and a score of 150 map to the title and level shown.
		assertEquals("最高称号：巧夺天工", label(R.id.uitv04));
		assertEquals("积分：150", label(R.id.uitv06));
		assertEquals("等级：建筑队长", label(R.id.uitv07));
	}

	@Test
	public void renameKeepsTheScoresAndNewPlayerStartsEmpty() {
		saveProfile("Bob", 150, 2500);
		tap(menu(), menu().playerRect);
		activity.findViewById(R.id.uibt01).performClick();
		assertEquals("是否修改用户名？", dialogText());
		ok();
		// OK on the rename question opens name entry as state 7, and Back from there returns to
		// state 6.
		assertEquals(7, activity.state);
		back();
		assertEquals(6, activity.state);
		activity.findViewById(R.id.uibt01).performClick();
		ok();
		enterName("Cy");
		assertEquals(6, activity.state);
		assertEquals("昵称：Cy", label(R.id.uitv01));
		// A rename keeps the score and best score; the new player button instead starts name entry
		// at state 8 and resets both to 0.
		assertEquals("积分：150", label(R.id.uitv06));
		assertEquals(2500, prefs("userInfo").getInt("bestScore", 0));

		activity.findViewById(R.id.uibt02).performClick();
		ok();
		assertEquals(8, activity.state);
		enterName("Dee");
		assertEquals("积分：0", label(R.id.uitv06));
		assertEquals("Dee", prefs("userInfo").getString("name", ""));
		assertEquals(0, prefs("userInfo").getInt("bestScore", -1));
		back();
		assertTrue(GameContext.currentView instanceof MainMenuView);
	}

	@Test
	public void settingsFlipAndAreReadBackOnTheNextStart() {
		MainMenuView menu = menu();
		tap(menu, menu.settingsRect);
		assertEquals(3, menu.state);
		waitFor("the toggles to slide in", () -> menu.slideOffset == 0);
		// In state 3 the settings rect toggles background sound and the help rect toggles point
		// sound; the later settings taps turn music back on, then off again.
		tap(menu, menu.settingsRect);
		assertFalse(GameContext.bgSoundOn);
		assertFalse(GameContext.bgMusic.isPlaying());
		tap(menu, menu.helpRect);
		assertFalse(GameContext.pointSoundOn);
		tap(menu, menu.settingsRect);
		assertTrue(GameContext.bgMusic.isPlaying());
		tap(menu, menu.settingsRect);
		back();
		assertEquals(0, menu.state);
		assertFalse(prefs("preferences").getBoolean("bg_sound", true));
		assertFalse(prefs("preferences").getBoolean("point_sound", true));

		// A new process starts with the defaults; the saved settings must replace them.
		close();
		// Resetting the static flags stands in for a new process, so start() must read back the
		// saved false values.
		GameContext.bgSoundOn = GameContext.pointSoundOn = true;
		start();
		menu();
		assertFalse(GameContext.bgSoundOn);
		assertFalse(GameContext.pointSoundOn);
		assertFalse(GameContext.bgMusic.isPlaying());
	}

	@Test
	public void helpAndAboutReturnToTheMenuOnBack() {
		tap(menu(), menu().helpRect);
		assertEquals(4, activity.state);
		// Help shows an image with a background; about shows the second child of the ad layout's
		// parent.
		assertTrue(activity.findViewById(R.id.imagev).getBackground() != null);
		assertShown(activity.findViewById(R.id.imagev));
		back();
		assertEquals(0, activity.state);
		tap(menu(), menu().aboutRect);
		assertEquals(5, activity.state);
		assertShown(((ViewGroup) activity.findViewById(R.id.AdLinearLayout).getParent()).getChildAt(1));
		back();
		assertTrue(GameContext.currentView instanceof MainMenuView);
		assertEquals(0, activity.state);
	}

	@Test
	public void exitAsksThenSwitchesBluetoothOffAndEndsTheProcess() {
		// Bluetooth is switched on first, so the exit can be seen switching it off.
		BluetoothAdapter.getDefaultAdapter().enable();
		tap(menu(), menu().exitRect);
		assertEquals("退出游戏？", dialogText());
		cancel();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// After Cancel, Back on the menu brings up a dialog again, and its OK ends the process.
		back();
		ok();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aDialogAfterTheActivityIsRecreatedShowsOnTheNewOne() {
		tap(menu(), menu().exitRect);
		cancel();
		// Recreating replaces the activity; the next dialog's base context must be the new
		// activity.
		controller.recreate();
		activity = controller.get();
		idle();
		tap(menu(), menu().exitRect);
		assertEquals("退出游戏？", dialogText());
		assertSame(activity, ((ContextWrapper) dialog().getContext()).getBaseContext());
	}

	@Test
	public void pauseAndResumeFlagTheCurrentView() {
		controller.pause();
		assertTrue(menu().paused);
		controller.resume();
		assertFalse(menu().paused);
		saveProfile("Ann", 0, 0);
		PrepareView lobby = lobby();
		controller.pause();
		// For the lobby, pausing sets keepThreadsAlive and resuming clears it.
		assertTrue(lobby.keepThreadsAlive);
		controller.resume();
		assertFalse(lobby.keepThreadsAlive);
	}

	@Test
	public void lobbyOpensTheGamesAndStepsBack() {
		saveProfile("Ann", 0, 0);
		PrepareView lobby = lobby();
		// The third row opens screen 1; each Back steps back once, from screen 1 to 0 and then to
		// the main menu.
		tap(lobby, lobby.row3Rect);
		assertEquals(1, PrepareView.screenState);
		back();
		assertEquals(0, PrepareView.screenState);
		back();
		assertTrue(GameContext.currentView instanceof MainMenuView);
		lobby = lobby();
		// The second row starts the classic game as activity state 2.
		tap(lobby, lobby.row2Rect);
		assertEquals(2, activity.state);
		assertTrue(GameContext.currentView instanceof ClassicalgView);
	}
}
