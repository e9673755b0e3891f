package com.bixolon.printer.charset;

/**
 * Khmer (Cambodia): the 128 Khmer code points U+1780 to U+17FF from 0x80.
 */
public class KhmerCambodia extends PrinterCharset {
	public KhmerCambodia() {
		super("Khmer", khmer());
	}

	private static String khmer() {
		StringBuilder upperHalf = new StringBuilder();
		for (char c = '\u1780'; c <= '\u17FF'; c++) {
			upperHalf.append(c);
		}
		return upperHalf.toString();
	}
}
