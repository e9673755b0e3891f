/*
 * Windows-1253 printer code page, handed on to the JDK's windows-1253 charset.
 */
package com.bixolon.printer.charset;

/**
 * Windows code page 1253.
 */
public class Windows1253 extends PrinterCharset {
	public Windows1253() {
		super("windows-1253");
	}
}
