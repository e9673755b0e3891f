package com.bixolon.printer.charset;

/**
 * Code page 850 (DOS).
 */
public class Cp850 extends PrinterCharset {
	public Cp850() {
		super("IBM850");
	}
}
