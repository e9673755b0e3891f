/*
 * Front end for printer connections and printer discovery over USB, Bluetooth and TCP. Each
 * connect goes through use(), which stops the previously used service if it is a different one, so
 * only one transport's connection stays live. Writes and disconnect then go to that current
 * service. Discovery does not change the current service: it scans attached USB devices or bonded
 * Bluetooth devices on the caller's thread, or starts a network search, and posts the result set
 * to the handler. All three services share that handler, so state, read and write messages arrive
 * in one place.
 */
package com.bixolon.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.bixolon.printer.BixolonPrinter;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds one service for each transport, all reporting to the same handler, and passes writes to
 * the one last connected.
 */
public final class ConnectivityManager {

	private final Context mContext;
	private final Handler mHandler;
	private final UsbService mUsbService;
	private final BluetoothService mBluetoothService;
	private final NetworkService mNetworkService;
	/**
	 * The service last chosen by use(), null until the first connect; read and replaced under this
	 * object's lock.
	 */
	private ConnectivityService mService;

	public ConnectivityManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mUsbService = new UsbService(handler);
		mBluetoothService = new BluetoothService(handler);
		mNetworkService = new NetworkService(handler);
	}

	/**
	 * Makes the service the one in use, ending a connection of another transport.
	 */
	private synchronized <T extends ConnectivityService> T use(T service) {
		// Switching transport stops the old service, which also sends a STATE_NONE message;
		// reconnecting the same service does not stop it here.
		if (mService != null && mService != service) {
			mService.stop();
		}
		mService = service;
		return service;
	}

	private UsbManager usbManager() {
		return (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
	}

	public void connect(String address, boolean secure) {
		// The address must be a valid Bluetooth MAC; getRemoteDevice rejects anything else with
		// IllegalArgumentException.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		use(mBluetoothService).connect(device, secure);
	}

	public void connect(String host, int port, int timeout) {
		use(mNetworkService).connect(host, port, timeout);
	}

	/**
	 * Connects to the first attached USB printer.
	 */
	public void connect() {
		use(mUsbService).connect(usbManager(), null, null);
	}

	public void connect(UsbDevice device) {
		use(mUsbService).connect(usbManager(), device, null);
	}

	public void connectUsb(String serial) {
		use(mUsbService).connect(usbManager(), null, serial);
	}

	/**
	 * Reports the attached USB devices with a printer interface in MESSAGE_USB_DEVICE_SET.
	 */
	public void findUsbPrinters() {
		Set<UsbDevice> printers = new HashSet<UsbDevice>();
		for (UsbDevice device : usbManager().getDeviceList().values()) {
			if (isPrinter(device)) {
				printers.add(device);
			}
		}
		// The set is posted even when it is empty, so a listener gets a reply for each search.
		mHandler.obtainMessage(BixolonPrinter.MESSAGE_USB_DEVICE_SET, printers).sendToTarget();
	}

	/**
	 * Reports the serials of the attached USB printers that can be opened in
	 * MESSAGE_USB_SERIAL_SET.
	 */
	public void findUsbPrintersBySerial() {
		Set<String> serials = new HashSet<String>();
		for (UsbDevice device : usbManager().getDeviceList().values()) {
			// openDevice returns null for a device that cannot be opened, such as one without USB
			// permission, and those devices are skipped; each opened connection is closed right
			// after its serial is read.
			UsbDeviceConnection connection = isPrinter(device) ? usbManager().openDevice(device) : null;
			if (connection != null) {
				serials.add(connection.getSerial());
				connection.close();
			}
		}
		mHandler.obtainMessage(BixolonPrinter.MESSAGE_USB_SERIAL_SET, serials).sendToTarget();
	}

	private static boolean isPrinter(UsbDevice device) {
		// A device counts as a printer when any one of its interfaces matches class, subclass and
		// protocol together, whatever its other interfaces are.
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface usbInterface = device.getInterface(i);
			if (usbInterface.getInterfaceClass() == UsbService.PRINTER_INTERFACE_CLASS
					&& usbInterface.getInterfaceSubclass() == UsbService.PRINTER_INTERFACE_SUBCLASS
					&& usbInterface.getInterfaceProtocol() == UsbService.PRINTER_INTERFACE_PROTOCOL) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports the network printers found within the timeout in MESSAGE_NETWORK_DEVICE_SET.
	 */
	public void findNetworkPrinters(int timeout) {
		mNetworkService.findPrinters(timeout);
	}

	/**
	 * Reports the bonded Bluetooth printers (major class imaging) in
	 * MESSAGE_BLUETOOTH_DEVICE_SET.
	 */
	public void findBluetoothPrinters() {
		Set<BluetoothDevice> printers = new HashSet<BluetoothDevice>();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			BluetoothClass bluetoothClass = device.getBluetoothClass();
			// Devices with no Bluetooth class are left out. The imaging major class also covers
			// cameras, scanners and displays, so the set can hold devices that are not printers.
			if (bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
				printers.add(device);
			}
		}
		mHandler.obtainMessage(BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET, printers).sendToTarget();
	}

	public String getUsbSerial() {
		return mUsbService.getSerial();
	}

	/**
	 * Null unless the Bluetooth service itself is connected; after a switch to another transport
	 * it was stopped, so this gives null.
	 */
	public String getMacAddress() {
		return mBluetoothService.getAddress();
	}

	public synchronized void disconnect() {
		// mService stays set after stopping, so a later write still reaches it, and the service's
		// state check then drops the data.
		if (mService != null) {
			mService.stop();
		}
	}

	public void write(byte[] out) {
		ConnectivityService service;
		// Only the reference is read under the lock; the write runs outside it, so a slow socket
		// does not block connect or disconnect calls.
		synchronized (this) {
			service = mService;
		}
		if (service != null) {
			service.write(out);
		}
	}
}
