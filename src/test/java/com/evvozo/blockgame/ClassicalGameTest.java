/*
 * Plays the single-player game through a ClassicalgView. game() enters it from the lobby and waits
 * for the first piece. Each test then writes the static board, score and current piece while
 * holding the view's lock, and taps the view's control rects. The assertions follow moves stopped
 * by walls and blocks, rotation with its shift off the wall, and row clears with score, line count
 * and best score. They also cover the blocked spawn and replay, pause, leaving and resuming the
 * app, and quitting to the lobby.
 */
package com.evvozo.blockgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class ClassicalGameTest extends PhoneTest {
	ClassicalgView cg;

	@Override
	void givenProfile() {
		// A best of 2100 lets the two-row clear in fullRowsClearAndScore, which reaches 2200,
		// raise the best score.
		saveProfile("Ann", 40, 2100);
	}

	private ClassicalgView game() {
		PrepareView lobby = lobby();
		tap(lobby, lobby.row2Rect);
		cg = (ClassicalgView) GameContext.currentView;
		waitFor("the first piece", () -> cg.gameThread.isAlive() && !cg.needNewPiece);
		return cg;
	}

	/** Puts shape s in play with its top row on board row y. Call it in synchronized (cg). */
	private void place(int s, int x, int y) {
		ClassicalgView.shapeIndex = s;
		// rowOffset ends as the lowest row index that holds a nonzero cell of the shape, or stays
		// 3 if none is found.
		cg.rowOffset = 3;
		for (int c = 0; c < 4; c++)
			for (int r = 0; r < 4; r++) {
				ClassicalgView.currentPiece[c][r] = ClassicalgView.shapes[s][c][r];
				if (ClassicalgView.shapes[s][c][r] != 0 && r < cg.rowOffset)
					cg.rowOffset = r;
			}
		ClassicalgView.blockX = x;
		ClassicalgView.blockY = y;
		// Clearing these flags stops a pending lock, step down or new piece from acting on the
		// piece just written.
		cg.lockPending = cg.moveDownPending = cg.needNewPiece = false;
	}

	@Test
	public void piecesFallAndMoveWithinTheBoard() throws Exception {
		game();
		int y = ClassicalgView.blockY;
		waitFor("the piece to fall", () -> ClassicalgView.blockY > y);
		synchronized (cg) {
			ClassicalgView.frameDelay = 1000; // holds the fall so the taps alone move the piece
			place(0, 4, 5); // a flat bar on columns 4 to 7
			tap(cg, "leftRect");
			assertEquals(3, ClassicalgView.blockX);
			tap(cg, "rightRect");
			assertEquals(4, ClassicalgView.blockX);
			// Column 8 on row 5 is just right of the bar's columns 4 to 7, so the next right tap
			// is refused.
			ClassicalgView.board[8][5] = 1;
			tap(cg, "rightRect");
			assertEquals(4, ClassicalgView.blockX);
			// Six left taps from column 4 stop at 0, against the wall.
			for (int i = 0; i < 6; i++)
				tap(cg, "leftRect");
			assertEquals(0, ClassicalgView.blockX);
			tap(cg, "rotateRect"); // upright on column 2, rows 2 to 5
			assertEquals(3, ClassicalgView.shapeIndex);
			assertEquals(ClassicalgView.shapes[3][2][0], ClassicalgView.currentPiece[2][0]);
			tap(cg, "dropRect");
		}
		// The drop tap moves the piece one row, from 5 to 6.
		waitFor("the drop", () -> ClassicalgView.blockY == 6);
		synchronized (cg) {
			ClassicalgView.frameDelay = 5;
			// For this upright bar, blockY is its bottom row: the block on row 15 stops it at 14,
			// and the lock fills rows 11 to 14, as the asserts show.
			ClassicalgView.board[2][15] = 1;
			tap(cg, "hardDropRect");
			assertEquals(14, ClassicalgView.blockY);
		}
		waitFor("the lock", () -> ClassicalgView.board[2][14] != 0);
		assertEquals(0, ClassicalgView.board[2][10]);
		assertTrue(ClassicalgView.board[2][11] != 0);
		synchronized (cg) {
			place(1, 9, 3); // upright on column 11: lying flat in place would cross the wall
			tap(cg, "rotateRect");
			assertEquals(0, ClassicalgView.shapeIndex);
			// The rotated flat bar is moved left to x = 8 so it spans columns 8 to 11, and blockY
			// becomes 4.
			assertEquals(8, ClassicalgView.blockX);
			assertEquals(4, ClassicalgView.blockY);
		}
	}

	/**
	 * Fills the row with value 2 in all twelve columns except gap.
	 */
	private void fillRow(int row, int gap) {
		for (int c = 0; c < 12; c++)
			ClassicalgView.board[c][row] = c == gap ? 0 : 2;
	}

	@Test
	public void fullRowsClearAndScore() {
		game();
		synchronized (cg) {
			fillRow(19, 5);
			ClassicalgView.board[0][10] = 3;
			place(1, 3, 12); // upright bar on column 5, rows 12 to 15
			tap(cg, "hardDropRect");
		}
		// The bar lands on rows 16 to 19 and fills row 19: one row for 100 points, and the cell
		// above moves down from row 10 to row 11.
		waitFor("one row to clear", () -> ClassicalgView.score == 100);
		assertEquals(1, ClassicalgView.lines);
		assertEquals(3, ClassicalgView.board[0][11]);
		assertEquals(0, ClassicalgView.board[0][10]);
		// After the shift, the bar covers rows 17 to 19.
		assertTrue(ClassicalgView.board[5][19] != 0 && ClassicalgView.board[5][16] == 0);
		synchronized (cg) {
			for (int c = 0; c < 12; c++)
				ClassicalgView.board[c][19] = ClassicalgView.board[c][16] = ClassicalgView.board[c][17] = 0;
			fillRow(18, 9);
			fillRow(19, 9);
			ClassicalgView.score = 1900;
			// Column 7 plus the bar's two-column shift is column 9, the gap in both rows.
			place(1, 7, 5);
			tap(cg, "hardDropRect");
		}
		// Two rows add 300 to 1900; 2200 beats the saved best of 2100, and three lines in all give
		// this level name.
		waitFor("two rows to clear", () -> ClassicalgView.score == 2200);
		assertEquals(3, ClassicalgView.lines);
		assertEquals(2200, GameContext.playerInfo.getBestScore());
		assertEquals("泥土工人", cg.levelName);
	}

	@Test
	public void aBlockedSpawnEndsTheGameAndReplayStartsAgain() {
		game();
		synchronized (cg) {
			for (int c = 2; c < 10; c++)
				for (int r = 0; r < 4; r++)
					ClassicalgView.board[c][r] = 4;
			// The score of 500 is below the in-memory best of 2500, and that best is what game
			// over writes to the preferences.
			ClassicalgView.score = 500;
			GameContext.playerInfo.setBestScore(2500);
			cg.needNewPiece = true;
		}
		waitFor("game over", () -> ClassicalgView.state == 7);
		assertEquals(2500, prefs("userInfo").getInt("bestScore", 0));
		// Game over ignores the move control.
		tap(cg, "leftRect");
		assertEquals(7, ClassicalgView.state);
		tap(cg, "replayRect");
		assertEquals(5, ClassicalgView.state);
		assertEquals(0, ClassicalgView.score);
		assertEquals(0, ClassicalgView.board[5][2]);
	}

	@Test
	public void pauseStopsTheGameAndShowsTheAdRow() throws Exception {
		game();
		View ads = activity.findViewById(R.id.AdLinearLayout);
		assertEquals(View.GONE, ads.getVisibility());
		tap(cg, "pauseRect");
		assertEquals(9, ClassicalgView.state);
		assertEquals(View.VISIBLE, ads.getVisibility());
		int y = ClassicalgView.blockY;
		tap(cg, "leftRect");
		// While paused (state 9), the piece keeps its row for 800 ms.
		Thread.sleep(800);
		assertEquals(y, ClassicalgView.blockY);
		tap(cg, "pauseRect");
		assertEquals(5, ClassicalgView.state);
		assertEquals(View.GONE, ads.getVisibility());
		waitFor("the fall to go on", () -> ClassicalgView.blockY > y);
	}

	@Test
	public void leavingTheAppAndComingBackGoesOnWithTheGame() throws Exception {
		game();
		PhoneSurface.Holder surface = leaveAndResume(cg);
		assertTrue("the loop outlives the missing surface", cg.gameThread.isAlive());
		surface.create();
		int y = ClassicalgView.blockY;
		waitFor("the fall to go on", () -> ClassicalgView.blockY > y);
	}

	@Test
	public void backAsksThenSavesAndReturnsToTheLobby() {
		game();
		back();
		assertEquals("退出游戏，确定？", dialogText());
		cancel();
		assertTrue(GameContext.currentView instanceof ClassicalgView);
		// A best score set after Cancel is saved once OK ends the game.
		GameContext.playerInfo.setBestScore(3300);
		back();
		ok();
		assertEquals(3300, prefs("userInfo").getInt("bestScore", 0));
		assertEquals(1, activity.state);
		assertTrue(GameContext.currentView instanceof PrepareView);
	}
}
