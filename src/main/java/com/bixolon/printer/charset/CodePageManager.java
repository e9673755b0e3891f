/*
 * Encodes a string into printer bytes by picking a PrinterCharset subclass for the character-set
 * number. String.getBytes accepts that object as a java.nio Charset, and each call builds a new
 * instance. The numbers match most of CommandSet's character-set table. 32 and 255 have an ESC t
 * page there but no case here, so they reach the default and throw.
 */
package com.bixolon.printer.charset;

import java.io.UnsupportedEncodingException;

/**
 * Encodes text for the desktop layer's character-set numbers: the DOS and Windows page numbers
 * (437, 1252, ...) and the printer's own numbers for pages that have none (1 Katakana, 23 Thai42,
 * 27 Farsi, 31 Thai14, 34 Thai11, 35 Thai18, 36 Cyrillic 855, 39 Thai16, 42 Khmer). A number with
 * no table throws UnsupportedEncodingException.
 */
public final class CodePageManager {

	/**
	 * A null text throws NullPointerException before the number is looked at. An empty text gives
	 * an empty array for any number that has a case.
	 */
	public static byte[] getBytes(String text, int characterSet) throws UnsupportedEncodingException {
		switch (characterSet) {
		case 437: return text.getBytes(new Cp437());
		case 1: return text.getBytes(new Katakana());
		case 850: return text.getBytes(new Cp850());
		case 860: return text.getBytes(new Cp860());
		case 863: return text.getBytes(new Cp863());
		case 865: return text.getBytes(new Cp865());
		case 1252: return text.getBytes(new Windows1252());
		case 866: return text.getBytes(new Cp866());
		case 852: return text.getBytes(new Cp852());
		case 858: return text.getBytes(new Cp858());
		case 862: return text.getBytes(new Cp862());
		case 864: return text.getBytes(new Cp864());
		case 23: return text.getBytes(new Thai42());
		case 1253: return text.getBytes(new Windows1253());
		case 1254: return text.getBytes(new Windows1254());
		case 1257: return text.getBytes(new Windows1257());
		case 27: return text.getBytes(new Farsi());
		case 1251: return text.getBytes(new Windows1251());
		case 737: return text.getBytes(new Cp737());
		case 775: return text.getBytes(new Cp775());
		case 31: return text.getBytes(new Thai14());
		case 1255: return text.getBytes(new Windows1255());
		case 34: return text.getBytes(new Thai11());
		case 35: return text.getBytes(new Thai18());
		// 36 has no body and falls through, so 36 and 855 both encode with Cp855.
		case 36:
		case 855: return text.getBytes(new Cp855());
		case 857: return text.getBytes(new Cp857());
		case 928: return text.getBytes(new Cp928());
		case 39: return text.getBytes(new Thai16());
		case 1256: return text.getBytes(new Windows1256());
		case 1258: return text.getBytes(new Windows1258());
		case 42: return text.getBytes(new KhmerCambodia());
		case 1250: return text.getBytes(new Windows1250());
		default:
			throw new UnsupportedEncodingException("No table for character set " + characterSet);
		}
	}
}
