package com.bixolon.printer.android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.bixolon.printer.standin.StandInPrinter;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Robolectric's Bluetooth device shadow giving each RFCOMM socket, secure or not, its own
 * streams, served by the stand-in printer.
 */
@Implements(BluetoothDevice.class)
public class ShadowPrinterBluetooth extends ShadowBluetoothDevice {

	/**
	 * Must be set before a socket is made; each serving thread reads it when it starts.
	 */
	static volatile StandInPrinter printer;
	static volatile BluetoothSocket lastSocket;
	static volatile boolean lastSecure;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return socket(true);
	}

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return socket(false);
	}

	private static BluetoothSocket socket(boolean secure) {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		final ShadowBluetoothSocket shadow = Shadow.extract(socket);
		new Thread("bluetooth-printer") {
			@Override
			public void run() {
				try {
					// serve ends when its streams end, and the IOException just ends the thread.
					printer.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
				} catch (IOException e) {
					// ended
				}
			}
		}.start();
		lastSocket = socket;
		lastSecure = secure;
		return socket;
	}
}
