/*
 * Carries a rotation value and returns CommandSet.getRotateCommand for it; checkRotation accepts
 * every value, so checkValidateCommand never throws.
 */
package com.bixolon.printer;

import com.bixolon.common.BXLException;

class RotatePrint extends CommandProcess {
    private int rotation;

    public RotatePrint(int rotation) {
        this.rotation = rotation;

    }

    public void checkValidateCommand() throws BXLException {
        checkRotation();
    }

    private void checkRotation() throws BXLException {
        switch (rotation) {
        default:
            return;
        }
    }

    @Override
    public byte[] getCommand(BXLPrinterProperties printProperties) {
        return CommandSet.getRotateCommand(rotation);
    }

}
