package com.bixolon.printer.charset;

/**
 * Code page 865 (DOS).
 */
public class Cp865 extends PrinterCharset {
	public Cp865() {
		super("IBM865");
	}
}
