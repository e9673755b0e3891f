package com.bixolon.printer.charset;

/**
 * Code page 737 (DOS).
 */
public class Cp737 extends PrinterCharset {
	public Cp737() {
		super("IBM737");
	}
}
