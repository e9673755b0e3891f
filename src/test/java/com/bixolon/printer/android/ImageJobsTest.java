/*
 * Prints barcodes, bitmaps, dot-matrix images, PDF pages and NV images through the printer class
 * over TCP rigs, then takes the received bytes apart to check them. commands() splits the stream
 * with StandInPrinter.commandLength, raster() and bands() pick out the GS v commands, and rows()
 * unpacks their bit data into strings of '#' and '.'. Images are drawn by halfBlack() and compared
 * with halfRow() at the expected width. printed() ties these together: it marks the stream, runs
 * one print, waits for MESSAGE_PRINT_COMPLETE and returns the rows sent since the mark.
 */
package com.bixolon.printer.android;

import static com.bixolon.printer.android.PrinterRig.assertContains;
import static com.bixolon.printer.android.PrinterRig.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.standin.StandInPrinter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Barcodes, images, PDF pages and NV images through BixolonPrinter against the stand-in printer:
 * what it received is decoded back into what was asked for.
 */
@RunWith(PdfLibraryTestRunner.class)
public class ImageJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PrinterRig rig;

	@After
	public void close() throws Exception {
		if (rig != null) {
			rig.close();
		}
	}

	/** The commands in the bytes, as the stand-in printer splits them. */
	static List<byte[]> commands(byte[] received) {
		List<byte[]> commands = new ArrayList<byte[]>();
		// Each step advances p by the length commandLength reports for the command starting at p,
		// so the copies cover the stream in order with no gaps.
		for (int p = 0, length; p < received.length; p += length) {
			length = StandInPrinter.commandLength(received, p);
			commands.add(Arrays.copyOfRange(received, p, p + length));
		}
		return commands;
	}

	/** The rows of every GS v 0 band in the bytes, top to bottom, as strings of '#' and '.'. */
	static List<String> raster(byte[] received) {
		List<String> rows = new ArrayList<String>();
		for (byte[] command : commands(received)) {
			// Only bands with the third byte 0x30 are unpacked; the compressed 0x31 form is
			// rebuilt by hand in the dither test.
			if (command[0] == 0x1D && command[1] == 0x76 && command[2] == 0x30) {
				// Bit data starts after an eight-byte header; the width in bytes is little-endian
				// at offsets 4 and 5, e.g. 8, 0 for a 64-dot row.
				rows.addAll(rows(Arrays.copyOfRange(command, 8, command.length), (command[4] & 0xFF) | (command[5] & 0xFF) << 8));
			}
		}
		return rows;
	}

	static List<String> rows(byte[] data, int rowBytes) {
		List<String> rows = new ArrayList<String>();
		// Only whole rows are read, so trailing bytes short of rowBytes are dropped; bits run from
		// the high bit of each byte, so 0xF0 reads as ####.....
		for (int y = 0; y < data.length / rowBytes; y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < rowBytes * 8; x++) {
				row.append((data[y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0 ? '#' : '.');
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/** A bitmap whose left half is black and right half white. */
	static Bitmap halfBlack(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// width / 2 rounds down, and halfRow uses the same split, so the two always agree
				// on where the black half ends.
				bitmap.setPixel(x, y, x < width / 2 ? Color.BLACK : Color.WHITE);
			}
		}
		return bitmap;
	}

	static String halfRow(int width) {
		StringBuilder row = new StringBuilder();
		for (int x = 0; x < width; x++) {
			row.append(x < width / 2 ? '#' : '.');
		}
		return row.toString();
	}

	/**
	 * The mark is taken before the job, so the returned rows come from this print alone.
	 */
	private List<String> printed(Runnable print) throws InterruptedException {
		int mark = rig.mark();
		print.run();
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		return raster(rig.since(mark));
	}

	@Test
	public void barcodesOfEverySymbology() throws Exception {
		rig = PrinterRig.tcp("SRP-350III");
		final BixolonPrinter printer = rig.printer;
		Object[][] symbols = { { BixolonPrinter.BAR_CODE_UPC_A, "01234567890" }, { BixolonPrinter.BAR_CODE_UPC_E, "01234567890" },
				{ BixolonPrinter.BAR_CODE_EAN13, "490123456789" }, { BixolonPrinter.BAR_CODE_EAN8, "1234567" },
				{ BixolonPrinter.BAR_CODE_CODE39, "CODE 39" }, { BixolonPrinter.BAR_CODE_ITF, "1234" },
				{ BixolonPrinter.BAR_CODE_CODABAR, "A1234B" }, { BixolonPrinter.BAR_CODE_CODE93, "code93" },
				{ BixolonPrinter.BAR_CODE_CODE128, "{Bcode128" } };
		for (Object[] symbol : symbols) {
			int mark = rig.mark();
			String data = (String) symbol[1];
			// Right alignment, height 100, width 3 and HRI below are each sent before the barcode
			// command, in the order the expected prefix lists.
			printer.print1dBarcode(data, (Integer) symbol[0], BixolonPrinter.ALIGNMENT_RIGHT, 3, 100, BixolonPrinter.HRI_CHARACTERS_BELOW_BAR_CODE, true);
			rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
			// The prefix is 14 fixed bytes plus the type and the length, 16 in all, followed by
			// the data; copyOf sizes the array for the data that arraycopy then fills, and only
			// that many leading received bytes are compared, so anything after the data is
			// ignored.
			byte[] expected = Arrays.copyOf(bytes(0x1B, 0x61, 2, 0x1D, 0x68, 100, 0x1D, 0x77, 3, 0x1D, 0x48, 2, 0x1D, 0x6B, (Integer) symbol[0], data.length()), 16 + data.length());
			System.arraycopy(data.getBytes(), 0, expected, 16, data.length());
			assertArrayEquals(symbol[0].toString(), expected, Arrays.copyOf(rig.since(mark), expected.length));
		}
		int mark = rig.mark();
		// Letters in EAN8 data are rejected with MESSAGE_ERROR_INVALID_ARGUMENT.
		printer.print1dBarcode("12AB", BixolonPrinter.BAR_CODE_EAN8, BixolonPrinter.ALIGNMENT_LEFT, 3, 100, 0, false);
		rig.await(BixolonPrinter.MESSAGE_ERROR_INVALID_ARGUMENT, 0);
		// An unknown type, 99, is dropped as well: the checks below find neither "12AB" nor "1234"
		// among the bytes sent after the mark.
		printer.print1dBarcode("1234", 99, BixolonPrinter.ALIGNMENT_LEFT, 3, 100, 0, false);
		printer.printPdf417("PDF417", BixolonPrinter.ALIGNMENT_CENTER, 3, 4, false);
		printer.printQrCode("QR1", BixolonPrinter.ALIGNMENT_RIGHT, BixolonPrinter.QR_CODE_MODEL2, 4, false);
		printer.printQrCode("QR2", BixolonPrinter.ALIGNMENT_LEFT, BixolonPrinter.QR_CODE_MODEL2, 5, BixolonPrinter.QR_CODE_ERROR_CORRECTION_LEVEL_H, false);
		printer.printQrCode("QR3", BixolonPrinter.ALIGNMENT_LEFT, BixolonPrinter.QR_CODE_MODEL1, 0, false);
		printer.printQrCode("QR4", BixolonPrinter.ALIGNMENT_LEFT, BixolonPrinter.QR_CODE_MODEL2, 32, false);
		printer.printMaxiCode("MAXI", BixolonPrinter.ALIGNMENT_CENTER, BixolonPrinter.MAXI_CODE_MODE4, false);
		printer.printDataMatrix("DM", BixolonPrinter.ALIGNMENT_RIGHT, 3, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		byte[] received = rig.since(mark);
		// The first byte after the mark is the PDF417 job's alignment command, so the two rejected
		// barcodes sent nothing before it.
		assertEquals(0x1B, received[0]);
		assertContains(received, 0x1B, 0x61, 1, 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x43, 3);
		assertContains(received, 0x1D, 0x28, 0x6B, 9, 0, 0x30, 0x50, 0x30, 'P', 'D', 'F', '4', '1', '7', 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x51, 0x30);
		assertContains(received, 0x1B, 0x61, 2, 0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x30);
		// Level H is sent as 0x33, while the calls without a level send 0x30.
		assertContains(received, 0x1B, 0x61, 0, 0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 5, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x33);
		// QR3 sends model 1 as 0x31 and its module size 0 unchanged.
		assertContains(received, 0x31, 0x41, 0x31, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x30);
		// A module size of 32 is also passed through unchanged.
		assertContains(received, 0x31, 0x41, 0x32, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 32, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x30);
		assertContains(received, 0x1B, 0x61, 1, 0x1D, 0x28, 0x6B, 3, 0, 0x32, 0x41, 0x34, 0x1D, 0x28, 0x6B, 7, 0, 0x32, 0x50, 0x30, 'M', 'A', 'X', 'I');
		assertContains(received, 0x1B, 0x61, 2, 0x1D, 0x28, 0x6B, 3, 0, 0x36, 0x42, 3, 0x1D, 0x28, 0x6B, 5, 0, 0x36, 0x50, 0x30, 'D', 'M');
		assertFalse(new String(received, "ISO-8859-1").contains("12AB"));
		assertFalse(new String(received, "ISO-8859-1").contains("1234"));

		// The seven-argument form takes the symbol version: too much data for version 1 is sent,
		// then reported.
		mark = rig.mark();
		printer.printQrCode("THIS IS MORE THAN VERSION 1 HOLDS", BixolonPrinter.ALIGNMENT_CENTER, BixolonPrinter.QR_CODE_MODEL2, 4,
				BixolonPrinter.QR_CODE_ERROR_CORRECTION_LEVEL_L, 1, false);
		rig.await(BixolonPrinter.MESSAGE_ERROR_INVALID_ARGUMENT, 0);
		// The whole data is still sent, as the end of the string shows in the received bytes.
		rig.awaitReceived(mark, "VERSION 1 HOLDS".getBytes());
	}

	@Test
	public void bitmapWidthsFromFileAndBitmap() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		BufferedImage image = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, x < 32 ? 0x000000 : 0xFFFFFF);
			}
		}
		final File png = folder.newFile("half.png");
		ImageIO.write(image, "png", png);
		final Bitmap bitmap = halfBlack(64, 16);

		// BITMAP_WIDTH_NONE keeps the file's own 64-dot width and 16 rows.
		List<String> rows = printed(() -> rig.printer.printBitmap(png.getPath(), BixolonPrinter.ALIGNMENT_CENTER, BixolonPrinter.BITMAP_WIDTH_NONE, 50, true));
		assertEquals(16, rows.size());
		assertEquals(halfRow(64), rows.get(0));
		rows = printed(() -> rig.printer.printBitmap(bitmap, BixolonPrinter.ALIGNMENT_LEFT, BixolonPrinter.BITMAP_WIDTH_FULL, 50, true));
		// BITMAP_WIDTH_FULL scales 64 dots to 384, so the height scales by 6 as well: 16 × 6 = 96
		// rows.
		assertEquals(96, rows.size());
		assertEquals(halfRow(384), rows.get(95));
		rows = printed(() -> rig.printer.printBitmap(bitmap, BixolonPrinter.ALIGNMENT_LEFT, 128, 50, true));
		// A width of 128 doubles the bitmap, so its 16 rows become 32, all the same half-black
		// row.
		assertEquals(Arrays.asList(halfRow(128)), new ArrayList<String>(new java.util.HashSet<String>(rows)));
		assertEquals(32, rows.size());
		rows = printed(() -> rig.printer.printBitmap(bitmap, BixolonPrinter.ALIGNMENT_LEFT, 1000, 50, true));
		// A width of 1000 is beyond the page and ends up at the same 384 dots as full width.
		assertEquals(halfRow(384), rows.get(0));
	}

	@Test
	public void tallImagesGoInBands() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		final Bitmap tall = halfBlack(16, 1700);
		int mark = rig.mark();
		rig.printer.printBitmap(tall, BixolonPrinter.ALIGNMENT_LEFT, BixolonPrinter.BITMAP_WIDTH_NONE, 50, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		// 1700 rows go out as one 1662-row band and a 38-row remainder, 1662 + 38 = 1700.
		assertEquals(Arrays.asList(1662, 38), bands(rig.since(mark)));
		assertEquals(1700, raster(rig.since(mark)).size());
		// A height of exactly one band is that band alone.
		mark = rig.mark();
		rig.printer.printBitmap(halfBlack(16, 1662), BixolonPrinter.ALIGNMENT_LEFT, BixolonPrinter.BITMAP_WIDTH_NONE, 50, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		assertEquals(Arrays.asList(1662), bands(rig.since(mark)));
		rig.close();

		rig = PrinterRig.tcp("SPP-R400");
		mark = rig.mark();
		rig.printer.printBitmap(halfBlack(16, 200), BixolonPrinter.ALIGNMENT_LEFT, BixolonPrinter.BITMAP_WIDTH_NONE, 50, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		// This model splits at 80 rows, so 200 rows become 80, 80 and 40.
		assertEquals(Arrays.asList(80, 80, 40), bands(rig.since(mark)));
	}

	/** The height of every GS v 0 band in the bytes. */
	private static List<Integer> bands(byte[] bytes) {
		List<Integer> bands = new ArrayList<Integer>();
		for (byte[] command : commands(bytes)) {
			if (command[0] == 0x1D && command[1] == 0x76) {
				// The height is little-endian at offsets 6 and 7; unlike raster(), any GS v
				// command is counted, compressed or not.
				bands.add((command[6] & 0xFF) | (command[7] & 0xFF) << 8);
			}
		}
		return bands;
	}

	@Test
	public void ditherCompressBytesAndMonoPixels() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		final Bitmap bitmap = halfBlack(64, 16);
		List<String> rows = printed(() -> rig.printer.printBitmap(bitmap, BixolonPrinter.ALIGNMENT_LEFT, 64, 50, true, false, true));
		// Only the middle row, 8 of 16, is compared for this call.
		assertEquals(halfRow(64), rows.get(8));

		int mark = rig.mark();
		rig.printer.printBitmap(bitmap, BixolonPrinter.ALIGNMENT_RIGHT, 64, 50, false, true, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		List<byte[]> commands = commands(rig.since(mark));
		assertArrayEquals(bytes(0x1B, 0x61, 2), commands.get(0));
		byte[] rle = commands.get(1);
		// The compressed form, 0x31, keeps the same header layout: 8 bytes wide and 16 rows high.
		assertArrayEquals(bytes(0x1D, 0x76, 0x31, 0, 8, 0, 16, 0), Arrays.copyOf(rle, 8));
		java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
		// From offset 12 the bytes are taken in pairs of count then value, and each value is
		// repeated count times to rebuild the packed rows, 8 bytes to a row.
		for (int i = 12; i < rle.length; i += 2) {
			for (int n = 0; n < (rle[i] & 0xFF); n++) {
				packed.write(rle[i + 1]);
			}
		}
		assertEquals(Arrays.asList(halfRow(64)), new ArrayList<String>(new java.util.HashSet<String>(rows(packed.toByteArray(), 8))));

		mark = rig.mark();
		// Raw bytes with width 8 and height 2 give one byte per row, so the header reads 1, 0 and
		// 2, 0 and the two bytes follow as given.
		rig.printer.printBitmap(bytes(0xF0, 0x0F), BixolonPrinter.ALIGNMENT_CENTER, 8, 2, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		assertArrayEquals(bytes(0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 1, 0, 2, 0, 0xF0, 0x0F), Arrays.copyOf(rig.since(mark), 13));
		// An image this large is refused with the NV memory capacity error instead of being sent.
		rig.printer.printBitmap(new byte[196481], BixolonPrinter.ALIGNMENT_CENTER, 8, 24561, false);
		rig.await(BixolonPrinter.MESSAGE_ERROR_NV_MEMORY_CAPACITY, 0);

		rig.printer.getMonoPixels(bitmap, 32, 50);
		// The reply's arg1 is the requested width, 32, and arg2 the height, 8: scaling the 64×16
		// bitmap to 32 dots halves both sides.
		Message mono = rig.await(BixolonPrinter.MESSAGE_COMPLETE_PROCESS_BITMAP, 32);
		assertEquals(8, mono.arg2);
		assertEquals(Arrays.asList(halfRow(32)), new ArrayList<String>(new java.util.HashSet<String>(
				rows(mono.getData().getByteArray(BixolonPrinter.KEY_STRING_MONO_PIXELS), 4))));
	}

	@Test
	public void dotMatrixBitmapsByModel() throws Exception {
		rig = PrinterRig.tcp("SRP-275");
		int mark = rig.mark();
		rig.printer.printDotMatrixBitmap(halfBlack(16, 8), BixolonPrinter.ALIGNMENT_LEFT, 16, 50, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		// This model gets line spacing 8 and ESC * mode 1 with width 16, 0; its first column is
		// the single byte 0xFF, all 8 dots black.
		assertContains(rig.since(mark), 0x1B, 0x33, 8, 0x1B, 0x2A, 1, 16, 0, 0xFF);
		rig.close();

		rig = PrinterRig.tcp("SPP-R200II");
		mark = rig.mark();
		rig.printer.printDotMatrixBitmap(halfBlack(16, 8), BixolonPrinter.ALIGNMENT_LEFT, 16, 50, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		// This model uses spacing 24 and mode 33 with three bytes per column: the 8-row image
		// fills only the first byte, leaving 0, 0.
		assertContains(rig.since(mark), 0x1B, 0x33, 24, 0x1B, 0x2A, 33, 16, 0, 0xFF, 0, 0);
	}

	@Test
	public void pdfPagePrintsAsBitmap() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		File pdf = folder.newFile("page.pdf");
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(200, 100));
			document.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.addRect(0, 0, 100, 100);
				content.fill();
			}
			document.save(pdf);
		}
		// Maps the pdf extension to its MIME type so printPdf can identify the file.
		org.robolectric.Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		final String path = pdf.getPath();
		List<String> rows = printed(() -> rig.printer.printPdf(path, 1, 50, false, false, true));
		// The 200-by-100-point page is scaled to 384 dots wide, giving 192 rows, and its filled
		// left half shows as halfRow(384).
		assertEquals(192, rows.size());
		assertEquals(halfRow(384), rows.get(96));

		File text = folder.newFile("page.txt");
		int mark = rig.mark();
		// A file with a .txt extension is not printed: no completion message arrives and no bytes
		// are sent.
		rig.printer.printPdf(text.getPath(), 1, 50, false, false, true);
		rig.assertNoMessage(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 500);
		assertEquals(0, rig.since(mark).length);
	}

	@Test
	public void nvImagesAreDefinedListedPrintedAndRemoved() throws Exception {
		rig = PrinterRig.tcp("SPP-R200II");
		BixolonPrinter printer = rig.printer;
		// Key 32 is defined before key 7, yet the codes come back here as 7, 32.
		printer.defineNvImage(halfBlack(64, 16), 64, 50, 32);
		rig.await(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_DEFINE_NV_IMAGE);
		printer.defineNvImage(halfBlack(64, 16), 64, 50, 7);
		rig.await(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_DEFINE_NV_IMAGE);
		printer.getDefinedNvImageKeyCodes();
		assertArrayEquals(new int[] { 7, 32 }, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_NV_IMAGE_KEY_CODES)
				.getData().getIntArray(BixolonPrinter.NV_IMAGE_KEY_CODES));

		int mark = rig.mark();
		printer.printNvImage(32, true);
		rig.await(BixolonPrinter.MESSAGE_PRINT_COMPLETE, 0);
		// Key 32 appears in the print command as the characters '3' and '2'.
		assertContains(rig.since(mark), 0x1D, 0x28, 0x4C, 6, 0, 0x30, 0x45, '3', '2', 1, 1);

		printer.removeNvImage(32);
		rig.await(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_REMOVE_NV_IMAGE);
		printer.getDefinedNvImageKeyCodes();
		assertArrayEquals(new int[] { 7 }, rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_NV_IMAGE_KEY_CODES)
				.getData().getIntArray(BixolonPrinter.NV_IMAGE_KEY_CODES));
		printer.removeAllNvImage();
		rig.await(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_REMOVE_NV_IMAGE);
		printer.getDefinedNvImageKeyCodes();
		// With nothing defined, the reply carries no data bundle at all.
		assertTrue(rig.await(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_NV_IMAGE_KEY_CODES).peekData() == null);

		// A full-width 1400-row image exceeds NV memory and is reported instead of stored.
		printer.defineNvImage(halfBlack(384, 1400), BixolonPrinter.BITMAP_WIDTH_FULL, 50, 5);
		rig.await(BixolonPrinter.MESSAGE_ERROR_NV_MEMORY_CAPACITY, 0);
	}
}
