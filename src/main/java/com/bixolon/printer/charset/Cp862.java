package com.bixolon.printer.charset;

/**
 * Code page 862 (DOS).
 */
public class Cp862 extends PrinterCharset {
	public Cp862() {
		super("IBM862");
	}
}
