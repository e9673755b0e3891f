package com.bixolon.printer.charset;

/**
 * Code page 860 (DOS).
 */
public class Cp860 extends PrinterCharset {
	public Cp860() {
		super("IBM860");
	}
}
