/*
 * Runs a JUnit test from main and exits with its result. The test talks to the printer through a
 * Handler on its own HandlerThread. That handler logs each incoming message and copies it into a
 * queue. The test thread blocks in await until a message with the expected what and arg1 arrives.
 * Each step waits for its reply before the next starts: connect, print, status, model, disconnect.
 */
package com.bixolon.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Android example, run under Robolectric: connects over TCP to the printer at the settings
 * printer.host and printer.port, prints a receipt (text, a barcode, an image), asks for the
 * status and the printer's model, logs every message the library sends back, and disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidExample {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AndroidExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.out.println(result.wasSuccessful() ? "the example passed" : "the example failed");
		// Robolectric's main thread is no daemon and would keep the JVM running: end it here.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Written on the handler thread and read on the test thread, so it needs a blocking,
	 * thread-safe queue.
	 */
	private final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

	@Test
	public void printReceipt() throws Exception {
		HandlerThread thread = new HandlerThread("printer");
		thread.start();
		Handler handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("message what=" + msg.what + " arg1=" + msg.arg1 + " arg2=" + msg.arg2
						+ (msg.peekData() != null ? " data=" + msg.getData() : ""));
				// A copy is queued because the looper recycles msg once handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
		BixolonPrinter printer = new BixolonPrinter(RuntimeEnvironment.getApplication(), handler, thread.getLooper());

		// Integer.getInteger returns null when printer.port is unset, and unboxing that into the
		// int parameter throws NullPointerException.
		printer.connect(System.getProperty("printer.host"), Integer.getInteger("printer.port"), 5000);
		// await drops every non-matching message, so STATE_CONNECTING (1) is skipped until
		// STATE_CONNECTED (2) arrives.
		await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED);

		printer.printText("RECEIPT\n", BixolonPrinter.ALIGNMENT_CENTER, BixolonPrinter.TEXT_ATTRIBUTE_EMPHASIZED,
				BixolonPrinter.TEXT_SIZE_HORIZONTAL2 | BixolonPrinter.TEXT_SIZE_VERTICAL2, false);
		printer.printText("Coffee        2.50\nTotal         2.50\n", BixolonPrinter.ALIGNMENT_LEFT,
				BixolonPrinter.TEXT_ATTRIBUTE_FONT_A, BixolonPrinter.TEXT_SIZE_HORIZONTAL1, false);
		printer.print1dBarcode("012345678905", BixolonPrinter.BAR_CODE_UPC_A, BixolonPrinter.ALIGNMENT_CENTER, 2, 80,
				BixolonPrinter.HRI_CHARACTERS_BELOW_BAR_CODE, false);
		Bitmap logo = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 64; x++) {
				// Draws 8x8 squares: (0,0) gives (0+0)%2 = 0, so black, and (8,0) gives 1, so
				// white. That makes 8 by 4 squares.
				logo.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.BLACK : Color.WHITE);
			}
		}
		// Only this call passes true for its last argument, and the test then waits for
		// MESSAGE_PRINT_COMPLETE with arg1 0.
		printer.printBitmap(logo, BixolonPrinter.ALIGNMENT_CENTER, BixolonPrinter.BITMAP_WIDTH_NONE, 50, true);
		await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);

		printer.getStatus();
		Message status = await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_STATUS);
		// arg2 holds the status byte, so a status of 4 prints as "0x4".
		System.out.println("status: " + (status.arg2 == BixolonPrinter.STATUS_NORMAL ? "normal" : "0x" + Integer.toHexString(status.arg2)));
		printer.getPrinterId(BixolonPrinter.PRINTER_ID_PRINTER_MODEL);
		Message id = await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINTER_ID);
		System.out.println("model: " + id.getData().getString(BixolonPrinter.KEY_STRING_PRINTER_ID));

		printer.disconnect();
		await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
		// quitSafely still delivers messages that are already due.
		thread.quitSafely();
	}

	private Message await(int what, int arg1) throws InterruptedException {
		// The 10-second limit applies to each poll, so unrelated messages keep the wait going.
		for (Message msg; (msg = messages.poll(10, TimeUnit.SECONDS)) != null;) {
			if (msg.what == what && msg.arg1 == arg1) {
				return msg;
			}
		}
		throw new AssertionError("no message what=" + what + " arg1=" + arg1);
	}
}
