/*
 * Connects to a printer over TCP and searches the local /24 network for printers. connect cancels
 * earlier threads and starts a thread that opens the socket with the given timeout, turns off
 * Nagle's algorithm, and hands the streams to the base class's connected(). findPrinters runs on
 * its own thread and starts one probe thread for each host .1 to .254. Each probe sends the
 * manufacturer ID query to port 9100 and looks for "BIXOLON" in the reply. All probes share one
 * deadline, and the sorted set of answering addresses is posted once they end or the deadline
 * passes.
 */
package com.bixolon.printer.connectivity;

import android.os.Handler;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.service.LogService;
import com.bixolon.printer.utility.Command;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Connectivity service for network printers: a TCP socket, and a search of the local network.
 */
final class NetworkService extends ConnectivityService {

	private static final String TAG = "NetworkService";

	/** The printers' raw printing port. */
	static final int PRINTER_PORT = 9100;

	/**
	 * The setting that gives the address whose /24 network is searched; by default this
	 * device's own address.
	 */
	static final String BASE_ADDRESS_PROPERTY = "printer.network.base";

	NetworkService(Handler handler) {
		super(handler);
	}

	synchronized void connect(String host, int port, int timeout) {
		if (D) LogService.d(TAG, "connect " + host + ":" + port);

		cancelThreads();
		mConnectThread = new ConnectThread(host, port, timeout);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private class ConnectThread extends ConnectivityService.ConnectThread {
		private final String mmHost;
		private final int mmPort;
		private final int mmTimeout;
		/**
		 * Created together with the thread, so cancel() can close it even before connect starts;
		 * closing it makes a blocked connect throw.
		 */
		private final Socket mmSocket = new Socket();

		ConnectThread(String host, int port, int timeout) {
			mmHost = host;
			mmPort = port;
			// A negative timeout becomes 0, which Socket.connect takes as waiting without limit.
			mmTimeout = Math.max(timeout, 0);
		}

		@Override
		public void run() {
			setName("ConnectThread");
			try {
				mmSocket.connect(new InetSocketAddress(mmHost, mmPort), mmTimeout);
				// Sends small command writes at once instead of holding them back to coalesce.
				mmSocket.setTcpNoDelay(true);
				connected(mmSocket.getInputStream(), mmSocket.getOutputStream(), mmSocket, mmHost + ":" + mmPort);
			} catch (IOException e) {
				if (D) LogService.d(TAG, "connect failed: " + e);
				// The socket is closed before reporting; connectionFailed ignores the report if
				// this thread was already cancelled or replaced.
				cancel();
				connectionFailed();
			}
		}

		@Override
		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/**
	 * Tries the printer port of every host of the base address's /24 network within the timeout,
	 * and reports the addresses of those that answer the manufacturer query in
	 * MESSAGE_NETWORK_DEVICE_SET.
	 */
	void findPrinters(final int timeout) {
		new Thread("FindNetworkPrinters") {
			@Override
			public void run() {
				String base = System.getProperty(BASE_ADDRESS_PROPERTY);
				if (base == null) {
					base = ownAddress();
				}
				final String network = base.substring(0, base.lastIndexOf('.') + 1);
				final long deadline = System.currentTimeMillis() + timeout;
				final Set<String> printers = Collections.synchronizedSet(new TreeSet<String>());
				List<Thread> probes = new ArrayList<Thread>();
				for (int host = 1; host < 255; host++) {
					final String address = network + host;
					Thread probe = new Thread() {
						@Override
						public void run() {
							if (answersManufacturer(address, deadline)) {
								printers.add(address);
							}
						}
					};
					probe.start();
					probes.add(probe);
				}
				for (Thread probe : probes) {
					try {
						// Each join waits only for what remains of the shared deadline, at least 1
						// ms because join(0) would wait forever; probes still running at the
						// deadline are not waited for.
						probe.join(Math.max(1, deadline - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						// An interrupted search posts nothing.
						return;
					}
				}
				if (D) LogService.d(TAG, "network printers: " + printers);
				// Posting a copy keeps additions from probes that finish late out of the set
				// already sent.
				mHandler.obtainMessage(BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET, new TreeSet<String>(printers)).sendToTarget();
			}
		}.start();
	}

	private static boolean answersManufacturer(String address, long deadline) {
		try (Socket socket = new Socket()) {
			// Both the connect and the read timeout are the time left to the deadline, at least 1
			// ms, since 0 would mean no limit.
			socket.connect(new InetSocketAddress(address, PRINTER_PORT), (int) Math.max(1, deadline - System.currentTimeMillis()));
			socket.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
			socket.getOutputStream().write(Command.PRINTER_ID_MANUFACTURER);
			InputStream in = socket.getInputStream();
			StringBuilder reply = new StringBuilder();
			// Reads byte by byte until BIXOLON appears or the stream ends; a read timeout throws
			// and counts as no printer.
			for (int b; reply.indexOf("BIXOLON") < 0 && (b = in.read()) >= 0;) {
				reply.append((char) b);
			}
			return reply.indexOf("BIXOLON") >= 0;
		} catch (IOException e) {
			return false;
		}
	}

	private static String ownAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (IOException e) {
			// no interfaces
		}
		return "127.0.0.1";
	}
}
