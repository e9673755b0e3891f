package com.bixolon.printer.charset;

/**
 * Code page 864 (DOS).
 */
public class Cp864 extends PrinterCharset {
	public Cp864() {
		super("IBM864");
	}
}
