package com.bixolon.printer.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.standin.StandInPrinter;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * A BixolonPrinter as an application makes it (its own looper, a handler that keeps every
 * message) and a stand-in printer to talk to.
 */
final class PrinterRig {

	final StandInPrinter standIn;
	final BixolonPrinter printer;
	private final HandlerThread thread = new HandlerThread("application");
	private Handler handler;
	private final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

	PrinterRig(String model) {
		standIn = new StandInPrinter(model, null);
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		printer = new BixolonPrinter(RuntimeEnvironment.getApplication(), handler, thread.getLooper());
	}

	/** A printer connected over TCP to a stand-in of the model, with the connect messages taken. */
	static PrinterRig tcp(String model) throws Exception {
		PrinterRig rig = new PrinterRig(model);
		rig.standIn.listen(0);
		rig.printer.connect("127.0.0.1", rig.standIn.getPort(), 5000);
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED);
		return rig;
	}

	/** The next message with that what and arg1 (0 for messages without one), skipping others; fails after 10 seconds. */
	Message await(int what, int arg1) throws InterruptedException {
		for (Message msg; (msg = messages.poll(10, TimeUnit.SECONDS)) != null;) {
			if (msg.what == what && msg.arg1 == arg1) {
				return msg;
			}
		}
		throw new AssertionError("no message what=" + what + " arg1=" + arg1);
	}

	/**
	 * Runs the call on the looper that the library's handler shares with the application, as an
	 * application calling from its main thread does, and waits for it.
	 */
	void onLooper(Runnable call) throws InterruptedException {
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		handler.post(() -> {
			call.run();
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** Fails if a message of that kind arrives within the time. */
	void assertNoMessage(int what, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		for (Message msg; (msg = messages.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;) {
			if (msg.what == what) {
				fail("unexpected message what=" + what + " arg1=" + msg.arg1);
			}
		}
	}

	/** How many bytes the stand-in has received. */
	int mark() {
		return standIn.received().length;
	}

	/** Waits until the stand-in has received the bytes after the mark; returns all bytes after it. */
	byte[] awaitReceived(int mark, int... expected) throws InterruptedException {
		return awaitReceived(mark, bytes(expected));
	}

	byte[] awaitReceived(int mark, byte[] expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		byte[] received;
		while (indexOf(received = since(mark), expected) < 0) {
			if (System.currentTimeMillis() > end) {
				fail("not received: " + com.bixolon.printer.utility.Utility.toHexString(expected) + " in "
						+ com.bixolon.printer.utility.Utility.toHexString(received));
			}
			Thread.sleep(10);
		}
		return received;
	}

	byte[] since(int mark) {
		byte[] received = standIn.received();
		return java.util.Arrays.copyOfRange(received, mark, received.length);
	}

	static int indexOf(byte[] bytes, byte[] part) {
		outer: for (int i = 0; i + part.length <= bytes.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (bytes[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void assertContains(byte[] bytes, int... part) {
		assertTrue(com.bixolon.printer.utility.Utility.toHexString(bytes), indexOf(bytes, bytes(part)) >= 0);
	}

	static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	void close() throws IOException {
		printer.disconnect();
		thread.quitSafely();
		standIn.close();
	}
}
