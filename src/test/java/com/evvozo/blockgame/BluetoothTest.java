package com.evvozo.blockgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Two-player rooms: this phone's Bluetooth, the broadcasts it sends, and the other phone. */
public abstract class BluetoothTest extends PhoneTest {
	static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}
	PrepareView lobby;

	@Override
	void givenProfile() {
		saveProfile("Ann", 40, 0);
		shadowOf(adapter()).setEnabled(true);
	}

	static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	static void bluetoothTurnedOn() {
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
	}

	static BluetoothDevice phone(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	static void found(BluetoothDevice device) {
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	/** Lobby, two players: the create / search menu. */
	PrepareView twoPlayers() {
		lobby = lobby();
		tap(lobby, lobby.row3Rect);
		waitFor("create / search to slide in", () -> lobby.scrollOffset == 0);
		return lobby;
	}

	/** The player answers the request for 200 s of visibility. */
	void answerVisibility(int resultCode) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11, request.requestCode);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
		assertEquals(200, request.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		shadowOf(activity).receiveResult(request.intent, resultCode, null);
		idle();
	}

	/** Creates a room with Bluetooth on and lets a phone named Zed join it. */
	OtherPhone joinedByZed() throws Exception {
		twoPlayers();
		tap(lobby, lobby.row2Rect);
		answerVisibility(200);
		return zedJoins();
	}

	/** Zed joins the room that this phone has created. */
	OtherPhone zedJoins() throws Exception {
		BluetoothServer server = (BluetoothServer) GameContext.connection;
		waitFor("listening", () -> server.serverSocket != null);
		OtherPhone zed = new OtherPhone(shadowOf(server.serverSocket).deviceConnected(phone("00:11:22:33:44:55", "Zed")));
		OtherPhone.Msg hello = zed.expect(4353);
		assertEquals("Ann", hello.name);
		assertEquals(40, hello.ints[0]);
		zed.send(4354, "Zed", 77);
		waitFor("Zed in the room", () -> "Zed".equals(PrepareView.opponentName));
		return zed;
	}

	/** Searches with Bluetooth on, finds a phone named Host and enters its room. */
	OtherPhone inHostsRoom() throws Exception {
		twoPlayers();
		tap(lobby, lobby.row3Rect);
		found(phone("66:77:88:99:AA:BB", "Host"));
		return enterFirstRoom();
	}

	/** Taps the first phone found; its room's creator, Host, greets this phone. */
	OtherPhone enterFirstRoom() throws Exception {
		tap(lobby, lobby.row2Rect.left + 10, lobby.row2Rect.top - 10);
		waitFor("the connection", () -> GameContext.session != null);
		OtherPhone host = new OtherPhone(GameContext.session.socket);
		host.send(4353, "Host", 300);
		OtherPhone.Msg answer = host.expect(4354);
		assertEquals("Ann", answer.name);
		assertEquals(40, answer.ints[0]);
		waitFor("the room", () -> PrepareView.screenState == 4 && "Host".equals(PrepareView.opponentName));
		return host;
	}

	static final int NO = Activity.RESULT_CANCELED;
}
