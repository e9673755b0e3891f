package com.bixolon.printer.charset;

/**
 * Thai character code 18, as TIS-620.
 */
public class Thai18 extends PrinterCharset {
	public Thai18() {
		super("TIS-620");
	}
}
