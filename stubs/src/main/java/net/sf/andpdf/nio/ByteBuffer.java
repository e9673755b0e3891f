/*
 * Stand-in for the PDF library's byte buffer (the Android port of PDFRenderer, which no registry
 * serves): only the member the SDK calls, wrapping a java.nio buffer.
 */
package net.sf.andpdf.nio;

public final class ByteBuffer {

	private final java.nio.ByteBuffer buffer;

	private ByteBuffer(java.nio.ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public static ByteBuffer NEW(java.nio.ByteBuffer buffer) {
		return new ByteBuffer(buffer);
	}

	/** The remaining bytes, for the stand-in PDFFile. */
	public byte[] toBytes() {
		java.nio.ByteBuffer copy = buffer.duplicate();
		byte[] bytes = new byte[copy.remaining()];
		copy.get(bytes);
		return bytes;
	}
}
