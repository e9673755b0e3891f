package com.bixolon.printer.charset;

/**
 * Code page 866 (DOS).
 */
public class Cp866 extends PrinterCharset {
	public Cp866() {
		super("IBM866");
	}
}
