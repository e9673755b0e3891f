package com.bixolon.printer.android;

import static com.bixolon.printer.android.PrinterRig.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * USB printers through BixolonPrinter, against the stand-in printer on Robolectric's USB
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowPrinterUsb.Manager.class, ShadowPrinterUsb.Connection.class })
public class UsbJobsTest {

	private PrinterRig rig;
	private ShadowUsbManager usb;
	private UsbDevice printer;
	private UsbDevice keyboard;

	static UsbDevice device(String name, final String serial, boolean printer) {
		// Builds one configuration with one interface holding a bulk OUT endpoint (0x01) and a
		// bulk IN endpoint (0x81), 512-byte packets each; the interface is class 7 (USB printer
		// class) for a printer, otherwise class 3 (HID) with zero subclass and protocol.
		UsbInterface usbInterface = new UsbInterface(0, 0, "interface", printer ? 7 : 3, printer ? 1 : 0, printer ? 2 : 0);
		usbInterface.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x01, 2, 512, 0), new UsbEndpoint(0x81, 2, 512, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "configuration", 0, 0);
		configuration.setInterfaces(new UsbInterface[] { usbInterface });
		return new UsbDevice.Builder(name, 0x1504, 0x0006, 0, 0, 0, "maker", "product", "1.0", new UsbConfiguration[] { configuration },
				serial, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return serial;
					}
				});
	}

	@Before
	public void attach() {
		rig = new PrinterRig("SPP-R200II");
		usb = Shadows.shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
		printer = device("/dev/bus/usb/001/002", "P0001", true);
		keyboard = device("/dev/bus/usb/001/003", "K0001", false);
		// The keyboard gives the search and connect paths a device that is not a printer.
		usb.addOrUpdateUsbDevice(keyboard, true);
		usb.addOrUpdateUsbDevice(printer, true);
		ShadowPrinterUsb.PRINTERS.put(printer.getDeviceName(), rig.standIn);
		ShadowPrinterUsb.PACKETS_OUT.clear();
	}

	@After
	public void close() throws Exception {
		rig.close();
	}

	private void connected() throws InterruptedException {
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED);
	}

	@Test
	public void findPrintersAndTheirSerials() throws Exception {
		rig.printer.findUsbPrinters();
		// The set holds only the printer, so the keyboard's HID interface is skipped.
		assertEquals(Collections.singleton(printer), rig.await(BixolonPrinter.MESSAGE_USB_DEVICE_SET, 0).obj);
		rig.printer.findUsbPrintersBySerial();
		assertEquals(Collections.singleton("P0001"), rig.await(BixolonPrinter.MESSAGE_USB_SERIAL_SET, 0).obj);
	}

	@Test
	public void connectPrintAndReconnect() throws Exception {
		rig.printer.connect(printer);
		Message name = rig.await(BixolonPrinter.MESSAGE_DEVICE_NAME, 0);
		assertEquals(printer.getDeviceName(), name.getData().getString(BixolonPrinter.KEY_STRING_DEVICE_NAME));
		connected();
		assertEquals("P0001", rig.printer.getUsbSerial());
		int mark = rig.mark();
		rig.printer.printText("USB\n", 0, 0, 0, false);
		rig.awaitReceived(mark, 'U', 'S', 'B', '\n');
		rig.printer.executeDirectIo(new byte[2500], false);
		rig.awaitReceived(mark, new byte[2500]);
		// The 2500 bytes go out as 1024, 1024 and the remaining 452 (2500 − 2048), so only the
		// last three recorded packet sizes are checked.
		assertEquals(Arrays.asList(1024, 1024, 452), ShadowPrinterUsb.PACKETS_OUT.subList(ShadowPrinterUsb.PACKETS_OUT.size() - 3, ShadowPrinterUsb.PACKETS_OUT.size()));

		rig.printer.disconnect();
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
		rig.printer.connectUsb("P0001");
		connected();
		rig.printer.disconnect();
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
		rig.printer.connect();
		connected();
		mark = rig.mark();
		rig.printer.printText("again", 0, 0, 0, false);
		rig.awaitReceived(mark, 'a', 'g', 'a', 'i', 'n');
	}

	@Test
	public void failuresAreReported() throws Exception {
		// A printer that reports no serial does not match a serial asked for.
		UsbDevice noSerial = device("/dev/bus/usb/001/004", null, true);
		// With the only printer reporting no serial, connectUsb ends back at STATE_NONE.
		usb.removeUsbDevice(printer);
		usb.addOrUpdateUsbDevice(noSerial, true);
		rig.printer.connectUsb("P0001");
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
		usb.removeUsbDevice(noSerial);
		usb.addOrUpdateUsbDevice(printer, true);

		// A serial that matches no device posts this toast before returning to STATE_NONE.
		rig.printer.connectUsb("WRONG");
		assertEquals("Unable to connect device", rig.await(BixolonPrinter.MESSAGE_TOAST, 0).getData().getString(BixolonPrinter.KEY_STRING_TOAST));
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);

		// Connecting to the HID device fails with a toast.
		rig.printer.connect(keyboard);
		rig.await(BixolonPrinter.MESSAGE_TOAST, 0);
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);

		// Without permission the connect fails and no serial is kept.
		usb.revokePermission(printer, RuntimeEnvironment.getApplication().getPackageName());
		rig.printer.connect(printer);
		rig.await(BixolonPrinter.MESSAGE_TOAST, 0);
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
		assertNull(rig.printer.getUsbSerial());
	}
}
