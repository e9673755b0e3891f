/*
 * Holds the settings for one barcode, a 1D symbol, a PDF417 or a QR code depending on the
 * constructor used, and turns them into printer command bytes. checkValidateParameter has to run
 * before getCommand: checkSymbology maps code 123 to 110 and sets is2D, and for 1D symbols the
 * width, height, text position and data are checked, with Code128 data gaining a "{A" prefix.
 * getCommand then joins the alignment command, the barcode commands and a closing
 * CommandSet.getAlignmentCommand(-1) with BXLUtility.insertTail. The 2D settings are each sent as
 * one byte, so only their low 8 bits are written.
 */
package com.bixolon.printer;

import com.bixolon.common.BXLException;
import com.bixolon.constant.BXLConst;
import com.bixolon.util.BXLUtility;

class PrintBarcode extends CommandProcess {

	private String data; // barcode data
	private int symbology; // barcode type
	private int height; // height of barcode
	private int barWidth; // width bar
	private int alignment; // alignment of barcode
	private int textPosition; // position of HRI
	private boolean is2D; // barcode or 2D

	/**
	 * PDF417 settings, each written as the last byte of its own command in makePDF417Command.
	 */
	private int columnsNumber;
	private int rowsNumber;
	private int moduleWidth;
	private int moduleHeight;
	private int optionSelect;
	/**
	 * Shared by PDF417 and QR; each 2D builder sends it as a single byte.
	 */
	private int errorCorrectionLevel;
	/**
	 * QR only: model and module size, used by makeQRCommand.
	 */
	private int modelSelect;
	private int moduleSize;

	/**
	 * 1D barcode.
	 */
	public PrintBarcode(String data, int symbology, int height, int barWidth,
	    int alignment, int textPosition) {
		this.data = data;
		this.symbology = symbology;
		this.height = height;
		this.barWidth = barWidth;
		this.alignment = alignment;
		this.textPosition = textPosition;
		// checkSymbology sets is2D again from symbology, so the code decides the final value, not
		// this constructor.
		this.is2D = false;
	}

	/**
	 * PDF417 barcode.
	 */
	public PrintBarcode(String data, int columnsNumber, int rowsNumber,
	    int moduleWidth, int moduleHeight, int errorCorrectionLevel,
	    int optionSelect, int alignment) {
		// 201 is the code checkSymbology and make2DBarcodeCommand treat as PDF417; the 1D fields
		// stay at zero.
		this.symbology = 201;
		this.data = data;
		this.columnsNumber = columnsNumber;
		this.rowsNumber = rowsNumber;
		this.moduleWidth = moduleWidth;
		this.moduleHeight = moduleHeight;
		this.errorCorrectionLevel = errorCorrectionLevel;
		this.optionSelect = optionSelect;
		this.alignment = alignment;
		this.is2D = true;
	}

	/**
	 * QR code.
	 */
	public PrintBarcode(String data, int modelSelect, int moduleSize,
	    int errorCorrectionLevel, int alignment) {
		// 204 routes this barcode to makeQRCommand.
		this.symbology = 204;
		this.data = data;
		this.modelSelect = modelSelect;
		this.moduleSize = moduleSize;
		this.errorCorrectionLevel = errorCorrectionLevel;
		this.alignment = alignment;
		this.is2D = true;
	}

	private void checkWidthandHeight() throws BXLException {
		// Accepted ranges are 2..6 for barWidth and 1..255 for height, which keeps both within the
		// single byte their commands send.
		if ((barWidth < 2) || (barWidth > 6)) // check barcode width range
			throw new BXLException(BXLConst.BXL_E_ILLEGAL,
			    "Width is invalid value");
		if ((height <= 0) || (height > 255)) // check barcode height range
			throw new BXLException(BXLConst.BXL_E_ILLEGAL,
			    "Height is invalid value");
	}

	private void checkHRIPosition() throws BXLException {
		// Accepts 0, 1 and 2, and -13, -12 and -11, which getHRICommand maps to 0, 1 and 2; every
		// other value throws.
		if ((textPosition > 2) || (textPosition < -13)
		    || ((textPosition > -11)
		        && (textPosition < 0)))
			throw new BXLException(BXLConst.BXL_E_ILLEGAL, "Wrong textPosition");
	}

	private void checkValidateData() throws BXLException {
		// Only symbols with a case below are checked; each rejects by length first, then by
		// character.
		int dataLength = data.length();

		switch (symbology) {
		// UPC-A and UPC-E accept 11 or 12 digits, JAN8 7 or 8 and JAN13 12 or 13, with no other
		// characters.
		case 101: // UPC-A
			if ((dataLength > 12) || (dataLength < 11))
				throw new BXLException(BXLConst.BXL_E_ILLEGAL,
				    "Wrong data length");
			for (int i = 0; i < dataLength; i++)
				if (!Character.isDigit(data.charAt(i)))
					throw new BXLException(BXLConst.BXL_E_ILLEGAL,
					    "Data include letter");
			break;

		case 102: // UPC-E
			if ((dataLength > 12) || (dataLength < 11))
				throw new BXLException(BXLConst.BXL_E_ILLEGAL,
				    "Wrong data length");
			for (int i = 0; i < dataLength; i++)
				if (!Character.isDigit(data.charAt(i)))
					throw new BXLException(BXLConst.BXL_E_ILLEGAL,
					    "Data include letter");
			break;

		case 103: // JAN8
			if ((dataLength > 8) || (dataLength < 7))
				throw new BXLException(BXLConst.BXL_E_ILLEGAL,
				    "Wrong data length");
			for (int i = 0; i < dataLength; i++)
				if (!Character.isDigit(data.charAt(i)))
					throw new BXLException(BXLConst.BXL_E_ILLEGAL,
					    "Data include letter");
			break;

		case 104: // JAN13
			if ((dataLength > 13) || (dataLength < 12))
				throw new BXLException(BXLConst.BXL_E_ILLEGAL,
				    "Wrong data length");
			for (int i = 0; i < dataLength; i++)
				if (!Character.isDigit(data.charAt(i)))
					throw new BXLException(BXLConst.BXL_E_ILLEGAL,
					    "Data include letter");
			break;

		case 106: // ITF
			// ITF needs an even count of digits up to 255; empty data passes because zero is even.
			if ((dataLength > 255) || ((dataLength % 2) != 0))
				throw new BXLException(BXLConst.BXL_E_ILLEGAL,
				    "Wrong data length");
			for (int i = 0; i < dataLength; i++)
				if (!Character.isDigit(data.charAt(i)))
					throw new BXLException(BXLConst.BXL_E_ILLEGAL,
					    "Data include letter");
			break;

		case 107: // Codabar
			// Codabar: the first and last characters must be A, B, C or D, and those between must
			// be digits or one of $ - + . / :. A letter A..D in the middle is allowed only in the
			// first three positions before any other character, or within the last four positions
			// after at least one data character, and no data character may follow such a late
			// letter. Empty data passes.
			boolean startChar = false, endChar = false, remainData = false;

			if (dataLength > 255)
				throw new BXLException(BXLConst.BXL_E_ILLEGAL,
				    "Wrong data length");

			for (int i = 0; i < dataLength; i++) {
				if (i == 0) {
					if ((data.charAt(i) != 'A') && (data.charAt(i) != 'B')
					    && (data.charAt(i) != 'C') && (data.charAt(i) != 'D')) {
						throw new BXLException(BXLConst.BXL_E_ILLEGAL,
						    "Wrong data!!");
					}
					startChar = true;
				} else if (i == (dataLength - 1)) {
					if ((data.charAt(i) != 'A') && (data.charAt(i) != 'B')
					    && (data.charAt(i) != 'C') && (data.charAt(i) != 'D'))
						throw new BXLException(BXLConst.BXL_E_ILLEGAL,
						    "Wrong data!!");
					endChar = true;
				} else if ((data.charAt(i) != 'A') && (data.charAt(i) != 'B')
				    && (data.charAt(i) != 'C') && (data.charAt(i) != 'D')) {
					// startChar is always true here; endChar can only be set by a late middle
					// letter, since the last index is visited last.
					if ((startChar == false) || (endChar == true)) {
						throw new BXLException(BXLConst.BXL_E_ILLEGAL,
						    "Wrong data!!");
					}
					if (!Character.isDigit(data.charAt(i))
					    && (data.charAt(i) != '$') && (data.charAt(i) != '-')
					    && (data.charAt(i) != '+') && (data.charAt(i) != '.')
					    && (data.charAt(i) != '/') && (data.charAt(i) != ':')) {
						throw new BXLException(BXLConst.BXL_E_ILLEGAL,
						    "Wrong data!!");
					}
					remainData = true;
				} else if (!startChar || remainData || (i >= 4)) {
					if (!startChar || !remainData || (i < (dataLength - 4)))
						throw new BXLException(BXLConst.BXL_E_ILLEGAL,
						    "Wrong data!!");
					endChar = true;
				}
			}
			break;

		case 108: // Code39
			if (dataLength > 255)
				throw new BXLException(BXLConst.BXL_E_ILLEGAL,
				    "Wrong data length");

			for (int i = 0; i < dataLength; i++) {
				// Code39 accepts space, $, %, +, -, ., /, and characters Character.isDigit or
				// Character.isUpperCase accept.
				if ((data.charAt(i) != 32) && (data.charAt(i) != 36)
				    && (data.charAt(i) != 37) && (data.charAt(i) != 43)
				    && (data.charAt(i) != 45) && (data.charAt(i) != 46)
				    && (data.charAt(i) != 47) && (Character.isUpperCase(data.charAt(i)) == false)
				    && (Character.isDigit(data.charAt(i)) == false)) {
					throw new BXLException(BXLConst.BXL_E_ILLEGAL,
					    "Wrong data letter");
				}
			}

			break;

		case 109: // Code93
			if (dataLength > 255)
				throw new BXLException(BXLConst.BXL_E_ILLEGAL,
				    "Wrong data length");

			for (int i = 0; i < dataLength; i++) {
				// Code93 accepts character codes 0 through 128.
				if ((data.charAt(i) < 0) || (data.charAt(i) > 128)) {
					throw new BXLException(BXLConst.BXL_E_ILLEGAL,
					    "Wrong data letter");
				}
			}
			break;

		case 110: // Code128
			// This length check runs before the prefix below, so data that gets the prefix may
			// be at most 253 characters long.
			if ((dataLength < 2) || (dataLength > (data.charAt(0) == '{' ? 255 : 253)))
				throw new BXLException(BXLConst.BXL_E_ILLEGAL,
				    "Wrong data length");
			// On the first pass data without a leading '{' gets "{A" in front and dataLength grows
			// by 2, so the loop covers the prefixed string and the prefix stays in data; e.g.
			// "1234" becomes "{A1234". A second run adds nothing because data then starts with
			// '{'.
			for (int i = 0; i < dataLength; i++) {
				if (data.charAt(0) != '{') { // if first data is not '{',
					// fix it to '{A'
					data = "{A" + data;
					dataLength += 2;
				}
				if ((data.charAt(i) < 0) || (data.charAt(i) > 128)) {
					throw new BXLException(BXLConst.BXL_E_ILLEGAL,
					    "Wrong data letter");
				}
			}
			break;
		}
	}

	/**
	 * Allows only the listed codes and sets is2D from the code; an unlisted code throws with the
	 * code in its message.
	 */
	private void checkSymbology() throws BXLException { // Check validate
		// symbology.
		switch (symbology) {
		case 101:
		case 102:
		case 103:
		case 104:
		case 108:
		case 106:
		case 107:
		case 109:
		case 110:
			is2D = false;
			break;

		case 201: // PDF417
			is2D = true;
			break;

		case 204: // QR code
		// 501 shares the QR path in make2DBarcodeCommand.
		case 501:
			is2D = true;
			break;
		case 123: // printed as Code128
			// Rewriting the field makes checkValidateData and getSymbologyCommand handle the
			// symbol as Code128.
			symbology = 110;
			is2D = false;
			break;
		default:
			throw new BXLException(BXLConst.BXL_E_ILLEGAL,
			    "Wrong symbology : " + symbology);
		}
	}

	@Override
	public void checkValidateParameter() throws BXLException {
		// checkSymbology runs first because it fixes is2D and the symbology the later checks use;
		// 2D symbols skip the width, height, text and data checks, so their settings are not
		// range-checked here.
		checkSymbology();
		checkAlignment(alignment);
		if (is2D == false) {
			checkWidthandHeight();
			checkHRIPosition();
			checkValidateData();
		}
	}

	@Override
	public byte[] getCommand(BXLPrinterProperties BXLPrinterProperties) {
		byte[] retBytes = null;

		// Both branches close with CommandSet.getAlignmentCommand(-1), as PrintBitmap does.
		if (is2D == false)
			retBytes = BXLUtility.insertTail(make1DBarcodeCommand(),
			    CommandSet.getAlignmentCommand(-1));
		else
			retBytes = BXLUtility.insertTail(make2DBarcodeCommand(),
			    CommandSet.getAlignmentCommand(-1));

		return retBytes;
	}

	private byte[] make2DBarcodeCommand() {
		// Starts with the alignment command so the symbol is placed by alignment; a code with no
		// case below leaves only that command.
		byte[] retBytes = CommandSet.getAlignmentCommand(alignment);

		switch (symbology) {
		case 201:
			retBytes = BXLUtility.insertTail(retBytes, makePDF417Command());
			break;

		case 204:
		case 501:
			retBytes = BXLUtility.insertTail(retBytes, makeQRCommand());
			break;
		}

		return retBytes;
	}

	/**
	 * Builds six settings commands that share the header 0x1d 0x28 0x6b, then a store command
	 * carrying the data and an execute command. Bytes 3 and 4 give the count of bytes after byte
	 * 4, low byte first: 3 for the eight-byte commands and 4 for the nine-byte one; byte 5 stays
	 * 0x30 and byte 4 stays 0 until the store command.
	 */
	private byte[] makePDF417Command() {
		byte[] command = null;
		byte[] temp = new byte[8];

		temp[0] = (byte) 0x1d;
		temp[1] = (byte) 0x28;
		temp[2] = (byte) 0x6b;
		temp[3] = (byte) 0x03;

		temp[5] = (byte) 0x30;

		temp[6] = (byte) 0x41; // columns number
		temp[7] = (byte) columnsNumber;
		command = BXLUtility.insertTail(command, temp);

		temp[6] = (byte) 0x42; // rows number
		temp[7] = (byte) rowsNumber;
		command = BXLUtility.insertTail(command, temp);

		temp[6] = (byte) 0x43; // module width
		temp[7] = (byte) moduleWidth;
		command = BXLUtility.insertTail(command, temp);

		temp[6] = (byte) 0x44; // module height
		temp[7] = (byte) moduleHeight;
		command = BXLUtility.insertTail(command, temp);

		// A fresh nine-byte array because the error level command carries one byte more than the
		// others.
		temp = new byte[9];
		temp[0] = (byte) 0x1d; // -- Error Correction Level
		temp[1] = (byte) 0x28;
		temp[2] = (byte) 0x6b;
		temp[3] = (byte) 0x04;

		temp[5] = (byte) 0x30;

		temp[6] = (byte) 0x45;
		temp[7] = (byte) 0x30;
		temp[8] = (byte) errorCorrectionLevel;
		command = BXLUtility.insertTail(command, temp);

		// Back to eight bytes; this array is reused for the option, store and execute commands, so
		// the count written for the store must be put back to 3 and 0 for the execute command.
		temp = new byte[8];
		temp[0] = (byte) 0x1d; // -- option selection
		temp[1] = (byte) 0x28;
		temp[2] = (byte) 0x6b;
		temp[3] = (byte) 0x03;

		temp[5] = (byte) 0x30;

		temp[6] = (byte) 0x46; // option selection
		temp[7] = (byte) optionSelect;
		command = BXLUtility.insertTail(command, temp);

		// Count is the data's byte length plus 3, low byte first, e.g. 300 bytes give 47 and 1.
		temp[3] = (byte) ((data.getBytes().length + 3) % 256);
		temp[4] = (byte) ((data.getBytes().length + 3) / 256);

		temp[6] = (byte) 0x50; // store data
		temp[7] = (byte) 0x30;
		command = BXLUtility.insertTail(command, temp);
		// The data bytes follow the store command directly; they come from getBytes in the
		// platform default charset, the same conversion that gave the count.
		command = BXLUtility.insertTail(command, data.getBytes());

		temp[3] = (byte) 0x03; // execution command
		temp[4] = (byte) 0x00;

		temp[6] = (byte) 0x51;
		temp[7] = (byte) 0x30;
		command = BXLUtility.insertTail(command, temp);

		return command;
	}

	/**
	 * Same layout as the PDF417 builder with byte 5 set to 0x31: model select as a nine-byte
	 * command whose last byte is 0, then module size, error level, store with data and execute,
	 * all built from one reused eight-byte array.
	 */
	private byte[] makeQRCommand() {
		byte[] command = null;
		byte[] temp = new byte[9];

		temp[0] = (byte) 0x1d; // -- model selection
		temp[1] = (byte) 0x28;
		temp[2] = (byte) 0x6b;
		temp[3] = (byte) 0x04;

		temp[5] = (byte) 0x31;

		temp[6] = (byte) 0x41;
		temp[7] = (byte) modelSelect;
		temp[8] = (byte) 0x00;
		command = BXLUtility.insertTail(command, temp);
		temp = null;

		temp = new byte[8];
		temp[0] = (byte) 0x1d; // -- module size
		temp[1] = (byte) 0x28;
		temp[2] = (byte) 0x6b;
		temp[3] = (byte) 0x03;

		temp[5] = (byte) 0x31;

		temp[6] = (byte) 0x43;
		temp[7] = (byte) moduleSize;
		command = BXLUtility.insertTail(command, temp);

		// Only bytes 6 and 7 change, so the header and count from the module size command carry
		// over.
		temp[6] = (byte) 0x45; // error correction level
		temp[7] = (byte) errorCorrectionLevel;
		command = BXLUtility.insertTail(command, temp);

		// Count is the data's byte length plus 3, low byte first, e.g. 10 bytes give 13 and 0.
		temp[3] = (byte) ((data.getBytes().length + 3) % 256);
		temp[4] = (byte) ((data.getBytes().length + 3) / 256);

		temp[6] = (byte) 0x50; // store data
		temp[7] = (byte) 0x30;
		command = BXLUtility.insertTail(command, temp);
		command = BXLUtility.insertTail(command, data.getBytes());

		temp[3] = (byte) 0x03; // execution command
		temp[4] = (byte) 0x00;
		temp[6] = (byte) 0x51;
		temp[7] = (byte) 0x30;
		command = BXLUtility.insertTail(command, temp);

		return command;

	}

	/**
	 * Puts every settings command ahead of the data command; all pieces are three-byte commands
	 * except alignment and data.
	 */
	private byte[] make1DBarcodeCommand() {
		byte[] command = null;
		command = BXLUtility.insertTail(command, getHeightCommand());
		command = BXLUtility.insertTail(command, getWidthCommand());
		command = BXLUtility.insertTail(command, getHRIFontCommand());
		command = BXLUtility.insertTail(command, getHRICommand());
		command = BXLUtility.insertTail(command,
		    CommandSet.getAlignmentCommand(alignment));
		command = BXLUtility.insertTail(command, getBarcodeDataCommand());

		return command;
	}

	/**
	 * Sends barWidth as the third byte; checkWidthandHeight keeps it within 2..6.
	 */
	private byte[] getWidthCommand() {
		byte[] command = new byte[3];
		command[0] = 0x1d;
		command[1] = 0x77;
		command[2] = (byte) barWidth;

		return command;
	}

	/**
	 * Sends height as the third byte; the 1..255 check keeps it within an unsigned byte.
	 */
	private byte[] getHeightCommand() {
		byte[] command = new byte[3];
		command[0] = 0x1d;
		command[1] = 0x68;
		command[2] = (byte) height;

		return command;
	}

	private byte[] getHRIFontCommand() {
		byte[] command = new byte[3];
		command[0] = 0x1d;
		command[1] = 0x66;
		// the font byte stays 0
		return command;
	}

	private byte[] getHRICommand() {
		// Maps the negative codes with ~(n + 10): -11 gives ~(-1) = 0, -12 gives 1 and -13 gives
		// 2. The field itself changes, and a second call leaves it alone because the result is no
		// longer negative.
		if (textPosition < 0) {
			textPosition = ~(textPosition + 10);
		}
		byte[] command = new byte[3];
		command[0] = 0x1d;
		command[1] = 0x48;
		command[2] = (byte) textPosition;

		return command;
	}

	/**
	 * The fourth byte holds the data's byte length, e.g. "{A1234" gives 6, sent in one byte as the
	 * 255 limits in checkValidateData allow.
	 */
	private byte[] getBarcodeDataCommand() {
		byte[] command = new byte[4];
		command[0] = 0x1d;
		command[1] = 0x6b;
		command[2] = getSymbologyCommand();
		command[3] = (byte) data.getBytes().length;

		return BXLUtility.insertTail(command, data.getBytes());
	}

	/**
	 * Maps each 1D code to its symbol byte 0x41..0x49, with JAN13 (104) getting 0x43 and JAN8
	 * (103) getting 0x44; any other code gives 0.
	 */
	private byte getSymbologyCommand() {
		switch (symbology) {
		case 101:
			return (byte) 0x41;
		case 102:
			return (byte) 0x42;
		case 104:
			return (byte) 0x43;
		case 103:
			return (byte) 0x44;
		case 108:
			return (byte) 0x45;
		case 106:
			return (byte) 0x46;
		case 107:
			return (byte) 0x47;
		case 109:
			return (byte) 0x48;
		case 110:
			return (byte) 0x49;
		default:
			return 0x0;
		}
	}
}
