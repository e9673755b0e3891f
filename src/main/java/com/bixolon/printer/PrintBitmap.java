/*
 * Prints an image file as a bitmap: checkValidateParameter confirms the file exists, the alignment
 * is valid and the width fits maxWidth, then getCommand wraps the converted image between the
 * requested alignment command and CommandSet.getAlignmentCommand(-1). The image comes from
 * ImageUtil.getProcessImage and is encoded by CommandSet according to the printer type.
 */
package com.bixolon.printer;

import com.bixolon.common.BXLException;
import com.bixolon.constant.BXLConst;
import com.bixolon.util.BXLUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

class PrintBitmap extends CommandProcess{

    private String fileName;
    private int width;
    private int alignment;
    private int maxWidth;

    public PrintBitmap(String fileName, int width, int alignment, int maxWidth) {
        this.fileName = fileName;
        this.width = width;
        this.alignment = alignment;
        this.maxWidth = maxWidth;
    }

    /**
     * Also stores the name with any "file:" prefix removed, so the later checks and image loading
     * use the plain path.
     */
    private void checkFilename() throws BXLException {
        File file = null;

        fileName = ImageUtil.getFilename(fileName);
        file = new File(fileName);

        if (file.exists() == false) {
            throw new BXLException(BXLConst.BXL_E_NOEXIST,
                    "File was not found.\n" + "Filename : " + fileName);
        }

    }

    private void checkWidth() throws BXLException {
        // -11 keeps the original image width
        if (this.width == -11) {
            try {
                // For -11 the file's own width is checked against maxWidth; a read failure, or a
                // file that no image reader takes, is reported as file not found.
                BufferedImage image = ImageIO.read(new File(ImageUtil.getFilename(fileName)));
                if (image == null)
                    throw new IOException();
                int imgWidth = image.getWidth();
                if (imgWidth > maxWidth)
                    throw new BXLException(BXLConst.BXL_E_ILLEGAL, "Width is invlid value!!");
            } catch (IOException e) {
                throw new BXLException(BXLConst.BXL_E_ILLEGAL,
                        "File was not found.\n" + "Filename : " + fileName);
            }
        } else {
            // Other negative widths are refused; widths from 0 up to maxWidth pass.
            if (this.width < 0)
                throw new BXLException(BXLConst.BXL_E_ILLEGAL, "Width is invlid value!!");
            if (this.width > maxWidth) {
                throw new BXLException(BXLConst.BXL_E_ILLEGAL, "Width is invlid value!!");
            }
        }
    }

    @Override
    public void checkValidateParameter() throws BXLException {
        checkFilename();
        checkAlignment(this.alignment);
        checkWidth();
    }

    @Override
    public byte[] getCommand(BXLPrinterProperties printerProperties,
            boolean isDithering) {
        byte[] buffer = CommandSet.getAlignmentCommand(this.alignment);
        buffer = BXLUtility.insertTail(buffer, makeBitmapCommand(
                printerProperties, isDithering));
        buffer = BXLUtility.insertTail(buffer,
                CommandSet.getAlignmentCommand(-1));
        return buffer;
    }

    private byte[] makeBitmapCommand(BXLPrinterProperties printerProperties,
            boolean isDithering) {
        byte[] retBytes = null;
        // The width is converted from the map mode to dots and written back to the field before
        // the image is scaled.
        this.width = CommandSet.Mapmode2Dots(printerProperties.getMapMode(), this.width);

        BufferedImage image = null;

        // A read failure is swallowed and the method returns null.
        try {
            image = ImageUtil.getProcessImage(fileName, this.width, isDithering);

            // Printer type 1 gets MakeToColorESCStar output after a line spacing command, type 2
            // gets MakeToGSv; any other type leaves the result null.
            if (printerProperties.getPrinterType() == 1) {
                if (printerProperties.isCapRec2Color() == false) {
                    retBytes = CommandSet.MakeToColorESCStar(image);
                } else {
                    // two-color printers get the same command
                    retBytes = CommandSet.MakeToColorESCStar(image);
                }
                // ESC 3 n: line spacing
                retBytes = BXLUtility.insertTail(new byte[] { 0x1B, 0x33, 16 }, retBytes);
            } else if (printerProperties.getPrinterType() == 2) {
                if (printerProperties.isCapRec2Color() == false) {
                    retBytes = CommandSet.MakeToGSv(image);
                } else {
                    // two-color printers get the same command
                    retBytes = CommandSet.MakeToGSv(image);
                }
            }
        } catch (IOException e) {}

        return retBytes;
    }

}
