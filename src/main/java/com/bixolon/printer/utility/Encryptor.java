package com.bixolon.printer.utility;

/**
 * The font assets are sent to the printer as they are stored: this hands the bytes on unchanged
 * and decodes nothing.
 */
public final class Encryptor {

	public static byte[] decrypt(byte[] data) {
		return data;
	}
}
