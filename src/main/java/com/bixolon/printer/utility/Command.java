package com.bixolon.printer.utility;

/**
 * The printer's command bytes. Variants that callers size a buffer from (alignment, font,
 * underline, emphasis, reverse, drawer pins, double-byte fonts) have equal lengths. Commands
 * without an ESC/POS form use the printer's BS (0x08) commands; the stand-in printer reads the
 * same bytes.
 */
public final class Command {

	// Character and print settings
	public static final byte[] ALIGNMENT_LEFT = { 0x1B, 0x61, 0x00 };
	public static final byte[] ALIGNMENT_CENTER = { 0x1B, 0x61, 0x01 };
	public static final byte[] ALIGNMENT_RIGHT = { 0x1B, 0x61, 0x02 };
	public static final byte[] DEVICE_FONT_A = { 0x1B, 0x4D, 0x00 };
	public static final byte[] DEVICE_FONT_B = { 0x1B, 0x4D, 0x01 };
	public static final byte[] DEVICE_FONT_C = { 0x1B, 0x4D, 0x02 };
	public static final byte[] UNDERLINE_OFF = { 0x1B, 0x2D, 0x00 };
	public static final byte[] UNDERLINE_1DOT_THICK = { 0x1B, 0x2D, 0x01 };
	public static final byte[] UNDERLINE_2DOT_THICK = { 0x1B, 0x2D, 0x02 };
	public static final byte[] EMPHASIZED_OFF = { 0x1B, 0x45, 0x00 };
	public static final byte[] EMPHASIZED_ON = { 0x1B, 0x45, 0x01 };
	public static final byte[] REVERSE_OFF = { 0x1D, 0x42, 0x00 };
	public static final byte[] REVERSE_ON = { 0x1D, 0x42, 0x01 };
	/** Followed by one size byte. */
	public static final byte[] CHARACTER_SIZE = { 0x1D, 0x21 };
	/** Followed by one print mode byte. */
	public static final byte[] PRINT_MODE = { 0x1B, 0x21 };
	/** Followed by the page number. */
	public static final byte[] CHARACTER_CODE_PAGE = { 0x1B, 0x74 };
	public static final byte[] PRINT_COLOR_BLACK = { 0x1B, 0x72, 0x00 };
	public static final byte[] PRINT_COLOR_RED = { 0x1B, 0x72, 0x01 };

	// Printing and paper
	public static final byte LINE_FEED = 0x0A;
	public static final byte[] INITIALIZATION = { 0x1B, 0x40 };
	public static final byte[] FORM_FEED = { 0x0C };
	/** Followed by the feed before the cut. */
	public static final byte[] PARTIAL_CUT = { 0x1D, 0x56, 0x42 };
	public static final byte[] PARTIAL_CUT_NO_FEED = { 0x1D, 0x56, 0x01 };
	/** Followed by xL xH (bytes a row) yL yH and the rows. */
	public static final byte[] RASTER_BIT_IMAGE_NORMAL = { 0x1D, 0x76, 0x30, 0x00 };
	public static final byte[] SELF_TEST = { 0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02 };
	public static final byte[] LABEL_MODE = { 0x08, 0x4C, 0x31 };
	public static final byte[] RECEIPT_MODE = { 0x08, 0x4C, 0x30 };
	public static final byte[] AUTOMATIC_CALIBRATION = { 0x08, 0x4C, 0x43 };

	// Page mode
	public static final byte[] PAGE_MODE = { 0x1B, 0x4C };
	public static final byte[] STANDARD_MODE = { 0x1B, 0x53 };
	/** Followed by x, y, width and height, each low byte first. */
	public static final byte[] PRINT_AREA = { 0x1B, 0x57 };
	public static final byte[] PRINT_DIRECION_LEFT_TO_RIGHT = { 0x1B, 0x54, 0x00 };
	public static final byte[] PRINT_DIRECION_BOTTOM_TO_TOP = { 0x1B, 0x54, 0x01 };
	public static final byte[] PRINT_DIRECION_RIGHT_TO_LEFT = { 0x1B, 0x54, 0x02 };
	public static final byte[] PRINT_DIRECION_TOP_TO_BOTTOM = { 0x1B, 0x54, 0x03 };
	/** Followed by nL nH. */
	public static final byte[] ABSOLUTE_POSITION = { 0x1B, 0x24 };
	/** Followed by nL nH. */
	public static final byte[] ABSOLUTE_VERTICAL_POSITION = { 0x1D, 0x24 };
	/** Followed by four coordinates, each low byte first, and the line width. */
	public static final byte[] PRINT_LINE = { 0x08, 0x50, 0x4C };
	/** Followed by x, y, width and height, each low byte first, and the thickness. */
	public static final byte[] PRINT_BOX = { 0x08, 0x50, 0x42 };

	// NV images (GS ( L)
	/** Followed by pL pH, NV_IMAGE_DEFINITION_FUNCTION, the key code and the image. */
	public static final byte[] NV_IMAGE_DEFINITION = { 0x1D, 0x28, 0x4C };
	public static final byte[] NV_IMAGE_DEFINITION_FUNCTION = { 0x30, 0x43, 0x30 };
	/** Followed by the key code and NV_IMAGE_PRINT_FOOTER. */
	public static final byte[] NV_IMAGE_PRINT = { 0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45 };
	public static final byte[] NV_IMAGE_PRINT_FOOTER = { 0x01, 0x01 };
	/** Followed by the key code. */
	public static final byte[] NV_IMAGE_REMOVAL = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x42 };
	public static final byte[] NV_IMAGE_ALL_REMOVAL = { 0x1D, 0x28, 0x4C, 0x05, 0x00, 0x30, 0x41, 0x43, 0x4C, 0x52 };
	public static final byte[] NV_IMAGE_KEY_CODE_LIST = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 0x4B, 0x43 };

	// Printer ids (GS I), answered with 5F text 00
	public static final byte[] PRINTER_ID_MODEL_ID = { 0x1D, 0x49, 0x01 };
	public static final byte[] PRINTER_ID_TYPE_ID = { 0x1D, 0x49, 0x02 };
	public static final byte[] PRINTER_ID_FEATURE_ID = { 0x1D, 0x49, 0x03 };
	public static final byte[] PRINTER_ID_FIRMWARE_VERSION = { 0x1D, 0x49, 0x41 };
	public static final byte[] PRINTER_ID_MANUFACTURER = { 0x1D, 0x49, 0x42 };
	public static final byte[] PRINTER_ID_PRINTER_MODEL = { 0x1D, 0x49, 0x43 };
	public static final byte[] PRINTER_ID_PRODUCT_SERIAL = { 0x1D, 0x49, 0x44 };
	public static final byte[] PRINTER_ID_CODE_PAGE = { 0x1D, 0x49, 0x45 };
	/** Answered with 37 45 n 00. */
	public static final byte[] BATTERY_STATUS = { 0x1D, 0x49, 0x62 };

	// Real-time status requests, each answered at once
	public static final byte[] REAL_TIME_OFF_LINE_STATUS = { 0x10, 0x04, 0x02 };
	public static final byte[] REAL_TIME_PAPER_ROLL_SENSOR_STATUS = { 0x10, 0x04, 0x04 };
	/** Answered with one byte: bit 2 TPH overheating, bit 5 low battery voltage, bit 6 SMPS mode. */
	public static final byte[] REAL_TIME_TPH_POWER_STATUS = { 0x10, 0x04, 0x05 };
	/** Answered with two bytes, low byte first. */
	public static final byte[] REAL_TIME_RECEIVE_BUFFER_DATA_SIZE = { 0x10, 0x04, 0x06 };
	public static final byte[] ENABLE_ASB = { 0x1D, 0x61, (byte) 0xFF };
	public static final byte[] DISABLE_ASB = { 0x1D, 0x61, 0x00 };

	// Memory switches (GS ( E)
	/** Enters memory switch mode; answered with 37 20 00. */
	public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION1 = { 0x1D, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4E };
	/** Ends memory switch mode. */
	public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION2 = { 0x1D, 0x28, 0x45, 0x04, 0x00, 0x02, 0x4F, 0x55, 0x54 };
	/** Followed by one switch: its number and 8 ASCII '0'/'1'. */
	public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION3 = { 0x1D, 0x28, 0x45, 0x0A, 0x00, 0x03 };
	/** Followed by the switch number; answered with 37 21, 8 ASCII '0'/'1' and 00. */
	public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION4 = { 0x1D, 0x28, 0x45, 0x02, 0x00, 0x04 };
	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION1 = MEMORY_SWITCH_SETTING_FUNCTION1;
	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION2 = MEMORY_SWITCH_SETTING_FUNCTION2;
	/** Followed by switch 2 (a CODE_PAGE_* less its first byte) and switch 8. */
	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION3 = { 0x1D, 0x28, 0x45, 0x13, 0x00, 0x03, 0x02 };
	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_2 = { 0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x02 };
	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_8 = { 0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x08 };

	/** Switch 11: double-byte fonts on. */
	public static final byte[] DOUBLE_BYTE_FONT = memorySwitch(0x0B, "10000000");
	/** Switch 12: the double-byte font. */
	public static final byte[] KS5601 = memorySwitch(0x0C, "00000001");
	public static final byte[] BIG5_GB2312 = memorySwitch(0x0C, "00000010");
	public static final byte[] SHIFT_JIS = memorySwitch(0x0C, "00000011");
	public static final byte[] ENABLE_PRINTER = { 0x1B, 0x3D, 0x01 };

	/**
	 * Switch 2 of the SRP-275 for each single-byte code page: the switch number, the 8 ASCII
	 * characters, then the number of the switch that follows (8). Callers drop the first byte.
	 */
	public static final byte[] CODE_PAGE_437_USA = memorySwitch(0x02, "00000000\b");
	public static final byte[] CODE_PAGE_KATAKANA = memorySwitch(0x02, "00001000\b");
	public static final byte[] CODE_PAGE_850_MULTILINGUAL = memorySwitch(0x02, "00010000\b");
	public static final byte[] CODE_PAGE_860_PORTUGUESE = memorySwitch(0x02, "00011000\b");
	public static final byte[] CODE_PAGE_863_CANADIAN_FRENCH = memorySwitch(0x02, "00100000\b");
	public static final byte[] CODE_PAGE_865_NORDIC = memorySwitch(0x02, "00101000\b");
	public static final byte[] CODE_PAGE_1252_LATIN1 = memorySwitch(0x02, "00110000\b");
	public static final byte[] CODE_PAGE_866_CYRILLIC2 = memorySwitch(0x02, "00111000\b");
	public static final byte[] CODE_PAGE_852_LATIN2 = memorySwitch(0x02, "01000000\b");
	public static final byte[] CODE_PAGE_858_EURO = memorySwitch(0x02, "01001000\b");
	public static final byte[] CODE_PAGE_862_HEBREW_DOS_CODE = memorySwitch(0x02, "01010000\b");
	public static final byte[] CODE_PAGE_864_ARABIC = memorySwitch(0x02, "01011000\b");
	public static final byte[] CODE_PAGE_THAI42 = memorySwitch(0x02, "01100000\b");
	public static final byte[] CODE_PAGE_1253_GREEK = memorySwitch(0x02, "01101000\b");
	public static final byte[] CODE_PAGE_1254_TURKISH = memorySwitch(0x02, "01110000\b");
	public static final byte[] CODE_PAGE_1257_BALTIC = memorySwitch(0x02, "01111000\b");
	public static final byte[] CODE_PAGE_FARSI = memorySwitch(0x02, "10000000\b");
	public static final byte[] CODE_PAGE_1251_CYRILLIC = memorySwitch(0x02, "10001000\b");
	public static final byte[] CODE_PAGE_737_GREEK = memorySwitch(0x02, "10010000\b");
	public static final byte[] CODE_PAGE_775_BALTIC = memorySwitch(0x02, "10011000\b");
	public static final byte[] CODE_PAGE_THAI14 = memorySwitch(0x02, "10100000\b");
	public static final byte[] CODE_PAGE_1255_HEBREW_NEW_CODE = memorySwitch(0x02, "10110000\b");
	public static final byte[] CODE_PAGE_THAI11 = memorySwitch(0x02, "10111000\b");
	public static final byte[] CODE_PAGE_THAI18 = memorySwitch(0x02, "11000000\b");
	public static final byte[] CODE_PAGE_855_CYRILLIC = memorySwitch(0x02, "11001000\b");
	public static final byte[] CODE_PAGE_857_TURKISH = memorySwitch(0x02, "11010000\b");
	public static final byte[] CODE_PAGE_928_GREEK = memorySwitch(0x02, "11011000\b");
	public static final byte[] CODE_PAGE_THAI16 = memorySwitch(0x02, "11100000\b");
	public static final byte[] CODE_PAGE_1256_ARB = memorySwitch(0x02, "11101000\b");
	public static final byte[] CODE_PAGE_1258_VIETNAM = memorySwitch(0x02, "11110000\b");
	public static final byte[] CODE_PAGE_KHMER_CAMBODIA = memorySwitch(0x02, "11111000\b");
	public static final byte[] CODE_PAGE_1250_CZECH = memorySwitch(0x02, "00100100\b");

	// Cash drawer
	/** ESC p m t1, followed by t2. */
	public static final byte[] DRAWER_CONNECTOR_PIN2 = { 0x1B, 0x70, 0x00, 0x19 };
	public static final byte[] DRAWER_CONNECTOR_PIN5 = { 0x1B, 0x70, 0x01, 0x19 };
	/** DLE DC4 1 m, followed by t. */
	public static final byte[] DRAWER_CONNECTOR_PIN2_REALTIME = { 0x10, 0x14, 0x01, 0x00 };
	public static final byte[] DRAWER_CONNECTOR_PIN5_REALTIME = { 0x10, 0x14, 0x01, 0x01 };

	// Power saving
	/** Followed by the time in seconds. */
	public static final byte[] ENABLE_POWER_SAVING_TIME = { 0x08, 0x5E, 0x50, 0x00, 0x01 };
	public static final byte[] DISABLE_POWER_SAVING_TIME = { 0x08, 0x5E, 0x50, 0x00, 0x00, 0x14 };
	/** Answered with 5F mode time 00. */
	public static final byte[] GET_POWER_SAVING_TIME_STATUS = { 0x08, 0x5E, 0x50, 0x01 };

	// Card reader
	public static final byte[] MSR_SET_123TRACK_READER_MODE = { 0x08, 0x4D, 0x53, 0x31 };
	public static final byte[] MSR_CANCEL_READER_MODE = { 0x08, 0x4D, 0x53, 0x30 };
	/** Answered with 37 80 mode 00. */
	public static final byte[] MSR_SETTING_VALUE = { 0x08, 0x4D, 0x53, 0x3F };

	// Smart card, each answered with 02 80 length code data FF
	public static final byte[] SMART_CARD_POWER_DOWN = { 0x08, 0x53, 0x30 };
	public static final byte[] SMART_CARD_POWER_UP = { 0x08, 0x53, 0x31 };
	/** Followed by the APDU's length and the APDU. */
	public static final byte[] SMART_CARD_EXCHANGE_APDU = { 0x08, 0x53, 0x32 };
	public static final byte[] SMART_CARD_SET_APDU_MODE = { 0x08, 0x53, 0x33, 0x00 };
	public static final byte[] SMART_CARD_SET_TPDU_MODE = { 0x08, 0x53, 0x33, 0x01 };
	public static final byte[] SMART_CARD_STATUS = { 0x08, 0x53, 0x34 };
	public static final byte[] SMART_CARD_SELECT_SMART_CARD = { 0x08, 0x53, 0x35, 0x30 };
	public static final byte[] SMART_CARD_SELECT_SAM1 = { 0x08, 0x53, 0x35, 0x31 };
	public static final byte[] SMART_CARD_SELECT_SAM2 = { 0x08, 0x53, 0x35, 0x32 };

	private static byte[] memorySwitch(int number, String value) {
		byte[] bytes = new byte[1 + value.length()];
		bytes[0] = (byte) number;
		for (int i = 0; i < value.length(); i++) {
			bytes[i + 1] = (byte) value.charAt(i);
		}
		return bytes;
	}
}
