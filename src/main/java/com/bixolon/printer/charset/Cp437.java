package com.bixolon.printer.charset;

/**
 * Code page 437 (DOS).
 */
public class Cp437 extends PrinterCharset {
	public Cp437() {
		super("IBM437");
	}
}
