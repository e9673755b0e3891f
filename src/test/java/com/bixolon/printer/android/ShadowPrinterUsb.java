package com.bixolon.printer.android;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import com.bixolon.printer.standin.StandInPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's USB shadows joined to a stand-in printer: bulk transfers out go to the printer,
 * bulk transfers in read its replies, the serial is the device's, and a device without
 * permission does not open (UsbManager.openDevice answers null then).
 */
public final class ShadowPrinterUsb {

	/** The stand-in printer of each device name. */
	static final Map<String, StandInPrinter> PRINTERS = new ConcurrentHashMap<String, StandInPrinter>();
	/** The length of every bulk transfer out. */
	static final List<Integer> PACKETS_OUT = new CopyOnWriteArrayList<Integer>();

	@Implements(UsbManager.class)
	public static class Manager extends ShadowUsbManager {
		@Implementation
		@Override
		protected UsbDeviceConnection openDevice(UsbDevice device) {
			// Without permission no connection is made, so nothing can attach to the printer.
			return hasPermission(device) ? super.openDevice(device) : null;
		}
	}

	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		@RealObject
		private UsbDeviceConnection real;
		private Pipe toPrinter;
		private Pipe fromPrinter;

		private UsbDevice device() {
			// Read from the real object's private mDevice field by reflection.
			return ReflectionHelpers.getField(real, "mDevice");
		}

		/**
		 * Runs once per connection, on its first transfer; synchronized so simultaneous first
		 * transfers share one pair of pipes and one serving thread. The device name must be in
		 * PRINTERS by then.
		 */
		private synchronized void attach() {
			if (toPrinter == null) {
				toPrinter = new Pipe();
				fromPrinter = new Pipe();
				final StandInPrinter printer = PRINTERS.get(device().getDeviceName());
				new Thread("usb-printer") {
					@Override
					public void run() {
						try {
							printer.serve(toPrinter.in, fromPrinter.out);
						} catch (IOException e) {
							// ended
						}
					}
				}.start();
			}
		}

		@Implementation
		@Override
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			attach();
			try {
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					PACKETS_OUT.add(length);
					toPrinter.out.write(buffer, 0, length);
					return length;
				}
				int read = fromPrinter.in.read(buffer, 0, length);
				return read < 0 ? -1 : read;
			} catch (IOException e) {
				return -1;
			}
		}

		@Implementation
		protected String getSerial() {
			return device().getSerialNumber();
		}

		@Implementation
		protected void close() {
			// With no pipes attached there is nothing to close. After closing, writes fail and
			// reads answer -1 once the queued chunks are used up.
			if (toPrinter != null) {
				toPrinter.close();
				fromPrinter.close();
			}
		}
	}

	/** An in-memory pipe whose ends any threads may use; reading answers -1 once it is closed. */
	static final class Pipe {
		/**
		 * Each write is one chunk. END is compared by identity, so only close() can end the
		 * stream, not an empty write.
		 */
		private final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<byte[]>();
		private static final byte[] END = new byte[0];
		/**
		 * current and position are the chunk being read and the offset in it, used only under the
		 * reader's lock.
		 */
		private byte[] current = new byte[0];
		private int position;
		private volatile boolean closed;

		final OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (closed) {
					throw new IOException("closed");
				}
				chunks.add(java.util.Arrays.copyOfRange(b, off, off + len));
			}
		};

		final InputStream in = new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public synchronized int read(byte[] b, int off, int len) throws IOException {
				try {
					// An empty chunk is skipped. Once END is reached it stays current, so every
					// later read also answers -1.
					while (position == current.length) {
						if (current == END) {
							return -1;
						}
						current = chunks.take();
						position = 0;
					}
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				int n = Math.min(len, current.length - position);
				System.arraycopy(current, position, b, off, n);
				position += n;
				return n;
			}
		};

		void close() {
			closed = true;
			chunks.add(END);
		}
	}
}
