/*
 * Checks that ValidateData turns text with embedded escape sequences into printer command bytes
 * for a model's properties. Each case builds properties with properties(), runs the text through
 * convert(), and compares the result byte for byte with an array built by bytes(). The sequences
 * cover alignment, emphasis, underline, scaling, feeds, cuts, stored bitmap slots, unknown
 * sequences and code-page conversion.
 */
package com.bixolon.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Escape-sequence text to printer bytes.
 */
public class ValidateDataTest {

	/**
	 * initProperties must run before the properties are read; every case here passes model 12.
	 */
	static BXLPrinterProperties properties(int model) throws Exception {
		BXLPrinterProperties properties = new BXLPrinterProperties();
		properties.initProperties(model);
		return properties;
	}

	/**
	 * Narrows each int to a byte, so values such as 0xE9 or 0x80 keep their low eight bits and can
	 * be written unsigned in expected arrays.
	 */
	static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/**
	 * Calls in the order the conversion needs: check the parameters, execute against the
	 * properties, then read the accumulated command.
	 */
	private static byte[] convert(BXLPrinterProperties properties, String text) {
		ValidateData data = new ValidateData(text);
		data.checkValidateParameter();
		data.execute(properties);
		return data.getCommand();
	}

	/**
	 * Prefixes ESC and '|' so callers give only the sequence body, e.g. esc("cA") becomes ESC |
	 * cA.
	 */
	private static String esc(String sequence) {
		return "\u001b|" + sequence;
	}

	@Test
	public void textWithAttributesIsResetByNormal() throws Exception {
		// Attributes stay on until N: cA, bC and uC each emit their command with 1, and N turns
		// emphasis, underline and alignment back to 0 before the 'Y'.
		byte[] command = convert(properties(12), "Hi" + esc("cA") + esc("bCX") + esc("uC") + esc("NY"));
		assertArrayEquals(bytes('H', 'i', 0x1B, 0x61, 1, 0x1B, 0x45, 1, 'X', 0x1B, 0x2D, 1,
				0x1B, 0x45, 0, 0x1B, 0x2D, 0, 0x1B, 0x61, 0, 'Y'), command);
	}

	@Test
	public void attributeSequences() throws Exception {
		BXLPrinterProperties properties = properties(12);
		assertArrayEquals(bytes(0x1B, 0x61, 2, 0x1B, 0x61, 0), convert(properties, esc("rA") + esc("lA")));
		assertArrayEquals(bytes(0x1B, 0x45, 0, 0x1B, 0x2D, 0, 0x1B, 0x2D, 2), convert(properties, esc("!bC") + esc("!uC") + esc("2uC")));
		// "#hC" and "#vC" each send both scales, keeping the other axis's last value.
		assertArrayEquals(bytes(0x1D, 0x21, 0x10, 0x1D, 0x21, 0x12, 0x1D, 0x21, 0x00), convert(properties, esc("2hC") + esc("3vC") + esc("N")));
		assertArrayEquals(bytes(0x1D, 0x42, 1, 'a', 0x1D, 0x42, 0), convert(properties, esc("rvCa") + esc("!rvC")));
		assertArrayEquals(bytes(0x1B, 0x4D, 1, 0x08, 0x4D, 0, 0x41), convert(properties, esc("1fT") + esc("N")));
	}

	@Test
	public void feedsAreCappedAndSplitIntoLinesAndDots() throws Exception {
		BXLPrinterProperties properties = properties(12);
		assertArrayEquals(bytes(0x1B, 0x64, 3), convert(properties, esc("3lF")));
		// A line feed count of 100 is capped at 63.
		assertArrayEquals(bytes(0x1B, 0x64, 63), convert(properties, esc("100lF")));
		assertArrayEquals(bytes(0x1B, 0x4A, 100), convert(properties, esc("100uF")));
		// 310 dots become 5 lines and 10 dots, while 100 dots stay a single dot feed; traced here,
		// a line counts as 60 dots, since 5 × 60 + 10 = 310.
		assertArrayEquals(bytes(0x1B, 0x64, 5, 0x1B, 0x4A, 10), convert(properties, esc("310uF")));
	}

	@Test
	public void cutsAndBitmapSlots() throws Exception {
		BXLPrinterProperties properties = properties(12);
		assertArrayEquals(bytes(0x1D, 0x56, 0), convert(properties, esc("P")));
		assertArrayEquals(bytes(0x1D, 0x56, 1), convert(properties, esc("50P")));
		assertArrayEquals(bytes(0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1D, 0x56, 0), convert(properties, esc("fP")));
		// A cut value of 150 produces no cut command, leaving only the following 'x'.
		assertArrayEquals(bytes('x'), convert(properties, esc("150Px")));

		// The data is stored in slot 2 and read back by the sequence 3B, so the number in the
		// sequence is one more than the slot index.
		properties.setSetBitmapObject(2, bytes(1, 2, 3));
		ValidateData data = new ValidateData(esc("3Bz"));
		// checkValidateParameter is not called here, unlike in convert().
		data.execute(properties);
		assertArrayEquals(bytes(1, 2, 3, 'z'), data.getCommand());
		assertTrue(data.isImageData());
	}

	@Test
	public void unknownSequenceFallsBackToText() throws Exception {
		assertArrayEquals(bytes('z', 'z', '!'), convert(properties(12), esc("zz!")));
	}

	@Test
	public void codePagesAndArabicSwitching() throws Exception {
		BXLPrinterProperties properties = properties(12);
		properties.setCharacterSet(1252);
		assertArrayEquals(bytes(0xE9), convert(properties, "\u00e9"));
		properties.setCharacterSet(866);
		assertArrayEquals(bytes(0x80), convert(properties, "\u0410"));

		// 1256: an Arabic run is reversed; a character missing from the page goes through 864.
		properties.setCharacterSet(1256);
		// 'a' and the space pass through unchanged, then the two Arabic letters come out in
		// reverse order.
		assertArrayEquals(bytes('a', ' ', 0xCA, 0xC8), convert(properties, "a \u0628\u062a"));
		// Arabic punctuation stays in the run.
		assertArrayEquals(bytes(0xA1, 0xC8), convert(properties, "\u0628\u060c"));
		// A character missing from page 1256 is wrapped in 0x1B 0x74 commands, switching the table
		// to 22, writing its byte, then switching back to 40.
		assertArrayEquals(bytes(0x1B, 0x74, 22, 0xA9, 0x1B, 0x74, 40), convert(properties, "\ufe8f"));
		// 864: a letter it lacks goes through 1256.
		properties.setCharacterSet(864);
		assertArrayEquals(bytes(0x1B, 0x74, 40, 0xC8, 0x1B, 0x74, 22), convert(properties, "\u0628"));

		// A number with no table falls back to the platform charset.
		properties.setCharacterSet(32);
		assertArrayEquals("abc".getBytes(), convert(properties, "abc"));
	}
}
