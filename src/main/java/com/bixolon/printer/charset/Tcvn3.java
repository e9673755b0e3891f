package com.bixolon.printer.charset;

/**
 * TCVN3 (TCVN 5712 VN3) Vietnamese: its own table of the upper half, one row of 16 bytes a line
 * from 0x80; '_' marks a byte with no character.
 */
public class Tcvn3 extends PrinterCharset {
	public Tcvn3() {
		super("TCVN3", ("________________"
				+ "________________"
				+ "_ĂÂÊÔƠƯĐăâêôơưđ_"
				+ "_____àảãáạ_ằẳẵắ_"
				+ "______ặầẩẫấậè_ẻẽ"
				+ "éẹềểễếệìỉ___ĩíịò"
				+ "_ỏõóọồổỗốộờởỡớợù"
				+ "_ủũúụừửữứựỳỷỹýỵ_").replace('_', '\uFFFD'));
	}
}
