/*
 * Katakana printer code page, handed on to the JDK's JIS_X0201 charset.
 */
package com.bixolon.printer.charset;

/**
 * Katakana (JIS X 0201).
 */
public class Katakana extends PrinterCharset {
	public Katakana() {
		super("JIS_X0201");
	}
}
