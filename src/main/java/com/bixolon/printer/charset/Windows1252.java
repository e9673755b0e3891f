/*
 * Windows-1252 printer code page, handed on to the JDK's windows-1252 charset.
 */
package com.bixolon.printer.charset;

/**
 * Windows code page 1252.
 */
public class Windows1252 extends PrinterCharset {
	public Windows1252() {
		super("windows-1252");
	}
}
