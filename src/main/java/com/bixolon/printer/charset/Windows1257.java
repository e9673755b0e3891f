/*
 * Windows-1257 printer code page, handed on to the JDK's windows-1257 charset.
 */
package com.bixolon.printer.charset;

/**
 * Windows code page 1257.
 */
public class Windows1257 extends PrinterCharset {
	public Windows1257() {
		super("windows-1257");
	}
}
