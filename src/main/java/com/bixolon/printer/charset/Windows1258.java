/*
 * Windows-1258 printer code page, handed on to the JDK's windows-1258 charset.
 */
package com.bixolon.printer.charset;

/**
 * Windows code page 1258.
 */
public class Windows1258 extends PrinterCharset {
	public Windows1258() {
		super("windows-1258");
	}
}
