/*
 * Windows-1256 printer code page, handed on to the JDK's windows-1256 charset.
 */
package com.bixolon.printer.charset;

/**
 * Windows code page 1256.
 */
public class Windows1256 extends PrinterCharset {
	public Windows1256() {
		super("windows-1256");
	}
}
