package com.bixolon.printer.print;

/**
 * The compressed raster command: GS v 1 0, xL xH (bytes a row) yL yH, the length of the encoded
 * data in four bytes low byte first, then the packed rows as runs: a count (1 to 255) and the byte
 * repeated that many times.
 */
public final class RunLengthEncoding {

	public static byte[] encode(byte[] packed, int width, int height) {
		int rowBytes = BitmapManager.bytesOfWidth(width);
		int length = rowBytes * height;
		byte[] runs = new byte[2 * length];
		int size = 0;
		for (int i = 0; i < length;) {
			int count = 1;
			while (i + count < length && count < 255 && packed[i + count] == packed[i]) {
				count++;
			}
			runs[size++] = (byte) count;
			runs[size++] = packed[i];
			i += count;
		}
		byte[] command = new byte[12 + size];
		byte[] header = { 0x1D, 0x76, 0x31, 0x00, (byte) (rowBytes % 256), (byte) (rowBytes / 256),
				(byte) (height % 256), (byte) (height / 256),
				(byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24) };
		System.arraycopy(header, 0, command, 0, header.length);
		System.arraycopy(runs, 0, command, header.length, size);
		return command;
	}
}
