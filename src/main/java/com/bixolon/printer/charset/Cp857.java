package com.bixolon.printer.charset;

/**
 * Code page 857 (DOS).
 */
public class Cp857 extends PrinterCharset {
	public Cp857() {
		super("IBM857");
	}
}
