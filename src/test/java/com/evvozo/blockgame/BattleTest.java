/*
 * Drives two-player battles end to end. Each test reaches a running BtgView either as the room's
 * creator with Zed joined, or as a guest in Host's room. It then edits the static board and
 * current piece while holding the view's lock, and taps the view's controls. What the app writes
 * to the socket is read back with OtherPhone.expect. What the other phone sends goes in through
 * OtherPhone.send, after which waitFor polls the view's state. The tests check cells and boards
 * travelling both ways, props, the scores saved to userInfo after a win, loss or quit, and the
 * return to the lobby.
 */
package com.evvozo.blockgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class BattleTest extends BluetoothTest {
	/**
	 * Set by play() once the battle view is current; the helpers below read it.
	 */
	BtgView btg;

	/** Zed joins this phone's room, gets ready, and the room's creator starts the battle. */
	private OtherPhone battleAsCreator() throws Exception {
		OtherPhone zed = joinedByZed();
		zed.send(4355, true);
		waitFor("Zed ready", () -> PrepareView.guestReady);
		tap(lobby, lobby.startRect);
		zed.expect(4356);
		play();
		return zed;
	}

	private OtherPhone battleAsJoined() throws Exception {
		OtherPhone host = inHostsRoom();
		// The same message type that battleAsCreator expects Zed to receive after the start tap.
		host.send(4356);
		play();
		return host;
	}

	private void play() {
		waitFor("the battle", () -> GameContext.currentView instanceof BtgView);
		btg = GameContext.btgView;
		// Waiting until the first piece has spawned means a piece written by place() is not
		// followed by a spawn that replaces it.
		waitFor("the first piece", () -> btg.gameThread.isAlive() && !btg.needSpawn && BtgView.gameState == 5);
	}

	/** Puts shape s in play with its top row on board row y. Call it in synchronized (btg). */
	private void place(int s, int col, int row) {
		// pieceOffset ends as the lowest row index r that holds a nonzero cell of the shape,
		// starting from 3; for example, a shape whose first filled cell is at r = 1 gives 1.
		BtgView.currentShape = s;
		btg.pieceOffset = 3;
		for (int c = 0; c < 4; c++)
			for (int r = 0; r < 4; r++) {
				BtgView.currentPiece[c][r] = BtgView.shapes[s][c][r];
				if (BtgView.shapes[s][c][r] != 0 && r < btg.pieceOffset)
					btg.pieceOffset = r;
			}
		BtgView.pieceCol = col;
		BtgView.pieceRow = row;
		// Clearing these flags stops a pending lock, step down or spawn from acting on the piece
		// just written.
		btg.lockPending = btg.moveDownRequest = btg.needSpawn = false;
	}

	private static void clearBoard() {
		for (int[] column : BtgView.board)
			Arrays.fill(column, 0);
	}

	/** An upright bar dropped into column 11, which fills the rows that lack only that cell. */
	private void dropBarInLastColumn() {
		// Shape 1 sits two columns right of pieceCol (col 1 puts the bar on column 3 in the first
		// test), so col 9 lands it on column 11, the last of twelve.
		place(1, 9, 0);
		tap(btg, "hardDropRect");
	}

	@Test
	public void locksAndClearsTravelBetweenThePhones() throws Exception {
		OtherPhone zed = battleAsCreator();
		synchronized (btg) {
			clearBoard();
			place(1, 1, 0); // upright bar on column 3
			tap(btg, "leftRect");
			assertEquals(0, BtgView.pieceCol);
			tap(btg, "hardDropRect");
			// A hard drop on the empty column leaves the bar's top on row 16, so the bar fills
			// rows 16 to 19.
			assertEquals(16, BtgView.pieceRow);
		}
		// The twelve ints read as column, row, value triples: the first cell is column 2, row 16,
		// and the fourth cell's row is 19, the bottom.
		int[] cells = zed.expect(4371).ints;
		assertEquals(2, cells[0]);
		assertEquals(16, cells[1]);
		assertEquals(19, cells[10]);
		assertTrue(cells[2] > 0);
		synchronized (btg) {
			for (int c = 0; c < 11; c++)
				BtgView.board[c][19] = 3;
			dropBarInLastColumn();
		}
		// The board comes as 12 columns by 20 rows, indexed column * 20 + row. Row 19 was full
		// with the new bar, so after the clear the bars in columns 2 and 11 drop one row and still
		// reach row 19, while column 0 is empty there.
		int[] board = zed.expect(4357).ints;
		assertTrue(board[2 * 20 + 19] != 0 && board[11 * 20 + 19] != 0);
		assertEquals(0, board[0 * 20 + 19]);

		// Column 12 lies past the last column, so the third triple must not set row 6, while the
		// others set rows 4, 5 and 7 of column 3.
		zed.send(4371, 3, 4, 5, 3, 5, 5, 12, 6, 5, 3, 7, 5); // a cell off the board is dropped
		waitFor("Zed's piece", () -> btg.opponentBoard.grid[3][7] == 5 && btg.opponentBoard.grid[3][4] == 5);
		assertEquals(0, btg.opponentBoard.grid[3][6]);
		Object[] sent = new Object[240];
		Arrays.fill(sent, 0);
		sent[0 * 20 + 19] = 2;
		zed.send(4357, sent);
		// A whole board replaces the opponent grid, which wipes the piece cells written just
		// before.
		waitFor("Zed's board", () -> btg.opponentBoard.grid[0][19] == 2 && btg.opponentBoard.grid[3][7] == 0);
	}

	@Test
	public void aPropCellFromAFilledRowJoinsTheBarWhenCleared() throws Exception {
		battleAsCreator();
		synchronized (btg) {
			clearBoard();
			for (int c = 0; c < 11; c++)
				BtgView.board[c][6] = 1;
			for (int r = 7; r < 20; r++)
				BtgView.board[11][r] = 1;
			// The dice fall so that the prop comes and lands on column 0.
			btg.random = new Random() {
				@Override
				public int nextInt(int bound) {
					// Only nextInt(10) answers 9; every other bound gets 0.
					return bound == 10 ? 9 : 0;
				}
			};
			place(4, 4, 0);
		}
		// Runs what the handler thread has due over twelve seconds of its looper clock; the prop
		// cell must reach row 6 within that window.
		shadowOf(btg.handlerThread.getLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(BoardShifter.blockPatterns[13][0] + 7, BtgView.board[0][6]);
		synchronized (btg) {
			// Column 11 is filled from row 7 down, so the bar stops on rows 3 to 6 and completes
			// row 6, prop cell included.
			dropBarInLastColumn();
		}
		waitFor("the row to clear", () -> BtgView.props.size() == 1);
		// The cell held blockPatterns[13][0] + 7; the prop taken from it is that value minus 8.
		assertEquals(BoardShifter.blockPatterns[13][0] - 1, BtgView.props.get(0));
		BtgView.props.add(2);
		tap(btg, "switchPropRect");
		assertEquals(Arrays.asList(2, 7), BtgView.props);
	}

	@Test
	public void propsApplyHereOrGoToTheOtherPhone() throws Exception {
		OtherPhone zed = battleAsCreator();
		synchronized (btg) {
			clearBoard();
			BtgView.board[0][15] = 4;
			BtgView.props.clear();
			BtgView.props.addAll(Arrays.asList(0, 3));
			place(4, 4, 0);
			// A tap just inside the panel's left edge uses the first prop, 0, on this board: the
			// cell in column 0 moves from row 15 to row 16, and the changed board goes to Zed.
			tap(btg, btg.panelLeft + 10, 200);
			assertEquals(4, BtgView.board[0][16]);
			assertEquals(0, BtgView.board[0][15]);
		}
		assertEquals(4, zed.expect(4357).ints[0 * 20 + 16]);
		// Tapping the opponent's grid sends the remaining prop, 3, to Zed instead, which leaves
		// the list empty.
		tap(btg, btg.opponentBoard.gridRect);
		assertEquals(3, zed.expect(4370).ints[0]);
		assertTrue(BtgView.props.isEmpty());

		zed.send(4370, 5);
		// Value 5 from Zed raises this board two rows (row 16 to row 14), and of columns 0 and 1
		// on the new bottom row, one holds 7 and the other is empty; value 1 lowers the board
		// back.
		waitFor("two rows in", () -> BtgView.board[0][14] == 4);
		int[] bottom = { BtgView.board[0][19], BtgView.board[1][19] };
		assertTrue(Arrays.equals(bottom, new int[] { 0, 7 }) || Arrays.equals(bottom, new int[] { 7, 0 }));
		zed.send(4370, 1);
		waitFor("two rows out", () -> BtgView.board[0][16] == 4);
		zed.send(4370, 7);
		// Values 7 and 3 set the frame delay to 2 and 8.
		waitFor("the speed-up", () -> BtgView.delayFrames == 2);
		zed.send(4370, 3);
		waitFor("the slow-down", () -> BtgView.delayFrames == 8);
	}

	@Test
	public void aTwoRowClearScores300AndAttacks() throws Exception {
		OtherPhone zed = battleAsCreator();
		synchronized (btg) {
			clearBoard();
			for (int c = 0; c < 11; c++)
				BtgView.board[c][18] = BtgView.board[c][19] = 2;
			dropBarInLastColumn();
		}
		// The two-row clear sends value 5, the same value that raised this board in
		// propsApplyHereOrGoToTheOtherPhone, and leaves clearScore at 300.
		assertEquals(5, zed.expect(4370).ints[0]);
		assertEquals(300, btg.clearScore);
	}

	@Test
	public void aBlockedSpawnLosesAndTheCreatorRestartsOnceZedIsReady() throws Exception {
		OtherPhone zed = battleAsCreator();
		synchronized (btg) {
			// Filling columns 2 to 9 of the top four rows blocks the spawn.
			for (int c = 2; c < 10; c++)
				for (int r = 0; r < 4; r++)
					BtgView.board[c][r] = 4;
			btg.needSpawn = true;
		}
		zed.expect(4361);
		assertEquals(7, BtgView.gameState);
		// The loss takes 20: the saved score falls from the profile's 40 to 20, and Zed's rises
		// from 77 to 97.
		assertEquals(-20, btg.scoreDelta);
		assertEquals(20, prefs("userInfo").getInt("score", 0));
		assertEquals(97, GameContext.session.opponent.getScore());
		tap(btg, "readyRect");
		// Tapping ready before Zed is ready only shows the waiting message.
		assertEquals("等待玩家准备好", dialogText());
		zed.send(4368, true);
		waitFor("Zed ready", () -> BtgView.playerReady);
		tap(btg, "readyRect");
		zed.expect(4369);
		assertEquals(5, BtgView.gameState);
		// The restart empties the board, including the block that stopped the spawn.
		assertEquals(0, BtgView.board[5][1]);
	}

	@Test
	public void aWinSavesAndTheJoinedPlayerTogglesReady() throws Exception {
		OtherPhone host = battleAsJoined();
		host.send(4361);
		// The win adds 20 to the saved 40 and takes 20 from Host's 300.
		waitFor("the win saved", () -> prefs("userInfo").getInt("score", 0) == 60);
		assertEquals(7, BtgView.gameState);
		assertEquals(20, btg.scoreDelta);
		assertEquals(280, GameContext.session.opponent.getScore());
		tap(btg, "readyRect");
		// Each ready tap flips the flag sent to Host: 1, then 0.
		assertEquals(1, host.expect(4368).ints[0]);
		tap(btg, "readyRect");
		assertEquals(0, host.expect(4368).ints[0]);
		host.send(4369);
		waitFor("the restart", () -> BtgView.gameState == 5 && !btg.gameOver);
	}

	private void backInTheLobby() {
		waitFor("the lobby", () -> GameContext.currentView instanceof PrepareView);
		assertEquals(1, activity.state);
		assertEquals(null, GameContext.session);
	}

	@Test
	public void quittingMidGameCosts20() throws Exception {
		OtherPhone zed = battleAsCreator();
		back();
		assertEquals("退出游戏，确定？", dialogText());
		cancel();
		back();
		ok();
		zed.expect(4359);
		// Quitting during play costs 20, the same as a loss: 40 - 20 = 20.
		assertEquals(20, prefs("userInfo").getInt("score", 0));
		backInTheLobby();
	}

	@Test
	public void quittingAfterTheGameCostsNothing() throws Exception {
		OtherPhone host = battleAsJoined();
		host.send(4361);
		waitFor("the win", () -> btg.gameOver);
		back();
		ok();
		host.expect(4359);
		// The score stays at 60 after the win, so quitting once gameOver is set takes nothing.
		assertEquals(60, prefs("userInfo").getInt("score", 0));
		backInTheLobby();
	}

	@Test
	public void leavingTheAppAndComingBackGoesOnWithTheBattle() throws Exception {
		battleAsCreator();
		PhoneSurface.Holder surface = leaveAndResume(btg);
		assertTrue("the loop outlives the missing surface", btg.gameThread.isAlive());
		surface.create();
		int row = BtgView.pieceRow;
		waitFor("the fall to go on", () -> BtgView.pieceRow > row);
	}

	@Test
	public void theOtherPhoneQuittingOrALostLinkEndsTheBattle() throws Exception {
		OtherPhone zed = battleAsCreator();
		zed.send(4359);
		backInTheLobby();
		// close() and launch() start the app afresh within the same test, and givenProfile saves
		// the score of 40 again.
		close();
		launch();
		OtherPhone host = battleAsJoined();
		host.hangUp();
		backInTheLobby();
		// The dropped link ends the battle without changing the saved 40.
		assertEquals(40, prefs("userInfo").getInt("score", 0));
	}
}
