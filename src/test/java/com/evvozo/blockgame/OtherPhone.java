package com.evvozo.blockgame;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothSocket;

/** The other phone at the far end of the app's socket, speaking the app's message format. */
final class OtherPhone {
	/** One message from the app: its type, the name of 4353 / 4354, and its numbers in order. */
	static final class Msg {
		int type;
		String name;
		int[] ints = new int[0];
	}

	private final DataOutputStream out;
	private final BlockingQueue<Msg> received = new LinkedBlockingQueue<>();

	OtherPhone(BluetoothSocket socket) {
		ShadowBluetoothSocket shadow = shadowOf(socket);
		out = new DataOutputStream(shadow.getInputStreamFeeder());
		DataInputStream in = new DataInputStream(shadow.getOutputStreamSink());
		Thread reader = new Thread(() -> {
			try {
				while (true)
					received.add(read(in));
			} catch (IOException e) {
				// The app closed its end.
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	private static Msg read(DataInputStream in) throws IOException {
		Msg m = new Msg();
		m.type = in.readInt();
		int count = 0;
		if (m.type == 4353 || m.type == 4354) {
			m.name = in.readUTF();
			count = 1;
		} else if (m.type == 4355 || m.type == 4368) {
			m.ints = new int[] { in.readBoolean() ? 1 : 0 };
		} else if (m.type == 4357) {
			count = 240;
		} else if (m.type == 4370) {
			count = 1;
		} else if (m.type == 4371) {
			count = 12;
		}
		if (count > 0) {
			m.ints = new int[count];
			for (int i = 0; i < count; i++)
				m.ints[i] = in.readInt();
		}
		return m;
	}

	/** Waits for the next message of this type, passing over others. */
	Msg expect(int type) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			Msg m = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			assertNotNull("no message " + type + " from the app", m);
			if (m.type == type)
				return m;
		}
	}

	/** Writes one message: Integer as int, Boolean as boolean, String as UTF. */
	void send(int type, Object... parts) throws IOException {
		out.writeInt(type);
		for (Object p : parts) {
			if (p instanceof String)
				out.writeUTF((String) p);
			else if (p instanceof Boolean)
				out.writeBoolean((Boolean) p);
			else
				out.writeInt((Integer) p);
		}
		out.flush();
	}

	/** The link drops. */
	void hangUp() throws IOException {
		out.close();
	}
}
