package com.bixolon.printer.charset;

/**
 * Thai character code 42, as TIS-620.
 */
public class Thai42 extends PrinterCharset {
	public Thai42() {
		super("TIS-620");
	}
}
