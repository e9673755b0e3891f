/*
 * Stand-in for the receipt printer, a device that cannot be had here. It reads the byte stream
 * the SDK sends, appends it to a capture file, and answers every request PrinterHandler waits for
 * from its own state and what it was sent: printer ids, status, memory switches, NV image key
 * codes, power saving, battery, card reader and smart card. It serves TCP on a port (main) or a
 * pair of streams (serve), and its state can be changed while it runs (cover, paper, battery,
 * card swipe, smart card), which it reports in auto status frames while they are enabled.
 */
package com.bixolon.printer.standin;

import com.bixolon.printer.property.MsrManager;
import com.bixolon.printer.utility.Command;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInPrinter {

	public static final int PAPER_OK = 0;
	public static final int PAPER_NEAR_END = 1;
	public static final int PAPER_OUT = 2;

	private final String model;
	private final File captureFile;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	private boolean coverOpen;
	private int paper = PAPER_OK;
	private int battery = 0x30;
	private int powerStatus;
	private int receiveBufferSize;
	private int codePage;
	private final Map<Integer, String> memorySwitches = new TreeMap<Integer, String>();
	private final TreeSet<String> nvKeyCodes = new TreeSet<String>();
	private boolean powerSaving;
	private int powerSavingTime;
	private boolean cardReaderMode;
	private byte[] smartCardAtr;
	private boolean smartCardPowered;
	private int smartCardMode;
	private int smartCardSelected = 0x30;
	private ServerSocket server;
	private Thread acceptor;

	/**
	 * @param model the model name it reports, such as "SPP-R200II"
	 * @param captureFile the file every received byte is appended to, or null
	 */
	public StandInPrinter(String model, File captureFile) {
		this.model = model;
		this.captureFile = captureFile;
		memorySwitches.put(1, "01010000");
	}

	/**
	 * Arguments: port model [capture-file]. Serves TCP on this machine's loopback address until
	 * it is stopped.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		StandInPrinter printer = new StandInPrinter(args[1], args.length > 2 ? new File(args[2]) : null);
		printer.listen(Integer.parseInt(args[0]));
		System.out.println("Stand-in printer " + args[1] + " listening on 127.0.0.1:" + printer.getPort());
		printer.acceptor.join();
	}

	/**
	 * Accepts connections on 127.0.0.1 at the port (0 picks a free one), each served on its own
	 * thread.
	 */
	public void listen(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread("StandInPrinter:" + server.getLocalPort()) {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						socket.setTcpNoDelay(true);
						new Thread(getName() + "-connection") {
							@Override
							public void run() {
								try (Socket connection = socket) {
									serve(connection.getInputStream(), connection.getOutputStream());
								} catch (IOException e) {
									// the connection ended
								}
							}
						}.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Serves one connection's streams until the input ends.
	 */
	public void serve(InputStream in, OutputStream out) throws IOException {
		Session session = new Session(out);
		sessions.add(session);
		try {
			byte[] buffer = new byte[4096];
			byte[] pending = new byte[0];
			for (int n; (n = in.read(buffer)) >= 0;) {
				capture(buffer, n);
				pending = Arrays.copyOf(pending, pending.length + n);
				System.arraycopy(buffer, 0, pending, pending.length - n, n);
				int done = 0;
				for (int length; done < pending.length && (length = commandLength(pending, done)) > 0; done += length) {
					execute(session, Arrays.copyOfRange(pending, done, done + length));
				}
				pending = Arrays.copyOfRange(pending, done, pending.length);
			}
		} finally {
			sessions.remove(session);
		}
	}

	/** Every byte received so far. */
	public synchronized byte[] received() {
		return received.toByteArray();
	}

	private synchronized void capture(byte[] bytes, int length) throws IOException {
		received.write(bytes, 0, length);
		if (captureFile != null) {
			try (FileOutputStream file = new FileOutputStream(captureFile, true)) {
				file.write(bytes, 0, length);
			}
		}
	}

	/**
	 * The length of the command at the offset, or 0 while more bytes are needed. Payloads (raster
	 * images, NV images, 2D symbols, APDUs) are part of their command, so bytes inside them are
	 * never read as requests. Any other byte is text, one at a time.
	 */
	public static int commandLength(byte[] b, int p) {
		int available = b.length - p;
		if (b[p] != 0x1B && b[p] != 0x1D && b[p] != 0x10 && b[p] != 0x08) {
			return 1;
		}
		if (available < 2) {
			return 0;
		}
		int length;
		switch ((b[p] << 8) | (b[p + 1] & 0xFF)) {
		case 0x1B40: case 0x1B4C: case 0x1B53: case 0x1B32:
			length = 2;
			break;
		case 0x1B57:
			length = 10;
			break;
		case 0x1B24: case 0x1D24:
			length = 4;
			break;
		case 0x1B70: case 0x1014:
			length = 5;
			break;
		case 0x1B2A:
			length = available < 5 ? 0 : 5 + word(b, p + 3) * ((b[p + 2] & 0xFF) >= 32 ? 3 : 1);
			break;
		case 0x1D56:
			length = available < 3 ? 0 : (b[p + 2] == 0x41 || b[p + 2] == 0x42) ? 4 : 3;
			break;
		case 0x1D76:
			if (available < 8) {
				return 0;
			}
			length = b[p + 2] == 0x31 ? (available < 12 ? 0 : 12 + word(b, p + 8) + (word(b, p + 10) << 16))
					: 8 + word(b, p + 4) * word(b, p + 6);
			break;
		case 0x1D6B:
			length = available < 4 ? 0 : 4 + (b[p + 3] & 0xFF);
			break;
		case 0x1D28:
			length = available < 5 ? 0 : 5 + word(b, p + 3);
			break;
		case 0x085E:
			length = available < 4 ? 0 : b[p + 3] == 0x00 ? 6 : 4;
			break;
		case 0x084D:
			length = 4;
			break;
		case 0x0850:
			length = 12;
			break;
		case 0x0853:
			if (available < 3) {
				return 0;
			}
			length = b[p + 2] == 0x32 ? (available < 4 ? 0 : 4 + (b[p + 3] & 0xFF)) : (b[p + 2] == 0x33 || b[p + 2] == 0x35) ? 4 : 3;
			break;
		default:
			length = 3;
			break;
		}
		return length > 0 && length <= available ? length : 0;
	}

	private static int word(byte[] b, int p) {
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
	}

	private synchronized void execute(Session session, byte[] c) throws IOException {
		if (c.length < 2) {
			return;
		}
		if (startsWith(c, Command.CHARACTER_CODE_PAGE)) {
			codePage = c[2] & 0xFF;
		} else if (startsWith(c, new byte[] { 0x1D, 0x49 })) {
			printerId(session, c[2]);
		} else if (c[0] == Command.ENABLE_ASB[0] && c[1] == Command.ENABLE_ASB[1]) {
			session.autoStatus = c[2] != 0;
			if (session.autoStatus) {
				session.sendFrame(autoStatusFrame());
			}
		} else if (Arrays.equals(c, Command.REAL_TIME_OFF_LINE_STATUS)) {
			session.reply(0x12 | (coverOpen ? 0x04 : 0) | (paper == PAPER_NEAR_END ? 0x0C : 0) | (paper == PAPER_OUT ? 0x60 : 0));
		} else if (Arrays.equals(c, Command.REAL_TIME_PAPER_ROLL_SENSOR_STATUS)) {
			session.reply(0x12 | (paper == PAPER_NEAR_END ? 0x0C : 0) | (paper == PAPER_OUT ? 0x60 : 0));
		} else if (Arrays.equals(c, Command.REAL_TIME_TPH_POWER_STATUS)) {
			session.reply(0x12 | powerStatus);
		} else if (Arrays.equals(c, Command.REAL_TIME_RECEIVE_BUFFER_DATA_SIZE)) {
			session.reply(receiveBufferSize & 0xFF, receiveBufferSize >> 8);
		} else if (c[0] == 0x1D && c[1] == 0x28) {
			function(session, c);
		} else if (startsWith(c, Command.ENABLE_POWER_SAVING_TIME) || Arrays.equals(c, Command.DISABLE_POWER_SAVING_TIME)) {
			powerSaving = c[4] == 0x01;
			powerSavingTime = c[5] & 0xFF;
		} else if (Arrays.equals(c, Command.GET_POWER_SAVING_TIME_STATUS)) {
			session.reply(0x5F, powerSaving ? 1 : 0, powerSavingTime, 0x00);
		} else if (Arrays.equals(c, Command.MSR_SET_123TRACK_READER_MODE) || Arrays.equals(c, Command.MSR_CANCEL_READER_MODE)) {
			cardReaderMode = Arrays.equals(c, Command.MSR_SET_123TRACK_READER_MODE);
			session.cardReader = cardReaderMode;
		} else if (Arrays.equals(c, Command.MSR_SETTING_VALUE)) {
			session.reply(0x37, 0x80, cardReaderMode ? 0x41 : 0x48, 0x00);
		} else if (c[0] == 0x08 && c[1] == 0x53) {
			smartCard(session, c);
		}
	}

	private void printerId(Session session, byte type) throws IOException {
		String text;
		switch (type) {
		case 0x01: text = model; break;
		case 0x02: text = "THERMAL"; break;
		case 0x03: text = "MSR,SMARTCARD"; break;
		case 0x41: text = "V1.00"; break;
		case 0x42: text = "BIXOLON"; break;
		case 0x43: text = model; break;
		case 0x44: text = "SN" + Integer.toHexString(model.hashCode()).toUpperCase(); break;
		case 0x45: text = "PAGE " + codePage; break;
		case 0x62:
			session.reply(0x37, 0x45, battery, 0x00);
			return;
		default:
			return;
		}
		session.reply(idReply(text));
	}

	private static int[] idReply(String text) {
		int[] reply = new int[text.length() + 2];
		reply[0] = 0x5F;
		for (int i = 0; i < text.length(); i++) {
			reply[i + 1] = text.charAt(i);
		}
		return reply;
	}

	/** GS ( functions: NV images (L), memory switches (E). */
	private void function(Session session, byte[] c) throws IOException {
		if (c[2] == 0x4C && c.length >= 7) {
			switch (c[6]) {
			case 0x43: // define
				nvKeyCodes.add(new String(c, 8, 2, "US-ASCII"));
				break;
			case 0x42: // remove
				nvKeyCodes.remove(new String(c, 7, 2, "US-ASCII"));
				break;
			case 0x41: // remove all
				nvKeyCodes.clear();
				break;
			case 0x40: // key code list
				StringBuilder list = new StringBuilder("7r@");
				for (String keyCode : nvKeyCodes) {
					list.append(keyCode);
				}
				int[] reply = idReply(list.toString());
				session.reply(Arrays.copyOfRange(reply, 1, reply.length));
				break;
			default:
				break;
			}
		} else if (c[2] == 0x45 && c.length >= 6) {
			switch (c[5]) {
			case 0x01: // enter memory switch mode
				session.reply(0x37, 0x20, 0x00);
				break;
			case 0x03: // set switches: number and 8 characters each
				for (int i = 6; i + 9 <= c.length; i += 9) {
					memorySwitches.put((int) c[i], new String(c, i + 1, 8, "US-ASCII"));
				}
				break;
			case 0x04: // read a switch
				String value = memorySwitches.containsKey((int) c[6]) ? memorySwitches.get((int) c[6]) : "00000000";
				int[] reply = idReply("7!" + value);
				session.reply(Arrays.copyOfRange(reply, 1, reply.length));
				break;
			default:
				break;
			}
		}
	}

	/** BS S: the smart card, answered with 02 80 length code data FF. */
	private void smartCard(Session session, byte[] c) throws IOException {
		byte[] data = new byte[0];
		int code = 0x00;
		switch (c[2]) {
		case 0x30: // power down
			smartCardPowered = false;
			break;
		case 0x31: // power up: the card's answer to reset
			smartCardPowered = smartCardAtr != null;
			code = smartCardPowered ? 0x00 : 0xFE;
			data = smartCardPowered ? smartCardAtr : data;
			break;
		case 0x32: // exchange: the card echoes the command's data and answers 90 00
			if (smartCardPowered) {
				data = Arrays.copyOfRange(c, Math.min(c.length, 4 + 5), c.length + 2);
				data[data.length - 2] = (byte) 0x90;
			} else {
				code = 0xFE;
			}
			break;
		case 0x33:
			smartCardMode = c[3];
			break;
		case 0x34: // status bits: 5 V, powered, inserted
			data = new byte[] { (byte) ((smartCardPowered ? 0x05 : 0x00) | (smartCardAtr != null ? 0x08 : 0x00)) };
			break;
		case 0x35:
			smartCardSelected = c[3];
			break;
		default:
			return;
		}
		int[] reply = new int[data.length + 5];
		reply[0] = 0x02;
		reply[1] = 0x80;
		reply[2] = data.length + 1;
		reply[3] = code;
		for (int i = 0; i < data.length; i++) {
			reply[4 + i] = data[i] & 0xFF;
		}
		reply[reply.length - 1] = 0xFF;
		session.reply(reply);
	}

	private static boolean startsWith(byte[] bytes, byte[] prefix) {
		return bytes.length >= prefix.length && Arrays.equals(Arrays.copyOf(bytes, prefix.length), prefix);
	}

	/**
	 * The auto status frame of the current state: byte 0 off-line (0x08) and cover open (0x20)
	 * over 0x14, byte 1 battery low (0x01), byte 2 paper out (0x0C), byte 3 0x0F.
	 */
	private synchronized byte[] autoStatusFrame() {
		return new byte[] { (byte) (0x14 | (coverOpen ? 0x28 : 0)), (byte) (battery == 0x33 ? 0x01 : 0),
				(byte) (paper == PAPER_OUT ? 0x0C : 0), 0x0F };
	}

	private void stateChanged() throws IOException {
		for (Session session : sessions) {
			if (session.autoStatus) {
				session.sendFrame(autoStatusFrame());
			}
		}
	}

	public synchronized void setCoverOpen(boolean open) throws IOException {
		coverOpen = open;
		stateChanged();
	}

	/** PAPER_OK, PAPER_NEAR_END or PAPER_OUT. */
	public synchronized void setPaper(int paper) throws IOException {
		this.paper = paper;
		stateChanged();
	}

	/** 0x30 full, 0x31 high, 0x32 middle, 0x33 low. */
	public synchronized void setBattery(int battery) throws IOException {
		this.battery = battery;
		stateChanged();
	}

	/** The real-time TPH and power byte's bits: 0x04 TPH overheating, 0x20 low voltage, 0x40 SMPS. */
	public synchronized void setPowerStatus(int bits) {
		powerStatus = bits;
	}

	public synchronized void setReceiveBufferSize(int size) {
		receiveBufferSize = size;
	}

	/**
	 * A card swiped through the reader: sent as a card frame to the connections that set the
	 * reader mode, while it is set. A null track has no data.
	 */
	public synchronized void swipeCard(String track1, String track2, String track3) throws IOException {
		if (!cardReaderMode) {
			return;
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(MsrManager.STX);
		frame.write(MsrManager.MSR);
		for (String track : new String[] { track1, track2, track3 }) {
			byte[] data = track == null ? new byte[0] : track.getBytes("US-ASCII");
			frame.write(data.length);
			frame.write(data);
		}
		frame.write(MsrManager.ETX);
		for (Session session : sessions) {
			if (session.cardReader) {
				session.sendFrame(frame.toByteArray());
			}
		}
	}

	/** A smart card put in with its answer to reset, or taken out with null. */
	public synchronized void insertSmartCard(byte[] answerToReset) {
		smartCardAtr = answerToReset;
		smartCardPowered = smartCardPowered && answerToReset != null;
	}

	public synchronized int getSmartCardMode() {
		return smartCardMode;
	}

	public synchronized int getSmartCardSelected() {
		return smartCardSelected;
	}

	/** The 8 characters of a memory switch. */
	public synchronized String getMemorySwitch(int number) {
		return memorySwitches.get(number);
	}

	private static final class Session {
		private final OutputStream out;
		volatile boolean autoStatus;
		volatile boolean cardReader;

		Session(OutputStream out) {
			this.out = out;
		}

		/** A reply, whole, in one write. */
		synchronized void reply(int... bytes) throws IOException {
			byte[] reply = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				reply[i] = (byte) bytes[i];
			}
			out.write(reply);
			out.flush();
		}

		/** Unsolicited bytes, apart from any reply: a short gap before and after. */
		synchronized void sendFrame(byte[] frame) throws IOException {
			pause();
			out.write(frame);
			out.flush();
			pause();
		}

		private static void pause() {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
