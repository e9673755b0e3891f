package com.bixolon.printer.charset;

/**
 * Thai character code 16, as TIS-620.
 */
public class Thai16 extends PrinterCharset {
	public Thai16() {
		super("TIS-620");
	}
}
