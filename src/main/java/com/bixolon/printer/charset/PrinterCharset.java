package com.bixolon.printer.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * Base of the printer's single-byte code pages. A page the JDK knows hands on to the JDK's
 * charset; any other page keeps its own table of the upper half (0x80 to 0xFF), with U+FFFD for a
 * byte that has no character. The lower half is ASCII.
 */
abstract class PrinterCharset extends Charset {
	private final Charset base;
	private final String upperHalf;

	PrinterCharset(String jdkName) {
		super("x-bixolon-" + jdkName, null);
		this.base = Charset.forName(jdkName);
		this.upperHalf = null;
	}

	PrinterCharset(String name, String upperHalf) {
		super("x-bixolon-" + name, null);
		this.base = null;
		this.upperHalf = upperHalf;
	}

	@Override
	public boolean contains(Charset cs) {
		return cs == this || (base != null && base.contains(cs));
	}

	@Override
	public CharsetDecoder newDecoder() {
		if (base != null) {
			return base.newDecoder();
		}
		return new CharsetDecoder(this, 1f, 1f) {
			@Override
			protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
				while (in.hasRemaining()) {
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					int b = in.get() & 0xFF;
					out.put(b < 0x80 ? (char) b : upperHalf.charAt(b - 0x80));
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}

	@Override
	public CharsetEncoder newEncoder() {
		if (base != null) {
			return base.newEncoder();
		}
		return new CharsetEncoder(this, 1f, 1f) {
			@Override
			protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
				while (in.hasRemaining()) {
					char c = in.get(in.position());
					int b = c < 0x80 ? c : (c == '\uFFFD' ? -1 : upperHalf.indexOf(c));
					if (b < 0) {
						return CoderResult.unmappableForLength(1);
					}
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					out.put((byte) (c < 0x80 ? b : b + 0x80));
					in.position(in.position() + 1);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}
}
