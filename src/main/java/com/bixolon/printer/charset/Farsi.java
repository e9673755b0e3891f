/*
 * Farsi printer code page, decoding and encoding through the JDK's x-IBM1098 charset.
 */
package com.bixolon.printer.charset;

/**
 * Farsi (IBM 1098).
 */
public class Farsi extends PrinterCharset {
	public Farsi() {
		super("x-IBM1098");
	}
}
