/*
 * Windows-1255 printer code page, handed on to the JDK's windows-1255 charset.
 */
package com.bixolon.printer.charset;

/**
 * Windows code page 1255.
 */
public class Windows1255 extends PrinterCharset {
	public Windows1255() {
		super("windows-1255");
	}
}
