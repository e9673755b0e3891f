/*
 * Windows-1250 printer code page, handed on to the JDK's windows-1250 charset.
 */
package com.bixolon.printer.charset;

/**
 * Windows code page 1250.
 */
public class Windows1250 extends PrinterCharset {
	public Windows1250() {
		super("windows-1250");
	}
}
