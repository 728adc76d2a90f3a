/*
 * Drives the Bluetooth lobby through Robolectric: creating a room, searching for and joining one,
 * the ready and start exchange, leaving, and lost links. Taps go to lobby rectangles, and the
 * remote device is an OtherPhone that sends and expects numbered messages. After each step the
 * tests check static state shared with the game code: PrepareView.screenState,
 * GameContext.connection and GameContext.session.
 */
package com.evvozo.blockgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;

import org.junit.Test;

public class RoomTest extends BluetoothTest {
	@Test
	public void createRoomSwitchesBluetoothOnAndAsksForVisibility() {
		// Bluetooth starts off, so the tap has to switch it on first.
		shadowOf(adapter()).setEnabled(false);
		twoPlayers();
		tap(lobby, lobby.row2Rect);
		assertTrue(adapter().isEnabled());
		BluetoothServer server = (BluetoothServer) GameContext.connection;
		// No visibility request is started until bluetoothTurnedOn, which is what moves the lobby
		// to screen 2.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
		bluetoothTurnedOn();
		assertEquals(2, PrepareView.screenState);
		// Listening starts off the test thread, so the test polls for the server socket.
		waitFor("listening", () -> server.serverSocket != null);
		// Refusing visibility shows the dialog and drops back to screen 1.
		answerVisibility(NO);
		assertEquals("请选择将蓝牙设为可见", dialogText());
		assertEquals(1, PrepareView.screenState);

		waitFor("create / search to slide in", () -> lobby.scrollOffset == 0);
		tap(lobby, lobby.row2Rect);
		assertEquals(2, PrepareView.screenState);
		answerVisibility(200);
		// A value strictly between 0 and 200 shows the countdown from the granted 200 seconds has
		// ticked at least once.
		waitFor("the countdown", () -> lobby.waitSeconds > 0 && lobby.waitSeconds < 200);
		lobby.waitSeconds = 1; // the rest of the 200 s
		waitFor("visibility to run out", () -> !lobby.discoverable);
		// Once visibility has lapsed, enableBtRect asks for it again; back then ok leaves the room
		// and clears the connection.
		tap(lobby, lobby.enableBtRect);
		answerVisibility(200);
		back();
		ok();
		assertEquals(1, PrepareView.screenState);
		assertNull(GameContext.connection);
	}

	@Test
	public void theRoomStartsOnlyOnceAJoinedPlayerIsReady() throws Exception {
		twoPlayers();
		tap(lobby, lobby.row2Rect);
		answerVisibility(200);
		// With nobody joined, start only shows the waiting dialog.
		tap(lobby, lobby.startRect);
		assertEquals("等待其他玩家进入游戏", dialogText());
		OtherPhone zed = zedJoins();
		tap(lobby, lobby.startRect);
		assertEquals("等待所有玩家准备好", dialogText());
		// Only after Zed's 4355 carrying true sets guestReady does start send 4356 and open
		// BtgView.
		zed.send(4355, true);
		waitFor("Zed ready", () -> PrepareView.guestReady);
		tap(lobby, lobby.startRect);
		zed.expect(4356);
		waitFor("the battle", () -> GameContext.currentView instanceof BtgView);
		assertTrue(((BluetoothServer) GameContext.connection).stopped);
	}

	@Test
	public void searchListsEachPhoneOnceAndJoinsItsRoom() throws Exception {
		shadowOf(adapter()).setEnabled(false);
		twoPlayers();
		tap(lobby, lobby.row3Rect);
		assertEquals(3, PrepareView.screenState);
		assertFalse(adapter().isDiscovering());
		bluetoothTurnedOn();
		assertTrue(adapter().isDiscovering());
		BluetoothDevice host = phone("66:77:88:99:AA:BB", "Host");
		// The host is found twice but listed once, and the unnamed device gets the fallback name.
		found(host);
		found(host);
		found(phone("12:34:56:78:9A:BC", null));
		BluetoothConnection client = GameContext.connection;
		assertEquals(2, client.deviceInfos.size());
		assertEquals("Host", ((String[]) client.deviceInfos.get(0))[0]);
		assertEquals("未知设备", ((String[]) client.deviceInfos.get(1))[0]);
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertFalse(lobby.searching);
		// The tap near the top right restarts discovery and empties the device list.
		adapter().cancelDiscovery();
		tap(lobby, ElsfkActivity.screenWidth - 10, 10);
		assertTrue(lobby.searching && adapter().isDiscovering());
		assertEquals(0, client.deviceInfos.size());
		found(host);

		OtherPhone other = enterFirstRoom();
		assertEquals(host, GameContext.session.device);
		tap(lobby, lobby.startRect);
		// Each start tap toggles the flag carried in 4355: first 1, then 0.
		assertEquals(1, other.expect(4355).ints[0]);
		tap(lobby, lobby.startRect);
		assertEquals(0, other.expect(4355).ints[0]);
		other.send(4356);
		waitFor("the battle", () -> GameContext.currentView instanceof BtgView);
	}

	@Test
	public void aRefusedConnectionShowsItsMessage() throws Exception {
		twoPlayers();
		tap(lobby, lobby.row3Rect);
		BluetoothDevice host = phone("66:77:88:99:AA:BB", "Host");
		found(host);
		// Nobody listens on the other phone.
		BluetoothSocket socket = host.createRfcommSocketToServiceRecord(GameContext.connection.uuid);
		shadowOf(socket).setConnectException(new IOException("refused"));
		socket.close();
		// This point lies 10 pixels above row2Rect, where the found device is listed.
		tap(lobby, lobby.row2Rect.left + 10, lobby.row2Rect.top - 10);
		assertEquals("无法进入该房间，请重新选择", message());
		assertNull(GameContext.session);
		// Backing out of the failed join returns to screen 1 and stops discovery.
		back();
		assertEquals(1, PrepareView.screenState);
		assertNull(GameContext.connection);
		assertFalse(adapter().isDiscovering());
	}

	@Test
	public void leavingACreatedRoomSends4360() throws Exception {
		OtherPhone zed = joinedByZed();
		back();
		assertEquals("退出游戏？", dialogText());
		ok();
		zed.expect(4360);
		assertEquals(1, PrepareView.screenState);
		// Connection and session are cleared off the test thread, hence the wait.
		waitFor("the room to close", () -> GameContext.connection == null && GameContext.session == null);
	}

	@Test
	public void leavingAJoinedRoomSends4358() throws Exception {
		OtherPhone host = inHostsRoom();
		back();
		ok();
		host.expect(4358);
		assertEquals(1, PrepareView.screenState);
		waitFor("the room to close", () -> GameContext.session == null);
	}

	@Test
	public void aLostLinkSendsTheJoinedPlayerBack() throws Exception {
		OtherPhone host = inHostsRoom();
		host.hangUp();
		waitFor("the message", () -> PrepareView.screenState == 1 && GameContext.connection == null);
		assertEquals("连接发生异常，重新进入游戏", message());
	}

	@Test
	public void aLostLinkDropsThePlayerAndTheRoomKeepsListening() throws Exception {
		OtherPhone zed = joinedByZed();
		zed.hangUp();
		// Losing the guest clears opponentName but keeps the room on screen 2.
		waitFor("Zed to leave", () -> PrepareView.opponentName == null);
		assertEquals("玩家离开游戏", message());
		assertEquals(2, PrepareView.screenState);
		BluetoothServer server = (BluetoothServer) GameContext.connection;
		// A new phone connects on the same server socket and is greeted with 4353 carrying the
		// host's name, so the room is still listening.
		OtherPhone yan = new OtherPhone(shadowOf(server.serverSocket).deviceConnected(phone("00:11:22:33:44:66", "Yan")));
		assertEquals("Ann", yan.expect(4353).name);
	}
}
