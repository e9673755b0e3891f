/*
 * Connects to a USB printer and moves bytes to and from it, reporting events through the Handler
 * given to the constructor. connect() cancels any running threads and starts a ConnectThread. That
 * thread picks a device and an interface whose class, subclass and protocol match the constants
 * below, then opens and claims it. On success it calls connected(), which starts a ConnectedThread
 * to read the bulk IN endpoint and write in chunks to the bulk OUT endpoint. The synchronized
 * methods on UsbService guard mConnectThread and mConnectedThread.
 */
package com.bixolon.printer.connectivity;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.service.LogService;
import com.bixolon.printer.utility.Utility;

/**
 * 
 * Connectivity service for USB printers
 *
 */
public final class UsbService extends ConnectivityService {

	private static final String TAG = "UsbService";

	/**
	 * An interface is chosen only when all three values match; findUsbInterface takes the first
	 * match in index order.
	 */
	static final int PRINTER_INTERFACE_CLASS = 7;
	static final int PRINTER_INTERFACE_SUBCLASS = 1;
	static final int PRINTER_INTERFACE_PROTOCOL = 2;

	/**
	 * When true, a failed bulk write is retried once instead of calling connectionLost(); being
	 * static, it applies to every UsbService instance.
	 */
	public static boolean choeunDebug = false;

	UsbService(Handler handler) {
		super(handler);
	}

	/**
	 * Returns null when no connection is running; otherwise the serial that the device connection
	 * reported when the ConnectedThread was built.
	 */
	synchronized String getSerial() {
		if (mConnectedThread != null)
			return ((ConnectedThread) mConnectedThread).getSerial();

		return null;
	}

	/**
	 * Start the ConnectThread to initiate a connection to a usb device
	 * 
	 * @param usbManager
	 *            android UsbManager
	 * @param usbDevice
	 *            UsbDevice
	 */
	synchronized void connect(UsbManager usbManager, UsbDevice usbDevice, String serial) {
		// A null usbDevice makes the ConnectThread scan every attached device, and a null serial
		// accepts any serial.
		if (D) LogService.d(TAG, "connect");

		// Cancel any thread attempting to make a connection
		if (mConnectThread != null) {
			// Cancelling releases the interface and closes any connection that an earlier attempt
			// had already opened.
			mConnectThread.cancel();
			mConnectThread = null;
		}

		// Cancel any thread currently running a connection
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// Start the thread to connect with the given device
		mConnectThread = new ConnectThread(usbManager, usbDevice, serial);
		mConnectThread.start();
		// connecting
		setState(STATE_CONNECTING);
	}

	/**
	 * Start the ConnectedThread to begin managing a usb communication
	 * 
	 * @param usbDevice
	 *            The UsbDevice that has been connected
	 */
	synchronized void connected(UsbDevice usbDevice, UsbDeviceConnection usbDeviceConnection, UsbInterface usbInterface) {
		// Runs on the ConnectThread's own thread once it has opened and claimed an interface.
		if (D) LogService.d(TAG, "connected");

		// Cancel the thread that made the connection
		if (mConnectThread != null) {
			// When reached from ConnectThread.run, mConnectThread was already set to null, so this
			// cancel is skipped. That matters because cancel() would close the very connection
			// being handed over.
			mConnectThread.cancel();
			mConnectThread = null;
		}

		// Cancel any thread currently running a connection
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// Start the thread to manage the connection and perform transmissions
		mConnectedThread = new ConnectedThread(usbDevice, usbDeviceConnection, usbInterface);
		mConnectedThread.start();

		// Send the name of the connected device to the handler
		Message msg = mHandler.obtainMessage(BixolonPrinter.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		// The device's system name is sent under the key "device_name".
		bundle.putString("device_name", usbDevice.getDeviceName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		// connected
		setState(STATE_CONNECTED);
	}

	/**
	 * This thread runs while attempting to make an outgoing connection with a
	 * device. It runs straight through; the connection either succeeds or
	 * fails.
	 */
	private class ConnectThread extends ConnectivityService.ConnectThread {
		/**
		 * Device, connection and interface are stored together only after open, serial check and
		 * claim all succeed; run() treats all three non-null as success.
		 */
		UsbManager mmManager;
		UsbDevice mmDevice;
		UsbDeviceConnection mmDeviceConnection;
		UsbInterface mmInterface;
		String mmSerial;

		ConnectThread(UsbManager manager, UsbDevice device, String serial) {
			mmManager = manager;
			mmDevice = device;
			mmSerial = serial;
		}

		public void run() {
			if (D) LogService.i(TAG, "BEGIN mConnectThread");
			setName("ConnectThread");

			// Scans until a device's printer interface opens, matches the serial and is claimed. A
			// device with no matching interface is skipped silently. A device that fails to open
			// or claim reports connectionFailed() and the scan goes on to the next device.
			if (mmDevice == null) {
				int index = 0;
				for (UsbDevice device : mmManager.getDeviceList().values()) {
					if (D) LogService.d(TAG, "[" + (index++) + "] UsbDevice: " + device.toString());

					UsbInterface _interface = findUsbInterface(device);
					if (setUsbInterface(device, _interface)) {
						break;
					}
				}
			} else {
				// The result is ignored here; the field check below decides success.
				UsbInterface _interface = findUsbInterface(mmDevice);
				setUsbInterface(mmDevice, _interface);
			}

			// A failed open or claim has already called connectionFailed() inside setUsbInterface,
			// so that case reports failure twice.
			if (mmDevice == null || mmDeviceConnection == null || mmInterface == null) {
				connectionFailed();

			} else {
				// Reset the ConnectThread because we're done
				synchronized (UsbService.this) {
					// Cleared under the service lock before calling connected(), so connected()
					// does not cancel this thread and close its connection.
					mConnectThread = null;
				}

				// Start the connected thread
				connected(mmDevice, mmDeviceConnection, mmInterface);
			}
		}

		/**
		 * Passing nulls makes setUsbInterface only release and close what this attempt holds.
		 * Since that method is synchronized, cancel cannot interleave with an open in progress.
		 */
		void cancel() {
			setUsbInterface(null, null);
		}

		/**
		 * Returns null when no interface matches. For example, a device whose only interface
		 * reports class 7, subclass 1, protocol 1 is skipped.
		 */
		private UsbInterface findUsbInterface(UsbDevice device) {
			if (D) LogService.d(TAG, "findUsbInterface " + device);

			final int count = device.getInterfaceCount();
			for (int i = 0; i < count; i++) {
				UsbInterface _interface = device.getInterface(i);
				if (D) LogService.d(TAG, "[" + i + "] UsbInterface: " + _interface.toString());
				if (_interface.getInterfaceClass() == PRINTER_INTERFACE_CLASS
						&& _interface.getInterfaceSubclass() == PRINTER_INTERFACE_SUBCLASS
						&& _interface.getInterfaceProtocol() == PRINTER_INTERFACE_PROTOCOL) {
					return _interface;
				}
			}

			return null;
		}

		/**
		 * Always releases and closes any previous connection first, so a call with nulls acts as a
		 * close. Returns true only when open, serial check and claim all succeed.
		 */
		private synchronized boolean setUsbInterface(UsbDevice device, UsbInterface _interface) {
			if (D) LogService.d(TAG, "setUsbInterface( " + device + ", " + _interface + ")");

			{	// close previous device and interface
				if (mmDeviceConnection != null) {
					if (mmInterface != null) {
						mmDeviceConnection.releaseInterface(mmInterface);
						mmInterface = null;
					}

					// close previous connection to the device
					mmDeviceConnection.close();
					mmDevice = null;
					mmDeviceConnection = null;
				}
			}

			// A null interface (device without a printer interface) returns false without
			// reporting a failure.
			if (device == null || _interface == null)
				return false;

			// openDevice returns null when the device cannot be opened.
			UsbDeviceConnection deviceConnection = mmManager.openDevice(device);
			boolean result = false;

			// open and claim a device
			if (deviceConnection != null && (mmSerial == null || mmSerial.equals(deviceConnection.getSerial()))) {
				if (D) LogService.d(TAG, "open succeeded");

				// Passing true lets Android detach a kernel driver that holds the interface.
				if (deviceConnection.claimInterface(_interface, true)) {

					// update connected usb device
					mmDevice = device;
					if (D)
						LogService.d(TAG, "/********** UsbDevice **********/" + "\nDeviceClass: " + mmDevice.getDeviceClass()
								+ "\nDeviceID: " + mmDevice.getDeviceId() + "\nDeviceName: " + mmDevice.getDeviceName()
								+ "\nDeviceProtocol: " + mmDevice.getDeviceProtocol() + "\nDeviceSubclass: "
								+ mmDevice.getDeviceSubclass() + "\nInterfaceCount: " + mmDevice.getInterfaceCount()
								+ "\nProduceId: " + mmDevice.getProductId() + "\nVendorId: "
								+ mmDevice.getVendorId() + "\n/******************************/\n");

					// update connected usb device connection
					mmDeviceConnection = deviceConnection;
					if (D)
						LogService.d(TAG, "/********** UsbDeviceConnection **********/"
								+ "\nFileDescriptor: " + mmDeviceConnection.getFileDescriptor() + "\nSerial: "
								+ mmDeviceConnection.getSerial() + "\n/******************************/\n");

					// update connected usb interface
					mmInterface = _interface;
					if (D)
						LogService.d(TAG, "/********** UsbInterface **********/"
								+ "\nEndpointCount: " + mmInterface.getEndpointCount() + "\nId: " + mmInterface.getId()
								+ "\nInterfaceClass: " + mmInterface.getInterfaceClass() + "\nInterfaceProtocol: "
								+ mmInterface.getInterfaceProtocol() + "\nInterfaceSubClass: "
								+ mmInterface.getInterfaceSubclass() + "\n/******************************/\n");

					if (D) LogService.d(TAG, "call start");

					result = true;

				} else {
					if (D) LogService.d(TAG, "claim interface failed");

					// Report the failure
					connectionFailed();
					// The connection is closed here because it is not stored in the fields.
					deviceConnection.close();
				}

			} else {
				if (D) LogService.d(TAG, "open failed");

				// Report the failure
				connectionFailed();
			}

			return result;
		}
	}

	/**
	 * This thread runs during a connection with a remote device. It handles all
	 * incoming and outgoing transmissions.
	 */
	private class ConnectedThread extends ConnectivityService.ConnectedThread {

		/**
		 * A timeout of 0 makes bulkTransfer wait with no limit, so reads block until data arrives
		 * or the transfer fails.
		 */
		final int TIMEOUT = 0;
		/**
		 * Serves both as the read buffer size and as the largest chunk per write.
		 */
		final int MAX_PACKET_SIZE = 1024;
		UsbDeviceConnection mmDeviceConnection;
		UsbInterface mmInterface;
		final UsbEndpoint mmEndpointOut;
		final UsbEndpoint mmEndpointIn;

		String mmSerial;

		ConnectedThread(UsbDevice device, UsbDeviceConnection deviceConnection, UsbInterface _interface) {
			if (D) LogService.d(TAG, "create ConnectedThread");

			mmDeviceConnection = deviceConnection;
			mmInterface = _interface;
			mmSerial = deviceConnection.getSerial();

			UsbEndpoint epOut = null;
			UsbEndpoint epIn = null;

			// look for our bulk endpoints
			for (int i = 0; i < mmInterface.getEndpointCount(); i++) {
				UsbEndpoint ep = mmInterface.getEndpoint(i);
				if (D) LogService.d(TAG, "ep (" + i + "):" + ep);

				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
						epOut = ep;
					} else {
						epIn = ep;
					}
				}
			}
			if (epOut == null || epIn == null) {
				throw new IllegalArgumentException("not all endpoints found");
			}

			mmEndpointOut = epOut;
			mmEndpointIn = epIn;

			if (D) LogService
					.d(TAG,
							"device online: " + getSerial()
									+ "\n"
									+ "/********** UsbEndpoint (USB_DIR_OUT) **********/"
									+ "\nAddress: " + mmEndpointOut.getAddress()
									+ "\nAttributes: "
									+ mmEndpointOut.getAttributes()
									+ "\nDirection: "
									+ mmEndpointOut.getDirection()
									+ "\nEndpointNumber: "
									+ mmEndpointOut.getEndpointNumber()
									+ "\nInterval: "
									+ mmEndpointOut.getInterval()
									+ "\nMaxPacketSize: "
									+ mmEndpointOut.getMaxPacketSize()
									+ "\nType: " + mmEndpointOut.getType()
									+ "\n/******************************/\n"
									+ "\n/********** UsbEndpoint (USB_DIR_IN) **********/"
									+ "\nAddress: " + mmEndpointIn.getAddress()
									+ "\nAttributes: "
									+ mmEndpointIn.getAttributes()
									+ "\nDirection: "
									+ mmEndpointIn.getDirection()
									+ "\nEndpointNumber: "
									+ mmEndpointIn.getEndpointNumber()
									+ "\nInterval: "
									+ mmEndpointIn.getInterval()
									+ "\nMaxPacketSize: "
									+ mmEndpointIn.getMaxPacketSize()
									+ "\nType: " + mmEndpointIn.getType()
									+ "\n/******************************/\n"
					);
		}

		String getSerial() {
			return mmSerial;
		}

		public void run() {
			if (D) LogService.i(TAG, "BEGIN mConnectedThread");

			// The buffer is reused for every read, so each chunk is copied before being posted to
			// the handler.
			byte[] buffer = new byte[MAX_PACKET_SIZE];
			int bytes;

			// Keep reading from the IN endpoint while connected
			while (true) {
				try {
					// A return of 0 just loops again; a negative value reports the loss and ends
					// the thread.
					if ((bytes = mmDeviceConnection.bulkTransfer(mmEndpointIn, buffer, buffer.length, TIMEOUT)) > 0) {
						if (D) LogService
								.d(TAG,
										"[" + bytes + "] bulkTransfer(" + mmEndpointIn + ", "
												+ Utility.toHexString(Utility.copyOfRange(buffer, 0, bytes))
												+ ", " + buffer.length + ", " + TIMEOUT + ")");

						// Send the obtained bytes to the handler
						mHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, bytes, -1
								, Utility.copyOfRange(buffer, 0, bytes)).sendToTarget();

					} else if (bytes < 0) {
						if (D) LogService
								.d(TAG,
										"[" + bytes + "] bulkTransfer(" + mmEndpointIn
												+ ", " + Utility.toHexString(buffer) + ", " + buffer.length
												+ ", " + TIMEOUT + ")");

						connectionLost();
						break;
					}

				} catch (NullPointerException e) {
					// cancel() sets mmDeviceConnection to null, so the next read throws here; this
					// catch turns that into connectionLost() and leaves the loop.
					e.printStackTrace();
					LogService.e(TAG, "disconnected");
					connectionLost();
					// Break out of the listening loop
					break;

				}
			}
		}

		/**
		 * Sends the buffer in chunks of at most MAX_PACKET_SIZE. For example, 2500 bytes go out as
		 * 1024, 1024 and 452. The offset advances by the count bulkTransfer returns, so a short or
		 * zero-length transfer resends from where it stopped.
		 */
		void write(byte[] buffer) {
			int bytes = 0;

			for (int sentAmt = 0; sentAmt < buffer.length; sentAmt += bytes) {
				int packetSize = buffer.length - sentAmt > MAX_PACKET_SIZE ?
						MAX_PACKET_SIZE : buffer.length - sentAmt;

				byte[] b = Utility.copyOfRange(buffer, sentAmt, sentAmt + packetSize);
				bytes = mmDeviceConnection.bulkTransfer(mmEndpointOut, b, packetSize, TIMEOUT);

				if (D) LogService
						.d(TAG,
								"[" + bytes + "] bulkTransfer(" + mmEndpointOut + ", "
										+ Utility.toHexString(b) + ", " + packetSize
										+ ", " + TIMEOUT + ")");

				// After a negative result the loop always stops, so the rest of the buffer is not
				// sent. In the retry path the retry's own result is logged but not checked.
				if (bytes < 0) {
					if (D) LogService.d(TAG, "Exception during write");

					if (choeunDebug) {
						if (D) LogService.d(TAG, "Retry 1 time");
						bytes = mmDeviceConnection.bulkTransfer(mmEndpointOut, b, packetSize, TIMEOUT);
						if (D) LogService
								.d(TAG,
										"[" + bytes + "] bulkTransfer(" + mmEndpointOut + ", "
												+ Utility.toHexString(b) + ", " + packetSize
												+ ", " + TIMEOUT + ")");

					} else {
						connectionLost();
					}
					// The MESSAGE_WRITE below is still posted with the whole buffer after this
					// break.
					break;
				}
			}

			// Share the sent message with the handler
			mHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
		}

		/**
		 * The interface is released before the connection is closed. Nulling mmDeviceConnection
		 * makes run() end through its NullPointerException catch.
		 */
		void cancel() {
			if (D) LogService.d(TAG, "UsbService.ConnectThread.cancel()");

			if (mmDeviceConnection != null) {
				if (D) LogService.d(TAG, "mmDeviceConnection : " + mmDeviceConnection);

				if (mmInterface != null) {
					if (D) LogService.d(TAG, "mmInterface : " + mmInterface);

					mmDeviceConnection.releaseInterface(mmInterface);
					mmInterface = null;
				}

				if (D) LogService.d(TAG, "mmDeviceConnection.close()");

				// close connection to the device
				mmDeviceConnection.close();
				mmDeviceConnection = null;
			}
		}
	}

}
