/*
 * Windows-1254 printer code page, handed on to the JDK's windows-1254 charset.
 */
package com.bixolon.printer.charset;

/**
 * Windows code page 1254.
 */
public class Windows1254 extends PrinterCharset {
	public Windows1254() {
		super("windows-1254");
	}
}
