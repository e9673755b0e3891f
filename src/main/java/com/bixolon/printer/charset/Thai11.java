package com.bixolon.printer.charset;

/**
 * Thai character code 11, as TIS-620.
 */
public class Thai11 extends PrinterCharset {
	public Thai11() {
		super("TIS-620");
	}
}
