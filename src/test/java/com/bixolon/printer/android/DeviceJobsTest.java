/*
 * Drives page mode, memory-switch settings, code pages, the double-byte font, the card reader,
 * smart card exchanges and firmware updates through the printer class over TCP rigs built by
 * PrinterRig.tcp from a model name. Requests with replies are checked through rig.await on
 * MESSAGE_READ or MESSAGE_WRITE with a process code as the second argument. Raw output is checked
 * by taking rig.mark() before a call and matching the bytes received after it. Each test holds one
 * rig at a time, closing it before building another, and close() releases the last one.
 */
package com.bixolon.printer.android;

import static com.bixolon.printer.android.PrinterRig.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.utility.Command;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Page mode, settings, double-byte font, card reader, smart card and firmware through
 * BixolonPrinter against the stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PrinterRig rig;

	@After
	public void close() throws Exception {
		// Null when a test fails before building its rig.
		if (rig != null) {
			rig.close();
		}
	}

	@Test
	public void pageMode() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		BixolonPrinter printer = rig.printer;
		int mark = rig.mark();
		// Issued before setPageMode, this area sends no bytes: the expected stream starts with the
		// page-mode command followed only by the second area.
		printer.setPrintArea(0, 0, 384, 400);
		printer.setPageMode();
		// Sent as little-endian 16-bit pairs: 8,0 and 16,0, then 300 as 0x2C,1 and 400 as 0x90,1.
		printer.setPrintArea(8, 16, 300, 400);
		printer.setPrintDirection(BixolonPrinter.DIRECTION_90_DEGREE_ROTATION);
		printer.setPrintDirection(BixolonPrinter.DIRECTION_180_DEGREE_ROTATION);
		printer.setPrintDirection(BixolonPrinter.DIRECTION_270_DEGREE_ROTATION);
		printer.setPrintDirection(BixolonPrinter.DIRECTION_0_DEGREE_ROTATION);
		// 300 again goes out as 0x2C, 1 in low-high order, and the vertical 20 as 20, 0.
		printer.setAbsolutePrintPosition(300);
		printer.setAbsoluteVerticalPrintPosition(20);
		// In page mode printText first resets alignment, font, underline, emphasis, reverse and
		// character size to 0, as the bytes before 'P' show.
		printer.printText("P", 0, 0, 0, false);
		printer.printLine(0, 10, 300, 10, 2, false);
		printer.printBox(10, 20, 100, 50, 1, false);
		printer.formFeed(false);
		// A second setPageMode after formFeed sends the page-mode command again, and
		// setStandardMode ends the stream.
		printer.setPageMode();
		printer.setStandardMode();
		byte[] expected = bytes(0x1B, 0x4C, 0x1B, 0x57, 8, 0, 16, 0, 0x2C, 1, 0x90, 1, 0x1B, 0x54, 1, 0x1B, 0x54, 2, 0x1B, 0x54, 3, 0x1B, 0x54, 0,
				0x1B, 0x24, 0x2C, 1, 0x1D, 0x24, 20, 0, 0x1B, 0x61, 0, 0x1B, 0x4D, 0, 0x1B, 0x2D, 0, 0x1B, 0x45, 0, 0x1D, 0x42, 0, 0x1D, 0x21, 0, 'P',
				0x08, 0x50, 0x4C, 0, 0, 10, 0, 0x2C, 1, 10, 0, 2, 0x08, 0x50, 0x42, 10, 0, 20, 0, 100, 0, 50, 0, 1, 0x0C, 0x1B, 0x4C, 0x1B, 0x53);
		// The received bytes are compared in full, not only searched for the expected sequence.
		assertArrayEquals(expected, rig.awaitReceived(mark, expected));
	}

	@Test
	public void speedDensityAndPowerSavingThroughTheMemorySwitches() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		BixolonPrinter printer = rig.printer;
		// The direct write sets memory switch 1 to the eight characters 01011011, the starting
		// value the later reads decode.
		printer.executeDirectIo(bytes(0x1D, 0x28, 0x45, 0x0A, 0x00, 0x03, 1, '0', '1', '0', '1', '1', '0', '1', '1'), false);
		printer.getPrintSpeed();
		// Speed is read back from switch 1 as written above, which decodes as medium.
		assertEquals(BixolonPrinter.PRINT_SPEED_MEDIUM, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINT_SPEED).arg2);
		int mark = rig.mark();
		printer.setPrintSpeed(BixolonPrinter.PRINT_SPEED_HIGH);
		// Each setter rewrites the switches, so only the presence of the memory-switch command is
		// checked, not an exact stream.
		rig.awaitReceived(mark, Command.MEMORY_SWITCH_SETTING_FUNCTION2);
		mark = rig.mark();
		printer.setPrintDensity(BixolonPrinter.PRINT_DENSITY_LIGHT);
		rig.awaitReceived(mark, Command.MEMORY_SWITCH_SETTING_FUNCTION2);
		printer.getPrintSpeed();
		assertEquals(BixolonPrinter.PRINT_SPEED_HIGH, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINT_SPEED).arg2);
		printer.getPrintDensity();
		assertEquals(BixolonPrinter.PRINT_DENSITY_LIGHT, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINT_DENSITY).arg2);
		// Only the first four characters changed, from 0101 to 1000; the last four, 1011, are
		// those of the direct write.
		assertEquals("the switch's other characters stay", "10001011", rig.standIn.getMemorySwitch(1));

		printer.setPowerSavingMode(true, 60);
		printer.getPowerSavingMode();
		assertEquals(60, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_POWER_SAVING_MODE).arg2);
		// Disabling reads back as 0 whatever time is passed.
		printer.setPowerSavingMode(false, 60);
		printer.getPowerSavingMode();
		assertEquals(0, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_POWER_SAVING_MODE).arg2);
	}

	@Test
	public void codePageOfTheSrp275() throws Exception {
		rig = PrinterRig.tcp("SRP-275");
		BixolonPrinter printer = rig.printer;
		printer.getBsCodePage();
		Message page = rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BS_CODE_PAGE);
		assertEquals("Page 0 437(USA, standard Europe)", page.getData().getString(BixolonPrinter.KEY_STRING_CODE_PAGE));
		// The reader is put in read mode before the code page is written, so the swipe that
		// follows has a reader waiting.
		printer.setMsrReaderMode();
		int mark = rig.mark();
		printer.setBsCodePage(BixolonPrinter.CODE_PAGE_1252_LATIN1);
		rig.awaitReceived(mark, Command.BS_MEMORY_SWITCH_SETTING_FUNCTION2);
		// Writing the switches ends the process, so a card read that follows is reported.
		rig.standIn.swipeCard("%B1^X^1?", null, null);
		rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_MSR_TRACK);
		printer.getBsCodePage();
		page = rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BS_CODE_PAGE);
		// Page 16 is the 1252 entry that setBsCodePage chose.
		assertEquals("Page 16 1252 (Latin I)", page.getData().getString(BixolonPrinter.KEY_STRING_CODE_PAGE));
		rig.close();

		// The second model is expected to send nothing for the code-page request and post no
		// reply.
		rig = PrinterRig.tcp("SPP-R200II");
		mark = rig.mark();
		rig.printer.getBsCodePage();
		// The wait lasts 500 ms and fails if a read message arrives; since(mark) then shows that
		// no bytes were sent.
		rig.assertNoMessage(BixolonPrinter.MESSAGE_READ, 500);
		assertEquals(0, rig.since(mark).length);
	}

	@Test
	public void doubleByteFontWithoutFontAssetsReportsItsMessage() throws Exception {
		rig = PrinterRig.tcp("SRP-350III");
		// Both models post the same MESSAGE_WRITE for this process, so the call completes even
		// with no font assets to load.
		rig.printer.setDoubleByteFont(BixolonPrinter.DOUBLE_BYTE_FONT_KS5601);
		rig.await(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT);
		rig.close();
		rig = PrinterRig.tcp("SPP-R200II");
		rig.printer.setDoubleByteFont(BixolonPrinter.DOUBLE_BYTE_FONT_KS5601);
		rig.await(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT);
	}

	@Test
	public void cardReader() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		BixolonPrinter printer = rig.printer;
		printer.setMsrReaderMode();
		printer.getMsrMode();
		// Read mode reports the track 1-2-3 command mode.
		assertEquals(BixolonPrinter.MSR_MODE_TRACK123_COMMAND, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_MSR_MODE).arg2);
		rig.standIn.swipeCard("%B4000123456789010^CARD/TEST^2912?", ";4000123456789010=2912?", null);
		Bundle tracks = rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_MSR_TRACK).getData();
		assertArrayEquals("%B4000123456789010^CARD/TEST^2912?".getBytes(), tracks.getByteArray(BixolonPrinter.KEY_STRING_MSR_TRACK1));
		assertArrayEquals(";4000123456789010=2912?".getBytes(), tracks.getByteArray(BixolonPrinter.KEY_STRING_MSR_TRACK2));
		// A track passed as null comes back with no array under its key.
		assertNull(tracks.getByteArray(BixolonPrinter.KEY_STRING_MSR_TRACK3));

		printer.cancelMsrReaderMode();
		printer.getMsrMode();
		assertEquals(BixolonPrinter.MSR_MODE_NOT_USED, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_MSR_MODE).arg2);
		rig.standIn.swipeCard("%B1^X^1?", null, null);
		// After cancelling, a swipe posts no read message within 500 ms.
		rig.assertNoMessage(BixolonPrinter.MESSAGE_READ, 500);
	}

	@Test
	public void smartCard() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		BixolonPrinter printer = rig.printer;
		// The card is inserted before power-up; the bytes given here come back as the power-up
		// reply's obj.
		rig.standIn.insertSmartCard(bytes(0x3B, 0x02, 0x14, 0x50));
		printer.powerUpSmartCard();
		Message reply = rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_SMART_CARD_POWER_UP);
		assertEquals(BixolonPrinter.SMART_CARD_STATUS_CODE_COMMAND_SUCCESSFUL, reply.arg2);
		assertArrayEquals(bytes(0x3B, 0x02, 0x14, 0x50), (byte[]) reply.obj);
		// The reply's obj is the full response: two data bytes followed by 0x90 0x00.
		printer.exchangeApdu(bytes(0x00, 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00));
		assertArrayEquals(bytes(0x3F, 0x00, 0x90, 0x00), (byte[]) rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_SMART_CARD_EXCHANGE_APDU).obj);
		printer.getSmartCardStatus();
		assertArrayEquals(bytes(BixolonPrinter.SMART_CARD_STATUS_BIT_POWER_5V | BixolonPrinter.SMART_CARD_STATUS_BIT_POWERED | BixolonPrinter.SMART_CARD_STATUS_BIT_INSERTED),
				(byte[]) rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_SMART_CARD_STATUS).obj);
		printer.selectSmartCard(BixolonPrinter.SMART_CARD_SELECT_SAM1);
		// Select replies with a null obj, so the chosen slot is read back from rig.standIn
		// instead.
		assertNull(rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_SMART_CARD_SELECT).obj);
		assertEquals(BixolonPrinter.SMART_CARD_SELECT_SAM1, rig.standIn.getSmartCardSelected());
		printer.changeOperatingMode(BixolonPrinter.SMART_CARD_MODE_TPDU);
		rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_SMART_CARD_CHANGE_MODE);
		assertEquals(BixolonPrinter.SMART_CARD_MODE_TPDU, rig.standIn.getSmartCardMode());
		printer.powerDownSmartCard();
		assertEquals(0, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_SMART_CARD_POWER_DOWN).arg2);
		// After power-down an exchange yields the card-not-present status in arg2 rather than
		// response data.
		printer.exchangeApdu(bytes(0x00, 0xB0, 0x00, 0x00, 0x00));
		assertEquals(BixolonPrinter.SMART_CARD_STATUS_CODE_CARD_NOT_PRESENT, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_SMART_CARD_EXCHANGE_APDU).arg2);
	}

	@Test
	public void firmwareUpdate() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		File firmware = folder.newFile("printer.bin");
		// A short body that can be matched byte for byte in the received stream.
		Files.write(firmware.toPath(), "FIRMWARE IMAGE 1.01".getBytes());
		int mark = rig.mark();
		// From the library's looper, as from an application's main thread: the write is done before
		// its completion message is handled.
		rig.onLooper(() -> rig.printer.updateFirmware(firmware.getPath()));
		rig.await(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_UPDATE_FIRMWARE);
		assertArrayEquals("FIRMWARE IMAGE 1.01".getBytes(), rig.awaitReceived(mark, "FIRMWARE IMAGE 1.01".getBytes()));
		// A path to a file that does not exist is reported as an invalid argument.
		rig.printer.updateFirmware(new File(folder.getRoot(), "missing.bin").getPath());
		rig.await(BixolonPrinter.MESSAGE_ERROR_INVALID_ARGUMENT, 0);
	}
}
