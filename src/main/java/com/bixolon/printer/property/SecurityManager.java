package com.bixolon.printer.property;

/**
 * The security code that standard-mode text and barcodes start with. No code is made up for the
 * printer's check, so it is empty.
 */
public final class SecurityManager {

	public static byte[] getSecurityCode() {
		return new byte[0];
	}
}
