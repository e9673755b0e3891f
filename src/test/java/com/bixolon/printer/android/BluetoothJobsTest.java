/*
 * Runs printer discovery, connect, print, disconnect and connection loss over Bluetooth under
 * Robolectric, with ShadowPrinterBluetooth linking sockets to rig.standIn. bond() runs before each
 * test: it grants the connect permission, points the shadow at a new rig's printer, and bonds two
 * devices, only one of which has an imaging class. Tests then drive rig.printer and wait on its
 * handler messages through rig.await, closing the rig after each test.
 */
package com.bixolon.printer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.bixolon.printer.BixolonPrinter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Bluetooth printers through BixolonPrinter, against the stand-in printer on
 * Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrinterBluetooth.class)
public class BluetoothJobsTest {

	private static final String ADDRESS = "00:19:01:30:AB:CD";

	private PrinterRig rig;
	private BluetoothDevice printer;

	@Before
	public void bond() {
		// Granted before the adapter or any device is touched, so the lookups, naming and connects
		// below run with the permission in place.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		rig = new PrinterRig("SPP-R200II");
		// A static field read by ShadowPrinterBluetooth and shared across tests, so it is reset to
		// each new rig's printer here.
		ShadowPrinterBluetooth.printer = rig.standIn;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		printer = adapter.getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadow = Shadow.extract(printer);
		shadow.setName("SPP-R200II");
		// An imaging major class with extra minor bits; the headset's audio class is the contrast
		// case that discovery must leave out.
		shadow.setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.IMAGING | 0x80));
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
		((ShadowBluetoothDevice) Shadow.extract(headset)).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
		Shadows.shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(printer, headset)));
	}

	@After
	public void close() throws Exception {
		rig.close();
	}

	@Test
	public void findBondedPrinters() throws Exception {
		rig.printer.findBluetoothPrinters();
		// The reported set holds only the imaging device, not the headset that is also bonded.
		assertEquals(Collections.singleton(printer), rig.await(BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET, 0).obj);
	}

	@Test
	public void connectInsecureAndSecurePrintAndReconnect() throws Exception {
		rig.printer.connect(ADDRESS);
		assertEquals("SPP-R200II", rig.await(BixolonPrinter.MESSAGE_DEVICE_NAME, 0).getData().getString(BixolonPrinter.KEY_STRING_DEVICE_NAME));
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED);
		// connect with only the address opens an insecure socket; the two-argument form with true
		// opens a secure one further down.
		assertFalse(ShadowPrinterBluetooth.lastSecure);
		assertEquals(ADDRESS, rig.printer.getMacAddress());
		// mark() records how many bytes have been received so far, so awaitReceived looks only at
		// bytes sent after it.
		int mark = rig.mark();
		rig.printer.printText("BT\n", 0, 0, 0, false);
		rig.awaitReceived(mark, 'B', 'T', '\n');

		rig.printer.disconnect();
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
		// After disconnect the MAC address reads as null, and a new connect sets it again.
		assertNull(rig.printer.getMacAddress());
		rig.printer.connect(ADDRESS, true);
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED);
		assertTrue(ShadowPrinterBluetooth.lastSecure);
		mark = rig.mark();
		rig.printer.printText("again", 0, 0, 0, false);
		rig.awaitReceived(mark, 'a', 'g', 'a', 'i', 'n');
	}

	@Test
	public void lostConnectionIsReported() throws Exception {
		rig.printer.connect(ADDRESS, false);
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED);
		ShadowBluetoothSocket socket = Shadow.extract(ShadowPrinterBluetooth.lastSocket);
		// Closing the feeder ends the socket's input stream, which the library reports as a lost
		// connection: a toast message first, then the state drops to STATE_NONE.
		socket.getInputStreamFeeder().close();
		assertEquals("Device connection was lost", rig.await(BixolonPrinter.MESSAGE_TOAST, 0).getData().getString(BixolonPrinter.KEY_STRING_TOAST));
		rig.await(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_NONE);
	}
}
