package com.bixolon.printer.print;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a Bitmap into printer dots: scaled to the print width, gray over white, brightened or
 * darkened by the level, then cut to black and white (with error diffusion when dithering).
 */
public final class BitmapManager {

	public static int bytesOfWidth(int width) {
		return (width + 7) / 8;
	}

	/**
	 * The bitmap's height scaled with its width to the given width.
	 */
	public static int getBitmapHeight(Bitmap bitmap, int width) {
		return (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
	}

	/**
	 * Mode 0: packed rows for a raster command, bytesOfWidth(width) bytes a row, the left dot in
	 * the high bit. Modes 8 and 24: ESC * bands of that many dots for dot-matrix printers (8-dot
	 * double density or 24-dot double density), a byte a column for each 8 dots, top dot in the
	 * high bit, with the line spacing set to the band height for the image and reset after it.
	 *
	 * @param level brightness 0 to 100: 50 leaves the image as it is, lower darkens, higher
	 *            brightens.
	 */
	public static byte[] bitmap2printerData(Bitmap bitmap, int width, int level, int mode, boolean dither) {
		int height = getBitmapHeight(bitmap, width);
		boolean[] black = toBlack(bitmap, width, height, level, dither);
		if (mode == 0) {
			int rowBytes = bytesOfWidth(width);
			byte[] data = new byte[rowBytes * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (black[y * width + x]) {
						data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
					}
				}
			}
			return data;
		}
		int columnBytes = mode / 8;
		int bands = (height + mode - 1) / mode;
		int bandLength = 5 + width * columnBytes + 1;
		byte[] data = new byte[3 + bands * bandLength + 2];
		data[0] = 0x1B;
		data[1] = 0x33;
		data[2] = (byte) mode;
		for (int band = 0; band < bands; band++) {
			int start = 3 + band * bandLength;
			data[start] = 0x1B;
			data[start + 1] = 0x2A;
			data[start + 2] = (byte) (mode == 8 ? 1 : 33);
			data[start + 3] = (byte) (width % 256);
			data[start + 4] = (byte) (width / 256);
			for (int x = 0; x < width; x++) {
				for (int dot = 0; dot < mode && band * mode + dot < height; dot++) {
					if (black[(band * mode + dot) * width + x]) {
						data[start + 5 + x * columnBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
					}
				}
			}
			data[start + bandLength - 1] = 0x0A;
		}
		data[data.length - 2] = 0x1B;
		data[data.length - 1] = 0x32;
		return data;
	}

	/**
	 * One flag a dot, row by row: the bitmap sampled at width by height, each pixel's gray laid
	 * over white by its alpha and moved by (level - 50) * 255 / 100, then cut at 128.
	 */
	private static boolean[] toBlack(Bitmap bitmap, int width, int height, int level, boolean dither) {
		int sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();
		int[] pixels = new int[sourceWidth * sourceHeight];
		bitmap.getPixels(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

		int[] gray = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[(int) ((long) y * sourceHeight / height) * sourceWidth + (int) ((long) x * sourceWidth / width)];
				int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
				int overWhite = 255 - Color.alpha(pixel) * (255 - luminance) / 255;
				gray[y * width + x] = overWhite + (level - 50) * 255 / 100;
			}
		}

		boolean[] black = new boolean[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int value = Math.max(0, Math.min(255, gray[y * width + x]));
				black[y * width + x] = value < 128;
				if (dither) {
					int error = value - (value < 128 ? 0 : 255);
					spread(gray, width, height, x + 1, y, error * 7 / 16);
					spread(gray, width, height, x - 1, y + 1, error * 3 / 16);
					spread(gray, width, height, x, y + 1, error * 5 / 16);
					spread(gray, width, height, x + 1, y + 1, error / 16);
				}
			}
		}
		return black;
	}

	private static void spread(int[] gray, int width, int height, int x, int y, int error) {
		if (x >= 0 && x < width && y < height) {
			gray[y * width + x] += error;
		}
	}
}
