/*
 * Opens a Bluetooth printer connection. connect cancels any earlier attempt or connection, records
 * the address, and starts a thread that creates an RFCOMM socket (secure or insecure) to the
 * serial port UUID and connects it. On success the socket's streams go to the base class's
 * connected(). On failure the socket is closed and connectionFailed() reports it, unless the
 * thread has since been replaced.
 */
package com.bixolon.printer.connectivity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.bixolon.printer.service.LogService;

import java.io.IOException;
import java.util.UUID;

/**
 * Connectivity service for Bluetooth printers: an RFCOMM socket to the serial port service,
 * secure or insecure.
 */
final class BluetoothService extends ConnectivityService {

	private static final String TAG = "BluetoothService";

	/**
	 * The standard Serial Port Profile UUID, by which the printer's RFCOMM service is looked up.
	 */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Set on each connect, before the connection exists; getAddress hides it until the state is
	 * connected.
	 */
	private String mAddress;

	BluetoothService(Handler handler) {
		super(handler);
	}

	/**
	 * The address of the connected printer, or null while none is connected.
	 */
	synchronized String getAddress() {
		return getState() == STATE_CONNECTED ? mAddress : null;
	}

	synchronized void connect(BluetoothDevice device, boolean secure) {
		if (D) LogService.d(TAG, "connect " + device.getAddress() + (secure ? " secure" : " insecure"));

		// Cancelling first clears the old thread references, so any late failure report from those
		// threads counts as stale and is ignored.
		cancelThreads();
		mAddress = device.getAddress();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		// connected() is synchronized on this service and this method holds that lock, so a
		// successful connection cannot report before this state.
		setState(STATE_CONNECTING);
	}

	private class ConnectThread extends ConnectivityService.ConnectThread {
		private final BluetoothDevice mmDevice;
		private final boolean mmSecure;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			mmSecure = secure;
		}

		@Override
		public void run() {
			setName("ConnectThread");
			try {
				mmSocket = mmSecure ? mmDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID)
						: mmDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
				mmSocket.connect();
				connected(mmSocket.getInputStream(), mmSocket.getOutputStream(), mmSocket, mmDevice.getName());
			} catch (IOException e) {
				if (D) LogService.d(TAG, "connect failed: " + e);
				cancel();
				connectionFailed();
			}
		}

		@Override
		void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
