package com.bixolon.printer.charset;

/**
 * Thai character code 14, as TIS-620.
 */
public class Thai14 extends PrinterCharset {
	public Thai14() {
		super("TIS-620");
	}
}
