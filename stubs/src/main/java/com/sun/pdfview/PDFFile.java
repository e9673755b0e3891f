/*
 * Stand-in for the PDF library's document (the Android port of PDFRenderer, which no registry
 * serves): only the members the SDK calls, handing the parsing on to Apache PDFBox.
 */
package com.sun.pdfview;

import net.sf.andpdf.nio.ByteBuffer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

public class PDFFile {

	private final PDDocument document;

	public PDFFile(ByteBuffer buffer) throws IOException {
		document = Loader.loadPDF(buffer.toBytes());
	}

	/**
	 * The page with the given number, counted from 1, or null when there is no such page.
	 */
	public PDFPage getPage(int pagenum, boolean wait) {
		if (pagenum < 1 || pagenum > document.getNumberOfPages()) {
			return null;
		}
		return new PDFPage(document, pagenum - 1);
	}
}
