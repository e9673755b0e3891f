package com.bixolon.printer.charset;

/**
 * Code page 928 (Greek), as ISO 8859-7.
 */
public class Cp928 extends PrinterCharset {
	public Cp928() {
		super("ISO-8859-7");
	}
}
