/*
 * Windows-1251 printer code page, handed on to the JDK's windows-1251 charset.
 */
package com.bixolon.printer.charset;

/**
 * Windows code page 1251.
 */
public class Windows1251 extends PrinterCharset {
	public Windows1251() {
		super("windows-1251");
	}
}
