/*
 * Checks that properties() builds each listed model with its receipt line width, typeface count,
 * printer type 2 and character set 437, and that it refuses model 17 with error 116. It also
 * checks that the page-mode position and direction setters change the commands read back, both
 * from the properties and from a BXLPOSCommand built on them.
 */
package com.bixolon.printer;

import static com.bixolon.printer.ValidateDataTest.bytes;
import static com.bixolon.printer.ValidateDataTest.properties;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bixolon.common.BXLException;

import org.junit.Test;

/**
 * Model properties and page-mode commands.
 */
public class BXLPrinterPropertiesTest {

	@Test
	public void eachModelGetsItsProperties() throws Exception {
		// Each row holds the model number, the expected line width in dots and the number of
		// comma-separated typefaces.
		int[][] models = { { 12, 384, 3 }, { 13, 576, 3 }, { 14, 832, 3 }, { 15, 512, 2 }, { 16, 576, 2 }, { 19, 384, 2 } };
		for (int[] model : models) {
			BXLPrinterProperties properties = properties(model[0]);
			assertEquals(model[0], properties.getPrinterModel());
			assertEquals(model[1], properties.getRecLineWidth());
			assertEquals(model[2], properties.getFontTypefaceList().split(",").length);
			assertEquals(2, properties.getPrinterType());
			assertEquals(437, properties.getCharacterSet());
		}
		try {
			properties(17);
			fail("accepted");
		} catch (BXLException e) {
			assertEquals(116, e.getErrorCode());
		}
	}

	@Test
	public void pageModeCommandsFollowTheProperties() throws Exception {
		BXLPrinterProperties properties = properties(13);
		// Width and height go low byte first. 0x40, 2 is 576, the line width of model 13, and
		// 0x7E, 6 is 6*256+126 = 1662.
		assertArrayEquals(bytes(0x1B, 0x57, 0, 0, 0, 0, 0x40, 2, 0x7E, 6), properties.getPageModePrintAreaCommand());
		assertArrayEquals(bytes(0x1B, 0x54, 0), properties.getPageModePrintDirectionCommand());
		assertArrayEquals(bytes(0x08, 0x4D, 0, 0x41), properties.getDefaultSelectFontCommand());
		properties.setPageModeHorizontalPosition(300);
		properties.setPageModeVerticalPosition(2);
		properties.setPageModePrintDirection(4);
		// 300 is 0x012C, so the low byte 0x2C comes first. The direction set as 4 is expected back
		// as byte 3.
		assertArrayEquals(bytes(0x1B, 0x24, 0x2C, 1), properties.getPagemodeHorizontalPositionCommand());
		assertArrayEquals(bytes(0x1D, 0x24, 2, 0), properties.getPageModeVerticalPositionCommand());
		assertArrayEquals(bytes(0x1B, 0x54, 3), properties.getPageModePrintDirectionCommand());

		BXLPOSCommand command = new BXLPOSCommand(properties);
		assertArrayEquals(bytes(0x1B, 0x24, 0x2C, 1), command.getPagemodeHorizontalPositionCommand());
		assertArrayEquals(bytes(0x1D, 0x24, 2, 0), command.getPageModeVerticalPositionCommand());
		assertArrayEquals(bytes(0x1B, 0x54, 3), command.getPageModePrintDirectionCommand());
		// The print area now carries the horizontal position 300 as x and the vertical position 2
		// as y, with the same width and height as before.
		assertArrayEquals(bytes(0x1B, 0x57, 0x2C, 1, 2, 0, 0x40, 2, 0x7E, 6), command.getPageModePrintAreaCommand());
	}
}
