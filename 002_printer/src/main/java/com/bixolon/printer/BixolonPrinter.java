package com.bixolon.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bixolon.printer.print.BarCodeManager;
import com.bixolon.printer.print.BitmapManager;
import com.bixolon.printer.print.RunLengthEncoding;
import com.bixolon.printer.property.CodePageManager;
import com.bixolon.printer.property.SecurityManager;
import com.bixolon.printer.service.LogService;
import com.bixolon.printer.service.ServiceManager;
import com.bixolon.printer.utility.Command;
import com.bixolon.printer.utility.Utility;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class BixolonPrinter {

	public static final String TAG = "BixolonPrinter";
	/**
	 * A single switch for all instances; printLog sets it.
	 */
	public static boolean D = false;
	public static void printLog(boolean enable) {D = enable;}
	public static boolean RemoveModelCheck = false;
	
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_LOG = 6;
	public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
	public static final int MESSAGE_PRINT_COMPLETE = 8;
	public static final int MESSAGE_COMPLETE_PROCESS_BITMAP = 9;
	public static final int MESSAGE_USB_DEVICE_SET = 10;
	public static final int MESSAGE_USB_SERIAL_SET = 11;
	public static final int MESSAGE_NETWORK_DEVICE_SET = 12;
	public static final int MESSAGE_ERROR_INVALID_ARGUMENT = 13;
	public static final int MESSAGE_ERROR_OUT_OF_MEMORY = 14;
	public static final int MESSAGE_ERROR_NV_MEMORY_CAPACITY = 15;
	public static final int MESSAGE_ERROR_CLASSES_NOT_FOUND = 16;
	
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	
	public static final String KEY_STRING_DEVICE_NAME = "device_name";
	public static final String KEY_STRING_TOAST = "toast";
	public static final String KEY_STRING_MSR_TRACK1 = "msr_track1";
	public static final String KEY_STRING_MSR_TRACK2 = "msr_track2";
	public static final String KEY_STRING_MSR_TRACK3 = "msr_track3";
	public static final String KEY_STRING_PRINTER_ID = "printer_id";
	public static final String KEY_STRING_DIRECT_IO = "direct_io";
	public static final String KEY_STRING_CODE_PAGE = "code_page";
	public static final String KEY_STRING_MONO_PIXELS = "mono_pixels";
	
	
	public static final int MSR_MODE_TRACK123_COMMAND = 0x41;
	public static final int MSR_MODE_TRACK1_AUTO = 0x42;
	public static final int MSR_MODE_TRACK2_AUTO = 0x43;
	public static final int MSR_MODE_TRACK3_AUTO = 0x44;
	public static final int MSR_MODE_TRACK12_AUTO = 0x45;
	public static final int MSR_MODE_TRACK23_AUTO = 0x46;
	public static final int MSR_MODE_TRACK123_AUTO = 0x47;
	public static final int MSR_MODE_NOT_USED = 0x48;
	
	public static final String NV_IMAGE_KEY_CODES = "nv_image_key_codes";
	
	public static final String EXECUTE_DIRECT_IO = "EXECUTE_DIRECT_IO";
	
	public static final int ALIGNMENT_LEFT = 0;
	public static final int ALIGNMENT_CENTER = 1;
	public static final int ALIGNMENT_RIGHT = 2;
	
	/**
	 * Attribute bits are ORed together. Font A is simply the absence of both font bits.
	 */
	public static final int TEXT_ATTRIBUTE_FONT_A = 0;
	public static final int TEXT_ATTRIBUTE_FONT_B = 0x01;
	public static final int TEXT_ATTRIBUTE_FONT_C = 0x02;
	public static final int TEXT_ATTRIBUTE_UNDERLINE1 = 0x04;
	public static final int TEXT_ATTRIBUTE_UNDERLINE2 = 0x08;
	public static final int TEXT_ATTRIBUTE_EMPHASIZED = 0x10;
	public static final int TEXT_ATTRIBUTE_REVERSE = 0x20;
	public static final int TEXT_ATTRIBUTE_REVERSE_ORDER = 0x40;
	
	/**
	 * Horizontal size lives in the high nibble and vertical size in the low nibble; OR one of
	 * each.
	 */
	public static final int TEXT_SIZE_HORIZONTAL1 = 0;
	public static final int TEXT_SIZE_HORIZONTAL2 = 0x10;
	public static final int TEXT_SIZE_HORIZONTAL3 = 0x20;
	public static final int TEXT_SIZE_HORIZONTAL4 = 0x30;
	public static final int TEXT_SIZE_HORIZONTAL5 = 0x40;
	public static final int TEXT_SIZE_HORIZONTAL6 = 0x50;
	public static final int TEXT_SIZE_HORIZONTAL7 = 0x60;
	public static final int TEXT_SIZE_HORIZONTAL8 = 0x70;
	public static final int TEXT_SIZE_VERTICAL1 = 0;
	public static final int TEXT_SIZE_VERTICAL2 = 0x01;
	public static final int TEXT_SIZE_VERTICAL3 = 0x02;
	public static final int TEXT_SIZE_VERTICAL4 = 0x03;
	public static final int TEXT_SIZE_VERTICAL5 = 0x04;
	public static final int TEXT_SIZE_VERTICAL6 = 0x05;
	public static final int TEXT_SIZE_VERTICAL7 = 0x06;
	public static final int TEXT_SIZE_VERTICAL8 = 0x07;
	
	public static final byte CODE_PAGE_437_USA = 0x00;
	public static final byte CODE_PAGE_KATAKANA = 0x01;
	public static final byte CODE_PAGE_850_MULTILINGUAL = 0x02;
	public static final byte CODE_PAGE_860_PORTUGUESE = 0x03;
	public static final byte CODE_PAGE_863_CANADIAN_FRENCH = 0x04;
	public static final byte CODE_PAGE_865_NORDIC = 0x05;
	public static final byte CODE_PAGE_1252_LATIN1 = 0x10;
	public static final byte CODE_PAGE_866_CYRILLIC2 = 0x11;
	public static final byte CODE_PAGE_852_LATIN2 = 0x12;
	public static final byte CODE_PAGE_858_EURO = 0x13;
	public static final byte CODE_PAGE_862_HEBREW_DOS_CODE = 0x15;
	public static final byte CODE_PAGE_864_ARABIC = 0x16;
	public static final byte CODE_PAGE_THAI42 = 0x17;
	public static final byte CODE_PAGE_1253_GREEK = 0x18;
	public static final byte CODE_PAGE_1254_TURKISH = 0x19;
	public static final byte CODE_PAGE_1257_BALTIC = 0x1A;
	public static final byte CODE_PAGE_FARSI = 0x1B;
	public static final byte CODE_PAGE_1251_CYRILLIC = 0x1C;
	public static final byte CODE_PAGE_737_GREEK = 0x1D;
	public static final byte CODE_PAGE_775_BALTIC = 0x1E;
	public static final byte CODE_PAGE_THAI14 = 0x1F;
	public static final byte CODE_PAGE_1255_HEBREW_NEW_CODE = 0x21;
	public static final byte CODE_PAGE_THAI11 = 0x22;
	public static final byte CODE_PAGE_THAI18 = 0x23;
	public static final byte CODE_PAGE_855_CYRILLIC = 0x24;
	public static final byte CODE_PAGE_857_TURKISH = 0x25;
	public static final byte CODE_PAGE_928_GREEK = 0x26;
	public static final byte CODE_PAGE_THAI16 = 0x27;
	public static final byte CODE_PAGE_1256_ARABIC = 0x28;
	public static final byte CODE_PAGE_1258_VIETNAM = 0x29;
	public static final byte CODE_PAGE_KHMER_CAMBODIA = 0x2A;
	public static final byte CODE_PAGE_1250_CZECH = 0x2F;
	public static final byte CODE_PAGE_TCVN3 = (byte) 0xFE;
	
	public static final byte DOUBLE_BYTE_FONT_GB18030 = (byte) 0x7B;
	public static final byte DOUBLE_BYTE_FONT_KS5601 = (byte) 0x7C;
	public static final byte DOUBLE_BYTE_FONT_BIG5 = (byte) 0x7D;
	public static final byte DOUBLE_BYTE_FONT_GB2312 = (byte) 0x7E;
	public static final byte DOUBLE_BYTE_FONT_SHIFT_JIS = (byte) 0x7F;
	
	public static final int BAR_CODE_UPC_A = 65;
	public static final int BAR_CODE_UPC_E = 66;
	public static final int BAR_CODE_EAN13 = 67;
	public static final int BAR_CODE_EAN8 = 68;
	public static final int BAR_CODE_CODE39 = 69;
	public static final int BAR_CODE_ITF = 70;
	public static final int BAR_CODE_CODABAR = 71;
	public static final int BAR_CODE_CODE93 = 72;
	public static final int BAR_CODE_CODE128 = 73;
	
	public static final int HRI_CHARACTER_NOT_PRINTED = 0;
	public static final int HRI_CHARACTERS_ABOVE_BAR_CODE = 1;
	public static final int HRI_CHARACTERS_BELOW_BAR_CODE = 2;
	public static final int HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = 3;
	
	public static final int QR_CODE_MODEL1 = 49;
	public static final int QR_CODE_MODEL2 = 50;
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_L = 48;
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_M = 49;
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_Q = 50;
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_H = 51;
	
	public static final int MAXI_CODE_MODE2 = 50;
	public static final int MAXI_CODE_MODE3 = 51;
	public static final int MAXI_CODE_MODE4 = 52;
	
	
	public static final int PRINTER_ID_MODEL_ID = 1;
	public static final int PRINTER_ID_TYPE_ID = 2;
	public static final int PRINTER_ID_FEATURE_ID = 3;
	public static final int PRINTER_ID_FIRMWARE_VERSION = 65;
	public static final int PRINTER_ID_MANUFACTURER = 66;
	public static final int PRINTER_ID_PRINTER_MODEL = 67;
	public static final int PRINTER_ID_CODE_PAGE = 69;
	public static final int PRINTER_ID_PRODUCT_SERIAL = 68;
	
	
	public static final int STATUS_NORMAL =  0;
	public static final int STATUS_COVER_OPEN =  0x04;
	public static final int STATUS_PAPER_FED =  0x08;
	public static final int STATUS_PRINTING_STOPPED =  0x20;
	public static final int STATUS_ERROR_OCCURRED =  0x40;
	/**
	 * 0x0C is 0x04 and 0x08 together, and 0x60 is 0x20 and 0x40 together. Tests for these must
	 * require every bit, or a cover-open status also matches near-end.
	 */
	public static final int STATUS_PAPER_NEAR_END =  0x0C;
	public static final int STATUS_PAPER_NOT_PRESENT =  0x60;
	
	/**
	 * These reuse values from the group above, so they only make sense against the status read for
	 * them. The battery values 0x30 to 0x33 are whole values to compare for equality, not bit
	 * flags.
	 */
	public static final int STATUS_TPH_OVER_HEATING =  0x04;
	public static final int STATUS_SMPS_MODE =  0x40;
	public static final int STATUS_BATTERY_LOW_VOLTAGE = 0x20;
	public static final int STATUS_BATTERY_FULL = 0x30;
	public static final int STATUS_BATTERY_HIGH = 0x31;
	public static final int STATUS_BATTERY_MIDDLE = 0x32;
	public static final int STATUS_BATTERY_LOW = 0x33;
	
	
	
	/**
	 * -1 and 0 are the only special widths. Other negative widths act like 0.
	 */
	public static final int BITMAP_WIDTH_FULL = -1;
	public static final int BITMAP_WIDTH_NONE = 0;
	
	
	public static final int AUTO_STATUS_OFF_LINE = 8;
	public static final int AUTO_STATUS_COVER_OPEN = 32;
	public static final int AUTO_STATUS_PAPER_FED = 64;
	public static final int AUTO_STATUS_BATTERY_LOW = 1;
	public static final int AUTO_STATUS_UNRECOVERABLE_ERROR = 2;
	public static final int AUTO_STATUS_AUTO_RECOVERABLE_ERROR = 4;
	/**
	 * 12 is OFF_LINE (8) plus AUTO_RECOVERABLE_ERROR (4), so a no-paper test must require both
	 * bits.
	 */
	public static final int AUTO_STATUS_NO_PAPER = 12;
	
	
	
	public static final int DIRECTION_0_DEGREE_ROTATION = 0;
	public static final int DIRECTION_90_DEGREE_ROTATION = 1;
	public static final int DIRECTION_180_DEGREE_ROTATION = 2;
	public static final int DIRECTION_270_DEGREE_ROTATION = 3;
	
	public static final int DRAWER_CONNECTOR_PIN2 = 0;
	public static final int DRAWER_CONNECTOR_PIN5 = 1;
	
	
	/**
	 * Process ids tell executeCommand which request is meant, so each must stay distinct.
	 */
	public static final int PROCESS_NONE = 0;
	public static final int PROCESS_RESPONSE = 1;
	public static final int PROCESS_GET_STATUS = 2;
	public static final int PROCESS_GET_STATUS1 = 3;
	public static final int PROCESS_GET_STATUS2 = 4;
	public static final int PROCESS_GET_PRINTER_ID = 5;
	public static final int PROCESS_AUTO_STATUS_BACK = 6;
	public static final int PROCESS_GET_TPH_THEMISTOR_STATUS = 7;
	public static final int PROCESS_GET_POWER_MODE = 8;
	public static final int PROCESS_EXECUTE_DIRECT_IO = 9;
	public static final int PROCESS_SET_SINGLE_BYTE_FONT = 10;
	public static final int PROCESS_SET_DOUBLE_BYTE_FONT = 11;
	public static final int PROCESS_GET_DOUBLE_BYTE_FONT = 13;
	public static final int PROCESS_GET_PRINT_SPEED = 14;
	public static final int PROCESS_SET_PRINT_SPEED = 15;
	public static final int PROCESS_GET_PRINT_DENSITY = 16;
	public static final int PROCESS_SET_PRINT_DENSITY = 17;
	public static final int PROCESS_GET_NV_IMAGE_KEY_CODES = 18;
	public static final int PROCESS_DEFINE_NV_IMAGE = 19;
	public static final int PROCESS_REMOVE_NV_IMAGE = 20;
	public static final int PROCESS_UPDATE_FIRMWARE = 21;
	public static final int PROCESS_CONNECTED = 22;
	public static final int PROCESS_MSR_TRACK = 23;
	public static final int PROCESS_GET_POWER_SAVING_MODE = 24;
	public static final int PROCESS_GET_BATTERY_VOLTAGE_STATUS = 25;
	public static final int PROCESS_GET_BS_CODE_PAGE = 26;
	public static final int PROCESS_SET_BS_CODE_PAGE_START = 27;
	public static final int PROCESS_SET_BS_CODE_PAGE = 28;
	public static final int PROCESS_GET_BATTERY_STATUS = 29;
	public static final int PROCESS_GET_MSR_MODE = 30;
	public static final int PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE = 31;
	public static final int PROCESS_KICK_OUT_CASH_DRAWER = 32;
	
	
		
	public static final int PROCESS_SMART_CARD_POWER_DOWN = 33;
	public static final int PROCESS_SMART_CARD_POWER_UP = 34;
	public static final int PROCESS_SMART_CARD_EXCHANGE_APDU = 35;
	public static final int PROCESS_SMART_CARD_CHANGE_MODE = 36;
	public static final int PROCESS_SMART_CARD_STATUS = 37;
	public static final int PROCESS_SMART_CARD_SELECT = 38;
	
	public static final int SMART_CARD_MODE_APDU = 0;
	public static final int SMART_CARD_MODE_TPDU = 1;
	
	
	public static final int SMART_CARD_SELECT_SMART_CARD = 0x30;
	public static final int SMART_CARD_SELECT_SAM1 = 0x31;
	public static final int SMART_CARD_SELECT_SAM2 = 0x32;
	
	public static final int SMART_CARD_STATUS_CODE_COMMAND_SUCCESSFUL = 0x00; 	
	public static final int SMART_CARD_STATUS_CODE_WRONG_COMMAND_LENGTH = 0x01; 
	public static final int SMART_CARD_STATUS_CODE_EXCESSIVE_CURRENT = 0x02; 	
	public static final int SMART_CARD_STATUS_CODE_DEFECTIVE_VOLTAGE = 0x03;	
	/**
	 * Several status bytes mean the same condition, so match this one by membership in the array.
	 */
	public static final int[] SMART_CARD_STATUS_CODE_INVALID_BYTE = {0x07, 0x08, 0x09, 0x0A, 0x15}; 
	public static final int SMART_CARD_STATUS_CODE_SHORT_CIRCUITING = 0XA2; 	
	public static final int SMART_CARD_STATUS_CODE_ATR_TOO_LONG = 0XA3; 		
	public static final int SMART_CARD_STATUS_CODE_CARD_TOO_LONG = 0xB0; 		
	public static final int SMART_CARD_STATUS_CODE_EMV_PROTOCOL_ERROR = 0XBB; 	
	public static final int SMART_CARD_STATUS_CODE_CARD_PROTOCOL_ERROR = 0XBD; 	
	public static final int SMART_CARD_STATUS_CODE_APDU_COMMAND_LENGTH_WRONG = 0XBE; 
	public static final int SMART_CARD_STATUS_CODE_ATR_TCK_INAVALID = 0XF7;			
	public static final int SMART_CARD_STATUS_CODE_ATR_TS_INVALID = 0XF8;			
	public static final int SMART_CARD_STATUS_CODE_PARITY_ERROR = 0XFD;				
	public static final int SMART_CARD_STATUS_CODE_CARD_NOT_PRESENT = 0XFE;			
	
	public static final byte SMART_CARD_STATUS_BIT_POWER_5V = 0x01;
	public static final byte SMART_CARD_STATUS_BIT_POWER_3V = 0x02;
	/**
	 * 0x03 is 0x01 and 0x02 together: the voltage occupies the two low bits as a value, while 0x04
	 * and 0x08 are separate flags.
	 */
	public static final byte SMART_CARD_STATUS_BIT_POWER_18V = 0x03;
	public static final byte SMART_CARD_STATUS_BIT_POWERED = 0x04;
	public static final byte SMART_CARD_STATUS_BIT_INSERTED = 0x08;
	
	
	
	
	public static final int PRINT_SPEED_LOW = 0;
	public static final int PRINT_SPEED_MEDIUM = 1;
	public static final int PRINT_SPEED_HIGH = 2;
	
	public static final int PRINT_DENSITY_LIGHT = 0;
	public static final int PRINT_DENSITY_DEFAULT = 1;
	public static final int PRINT_DENSITY_DARK = 2;
	
	public static final int COLOR_BLACK = 0;
	public static final int COLOR_RED = 1;
	
	
	/**
	 * Largest packed pixel array accepted by printBitmap(byte[], ...).
	 */
	private static final int MAX_BITMAP_SIZE = 196480;
	
	/**
	 * Largest packed image data accepted by defineNvImage.
	 */
	private static final int MAX_NV_GRAPHIC_SIZE = 65535;
	
	
	/**
	 * Rows per raster command in printRasterBitImage; the second value applies when the maximum
	 * width is 832 dots.
	 */
	private static final int MAX_BITMAP_HEIGHT = 1662;
	private static  final int MAX_BITMAP_HEIGHT_4inch = 80;
	
	private boolean mIsPageMode;
		
	private ServiceManager mServiceManager;
	
	private Handler mApplicationHandler;
	
	
	public BixolonPrinter(Context context, Handler applicationHandler, Looper serviceLooper) {
		// D is static and shared by all instances. It must be set with printLog before
		// construction for the build details to be logged.
		if(D) LogService.i(TAG, "+++ BIXOLON PRINTER +++");
		if(D) LogService.d(TAG, "Build.VERSION.CODENAME: " + Build.VERSION.CODENAME +
				"\nBuild.VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL +
				"\nBuild.VERSION.RELEASE: " + Build.VERSION.RELEASE +
				"\nBuild.VERSION.SDK_INT: " + Build.VERSION.SDK_INT +
				"\nBuild.BOARD: " + Build.BOARD +
				"\nBuild.BOOTLOADER: " + Build.BOOTLOADER +
				"\nBuild.BRAND: " + Build.BRAND +
				"\nBuild.CPU_ABI: " + Build.CPU_ABI +
				"\nBuild.CPU_ABI2: " + Build.CPU_ABI2 +
				"\nBuild.DEVICE: " + Build.DEVICE +
				"\nBuild.DISPLAY: " + Build.DISPLAY +
				"\nBuild.FINGERPRINT: " + Build.FINGERPRINT +
				"\nBuild.HARDWARE: " + Build.HARDWARE +
				"\nBuild.HOST: " + Build.HOST +
				"\nBuild.ID: " + Build.ID +
				"\nBuild.MANUFACTURER: " + Build.MANUFACTURER +
				"\nBuild.MODEL: " + Build.MODEL +
				"\nBuild.PRODUCT: " + Build.PRODUCT +
				"\nBuild.SERIAL: " + Build.SERIAL +
				"\nBuild.TAGS: " + Build.TAGS +
				"\nBuild.TIME: " + Build.TIME +
				"\nBuild.TYPE: " + Build.TYPE +
				"\nBuild.USER: " + Build.USER);
		mApplicationHandler = applicationHandler;
		// The hash code identifies this instance. Every error message sent to the application
		// handler carries it as obj, so the receiver can tell which printer sent it.
		mServiceManager = new ServiceManager(this.hashCode(), context, applicationHandler, serviceLooper);
	}
	
	
	
	public void findBluetoothPrinters() {
		if (D)
			LogService.i(TAG, "++ findBluetoothPrinters() ++");
		mServiceManager.findBluetoothPrinters();
	}
	
	public void connect(String address) {
		if (D)
			LogService.i(TAG, "++ connect(" + address + ") ++");
		mServiceManager.connect(address, false);
	}
	public void connect(String address, boolean secure) {
		if (D)
			LogService.i(TAG, "++ connect(" + address + ", " + secure + ") ++");
		mServiceManager.connect(address, secure);
	}
	public void connect(String ip, int port, int timeout) {
		if (D)
			LogService.i(TAG, "++ connect(" + ip + ", " + port +", " + timeout + ") ++");
		mServiceManager.connect(ip, port, timeout);
	}
	public void connect() {
		if (D) LogService.i(TAG, "++ connect() ++");
		mServiceManager.connect();
	}
	
	public void findUsbPrinters() {
		if (D)
			LogService.d(TAG, "++ findUsbPrinters() ++");
		mServiceManager.findUsbPrinters();
	}

	public void connect(UsbDevice usbDevice) {
		if (D)
			LogService.i(TAG, "++ connect(" + usbDevice + ") ++");
		mServiceManager.connect(usbDevice);
	}

	public void findUsbPrintersBySerial() {
		if (D)
			LogService.d(TAG, "++ findUsbPrintersBySerial() ++");
		mServiceManager.findUsbPrintersBySerial();
	}
	
	public void connectUsb(String addr) {
		if (D)
			LogService.i(TAG, "++ connect(" + addr + ") ++");
		
		mServiceManager.connectUsb(addr);
	}
	
	public void findNetworkPrinters(int timeout) {
		mServiceManager.findNetworkPrinters(timeout);
	}
	
	public void disconnect() {
		if (D)
			LogService.i(TAG, "++ disconnect() ++");
		// Automatic status back is switched off while the link is still open, because the command
		// has to go out before mServiceManager.disconnect() runs.
		automateStatusBack(false);
		mServiceManager.disconnect();
	}
	
	public void shutDown() {
		if (D) LogService.i(TAG, "++ shutDown() ++");
		disconnect();
		mServiceManager.shutDown();
		// After this, mServiceManager is null, so any later call on this instance throws
		// NullPointerException. A new BixolonPrinter is needed to print again.
		mServiceManager = null;
	}
	
	
	
	
	public void getStatus() { 
		if(D) LogService.i(TAG, "++ getStatus() ++");
		mServiceManager.executeCommand(PROCESS_GET_STATUS1, 0);
	}
	
	public String getUsbSerial(){
		if (D) LogService.i(TAG, "++ getUsbSerial() ++");
		return mServiceManager.getUsbSerial();
	}
	
	public String getMacAddress() {
		if (D) LogService.i(TAG, "++ getMacAddress() ++");
		return mServiceManager.getMacAddress();
	}
	
	public void getBatteryStatus() {
		if(D) LogService.i(TAG, "++ getBatteryStatus() ++");
		mServiceManager.executeCommand(PROCESS_GET_BATTERY_STATUS, 0);
	}
	
	public void getTphThermistorStatus() {
		if(D) LogService.i(TAG, "++ getTphThermistorStatus() ++");
		mServiceManager.executeCommand(PROCESS_GET_TPH_THEMISTOR_STATUS, 0);
	}
	
	public void getPowerMode() {
		if(D) LogService.i(TAG, "++ getPowerMode() ++");
		mServiceManager.executeCommand(PROCESS_GET_POWER_MODE, 0);
	}
	
	public void getBatteryVoltageStatus() {
		if(D) LogService.i(TAG, "++ getBatteryVoltageStatus() ++");
		mServiceManager.executeCommand(PROCESS_GET_BATTERY_VOLTAGE_STATUS, 0);
	}
	
	public void getReceiveBufferDataSize() {
		if(D) LogService.i(TAG, "++ getReceiveBufferDataSize ++");
		mServiceManager.executeCommand(PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE, 0);
	}
	
	
	public void initialize() {
		if (D) LogService.i(TAG, "++ initialize() ++");
		mServiceManager.executeCommand(Command.INITIALIZATION, false);
	}
	
	public void executeDirectIo(byte[] command, boolean getResponse) {
		if (D) LogService.i(TAG, "++ directIo(" + command + ", " + getResponse + ") ++");
		// Null or empty commands are dropped silently. With getResponse, the bytes go through
		// PROCESS_EXECUTE_DIRECT_IO; otherwise they are sent as plain output.
		if(command == null || command.length == 0) return;
		if(getResponse) mServiceManager.executeCommand(PROCESS_EXECUTE_DIRECT_IO, command);
		else mServiceManager.executeCommand(command, false);
	}
	
	public void printText(String text, int alignment, int attribute, int textSize, boolean getResponse) {
		if (D) LogService.i(TAG, "++ printText(" + text + ", " + alignment + ", " + attribute +
																	", " + textSize + ", " + getResponse + ") ++");
		// Encodes with the device's default locale.
		printText(text, alignment, attribute, textSize, Locale.getDefault(), getResponse);
	}
	
	public void printText(String text, int alignment, int attribute, int textSize, Locale locale, boolean getResponse) {
		if (D) LogService.i(TAG, "++ printText(" + text + ", " + alignment + ", " + attribute + 
																", " + textSize + ", " + locale + ", " + getResponse + ") ++");
		// A null text sends nothing. An empty text still sends the formatting commands and the
		// security code.
		if(text == null) return;
		
		// The characters are reversed before encoding, so the encoder still sees a valid string.
		// StringBuffer.reverse keeps surrogate pairs together.
		if((attribute & TEXT_ATTRIBUTE_REVERSE_ORDER) == TEXT_ATTRIBUTE_REVERSE_ORDER) {
			text = new StringBuffer(text).reverse().toString();
			if (D)
				LogService.d(TAG, "reverse order: " + text);
		}
			
		byte[] encodedText = CodePageManager.getBytes(
										text, locale, mServiceManager.getCodePage());
		byte[] securityCode = null;
		// Capacity is sized from the LEFT, font A and OFF variants. The alternatives put below
		// must have the same lengths. A longer one makes put throw BufferOverflowException, and a
		// shorter one leaves trailing zero bytes in the array that is sent. The 1 is the size byte
		// after CHARACTER_SIZE.
		int capacity = Command.ALIGNMENT_LEFT.length + Command.DEVICE_FONT_A.length
				+ Command.UNDERLINE_OFF.length + Command.EMPHASIZED_OFF.length
				+ Command.REVERSE_OFF.length
				+ Command.CHARACTER_SIZE.length + 1 + encodedText.length;
		// Standard mode prefixes the security code and page mode leaves it out. mIsPageMode only
		// follows setPageMode, setStandardMode and formFeed calls made on this instance.
		if (!mIsPageMode) {
			securityCode = SecurityManager.getSecurityCode();
			capacity += securityCode.length;
		}
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		if (!mIsPageMode) {
			buffer.put(securityCode);
		}
		
		if(alignment == ALIGNMENT_CENTER) {
			buffer.put(Command.ALIGNMENT_CENTER);
		} 
		else if(alignment == ALIGNMENT_RIGHT) {
			buffer.put(Command.ALIGNMENT_RIGHT);
		} else buffer.put(Command.ALIGNMENT_LEFT);
		
		// Font B is tested first, so an attribute with both font bits set prints in font B. With
		// no font bit set, font A is used.
		if((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
			buffer.put(Command.DEVICE_FONT_B);
		}
		else if((attribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
			buffer.put(Command.DEVICE_FONT_C);
		} else buffer.put(Command.DEVICE_FONT_A);
		
		// In the same way, underline 1 wins over underline 2 when both bits are set.
		if((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
			buffer.put(Command.UNDERLINE_1DOT_THICK);
		}
		else if((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
			buffer.put(Command.UNDERLINE_2DOT_THICK);
		} else buffer.put(Command.UNDERLINE_OFF);
		if((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
			buffer.put(Command.EMPHASIZED_ON);
		} else buffer.put(Command.EMPHASIZED_OFF);
		if((attribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
			buffer.put(Command.REVERSE_ON);
		} else buffer.put(Command.REVERSE_OFF);
		buffer.put(Command.CHARACTER_SIZE);
		// textSize is one horizontal constant ORed with one vertical constant: the high nibble
		// holds width and the low nibble holds height. TEXT_SIZE_HORIZONTAL2 | TEXT_SIZE_VERTICAL3
		// gives 0x12.
		buffer.put((byte) textSize);
		
		
		buffer.put(encodedText);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}
	
	
	public void printDotMatrixText(String text, int alignment, int attribute, int textSize, boolean getResponse) {
		if (D) LogService.i(TAG, "++ printDotMatrixText(" + text + ", " + alignment + ", " + attribute +
																	", " + textSize + ", " + getResponse + ") ++");
		if(text == null) return;
		// This always encodes with the default locale. The font C, reverse and reverse-order bits
		// are not used here, and no security code is added.
		byte[] encodedText = CodePageManager.getBytes(
										text, Locale.getDefault(), mServiceManager.getCodePage());
		int capacity = Command.ALIGNMENT_LEFT.length + Command.PRINT_MODE.length + 1
						+ Command.UNDERLINE_OFF.length + Command.EMPHASIZED_OFF.length + encodedText.length;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		if(alignment == ALIGNMENT_CENTER) {
			buffer.put(Command.ALIGNMENT_CENTER);
		} 
		else if(alignment == ALIGNMENT_RIGHT) {
			buffer.put(Command.ALIGNMENT_RIGHT);
		} else buffer.put(Command.ALIGNMENT_LEFT);
		
		// The dot-matrix path folds font, emphasis and size into one print-mode byte. Only bit
		// 0x10 of textSize (width) and bit 0x01 (height) count, so HORIZONTAL2 and HORIZONTAL4 set
		// the width bit and HORIZONTAL3 does not. Example: FONT_B | EMPHASIZED with size 0x11
		// gives 0x01 | 0x08 | 0x20 | 0x10 = 0x39.
		byte printModeFunction = 0x00;
		if((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
			printModeFunction |= (byte) 0x01;
		}
		if((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
			printModeFunction |= (byte) 0x08;
		}
		if((textSize & 0x10) == 0x10) {
			printModeFunction |= (byte) 0x20;
		}
		if((textSize & 0x01) == 0x01) {
			printModeFunction |= (byte) 0x10;
		}
		
		buffer.put(Command.PRINT_MODE);
		buffer.put(printModeFunction);
		
		if((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
			buffer.put(Command.UNDERLINE_1DOT_THICK);
		}
		else if((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
			buffer.put(Command.UNDERLINE_2DOT_THICK);
		} else buffer.put(Command.UNDERLINE_OFF);
		
		buffer.put(encodedText);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}

	public void print1dBarcode(String data, int barCodeSystem, int alignment, int width, int height,
												int hri, boolean getResponse) {
		if (D) LogService.i(TAG, "++ print1dBarcode(" + data + ", " +
					barCodeSystem + ", " + alignment + 
					", " + width + ", " + height + ", " + hri + ", " + getResponse + ") ++");
		// Null or empty data returns without any message.
		if(data == null || data.length() == 0) return;
		// An unknown bar code system falls through the switch and sends nothing, with no error
		// message. A null command from BarCodeManager is reported as
		// MESSAGE_ERROR_INVALID_ARGUMENT.
		switch(barCodeSystem) {
		case BAR_CODE_UPC_A:
		case BAR_CODE_UPC_E:
		case BAR_CODE_EAN13:
		case BAR_CODE_EAN8:
		case BAR_CODE_CODE39:
		case BAR_CODE_ITF:
		case BAR_CODE_CODABAR:
		case BAR_CODE_CODE93:
		case BAR_CODE_CODE128:
			// getBytes uses the platform default charset.
			byte[] command = BarCodeManager.get1DBarCode(data.getBytes(),
				barCodeSystem, alignment, width, height, hri);
			if(command == null) {
				mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
				return;
			}
			int capacity = command.length;
			byte[] securityCode = null;
			if (!mIsPageMode) {
				securityCode = SecurityManager.getSecurityCode();
				capacity += securityCode.length;
			}
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			if (!mIsPageMode)
				buffer.put(securityCode);
			buffer.put(command);
			mServiceManager.executeCommand(buffer.array(), getResponse);
			break;
		}
	}
	
	public void printPdf417(String data, int alignment, int width, int height, boolean getResponse) {
		if (D) LogService.i(TAG, "++ printPdf417(" + data + ", " + alignment + 
																	", " + width + ", " + height + ") ++");
		byte[] pdf417 = BarCodeManager.getPdf417(data.getBytes(), width, height);
		// Alignment is sent in standard and page mode alike. Capacity counts ALIGNMENT_LEFT, so
		// the center and right commands must have the same length.
		int capacity = Command.ALIGNMENT_LEFT.length + pdf417.length;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		switch(alignment) {
		case ALIGNMENT_CENTER:
			buffer.put(Command.ALIGNMENT_CENTER);
			break;
		case ALIGNMENT_RIGHT:
			buffer.put(Command.ALIGNMENT_RIGHT);
			break;
		default:
			buffer.put(Command.ALIGNMENT_LEFT);
			break;
		}
		buffer.put(pdf417);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}
	
	
	public void printQrCode(String data, int alignment, int model, int size, boolean getResponse) {
		if (D) LogService.i(TAG, "++ printQrCode(" + data + ", " + alignment + ", " + 
											 model + ", " + size + ", " + getResponse + ") ++");
		// Uses error correction level L. This overload reaches BarCodeManager with version 0.
		printQrCode(data, alignment, model, size, QR_CODE_ERROR_CORRECTION_LEVEL_L, getResponse);
	}
	
	public void printQrCode(String data, int alignment, int model, int size,
															int errorCorrectionLevel, boolean getResponse) {
		if (D) LogService.i(TAG, "++ printQrCode(" + data + ", " + alignment + ", " + 
						model + ", " + size + ", " + errorCorrectionLevel + ", " + getResponse + ") ++");
		byte[] command = BarCodeManager.getQrCode(data.getBytes(), model,
														size, errorCorrectionLevel, 0);
		
		if(command == null) {
			mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
			return;
		}
		int capacity = command.length;
		// In page mode the alignment prefix is left out, so alignment has no effect. Unlike
		// printText, no security code is added in either mode.
		if (!mIsPageMode) {
			capacity += Command.ALIGNMENT_LEFT.length;
		}
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		if (!mIsPageMode) {
			switch(alignment) {
			case ALIGNMENT_CENTER:
				buffer.put(Command.ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				buffer.put(Command.ALIGNMENT_RIGHT);
				break;
			default:
				buffer.put(Command.ALIGNMENT_LEFT);
				break;
			}
		}
		
		buffer.put(command);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}
	
	public void printQrCode(String data, int alignment, int model, int size,
														int errorCorrectionLevel, int version, boolean getResponse) {
		if (D) LogService.i(TAG, "++ printQrCode(" + data + ", " + alignment + ", " + 
						model + ", " + size + ", " + errorCorrectionLevel + ", " + version + ", " + getResponse + ") ++");
		byte[] command = BarCodeManager.getQrCode(data.getBytes(), model,
														size, errorCorrectionLevel, version);
		if(command == null) {
			mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
			return;
		}
		int capacity = command.length;
		if (!mIsPageMode) {
			capacity += Command.ALIGNMENT_LEFT.length;
		}
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		if (!mIsPageMode) {
			switch(alignment) {
			case ALIGNMENT_CENTER:
				buffer.put(Command.ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				buffer.put(Command.ALIGNMENT_RIGHT);
				break;
			default:
				buffer.put(Command.ALIGNMENT_LEFT);
				break;
			}
		}
		buffer.put(command);
		mServiceManager.executeCommand(buffer.array(), getResponse);
		
		// This is checked after sending, so the MESSAGE_ERROR_INVALID_ARGUMENT report follows the
		// command rather than replacing it.
		if (BarCodeManager.isOverFlow()) {
			mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
		}
	}
	
	public void printMaxiCode(String data, int alignment, int mode, boolean getResponse) {
		if (D) LogService.i(TAG, "++ printMaxiCode(" + data + ", " + alignment + ", " + 
																	mode + ") ++");
		byte[] command = BarCodeManager.getMaxiCode(data.getBytes(), mode);
		int capacity = Command.ALIGNMENT_LEFT.length + command.length;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		switch(alignment) {
		case ALIGNMENT_CENTER:
			buffer.put(Command.ALIGNMENT_CENTER);
			break;
		case ALIGNMENT_RIGHT:
			buffer.put(Command.ALIGNMENT_RIGHT);
			break;
		default:
			buffer.put(Command.ALIGNMENT_LEFT);
			break;
		}
		
		buffer.put(command);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}
	
	public void printDataMatrix(String data, int alignment, int format, boolean getResponse) {
		if (D) LogService.i(TAG, "++ printDataMatrix(" + data + ", " + alignment + ", " + 
																	format + ") ++");
		byte[] command = BarCodeManager.getDataMatrix(data.getBytes(), format);
		int capacity = Command.ALIGNMENT_LEFT.length + command.length;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		switch(alignment) {
		case ALIGNMENT_CENTER:
			buffer.put(Command.ALIGNMENT_CENTER);
			break;
		case ALIGNMENT_RIGHT:
			buffer.put(Command.ALIGNMENT_RIGHT);
			break;
		default:
			buffer.put(Command.ALIGNMENT_LEFT);
			break;
		}
		
		buffer.put(command);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}

	
 
	public void printLine(int x0, int y0, int x1, int y1, int thickness,
															boolean getResponse) {
		if (D) LogService.i(TAG, "++ printLine(" + x0 + ", " + y0 + ", " + x1 +
						", " + y1 + ", " + thickness + ", " + getResponse + ") ++");
		// 9 is four coordinates of two bytes each, low byte first, plus one thickness byte.
		// Coordinates are meaningful from 0 to 65535: 300 is written as 0x2C, 0x01. Thickness
		// keeps only its low 8 bits.
		int capacity =  Command.PRINT_LINE.length + 9;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.PRINT_LINE);
		buffer.put((byte) (x0 % 0x100));
		buffer.put((byte) (x0 / 0x100));
		buffer.put((byte) (y0 % 0x100));
		buffer.put((byte) (y0 / 0x100));
		buffer.put((byte) (x1 % 0x100));
		buffer.put((byte) (x1 / 0x100));
		buffer.put((byte) (y1 % 0x100));
		buffer.put((byte) (y1 / 0x100));
		buffer.put((byte) thickness);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}
	
	public void printBox(int x0, int y0, int x1, int y1, int thickness,
			boolean getResponse) {
		if (D) LogService.i(TAG, "++ printBox(" + x0 + ", " + y0 + ", " + x1 +
						", " + y1 + ", " + thickness + ", " + getResponse + ") ++");
		
		// Same byte layout as printLine.
		int capacity =  Command.PRINT_BOX.length + 9;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.PRINT_BOX);
		buffer.put((byte) (x0 % 0x100));
		buffer.put((byte) (x0 / 0x100));
		buffer.put((byte) (y0 % 0x100));
		buffer.put((byte) (y0 / 0x100));
		buffer.put((byte) (x1 % 0x100));
		buffer.put((byte) (x1 / 0x100));
		buffer.put((byte) (y1 % 0x100));
		buffer.put((byte) (y1 / 0x100));
		buffer.put((byte) thickness);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}

	public void lineFeed(int line, boolean getResponse) {
		if (D) LogService.i(TAG, "++ lineFeed(" + line + ", " + getResponse + ") ++");
		// The buffer holds exactly line bytes, one LINE_FEED each. Zero sends an empty command,
		// and a negative count makes ByteBuffer.allocate throw IllegalArgumentException.
		ByteBuffer buf = ByteBuffer.allocate(line);
		for(int i=0; i<line; i++)
			buf.put(Command.LINE_FEED);
		mServiceManager.executeCommand(buf.array(), getResponse);
	}
	public void cutPaper(int feedLine, boolean getResponse) {
		if (D) LogService.i(TAG, "++ cutPaper(" + feedLine + ", " + getResponse + ") ++");
		int capacity = Command.PARTIAL_CUT.length + 1;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.PARTIAL_CUT);
		// Feed counts outside 0 to 255 are replaced by 0 rather than clamped, so 300 is sent as 0.
		if(feedLine < 0 || feedLine > 0xFF)
			feedLine = 0;
		
		buffer.put((byte) feedLine);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}
	
	
	public void cutPaper(boolean getResponse) {
		if (D) LogService.i(TAG, "++ cutPaper(" + getResponse + ") ++");
		mServiceManager.executeCommand(Command.PARTIAL_CUT_NO_FEED, getResponse);
	}
	
	
	public void printPdf(String pathName, int page, int level,
			boolean dithering, boolean compress, boolean getResponse) {
		 if(D) LogService.i(TAG, "printPdf(" + pathName + ", " + page + ", "
			 + level + "," + dithering + ", " + compress + ", " + getResponse + ")");
		 
		 
		 // The PDF classes are looked up by name first, so a missing library is reported as
		 // MESSAGE_ERROR_CLASSES_NOT_FOUND and nothing else runs.
		 try {
		 	Class.forName("net.sf.andpdf.nio.ByteBuffer");
	        Class.forName("com.sun.pdfview.PDFFile");
	        Class.forName("com.sun.pdfview.PDFPage");
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	        mApplicationHandler.obtainMessage(MESSAGE_ERROR_CLASSES_NOT_FOUND, this.hashCode()).sendToTarget();
	        return;
	    }
		 
		 
		 String extension =
             MimeTypeMap.getFileExtensionFromUrl(pathName.substring(pathName.lastIndexOf('.')));
		 if (extension != null) {
			 MimeTypeMap mime = MimeTypeMap.getSingleton();
			 String type = mime.getMimeTypeFromExtension(extension);
			 // Only a path whose extension maps to application/pdf is printed; anything else
			 // returns silently.
			 if("application/pdf".equals(type)) {
				 File f = new File(pathName);
				 RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(f, "r");
					FileChannel channel = raf.getChannel();
					MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0,
			                  channel.size());
					net.sf.andpdf.nio.ByteBuffer buffer = 
								net.sf.andpdf.nio.ByteBuffer.NEW(buf);
			        PDFFile mPdfFile = new PDFFile(buffer);
					
			        PDFPage mPdfPage = mPdfFile.getPage(page, true);
	
					float width_f = mPdfPage.getWidth();
					float height_f = mPdfPage.getHeight();
					// The page is rendered at its own page size in points, truncated to whole
					// pixels.
					Bitmap b = mPdfPage.getImage((int)width_f, (int)height_f, null, true, true);
					
					// The arguments 1 and -1 are ALIGNMENT_CENTER and BITMAP_WIDTH_FULL, and
					// compress is passed as scale.
					printBitmap(b, 1, -1, level, dithering, compress, getResponse);
				} catch (FileNotFoundException e) {
					// I/O failures are only printed; the application handler is not told.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			 }
		 }
	}
	
	
	public void printBitmap(String pathName, int alignment, int width,
										int level, boolean dithering, boolean scale, boolean getResponse) {
		if(D) LogService.i(TAG, "++ printBitmap(" + pathName + ", " + alignment + 
					", " + width + ", " + getResponse + ") ++");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        
		printBitmap(bitmap, alignment, width, level, dithering, scale, getResponse);
		
	}
	
	public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean dithering,
															boolean scale, boolean getResponse) {
		if(D) LogService.i(TAG, "++ printBitmap(" + bitmap + ", " + alignment + 
								", " + width + ", " + getResponse + ") ++");

		// With dithering, the call goes to the five-argument version, which ignores scale and
		// always bands the image.
		if(dithering) printBitmap(bitmap, alignment, width, level, getResponse);
		
		else {
			if(bitmap == null) return;
			int MAX_WIDTH = mServiceManager.getMaxWidth();
			
			// Same width rules as the five-argument printBitmap: -1 means full width, any other
			// value of zero or below means the bitmap's width, and the result is capped at the
			// maximum.
			if(width == BITMAP_WIDTH_FULL) width = MAX_WIDTH;
			else if(width == BITMAP_WIDTH_NONE || width < 0) width = bitmap.getWidth();

			if(width > MAX_WIDTH) {
				width = MAX_WIDTH;
			}
			
			int height = BitmapManager.getBitmapHeight(bitmap, width);
			if(D) LogService.d(TAG, "bitmap width: " + width + ", bitmap height: " + height);
			
			byte[] bytes = BitmapManager.bitmap2printerData(bitmap, width,
					height, level, 0);
			
			// When scale is set, alignment goes out as its own command without a response. The
			// whole image then follows as one run-length-encoded command with no banding.
			// Otherwise the raw data is sent in bands.
			if(scale) {
				switch (alignment) {
				case ALIGNMENT_CENTER:
					mServiceManager.executeCommand(Command.ALIGNMENT_CENTER, false);
					break;
				case ALIGNMENT_RIGHT:
					mServiceManager.executeCommand(Command.ALIGNMENT_RIGHT, false);
					break;
				default:
					mServiceManager.executeCommand(Command.ALIGNMENT_LEFT, false);
					break;
				}
				
				mServiceManager.executeCommand(
						RunLengthEncoding.encode(bytes, width, height), getResponse);
			}
			else printRasterBitImage(bytes, width, height, alignment, getResponse);
		}
	}
	
	public void printBitmap(String pathName, int alignment, int width, int level, boolean getResponse) {
		if(D) LogService.i(TAG, "++ printBitmap(" + pathName + ", " + alignment + 
																	", " + width + ", " + level + ") ++");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
			printBitmap(bitmap, alignment, width, level, getResponse);
		}
		catch(OutOfMemoryError e) {
			// An OutOfMemoryError while decoding or printing is reported as
			// MESSAGE_ERROR_OUT_OF_MEMORY instead of propagating.
			e.printStackTrace();
			mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, this.hashCode()).sendToTarget();
		}
	}

	public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
		if(D) LogService.i(TAG, "++ printBitmap(" + bitmap + ", " + alignment + 
																	", " + width + ", " + level + ") ++");
		if(bitmap == null) return;
		
		int MAX_WIDTH = mServiceManager.getMaxWidth();
		
		// BITMAP_WIDTH_FULL is -1 and so is also negative; it must be tested before the width < 0
		// branch. Any other zero or negative width falls back to the bitmap's own width. Every
		// result is then capped at the printer's maximum width: a 1000-pixel bitmap with width 0
		// on a 576-dot printer prints 576 wide.
		if(width == BITMAP_WIDTH_FULL) width = MAX_WIDTH;
		else if(width == BITMAP_WIDTH_NONE || width < 0) width = bitmap.getWidth();

		if(width > MAX_WIDTH) {
			width = MAX_WIDTH;
		}
		int height = BitmapManager.getBitmapHeight(bitmap, width);
		if(D) LogService.d(TAG, "bitmap width: " + width + ", bitmap height: " + height);
		byte[] bytes = null;
		// Any RuntimeException during conversion is reported as MESSAGE_ERROR_OUT_OF_MEMORY, and
		// nothing is printed.
		try {
			bytes = BitmapManager.bitmap2printerData(bitmap, width, height, level, 0);
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, this.hashCode()).sendToTarget();
			return;
		}
		printRasterBitImage(bytes, width, height, alignment, getResponse);
	}
	// Sends the image in horizontal bands no taller than the printer accepts per command.
	private void printRasterBitImage(byte[] bytes, int width, int height, int alignment, boolean getResponse) {
		int writingCount = 1;
		int mMAX_BITMAP_HEIGHT = MAX_BITMAP_HEIGHT;
		// A printer reporting 832 dots (32*26) as its maximum width gets 80-row bands. Every other
		// width gets 1662-row bands.
		if(mServiceManager.getMaxWidth() == 32*26)
			mMAX_BITMAP_HEIGHT = MAX_BITMAP_HEIGHT_4inch;		
		
		// The band count is one plus the remaining rows divided by the band height. With 80-row
		// bands and height 200 that is 1 + 199/80 = 3 bands of 80, 80 and 40 rows. A height
		// exactly equal to the band limit stays a single band.
		if(height > mMAX_BITMAP_HEIGHT) {
			writingCount += (height - 1) / mMAX_BITMAP_HEIGHT;
		}
		int bytesOfWidth = BitmapManager.bytesOfWidth(width);
		int partialHeight = 0;
		
		for (int i = 0; i < writingCount; i++) {
			if(height > mMAX_BITMAP_HEIGHT*(i+1)) {
				partialHeight = mMAX_BITMAP_HEIGHT;
			} else {
				partialHeight = height - mMAX_BITMAP_HEIGHT*i;
			}
			byte[] partialBytes = new byte[bytesOfWidth*partialHeight];
			// Band i starts at row i times the band height. The source must therefore hold
			// bytesOfWidth times height bytes, packed one row after another.
			System.arraycopy(bytes, bytesOfWidth*(mMAX_BITMAP_HEIGHT*i), 
								partialBytes, 0, partialBytes.length);
			
			int capacity = Command.ALIGNMENT_LEFT.length + Command.RASTER_BIT_IMAGE_NORMAL.length 
			         + 4 + partialBytes.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			
			switch (alignment) {
			case ALIGNMENT_CENTER:
				buffer.put(Command.ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				buffer.put(Command.ALIGNMENT_RIGHT);
				break;
			default:
				buffer.put(Command.ALIGNMENT_LEFT);
				break;
			}
			buffer.put(Command.RASTER_BIT_IMAGE_NORMAL);
			// The header gives the width in bytes, not dots, then the band height in rows. Each is
			// written low byte first: a band of 80 rows is written as 0x50, 0x00.
			buffer.put((byte) (bytesOfWidth % 0x100));
			buffer.put((byte) (bytesOfWidth / 0x100));
			buffer.put((byte) (partialHeight % 0x100));
			buffer.put((byte) (partialHeight / 0x100));
			buffer.put(partialBytes);
			
			// Only the last band carries the caller's getResponse. A requested response therefore
			// comes once, after the whole image.
			mServiceManager.executeCommand(buffer.array(), (i < writingCount-1)? false : getResponse);
		}
	}
	
	
	public void getMonoPixels(String pathName, int width, int level) {
		if(D) LogService.i(TAG, "++ getMonoPixels(" + pathName + ", " + width + 
																			", " + level + ") ++");
		// A null path sends no message. A file that BitmapFactory cannot decode yields null, which
		// the next overload also drops silently.
		if(pathName == null) return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
		getMonoPixels(bitmap, width, level);
		}
	
	
	/**
	 * Converts only; nothing goes to the printer. The result reaches the application handler as
	 * MESSAGE_COMPLETE_PROCESS_BITMAP with arg1 = width, arg2 = height and obj = this instance's
	 * hash code. The bytes are under KEY_STRING_MONO_PIXELS.
	 */
	public void getMonoPixels(Bitmap bitmap, int width, int level) {
		if(D) LogService.i(TAG, "++ getMonoPixels(" + bitmap + ", " + width + 
																		", " + level + ") ++");
		if(bitmap == null) return;
		int MAX_WIDTH = mServiceManager.getMaxWidth();
		
		if(width == BITMAP_WIDTH_FULL) width = MAX_WIDTH;
		else if(width == BITMAP_WIDTH_NONE || width < 0) width = bitmap.getWidth();

		if(width > MAX_WIDTH) {
			width = MAX_WIDTH;
		}
		int height = BitmapManager.getBitmapHeight(bitmap, width);
		if(D) LogService.d(TAG, "bitmap width: " + width + ", bitmap height: " + height);
		byte[] value = null;
		try {
			value = BitmapManager.bitmap2printerData(bitmap, width, height, level, 0);
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, this.hashCode()).sendToTarget();
			return;
		}
		Message msg = mApplicationHandler.obtainMessage(MESSAGE_COMPLETE_PROCESS_BITMAP, width, height, hashCode());
		Bundle data = new Bundle();
		data.putByteArray(KEY_STRING_MONO_PIXELS, value);
		msg.setData(data);
		mApplicationHandler.sendMessage(msg);
		
	}
	

	/**
	 * Prints already packed pixels as a single raster command with no banding. pixels should hold
	 * bytesOfWidth(width) bytes per row for height rows, the same layout getMonoPixels delivers.
	 */
	public void printBitmap(byte[] pixels, int alignment, int width, int height,
			boolean getResponse) {
		if(D) LogService.i(TAG, "++ printBitmap(" + pixels + ", " + alignment + ", " + 
					width + ", " + height + ", " + getResponse + ") ++");
		if(pixels == null)
			return;
		// Packed data above 196480 bytes is rejected before sending. It is reported with the same
		// MESSAGE_ERROR_NV_MEMORY_CAPACITY code that defineNvImage uses.
		if((pixels.length) > MAX_BITMAP_SIZE) {
			mApplicationHandler.obtainMessage(MESSAGE_ERROR_NV_MEMORY_CAPACITY, this.hashCode()).sendToTarget();
			return;		
		}

		int capacity = Command.ALIGNMENT_LEFT.length +
					Command.RASTER_BIT_IMAGE_NORMAL.length + 4 + pixels.length;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		switch(alignment) {
		case ALIGNMENT_CENTER:
			buffer.put(Command.ALIGNMENT_CENTER);
			break;
		case ALIGNMENT_RIGHT:
			buffer.put(Command.ALIGNMENT_RIGHT);
			break;
		default:
			buffer.put(Command.ALIGNMENT_LEFT);
			break;
		}
		buffer.put(Command.RASTER_BIT_IMAGE_NORMAL);
		int bytesOfWidth = BitmapManager.bytesOfWidth(width);
		buffer.put((byte) (bytesOfWidth % 0x100));
		buffer.put((byte) (bytesOfWidth / 0x100));
		buffer.put((byte) (height % 0x100));
		buffer.put((byte) (height / 0x100));
		buffer.put(pixels);
		
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}

	
	public void printDotMatrixBitmap(String pathName, int alignment, 
								int width, int level, boolean getResponse) {
		if(D) LogService.i(TAG, "++ printDotMatrixBitmap(" + pathName + ", " + alignment 
				+ ", " + width + ", " + level + ") ++");

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
		printDotMatrixBitmap(bitmap, alignment, width, level, getResponse);
	
	}
	
	public void printDotMatrixBitmap(Bitmap bitmap, int alignment, 
						int width, int level, boolean getResponse) {
		if(D) LogService.i(TAG, "++ printDotMatrixBitmap(" + bitmap + ", " + alignment 
			+ ", " + width + ", " + level + ") ++");

		if(bitmap == null) return;
		
		int MAX_WIDTH = mServiceManager.getMaxWidth();
		if(width == BITMAP_WIDTH_FULL) width = MAX_WIDTH;
		else if(width == BITMAP_WIDTH_NONE || width < 0) width = bitmap.getWidth();

		if(width > MAX_WIDTH) {
			width = MAX_WIDTH;
		}
		int height = BitmapManager.getBitmapHeight(bitmap, width);
		if(D) LogService.d(TAG, "bitmap width: " + width + ", bitmap height: " + height);
		byte[] data = null;
		
		try {
			data = BitmapManager.bitmap2printerData(bitmap, width, height, level, 0);
		}
		catch (RuntimeException e) {
			// Conversion failures here are only logged; the application handler gets no message.
			e.printStackTrace();
			LogService.e(TAG, e.toString());
			return;
		}
		
		int capacity = Command.ALIGNMENT_LEFT.length + data.length;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		switch(alignment) {
			case ALIGNMENT_CENTER:
				buffer.put(Command.ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				buffer.put(Command.ALIGNMENT_RIGHT);
				break;
			default:
				buffer.put(Command.ALIGNMENT_LEFT);
				break;
		}
		// The converted data goes out right after the alignment command, with no raster header.
		buffer.put(data);
		mServiceManager.executeCommand(buffer.array(), getResponse);
	}

	
	public void kickOutDrawer(int drawerConnectPin) {
		if(D) LogService.i(TAG, "++ kickOutDrawer(" + drawerConnectPin + ") ++");
		mServiceManager.executeCommand(PROCESS_KICK_OUT_CASH_DRAWER, drawerConnectPin);
	}
	
	
	public void defineNvImage(String pathName, int width, int level, int keyCode) {
		if(D) LogService.i(TAG, "++ defineNvImage(" + pathName + ", " + width + ", "
				+ level + ", " + keyCode + ") ++");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
		defineNvImage(bitmap, width, level, keyCode);
	}
	
	public void defineNvImage(Bitmap bitmap, int width, int level, int keyCode) {
		if(D) LogService.i(TAG, "++ defineNvImage(" + bitmap + ", " + width + ", "
					+ level + ", " + keyCode + ") ++");

		if(bitmap == null) return;
		
		int MAX_WIDTH = mServiceManager.getMaxWidth();
		
		if(width == BITMAP_WIDTH_FULL) width = MAX_WIDTH;
		else if(width == BITMAP_WIDTH_NONE || width < 0) width = bitmap.getWidth();

		if(width > MAX_WIDTH) {
			width = MAX_WIDTH;
		}


		int height = BitmapManager.getBitmapHeight(bitmap, width);
		if(D) LogService.d(TAG, "bitmap width: " + width + ", bitmap height: " + height);
		byte[] data = null;
		
		try {
			data = BitmapManager.bitmap2printerData(bitmap, width, height, level, 0);
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			LogService.e(TAG, e.toString());
			mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, this.hashCode()).sendToTarget();
			return;
		}
		// Packed data above 65535 bytes is refused with MESSAGE_ERROR_NV_MEMORY_CAPACITY before
		// anything is sent.
		if((data.length) > MAX_NV_GRAPHIC_SIZE) {
			mApplicationHandler.obtainMessage(MESSAGE_ERROR_NV_MEMORY_CAPACITY, this.hashCode()).sendToTarget();
			return;
		}
		
		if(D) LogService.d(TAG, "data.length: " + data.length + ", width: " + width
							+ ", height: " + height); 
		// Besides the prefix, function bytes and image data, this counts 2 length bytes, 2
		// key-code bytes, 1 fixed byte, 4 bytes of width and height, and 1 closing fixed byte.
		int capacity = Command.NV_IMAGE_DEFINITION.length + 2 + 
						Command.NV_IMAGE_DEFINITION_FUNCTION.length + 2 + 1 + 4 + 1
						+ data.length;
		if(D) LogService.d(TAG, "capacity: " + capacity);					
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.NV_IMAGE_DEFINITION);
		// The length field is capacity minus 5, so it counts every byte after the first five. It
		// is written low byte first.
		buffer.put((byte) ((capacity - 5) % 0x100));
		buffer.put((byte) ((capacity - 5) / 0x100));
		buffer.put(Command.NV_IMAGE_DEFINITION_FUNCTION);
 		// The key code goes out as two ASCII digits: 7 becomes 0x30, 0x37 and 42 becomes 0x34,
 		// 0x32. Only 0 to 99 give two digits. printNvImage and removeNvImage encode it the same
 		// way, so the same number addresses the same image.
 		buffer.put((byte) ((keyCode / 10) + 0x30));
 		buffer.put((byte) ((keyCode % 10) + 0x30));
 		buffer.put((byte) 0x01);
 		// Width is in dots and height in rows, each written low byte first.
 		buffer.put((byte) (width % 0x100));
 		buffer.put((byte) (width / 0x100));
 		buffer.put((byte) (height % 0x100));
 		buffer.put((byte) (height / 0x100));
 		buffer.put((byte) 0x31);
 		buffer.put(data);
 		
 		// This goes through PROCESS_DEFINE_NV_IMAGE rather than as plain output, and the caller
 		// has no getResponse choice.
 		mServiceManager.executeCommand(PROCESS_DEFINE_NV_IMAGE, buffer.array());
	}
	
	
	
	/**
	 * Uses the same two-digit key encoding as defineNvImage.
	 */
	public void printNvImage(int keyCode, boolean getResponse) {
		 if(D) LogService.i(TAG, "++ printNvImage(" + keyCode + ", " + getResponse + ") ++");
		 int capacity = Command.NV_IMAGE_PRINT.length + 2 + Command.NV_IMAGE_PRINT_FOOTER.length;
		 ByteBuffer buffer = ByteBuffer.allocate(capacity);
		 buffer.put(Command.NV_IMAGE_PRINT);
		 buffer.put((byte) ((keyCode / 10) + 0x30));
		 buffer.put((byte) ((keyCode % 10) + 0x30));
		 buffer.put(Command.NV_IMAGE_PRINT_FOOTER);
		 mServiceManager.executeCommand(buffer.array(), getResponse);
	}
	
	
	public void removeNvImage(int keyCode) {
		 if(D) LogService.i(TAG, "++ removeNvImage(" + keyCode + ") ++");
			int capacity = Command.NV_IMAGE_REMOVAL.length + 2;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			buffer.put(Command.NV_IMAGE_REMOVAL);
			buffer.put((byte) ((keyCode / 10) + 0x30));
			buffer.put((byte) ((keyCode % 10) + 0x30));
			 
			mServiceManager.executeCommand(
					 PROCESS_REMOVE_NV_IMAGE, buffer.array());
	}
	
	
	public void removeAllNvImage() {
		 if(D) LogService.i(TAG, "++ removeAllNvImage() ++");
		 // Removal of all images uses the same process id as removal of one image.
		 mServiceManager.executeCommand(
				 PROCESS_REMOVE_NV_IMAGE, Command.NV_IMAGE_ALL_REMOVAL);
	}
	
	
	public void getDefinedNvImageKeyCodes() {
		if(D) LogService.i(TAG, "++ getDefinedNvImageKeyCodes() ++");
		mServiceManager.executeCommand(PROCESS_GET_NV_IMAGE_KEY_CODES, 0);
	}
		
	
	
		
	
	public void updateFirmware(String FullFilename){
		if(D) LogService.i(TAG, "++ updateFirmware(" + FullFilename + ") ++");
		// The file name is passed as bytes, so FullFilename must be non-null.
		mServiceManager.executeCommand(PROCESS_UPDATE_FIRMWARE, FullFilename.getBytes());
	}
	
	
	public void getPrintSpeed() {
		if(D) LogService.i(TAG, "++ getPrintSpeed() ++");
		mServiceManager.executeCommand(PROCESS_GET_PRINT_SPEED, 0);
	}
	
	public void setPrintSpeed(int speed) {
		if(D) LogService.i(TAG, "++ setPrintSpeed(" + speed + ") ++");
		mServiceManager.executeCommand(PROCESS_SET_PRINT_SPEED, speed);
	}
	
	public void getPrintDensity() {
		if(D) LogService.i(TAG, "++ getPrintDensity() ++");
		mServiceManager.executeCommand(PROCESS_GET_PRINT_DENSITY, 0);	
	}

	public void setPrintDensity(int density) {
		if(D) LogService.i(TAG, "++ setPrintDensity(" + density + ") ++");
		mServiceManager.executeCommand(PROCESS_SET_PRINT_DENSITY, density);
	}
	
	public void setSingleByteFont(int codePage) {
		if(D) LogService.i(TAG, "++ setSingleByteFont(" + codePage + ") ++");
		mServiceManager.executeCommand(PROCESS_SET_SINGLE_BYTE_FONT, codePage);
	}
	
	public void setDoubleByteEncodeing(int codePage) {
		if(D) LogService.i(TAG, "++ setDoubleByteEncodeing(" + codePage + ") ++");
		// This goes through setCodePage, not executeCommand. printText and printDotMatrixText read
		// the value back with getCodePage when encoding text.
		mServiceManager.setCodePage(codePage);
	}

	public void setDoubleByteFont(int codePage) {
		if(D) LogService.i(TAG, "++ setDoubleByteFont(" + codePage + ") ++");
		mServiceManager.executeCommand(PROCESS_SET_DOUBLE_BYTE_FONT, codePage);
	}
	public void getBsCodePage(){
		if(D) LogService.i(TAG, "++ getBsCodePage() ++");
		mServiceManager.executeCommand(PROCESS_GET_BS_CODE_PAGE, 0);
	}
	
	public void setBsCodePage(int da) {
		if(D) LogService.i(TAG, "++ setBsCodePage("+ da +  ") ++");
		// Starts with PROCESS_SET_BS_CODE_PAGE_START, not PROCESS_SET_BS_CODE_PAGE.
		mServiceManager.executeCommand(PROCESS_SET_BS_CODE_PAGE_START, da);
	}
	
	

	public void getPowerSavingMode() {
		if(D) LogService.i(TAG, "++ getPowerSavingModeStatus() ++");
		mServiceManager.executeCommand(PROCESS_GET_POWER_SAVING_MODE, 0);
	}
	
	public void setPowerSavingMode(boolean flagPowerSaving, int time) {
		if(D) LogService.i(TAG, "++ setPowerSavingMode("
						+ flagPowerSaving + ", " + time + ") ++");
		if(flagPowerSaving) {
			final int m_max_time = 0xFF;
			// Times above 255 send nothing at all. Times of 5 or less, including zero and
			// negatives, become 20. So 3 sends 20, 100 sends 100, and 300 sends nothing.
			if(time <= m_max_time) {
				if(time <= 5) time = 20;
				int capacity = Command.ENABLE_POWER_SAVING_TIME.length + 1;
				ByteBuffer buffer = ByteBuffer.allocate(capacity);
				buffer.put(Command.ENABLE_POWER_SAVING_TIME);
				buffer.put((byte) time);
				mServiceManager.executeCommand(buffer.array(), false);
			}
		} else mServiceManager.executeCommand(Command.DISABLE_POWER_SAVING_TIME, false);
	}
	
	
	public void getPrinterId(int idType) {
		if (D) LogService.i(TAG, "++ getPrinterId(" + idType + ") ++"); 
		mServiceManager.executeCommand(PROCESS_GET_PRINTER_ID, idType);
	}
	
	public void automateStatusBack(boolean flagA) {
		if (D) LogService.i(TAG, "++ automateStatusBack(" + flagA + ") ++");
		if(flagA) {
			mServiceManager.executeCommand(Command.ENABLE_ASB, false);
		}
		else {
			mServiceManager.executeCommand(Command.DISABLE_ASB, false);
		}
	}
	
	
	

	public void formFeed(boolean getResponse) {
		if (D) LogService.i(TAG, "++ formFeed(" + getResponse + ") ++");
		// Leaving page mode here means later text and 1D bar codes get the security-code prefix
		// again.
		if(mIsPageMode) {
			mIsPageMode = false;
		}
		mServiceManager.executeCommand(Command.FORM_FEED, getResponse);
	}

	
	public void setPrintColor(int color) {
		if (D) LogService.i(TAG, "++ setPrintColor(" + color + ") ++");
		switch(color) {
		case COLOR_BLACK:
			mServiceManager.executeCommand(Command.PRINT_COLOR_BLACK, false);
			break;
		case COLOR_RED:
			mServiceManager.executeCommand(Command.PRINT_COLOR_RED, false);
			break;
		}
	}
	
	
	public void setPageMode() {
		if (D) LogService.i(TAG, "++ setPageMode() ++");
		// The flag is set before the command is queued. It only mirrors calls made through this
		// instance.
		mIsPageMode = true;
		mServiceManager.executeCommand(Command.PAGE_MODE, false);
	}
	
	public void setStandardMode() {
		if (D) LogService.i(TAG, "++ setStandardMode() ++");
		
		mIsPageMode = false;
		mServiceManager.executeCommand(Command.STANDARD_MODE, false);
	}

	
	public void setPrintArea(int x0, int y0, int width, int height) {
		if (D) LogService.i(TAG, "++ setPrintArea(" + x0 + ", " + y0 +
											", " + width + ", " + height + ") ++");
		// Print area, print direction and vertical position are only sent while mIsPageMode is
		// set; otherwise these calls do nothing.
		if(mIsPageMode) {
			int capacity = Command.PRINT_AREA.length + 8;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			buffer.put(Command.PRINT_AREA);
			buffer.put((byte) (x0 % 0x100));
			buffer.put((byte) (x0 / 0x100));
			buffer.put((byte) (y0 % 0x100));
			buffer.put((byte) (y0 / 0x100));
			buffer.put((byte) (width % 0x100));
			buffer.put((byte) (width / 0x100));
			buffer.put((byte) (height % 0x100));
			buffer.put((byte) (height / 0x100));
			mServiceManager.executeCommand(buffer.array(), false);
		}
	}
	
	
	public void setPrintDirection(int direction) {
		if (D) LogService.i(TAG, "++ setPrintDirection(" + direction + ") ++");
		if(mIsPageMode) {
			// 90 maps to bottom-to-top, 180 to right-to-left and 270 to top-to-bottom. 0 and any
			// unknown value map to left-to-right.
			switch(direction) {
			case DIRECTION_90_DEGREE_ROTATION:
				mServiceManager.executeCommand(Command.PRINT_DIRECION_BOTTOM_TO_TOP, false);
				break;
			case DIRECTION_180_DEGREE_ROTATION:
				mServiceManager.executeCommand(Command.PRINT_DIRECION_RIGHT_TO_LEFT, false);
				break;
			case DIRECTION_270_DEGREE_ROTATION:
				mServiceManager.executeCommand(Command.PRINT_DIRECION_TOP_TO_BOTTOM, false);
				break;
			default:
				mServiceManager.executeCommand(Command.PRINT_DIRECION_LEFT_TO_RIGHT, false);
				break;
			}
		}
	}
	
	public void setAbsolutePrintPosition(int value) {
		if (D) LogService.i(TAG, "++ setAbsolutePrintPosition(" + value + ") ++");
		// Sent in either mode, unlike the vertical position. The value is two bytes, low byte
		// first.
		int capacity = Command.ABSOLUTE_POSITION.length + 2;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.ABSOLUTE_POSITION);
		buffer.put((byte) (value % 0x100));
		buffer.put((byte) (value / 0x100));
		mServiceManager.executeCommand(buffer.array(), false);
	}
	
	public void setAbsoluteVerticalPrintPosition(int value) {
		if (D) LogService.i(TAG, "++ setAbsoluteVerticalPrintPosition(" + value + ") ++");
		if(mIsPageMode) {
			int capacity = Command.ABSOLUTE_VERTICAL_POSITION.length + 2;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			buffer.put(Command.ABSOLUTE_VERTICAL_POSITION);
			buffer.put((byte) (value % 0x100));
			buffer.put((byte) (value / 0x100));
			mServiceManager.executeCommand(buffer.array(), false);
		}
	}
	
	
	
	public void setMsrReaderMode() {
		if (D) LogService.i(TAG, "++ setMsrReaderMode() ++");
		mServiceManager.executeCommand(Command.MSR_SET_123TRACK_READER_MODE, false);
	}
	
	
	public void cancelMsrReaderMode() {
		if (D) LogService.i(TAG, "++ cancelMsrReaderMode() ++");
		mServiceManager.executeCommand(Command.MSR_CANCEL_READER_MODE, false);
	}
	
	public void getMsrMode() {
		if (D) LogService.i(TAG, "++ getMsrMode() ++");
		mServiceManager.executeCommand(PROCESS_GET_MSR_MODE, 0);
	}
	
	
	
	
	public void setLabelMode() {
		if (D) LogService.i(TAG, "++ setLabelMode() ++");
		mServiceManager.executeCommand(Command.LABEL_MODE, false);
	}
	
	public void setReceiptMode() {
		if (D) LogService.i(TAG, "++ setReceiptMode() ++");
		mServiceManager.executeCommand(Command.RECEIPT_MODE, false);
	}
	
	public void executeAutomaticCalibration() {
		if (D) LogService.i(TAG, "++ executeAutoCalibration() ++");
		mServiceManager.executeCommand(Command.AUTOMATIC_CALIBRATION, false);
	}
	
	public void printSelfTest(boolean getResponse) {
		if (D) LogService.i(TAG, "++ printSelfTest ++");
		mServiceManager.executeCommand(Command.SELF_TEST, getResponse);
	}
	
	
	public void powerDownSmartCard() {
		if (D) LogService.i(TAG, "++ powerDownSmartCard() ++");
		mServiceManager.executeCommand(
				PROCESS_SMART_CARD_POWER_DOWN, Command.SMART_CARD_POWER_DOWN);
	}
	
	public void powerUpSmartCard() {
		if (D) LogService.i(TAG, "++ powerUpSmartCard() ++");
		mServiceManager.executeCommand(
				PROCESS_SMART_CARD_POWER_UP, Command.SMART_CARD_POWER_UP);
	}
	
	public void exchangeApdu(byte[] apdu) {
		if (D) LogService.i(TAG, "++ exchangeApdu(" + Utility.toHexString(apdu) + ") ++");
		int capacity = Command.SMART_CARD_EXCHANGE_APDU.length + 1 + apdu.length;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.SMART_CARD_EXCHANGE_APDU);
		// The length is a single byte, so apdu must be non-null and should be at most 255 bytes;
		// 300 bytes would be announced as 44.
		buffer.put((byte) apdu.length);
		buffer.put(apdu);
		mServiceManager.executeCommand(PROCESS_SMART_CARD_EXCHANGE_APDU, buffer.array());
	}
	
	public void changeOperatingMode(int mode) {
		if (D) LogService.i(TAG, "++ changeOperatingMode(" + mode + ") ++");
		// Any mode other than SMART_CARD_MODE_TPDU selects APDU mode.
		if(mode == SMART_CARD_MODE_TPDU)
			mServiceManager.executeCommand(
					PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_TPDU_MODE);
		else
			mServiceManager.executeCommand(
					PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_APDU_MODE);
	}
	
	public void getSmartCardStatus() {
		if (D) LogService.i(TAG, "++ getSmartCardStatus() ++");
		mServiceManager.executeCommand(
				PROCESS_SMART_CARD_STATUS, Command.SMART_CARD_STATUS);
	}
	
	public void selectSmartCard(int card) {
		if (D) LogService.i(TAG, "++ setSmartCard(" + card + ") ++");
		// Values other than the three SMART_CARD_SELECT constants send nothing.
		switch(card) {
		case SMART_CARD_SELECT_SMART_CARD:
			mServiceManager.executeCommand(
					PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SMART_CARD);
			break;
		case SMART_CARD_SELECT_SAM1:
			mServiceManager.executeCommand(
					PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM1);
			break;
		case SMART_CARD_SELECT_SAM2:
			mServiceManager.executeCommand(
					PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM2);
			break;
		}
	}
	
	
	
	
	

}
