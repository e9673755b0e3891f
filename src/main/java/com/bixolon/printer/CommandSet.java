package com.bixolon.printer;

import java.awt.image.BufferedImage;

/**
 * Builds the printer's ESC/POS commands for the desktop layer. The printers are 203 dpi.
 */
class CommandSet {

	private static final int DOTS_PER_INCH = 203;

	/**
	 * Character-set numbers and, at the same index, the page that ESC t selects for them.
	 */
	private static final int[] CHARACTER_SETS = { 437, 1, 850, 860, 863, 865, 1252, 866, 852, 858, 862, 864, 23, 1253, 1254,
			1257, 27, 1251, 737, 775, 31, 32, 1255, 34, 35, 36, 855, 857, 928, 39, 1256, 1258, 42, 1250, 255 };
	private static final int[] CODE_PAGES = { 0, 1, 2, 3, 4, 5, 16, 17, 18, 19, 21, 22, 23, 24, 25,
			26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 36, 37, 38, 39, 40, 41, 42, 47, 255 };

	/**
	 * -1 left, -2 center and -3 right as ESC a; a position of 0 or more as ESC $ nL nH.
	 */
	static byte[] getAlignmentCommand(int alignment) {
		if (alignment < 0) {
			return new byte[] { 0x1B, 0x61, (byte) (-alignment - 1) };
		}
		return new byte[] { 0x1B, 0x24, (byte) (alignment % 256), (byte) (alignment / 256) };
	}

	/**
	 * JavaPOS rotation: 0x0101 right 90, 0x0102 left 90 (90 turned upside down), 0x0103 180; any
	 * other value prints normally. ESC V turns 90 degrees, ESC { turns upside down.
	 */
	static byte[] getRotateCommand(int rotation) {
		int turn90 = (rotation == 0x0101 || rotation == 0x0102) ? 1 : 0;
		int upsideDown = (rotation == 0x0102 || rotation == 0x0103) ? 1 : 0;
		return new byte[] { 0x1B, 0x56, (byte) turn90, 0x1B, 0x7B, (byte) upsideDown };
	}

	/**
	 * Map modes: 1 dots, 2 twips (1/1440 inch), 3 English (0.001 inch), 4 metric (0.01 mm).
	 */
	static int Mapmode2Dots(int mapMode, int value) {
		switch (mapMode) {
		case 2:
			return Math.round(value * DOTS_PER_INCH / 1440f);
		case 3:
			return Math.round(value * DOTS_PER_INCH / 1000f);
		case 4:
			return Math.round(value * DOTS_PER_INCH / 2540f);
		default:
			return value;
		}
	}

	/**
	 * A pixel prints when it is opaque and darker than middle gray.
	 */
	private static boolean isBlack(BufferedImage image, int x, int y) {
		int argb = image.getRGB(x, y);
		return (argb >>> 24) >= 0x80 && (argb & 0xFF) < 0x80;
	}

	/**
	 * ESC * 33 (24-dot double density) bands, each followed by a line feed: three bytes a column,
	 * top dot in the high bit.
	 */
	static byte[] MakeToColorESCStar(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int bands = (height + 23) / 24;
		byte[] command = new byte[bands * (5 + width * 3 + 1)];
		int pos = 0;
		for (int band = 0; band < bands; band++) {
			command[pos++] = 0x1B;
			command[pos++] = 0x2A;
			command[pos++] = 33;
			command[pos++] = (byte) (width % 256);
			command[pos++] = (byte) (width / 256);
			for (int x = 0; x < width; x++) {
				for (int y = band * 24; y < band * 24 + 24; y++) {
					if (y < height && isBlack(image, x, y)) {
						command[pos + (y % 24) / 8] |= (byte) (0x80 >> (y % 8));
					}
				}
				pos += 3;
			}
			command[pos++] = 0x0A;
		}
		return command;
	}

	/**
	 * GS v 0 raster: xL xH (bytes a row) yL yH, then the rows, left dot in the high bit.
	 */
	static byte[] MakeToGSv(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int bytesOfWidth = (width + 7) / 8;
		byte[] command = new byte[8 + bytesOfWidth * height];
		command[0] = 0x1D;
		command[1] = 0x76;
		command[2] = 0x30;
		command[3] = 0x00;
		command[4] = (byte) (bytesOfWidth % 256);
		command[5] = (byte) (bytesOfWidth / 256);
		command[6] = (byte) (height % 256);
		command[7] = (byte) (height / 256);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (isBlack(image, x, y)) {
					command[8 + y * bytesOfWidth + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return command;
	}

	static byte[] getBoldCommand(int bold) {
		return new byte[] { 0x1B, 0x45, (byte) bold };
	}

	static byte[] getUnderlineCommand(int thickness) {
		return new byte[] { 0x1B, 0x2D, (byte) thickness };
	}

	/**
	 * GS !: the width scale in the high nibble, the height scale in the low one, each less one.
	 */
	static byte[] getCharacterScaleCommand(int horizontalScale, int verticalScale) {
		return new byte[] { 0x1D, 0x21, (byte) (((horizontalScale - 1) << 4) | (verticalScale - 1)) };
	}

	static byte[] getReverseWhiteBlackCommand(int reverse) {
		return new byte[] { 0x1D, 0x42, (byte) reverse };
	}

	static byte[] getFontTypeCommand(int fontType) {
		return new byte[] { 0x1B, 0x4D, (byte) fontType };
	}

	/**
	 * ESC d n: prints and feeds n lines.
	 */
	static byte[] getLineFeedCommand(int lines) {
		return new byte[] { 0x1B, 0x64, (byte) lines };
	}

	/**
	 * ESC J n: prints and feeds n motion units.
	 */
	static byte[] getDotFeedCommand(int units) {
		return new byte[] { 0x1B, 0x4A, (byte) units };
	}

	static byte[] getESCLFCommand() {
		return new byte[] { 0x0A };
	}

	/**
	 * GS V: 100 percent is a full cut, any other a partial cut.
	 */
	static byte[] getCutPaperCommand(int percentage) {
		return new byte[] { 0x1D, 0x56, (byte) (percentage == 100 ? 0 : 1) };
	}

	/**
	 * ESC t with the printer page of a character-set number, or null for an unknown number.
	 */
	static byte[] getCharacterSetCommand(int characterSet) {
		for (int i = 0; i < CHARACTER_SETS.length; i++) {
			if (CHARACTER_SETS[i] == characterSet) {
				return new byte[] { 0x1B, 0x74, (byte) CODE_PAGES[i] };
			}
		}
		return null;
	}
}
