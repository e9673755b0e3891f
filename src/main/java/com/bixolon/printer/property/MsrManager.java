package com.bixolon.printer.property;

/**
 * Finds a card frame in the bytes the printer sent while idle, behind any other bytes. A frame is
 * STX 'M', then each of tracks 1 to 3 as a length byte and that many bytes (length 0: no data),
 * then ETX.
 */
public final class MsrManager {

	public static final byte STX = 0x02;
	public static final byte MSR = 0x4D;
	public static final byte ETX = 0x03;

	private byte[][] mTrackDatas = new byte[3][];

	/**
	 * True when the bytes hold a whole frame; its tracks are then kept for getTrackDatas.
	 */
	public boolean handleMsrData(byte[] data) {
		for (int start = 0; start + 1 < data.length; start++) {
			if (data[start] != STX || data[start + 1] != MSR) {
				continue;
			}
			byte[][] tracks = new byte[3][];
			int position = start + 2;
			for (int track = 0; track < 3 && position < data.length; track++) {
				int length = data[position++] & 0xFF;
				if (length > 0 && position + length <= data.length) {
					tracks[track] = new byte[length];
					System.arraycopy(data, position, tracks[track], 0, length);
				}
				position += length;
			}
			if (position < data.length && data[position] == ETX) {
				mTrackDatas = tracks;
				return true;
			}
		}
		return false;
	}

	public byte[][] getTrackDatas() {
		return mTrackDatas;
	}
}
