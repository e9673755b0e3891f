/*
 * Loads an image file, scales it to a printable width that is a multiple of 8, turns it gray and,
 * on request, dithers it to one bit per pixel. getProcessImage is the entry point: it strips a
 * "file:" prefix with getFilename, reads the file with ImageIO, then passes the result through
 * getScaleImage, getGrayImage with the luminance weights and, when dithering, getDitheringImage.
 * The helpers are static and build new images, except that getScaleImage can hand back its input
 * unchanged. A width of -11 keeps the source size apart from padding.
 */
package com.bixolon.printer;

import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.lang.SystemUtils;

class ImageUtil {

    /* Image type */
    private final static int TYPE_BYTE_GRAY_SCALE = 1;
    /**
     * Selectors for getGrayImage; getProcessImage passes only TYPE_LUMINOUS, and a value matching
     * none of them makes getGrayImage return null.
     */
    private final static int TYPE_COLOR_SPACE_CS = 11;
    private final static int TYPE_RGB_AVR = 31;
    private final static int TYPE_LUMINOUS = 32;

    /**
     * Rounds a diffused gray value and limits it to 0..255, e.g. 270.6 gives 255 and -3.2 gives 0,
     * so a written sample never leaves the byte range.
     */
    private static int clamp(float value) {
        return Math.min(Math.max(Math.round(value), 0), 255);
    }

    /**
     * Scales the image to the given width (rounded up to a multiple of 8).
     * With -11 the original size is kept, only padded to a multiple of 8.
     */
    private static BufferedImage getScaleImage(BufferedImage originScaleImage,
            int width) {
        // Stays null for 0 and for negative widths other than -11, and then null is returned.
        BufferedImage newScaleImage = null;
        if (width > 0) {
            double scale = 0.0;
            int imageWidth = 0;
            int imageHeight = 0;
            AffineTransform affineTransform = null;
            Graphics2D graphics2D = null;

            // One factor serves both axes so the aspect ratio holds; e.g. a 400x300 source asked
            // for width 300 gives scale 0.75.
            scale = (double) width / originScaleImage.getWidth();
            imageWidth = (int) (originScaleImage.getWidth() * scale);
            // Rounds up to a multiple of 8: 300 leaves remainder 4, so (37 + 1) * 8 = 304; the
            // drawing still covers only 300 columns, so the extra columns keep the new image's
            // initial zero pixels.
            imageWidth = ((imageWidth % 8) == 0) ? imageWidth : (imageWidth / 8 + 1) * 8;

            // Truncated, so 300 * 0.75 gives 225 and any fraction is dropped.
            imageHeight = (int) (originScaleImage.getHeight() * scale);

            // A custom type (such as gray with alpha) cannot be created, so ARGB takes its place.
            newScaleImage = new BufferedImage(imageWidth, imageHeight,
                    originScaleImage.getType() == BufferedImage.TYPE_CUSTOM
                            ? BufferedImage.TYPE_INT_ARGB : originScaleImage.getType());

            affineTransform = new AffineTransform();
            affineTransform.scale(scale, scale);

            graphics2D = newScaleImage.createGraphics();
            // The transform scales about the origin, so the picture starts at the top-left corner.
            graphics2D.drawImage(originScaleImage, affineTransform, null);

            graphics2D.dispose();
        } else if (width == -11) {
            // Only an unaligned width is redrawn; an aligned one takes the else branch and the
            // same image object is returned.
            if ((originScaleImage.getWidth() % 8) != 0) {
                // Rounds the width up to the next multiple of 8, e.g. 203 gives 25, then 26, then
                // 26 * 8 = 208.
                width = originScaleImage.getWidth() / 8;
                if ((originScaleImage.getWidth() % 8) != 0) {
                    width++;
                }
                width *= 8;

                double scale = 0.0;
                int imageWidth = 0;
                int imageHeight = 0;
                AffineTransform affineTransform = null;
                Graphics2D graphics2D = null;

                // Unlike the positive branch, the picture is stretched to fill the new width: 208
                // / 203 is about 1.0246, so a height of 100 becomes 102.
                scale = (double) width
                        / originScaleImage.getWidth();
                imageWidth = width;

                imageHeight = (int) (originScaleImage.getHeight() * scale);

                newScaleImage = new BufferedImage(imageWidth, imageHeight,
                        originScaleImage.getType() == BufferedImage.TYPE_CUSTOM
                                ? BufferedImage.TYPE_INT_ARGB : originScaleImage.getType());

                affineTransform = new AffineTransform();
                affineTransform.scale(scale, scale);

                graphics2D = newScaleImage.createGraphics();
                graphics2D.drawImage(originScaleImage, affineTransform, null);

                graphics2D.dispose();
            } else {
                newScaleImage = originScaleImage;
            }
        }

        return newScaleImage;
    }

    /**
     * Returns a gray version of oriImage made by the method type selects, or null when type
     * matches no selector.
     */
    private static BufferedImage getGrayImage(BufferedImage oriImage, int type) {

        int width = oriImage.getWidth();
        int height = oriImage.getHeight();
        BufferedImage toImage = null;
        Graphics2D toGraphics2D;

        // Drawing into a TYPE_BYTE_GRAY image leaves the conversion to Java2D and gives a single
        // gray band.
        if (type == TYPE_BYTE_GRAY_SCALE) {
            toImage = new BufferedImage(width, height,
                    BufferedImage.TYPE_BYTE_GRAY);
            toGraphics2D = (Graphics2D) toImage.getGraphics();
            toGraphics2D.drawImage(oriImage, 0, 0, null);
        } else if (type == TYPE_RGB_AVR) {
            toImage = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);

            // Plain average of the three channels with alpha kept, e.g. red 200, green 100 and
            // blue 30 give 330 / 3 = 110, written into all three channels.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    int eachRGB = oriImage.getRGB(i, j); // pixel get
                    int alpha = eachRGB & 0xff000000;
                    int red = (eachRGB & 0x00ff0000) >> 16;
                    int green = (eachRGB & 0x0000ff00) >> 8;
                    int blue = eachRGB & 0x000000ff;
                    int newRGB = (red + green + blue) / 3;

                    int eachNewRGB = alpha | (newRGB << 16) | (newRGB << 8)
                            | newRGB;
                    toImage.setRGB(i, j, eachNewRGB); // new color pixel setting
                }
            }
        } else if (type == TYPE_LUMINOUS) {
            toImage = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);

            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int eachRGB = oriImage.getRGB(i, j); // pixel get
                    int alpha = eachRGB & 0xff000000;
                    int red = (eachRGB & 0x00ff0000) >> 16;
                    int green = (eachRGB & 0x0000ff00) >> 8;
                    int blue = eachRGB & 0x000000ff;

                    // R=0.2125,G=0.7154,B=0.0721으로 계산
                    double red2 = red * 0.2125d;
                    double green2 = green * 0.7154d;
                    double blue2 = blue * 0.0721d;
                    // The weights add up to 1.0, so the result stays within 0..255; the pixel 200,
                    // 100, 30 gives 42.5 + 71.54 + 2.163 = 116.203, truncated to 116.
                    int newRGB = (int) (red2 + green2 + blue2);

                    // Gray goes into red, green and blue alike and the source alpha is kept, so
                    // band 0 of the result holds the gray value that getDitheringImage reads.
                    int eachNewRGB = alpha | (newRGB << 16) | (newRGB << 8)
                            | newRGB;
                    toImage.setRGB(i, j, eachNewRGB); // new color pixel setting
                }
            }
        } else if (type == TYPE_COLOR_SPACE_CS) {
            // Passing null as destination lets ColorConvertOp create an image suited to the gray
            // color space.
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ColorConvertOp op = new ColorConvertOp(cs, null);
            toImage = op.filter(oriImage, null);
        }

        return toImage; // gray image return
    }

    /**
     * Converts a gray image to a binary image using error diffusion.
     */
    private static BufferedImage getDitheringImage(BufferedImage inputImage) {
        int w = inputImage.getWidth(), h = inputImage.getHeight();
        BufferedImage outputImage = new BufferedImage(w, h,
                BufferedImage.TYPE_BYTE_BINARY);
        // Works on a copy of the raster because diffused error is written back into neighbouring
        // samples; the caller's image is left as it was.
        WritableRaster input = inputImage.copyData(null);
        // TYPE_BYTE_BINARY stores one bit per pixel with its default two-entry palette, 0 black
        // and 1 white.
        WritableRaster output = outputImage.getRaster();
        int threshold = 127;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Reads band 0 only; for the ARGB images made by getGrayImage that band is red,
                // which carries the gray value, and alpha is not consulted.
                float value = input.getSample(x, y, 0);
                float error;

                // Below 127 the pixel turns black and its whole value is the error; otherwise it
                // turns white and the error is value - 255, e.g. 100 gives error 100 and 200 gives
                // error -55.
                if (value < threshold) {
                    output.setSample(x, y, 0, 0);
                    error = value;
                } else {
                    output.setSample(x, y, 0, 1);
                    error = value - 255;
                }

                // Error is spread only from interior pixels, so pixels in the first and last row
                // and column pass none on. The weights 7/16, 3/16, 5/16 and 1/16 go right,
                // down-left, down and down-right; with error 100 the right neighbour gains 43.75.
                if ((x > 0) && (y > 0) && (x < (w - 1)) && (y < (h - 1))) {
                    value = input.getSample(x + 1, y, 0);
                    input.setSample(x + 1, y, 0, clamp(value + (0.4375f * error)));

                    value = input.getSample(x - 1, y + 1, 0);
                    input.setSample(x - 1, y + 1, 0, clamp(value + (0.1875f * error)));

                    value = input.getSample(x, y + 1, 0);
                    input.setSample(x, y + 1, 0, clamp(value + (0.3125f * error)));

                    value = input.getSample(x + 1, y + 1, 0);
                    input.setSample(x + 1, y + 1, 0, clamp(value + (0.0625f * error)));
                }
            }
        }

        return outputImage;
    }

    /**
     * Format filename
     * 
     * @param fileName
     *            file name
     * @return file name that is formated
     */
    protected static String getFilename(String fileName) {
        // The name is returned unchanged when it does not start with "file:"; the match ignores
        // letter case, so "FILE:" is stripped as well.
        String retFilename = fileName;
        // Strips "file:": five characters outside Windows so the leading slash stays, six on
        // Windows, e.g. "file:/C:/a.bmp" becomes "C:/a.bmp". Shorter names are kept as they are.
        if (fileName.regionMatches(true, 0, "file:", 0, 5)) {
            if (!SystemUtils.IS_OS_WINDOWS) {
                retFilename = fileName.substring(5, fileName.length());
            } else {
                retFilename = fileName.substring(6, fileName.length());
            }
        }

        return retFilename;
    }
    /**
     * Loads the image file, scales it and converts it to gray.
     * 
     * @param fileName
     *            image file name
     * @param width
     *            target width
     * @param isDithering
     *            whether the gray image is dithered
     * @return processed image
     * @throws IOException
     *             if the file cannot be read
     */
    public static BufferedImage getProcessImage(String fileName, int width,
            boolean isDithering) throws IOException {
        // The name loses any "file:" prefix before reading, so plain paths and file: names are
        // both accepted.
        File bitmapFile = new File(getFilename(fileName));

        // Both branches use the luminance conversion; dithering only adds the one-bit step that
        // yields a TYPE_BYTE_BINARY image.
        if (isDithering == true) {
            return ImageUtil.getDitheringImage(ImageUtil.getGrayImage(
                    ImageUtil.getScaleImage(ImageIO.read(bitmapFile), width),
                    ImageUtil.TYPE_LUMINOUS)); // return dithering
                                               // image
        } else {
            return ImageUtil.getGrayImage(ImageUtil.getScaleImage(
                    ImageIO.read(bitmapFile), width), ImageUtil.TYPE_LUMINOUS); // return
                                                                // gray
                                                                // image
        }

    }

}
