package com.bixolon.printer.charset;

/**
 * Code page 858 (DOS, multilingual with the euro sign).
 */
public class Cp858 extends PrinterCharset {
	public Cp858() {
		super("IBM00858");
	}
}
