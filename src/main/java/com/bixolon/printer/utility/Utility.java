package com.bixolon.printer.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Byte helpers and asset reading.
 */
public final class Utility {

	/**
	 * Bytes as space-separated hex pairs, e.g. "1B 40"; "null" for null.
	 */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			if (hex.length() > 0) {
				hex.append(' ');
			}
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * As Arrays.copyOfRange: from inclusive, to exclusive.
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		return Arrays.copyOfRange(original, from, to);
	}

	/**
	 * Reads an asset of the application, such as "rx/ks5601.bin"; an empty array when it is
	 * missing or unreadable.
	 */
	public static byte[] getBinary(Context context, String assetPath) {
		try (InputStream in = context.getAssets().open(assetPath)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
