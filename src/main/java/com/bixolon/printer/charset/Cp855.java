package com.bixolon.printer.charset;

/**
 * Code page 855 (DOS).
 */
public class Cp855 extends PrinterCharset {
	public Cp855() {
		super("IBM855");
	}
}
