/*
 * Stand-in for the PDF library's page (the Android port of PDFRenderer, which no registry
 * serves): only the members the SDK calls, handing the rendering on to Apache PDFBox and
 * returning an android.graphics.Bitmap.
 */
package com.sun.pdfview;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

public class PDFPage {

	private final PDDocument document;
	private final int index;

	PDFPage(PDDocument document, int index) {
		this.document = document;
		this.index = index;
	}

	/** The page's width in points. */
	public float getWidth() {
		return document.getPage(index).getMediaBox().getWidth();
	}

	/** The page's height in points. */
	public float getHeight() {
		return document.getPage(index).getMediaBox().getHeight();
	}

	/**
	 * The page rendered at the given size, on white when drawbg is set. The whole page is drawn:
	 * the clip is not used.
	 */
	public Bitmap getImage(int width, int height, RectF clip, boolean drawbg, boolean wait) {
		BufferedImage page;
		try {
			page = new PDFRenderer(document).renderImage(index, width / getWidth());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		if (drawbg) {
			graphics.setColor(java.awt.Color.WHITE);
			graphics.fillRect(0, 0, width, height);
		}
		graphics.drawImage(page.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		graphics.dispose();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
