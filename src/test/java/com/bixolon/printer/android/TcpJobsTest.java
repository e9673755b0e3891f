package com.bixolon.printer.android;

import static com.bixolon.printer.android.PrinterRig.assertContains;
import static com.bixolon.printer.android.PrinterRig.bytes;
import static com.bixolon.printer.android.PrinterRig.indexOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.standin.StandInPrinter;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Connecting, network search, text, paper and mechanism, status and debug logging through
 * BixolonPrinter over TCP against the stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpJobsTest {

	/**
	 * close() runs after each test and shuts whatever rig the test left here, including a second
	 * one it assigned.
	 */
	private PrinterRig rig;

	@After
	public void close() throws Exception {
		if (rig != null) {
			rig.close();
		}
	}

	@Test
	public void connectReportsConnectedAfterTheModelQuery() throws Exception {
		rig = new PrinterRig("SPP-R200II");
		rig.standIn.listen(0);
		rig.printer.connect("127.0.0.1", rig.standIn.getPort(), 5000);
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTING);
		Message name = rig.await(BixolonPrinter.MESSAGE_DEVICE_NAME, 0);
		// The device name is the host and port joined by a colon.
		assertEquals("127.0.0.1:" + rig.standIn.getPort(), name.getData().getString(BixolonPrinter.KEY_STRING_DEVICE_NAME));
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED);
		// The test takes 1D 49 43 as the model query, which must have been sent before
		// STATE_CONNECTED.
		assertContains(rig.standIn.received(), 0x1D, 0x49, 0x43);
		// The model is asked once, so no second reply can land in the next request's.
		Thread.sleep(200);
		byte[] received = rig.standIn.received();
		// Searches past the first 1D 49 43 for another; -1 means no second query went out in the
		// 200 ms waited.
		assertEquals(-1, indexOf(Arrays.copyOfRange(received, indexOf(received, bytes(0x1D, 0x49, 0x43)) + 1, received.length), bytes(0x1D, 0x49, 0x43)));

		int mark = rig.mark();
		rig.printer.disconnect();
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
		// awaitReceived returns all bytes after the mark, so disconnect sends exactly 1D 61 00:
		// the command automateStatusBack(true) sends with FF.
		assertArrayEquals(bytes(0x1D, 0x61, 0x00), rig.awaitReceived(mark, 0x1D, 0x61, 0x00));
	}

	@Test
	public void unknownModelDisconnectsAndShutDownEnds() throws Exception {
		rig = new PrinterRig("XYZ-1000");
		rig.standIn.listen(0);
		rig.printer.connect("127.0.0.1", rig.standIn.getPort(), 5000);
		rig.await(BixolonPrinter.MESSAGE_DEVICE_NAME, 0);
		// An unknown model reaches STATE_NONE right after the device name, without
		// STATE_CONNECTED.
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);

		// The connect timeout runs out after shutDown, and nothing fails on the timer's thread.
		PrinterRig other = new PrinterRig("SRP-350III");
		other.standIn.listen(0);
		// With a 1000 ms timeout and 1500 ms of sleep after shutDown, the timer runs out while the
		// printer is already shut down.
		other.printer.connect("127.0.0.1", other.standIn.getPort(), 1000);
		other.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED);
		List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Gathers exceptions from every thread. The old handler is restored in finally so later
		// tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			other.printer.shutDown();
			other.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
			Thread.sleep(1500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		assertEquals(Collections.emptyList(), uncaught);
		other.standIn.close();
	}

	@Test
	public void connectTimesOutWhenTheModelQueryIsNotAnswered() throws Exception {
		// Accepts the connection but never answers; it listens on loopback with a backlog of one.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			rig = new PrinterRig("SPP-R200II");
			rig.printer.connect("127.0.0.1", silent.getLocalPort(), 1000);
			try (Socket accepted = silent.accept()) {
				rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
				InputStream in = accepted.getInputStream();
				// The first byte sent is 0x1D, so a query went out before the timeout ended the
				// connection.
				assertEquals(0x1D, in.read());
			}
		}
	}

	@Test
	public void findNetworkPrintersReportsTheOneThatAnswers() throws Exception {
		System.setProperty("printer.network.base", "127.0.0.1");
		StandInPrinter standIn = new StandInPrinter("SPP-R200II", null);
		standIn.listen(9100);
		try {
			rig = new PrinterRig("SPP-R200II");
			rig.printer.findNetworkPrinters(1500);
			Message found = rig.await(BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET, 0);
			assertEquals(Collections.singleton("127.0.0.1"), found.obj);
		} finally {
			standIn.close();
		}
	}

	@Test
	public void printTextWithAttributesCodePagesAndLocale() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		BixolonPrinter printer = rig.printer;
		int mark = rig.mark();
		printer.printText("AB", BixolonPrinter.ALIGNMENT_CENTER, BixolonPrinter.TEXT_ATTRIBUTE_FONT_B | BixolonPrinter.TEXT_ATTRIBUTE_UNDERLINE1
				| BixolonPrinter.TEXT_ATTRIBUTE_EMPHASIZED | BixolonPrinter.TEXT_ATTRIBUTE_REVERSE | BixolonPrinter.TEXT_ATTRIBUTE_REVERSE_ORDER,
				BixolonPrinter.TEXT_SIZE_HORIZONTAL2 | BixolonPrinter.TEXT_SIZE_VERTICAL3, false);
		printer.printText("k", BixolonPrinter.ALIGNMENT_RIGHT, BixolonPrinter.TEXT_ATTRIBUTE_FONT_C | BixolonPrinter.TEXT_ATTRIBUTE_UNDERLINE2, 0, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		// Traced: each attribute has its own command, sent with 1 or 2 when set and 0 when not.
		// Center and right give 1B 61 1 and 1B 61 2; font B and font C give 1B 4D 1 and 1B 4D 2.
		// The sizes arrive as one byte, 0x12, after 1D 21, and 'AB' is sent reversed. The final
		// true appends 1D 49 42.
		assertArrayEquals(bytes(0x1B, 0x61, 1, 0x1B, 0x4D, 1, 0x1B, 0x2D, 1, 0x1B, 0x45, 1, 0x1D, 0x42, 1, 0x1D, 0x21, 0x12, 'B', 'A',
				0x1B, 0x61, 2, 0x1B, 0x4D, 2, 0x1B, 0x2D, 2, 0x1B, 0x45, 0, 0x1D, 0x42, 0, 0x1D, 0x21, 0, 'k', 0x1D, 0x49, 0x42),
				rig.since(mark));

		// A Korean locale without a code page encodes EUC-KR; a code page set by setSingleByteFont
		// or setDoubleByteEncodeing wins.
		mark = rig.mark();
		printer.printText("\uac00", 0, 0, 0, Locale.KOREA, false);
		printer.setSingleByteFont(BixolonPrinter.CODE_PAGE_1252_LATIN1);
		printer.printText("\u00e9", 0, 0, 0, Locale.KOREA, false);
		printer.setDoubleByteEncodeing(BixolonPrinter.DOUBLE_BYTE_FONT_GB18030);
		printer.printText("\u4e2d", 0, 0, 0, false);
		// Waiting for the last job's D6 D0 means all three jobs have arrived.
		byte[] received = rig.awaitReceived(mark, 0xD6, 0xD0);
		assertContains(received, 0x1D, 0x21, 0, 0xB0, 0xA1);
		// The Latin-1 page is selected with 1B 74 16, and é then goes out as E9, as
		// CodePageManager encodes it on page 16.
		assertContains(received, 0x1B, 0x74, 16);
		assertContains(received, 0x1D, 0x21, 0, 0xE9);

		mark = rig.mark();
		printer.printDotMatrixText("Hi", BixolonPrinter.ALIGNMENT_LEFT, BixolonPrinter.TEXT_ATTRIBUTE_FONT_B | BixolonPrinter.TEXT_ATTRIBUTE_EMPHASIZED,
				BixolonPrinter.TEXT_SIZE_HORIZONTAL2 | BixolonPrinter.TEXT_SIZE_VERTICAL2, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		// Dot-matrix text packs font B, emphasis and both double sizes into one byte, 0x39 after
		// 1B 21, and turns underline off with 1B 2D 0.
		assertArrayEquals(bytes(0x1B, 0x61, 0, 0x1B, 0x21, 0x39, 0x1B, 0x2D, 0, 'H', 'i', 0, 0, 0, 0x1D, 0x49, 0x42), rig.since(mark));
	}

	@Test
	public void paperAndMechanismCommands() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		BixolonPrinter printer = rig.printer;
		int mark = rig.mark();
		printer.lineFeed(3, false);
		printer.cutPaper(5, false);
		printer.cutPaper(false);
		printer.formFeed(false);
		printer.kickOutDrawer(BixolonPrinter.DRAWER_CONNECTOR_PIN2);
		printer.kickOutDrawer(BixolonPrinter.DRAWER_CONNECTOR_PIN5);
		printer.printSelfTest(false);
		printer.executeAutomaticCalibration();
		printer.setLabelMode();
		printer.setReceiptMode();
		printer.setPrintColor(BixolonPrinter.COLOR_RED);
		printer.initialize();
		printer.executeDirectIo(null, false);
		printer.executeDirectIo(new byte[0], true);
		printer.executeDirectIo(bytes(0x1B, 0x21, 0x00), false);
		// Traced in call order: three line feeds; 1D 56 42 5 and 1D 56 01 for the two cuts; 0C; 1B
		// 70 0 and 1B 70 1, each followed by 19 0, for pins 2 and 5; 1D 28 41 2 0 0 2 for the self
		// test; 08 4C 43, 08 4C 31 and 08 4C 30 for calibration, label mode and receipt mode; 1B
		// 72 1 for red; 1B 40; then only the third direct I/O, since null and empty data send
		// nothing.
		byte[] expected = bytes(0x0A, 0x0A, 0x0A, 0x1D, 0x56, 0x42, 5, 0x1D, 0x56, 0x01, 0x0C, 0x1B, 0x70, 0, 0x19, 0, 0x1B, 0x70, 1, 0x19, 0,
				0x1D, 0x28, 0x41, 2, 0, 0, 2, 0x08, 0x4C, 0x43, 0x08, 0x4C, 0x31, 0x08, 0x4C, 0x30, 0x1B, 0x72, 1, 0x1B, 0x40, 0x1B, 0x21, 0);
		assertArrayEquals(expected, rig.awaitReceived(mark, expected));

		printer.executeDirectIo(bytes(0x1D, 0x49, 0x42), true);
		// Direct I/O with true reports the reply under arg1 PROCESS_EXECUTE_DIRECT_IO, with its
		// bytes under the key direct_io.
		Message reply = rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_EXECUTE_DIRECT_IO);
		assertArrayEquals("_BIXOLON\0".getBytes(), reply.getData().getByteArray("direct_io"));
		// Closed here so the next rig can take its place; @After closes the second one.
		rig.close();

		// SRP-F310 opens the drawer with the real-time command.
		rig = PrinterRig.tcp("SRP-F310");
		mark = rig.mark();
		rig.printer.kickOutDrawer(BixolonPrinter.DRAWER_CONNECTOR_PIN2);
		rig.awaitReceived(mark, 0x10, 0x14, 0x01, 0x00, 0x38);
	}

	@Test
	public void statusFromTheStandInsState() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		BixolonPrinter printer = rig.printer;
		StandInPrinter standIn = rig.standIn;
		int[][] states = { { 0, StandInPrinter.PAPER_OK, BixolonPrinter.STATUS_NORMAL }, { 1, StandInPrinter.PAPER_OK, BixolonPrinter.STATUS_COVER_OPEN },
				{ 0, StandInPrinter.PAPER_NEAR_END, BixolonPrinter.STATUS_PAPER_NEAR_END }, { 0, StandInPrinter.PAPER_OUT, BixolonPrinter.STATUS_PAPER_NOT_PRESENT } };
		for (int[] state : states) {
			standIn.setCoverOpen(state[0] == 1);
			standIn.setPaper(state[1]);
			printer.getStatus();
			assertEquals(state[2], rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_STATUS).arg2);
		}

		standIn.setBattery(BixolonPrinter.STATUS_BATTERY_MIDDLE);
		printer.getBatteryStatus();
		assertEquals(BixolonPrinter.STATUS_BATTERY_MIDDLE, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BATTERY_STATUS).arg2);
		standIn.setPowerStatus(BixolonPrinter.STATUS_TPH_OVER_HEATING | BixolonPrinter.STATUS_BATTERY_LOW_VOLTAGE);
		printer.getTphThermistorStatus();
		assertEquals(BixolonPrinter.STATUS_TPH_OVER_HEATING, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_TPH_THEMISTOR_STATUS).arg2);
		printer.getPowerMode();
		assertEquals(0, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_POWER_MODE).arg2);
		printer.getBatteryVoltageStatus();
		assertEquals(BixolonPrinter.STATUS_BATTERY_LOW_VOLTAGE, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BATTERY_VOLTAGE_STATUS).arg2);
		standIn.setReceiveBufferSize(4660);
		printer.getReceiveBufferDataSize();
		assertEquals(4660, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE).arg2);

		Object[][] ids = { { BixolonPrinter.PRINTER_ID_MODEL_ID, "SPP-R200II" }, { BixolonPrinter.PRINTER_ID_TYPE_ID, "THERMAL" },
				{ BixolonPrinter.PRINTER_ID_FEATURE_ID, "MSR,SMARTCARD" }, { BixolonPrinter.PRINTER_ID_FIRMWARE_VERSION, "V1.00" },
				{ BixolonPrinter.PRINTER_ID_MANUFACTURER, "BIXOLON" }, { BixolonPrinter.PRINTER_ID_PRINTER_MODEL, "SPP-R200II" },
				{ BixolonPrinter.PRINTER_ID_CODE_PAGE, "PAGE 0" } };
		for (Object[] id : ids) {
			printer.getPrinterId((Integer) id[0]);
			Message msg = rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINTER_ID);
			assertEquals(id[1], msg.getData().getString(BixolonPrinter.KEY_STRING_PRINTER_ID));
		}
		printer.getPrinterId(BixolonPrinter.PRINTER_ID_PRODUCT_SERIAL);
		// The serial is checked only for its SN prefix.
		assertTrue(rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINTER_ID).getData().getString(BixolonPrinter.KEY_STRING_PRINTER_ID).startsWith("SN"));
	}

	@Test
	public void autoStatusBackReportsStateChanges() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		rig.printer.automateStatusBack(true);
		// Mark 0 searches everything since connecting for 1D 61 FF, the command that turns
		// automatic status on.
		rig.awaitReceived(0, 0x1D, 0x61, 0xFF);
		rig.standIn.setCoverOpen(true);
		assertEquals(BixolonPrinter.AUTO_STATUS_COVER_OPEN | BixolonPrinter.AUTO_STATUS_OFF_LINE,
				rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_AUTO_STATUS_BACK).arg2);
		rig.standIn.setCoverOpen(false);
		rig.standIn.setPaper(StandInPrinter.PAPER_OUT);
		// Closing the cover and taking out the paper arrive as two reports in that order: first 0,
		// then no paper alone.
		assertEquals(0, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_AUTO_STATUS_BACK).arg2);
		assertEquals(BixolonPrinter.AUTO_STATUS_NO_PAPER, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_AUTO_STATUS_BACK).arg2);
	}

	@Test
	public void printLogLogsThroughLogService() throws Exception {
		// printLog is static, so it is switched off in finally to keep later tests quiet.
		BixolonPrinter.printLog(true);
		try {
			rig = PrinterRig.tcp("SPP-R200II");
			assertFalse(ShadowLog.getLogsForTag("NetworkService").isEmpty());
		} finally {
			BixolonPrinter.printLog(false);
		}
		// After the log is cleared, a connection made with logging off must leave nothing under
		// the NetworkService tag.
		ShadowLog.reset();
		PrinterRig quiet = PrinterRig.tcp("SPP-R200II");
		quiet.close();
		assertTrue(ShadowLog.getLogsForTag("NetworkService").isEmpty());
	}
}
