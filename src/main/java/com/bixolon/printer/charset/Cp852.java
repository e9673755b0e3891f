package com.bixolon.printer.charset;

/**
 * Code page 852 (DOS).
 */
public class Cp852 extends PrinterCharset {
	public Cp852() {
		super("IBM852");
	}
}
