package com.bixolon.printer;

import com.bixolon.common.BXLException;
import com.bixolon.constant.BXLConst;

/**
 * Base of the desktop commands: each checks its parameters, then builds its bytes for a printer's
 * properties. A command that builds nothing returns null.
 */
abstract class CommandProcess {

	public void checkValidateParameter() throws BXLException {
	}

	public byte[] getCommand(BXLPrinterProperties printerProperties) {
		return null;
	}

	public byte[] getCommand(BXLPrinterProperties printerProperties, boolean isDithering) {
		return getCommand(printerProperties);
	}

	/**
	 * JavaPOS alignment: -1 left, -2 center, -3 right, or a position of 0 or more dots.
	 */
	protected void checkAlignment(int alignment) throws BXLException {
		if (alignment < -3) {
			throw new BXLException(BXLConst.BXL_E_ILLEGAL, "Alignment is invalid value");
		}
	}
}
