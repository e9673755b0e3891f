package com.bixolon.printer;

import java.io.FileOutputStream;

/**
 * Desktop example: builds, for the model given on the command line (12 SPP-R200II, 13 SPP-R300,
 * 14 SPP-R400, 15 SRP-350III, 16 SRP-352III, 19 SPP-R210), the bytes of an escape-sequence text,
 * a barcode and an image file, writes them to a file and prints them as hex.
 * Arguments: model image-file [output-file, default desktop-example.bin]
 */
public class DesktopExample {

	public static void main(String[] args) throws Exception {
		BXLPrinterProperties properties = new BXLPrinterProperties();
		properties.initProperties(Integer.parseInt(args[0]));

		ValidateData text = new ValidateData("\u001b|cA\u001b|bCRECEIPT\u001b|N\n"
				+ "Coffee      2.50\n\u001b|2uCTotal       2.50\u001b|N\n\u001b|3lF");
		text.checkValidateParameter();
		text.execute(properties);

		PrintBarcode barcode = new PrintBarcode("01234567890", 101, 80, 3, -2, -13);
		barcode.checkValidateParameter();

		PrintBitmap bitmap = new PrintBitmap(args[1], properties.getRecLineWidth() / 2, -2, properties.getRecLineWidth());
		bitmap.checkValidateParameter();

		String[] names = { "text", "barcode", "image" };
		byte[][] commands = { text.getCommand(), barcode.getCommand(properties), bitmap.getCommand(properties, true) };
		String output = args.length > 2 ? args[2] : "desktop-example.bin";
		try (FileOutputStream out = new FileOutputStream(output)) {
			for (int i = 0; i < commands.length; i++) {
				out.write(commands[i]);
				System.out.println(names[i] + " (" + commands[i].length + " bytes):");
				StringBuilder hex = new StringBuilder();
				for (int j = 0; j < commands[i].length; j++) {
					hex.append(String.format("%02X", commands[i][j])).append(j % 32 == 31 ? "\n" : " ");
				}
				System.out.println(hex.toString().trim());
			}
		}
		System.out.println("written to " + output);
	}
}
