/*
 * Builds PrintBarcode objects, validates them and compares their getCommand output for model 12
 * with expected bytes. Every refusal must raise BXLException with code 106. The cases cover the
 * data each symbology accepts and the system byte it selects, the code 128 prefix, limits on text
 * position, width, height and alignment, and PDF417 and QR blocks whose store length counts bytes
 * rather than characters.
 */
package com.bixolon.printer;

import static com.bixolon.printer.ValidateDataTest.bytes;
import static com.bixolon.printer.ValidateDataTest.properties;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bixolon.common.BXLException;

import java.util.Arrays;

import org.junit.Test;

/**
 * Barcode validation and commands.
 */
public class PrintBarcodeTest {

	private static void assertRefused(PrintBarcode barcode) {
		try {
			barcode.checkValidateParameter();
			fail("accepted");
		} catch (BXLException e) {
			assertEquals(106, e.getErrorCode());
		}
	}

	private static PrintBarcode barcode(String data, int symbology) {
		return new PrintBarcode(data, symbology, 50, 2, -1, 0);
	}

	@Test
	public void upcaCommand() throws Exception {
		// Traced: height 80 gives GS h 80 and width 3 gives GS w 3, then GS f 0. Text position -13
		// gives GS H 2 and alignment -2 gives ESC a 1. The 11 digits follow GS k 0x41 and their
		// count, and ESC a 0 closes the command.
		PrintBarcode barcode = new PrintBarcode("01234567890", 101, 80, 3, -2, -13);
		barcode.checkValidateParameter();
		assertArrayEquals(bytes(0x1D, 0x68, 80, 0x1D, 0x77, 3, 0x1D, 0x66, 0, 0x1D, 0x48, 2, 0x1B, 0x61, 1,
				0x1D, 0x6B, 0x41, 11, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 0x1B, 0x61, 0),
				barcode.getCommand(properties(12)));
	}

	@Test
	public void eachSymbologyChecksItsData() throws Exception {
		Object[][] accepted = { { 101, "012345678905" }, { 102, "01234567890" }, { 103, "1234567" }, { 104, "4901234567894" },
				{ 106, "1234" }, { 107, "A12-34B" }, { 108, "CODE 39-$" }, { 109, "any text" }, { 110, "{Babc" } };
		byte[] systems = { 0x41, 0x42, 0x44, 0x43, 0x46, 0x47, 0x45, 0x48, 0x49 };
		for (int i = 0; i < accepted.length; i++) {
			PrintBarcode barcode = barcode((String) accepted[i][1], (Integer) accepted[i][0]);
			barcode.checkValidateParameter();
			byte[] command = barcode.getCommand(properties(12));
			// The command ends with the data and the 3-byte ESC a 0, so the data starts at
			// length-3-dataLength. The count sits just before the data, and the system byte just
			// before the count.
			int data = command.length - 3 - ((String) accepted[i][1]).length();
			assertEquals(accepted[i][0].toString(), systems[i], command[data - 2]);
		}
		Object[][] refused = { { 101, "0123456789" }, { 101, "0123456789A" }, { 102, "0123456789012" }, { 103, "123456789" },
				{ 104, "12345678901X" }, { 106, "123" }, { 106, "12A4" }, { 107, "123" }, { 107, "A12#B" },
				{ 108, "lower" }, { 109, "\u00e9" }, { 110, "1" }, { 999, "1" } };
		for (Object[] row : refused) {
			assertRefused(barcode((String) row[1], (Integer) row[0]));
		}
	}

	@Test
	public void code128GetsItsCodeSetPrefix() throws Exception {
		// Symbology 123 puts '{' 'A' before the data, and the count byte 4 includes those two
		// bytes.
		PrintBarcode barcode = barcode("12", 123);
		barcode.checkValidateParameter();
		byte[] command = barcode.getCommand(properties(12));
		assertArrayEquals(bytes(0x1D, 0x6B, 0x49, 4, '{', 'A', '1', '2', 0x1B, 0x61, 0),
				Arrays.copyOfRange(command, command.length - 11, command.length));
	}

	@Test
	public void hriWidthAndHeightRules() throws Exception {
		// Index 11 is the n of GS H, after GS h, GS w and GS f at three bytes each. -11, -12 and
		// -13 become 0, 1 and 2, and 1 passes through as 1.
		int[][] positions = { { -11, 0 }, { -12, 1 }, { -13, 2 }, { 1, 1 } };
		for (int[] position : positions) {
			PrintBarcode barcode = new PrintBarcode("1234", 106, 50, 2, -1, position[0]);
			barcode.checkValidateParameter();
			assertEquals(position[1], barcode.getCommand(properties(12))[11]);
		}
		// Refused in turn: text positions -5 and 3, width 7, height 256 and alignment -4.
		assertRefused(new PrintBarcode("1234", 106, 50, 2, -1, -5));
		assertRefused(new PrintBarcode("1234", 106, 50, 2, -1, 3));
		assertRefused(new PrintBarcode("1234", 106, 50, 7, -1, 0));
		assertRefused(new PrintBarcode("1234", 106, 256, 2, -1, 0));
		assertRefused(new PrintBarcode("1234", 106, 50, 2, -4, 0));
	}

	@Test
	public void pdf417AndQrBlocks() throws Exception {
		PrintBarcode pdf417 = new PrintBarcode("PDF", 2, 3, 4, 5, 1, 0, -2);
		pdf417.checkValidateParameter();
		byte[] command = pdf417.getCommand(properties(12));
		assertArrayEquals(bytes(0x1B, 0x61, 1, 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x41, 2), Arrays.copyOf(command, 11));
		// pL 6 is the three data bytes plus 3. The store block, the print function 0x51 and ESC a
		// 0 make the last 22 bytes.
		assertArrayEquals(bytes(0x1D, 0x28, 0x6B, 6, 0, 0x30, 0x50, 0x30, 'P', 'D', 'F', 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x51, 0x30, 0x1B, 0x61, 0),
				Arrays.copyOfRange(command, command.length - 22, command.length));

		PrintBarcode qr = new PrintBarcode("QR", 0x32, 4, 0x31, -3);
		qr.checkValidateParameter();
		command = qr.getCommand(properties(12));
		// Alignment -3 gives ESC a 2. Functions 0x41, 0x43 and 0x45 then set model 0x32, module
		// size 4 and error correction 0x31, followed by the store block (pL 5 for two data bytes)
		// and the print block.
		assertArrayEquals(bytes(0x1B, 0x61, 2, 0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4,
				0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31, 0x1D, 0x28, 0x6B, 5, 0, 0x31, 0x50, 0x30, 'Q', 'R',
				0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30, 0x1B, 0x61, 0), command);

		// The store count follows the bytes sent, also where a character takes several.
		byte[] data = "caf\u00e9".getBytes();
		qr = new PrintBarcode("caf\u00e9", 0x32, 4, 0x31, -3);
		qr.checkValidateParameter();
		command = qr.getCommand(properties(12));
		// Index 31 is the store block's pL, after ESC a (3 bytes) and setting blocks of 9, 8 and 8
		// bytes. The data starts five bytes later, at 36.
		assertEquals(data.length + 3, command[31]);
		assertArrayEquals(data, Arrays.copyOfRange(command, 36, 36 + data.length));
		pdf417 = new PrintBarcode("caf\u00e9", 2, 3, 4, 5, 1, 0, -2);
		pdf417.checkValidateParameter();
		command = pdf417.getCommand(properties(12));
		// For PDF417, pH, three function bytes, the data, the 8-byte print block and ESC a 0
		// follow pL, so pL sits 16 plus the data length from the end.
		assertEquals(data.length + 3, command[command.length - 16 - data.length]);
	}
}
