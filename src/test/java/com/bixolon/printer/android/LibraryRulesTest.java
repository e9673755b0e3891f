/*
 * Checks the library's conversions without a printer: text to code-page bytes and page-select
 * commands, barcode and QR data checks, bitmaps to dot bytes, run-length compression, memory
 * switch values and card reader frames. The last two tests feed read messages straight into a
 * PrinterHandler and check the messages it sends the application, which handler() collects in the
 * shared received list.
 */
package com.bixolon.printer.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.print.BarCodeManager;
import com.bixolon.printer.print.BitmapManager;
import com.bixolon.printer.print.RunLengthEncoding;
import com.bixolon.printer.property.CodePageManager;
import com.bixolon.printer.property.MsrManager;
import com.bixolon.printer.property.PropertyManager;
import com.bixolon.printer.service.PrinterHandler;
import com.bixolon.printer.service.ServiceManager;
import com.bixolon.printer.utility.Command;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The rules the Android library's jobs rest on: encodings, barcode data, dots, compression,
 * memory switches, card frames and auto status frames.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	/**
	 * Narrows each int to a byte, so values from 0x80 to 0xFF can be written unsigned: 0xE9
	 * becomes the byte -23.
	 */
	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	@Test
	public void codePagesEncodeAndSelect() throws Exception {
		// The third argument is the code page. In a single-byte page each character becomes one
		// byte: on page 42 the first character gives 0x80 and the second 'a'.
		assertArrayEquals(bytes(0x80), CodePageManager.getBytes("\u00c7", Locale.US, 0));
		assertArrayEquals(bytes(0xE9), CodePageManager.getBytes("\u00e9", Locale.US, 16));
		assertArrayEquals(bytes(0x80), CodePageManager.getBytes("\u0410", Locale.US, 17));
		assertArrayEquals(bytes(0x80, 'a'), CodePageManager.getBytes("\u1780a", Locale.US, 42));
		assertArrayEquals(bytes(0xA8, 0xB8), CodePageManager.getBytes("\u0103\u00e1", Locale.US, -2));
		assertArrayEquals(bytes(0xB0, 0xA1), CodePageManager.getBytes("\uac00", Locale.US, CodePageManager.DOUBLE_BYTE_FONT_KOREAN));
		// No code page set: the locale picks the encoding.
		assertArrayEquals(bytes(0xB0, 0xA1), CodePageManager.getBytes("\uac00", Locale.KOREA, -1));
		assertArrayEquals(bytes(0x82, 0xA0), CodePageManager.getBytes("\u3042", Locale.JAPAN, -1));
		// A Hindi locale with no page gives two bytes even for A, the first of them zero.
		assertArrayEquals(bytes(0x00, 'A'), CodePageManager.getBytes("A", new Locale("hi"), -1));

		// The boolean asks for a double-byte command. A double-byte font asked for without it, or
		// page 6, has no command and gives null.
		assertArrayEquals(Command.KS5601, CodePageManager.getCodePageCommand(CodePageManager.DOUBLE_BYTE_FONT_KOREAN, true));
		assertArrayEquals(Command.BIG5_GB2312, CodePageManager.getCodePageCommand(CodePageManager.DOUBLE_BYTE_FONT_CHINESE_GB2312, true));
		assertNull(CodePageManager.getCodePageCommand(CodePageManager.DOUBLE_BYTE_FONT_KOREAN, false));
		assertNull(CodePageManager.getCodePageCommand(6, false));
		// Each single-byte select command carries the memory switch row that names its page.
		for (int page : new int[] { 0, 1, 2, 3, 4, 5, 16, 17, 18, 19, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 47 }) {
			byte[] command = CodePageManager.getCodePageCommand(page, false);
			// Bytes 1 to 8 of the command are the row passed to getSingleByteCodePageName, so each
			// listed page's command must be at least nine bytes long. Page 6 is not listed because
			// its command is null.
			String name = CodePageManager.getSingleByteCodePageName(Arrays.copyOfRange(command, 1, 9));
			assertTrue(page + ": " + name, name.startsWith("Page " + page + " "));
		}
		assertEquals("KS5601", CodePageManager.getDoubleByteCodePageName(Arrays.copyOfRange(Command.KS5601, 1, 9)));
	}

	@Test
	public void barcodesRefuseBadDataAndQrOverflows() {
		// Each row pairs a barcode type with data that get1DBarCode refuses with null, while the
		// other arguments stay 0, 2, 80 and 0.
		Object[][] refused = { { 65, "1234567890" }, { 66, "12345" }, { 67, "12345678901A" }, { 68, "123456789" }, { 69, "abc" },
				{ 70, "123" }, { 71, "1234" }, { 72, "\u00e9" }, { 73, "1" }, { 74, "1234" } };
		for (Object[] row : refused) {
			assertNull(row[0] + " " + row[1], BarCodeManager.get1DBarCode(((String) row[1]).getBytes(), (Integer) row[0], 0, 2, 80, 0));
		}
		assertNull(BarCodeManager.get1DBarCode("12345678901".getBytes(), 65, 0, 7, 80, 0));
		// Traced: the arguments 1, 3, 80 and 2 become the values of 1B 61, 1D 77, 1D 68 and 1D 48,
		// which go out in the order 1B 61, 1D 68, 1D 77, 1D 48. Then 1D 6B carries type 73 and a
		// length of 4: the two data bytes plus the prefix '{' 'B'.
		assertArrayEquals(bytes(0x1B, 0x61, 1, 0x1D, 0x68, 80, 0x1D, 0x77, 3, 0x1D, 0x48, 2, 0x1D, 0x6B, 73, 4, '{', 'B', 'a', '1'),
				BarCodeManager.get1DBarCode("a1".getBytes(), 73, 1, 3, 80, 2));

		byte[] fits = new byte[17];
		Arrays.fill(fits, (byte) 'A');
		// isOverFlow is a static flag, read right after the call it describes. With 1 as the last
		// argument, 17 bytes fit and 18 do not.
		BarCodeManager.getQrCode(fits, 0x32, 4, 0x30, 1);
		assertFalse(BarCodeManager.isOverFlow());
		BarCodeManager.getQrCode(Arrays.copyOf(fits, 18), 0x32, 4, 0x30, 1);
		assertTrue(BarCodeManager.isOverFlow());
		// 2954 zero bytes overflow even with 0 as the last argument.
		BarCodeManager.getQrCode(new byte[2954], 0x32, 4, 0x30, 0);
		assertTrue(BarCodeManager.isOverFlow());
		// Each of these changes one passing call and gets null: the second argument to 0x33, the
		// last to 15 with the second at 0x31, or the third to 17 or to 2.
		assertNull(BarCodeManager.getQrCode(fits, 0x33, 4, 0x30, 0));
		assertNull(BarCodeManager.getQrCode(fits, 0x31, 4, 0x30, 15));
		assertNull(BarCodeManager.getQrCode(fits, 0x31, 17, 0x30, 0));
		assertNull(BarCodeManager.getQrCode(fits, 0x32, 2, 0x30, 0));
	}

	@Test
	public void bitmapDotsFollowTheLevel() {
		// Both rows are the same, so each expectation has one equal byte per row, with the
		// leftmost pixel in the high bit.
		Bitmap bitmap = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
		int[] row = { Color.BLACK, Color.rgb(100, 100, 100), Color.rgb(200, 200, 200), Color.TRANSPARENT,
				Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK };
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 8; x++) {
				bitmap.setPixel(x, y, row[x]);
			}
		}
		// Height scales with the target width: 2 rows × 4 / 8 gives 1.
		assertEquals(2, BitmapManager.getBitmapHeight(bitmap, 8));
		assertEquals(1, BitmapManager.getBitmapHeight(bitmap, 4));
		// The third argument sets the level. At 50 the black pixels and the 100-gray one are dots
		// (0xC5); at 100 the gray drops out (0x85); at 0 the 200-gray one joins (0xE5). The
		// transparent and white pixels are dots at none of these levels.
		assertArrayEquals(bytes(0xC5, 0xC5), BitmapManager.bitmap2printerData(bitmap, 8, 50, 0, false));
		assertArrayEquals(bytes(0x85, 0x85), BitmapManager.bitmap2printerData(bitmap, 8, 100, 0, false));
		assertArrayEquals(bytes(0xE5, 0xE5), BitmapManager.bitmap2printerData(bitmap, 8, 0, 0, false));
		// Half width: every other column.
		assertArrayEquals(bytes(0x80), BitmapManager.bitmap2printerData(bitmap, 4, 50, 0, false));
		// 24-dot bands: line spacing, ESC * 33 with three bytes a column, line feed, spacing reset.
		byte[] band = BitmapManager.bitmap2printerData(bitmap, 8, 50, 24, false);
		// Column 0 is black in both rows, so its three bytes are 0xC0, 0, 0.
		assertArrayEquals(bytes(0x1B, 0x33, 24, 0x1B, 0x2A, 33, 8, 0, 0xC0, 0, 0), Arrays.copyOf(band, 11));
		// 8 columns × 3 bytes make the 24 in this total of 35.
		assertEquals(3 + 5 + 24 + 1 + 2, band.length);
		assertArrayEquals(bytes(0x0A, 0x1B, 0x32), Arrays.copyOfRange(band, band.length - 3, band.length));

		Bitmap gray = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		gray.eraseColor(Color.rgb(128, 128, 128));
		// A flat mid-gray 16×16 image with the last argument true. Of its 256 dots, strictly
		// between 64 and 192 must be set, so the result is neither blank nor solid.
		int dots = 0;
		for (byte b : BitmapManager.bitmap2printerData(gray, 16, 50, 0, true)) {
			dots += Integer.bitCount(b & 0xFF);
		}
		assertTrue(String.valueOf(dots), dots > 64 && dots < 192);
	}

	@Test
	public void runLengthEncodingOfKnownRuns() {
		byte[] packed = bytes(0, 0, 0, 0xFF, 0xFF, 0x0F);
		// Traced: a width of 24 dots gives 3 bytes a row, and there are 2 rows, both sent
		// little-endian after 1D 76 31 0. Next, 6, 0, 0, 0 is the four-byte length of the
		// count-then-value pairs that follow: 3 × 0, 2 × 0xFF, 1 × 0x0F.
		assertArrayEquals(bytes(0x1D, 0x76, 0x31, 0, 3, 0, 2, 0, 6, 0, 0, 0, 3, 0, 2, 0xFF, 1, 0x0F),
				RunLengthEncoding.encode(packed, 24, 2));
		byte[] longRun = new byte[300];
		// A run longer than 255 splits: 300 zeros become 255 × 0 and 45 × 0. That is four bytes,
		// as the length 4 at offset 8 shows.
		assertArrayEquals(bytes(4, 0, 0, 0, 255, 0, 45, 0), Arrays.copyOfRange(RunLengthEncoding.encode(longRun, 8, 300), 8, 16));
	}

	@Test
	public void memorySwitchRoundTrip() {
		for (int speed = 0; speed <= 2; speed++) {
			for (int density = 0; density <= 2; density++) {
				// For every speed and density from 0 to 2, the nine bytes are the first argument
				// followed by an eight-byte value from which getSpeed and getDensity read both
				// back.
				byte[] memorySwitch = PropertyManager.getMemorySwitch(1, speed, density);
				assertEquals(9, memorySwitch.length);
				assertEquals(1, memorySwitch[0]);
				byte[] value = Arrays.copyOfRange(memorySwitch, 1, 9);
				assertEquals(speed, PropertyManager.getSpeed(value));
				assertEquals(density, PropertyManager.getDensity(value));
			}
		}
	}

	@Test
	public void cardFrameIsFoundBehindOtherBytes() {
		MsrManager msr = new MsrManager();
		// Three length-prefixed tracks sit between 0x02 and 0x03: 2 'A' 'B', an empty track 0, and
		// 1 '9'.
		byte[] frame = bytes(0x02, 0x4D, 2, 'A', 'B', 0, 1, '9', 0x03);
		// Cut before its last track byte and 0x03, the frame is not taken.
		assertFalse(msr.handleMsrData(Arrays.copyOf(frame, 7)));
		byte[] junk = "_SPP-R200II\0".getBytes();
		byte[] data = Arrays.copyOf(junk, junk.length + frame.length);
		System.arraycopy(frame, 0, data, junk.length, frame.length);
		assertTrue(msr.handleMsrData(data));
		assertArrayEquals("AB".getBytes(), msr.getTrackDatas()[0]);
		// A track of length 0 is stored as null, not as an empty array.
		assertNull(msr.getTrackDatas()[1]);
		assertArrayEquals("9".getBytes(), msr.getTrackDatas()[2]);
	}

	/** What the printer handler sends the application: what, arg1 and arg2 of each message. */
	private final List<int[]> received = new ArrayList<int[]>();
	/**
	 * Set by each call to handler(), so a test can read what the handler stored in it, such as the
	 * model.
	 */
	private ServiceManager serviceManager;

	/** A printer handler with its service manager, whose messages to the application go to received. */
	private PrinterHandler handler() {
		// Bound to the main looper, so messages posted to it are delivered only when the test
		// idles that looper.
		Handler application = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(new int[] { msg.what, msg.arg1, msg.arg2 });
			}
		};
		serviceManager = new ServiceManager(7, RuntimeEnvironment.getApplication(), application, null);
		return new PrinterHandler(serviceManager, RuntimeEnvironment.getApplication(), application);
	}

	@Test
	public void autoStatusFramesReportChangedBits() {
		PrinterHandler handler = handler();
		// A byte like a frame's first, then a whole frame; then a frame in a longer array.
		byte[][] reads = { bytes(0x14, 0, 0, 0x0F), bytes(0x3C, 0, 0, 0x0F), bytes(0x14), bytes(0, 0x0C, 0x0F),
				bytes(0x14, 0x01, 0, 0x0F), bytes(0x14, 0x01, 0, 0x0E), bytes(0x14, 0x01, 0, 0x0F), bytes(0x14),
				bytes(0x3C, 0, 0, 0x0F), bytes(0x14, 0, 0, 0x0F, 0, 0, 0, 0) };
		// Each length goes in as arg1 and is the count of bytes read, so only the first four bytes
		// of the last array count.
		int[] lengths = { 4, 4, 1, 3, 4, 4, 4, 1, 4, 4 };
		for (int i = 0; i < reads.length; i++) {
			handler.handleMessage(handler.obtainMessage(BixolonPrinter.MESSAGE_READ, lengths[i], -1, reads[i]));
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Ten reads give exactly five messages, all with what 2 and arg1 6, carrying the reported
		// bits in arg2 in the order they came.
		assertEquals(5, received.size());
		assertArrayEquals(new int[] { 2, 6, 0x28 }, received.get(0));
		assertArrayEquals(new int[] { 2, 6, 0x0C }, received.get(1));
		assertArrayEquals(new int[] { 2, 6, 0x01 }, received.get(2));
		assertArrayEquals(new int[] { 2, 6, 0x28 }, received.get(3));
		assertArrayEquals(new int[] { 2, 6, 0x00 }, received.get(4));
	}

	@Test
	public void repliesAreTakenWhenWholeAndWithoutEarlierBytes() throws Exception {
		PrinterHandler handler = handler();
		// setCurrentProcess is not public, so it is reached by reflection. Each reply is
		// dispatched after setting the process it answers.
		Method process = PrinterHandler.class.getDeclaredMethod("setCurrentProcess", int.class);
		process.setAccessible(true);

		// A memory switch reply, then the first bytes of another: the second waits for its rest.
		byte[] speed = "7!01011011\0".getBytes();
		process.invoke(handler, BixolonPrinter.PROCESS_GET_PRINT_SPEED);
		handler.dispatchMessage(speed);
		process.invoke(handler, BixolonPrinter.PROCESS_GET_PRINT_SPEED);
		// The first five bytes of the same reply are held back as incomplete, so only the whole
		// reply reached the application.
		handler.dispatchMessage(Arrays.copyOf(speed, 5));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());

		// A model name shorter than the reply before it: SRP-350II is model 3502.
		process.invoke(handler, BixolonPrinter.PROCESS_CONNECTED);
		handler.dispatchMessage("_SRP-350plusIII\0".getBytes());
		process.invoke(handler, BixolonPrinter.PROCESS_CONNECTED);
		// This shorter reply is read on its own, without leftover bytes from the longer one before
		// it.
		handler.dispatchMessage("_SRP-350II\0".getBytes());
		assertEquals(3502, serviceManager.getPrinterModel());
	}
}
