package com.bixolon.printer.property;

/**
 * Memory switch 1 as 8 ASCII '0'/'1' characters: the print speed in the first two and the print
 * density in the next two, each a two-bit number (0 low/light, 1 medium/default, 2 high/dark).
 */
public final class PropertyManager {

	/** The 8 characters of switch 1 as last read: getMemorySwitch keeps those it does not set. */
	private static byte[] sMemorySwitch = { '0', '0', '0', '0', '0', '0', '0', '0' };

	public static int getSpeed(byte[] memorySwitch) {
		return twoBits(memorySwitch, 0);
	}

	public static int getDensity(byte[] memorySwitch) {
		return twoBits(memorySwitch, 2);
	}

	/**
	 * The switch number followed by its 8 ASCII characters: 9 bytes, the last read switch with
	 * speed and density set.
	 */
	public static byte[] getMemorySwitch(int switchNumber, int speed, int density) {
		byte[] memorySwitch = new byte[9];
		memorySwitch[0] = (byte) switchNumber;
		System.arraycopy(sMemorySwitch, 0, memorySwitch, 1, 8);
		memorySwitch[1] = (byte) ('0' + ((speed >> 1) & 1));
		memorySwitch[2] = (byte) ('0' + (speed & 1));
		memorySwitch[3] = (byte) ('0' + ((density >> 1) & 1));
		memorySwitch[4] = (byte) ('0' + (density & 1));
		return memorySwitch;
	}

	private static int twoBits(byte[] memorySwitch, int index) {
		sMemorySwitch = java.util.Arrays.copyOf(memorySwitch, 8);
		return (memorySwitch[index] - '0') * 2 + (memorySwitch[index + 1] - '0');
	}
}
