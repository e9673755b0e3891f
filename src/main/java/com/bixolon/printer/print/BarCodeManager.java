package com.bixolon.printer.print;

import com.bixolon.printer.utility.Command;

import java.io.ByteArrayOutputStream;

/**
 * Builds barcode commands. 1D barcodes are GS k with their own alignment, height (GS h), width
 * (GS w) and HRI position (GS H); 2D symbols are GS ( k blocks: settings, store, then print.
 */
public final class BarCodeManager {

	private static final int UPC_A = 65, UPC_E = 66, EAN13 = 67, EAN8 = 68, CODE39 = 69, ITF = 70,
			CODABAR = 71, CODE93 = 72, CODE128 = 73;

	private static final int QR_MODEL1 = 0x31, QR_MODEL2 = 0x32;

	/**
	 * Data codewords of QR versions 1 to 40, for error correction levels L, M, Q and H.
	 */
	private static final int[][] QR_DATA_CODEWORDS = {
			{ 19, 34, 55, 80, 108, 136, 156, 194, 232, 274, 324, 370, 428, 461, 523, 589, 647, 721, 795, 861,
					932, 1006, 1094, 1174, 1276, 1370, 1468, 1531, 1631, 1735, 1843, 1955, 2071, 2191, 2306, 2434, 2566, 2702, 2812, 2956 },
			{ 16, 28, 44, 64, 86, 108, 124, 154, 182, 216, 254, 290, 334, 365, 415, 453, 507, 563, 627, 669,
					714, 782, 860, 914, 1000, 1062, 1128, 1193, 1267, 1373, 1455, 1541, 1631, 1725, 1812, 1914, 1992, 2102, 2216, 2334 },
			{ 13, 22, 34, 48, 62, 76, 88, 110, 132, 154, 180, 206, 244, 261, 295, 325, 367, 397, 445, 485,
					512, 568, 614, 664, 718, 754, 808, 871, 911, 985, 1033, 1115, 1171, 1231, 1286, 1354, 1426, 1502, 1582, 1666 },
			{ 9, 16, 26, 36, 46, 60, 66, 86, 100, 122, 140, 158, 180, 197, 223, 253, 283, 313, 341, 385,
					406, 442, 464, 514, 538, 596, 628, 661, 701, 745, 793, 845, 901, 961, 986, 1054, 1096, 1142, 1222, 1276 } };

	private static boolean sOverFlow;

	/**
	 * The command for a 1D barcode, or null when the symbology refuses the data or a setting is
	 * out of range (width 2 to 6, height 1 to 255, HRI 0 to 3).
	 */
	public static byte[] get1DBarCode(byte[] data, int system, int alignment, int width, int height, int hri) {
		if (width < 2 || width > 6 || height < 1 || height > 255 || hri < 0 || hri > 3 || !isValid(data, system)) {
			return null;
		}
		if (system == CODE128 && data[0] != '{') {
			data = concat(new byte[] { '{', 'B' }, data);
		}
		return concat(alignment == 1 ? Command.ALIGNMENT_CENTER : alignment == 2 ? Command.ALIGNMENT_RIGHT : Command.ALIGNMENT_LEFT,
				new byte[] { 0x1D, 0x68, (byte) height, 0x1D, 0x77, (byte) width, 0x1D, 0x48, (byte) hri,
						0x1D, 0x6B, (byte) system, (byte) data.length }, data);
	}

	private static boolean isValid(byte[] data, int system) {
		int length = data.length;
		switch (system) {
		case UPC_A:
			return (length == 11 || length == 12) && all(data, "0123456789");
		case UPC_E:
			return (length >= 6 && length <= 8 || length == 11 || length == 12) && all(data, "0123456789");
		case EAN13:
			return (length == 12 || length == 13) && all(data, "0123456789");
		case EAN8:
			return (length == 7 || length == 8) && all(data, "0123456789");
		case CODE39:
			return length >= 1 && length <= 255 && all(data, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./");
		case ITF:
			return length >= 2 && length <= 254 && length % 2 == 0 && all(data, "0123456789");
		case CODABAR:
			return length >= 2 && length <= 255 && "ABCD".indexOf(data[0]) >= 0 && "ABCD".indexOf(data[length - 1]) >= 0
					&& all(java.util.Arrays.copyOfRange(data, 1, length - 1), "0123456789$+-./:");
		case CODE93:
			return length >= 1 && length <= 255 && all(data, null);
		case CODE128:
			return length >= 2 && length <= 253 && all(data, null);
		default:
			return false;
		}
	}

	/** Every byte is in the allowed characters, or is 7-bit ASCII when allowed is null. */
	private static boolean all(byte[] data, String allowed) {
		for (byte b : data) {
			if (b < 0 || (allowed != null && allowed.indexOf(b) < 0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * PDF417: module width (fn 67) and row height (fn 68), store, print.
	 */
	public static byte[] getPdf417(byte[] data, int width, int height) {
		return concat(symbol(0x30, 0x43, width), symbol(0x30, 0x44, height), store(0x30, data), symbol(0x30, 0x51, 0x30));
	}

	/**
	 * QR code: model, module size and error correction level, store, print. Null for an unknown
	 * model or level, a size outside the model's (0 to 16 for model 1, 3 to 32 for model 2) or a
	 * version outside the model's (0 is the largest: 14 for model 1, 40 for model 2). isOverFlow()
	 * then tells whether the data is more than that version holds at that level in byte mode.
	 */
	public static byte[] getQrCode(byte[] data, int model, int size, int level, int version) {
		int maxVersion = model == QR_MODEL1 ? 14 : 40;
		if ((model != QR_MODEL1 && model != QR_MODEL2) || level < 0x30 || level > 0x33
				|| size < (model == QR_MODEL1 ? 0 : 3) || size > (model == QR_MODEL1 ? 16 : 32)
				|| version < 0 || version > maxVersion) {
			return null;
		}
		int codewords = QR_DATA_CODEWORDS[level - 0x30][(version == 0 ? maxVersion : version) - 1];
		int countBits = (version == 0 ? maxVersion : version) < 10 ? 8 : 16;
		sOverFlow = data.length > (codewords * 8 - 4 - countBits) / 8;
		return concat(symbol(0x31, 0x41, model, 0), symbol(0x31, 0x43, size), symbol(0x31, 0x45, level),
				store(0x31, data), symbol(0x31, 0x51, 0x30));
	}

	/**
	 * Whether the data of the last getQrCode is more than the symbol holds.
	 */
	public static boolean isOverFlow() {
		return sOverFlow;
	}

	/**
	 * MaxiCode: mode (0x32 to 0x34), store, print.
	 */
	public static byte[] getMaxiCode(byte[] data, int mode) {
		return concat(symbol(0x32, 0x41, mode), store(0x32, data), symbol(0x32, 0x51, 0x30));
	}

	/**
	 * Data Matrix: symbol size (0 automatic), store, print.
	 */
	public static byte[] getDataMatrix(byte[] data, int format) {
		return concat(symbol(0x36, 0x42, format), store(0x36, data), symbol(0x36, 0x51, 0x30));
	}

	/** GS ( k pL pH cn fn parameters. */
	private static byte[] symbol(int cn, int fn, int... parameters) {
		byte[] command = new byte[7 + parameters.length];
		command[0] = 0x1D;
		command[1] = 0x28;
		command[2] = 0x6B;
		command[3] = (byte) (parameters.length + 2);
		command[5] = (byte) cn;
		command[6] = (byte) fn;
		for (int i = 0; i < parameters.length; i++) {
			command[7 + i] = (byte) parameters[i];
		}
		return command;
	}

	/** GS ( k pL pH cn 80 48 data: stores the symbol's data. */
	private static byte[] store(int cn, byte[] data) {
		int length = data.length + 3;
		return concat(new byte[] { 0x1D, 0x28, 0x6B, (byte) (length % 256), (byte) (length / 256), (byte) cn, 0x50, 0x30 }, data);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
