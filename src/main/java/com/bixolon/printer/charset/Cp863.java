package com.bixolon.printer.charset;

/**
 * Code page 863 (DOS).
 */
public class Cp863 extends PrinterCharset {
	public Cp863() {
		super("IBM863");
	}
}
