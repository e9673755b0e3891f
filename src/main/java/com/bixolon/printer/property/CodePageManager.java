/*
 * Maps printer code-page numbers to text encodings, to the printer's page-select commands and to
 * readable names. getBytes turns a String into bytes for a chosen page. It uses bundled charset
 * classes for single-byte pages, JDK named charsets for the double-byte fonts, and the locale when
 * the number matches no case. getCodePageCommand uses the same numbering, so one number picks both
 * the encoding and the matching command bytes. Two lookup methods turn an eight-byte memory-switch
 * value into a page name by scanning tables that run parallel to the name arrays. Every member is
 * static and the class keeps only constant tables.
 */
package com.bixolon.printer.property;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.charset.Cp437;
import com.bixolon.printer.charset.Cp737;
import com.bixolon.printer.charset.Cp775;
import com.bixolon.printer.charset.Cp850;
import com.bixolon.printer.charset.Cp852;
import com.bixolon.printer.charset.Cp855;
import com.bixolon.printer.charset.Cp857;
import com.bixolon.printer.charset.Cp858;
import com.bixolon.printer.charset.Cp860;
import com.bixolon.printer.charset.Cp862;
import com.bixolon.printer.charset.Cp863;
import com.bixolon.printer.charset.Cp864;
import com.bixolon.printer.charset.Cp865;
import com.bixolon.printer.charset.Cp866;
import com.bixolon.printer.charset.Cp928;
import com.bixolon.printer.charset.Farsi;
import com.bixolon.printer.charset.Katakana;
import com.bixolon.printer.charset.KhmerCambodia;
import com.bixolon.printer.charset.Tcvn3;
import com.bixolon.printer.charset.Thai11;
import com.bixolon.printer.charset.Thai14;
import com.bixolon.printer.charset.Thai16;
import com.bixolon.printer.charset.Thai18;
import com.bixolon.printer.charset.Thai42;
import com.bixolon.printer.charset.Windows1250;
import com.bixolon.printer.charset.Windows1251;
import com.bixolon.printer.charset.Windows1252;
import com.bixolon.printer.charset.Windows1253;
import com.bixolon.printer.charset.Windows1254;
import com.bixolon.printer.charset.Windows1255;
import com.bixolon.printer.charset.Windows1256;
import com.bixolon.printer.charset.Windows1257;
import com.bixolon.printer.charset.Windows1258;
import com.bixolon.printer.service.LogService;
import com.bixolon.printer.utility.Command;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public final class CodePageManager {
	
	private static final String TAG = CodePageManager.class.getSimpleName();
	/**
	 * Gates every debug log in this class; when false, the round-trip decodes and the length log
	 * are skipped entirely.
	 */
	private static final boolean D = BixolonPrinter.D;

	/**
	 * The four double-byte font numbers 124 to 127 (0x7c to 0x7f) are case labels in both getBytes
	 * and getCodePageCommand, so they must stay distinct from the single-byte numbers and from the
	 * BixolonPrinter constants used beside them; a duplicate case label would stop the switch from
	 * compiling.
	 */
	public static final byte DOUBLE_BYTE_FONT_KOREAN = 0x7c;
	public static final byte DOUBLE_BYTE_FONT_CHINESE_BIG5 = 0x7d;
	public static final byte DOUBLE_BYTE_FONT_CHINESE_GB2312 = 0x7e;
	public static final byte DOUBLE_BYTE_FONT_JAPANESE = 0x7f;
	
	/**
	 * Encodes text for the given code page number. Single-byte numbers match the cases in
	 * getCodePageCommand. DOUBLE_BYTE_FONT_GB18030 (123) and CODE_PAGE_TCVN3 (-2) have encodings
	 * here but no select command there. Any other number falls back to the locale.
	 */
	public static byte[] getBytes(String text, Locale locale, int codePage) {
		// Stays null only when a named-charset case throws before assignment; the null is then
		// returned to the caller.
		byte[] bytes = null;
		
		// The byte constants widen to int for the case labels, so codePage 124 matches
		// DOUBLE_BYTE_FONT_KOREAN. Single-byte cases build a fresh charset object per call and use
		// String.getBytes(Charset), which replaces unmappable characters instead of throwing, so
		// these cases need no try block.
		switch(codePage) {
		case 0:
			bytes = text.getBytes(new Cp437());
			break;
		case 1:
			bytes = text.getBytes(new Katakana());
			break;
		case 2:
			bytes = text.getBytes(new Cp850());
			break;
		case 3:
			bytes = text.getBytes(new Cp860());
			break;
		case 4:
			bytes = text.getBytes(new Cp863());
			break;
		case 5:
			bytes = text.getBytes(new Cp865());
			break;
		case 16:
			bytes = text.getBytes(new Windows1252());
			break;
		case 17:
			bytes = text.getBytes(new Cp866());
			break;
		case 18:
			bytes = text.getBytes(new Cp852());
			break;
		case 19:
			bytes = text.getBytes(new Cp858());
			break;
		case 21:
			bytes = text.getBytes(new Cp862());
			break;
		case 22:
			bytes = text.getBytes(new Cp864());
			break;
		case 23:
			bytes = text.getBytes(new Thai42());
			break;
		case 24:
			bytes = text.getBytes(new Windows1253());
			break;
		case 25:
			bytes = text.getBytes(new Windows1254());
			break;
		case 26:
			bytes = text.getBytes(new Windows1257());
			break;
		case 27:
			bytes = text.getBytes(new Farsi());
			break;
		case 28:
			bytes = text.getBytes(new Windows1251());
			break;
		case 29:
			bytes = text.getBytes(new Cp737());
			break;
		case 30:
			bytes = text.getBytes(new Cp775());
			break;
		case 31:
			bytes = text.getBytes(new Thai14());
			break;
		case 33:
			bytes = text.getBytes(new Windows1255());
			break;
		case 34:
			bytes = text.getBytes(new Thai11());
			break;
		case 35:
			bytes = text.getBytes(new Thai18());
			break;
		case 36:
			bytes = text.getBytes(new Cp855());
			break;
		case 37:
			bytes = text.getBytes(new Cp857());
			break;
		case 38:
			bytes = text.getBytes(new Cp928());
			break;
		case 39:
			bytes = text.getBytes(new Thai16());
			break;
		case 40:
			bytes = text.getBytes(new Windows1256());
			break;
		case 41:
			bytes = text.getBytes(new Windows1258());
			break;
		case 42:
			bytes = text.getBytes(new KhmerCambodia());
			break;
		case 47:
			bytes = text.getBytes(new Windows1250());
			break;
		case BixolonPrinter.CODE_PAGE_TCVN3:
			bytes = text.getBytes(new Tcvn3());
			break;
		case BixolonPrinter.DOUBLE_BYTE_FONT_GB18030:
			try {
				// String.getBytes(String) looks the charset up by name at call time and throws
				// UnsupportedEncodingException if the runtime lacks it; the catch prints the trace
				// and leaves bytes null. A null text throws NullPointerException, which is caught
				// the same way, so this case returns null.
				bytes = text.getBytes("GB18030");
				if (D) {
					// Decoding the bytes back with the same charset logs what the printer will
					// receive, so characters the charset cannot hold show up as substitutes in the
					// log.
					LogService.d(TAG, "GB18030: " + new String(bytes, "GB18030"));
				}
			} catch (UnsupportedEncodingException | NullPointerException e) {
				e.printStackTrace();
			}
			break;
		// 0x7e is 126, so these constant cases sit next to GB18030's 123 and must never collide
		// with the single-byte numbers 0..47.
		case DOUBLE_BYTE_FONT_CHINESE_GB2312:
			try {
				bytes = text.getBytes("GB2312");
				if (D) {
					LogService.d(TAG, "GB2312: " + new String(bytes, "GB2312"));
				}
			} catch (UnsupportedEncodingException | NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case DOUBLE_BYTE_FONT_CHINESE_BIG5:
			try {
				// BIG5 and GB2312 produce different bytes here, although getCodePageCommand sends
				// one shared command for both.
				bytes = text.getBytes("BIG5");
				if (D) {
					LogService.d(TAG, "BIG5: " + new String(bytes, "BIG5"));
				}
			} catch (UnsupportedEncodingException | NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case DOUBLE_BYTE_FONT_KOREAN:
			try {
				// Same pattern as the GB18030 case: failure to encode leaves bytes null and
				// returns null.
				bytes = text.getBytes("EUC_KR");
				if (D) {
					LogService.d(TAG, "EUC_KR: " + new String(bytes, "EUC_KR"));
				}
			} catch (UnsupportedEncodingException | NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case DOUBLE_BYTE_FONT_JAPANESE:
			try {
				bytes = text.getBytes("SHIFT_JIS");
				if (D) {
					LogService.d(TAG, "SHIFT_JIS: " + new String(bytes, "SHIFT_JIS"));
				}
			} catch (UnsupportedEncodingException | NullPointerException e) {
				e.printStackTrace();
			}
			break;
		default:
			// No explicit code page: pick an encoding from the locale
			String language = locale.getLanguage();
			String country = locale.getCountry();
			if (D) {
				LogService.d(TAG, "Default Locale: " + locale + ", Language: " + language + ", Country: " + country);
			}
			try {
				// Comparing with the language of a freshly built Locale keeps both sides in the
				// form Locale itself returns for a language code, rather than relying on the raw
				// literal.
				if (language.equals(new Locale("ko").getLanguage())) {
					bytes = text.getBytes("EUC_KR");
					if (D) {
						LogService.d(TAG, "EUC_KR: " + new String(bytes, "EUC_KR"));
					}
				} else if (language.equals(new Locale("ja").getLanguage())) {
					bytes = text.getBytes("SHIFT_JIS");
					if (D) {
						LogService.d(TAG, "SHIFT_JIS: " + new String(bytes, "SHIFT_JIS"));
					}
				} else if (language.equals(new Locale("zh").getLanguage())) {
					// Example: Locale.TAIWAN gives language "zh" and country "TW", which is not
					// "CN", so the text goes to GB18030. Locale.CHINA ("zh", "CN") takes EUC_CN
					// instead.
					if (country.equals("CN")) {
						bytes = text.getBytes("EUC_CN");
						if (D) {
							LogService.d(TAG, "EUC_CN: " + new String(bytes, "EUC_CN"));
						}
					} else {
						bytes = text.getBytes("GB18030");
						if (D) {
							LogService.d(TAG, "GB18030: " + new String(bytes, "GB18030"));
						}
					}
				} else if (language.equals(new Locale("hi").getLanguage())) {
					// UTF-16BE writes two bytes per character in the Basic Multilingual Plane and
					// adds no byte-order mark, so a five-character Hindi string yields 10 bytes.
					bytes = text.getBytes("UTF-16BE");
					if(D) {
						LogService.d(TAG, "UTF-16BE: " + new String(bytes, "UTF-16BE"));
					}
				} else {
					// Any other language, including the empty language of Locale.ROOT, uses the
					// platform default charset.
					bytes = text.getBytes();
				}
				
			} catch (UnsupportedEncodingException | NullPointerException e) {
				e.printStackTrace();
				// When a named charset is missing, the text is re-encoded with the platform
				// default charset. This branch therefore returns bytes in place of null.
				bytes = text.getBytes();
			}
			break;
		}
		
		// The null check guards text.length(). The log compares character count with byte count:
		// "abc" in SHIFT_JIS gives 3 and 3, while two Hangul syllables in EUC_KR give 2 and 4.
		if(D && text != null) {
			LogService.d(TAG, "Text length: " + text.length() + ", Bytes Length: " + bytes.length);
		}
		return bytes;
	}
	
	/**
	 * Returns the printer's select command for a page number. isDoubleByteFont decides which table
	 * codePage is read against, so the same number can give different results: (16, false) returns
	 * CODE_PAGE_1252_LATIN1, while (16, true) returns null. Any unlisted number, including GB18030
	 * and TCVN3, returns null, meaning there is no command for that pair. The arrays returned are
	 * the Command fields themselves.
	 */
	public static byte[] getCodePageCommand(int codePage, boolean isDoubleByteFont) {

		if(isDoubleByteFont) {
			switch(codePage) {
			case DOUBLE_BYTE_FONT_KOREAN:
				return Command.KS5601;
			case DOUBLE_BYTE_FONT_CHINESE_BIG5:
			case DOUBLE_BYTE_FONT_CHINESE_GB2312:
				// Both Chinese fonts fall through to one command; only the bytes from getBytes
				// tell them apart.
				return Command.BIG5_GB2312;
			case DOUBLE_BYTE_FONT_JAPANESE:
				return Command.SHIFT_JIS;
			default:
				return null;
			}
		} else {
			// Cases here mirror the single-byte cases of getBytes one for one, so adding a page
			// means adding it to both switches.
			switch(codePage) {
			case 0:
				return Command.CODE_PAGE_437_USA;
			case 1:
				return Command.CODE_PAGE_KATAKANA;
			case 2:
				return Command.CODE_PAGE_850_MULTILINGUAL;
			case 3:
				return Command.CODE_PAGE_860_PORTUGUESE;
			case 4:
				return Command.CODE_PAGE_863_CANADIAN_FRENCH;
			case 5:
				return Command.CODE_PAGE_865_NORDIC;
			case 16:
				return Command.CODE_PAGE_1252_LATIN1;
			case 17:
				return Command.CODE_PAGE_866_CYRILLIC2;
			case 18:
				return Command.CODE_PAGE_852_LATIN2;
			case 19:
				return Command.CODE_PAGE_858_EURO;
			case 21:
				return Command.CODE_PAGE_862_HEBREW_DOS_CODE;
			case 22:
				return Command.CODE_PAGE_864_ARABIC;
			case 23:
				return Command.CODE_PAGE_THAI42;
			case 24:
				return Command.CODE_PAGE_1253_GREEK;
			case 25:
				return Command.CODE_PAGE_1254_TURKISH;
			case 26:
				return Command.CODE_PAGE_1257_BALTIC;
			case 27:
				return Command.CODE_PAGE_FARSI;
			case 28:
				return Command.CODE_PAGE_1251_CYRILLIC;
			case 29:
				return Command.CODE_PAGE_737_GREEK;
			case 30:
				return Command.CODE_PAGE_775_BALTIC;
			case 31:
				return Command.CODE_PAGE_THAI14;
			case 33:
				return Command.CODE_PAGE_1255_HEBREW_NEW_CODE;
			case 34:
				return Command.CODE_PAGE_THAI11;
			case 35:
				return Command.CODE_PAGE_THAI18;
			case 36:
				return Command.CODE_PAGE_855_CYRILLIC;
			case 37:
				return Command.CODE_PAGE_857_TURKISH;
			case 38:
				return Command.CODE_PAGE_928_GREEK;
			case 39:
				return Command.CODE_PAGE_THAI16;
			case 40:
				return Command.CODE_PAGE_1256_ARB;
			case 41:
				return Command.CODE_PAGE_1258_VIETNAM;
			case 42:
				return Command.CODE_PAGE_KHMER_CAMBODIA;
			case 47:
				return Command.CODE_PAGE_1250_CZECH;
			default:
				return null;
			}
		}
	}
	
	/**
	 * Eight-byte memory-switch values, one row per entry of SINGLE_BYTE_CODE_PAGE_NAME and in the
	 * same order; both arrays hold 33 entries and must stay aligned. The row index is not the page
	 * number: the last row, index 32, pairs with "Page 47".
	 */
	private static final byte[][] MEMORY_SWITCH2 = {{0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30},
	                                                {0x30,0x30,0x30,0x30,0x31,0x30,0x30,0x30},
	                                                {0x30,0x30,0x30,0x31,0x30,0x30,0x30,0x30},
	                                                {0x30,0x30,0x30,0x31,0x31,0x30,0x30,0x30},
	                                                {0x30,0x30,0x31,0x30,0x30,0x30,0x30,0x30},
	                                                {0x30,0x30,0x31,0x30,0x31,0x30,0x30,0x30},
	                                                {0x30,0x30,0x31,0x31,0x30,0x30,0x30,0x30},
	                                                {0x30,0x30,0x31,0x31,0x31,0x30,0x30,0x30},
	                                                {0x30,0x31,0x30,0x30,0x30,0x30,0x30,0x30},
	                                                {0x30,0x31,0x30,0x30,0x31,0x30,0x30,0x30},
	                                                {0x30,0x31,0x30,0x31,0x30,0x30,0x30,0x30},
	                                                {0x30,0x31,0x30,0x31,0x31,0x30,0x30,0x30},
	                                                {0x30,0x31,0x31,0x30,0x30,0x30,0x30,0x30},
	                                                {0x30,0x31,0x31,0x30,0x31,0x30,0x30,0x30},
	                                                {0x30,0x31,0x31,0x31,0x30,0x30,0x30,0x30},
	                                                {0x30,0x31,0x31,0x31,0x31,0x30,0x30,0x30},
	                                                {0x31,0x30,0x30,0x30,0x30,0x30,0x30,0x30},
	                                                {0x31,0x30,0x30,0x30,0x31,0x30,0x30,0x30},
	                                                {0x31,0x30,0x30,0x31,0x30,0x30,0x30,0x30},
	                                                {0x31,0x30,0x30,0x31,0x31,0x30,0x30,0x30},
	                                                {0x31,0x30,0x31,0x30,0x30,0x30,0x30,0x30},
	                                                {0x31,0x30,0x31,0x30,0x31,0x30,0x30,0x30},
	                                                {0x31,0x30,0x31,0x31,0x30,0x30,0x30,0x30},
	                                                {0x31,0x30,0x31,0x31,0x31,0x30,0x30,0x30},
	                                                {0x31,0x31,0x30,0x30,0x30,0x30,0x30,0x30},
	                                                {0x31,0x31,0x30,0x30,0x31,0x30,0x30,0x30},
	                                                {0x31,0x31,0x30,0x31,0x30,0x30,0x30,0x30},
	                                                {0x31,0x31,0x30,0x31,0x31,0x30,0x30,0x30},
	                                                {0x31,0x31,0x31,0x30,0x30,0x30,0x30,0x30},
	                                                {0x31,0x31,0x31,0x30,0x31,0x30,0x30,0x30},
	                                                {0x31,0x31,0x31,0x31,0x30,0x30,0x30,0x30},
	                                                {0x31,0x31,0x31,0x31,0x31,0x30,0x30,0x30},
	                                                {0x30,0x30,0x31,0x30,0x30,0x31,0x30,0x30}
	                                               };
	
	/**
	 * Four eight-byte values that line up by index with DOUBLE_BYTE_CODE_PAGE_NAME; lookup scans
	 * them in order and stops at the first equal row.
	 */
	private static final byte[][] MEMORY_SWITCH12 = {{0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x31},
													 {0x30,0x30,0x30,0x30,0x30,0x30,0x31,0x30},
													 {0x30,0x30,0x30,0x30,0x30,0x30,0x31,0x30},
													 {0x30,0x30,0x30,0x30,0x30,0x30,0x31,0x31}
													};
	
	/**
	 * Position i names the page for MEMORY_SWITCH2 row i. Past index 5 the number in the name
	 * differs from the index; for example, index 6 is "Page 16". The list includes page 32, which
	 * has no case in getBytes or getCodePageCommand. That number therefore takes the locale branch
	 * there and gets a null command.
	 */
	private static final String[] SINGLE_BYTE_CODE_PAGE_NAME =  {"Page 0 437(USA, standard Europe)",
	                                                             "Page 1 Katakana",
	                                                             "Page 2 850 (Multilingual)",
	                                                             "Page 3 860 (Portuguese)",
	                                                             "Page 4 863 (Canadian-French)",
	                                                             "Page 5 865 (Nordic)",
	                                                             "Page 16 1252 (Latin I)",
	                                                             "Page 17 866 (Cyrillic #2)",
	                                                             "Page 18 852 (Latin 2)",
	                                                             "Page 19 858 (Euro)",
	                                                             "Page 21 862 (Hebrew DOS code)",
	                                                             "Page 22 864 (Arabic)",
	                                                             "Page 23 Thai42",
	                                                             "Page 24 1253 (Greek)",
	                                                             "Page 25 1254 (Turkish)",
	                                                             "Page 26 1257 (Baltic)",
	                                                             "Page 27 Farsi",
	                                                             "Page 28 1251 (Cyrillic)",
	                                                             "Page 29 737 (Greek)",
	                                                             "Page 30 775 (Baltic)",
	                                                             "Page 31 Thai14",
	                                                             "Page 32 Hebrew Old code",
	                                                             "Page 33 1255 (Hebrew Newcode)",
	                                                             "Page 34 Thai11",
	                                                             "Page 35 Thai18",
	                                                             "Page 36 855 (Cyrillic)",
	                                                             "Page 37 857 (Turkish)",
	                                                             "Page 38 928 (Greek)",
	                                                             "Page 39 Thai16",
	                                                             "Page 40 1256 (ARB)",
	                                                             "Page 41 1258 (Vietnam)",
	                                                             "Page 42 Khmer (Cambodia)",
	                                                             "Page 47 1250 (Czech)"};
	
	/**
	 * Row order matches MEMORY_SWITCH12, so index i of that table yields the name at index i here.
	 */
	private static String[] DOUBLE_BYTE_CODE_PAGE_NAME ={
		"KS5601",
		"BIG5",
		"GB2312",
		"SHIFT-JIS"
	};
	
	/**
	 * Finds the name by exact match. Arrays.equals needs the same length and the same bytes, so a
	 * 7- or 9-byte array, or a null one, matches nothing and the method returns null. The first
	 * matching row wins.
	 */
	public static String getSingleByteCodePageName(byte[] memorySwitch) {
		for(int i = 0 ; i < MEMORY_SWITCH2.length ; i ++) {
			if(Arrays.equals(memorySwitch, MEMORY_SWITCH2[i])) return SINGLE_BYTE_CODE_PAGE_NAME[i];
		}
		return null;
	}
	
	/**
	 * Same exact-match scan over the four double-byte rows, returning at the first equal row, or
	 * null when none matches or the input is null.
	 */
	public static String getDoubleByteCodePageName(byte[] memorySwitch) {
		for(int i = 0 ; i < MEMORY_SWITCH12.length ; i ++) {
			if(Arrays.equals(memorySwitch, MEMORY_SWITCH12[i])) return DOUBLE_BYTE_CODE_PAGE_NAME[i];
		}
		return null;
	}
	
}
