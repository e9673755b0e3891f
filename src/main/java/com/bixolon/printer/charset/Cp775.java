package com.bixolon.printer.charset;

/**
 * Code page 775 (DOS).
 */
public class Cp775 extends PrinterCharset {
	public Cp775() {
		super("IBM775");
	}
}
