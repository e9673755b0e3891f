/*
 * Writes PNG files to a temporary folder, builds PrintBitmap objects on their paths and compares
 * their validated getCommand output with expected bytes. The cases cover GS v 0 raster output, ESC
 * * bands once printerType is forced to 1, thresholding against dithering of gray, and refusals
 * 109 and 106. They also cover RotatePrint bytes and a bitmap kept in a properties slot and
 * recalled through ValidateData.
 */
package com.bixolon.printer;

import static com.bixolon.printer.ValidateDataTest.bytes;
import static com.bixolon.printer.ValidateDataTest.properties;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.bixolon.common.BXLException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Bitmap commands from an image file; rotation and bitmap slots.
 */
public class PrintBitmapTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An image whose left half is the given color and whose right half is white. */
	private String image(int width, int height, Color left) throws Exception {
		// RGB with no alpha, filled white, then the left width/2 columns in the given color.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(left);
		graphics.fillRect(0, 0, width / 2, height);
		File file = folder.newFile();
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	private static byte[] command(PrintBitmap bitmap, BXLPrinterProperties properties, boolean dithering) throws BXLException {
		bitmap.checkValidateParameter();
		return bitmap.getCommand(properties, dithering);
	}

	private static void assertRefused(int code, PrintBitmap bitmap) {
		try {
			bitmap.checkValidateParameter();
			fail("accepted");
		} catch (BXLException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void rasterCommandFromImageFile() throws Exception {
		// Traced: a width of 16 is 2 bytes a row (xL 2), and there are 2 rows (yL 2). Each row is
		// 0xFF for the 8 black columns and 0 for the white ones. Alignment -2 gives ESC a 1, and
		// the path may carry a file: prefix.
		byte[] command = command(new PrintBitmap("file:" + image(16, 2, Color.BLACK), 16, -2, 384), properties(12), false);
		assertArrayEquals(bytes(0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 0xFF, 0, 0xFF, 0, 0x1B, 0x61, 0), command);

		// A gray PNG with alpha is read back as a custom image type.
		ColorModel grayAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		// The same picture stored as gray plus alpha, all opaque, must give identical bytes.
		WritableRaster raster = grayAlpha.createCompatibleWritableRaster(16, 2);
		for (int x = 0; x < 16; x++) {
			raster.setPixel(x, 0, new int[] { x < 8 ? 0 : 255, 255 });
			raster.setPixel(x, 1, new int[] { x < 8 ? 0 : 255, 255 });
		}
		File file = folder.newFile();
		ImageIO.write(new BufferedImage(grayAlpha, raster, false, null), "png", file);
		assertEquals(command.length, command(new PrintBitmap(file.getPath(), 16, -2, 384), properties(12), false).length);
		assertArrayEquals(command, command(new PrintBitmap(file.getPath(), 16, -2, 384), properties(12), false));
	}

	@Test
	public void escStarBandsOnPrinterTypeOne() throws Exception {
		BXLPrinterProperties properties = properties(12);
		// Model 12 otherwise has type 2. Setting the private field to 1 through reflection gives
		// ESC * output.
		Field type = BXLPrinterProperties.class.getDeclaredField("printerType");
		type.setAccessible(true);
		type.setInt(properties, 1);
		byte[] command = command(new PrintBitmap(image(16, 2, Color.BLACK), 16, -1, 384), properties, false);
		// ESC a 0 comes from alignment -1, then ESC 3 16 and ESC * mode 33 for 16 columns (nL 16,
		// nH 0), each column taking 3 bytes.
		assertArrayEquals(bytes(0x1B, 0x61, 0, 0x1B, 0x33, 16, 0x1B, 0x2A, 33, 16, 0), Arrays.copyOf(command, 11));
		// The 2-row image fills only the top two dots of a column, so a black column is C0 0 0 and
		// column 8, the first white one, is 0 0 0. Four bytes follow the 48-byte band.
		assertArrayEquals(bytes(0xC0, 0, 0), Arrays.copyOfRange(command, 11, 14));
		assertArrayEquals(bytes(0, 0, 0), Arrays.copyOfRange(command, 11 + 8 * 3, 14 + 8 * 3));
		assertEquals(11 + 16 * 3 + 1 + 3, command.length);
	}

	@Test
	public void grayIsCutAndDitheringMixesDots() throws Exception {
		String dark = image(16, 16, new Color(100, 100, 100));
		byte[] gray = command(new PrintBitmap(dark, 16, -1, 384), properties(12), false);
		// Index 11 is the first row byte, after ESC a n and the 8 bytes of GS v 0 with its sizes.
		// Without dithering, gray 100 prints all 8 left dots.
		assertEquals((byte) 0xFF, gray[11]);
		byte[] dithered = command(new PrintBitmap(dark, 16, -1, 384), properties(12), true);
		int dots = 0;
		// With dithering, the left bytes of the 16 rows must set some dots, but not all 128.
		for (int row = 0; row < 16; row++) {
			dots += Integer.bitCount(dithered[11 + row * 2] & 0xFF);
		}
		assertNotEquals(0, dots);
		assertNotEquals(16 * 8, dots);
	}

	@Test
	public void widthAndFileChecks() throws Exception {
		String path = image(40, 8, Color.BLACK);
		// Refused in turn: a missing file (109), then with code 106 width 400 over the limit 384,
		// width -5, width -11 for a 40-wide image under limit 32, and alignment -9.
		assertRefused(109, new PrintBitmap(path + ".missing", 16, -1, 384));
		assertRefused(106, new PrintBitmap(path, 400, -1, 384));
		assertRefused(106, new PrintBitmap(path, -5, -1, 384));
		assertRefused(106, new PrintBitmap(path, -11, -1, 32));
		assertRefused(106, new PrintBitmap(path, 16, -9, 384));
		// -11 keeps the image's width, padded to a multiple of 8.
		byte[] command = command(new PrintBitmap(path, -11, -1, 384), properties(12), false);
		// Index 7 is xL: 40 columns give 5 bytes a row.
		assertEquals(5, command[7]);
	}

	@Test
	public void rotationAndBitmapSlots() throws Exception {
		// 0x0101 gives ESC V 1 with ESC { 0, 0x0102 gives both set, and 0x0103 gives only ESC { 1.
		// Plain 1 leaves both at 0.
		assertArrayEquals(bytes(0x1B, 0x56, 1, 0x1B, 0x7B, 0), new RotatePrint(0x0101).getCommand(properties(12)));
		assertArrayEquals(bytes(0x1B, 0x56, 1, 0x1B, 0x7B, 1), new RotatePrint(0x0102).getCommand(properties(12)));
		assertArrayEquals(bytes(0x1B, 0x56, 0, 0x1B, 0x7B, 1), new RotatePrint(0x0103).getCommand(properties(12)));
		assertArrayEquals(bytes(0x1B, 0x56, 0, 0x1B, 0x7B, 0), new RotatePrint(1).getCommand(properties(12)));

		BXLPrinterProperties properties = properties(13);
		byte[] bitmap = command(new PrintBitmap(image(16, 2, Color.BLACK), 16, -1, 576), properties, false);
		// The bytes kept in slot 19 must come back unchanged when ValidateData runs the escape
		// sequence numbered 20.
		properties.setSetBitmapObject(19, bitmap);
		ValidateData data = new ValidateData("\u001b|20B");
		data.execute(properties);
		assertArrayEquals(bitmap, data.getCommand());
	}
}
