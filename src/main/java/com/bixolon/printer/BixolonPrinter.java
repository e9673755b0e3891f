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

/**
 * Main class for API
 */
public class BixolonPrinter {
	// Debugging
	public static final String TAG = "BixolonPrinter";
	public static boolean D = false;
	
	/**
	 * Turns on / off debug message.
	 * 
	 * @param turnOn
	 */
	public static void printLog(boolean turnOn) {
		// D is static, so this switches logging for every instance.
		D = turnOn;
	}

	/**
	 * Skips the model query after connecting; the model is then taken as SPP-R210.
	 */
	public static boolean RemoveModelCheck = false;

	// Message types sent from the ServiceManager Handler
	/**
	 * This is a type of message which is sent when bluetooth state changed
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * This is a type of message which is sent to receive data
	 */
	public static final int MESSAGE_READ = 2;
	/**
	 * This is a type of message which is sent to send data
	 */
	public static final int MESSAGE_WRITE = 3;
	/**
	 * This is a type of message which is sent to set the connected device's name
	 */
	public static final int MESSAGE_DEVICE_NAME = 4;
	/**
	 * This is a type of message which is sent to printing message information
	 */
	public static final int MESSAGE_TOAST = 5;
	/**
	 * This is a type of message which is sent to printing log information
	 */
	public static final int MESSAGE_LOG = 6;
	/**
	 * This is a type of message which is sent when bluetooth device of printer is set
	 */
	public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
	/**
	 * This is a type of message which is sent to indicate printing complete
	 */
	public static final int MESSAGE_PRINT_COMPLETE = 8;
	/**
	 * This is a type of message which is sent to indicate processing a bitmap is finished.
	 */
	public static final int MESSAGE_COMPLETE_PROCESS_BITMAP = 9;
	/**
	 * This is a type of message which is sent when Usb device is set
	 */
	public static final int MESSAGE_USB_DEVICE_SET = 10;
	/**
	 * This is a type of message which is sent when Usb Serial is set
	 */
	public static final int MESSAGE_USB_SERIAL_SET = 11;
	/**
	 * This is a type of message which is sent when Network device is set (or found)
	 */
	public static final int MESSAGE_NETWORK_DEVICE_SET = 12;
	/**
	 * This is a type of message which is sent when illegal arguments or parameters are passed.
	 */
	public static final int MESSAGE_ERROR_INVALID_ARGUMENT = 13;
	/**
	 * This is a type of message which is sent when an OutOfMemoryError rises.
	 */
	public static final int MESSAGE_ERROR_OUT_OF_MEMORY = 14;
	/**
	 * This is a type of message which is sent when user tries to store image exceeding NV memory capacity.
	 */
	public static final int MESSAGE_ERROR_NV_MEMORY_CAPACITY = 15;
	/**
	 * This is a type of message which is sent when the classes are not found to execute printing a PDF given.
	 */
	public static final int MESSAGE_ERROR_CLASSES_NOT_FOUND = 16;

	// Connection states
	/**
	 * Connection state: not connected
	 */
	public static final int STATE_NONE = 0;
	/**
	 * Connection state: connecting
	 */
	public static final int STATE_CONNECTING = 1;
	/**
	 * Connection state: connected
	 */
	public static final int STATE_CONNECTED = 2;

	// Key name string received from the ServiceManager Handler
	/**
	 * Key of device's name
	 */
	public static final String KEY_STRING_DEVICE_NAME = "device_name";
	/**
	 * Key of Toast message
	 */
	public static final String KEY_STRING_TOAST = "toast";
	/**
	 * Key of MSR Track1 information
	 */
	public static final String KEY_STRING_MSR_TRACK1 = "msr_track1";
	/**
	 * Key of MSR Track2 information
	 */
	public static final String KEY_STRING_MSR_TRACK2 = "msr_track2";
	/**
	 * Key of MSR Track3 information
	 */
	public static final String KEY_STRING_MSR_TRACK3 = "msr_track3";
	/**
	 * Key of printer information
	 */
	public static final String KEY_STRING_PRINTER_ID = "printer_id";
	/**
	 * Key of Direct IO result
	 */
	public static final String KEY_STRING_DIRECT_IO = "direct_io";
	/**
	 * Key of current code page for single or double byte font.
	 */
	public static final String KEY_STRING_CODE_PAGE = "code_page";
	/**
	 * Key of values from monochrome pixels of an image
	 */
	public static final String KEY_STRING_MONO_PIXELS = "mono_pixels";
	
	/**
	 * MSR Mode: track 123 command
	 */
	public static final int MSR_MODE_TRACK123_COMMAND = 65;
	/**
	 * MSR Mode: track 1 auto
	 */
	public static final int MSR_MODE_TRACK1_AUTO = 66;
	/**
	 * MSR Mode: track 2 auto
	 */
	public static final int MSR_MODE_TRACK2_AUTO = 67;
	/**
	 * MSR Mode: track 3 auto
	 */
	public static final int MSR_MODE_TRACK3_AUTO = 68;
	/**
	 * MSR Mode: track 12 auto
	 */
	public static final int MSR_MODE_TRACK12_AUTO = 69;
	/**
	 * MSR Mode: track 23 auto
	 */
	public static final int MSR_MODE_TRACK23_AUTO = 70;
	/**
	 * MSR Mode: track 123 auto
	 */
	public static final int MSR_MODE_TRACK123_AUTO = 71;
	/**
	 * MSR Mode: not used
	 */
	public static final int MSR_MODE_NOT_USED = 72;
	
	// NV image key list string
	/**
	 * Key of registered key codes list
	 */
	public static final String NV_IMAGE_KEY_CODES = "nv_image_key_codes";

	/**
	 * Used to indicate the received string data from the printer in PROCESS_EXECUTE_DIRECT_IO
	 */
	public static final String EXECUTE_DIRECT_IO = "EXECUTE_DIRECT_IO"; 
//////////////////////////////////////////////////////////////////////////////
	// Constants
	/**
	 * Alignment constant for left alignment
	 */
	public static final int ALIGNMENT_LEFT		= 0;
	/**
	 * Alignment constant for center alignment
	 */
	public static final int ALIGNMENT_CENTER	= 1;
	/**
	 * Alignment constant for right alignment
	 */
	public static final int ALIGNMENT_RIGHT		= 2;

	// Text attributes
	/**
	 * Text attribute to select 12x24 font
	 */
	public static final int TEXT_ATTRIBUTE_FONT_A		= 0; //00h
	/**
	 * Text attribute to select 9x17 font
	 */
	public static final int TEXT_ATTRIBUTE_FONT_B		= 1; //01h
	/**
	 * Text attribute to select 7x9 font
	 */
	public static final int TEXT_ATTRIBUTE_FONT_C		= 2; //02h
	/**
	 * Text attribute to print 1-dot thick underline
	 */
	public static final int TEXT_ATTRIBUTE_UNDERLINE1	= 4; //04h
	/**
	 * Text attribute to print 2-dot thick underline
	 */
	public static final int TEXT_ATTRIBUTE_UNDERLINE2   = 8; //08h
	/**
	 * Text attribute to print text in character emphasized
	 */
	public static final int TEXT_ATTRIBUTE_EMPHASIZED   = 16; //10h
	/**
	 * Text attribute to print text in reverse white mode
	 */
	public static final int TEXT_ATTRIBUTE_REVERSE		= 32; //20h
	/**
	 * Text attribute to print text in reverse order
	 */
	public static final int TEXT_ATTRIBUTE_REVERSE_ORDER	= 64; //40h
	
	// Text sizes
	/**
	 * Text size value for normal width
	 */
	public static final int TEXT_SIZE_HORIZONTAL1		= 0; //00h
	/**
	 * Text size value for double width
	 */
	public static final int TEXT_SIZE_HORIZONTAL2		= 16; //10h
	/**
	 * Text size value for triple width
	 */
	public static final int TEXT_SIZE_HORIZONTAL3		= 32; //20h
	/**
	 * Text size value
	 */
	public static final int TEXT_SIZE_HORIZONTAL4		= 48; //30h
	/**
	 * Text size value
	 */	
	public static final int TEXT_SIZE_HORIZONTAL5		= 64; //40h
	/**
	 * Text size value
	 */
	public static final int TEXT_SIZE_HORIZONTAL6		= 80; //50h
	/**
	 * Text size value
	 */
	public static final int TEXT_SIZE_HORIZONTAL7		= 96; //60h
	/**
	 * Text size value for eight times as large as normal character
	 */
	public static final int TEXT_SIZE_HORIZONTAL8		= 112; //70h
	
	/**
	 * Text size value for normal height
	 */
	public static final int TEXT_SIZE_VERTICAL1		 = 0; //00h
	/**
	 * Text size value
	 */
	public static final int TEXT_SIZE_VERTICAL2		 = 1; //01h
	/**
	 * Text size value for triple height
	 */
	public static final int TEXT_SIZE_VERTICAL3		 = 2; //02h
	/**
	 * Text size value
	 */
	public static final int TEXT_SIZE_VERTICAL4		 = 3; //03h
	/**
	 * Text size value
	 */
	public static final int TEXT_SIZE_VERTICAL5		 = 4; //04h
	/**
	 * Text size value
	 */
	public static final int TEXT_SIZE_VERTICAL6		 = 5; //05
	/**
	 * Text size value
	 */
	public static final int TEXT_SIZE_VERTICAL7		 = 6; //06h
	/**
	 * Text size value for eight times as large as normal character
	 */
	public static final int TEXT_SIZE_VERTICAL8		 = 7; //07h
	
	// Font codepages
	/**
	 * Single byte font code page value of CODE PAGE 437 U.S.A
	 */
	public static final byte CODE_PAGE_437_USA				= (byte) 0; //00h
	/**
	 * Single byte font code page value of CODE PAGE Katakana
	 */
	public static final byte CODE_PAGE_KATAKANA				= (byte) 1; //01h
	/**
	 * Single byte font code page value of CODE PAGE 850 Multilingual
	 */
	public static final byte CODE_PAGE_850_MULTILINGUAL		= (byte) 2; //02h
	/**
	 * Single byte font code page value of CODE PAGE 860 Portuguese
	 */
	public static final byte CODE_PAGE_860_PORTUGUESE		= (byte) 3; //03h
	/**
	 * Single byte font code page value of CODE PAGE 863 Canadian-French
	 */
	public static final byte CODE_PAGE_863_CANADIAN_FRENCH	= (byte) 4; //04h
	/**
	 * Single byte font code page value of CODE PAGE 865 Nordic
	 */
	public static final byte CODE_PAGE_865_NORDIC			= (byte) 5; //05h
	/**
	 * Single byte font code page value of Windows 1252 Latin1
	 */
	public static final byte CODE_PAGE_1252_LATIN1			= (byte) 16; //10h
	/**
	 * Single byte font code page value of CODE PAGE 866 Cyrillic2
	 */
	public static final byte CODE_PAGE_866_CYRILLIC2		= (byte) 17; //11h
	/**
	 * Single byte font code page value of CODE PAGE 852 Latin2
	 */
	public static final byte CODE_PAGE_852_LATIN2			= (byte) 18; //12h
	/**
	 * Single byte font code page value of CODE PAGE 858 Euro
	 */
	public static final byte CODE_PAGE_858_EURO				= (byte) 19; //13h
	/**
	 * Single byte font code page value of DOS Code Hebrew 862
	 */
	public static final byte CODE_PAGE_862_HEBREW_DOS_CODE	= (byte) 21; //15h
	/**
	 * Single byte font code page value of CODE PAGE 864 Arabic
	 */
	public static final byte CODE_PAGE_864_ARABIC			= (byte) 22; //16h
	/**
	 * Single byte font code page value of Thai Code 42
	 */
	public static final byte CODE_PAGE_THAI42				= (byte) 23; //17h
	/**
	 * Single byte font code page value of Windows 1253 Greek
	 */
	public static final byte CODE_PAGE_1253_GREEK 			= (byte) 24; //18h
	/**
	 * Single byte font code page value of Windows 1254 Turkish
	 */
	public static final byte CODE_PAGE_1254_TURKISH			= (byte) 25; //19h
	/**
	 * Single byte font code page value of Windows 1257 Baltic
	 */
	public static final byte CODE_PAGE_1257_BALTIC			= (byte) 26; //1Ah
	/**
	 * Single byte font code page value of Farsi
	 */
	public static final byte CODE_PAGE_FARSI				= (byte) 27; //1Bh
	/**
	 * Single byte font code page value of Windows 1251 Cyrillic
	 */
	public static final byte CODE_PAGE_1251_CYRILLIC		= (byte) 28; //1Ch
	/**
	 * Single byte font code page value of Windows 737 Greek
	 */
	public static final byte CODE_PAGE_737_GREEK			= (byte) 29; //1Dh
	/**
	 * Single byte font code page value of CODE PAGE 775 Baltic
	 */
	public static final byte CODE_PAGE_775_BALTIC			= (byte) 30; //1Eh
	/**
	 * Single byte font code page value of Thai Code 14
	 */
	public static final byte CODE_PAGE_THAI14				= (byte) 31; //1Fh
	/**
	 * Single byte font code page value of Windows 1255 Hebrew New Code
	 */
	public static final byte CODE_PAGE_1255_HEBREW_NEW_CODE	= (byte) 33; //21h
	/**
	 * Single byte font code page value of Thai Code 11
	 */
	public static final byte CODE_PAGE_THAI11				= (byte) 34; //22h
	/**
	 * Single byte font code page value of Thai Code 18
	 */
	public static final byte CODE_PAGE_THAI18				= (byte) 35; //23h
	/**
	 * Single byte font code page value of CODE PAGE 855 Cyrillic
	 */
	public static final byte CODE_PAGE_855_CYRILLIC			= (byte) 36; //24h
	/**
	 * Single byte font code page value of CODE PAGE 857 Turkish
	 */
	public static final byte CODE_PAGE_857_TURKISH			= (byte) 37; //25h
	/**
	 * Single byte font code page value of CODE PAGE 928 Greek
	 */
	public static final byte CODE_PAGE_928_GREEK			= (byte) 38; //26h
	/**
	 * Single byte font code page value of Thai Code 16
	 */
	public static final byte CODE_PAGE_THAI16				= (byte) 39; //27h
	/**
	 * Single byte font code page value of Windows 1256 Arabic
	 */
	public static final byte CODE_PAGE_1256_ARABIC			= (byte) 40; //28h
	/**
	 * Single byte font code page value of Windows 1258 Vietnam
	 */
	public static final byte CODE_PAGE_1258_VIETNAM			= (byte) 41; //29h
	/**
	 * Single byte font code page value of Khmer Code - Cambodia
	 */
	public static final byte CODE_PAGE_KHMER_CAMBODIA		= (byte) 42; //2Ah
	/**
	 * Single byte font code page value of Windows 1250 Czech
	 */
	public static final byte CODE_PAGE_1250_CZECH			= (byte) 47; //2Fh
	/**
	 * Code page value of TCVN3 (Vietnamese), for setDoubleByteEncodeing: printed text is then
	 * encoded as TCVN3, and no command is sent
	 */
	public static final byte CODE_PAGE_TCVN3 = (byte) 0xFE;

	/**
	 * Double byte font code page value for GB18030
	 */
	public static final byte DOUBLE_BYTE_FONT_GB18030 = (byte) 0x7B;

	/**
	 * Double byte font code page value for KS5601
	 */
	public static final byte DOUBLE_BYTE_FONT_KS5601 = (byte) 0x7C; //7Ch
	/**
	 * Double byte font code page value for BIG5
	 */
	public static final byte DOUBLE_BYTE_FONT_BIG5 	= (byte) 0x7D; //7Dh
	/**
	 * Double byte font code page value for GB2312
	 */
	public static final byte DOUBLE_BYTE_FONT_GB2312	= (byte) 0x7E; //7Eh
	/**
	 * Double byte font code page value for SHIFT JIS
	 */
	public static final byte DOUBLE_BYTE_FONT_SHIFT_JIS	= (byte) 0x7F; //7Fh
	
	// Bar Code Parameter
	/**
	 * 1D Barcode: UPC-A
	 */
	public static final int BAR_CODE_UPC_A		= 65; //41h
	/**
	 * 1D Barcode: UPC-E
	 */
	public static final int BAR_CODE_UPC_E		= 66; //42h
	/**
	 * 1D Barcode: JAN13(EAN13)
	 */
	public static final int BAR_CODE_EAN13		= 67; //43h
	/**
	 * 1D Barcode: JAN8(EAN8)
	 */
	public static final int BAR_CODE_EAN8		= 68; //44h
	/**
	 * 1D Barcode: CODE39
	 */
	public static final int BAR_CODE_CODE39		= 69; //45h
	/**
	 * 1D Barcode: ITF(Interleaved 2 of 5)
	 */
	public static final int BAR_CODE_ITF		= 70; //46h
	/**
	 * 1D Barcode: CODABAR
	 */
	public static final int BAR_CODE_CODABAR	= 71; //47h
	/**
	 * 1D Barcode: CODE93
	 */
	public static final int BAR_CODE_CODE93		= 72; //48h
	/**
	 * 1D Barcode: CODE128
	 */
	public static final int BAR_CODE_CODE128	= 73; //49h
	
	/**
	 * Print barcode value option: Character is not printed
	 */
	public static final int HRI_CHARACTER_NOT_PRINTED				= 0x00; //00h
	/**
	 * Print barcode value option: Characters are printed above bar code
	 */
	public static final int HRI_CHARACTERS_ABOVE_BAR_CODE			= 0x01; //01h
	/**
	 * Print barcode value option: Characters are printed below bar code
	 */
	public static final int HRI_CHARACTERS_BELOW_BAR_CODE			= 0x02; //02h
	/**
	 * Print barcode value option: Characters are printed above and below bar code
	 */
	public static final int HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE	= 0x03; //03h

	// QrCode parameters
	/**
	 * QR Code model option: QR Code model 1
	 */
	public static final int QR_CODE_MODEL1		= 0x31; //31h
	/**
	 * QR Code model option: QR Code model 2
	 */
	public static final int QR_CODE_MODEL2		= 0x32; //32h	
	/**
	 * QR Code model option: Error Correction level L
	 */
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_L	= 0x30; //30h
	/**
	 * QR Code model option: Error Correction level M
	 */
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_M	= 0x31; //31h
	/**
	 * QR Code model option: Error Correction level Q
	 */
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_Q	= 0x32; //32h
	/**
	 * QR Code model option: Error Correction level H
	 */
	public static final int QR_CODE_ERROR_CORRECTION_LEVEL_H	= 0x33; //33h
	
	// Maxi code models
	/**
	 * Maxi Code model option: Structured Carrier Message. With emulation mode conversion
	 */
	public static final int MAXI_CODE_MODE2		= 0x32; //32h
	/**
	 * Maxi Code model option: Structured Carrier Message. Without emulation mode conversion
	 */
	public static final int MAXI_CODE_MODE3		= 0x33; //33h
	/**
	 * Maxi Code model option: Standard Symbol, Secretary Errors Correction
	 */
	public static final int MAXI_CODE_MODE4		= 0x34; //34h
	
	// Printer ID
	/**
	 * Printer ID type: Model ID
	 */
	public static final int PRINTER_ID_MODEL_ID = 0x01;			//01h
	/**
	 * Printer ID type: Type ID
	 */
	public static final int PRINTER_ID_TYPE_ID = 0x02;			//02h
	/**
	 * Printer ID type: Feature ID
	 */
	public static final int PRINTER_ID_FEATURE_ID = 0x03;		//03h
	/**
	 * Printer ID type: Firmware Version
	 */
	public static final int PRINTER_ID_FIRMWARE_VERSION = 0x41;	//41h
	/**
	 * Printer ID type: Manufacturer name
	 */
	public static final int PRINTER_ID_MANUFACTURER = 0x42;		//42h
	/**
	 * Printer ID type: Printer Model name
	 */
	public static final int PRINTER_ID_PRINTER_MODEL = 0x43;	//43h
	/**
	 * Printer ID type: Code Page
	 */
	public static final int PRINTER_ID_CODE_PAGE = 0x45;	//45h
	/**
	 * Printer ID type: Product Serial Code
	 */
	public static final int PRINTER_ID_PRODUCT_SERIAL = 0x44;	//44h
	
	// Printer status
	/**
	 * Printer status: no error
	 */
	public static final int STATUS_NORMAL			= 0x00;
	/**
	 * Printer status: cover open
	 */
	public static final int STATUS_COVER_OPEN		= 0x04;
	/**
	 * Printer status: paper feed button pressed
	 */
	public static final int STATUS_PAPER_FED		= 0x08;
	/**
	 * Printer status: printing stopped
	 */
	public static final int STATUS_PRINTING_STOPPED = 0x20;
	/**
	 * Printer status: error occurred
	 */
	public static final int STATUS_ERROR_OCCURRED	= 0x40;	
	/**
	 * Printer status: paper is near end
	 */
	public static final int STATUS_PAPER_NEAR_END	= 0x0C;
	/**
	 * Printer status: paper not present
	 */
	public static final int STATUS_PAPER_NOT_PRESENT = 0x60;
	
	// TPH & Thermistor status
	/**
	 * Printer status: TPH is over heating
	 */
	public static final int STATUS_TPH_OVER_HEATING	= 0x04; //04h
	
	// Printer Power status
	public static final int STATUS_SMPS_MODE	= 	0x40; //40h
	/**
	 * Printer power status: battery discharged
	 */
	public static final int STATUS_BATTERY_LOW_VOLTAGE = 0x20; //20h
	/**
	 * Printer power status: battery power <b>FULL</b>
	 */
	public static final int STATUS_BATTERY_FULL = 0x30; //30h
	/**
	 * Printer power status: battery power <b>HIGH</b>(more than 66%)
	 */
	public static final int STATUS_BATTERY_HIGH = 0x31; //31h
	/**
	 * Printer power status: battery power <b>MIDDLE</b>(33% ~ 66%)
	 */
	public static final int STATUS_BATTERY_MIDDLE	= 0x32; //32h
	/**
	 * Printer power status: battery power <b>LOW</b>(less than 33%)
	 */
	public static final int STATUS_BATTERY_LOW = 0x33; //33h

	// Bitmap print mode
	/**
	 * Bitmap width: full
	 */
	public static final int BITMAP_WIDTH_FULL		= -1;
	/**
	 * Bitmap width: unmodified
	 */
	public static final int BITMAP_WIDTH_NONE		= 0;

	// Auto status back
	/**
	 * Automatic status back: Off-line
	 */
	public static final int AUTO_STATUS_OFF_LINE = 0x08;
	/**
	 * Automatic status back: Cover open
	 */	
	public static final int AUTO_STATUS_COVER_OPEN = 0x20;
	/**
	 * Automatic status back: Paper feed switch is pressed
	 */
	public static final int AUTO_STATUS_PAPER_FED = 0x40;
	/**
	 * Automatic status back: Battery low
	 */
	public static final int AUTO_STATUS_BATTERY_LOW = 1;
	/**
	 * Automatic status back: Unrecoverable error
	 */
	public static final int AUTO_STATUS_UNRECOVERABLE_ERROR = 0x02;
	/**
	 * Automatic status back: Automatic cutter related recoverable error
	 */
	public static final int AUTO_STATUS_AUTO_RECOVERABLE_ERROR= 0x04;
	/**
	 * Automatic status back: No Paper
	 */
	public static final int AUTO_STATUS_NO_PAPER = 0x0C;
	
	// Print Direction
	/**
	 * Print direction: 0 Degree Rotation
	 */
	public static final int DIRECTION_0_DEGREE_ROTATION			= 0x0;
	/**
	 * Print direction: 90 Degree Rotation
	 */
	public static final int DIRECTION_90_DEGREE_ROTATION		= 0x1;
	/**
	 * Print direction: 180 Degree Rotation
	 */
	public static final int DIRECTION_180_DEGREE_ROTATION		= 0x2;
	/**
	 * Print direction: 270 Degree Rotation
	 */
	public static final int DIRECTION_270_DEGREE_ROTATION		= 0x3;
	
	// Cash Drawer
	/**
	 * Cash drawer kicking: just kick out connected drawer kick out connector Pin 2
	 */
	public static final int DRAWER_CONNECTOR_PIN2	= 0x00;
	/**
	 * Cash drawer kicking: just kick out connected drawer kick out connector Pin 5
	 */
	public static final int DRAWER_CONNECTOR_PIN5	= 0x01;
	
	// Print process
	public static final int PROCESS_NONE						= 0x00;
	/**
	 * These codes are passed to mServiceManager.executeCommand and must stay distinct; 0x0C is
	 * unassigned.
	 */
	public static final int PROCESS_RESPONSE					= 0x01;
	public static final int PROCESS_GET_STATUS					= 0x02;
	public static final int PROCESS_GET_STATUS1					= 0x03;
	public static final int PROCESS_GET_STATUS2					= 0x04;
	public static final int PROCESS_GET_PRINTER_ID				= 0x05;
	public static final int PROCESS_AUTO_STATUS_BACK			= 0x06;
	public static final int PROCESS_GET_TPH_THEMISTOR_STATUS	= 0x07;
	public static final int PROCESS_GET_POWER_MODE 				= 0x08;
	public static final int PROCESS_EXECUTE_DIRECT_IO			= 0x09;
	public static final int PROCESS_SET_SINGLE_BYTE_FONT		= 0x0A;
	public static final int PROCESS_SET_DOUBLE_BYTE_FONT		= 0x0B;
	public static final int PROCESS_GET_DOUBLE_BYTE_FONT		= 0x0D;
	public static final int PROCESS_GET_PRINT_SPEED				= 0x0E;
	public static final int PROCESS_SET_PRINT_SPEED				= 0x0F;
	public static final int PROCESS_GET_PRINT_DENSITY			= 0x10;
	public static final int PROCESS_SET_PRINT_DENSITY			= 0x11;
	public static final int PROCESS_GET_NV_IMAGE_KEY_CODES		= 0x12;
	public static final int PROCESS_DEFINE_NV_IMAGE				= 0x13;
	public static final int PROCESS_REMOVE_NV_IMAGE				= 0x14;
	public static final int PROCESS_UPDATE_FIRMWARE				= 0x15;
	public static final int PROCESS_CONNECTED					= 0x16;
	public static final int PROCESS_MSR_TRACK					= 0x17;
	public static final int PROCESS_GET_POWER_SAVING_MODE		= 0x18;
	public static final int PROCESS_GET_BATTERY_VOLTAGE_STATUS	= 0x19;
	public static final int PROCESS_GET_BS_CODE_PAGE			= 0x1A;
	public static final int PROCESS_SET_BS_CODE_PAGE_START		= 0x1B;
	public static final int PROCESS_SET_BS_CODE_PAGE			= 0x1C;
	public static final int PROCESS_GET_BATTERY_STATUS			= 0x1D;
	public static final int PROCESS_GET_MSR_MODE				= 0x1E;
	public static final int PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE = 0x1F;
	public static final int PROCESS_KICK_OUT_CASH_DRAWER		= 0x20;
	public static final int PROCESS_SMART_CARD_POWER_DOWN		= 0x21;
	public static final int PROCESS_SMART_CARD_POWER_UP			= 0x22;
	public static final int PROCESS_SMART_CARD_EXCHANGE_APDU	= 0x23;
	public static final int PROCESS_SMART_CARD_CHANGE_MODE		= 0x24;
	public static final int PROCESS_SMART_CARD_STATUS			= 0x25;
	public static final int PROCESS_SMART_CARD_SELECT			= 0x26;
	
	// Smart Card CAM mode
	/**
	 * Smart Card mode: APDU
	 */
	public static final int SMART_CARD_MODE_APDU 			= 0x00;
	/**
	 * Smart Card mode: TPDU
	 */
	public static final int SMART_CARD_MODE_TPDU 			= 0x01;
	
	// Smart Card selection
	/**
	 * Smart Card Selection: Smart Card
	 */
	public static final int SMART_CARD_SELECT_SMART_CARD = 0x30;
	/**
	 * Smart Card Selection: SAM1
	 */
	public static final int SMART_CARD_SELECT_SAM1 		= 0x31;
	/**
	 * Smart Card Selection: SAM2
	 */
	public static final int SMART_CARD_SELECT_SAM2 		= 0x32;
	
	// Smart Card Status
	public static final int SMART_CARD_STATUS_CODE_COMMAND_SUCCESSFUL			= 0x00;
	public static final int SMART_CARD_STATUS_CODE_WRONG_COMMAND_LENGTH			= 0x01;
	public static final int SMART_CARD_STATUS_CODE_EXCESSIVE_CURRENT			= 0x02;
	public static final int SMART_CARD_STATUS_CODE_DEFECTIVE_VOLTAGE			= 0x03;
	/**
	 * Several status bytes share this meaning, so match a status by membership in this array.
	 */
	public static final int[] SMART_CARD_STATUS_CODE_INVALID_BYTE				= {0x07, 0x08, 0x09, 0x0A, 0x15};
	public static final int SMART_CARD_STATUS_CODE_SHORT_CIRCUITING				= 0xA2;
	public static final int SMART_CARD_STATUS_CODE_ATR_TOO_LONG					= 0xA3;
	public static final int SMART_CARD_STATUS_CODE_CARD_TOO_LONG				= 0xB0;
	public static final int SMART_CARD_STATUS_CODE_EMV_PROTOCOL_ERROR			= 0xBB;
	public static final int SMART_CARD_STATUS_CODE_CARD_PROTOCOL_ERROR			= 0xBD;
	public static final int SMART_CARD_STATUS_CODE_APDU_COMMAND_LENGTH_WRONG	= 0xBE;
	public static final int SMART_CARD_STATUS_CODE_ATR_TCK_INAVALID				= 0xF7;
	public static final int SMART_CARD_STATUS_CODE_ATR_TS_INVALID				= 0xF8;
	public static final int SMART_CARD_STATUS_CODE_PARITY_ERROR					= 0xFD;
	public static final int SMART_CARD_STATUS_CODE_CARD_NOT_PRESENT				= 0xFE;
	
	// Smart Card precess status: bit values
	public static final byte SMART_CARD_STATUS_BIT_POWER_5V 	= 0x01;
	public static final byte SMART_CARD_STATUS_BIT_POWER_3V 	= 0x02;
	/**
	 * 0x01 to 0x03 form a two-bit voltage field, so POWER_18V is both low bits. 0x04 and 0x08 are
	 * separate flags.
	 */
	public static final byte SMART_CARD_STATUS_BIT_POWER_18V	= 0x03;
	public static final byte SMART_CARD_STATUS_BIT_POWERED 		= 0x04;
	public static final byte SMART_CARD_STATUS_BIT_INSERTED 	= 0x08;
	
	// Print speed
	/**
	 * Print speed: SLOW
	 */
	public static final int PRINT_SPEED_LOW			= 0x00;
	/**
	 * Print speed: MIDDLE
	 */
	public static final int PRINT_SPEED_MEDIUM		= 0x01;
	/**
	 * Print speed: FAST
	 */
	public static final int PRINT_SPEED_HIGH		= 0x02;
	
	// Print density
	/**
	 * Print density: LIGHT
	 */
	public static final int PRINT_DENSITY_LIGHT		= 0x00;
	/**
	 * Print density: DEFAULT
	 */
	public static final int PRINT_DENSITY_DEFAULT	= 0x01;
	/**
	 * Print density: DARK
	 */
	public static final int PRINT_DENSITY_DARK		= 0x02;
	
	/**
	 * Print color: black
	 */
	public static final int COLOR_BLACK = 0x00;
	/**
	 * Print color: red
	 */
	public static final int COLOR_RED = 0x01;
	
//////////////////////////////////////////////////////////////////////////////
	private Handler mApplicationHandler;
	private ServiceManager mServiceManager;
	// Maximum BitmapSize
	private static final int MAX_BITMAP_SIZE = 196480;
	// Maximum Graphic Size save in NV Memory (bytes)
	private static final int MAX_NV_GRAPHIC_SIZE = 0xFFFF;
	/**
	 * Rows per raster command in printRasterBitImage; the second value applies when the maximum
	 * width is 832 dots.
	 */
	private static final int MAX_BITMAP_HEIGHT = 1662;
	private static  final int MAX_BITMAP_HEIGHT_4inch = 80;
	
	// Page mode
	private boolean mIsPageMode;
	
	/**
	 * <p>Construct library with Context which is usually {@link android.app.Activity}, Handler and Looper.</p>
	 * 
	 * @param context
	 * @param handler
	 * @param looper
	 */
	public BixolonPrinter(Context context, Handler handler, Looper looper) {
		if(D) {
			Log.i(TAG, "+++ BIXOLON PRINTER +++");
			Log.d(TAG, 
					"Build.VERSION.CODENAME: " +  Build.VERSION.CODENAME + 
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
					"\nBuild.USER: " + Build.USER
			);
		}
		
		mApplicationHandler = handler;
		// The same hashCode is the obj of every error message this class posts, so a handler
		// shared by several instances can tell them apart.
		mServiceManager = new ServiceManager(this.hashCode(), context, handler, looper);
	}
	
	/**
	 * <p>Find Bluetooth printer devices</p>
	 */
	public void findBluetoothPrinters() {
		if (D) Log.i(TAG, "++ findBluetoothPrinters() ++");

		mServiceManager.findBluetoothPrinters();
	}
	
	/**
	 * <p>Attempt to connect to the {@link BluetoothDevice} associated with the given MAC address</p>
	 * 
	 * @param address Bluetooth MAC address of the remote device
	 */
	public void connect(String address) {
		if (D) Log.i(TAG, "++ connect(" + address + ") ++");
		
		mServiceManager.connect(address, false);
	}
	
	/**
	 * <p>Attempt to connect to the {@link BluetoothDevice} associated with the given MAC address</p>
	 * 
	 * @param address Bluetooth MAC address of the remote device
	 * @param secure Whether a secure connection is requested
	 */
	public void connect(String address, boolean secure) {
		if (D) Log.i(TAG, "++ connect(" + address + ", " + secure + ") ++");
		
		mServiceManager.connect(address, secure);
	}
	
	/**
	 * <p>Attempt to connect to the network device associated with the given IP address</p>
	 * 
	 * @param address IP address of the remote device
	 */
	public void connect(String address, int port, int timeout) {
		if (D) Log.i(TAG, "++ connect(" + address + ", " + port + ", " + timeout + ") ++");
		
		mServiceManager.connect(address, port, timeout);
	}
	
	/**
	 * <p>Attempt to connect to the remote device</p>
	 */
	public void connect() {
		if (D) Log.i(TAG, "++ connect() ++");

		mServiceManager.connect();
	}
	
	/**
	 * <p>Find Usb printer devices</p>
	 */
	public void findUsbPrinters() {
		if (D) Log.d(TAG, "++ findUsbPrinters() ++");
		
		mServiceManager.findUsbPrinters();
	}
	
	/**
	 * <p>Requests a connection to the usb device associated with the given {@link UsbDevice} object</p>
	 * 
	 * @param device {@link UsbDevice} object of remote usb device
	 */
	public void connect(UsbDevice device) {
		if (D) Log.i(TAG, "++ connect(" + device + ") ++");
		
		mServiceManager.connect(device);
	}
	
	/**
	 * <p>Find Usb printer devices</p>
	 */
	public void findUsbPrintersBySerial() {
		if (D) Log.d(TAG, "++ findUsbPrintersBySerial() ++");
		
		mServiceManager.findUsbPrintersBySerial();
	}
	
	/**
	 * <p>Requests a connection to the usb device associated with the given Serial value</p>
	 * 
	 * @param serial
	 */
	public void connectUsb(String serial) {
		if (D) Log.i(TAG, "++ connect(" + serial + ") ++");
		
		mServiceManager.connectUsb(serial);
	}
	
	/**
	 * <p>Find Network printer devices</p>
	 */
	public void findNetworkPrinters(int timeout) {
		mServiceManager.findNetworkPrinters(timeout);
	}
	
	/**
	 * <p>Disconnects the printer</p>
	 */
	public void disconnect() {
		if (D) Log.i(TAG, "++ disconnect() ++");
		
		// Turn auto status back off first
		automateStatusBack(false);
		
		// The disable command goes out while the link is still up, because after disconnect() it
		// could not be sent.
		mServiceManager.disconnect();
	}
	
	/**
	 * <p>This should be called before activity's {@link onDestroy()}</p>
	 */
	public void shutDown() {
		if (D) Log.i(TAG, "++ shutDown() ++");
		
		disconnect();
		
		mServiceManager.shutDown();
		// After this, every method that uses mServiceManager throws NullPointerException,
		// including disconnect and shutDown, so shutDown can be called only once.
		mServiceManager = null;
	}
	
	/**
	 * <p>Printer status check</p>
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#STATUS_NORMAL}</li>
	 * <li>{@link BixolonPrinter#STATUS_COVER_OPEN}</li>
	 * <li>{@link BixolonPrinter#STATUS_PAPER_FED}</li>
	 * <li>{@link BixolonPrinter#STATUS_PRINTING_STOPPED}</li>
	 * <li>{@link BixolonPrinter#STATUS_ERROR_OCCURRED}</li>
	 * <li>{@link BixolonPrinter#STATUS_PAPER_NEAR_END}</li>
	 * <li>{@link BixolonPrinter#STATUS_PAPER_NOT_PRESENT}</li>
	 * </ul></p>
	 */
	public void getStatus() {
		if (D) Log.i(TAG, "++ getStatus() ++");
		
		// Status is requested with PROCESS_GET_STATUS1, not PROCESS_GET_STATUS.
		mServiceManager.executeCommand(PROCESS_GET_STATUS1, 0);
	}
	
	/**
	 * <p>Returns serial value of connected USB device</p>
	 * 
	 * @return String serial value of USB
	 */
	public String getUsbSerial() {
		if(D) Log.i(TAG, "++ getUsbSerial() ++");
		
		return mServiceManager.getUsbSerial();
	}
	
	/**
	 * <p>Returns MAC address of connected device</p>
	 * 
	 * @return String MAC address
	 */
	public String getMacAddress() {
		if(D) Log.i(TAG, "++ getMacAddress() ++");
		
		return mServiceManager.getMacAddress();
	}
	
	/**
	 * <p>Battery status check</p>
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#STATUS_BATTERY_FULL}</li>
	 * <li>{@link BixolonPrinter#STATUS_BATTERY_HIGH}</li>
	 * <li>{@link BixolonPrinter#STATUS_BATTERY_LOW_VOLTAGE}</li>
	 * </ul></p>
	 */
	public void getBatteryStatus() {
		if (D) Log.i(TAG, "++ getBatteryStatus() ++");

		mServiceManager.executeCommand(PROCESS_GET_BATTERY_STATUS, 0);
	}
	
	/**
	 * <p>TPH thermistor status check</p>
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#STATUS_NORMAL}</li>
	 * <li>{@link BixolonPrinter#STATUS_TPH_OVER_HEATING}</li>
	 * </ul></p>
	 */
	public void getTphThermistorStatus() {
		if (D) Log.i(TAG, "++ getTphThermistorStatus() ++");
		
		mServiceManager.executeCommand(PROCESS_GET_TPH_THEMISTOR_STATUS, 0);
	}
	/**
	 * <p>Printer power mode status check</p>
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#STATUS_NORMAL}</li>
	 * <li>{@link BixolonPrinter#STATUS_BATTERY_LOW_VOLTAGE}</li>
	 * </ul></p>
	 */
	public void getPowerMode() {
		if (D) Log.i(TAG, "++ getPowerMode() ++");
		
		mServiceManager.executeCommand(PROCESS_GET_POWER_MODE, 0);
	}
	
	/**
	 * <p>Battery status check</p>
	 * <p>Gets battery status(Voltage).</p>
	 */
	public void getBatteryVoltageStatus() {
		if (D) Log.i(TAG, "++ getBatteryVoltageStatus() ++");
		
		mServiceManager.executeCommand(PROCESS_GET_BATTERY_VOLTAGE_STATUS, 0);
	}
	
	/**
	 * Get receive buffer's data size from printer if it supports.
	 */
	public void getReceiveBufferDataSize() {
		if(D) Log.i(TAG, "++ getReceiveBufferDataSize ++");
		
		mServiceManager.executeCommand(PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE, 0);
	}
	
//////////////////////////////////////////////////////////////////////////////
	
	// Print control
	/**
	 * <p>Printer initialization</p>
	 */
	public void initialize() {
		if (D) Log.i(TAG, "++ initialize() ++");
		
		mServiceManager.executeCommand(Command.INITIALIZATION, false);
	}
	
	/**
	 * <p>Executes String data of direct IO command which a string value take.</p>
	 * <p>{@link PROCESS_EXECUTE_DIRECT_IO} can be obtained with the Handler.</p>
	 * 
	 * @param data Direct IO command data
	 * @param getResponse Whether get response or not
	 */
	public void executeDirectIo(byte[] data, boolean getResponse) {
		if (D) Log.i(TAG, "++ directIo(" + data + ", " + getResponse + ") ++");
		
		// Null or empty data sends nothing.
		if (data == null || data.length == 0) return;
		
		if (getResponse) {
			mServiceManager.executeCommand(PROCESS_EXECUTE_DIRECT_IO, data);
		} else {
			mServiceManager.executeCommand(data, false);
		}
	}

	
/*
	text							String to print
	alignment						Alignment to use for printing text.
									(ALIGNMENT_LEFT, ALIGNMENT_CENTER, ALIGNMENT_RIGHT)
	attribute						Text attribute to use for printing text.
									(TEXT_ATTRIBUTE_FONT_A, TEXT_ATTRIBUTE_FONT_B, TEXT_ATTRIBUTE_UNDERLINE
									TEXT_ATTRIBUTE_EMPHASIZED, TEXT_ATTRIBUTE_REVERSE)
	textSize						Text Sizes to use for printing text.
									(bit 0 ~ 4 : Vertical size, 
									bit 5 ~ 6 : Random, 
									bit 7 ~ 11 : Horizontal size)
									Ex)
									Horizontal size: 8
									Vertical size: 8
									binary(b) ==> <b>0111 0111</b>
									
									hexadecimal(h) ==> <b>77h</b>
									
									decimal(d) ==> <b>119</b>
*/
	/**
	 * <p>Prints text</p>
	 * 
	 * @param text String to print
	 * @param alignment Alignment to use for printing text.<b>(ALIGNMENT_LEFT, ALIGNMENT_CENTER, ALIGNMENT_RIGHT)</b>
	 * @param attribute Text attribute to use for printing text.<b>(TEXT_ATTRIBUTE_FONT_A, TEXT_ATTRIBUTE_FONT_B, TEXT_ATTRIBUTE_UNDERLINE, TEXT_ATTRIBUTE_EMPHASIZED, TEXT_ATTRIBUTE_REVERSE)</b>
	 * @param textSize Text Sizes to use for printing text.<b>(bit 0 ~ 4 : Vertical size,<br>bit 5 ~ 6 : Random,<br>bit 7 ~ 11 : Horizontal size)</b>
	 */
	public void printText(String text, int alignment, int attribute, int textSize, boolean newLine) {		
		if (D) Log.i(TAG, "++ printText(" + text + ", " + alignment + ", " + attribute + ", " + textSize + ", " + newLine + ") ++");

		// Encodes with the device's default locale.
		printText(text, alignment, attribute, textSize, Locale.getDefault(), newLine);
	}

	/**
	 * <p>Prints text, encoded for the current code page or, when none is set, for the given locale</p>
	 */
	public void printText(String text, int alignment, int attribute, int textSize, Locale locale, boolean getResponse) {
		if (D) Log.i(TAG, "++ printText(" + text + ", " + alignment + ", " + attribute + 
																", " + textSize + ", " + locale + ", " + getResponse + ") ++");
		// A null text sends nothing. An empty text still sends the formatting commands and the
		// security code.
		if(text == null) return;
		
		// The characters are reversed before encoding, so the encoder still sees a valid string.
		// StringBuffer.reverse keeps surrogate pairs together.
		if((attribute & TEXT_ATTRIBUTE_REVERSE_ORDER) == TEXT_ATTRIBUTE_REVERSE_ORDER) {
			text = new StringBuffer(text).reverse().toString();
			if (D)
				Log.d(TAG, "reverse order: " + text);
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
			securityCode = com.bixolon.printer.property.SecurityManager.getSecurityCode();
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

/*
	text							String to print
	alignment						Alignment to use for printing text.
									(ALIGNMENT_LEFT, ALIGNMENT_CENTER, ALIGNMENT_RIGHT)
	attribute						Text attribute to use for printing text.
									Ex) TEXT_ATTRIBUTE_FONT_A + TEXT_ATTRIBUTE_EMPHASIZED
									TEXT_ATTRIBUTE_FONT_A 		A font regular
									TEXT_ATTRIBUTE_FONT_B 		B font regular
									TEXT_ATTRIBUTE_EMPHASIZED 	Double strike
									
	textSize						Text Sizes to use for printing text.
									(bit 0 ~ 4 : Vertical size, 
									bit 5 ~ 6 : Random, 
									bit 7 ~ 11 : Horizontal size)
									
									TEXT_SIZE_HORIZONTAL2		Double width
									TEXT_SIZE_VERTICAL2			Double height

*/
	/**
	 * <p>This function specifies A font for the character font of all characters to be printed after this command. It
changes the character font which is currently selected only for the text data on the current line up to
the next line feed.</p>
	 * 
	 * @param text String to print
	 * @param alignment Alignment to use for printing text.<b>(ALIGNMENT_LEFT, ALIGNMENT_CENTER, ALIGNMENT_RIGHT)</b>
	 * @param attribute Text attribute to use for printing text. Ex) <b>TEXT_ATTRIBUTE_FONT_A + TEXT_ATTRIBUTE_EMPHASIZED</b>
	 * @param textSize Text Sizes to use for printing text.<b>(bit 0 ~ 4 : Vertical size,<br>bit 5 ~ 6 : Random,<br>bit 7 ~ 11 : Horizontal size)</b>
	 */
	public void printDotMatrixText(String text, int alignment, int attribute, int textSize, boolean newLine) {
		if (D) Log.i(TAG, "++ printDotMatrixText(" + text + ", " + alignment + ", " + attribute + ", " + textSize + ", " + newLine + ") ++");

		// Null text sends nothing. No security code is prepended here in either mode.
		if (text == null) return;

		// Get bytes by specifying current code page
		byte[] textData = CodePageManager.getBytes(text, Locale.getDefault(), mServiceManager.getCodePage());

		// Same rule as printText: the alignment and underline variants must have equal lengths for
		// this capacity to hold.
		int capacity = Command.ALIGNMENT_LEFT.length; 	// set Alignment
		capacity += Command.PRINT_MODE.length;		  	// print mode cmd
		capacity++;									  	// print mode 
		capacity += Command.UNDERLINE_OFF.length;	  	// set Underline
		capacity += Command.EMPHASIZED_OFF.length;	  	// set Emphasized
		capacity += textData.length;				  	// text data
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		// set Alignment
		if(alignment == ALIGNMENT_CENTER) {
			byteBuffer.put(Command.ALIGNMENT_CENTER);
		} else if(alignment == ALIGNMENT_RIGHT) {
			byteBuffer.put(Command.ALIGNMENT_RIGHT);
		} else {
			byteBuffer.put(Command.ALIGNMENT_LEFT);
		}
		
		// set print mode
		byte printMode = 0;
		
		// b font
		if((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) 
			printMode |= 0x01;
		// emphasized(bold)
		if((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) 
			printMode |= 0x08;
		// double width
		if((textSize & TEXT_SIZE_HORIZONTAL2) == TEXT_SIZE_HORIZONTAL2) 
			printMode |= 0x20;
		// double height
		if((textSize & TEXT_SIZE_VERTICAL2) == TEXT_SIZE_VERTICAL2)
			printMode |= 0x10;
		
		// Print mode bits are 0x01 font B, 0x08 emphasized, 0x10 double height and 0x20 double
		// width. Double width comes from any textSize with bit 0x10 (HORIZONTAL2, 4, 6, 8) and
		// double height from any with bit 0x01 (VERTICAL2, 4, 6, 8). Other multiples, FONT_C and
		// REVERSE have no effect here. FONT_B | EMPHASIZED with HORIZONTAL2 | VERTICAL2 gives
		// 0x39.
		byteBuffer.put(Command.PRINT_MODE);
		byteBuffer.put(printMode);
		
		// set Underline
		if ((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
			byteBuffer.put(Command.UNDERLINE_1DOT_THICK);
		} 
		else if ((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
			byteBuffer.put(Command.UNDERLINE_2DOT_THICK);
		}
		else {
			byteBuffer.put(Command.UNDERLINE_OFF);
		}
		
		// text data
		byteBuffer.put(textData);
		
		// print
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}

	/**
	 * <p>Prints 1D barCode</p>
	 * <p>Bar code is usually used only on receipts. Refer to the specifications manual for the parameters.</p>
	 * 
	 * @param data Value to be barcode
	 * @param symbology Barcode symbol printed(parameters: <b>BAR_CODE_UPCA, BAR_CODE_UPCE, BAR_CODE_EAN8, BAR_CODE_EAN13, BAR_CODE_ITF, BAR_CODE_CODE39, BAR_CODE_CODE93, BAR_CODE_CODE128</b>)
	 * @param alignment Alignment
	 * @param width Barcode width(2~4)
	 * @param height Barcode height(80)
	 * @param hriPosition Readable character position(<b>HRI_CHARACTER_NOT_PRINTED</b>, <b>HRI_CHARACTERS_ABOVE_BAR_CODE</b>, <b>HRI_CHARACTER_BELOW_BAR_CODE</b>)
	 */
	public void print1dBarcode(String data, int symbology, int alignment, int width, int height, int hriPosition, boolean newLine) {
		if (D) Log.i(TAG, "++ print1dBarcode(" + data + ", " + symbology + ", " + alignment + ", " + width + ", " 
				+ height + ", " + hriPosition  + ", " + newLine + ") ++");
	
		// Null or empty data sends nothing and posts no message.
		if (data == null || data.length() == 0) return;
		
		
		// Symbologies other than the listed constants are ignored, and no message is posted.
		switch (symbology) {
		case BAR_CODE_UPC_A:
		case BAR_CODE_UPC_E:
		case BAR_CODE_EAN13:
		case BAR_CODE_EAN8:
		case BAR_CODE_CODE39:
		case BAR_CODE_ITF:
		case BAR_CODE_CODABAR:
		case BAR_CODE_CODE93:
		case BAR_CODE_CODE128:
			// getBytes() uses the platform default charset, as do the other barcode methods.
			byte[] cmd = BarCodeManager.get1DBarCode(data.getBytes(), symbology, alignment, width, height, hriPosition);
			// A null command is posted as MESSAGE_ERROR_INVALID_ARGUMENT with this instance's
			// hashCode as obj, and nothing is sent.
			if (cmd == null) {
				mApplicationHandler.obtainMessage(
						MESSAGE_ERROR_INVALID_ARGUMENT
						, this.hashCode()).sendToTarget();
				return;
			}
			
			int capacity = cmd.length;
			
			byte[] securityCode = null;
			
			// Same page-mode rule as printText: the security code is added only in standard mode.
			if (!mIsPageMode) {
				securityCode = com.bixolon.printer.property.SecurityManager.getSecurityCode();
				capacity += securityCode.length;			  // length of security code			
			}
			
			ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
			
			if (!mIsPageMode) {
				byteBuffer.put(securityCode);
			}
			
			byteBuffer.put(cmd);

			mServiceManager.executeCommand(byteBuffer.array(), newLine);
			break;
		}
	}
	
	/**
	 * <p>Prints Pdf417 barcode</p>
	 * 
	 * @param data Barcode data
	 * @param alignment Alignment
	 * @param width Minimum ECC value 0~8(ECC:error correction code)
	 * @param height Maximum ECC value 0~8(ECC:error correction code)
	 */
	public void printPdf417(String data, int alignment, int width, int height, boolean newLine) {	
		if (D) Log.i(TAG, "++ printPdf417(" + data + ", " + alignment + ", " + width + ", " + height + ") ++");

		// data must be non-null, because getBytes() is called on it directly; the same holds for
		// printMaxiCode, printDataMatrix and printQrCode.
		byte[] pdf417Data = BarCodeManager.getPdf417(data.getBytes(), width, height);
		
		int capacity = Command.ALIGNMENT_LEFT.length;
		capacity += pdf417Data.length;
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		// Set Alignment
		switch(alignment) {
		case ALIGNMENT_CENTER:
			byteBuffer.put(Command.ALIGNMENT_CENTER);
			break;
		case ALIGNMENT_RIGHT:
			byteBuffer.put(Command.ALIGNMENT_RIGHT);
			break;
		case ALIGNMENT_LEFT:
		default:
			byteBuffer.put(Command.ALIGNMENT_LEFT);
		}
		byteBuffer.put(pdf417Data);
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	
	/**
	 * <p>Prints Qr code</p>
	 * 
	 * @param data Barcode data
	 * @param alignment Alignment
	 * @param model Qr Code models(<b>QR_CODE_MODEL1</b>, <b>QR_CODE_MODEL2</b>)
	 * @param size Symbol size 0~16(Version 1~17 in case of model1), 3~32(Version 1~40 in case of model2)
	 */
	public void printQrCode(String data, int alignment, int model, int size, boolean newLine) {
		if (D) Log.i(TAG, "++ printQrCode(" + data + ", " + alignment + ", " + model + ", " + size + ", " + newLine + ") ++");
		
		// Delegates with error correction level L.
		printQrCode(data, alignment, model, size, QR_CODE_ERROR_CORRECTION_LEVEL_L, newLine);
	}
	
	/**
	 * <p>Prints Qr code</p>
	 * 
	 * @param data Barcode data
	 * @param alignment Alignment
	 * @param model Qr Code models(<b>QR_CODE_MODEL1</b>, <b>QR_CODE_MODEL2</b>)
	 * @param size Symbol size 0~16(Version 1~17 in case of model1), 3~32(Version 1~40 in case of model2)
	 * @param level Error correction level(<b>QR_CODE_ERROR_CORRECTION_LEVEL_L</b>, <b>QR_CODE_ERROR_CORRECTION_LEVEL_M</b>, <b>QR_CODE_ERROR_CORRECTION_LEVEL_Q</b>, <b>QR_CODE_ERROR_CORRECTION_LEVEL_H</b>)
	 */
	public void printQrCode(String data, int alignment, int model, int size, int level, boolean newLine) {
		if (D) Log.i(TAG, "++ printQrCode(" + data + ", " + alignment + ", " + model + ", " + size + ", " + level + ", " + newLine + ") ++");

		// symbolVersion 0 is passed here. The seven-argument overload lets the caller choose it.
		byte[] qrData = BarCodeManager.getQrCode(data.getBytes(), model, size, level, 0);

		if (qrData == null) {
			// Notify the user
			mApplicationHandler.obtainMessage(
					MESSAGE_ERROR_INVALID_ARGUMENT
					, this.hashCode()).sendToTarget();
			return;
		}
		
		int capacity = qrData.length;
		
		// In page mode no alignment is sent and the QR data goes out alone.
		if (!mIsPageMode) {
			capacity += Command.ALIGNMENT_LEFT.length;
		}
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		if (!mIsPageMode) {
			// Set Alignment
			switch (alignment) {
			case ALIGNMENT_CENTER:
				byteBuffer.put(Command.ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				byteBuffer.put(Command.ALIGNMENT_RIGHT);
				break;
			case ALIGNMENT_LEFT:
			default:
				byteBuffer.put(Command.ALIGNMENT_LEFT);
			}
		}
		
		byteBuffer.put(qrData);
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	
	/**
	 * <p>Prints Qr code</p>
	 * <p>After digitized modules were multiplied by n times, the margin part whose size is n times
of module size is automatically added up, down, left, and right of the symbol that are
digitized with the actual number of print pixels. The value of n is adjusted automatically for the
printer.</p>
	 * 
	 * @param data Barcode data
	 * @param alignment Alignment
	 * @param model Qr Code models(<b>QR_CODE_MODEL1</b>, <b>QR_CODE_MODEL2</b>)
	 * @param size Symbol size 0~16(Version 1~17 in case of model1), 3~32(Version 1~40 in case of model2)
	 * @param level Error correction level(<b>QR_CODE_ERROR_CORRECTION_LEVEL_L</b>, <b>QR_CODE_ERROR_CORRECTION_LEVEL_M</b>, <b>QR_CODE_ERROR_CORRECTION_LEVEL_Q</b>, <b>QR_CODE_ERROR_CORRECTION_LEVEL_H</b>)
	 * @param symbolVersion Symbol version
	 */
	public void printQrCode(String data, int alignment, int model, int size, int level, int symbolVersion, boolean newLine) {
		if (D) Log.i(TAG, "++ printQrCode(" + data + ", " + alignment + ", " + model + ", " 
				+ size + ", " + level + ", " + symbolVersion + ", " + newLine + ") ++");
		
		byte[] qrData = BarCodeManager.getQrCode(data.getBytes(), model, size, level, symbolVersion);
		
		if(qrData == null) {
			// Notify the user
			mApplicationHandler.obtainMessage(
					MESSAGE_ERROR_INVALID_ARGUMENT
					, this.hashCode()).sendToTarget();
			return;
		}
		
		int capacity = qrData.length;
		
		if (!mIsPageMode) {
			capacity += Command.ALIGNMENT_LEFT.length;
		}
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		if (!mIsPageMode) {
			// Set Alignment
			switch(alignment) {
			case ALIGNMENT_CENTER:
				byteBuffer.put(Command.ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				byteBuffer.put(Command.ALIGNMENT_RIGHT);
				break;
			case ALIGNMENT_LEFT:
			default:
				byteBuffer.put(Command.ALIGNMENT_LEFT);
			}
		}
		
		byteBuffer.put(qrData);
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
		
		// The overflow is reported after the command has already been sent, so the printer still
		// receives the data.
		if(BarCodeManager.isOverFlow()) {
			// Notify the user of overflow situation
			mApplicationHandler.obtainMessage(
					MESSAGE_ERROR_INVALID_ARGUMENT
							, this.hashCode()).sendToTarget();
		}
	}
	
	/**
	 * <p>Prints maxi code</p>
	 * 
	 * @param data Barcode data
	 * @param alignment Alignment
	 * @param mode Maxi code mode (modes(<b>MAXI_CODE_MODE2</b>, <b>MAXI_CODE_MODE3</b>, <b>MAXI_CODE_MODE4</b>)
	 */
	public void printMaxiCode(String data, int alignment, int mode, boolean newLine) {
		if (D) Log.i(TAG, "++ printMaxiCode(" + data + ", " + alignment + ", " + mode + ") ++");
	
		byte[] maxiCodeData = BarCodeManager.getMaxiCode(data.getBytes(), mode);
		
		int capacity = Command.ALIGNMENT_LEFT.length;
		capacity += maxiCodeData.length;
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		// Set Alignment
		switch(alignment) {
		case ALIGNMENT_CENTER:
			byteBuffer.put(Command.ALIGNMENT_CENTER);
			break;
		case ALIGNMENT_RIGHT:
			byteBuffer.put(Command.ALIGNMENT_RIGHT);
			break;
		case ALIGNMENT_LEFT:
		default:
			byteBuffer.put(Command.ALIGNMENT_LEFT);
		}
		byteBuffer.put(maxiCodeData);
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	
	/**
	 * <p>Prints Data Matrix</p>
	 * 
	 * @param data Barcode data
	 * @param alignment Alignment
	 * @param size Symbol size(0~16(Version 1~17, 13x13~144x144))
	 */
	public void printDataMatrix(String data, int alignment, int size, boolean newLine) {
		if (D) Log.i(TAG, "++ printDataMatrix(" + data + ", " + alignment + ", " + size + ") ++");
	
		byte[] dataMatrixData = BarCodeManager.getDataMatrix(data.getBytes(), size);
		
		int capacity = Command.ALIGNMENT_LEFT.length;
		capacity += dataMatrixData.length;
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		// Set Alignment
		switch(alignment) {
		case ALIGNMENT_CENTER:
			byteBuffer.put(Command.ALIGNMENT_CENTER);
			break;
		case ALIGNMENT_RIGHT:
			byteBuffer.put(Command.ALIGNMENT_RIGHT);
			break;
		case ALIGNMENT_LEFT:
		default:
			byteBuffer.put(Command.ALIGNMENT_LEFT);
		}
		
		byteBuffer.put(dataMatrixData);
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	
	/**
	 * <p>Feeds paper for the amount specified</p>
	 * 
	 * @param lines Paper feed amount
	 */
	public void lineFeed(int lines, boolean newLine) {
		if (D) Log.i(TAG, "++ lineFeed(" + lines + ", " + newLine + ") ++");
		
		// The buffer holds one byte per line, so Command.LINE_FEED must be a single byte. A
		// negative count makes allocate() throw IllegalArgumentException, and zero sends an empty
		// command.
		ByteBuffer byteBuffer = ByteBuffer.allocate(lines);
		
		for(int i = 0; i < lines; i++)
			byteBuffer.put(Command.LINE_FEED);

		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}

	/**
	 * <p>This function executes paper cutting. After printing and transmitting data to the printer buffer, executes paper cutting after the specified line count.<br>
This command is invalid for models that do not support cutters.</p>
	 * 
	 * @param cutLine Paper feed amount
	 */
	public void cutPaper(int cutLine, boolean newLine) {
		if (D) Log.i(TAG, "++ cutPaper(" + cutLine + ", " + newLine + ") ++");
		
		int capacity = Command.PARTIAL_CUT.length + 1;

		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		byteBuffer.put(Command.PARTIAL_CUT);
		
		// The feed amount is one byte. Values outside 0..255 become 0 rather than being clamped.
		if (cutLine < 0 || cutLine > 0xFF)
			cutLine = 0;
		
		byteBuffer.put((byte) cutLine);
		
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	
	/**
	 * <p>Partial cutting is executed immediately without performing line feeding.
	Automatically cuts the paper without counting the number of lines to be fed immediately
	after printing</p>
	 * 
	 * @param getResponse Whether get response or not
	 */
	public void cutPaper(boolean getResponse) {
		if (D) Log.i(TAG, "++ cutPaper(" + getResponse + ") ++");
		
		mServiceManager.executeCommand(Command.PARTIAL_CUT_NO_FEED, getResponse);
		
	}

	/**
	 * <p>
     * Print a pdf file already saved in the sdcard
     * </p>
     *
     * @param path path to pdf file
     * @param pagenum 현재 페이지 번호.
     * @param level
     * @param dither
     * @param compress
     */
    public void printPdf(String path, int pagenum, int level, boolean dither, boolean compress, boolean newLine) {
            if(D) Log.i(TAG, "printPdf(" + path + ", " + pagenum + ", " + level + "," + dither + ", " + compress + ", " + newLine + ")");

            try
            {
                    // The PDF library classes are probed up front. A missing library then becomes
                    // MESSAGE_ERROR_CLASSES_NOT_FOUND instead of a failure when PDFFile is first
                    // used.
                    Class.forName("net.sf.andpdf.nio.ByteBuffer");
                    Class.forName("com.sun.pdfview.PDFFile");
                    Class.forName("com.sun.pdfview.PDFPage");
            } catch( ClassNotFoundException e )
            {
                    e.printStackTrace();

                    mApplicationHandler.obtainMessage(MESSAGE_ERROR_CLASSES_NOT_FOUND , this.hashCode()).sendToTarget();
                    return;
            }

            // Mime Type 구하기
            String extension = MimeTypeMap.getFileExtensionFromUrl(path.substring(path.lastIndexOf('.')));
            // The substring above needs a '.' in path, because substring(-1) throws
            // StringIndexOutOfBoundsException. A file whose extension does not map to
            // application/pdf is skipped and no message is posted.
            if(extension != null)
            {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();

                    String type = mime.getMimeTypeFromExtension(extension);
                    if("application/pdf".equals(type))
                    {
                            File file = new File(path);
                            RandomAccessFile filew = null;
                            try
                            {
                                    filew = new RandomAccessFile(file,"r");
                                    FileChannel channel = filew.getChannel();
                                    // The whole file is mapped read-only. A mapping stays valid
                                    // after its channel is closed, so closing filew in finally
                                    // does not affect buff.
                                    MappedByteBuffer buff = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                                    net.sf.andpdf.nio.ByteBuffer buf = net.sf.andpdf.nio.ByteBuffer.NEW(buff);
                                    PDFFile pdffile = new PDFFile(buf);

                                    PDFPage page = pdffile.getPage(pagenum, true);

                                    float width = page.getWidth();
                                    float height = page.getHeight();

                                    // The page is rendered at its own width and height, then
                                    // printed centered at full printer width with the caller's
                                    // level, dither and compress.
                                    Bitmap image = page.getImage((int)width, (int)height, null, true, true);
                                    printBitmap(image, ALIGNMENT_CENTER, BITMAP_WIDTH_FULL, level, dither, compress, newLine);
                            } catch( FileNotFoundException e )
                            {
                                    // A file that cannot be read is reported as an invalid argument.
                                    e.printStackTrace();
                                    mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
                            } catch( IOException e )
                            {
                                    e.printStackTrace();
                                    mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, this.hashCode()).sendToTarget();
                            } finally
                            {
                                    if(filew != null)
                                    {
                                            try
                                            {
                                                    filew.close();
                                            } catch( IOException e )
                                            {
                                                    e.printStackTrace();
                                            }
                                    }
                            }
                    }
            }
    }	
	/**
	 * <p>This function prints raster bit image from path.</p>
	 * <p>Compression is only need for 1d bitmap.</p>
	 * 
	 * @param bitmapImage 		Bitmap image to print (If null is delivered, exit function)
	 * @param alignment	 		Print position of bitmap image data <b>(ALIGNMENT_LEFT, ALIGNMENT_CENTER, ALIGNMENT_RIGHT)</b>
	 * @param width	 			Print width of bitmap image data (max bitmap width 400 counts in issuing max width(BITMAP_WIDTH_FULL))
	 * @param brightness 		Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 * @param dither 			Decide whether or not to use dithering <li><b>true</b>(use dithering)</li><li><b>false</b>(not use dithering)</li>
	 * @param compress 			Decide whether or not to compress <li><b>true</b>(compress)</li><li><b>false</b>(not compress)</li>
	 * @param newLine
	 */
	public void printBitmap(String bitmapImage, int alignment, int width, int brightness, boolean dither, boolean compress, boolean newLine) {
		if (D) Log.i(TAG, "++ printBitmap(" + bitmapImage + ", " + alignment + ", " + width + ", " + newLine + ") ++");
		
	    //Read image file(jpg or jpeg, png, gif, bmp)
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // decodeFile returns null for a missing or undecodable file, and the overload called below
        // returns early on null. RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888.
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapImage, opts);
        
        printBitmap(bitmap, alignment, width, brightness, dither, compress, newLine);
	}
	
	/**
	 * <p>This function prints raster bit image from bitmap object.</p>
	 * 
	 * @param bitmapImage 		Bitmap image to print (If null is delivered, exit function)
	 * @param alignment	 		Print position of bitmap image data (<b>ALIGNMENT_LEFT</b>, <b>ALIGNMENT_CENTER</b>, <b>ALIGNMENT_RIGHT</b>)
	 * @param width	 			Print width of bitmap image data (max bitmap width 400 counts in issuing max width(BITMAP_WIDTH_FULL))
	 * @param brightness 		Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 * @param dither 			Decide whether or not to use dithering <li><b>true</b>(use dithering)</li><li><b>false</b>(not use dithering)</li>
	 * @param compress 			Decide whether or not to compress <li><b>true</b>(compress)</li><li><b>false</b>(not compress)</li>
	 * @param newLine
	 */
	public void printBitmap(Bitmap bitmapImage, int alignment, int width, int brightness, boolean dither, boolean compress, boolean newLine) {
		if (D) Log.i(TAG, "++ printBitmap(" + bitmapImage + ", " + alignment + ", " + width + ", " + newLine  + ") ++");

		// With dither, the five-argument overload is used and compress is ignored. dither maps to
		// the last argument of bitmap2printerData, which is true on that path and false here.
		if(dither) {
			printBitmap(bitmapImage, alignment, width, brightness, newLine);
		} else {
			// Null is checked only on this branch; the dithering overload checks it itself.
			if (bitmapImage == null) return;
		    
			// Get the maximum width
		    int MAX_WIDTH = mServiceManager.getMaxWidth();
		    
			// deciding printWidth
			if(width == BITMAP_WIDTH_FULL) {
		        // Width rules: BITMAP_WIDTH_FULL (-1) takes the printer maximum, and 0 or any
		        // other negative keeps the bitmap's own width. Anything above getMaxWidth() is
		        // then capped, so with a maximum of 384 a request of 500 becomes 384.
		        width = MAX_WIDTH;
			} else if (width == BITMAP_WIDTH_NONE || width < 0) {
				width = bitmapImage.getWidth();
			}

			// in case user send out of maximum value
			if (width > MAX_WIDTH) {
				width = MAX_WIDTH;
			}			
			
			int height = BitmapManager.getBitmapHeight(bitmapImage, width);

			if(D) Log.d(TAG, "bitmap width: " + width + ", bitmap height: " + height);
			
			// get pixels from the call to bitmap2printerData
			byte[] pixelsData = BitmapManager.bitmap2printerData(
								bitmapImage, 
								width, 
								brightness, 
								0,
								false
								); 
			
			if(compress) {
				// Print with compression method using Run Length Encoding
				switch (alignment) {
				case ALIGNMENT_LEFT:
				default:
					// Alignment goes out as its own command with newLine false, so only the
					// encoded image carries the caller's newLine.
					mServiceManager.executeCommand(Command.ALIGNMENT_LEFT, false);
					break;
				case ALIGNMENT_CENTER:
					mServiceManager.executeCommand(Command.ALIGNMENT_CENTER, false);
					break;
				case ALIGNMENT_RIGHT:
					mServiceManager.executeCommand(Command.ALIGNMENT_RIGHT, false);
					break;
				}
				mServiceManager.executeCommand(RunLengthEncoding.encode(pixelsData, width, height), newLine);
			} else {
				// Uncompressed data is sliced to MAX_BITMAP_HEIGHT by printRasterBitImage.
				printRasterBitImage(pixelsData, width, height, alignment, newLine);
			}
		}
	}
	
	/**
	 * <p>This function prints raster bit image from path.</p>
	 * 
	 * @param bitmapImage	Bitmap image to print (If null is delivered, exit function)
	 * @param alignment	 	Print position of bitmap image data (<b>ALIGNMENT_LEFT, ALIGNMENT_CENTER, ALIGNMENT_RIGHT</b>)
	 * @param width		 	Print width of bitmap image data (max bitmap width 400 counts in issuing max width(<b>BITMAP_WIDTH_FULL</b>))
	 * @param brightness 	Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 * @param newLine
	 */
	public void printBitmap(String bitmapImage, int alignment, int width, int brightness, boolean newLine) {
		if (D) Log.i(TAG, "++ printBitmap(" + bitmapImage + ", " + alignment + ", " + width + ", " + brightness + ") ++");

        //Read image file(jpg or jpeg, png, gif, bmp)
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
    	
        Bitmap bitmap;
        try {
            // An OutOfMemoryError from decoding or from printing is caught here and posted as
            // MESSAGE_ERROR_OUT_OF_MEMORY.
            bitmap = BitmapFactory.decodeFile(bitmapImage, opts);
            printBitmap(bitmap, alignment, width, brightness, newLine);
        } catch(java.lang.OutOfMemoryError e) {
        	e.printStackTrace();
        	
        	mApplicationHandler.obtainMessage(
					MESSAGE_ERROR_OUT_OF_MEMORY
					, this.hashCode()).sendToTarget();
        }
	}

	/**
	 * <p>This function prints raster bit image from Bitmap object.</p>
	 * 
	 * @param bitmapImage	Bitmap image to print (If null is delivered, exit function)
	 * @param alignment	 	Print position of bitmap image data (<b>ALIGNMENT_LEFT, ALIGNMENT_CENTER, ALIGNMENT_RIGHT</b>)
	 * @param width		 	Print width of bitmap image data (max bitmap width 400 counts in issuing max width(<b>BITMAP_WIDTH_FULL</b>))
	 * @param brightness 	Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 * @param newLine
	 */
	public void printBitmap(Bitmap bitmapImage, int alignment, int width, int brightness, boolean newLine) {
		if (D) Log.i(TAG, "++ printBitmap(" + bitmapImage + ", " + alignment + ", " + width + ", " + brightness + ") ++");

		if (bitmapImage == null) return;
		// Get the maximum width
	    int MAX_WIDTH = mServiceManager.getMaxWidth();
		
		// deciding printWidth
		if(width == BITMAP_WIDTH_FULL) {
	        width = MAX_WIDTH;	
		} else if (width == BITMAP_WIDTH_NONE || width < 0) {
			width = bitmapImage.getWidth();
		}

		// in case user send out of maximum value
		if (width > MAX_WIDTH) {
			width = MAX_WIDTH;
		}
		
		// get pixels from the call to bitmap2printerData
		byte[] pixelsData = null; 
		
		// Any RuntimeException from the conversion is posted as MESSAGE_ERROR_OUT_OF_MEMORY,
		// whatever its cause.
		try {
			pixelsData = BitmapManager.bitmap2printerData(bitmapImage
					, width
					, brightness
					, 0
					, true); 
		} catch(RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			
			mApplicationHandler.obtainMessage(
					MESSAGE_ERROR_OUT_OF_MEMORY
					, this.hashCode()).sendToTarget();
			return;
		}
			
		int height = BitmapManager.getBitmapHeight(bitmapImage, width);
		printRasterBitImage(pixelsData, width, height, alignment, newLine);
	}
	
	// Sends the image in horizontal bands no taller than the printer accepts per command.
	private void printRasterBitImage(byte[] bytes, int width, int height, int alignment, boolean getResponse) {
		int writingCount = 1;
		int maxBitmapHeight = MAX_BITMAP_HEIGHT;
		// A printer reporting 832 dots as its maximum width gets 80-row bands. Every other width
		// gets 1662-row bands.
		if(mServiceManager.getMaxWidth() == ServiceManager.MAX_WIDTH_4INCH)
			maxBitmapHeight = MAX_BITMAP_HEIGHT_4inch;		
		
		// The band count is one plus the remaining rows divided by the band height. With 80-row
		// bands and height 200 that is 1 + 199/80 = 3 bands of 80, 80 and 40 rows. A height
		// exactly equal to the band limit stays a single band.
		if(height > maxBitmapHeight) {
			writingCount += (height - 1) / maxBitmapHeight;
		}
		int bytesOfWidth = BitmapManager.bytesOfWidth(width);
		int partialHeight = 0;
		
		for (int i = 0; i < writingCount; i++) {
			if(height > maxBitmapHeight*(i+1)) {
				partialHeight = maxBitmapHeight;
			} else {
				partialHeight = height - maxBitmapHeight*i;
			}
			byte[] partialBytes = new byte[bytesOfWidth*partialHeight];
			// Band i starts at row i times the band height. The source must therefore hold
			// bytesOfWidth times height bytes, packed one row after another.
			System.arraycopy(bytes, bytesOfWidth*(maxBitmapHeight*i), 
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

	/**
	 * <p>This function converts an image file into monochrome pixels and sends them to the handler.</p>
	 * @param pathName		Path of the image file (If null is delivered, exit function)
	 * @param width		 	Width of bitmap image data (max bitmap width 400 counts in issuing max width(<b>BITMAP_WIDTH_FULL</b>))	
	 * @param level 		Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 */
	public void getMonoPixels(String pathName, int width, int level)
	{
		if (D) Log.i(TAG, "++ getMonoPixels(" + pathName + ", " + width + ", " + level + ") ++");
		
	    if(pathName == null) return;
	    
	    BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
		getMonoPixels(bitmap, width, level);
	}
	
	/**
	 * <p>This function converts a bitmap object into monochrome pixels and sends them to the handler.</p>
	 * 
	 * @param bitmapImage	Bitmap image to convert (If null is delivered, exit function)
	 * @param width		 	Width of bitmap image data (max bitmap width 400 counts in issuing max width(<b>BITMAP_WIDTH_FULL</b>))	
	 * @param level 		Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 */
	public void getMonoPixels(Bitmap bitmapImage, int width, int level) {
		
		if (D) Log.i(TAG, "++ getMonoPixels(" + bitmapImage + ", " + width + ", " + level + ") ++");

		if(bitmapImage == null) return;
	    
	    // get the maximum width
	    int MAX_WIDTH = mServiceManager.getMaxWidth();
	    
		// deciding printWidth
		if(width == BITMAP_WIDTH_FULL) {
	        width = MAX_WIDTH;	
		} else if (width == BITMAP_WIDTH_NONE || width < 0) {
			width = bitmapImage.getWidth();
		}

		// in case user send out of maximum value
		if (width > MAX_WIDTH) {
			width = MAX_WIDTH;
		}

		byte[] pixelsData = null;
		try {
			pixelsData = BitmapManager.bitmap2printerData(bitmapImage
					, width
					, level
					, 0
					, true); 
		} catch(RuntimeException e) {
			e.printStackTrace();
			
			mApplicationHandler.obtainMessage(
					MESSAGE_ERROR_OUT_OF_MEMORY
					, this.hashCode()).sendToTarget();
			return;
		}
		
			
		int height = BitmapManager.getBitmapHeight(bitmapImage, width);
	
		// Send the monochrome pixels back to the UI Activity
		Message msg = mApplicationHandler.obtainMessage(MESSAGE_COMPLETE_PROCESS_BITMAP
							, width
							, height
							, this.hashCode());
		
		// The result goes back with width in arg1, height in arg2, this instance's hashCode in obj
		// and the pixels under KEY_STRING_MONO_PIXELS.
		Bundle bundle = new Bundle();
		bundle.putByteArray(KEY_STRING_MONO_PIXELS, pixelsData);
		msg.setData(bundle);
		mApplicationHandler.sendMessage(msg);
	}

	/**
	 * <p>This function prints raster bit image from byte array.</p>
	 * <p>The maximum height of the bitmap image that can be printed at one time is up to 1663 lines. Therefore, if the height you desire is over 1662, divide the bitmap into n sections so that each is lower than 1663. If all bitmap commands are processed, set the height to print the last n-1 sections up to 1663 lines. Set the bitmap height for printing up to the last portion as the total height of the whole image.</p>
	 * 
	 * @param data Byte data of bitmap object
	 * @param alignment Print position of bitmap image data (<b>ALIGNMENT_LEFT, ALIGNMENT_CENTER, ALIGNMENT_RIGHT</b>)
	 * @param width Bitmap width (Horizontal dot count)
	 * @param height Bitmap height (Vertical dot count)
	 */
	public void printBitmap(byte[] data, int alignment, int width, int height, boolean newLine) {
		if (D) Log.i(TAG, "++ printBitmap(" + data + ", " + alignment + ", " + width + ", " + height + 
												", " + newLine + ") ++");
		// Null sends nothing. Data longer than MAX_BITMAP_SIZE is refused with
		// MESSAGE_ERROR_NV_MEMORY_CAPACITY and nothing is sent.
		if(data == null) return;
		
		// Possibly OutOfMemory
		if(data.length > MAX_BITMAP_SIZE) {
			// Notify the user
			mApplicationHandler.obtainMessage(
					MESSAGE_ERROR_NV_MEMORY_CAPACITY
					, this.hashCode()).sendToTarget();
			return;
		}
		
		int capacity = Command.ALIGNMENT_LEFT.length;				 // set print alignment
		capacity += Command.RASTER_BIT_IMAGE_NORMAL.length;			 // print bitmap
		capacity += 4;												 // xL, xH, yL, yH
		capacity += data.length;					  	 			 // pixels
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		switch (alignment) {
			case ALIGNMENT_LEFT:
			default:
				byteBuffer.put(Command.ALIGNMENT_LEFT);
				break;
			case ALIGNMENT_CENTER:
				byteBuffer.put(Command.ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				byteBuffer.put(Command.ALIGNMENT_RIGHT);
				break;
		}
		
		byteBuffer.put(Command.RASTER_BIT_IMAGE_NORMAL);
		
		// There is no slicing here. The caller keeps height within MAX_BITMAP_HEIGHT and supplies
		// bytesOfWidth(width) * height bytes to match the header.
		int widthBytes = BitmapManager.bytesOfWidth(width);
		byteBuffer.put((byte)(widthBytes % 256)); // xL
		byteBuffer.put((byte)(widthBytes / 256)); // xH
		byteBuffer.put((byte)(height % 256));		  // yL
		byteBuffer.put((byte)(height / 256));		  // yH
		byteBuffer.put(data);
		
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	
	/**
	 * <p>This function prints raster bit image for Dot Matrix Printer. Alignment and Reversed order option will not work for Dot Matrix Printers.</p>
	 * 
	 * @param bitmapImage	Bitmap file path to print (If null is delivered, exit function)
	 * @param alignment	 	Print position of bitmap image data (<b>ALIGNMENT_LEFT, ALIGNMENT_CENTER, ALIGNMENT_RIGHT</b>)
	 * @param width		 	Print width of bitmap image data (max bitmap width 400 counts in issuing max width(<b>BITMAP_WIDTH_FULL</b>))
	 * @param brightness 	Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 * @param newLine
	 */
	public void printDotMatrixBitmap(String bitmapImage, int alignment, int width, int brightness, boolean newLine) {
		if (D) Log.i(TAG, "++ printDotMatrixBitmap(" + bitmapImage + ", " + alignment + ", " + width + ", " + brightness  + ") ++");

		// Read image file(jpg or jpeg, png, gif, bmp)
		BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapImage, opts);
        printDotMatrixBitmap(bitmap, alignment, width, brightness, newLine);
	}
	
	/**
	 * <p>This function prints raster bit image for Dot Matrix Printer. Alignment and Reversed order option will not work for Dot Matrix Printers.</p>
	 * 
	 * @param bitmapImage	Bitmap object to print (If null is delivered, exit function)
	 * @param alignment	 	Print position of bitmap image data (<b>ALIGNMENT_LEFT</b>, <b>ALIGNMENT_CENTER</b>, <b>ALIGNMENT_RIGHT</b>)
	 * @param width		 	Print width of bitmap image data (max bitmap width 400 counts in issuing max width(<b>BITMAP_WIDTH_FULL</b>))
	 * @param brightness 	Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 * @param newLine
	 */
	public void printDotMatrixBitmap(Bitmap bitmapImage, int alignment, int width, int brightness, boolean newLine) {
		if (D) Log.i(TAG, "++ printDotMatrixBitmap(" + bitmapImage + ", " + alignment + ", " + width + ", " + brightness + ") ++");

		if (bitmapImage == null) return;

		// Get the maximum width
	    int MAX_WIDTH = mServiceManager.getMaxWidth();
	    
		// deciding printWidth
		if(width == BITMAP_WIDTH_FULL) {
	        width = MAX_WIDTH;
		} else if (width == BITMAP_WIDTH_NONE || width < 0) {
			width = bitmapImage.getWidth();
		}

		// in case user send out of maximum value
		if (width > MAX_WIDTH) {
			width = MAX_WIDTH;
		}		
		
		byte[] pixelsData = null;
		try {
			// Unlike the other bitmap paths, the mode comes from getBitmapMode() instead of 0.
			pixelsData = BitmapManager.bitmap2printerData(
							bitmapImage, 
							width, 
							brightness, 
							mServiceManager.getBitmapMode(),
							true
							); 
		} catch(RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			// Conversion errors are only logged here, and no message is posted to the handler.
			return;
		}
		
		// No raster header is added: pixelsData follows the alignment command as produced.
		int capacity = Command.ALIGNMENT_LEFT.length;				// set alignment
		capacity += pixelsData.length ;	 			 				// pixels
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		switch (alignment) {
			case ALIGNMENT_LEFT:
			default:
				byteBuffer.put(Command.ALIGNMENT_LEFT);
				break;
			case ALIGNMENT_CENTER:
				byteBuffer.put(Command.ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				byteBuffer.put(Command.ALIGNMENT_RIGHT);
				break;
		}
		byteBuffer.put(pixelsData);

		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	
	
	/**
	 * <p>This function draws a line from given coordinates.</p>
	 * 
	 * @param startX X coordinate of starting point
	 * @param startY Y coordinate of starting point
	 * @param endX X coordinate of ending point
	 * @param endY Y coordinate of ending point
	 * @param width Line Width(0~5)
	 */
	public void printLine(int startX, int startY, int endX, int endY, int width, boolean newLine) {
		if(D) Log.i(TAG, "++ printLine(" + startX + ", " + startY + ", " + endX + ", " + endY + 
										", " + width + ", " + newLine + ") ++");
		
		// Nine parameter bytes: four 16-bit little-endian coordinates and one width byte.
		// Coordinates must be 0..65535, and 300 becomes 0x2C, 0x01.
		int capacity = Command.PRINT_LINE.length + 9; 	// cmd size + params(9 bytes)
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		byteBuffer.put(Command.PRINT_LINE);
		
		// start x
		byteBuffer.put((byte) (startX % 256));
		byteBuffer.put((byte) (startX / 256));
		
		// start y
		byteBuffer.put((byte) (startY % 256));
		byteBuffer.put((byte) (startY / 256));
		
		// end x
		byteBuffer.put((byte) (endX % 256));
		byteBuffer.put((byte) (endX / 256));
		
		// end y
		byteBuffer.put((byte) (endY % 256));
		byteBuffer.put((byte) (endY / 256));
		
		// line width
		byteBuffer.put((byte) width);
				
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	
	/**
	 * <p>Draws a box using parameters</p>
	 * 
	 * @param x X coordinate of starting point
	 * @param y Y coordinate of starting point
	 * @param width Box width
	 * @param height Box height
	 * @param thickness Box thickness(0~5)
	 */
	public void printBox(int x, int y, int width, int height, int thickness, boolean newLine) {
		if(D) Log.i(TAG, "++ printBox(" + x + ", " + y + ", " + width + ", " + height + 
										", " + thickness + ", " + newLine + ") ++");
		
		// Same layout as printLine: x, y, width and height as 16-bit little-endian values, then
		// one thickness byte.
		int capacity = Command.PRINT_BOX.length + 9; 	// cmd size + params(9 bytes)
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		byteBuffer.put(Command.PRINT_BOX);
		// start x
		byteBuffer.put((byte) (x % 256));
		byteBuffer.put((byte) (x / 256));
		
		// start y
		byteBuffer.put((byte) (y % 256));
		byteBuffer.put((byte) (y / 256));
		
		// width
		byteBuffer.put((byte) (width % 256));
		byteBuffer.put((byte) (width / 256));
		
		// height
		byteBuffer.put((byte) (height % 256));
		byteBuffer.put((byte) (height / 256));
		
		// thickness
		byteBuffer.put((byte) thickness);
				
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	
	/**
	 * <p>Cash drawer kick out (People connect two cash drawers to their POS system)<br>You can get following values: </ul><li>{@link DRAWER_CONNECTOR_PIN2}</li><li>{@link DRAWER_CONNECTOR_PIN5}</li></ul></p>
	 */
	public void kickOutDrawer(int pin) {
		if(D) Log.i(TAG, "++ kickOutDrawer(" + pin + ") ++");
		
		mServiceManager.executeCommand(PROCESS_KICK_OUT_CASH_DRAWER, pin);
	}
	
	/**
	 * <p>Define NV Image data.</p>
	 * 
	 * @param bitmapImage 	Bitmap image file path to store in NV Memory (If null is delivered, exit function)
	 * @param width 		Print width of bitmap image data (max bitmap width 400 counts in issuing max width(<b>BITMAP_WIDTH_FULL</b>))	
	 * @param level 		Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 * @param imageKeyCode	Private code for storing graphics. There are 92 available code numbers of 97 (a) , 98(b) and 99(c). User can use digit number 0~9 and (~!@#$%^&*+-?'”/., \ ,:;`_|)
	 */
	public void defineNvImage(String bitmapImage, int width, int level, int imageKeyCode) {
		if (D) Log.i(TAG, "++ defineNvImage(" + bitmapImage + ", " + width + ", " + level + ", " + imageKeyCode + ") ++");
		
	    //Read image file(jpg or jpeg, png, gif, bmp)
        BitmapFactory.Options opts = new BitmapFactory.Options();
        
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapImage, opts);
        defineNvImage(bitmap, width, level, imageKeyCode);
	}
	
	/**
	 * <p>Define NV Image data.</p>
	 * 
	 * @param bitmapImage 	Bitmap image object to store in NV Memory (If null is delivered, exit function)
	 * @param width 		Print width of bitmap image data (max bitmap width 400 counts in issuing max width(<b>BITMAP_WIDTH_FULL</b>))	
	 * @param level 		Level value (0-100) adjust color into brighter or darker. The brightness decreases when a negative value is given, and it increases with a positive value.
	 * @param imageKeyCode	Private code for storing graphics. There are 92 available code numbers of 97 (a) , 98(b) and 99(c). User can use digit number 0~9 and (~!@#$%^&*+-?'”/., \ ,:;`_|)
	 */
	public void defineNvImage(Bitmap bitmapImage, int width, int level, int imageKeyCode) {
		if (D) Log.i(TAG, "++ defineNvImage(" + bitmapImage + ", " + width + ", " + level + ", " + imageKeyCode + ") ++");

		if(bitmapImage == null) return;
	    
	    // get the maximum width
	    int MAX_WIDTH = mServiceManager.getMaxWidth();
	    
		// deciding printWidth
		if(width == BITMAP_WIDTH_FULL) {
	        width = MAX_WIDTH;
		} else if (width == BITMAP_WIDTH_NONE || width < 0) {
			width = bitmapImage.getWidth();
		}

		// in case user send out of maximum value
		if (width > MAX_WIDTH) {
			width = MAX_WIDTH;
		}		

		byte[] data = null;
		try {
			data = BitmapManager.bitmap2printerData(bitmapImage
					, width
					, level
					, 0
					, true); 
		} catch(RuntimeException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			mApplicationHandler.obtainMessage(
					MESSAGE_ERROR_OUT_OF_MEMORY
					, this.hashCode()).sendToTarget();
			return;
		}
		
		// 0xFFFF is the largest value the two bytes nL nH can carry. Larger images are reported
		// with MESSAGE_ERROR_NV_MEMORY_CAPACITY and nothing is sent.
		if(data.length > MAX_NV_GRAPHIC_SIZE) {
			mApplicationHandler.obtainMessage(
					MESSAGE_ERROR_NV_MEMORY_CAPACITY
					, this.hashCode()).sendToTarget();
			return;
		}
		
		int height = BitmapManager.getBitmapHeight(bitmapImage, width);
			
		if(D) Log.d(TAG, "data.length: " + data.length + ", width: " + width + ", height: " + height);

		// 3d 01 00 44 01 30 30 20 XX XX XX XX 01 A0 00 A0 00 04 00 01 01 FF
		//	0 1  2 3  4  5  6  7  8  9 10 11 12 13 14 15 16 17 18 19 20 21
		int capacity = Command.NV_IMAGE_DEFINITION.length; 		
		capacity += 2;					// nL, nH
		capacity += Command.NV_IMAGE_DEFINITION_FUNCTION.length;
		capacity += 2;					// key code
		capacity++;						// 1 byte after key code
		capacity += 4;					// xL xH yL yH 
		capacity++;						// Print mode
		capacity += data.length;
		if(D) Log.d(TAG, "capacity: " + capacity);
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);

		byteBuffer.put(Command.NV_IMAGE_DEFINITION);
		
		// nL, nH (save in NV memory)
		byteBuffer.put((byte) ((capacity - 5) % 256));
		byteBuffer.put((byte) ((capacity - 5) / 256));
		
		byteBuffer.put(Command.NV_IMAGE_DEFINITION_FUNCTION);
		// key code
		byteBuffer.put((byte) (imageKeyCode / 10 + 48));
		byteBuffer.put((byte) (imageKeyCode % 10 + 48));
		byteBuffer.put((byte) 1); 
		
		// xL xH yL yH
		byteBuffer.put((byte) (width % 256));
		byteBuffer.put((byte) (width / 256));
		byteBuffer.put((byte) (height % 256));
		byteBuffer.put((byte) (height / 256));

		byteBuffer.put((byte) 0x31); // print mode
		
		byteBuffer.put(data);
		
		mServiceManager.executeCommand(PROCESS_DEFINE_NV_IMAGE, byteBuffer.array());
	}
	
	/**
	 * <p>Print NV Image data saved in NV Memory associated with key code </p>
	 * 
	 * @param imageKeyCode	Key code of the image which wish to print
	 */
	public void printNvImage(int imageKeyCode, boolean newLine) {
		if (D) Log.i(TAG, "++ printNvImage(" + imageKeyCode + ", " + newLine + ") ++");
		
		int capacity = Command.NV_IMAGE_PRINT.length;
		capacity += 2;					// key code (2byte)
		capacity += Command.NV_IMAGE_PRINT_FOOTER.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		byteBuffer.put(Command.NV_IMAGE_PRINT);
		// key code
		byteBuffer.put((byte) (imageKeyCode / 10 + 48));
		byteBuffer.put((byte) (imageKeyCode % 10 + 48));
		// footer
		byteBuffer.put(Command.NV_IMAGE_PRINT_FOOTER);
		
		mServiceManager.executeCommand(byteBuffer.array(), newLine);
	}
	

	/**
	 * <p>Remove NV Image data saved in NV Memory associated with key code </p>
	 * 
	 * @param imageKeyCode	Key code of the image which wish to delete
	 */
	public void removeNvImage(int imageKeyCode) {
		if (D) Log.i(TAG, "++ removeNvImage(" + imageKeyCode + ") ++");
		
		int capacity = Command.NV_IMAGE_REMOVAL.length;
		capacity += 2;					// key code : (2byte, digit number(ascii code))	
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		byteBuffer.put(Command.NV_IMAGE_REMOVAL);
		
		// key code
		byteBuffer.put((byte) (imageKeyCode / 10 + 48));
		byteBuffer.put((byte) (imageKeyCode % 10 + 48));

		mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, byteBuffer.array());
	}
	
	/**
	 * <p>Remove all of the NV Image data saved in NV Memory.</p>
	 */
	public void removeAllNvImage() {
		if(D) Log.i(TAG, "++ removeAllNvImage() ++");
		
		mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, Command.NV_IMAGE_ALL_REMOVAL);
		
	}
	
	/**
	 * <p>This returns the current defined Nv image key codes as the internal message(which handler might get)</p>
	 */
	public void getDefinedNvImageKeyCodes() {
		if(D) Log.i(TAG, "++ getDefinedNvImageKeyCodes() ++");

		mServiceManager.executeCommand(PROCESS_GET_NV_IMAGE_KEY_CODES, 0);
	}
	
	/**
	 * <p>Set Single-byte font to be selected. Current font will not be changed if invalid one is given.</p>
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#CODE_PAGE_437_USA}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_KATAKANA}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_850_MULTILINGUAL}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_860_PORTUGUESE}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_863_CANADIAN_FRENCH}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_865_NORDIC}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_1252_LATIN1}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_866_CYRILLIC2}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_852_LATIN2}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_858_EURO}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_862_HEBREW_DOS_CODE}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_864_ARABIC}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_THAI42}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_1253_GREEK}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_1254_TURKISH}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_1257_BALTIC}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_FARSI}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_1251_CYRILLIC}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_737_GREEK}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_775_BALTIC}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_THAI14}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_1255_HEBREW_NEW_CODE}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_THAI11}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_THAI18}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_855_CYRILLIC}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_857_TURKISH}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_928_GREEK}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_THAI16}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_1256_ARABIC}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_1258_VIETNAM}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_KHMER_CAMBODIA}</li>
	 * <li>{@link BixolonPrinter#CODE_PAGE_1250_CZECH}</li>
	 * </ul></p>
	 */
	public void setSingleByteFont(int codePage) {
		if (D) Log.i(TAG, "++ setSingleByteFont(" + codePage + ") ++");

		mServiceManager.executeCommand(PROCESS_SET_SINGLE_BYTE_FONT, codePage);
	}

	/**
	 * <p>Sets the code page that text is encoded with, without sending a command: a double-byte
	 * encoding such as {@link BixolonPrinter#DOUBLE_BYTE_FONT_GB18030} or {@link BixolonPrinter#CODE_PAGE_TCVN3}.</p>
	 */
	public void setDoubleByteEncodeing(int codePage) {
		if (D) Log.i(TAG, "++ setDoubleByteEncodeing(" + codePage + ") ++");
		// This goes through setCodePage, not executeCommand. printText and printDotMatrixText read
		// the value back with getCodePage when encoding text.
		mServiceManager.setCodePage(codePage);
	}

	/**
	 * <p>Set Double-byte font to be selected. Current font will not be changed if invalid one is given.</p>
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#DOUBLE_BYTE_FONT_KS5601}</li>
	 * <li>{@link BixolonPrinter#DOUBLE_BYTE_FONT_BIG5}</li>
	 * <li>{@link BixolonPrinter#DOUBLE_BYTE_FONT_GB2312}</li>
	 * <li>{@link BixolonPrinter#DOUBLE_BYTE_FONT_SHIFT_JIS}</li>
	 * </ul></p>
	 */
	public void setDoubleByteFont(int fontName) {
		if (D) Log.i(TAG, "++ setDoubleByteFont(" + fontName + ") ++");
		
		mServiceManager.executeCommand(PROCESS_SET_DOUBLE_BYTE_FONT, fontName);
	}
	
	/**
	 * <p>Get Double-byte font codes.</p>
	 */
	public void getBsCodePage() {
		if (D) Log.i(TAG, "++ getBsCodePage() ++");
		
		mServiceManager.executeCommand(PROCESS_GET_BS_CODE_PAGE, 0);
	}
	
	/**
	 * <p>Set Double-byte font to be selected. Current font will not be changed if invalid one is given.</p>
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#DOUBLE_BYTE_FONT_KS5601}</li>
	 * <li>{@link BixolonPrinter#DOUBLE_BYTE_FONT_BIG5}</li>
	 * <li>{@link BixolonPrinter#DOUBLE_BYTE_FONT_GB2312}</li>
	 * <li>{@link BixolonPrinter#DOUBLE_BYTE_FONT_SHIFT_JIS}</li>
	 * </ul></p>
	 */
	public void setBsCodePage(int bsCodePage) {
		if (D) Log.i(TAG, "++ setBsCodePage(" + bsCodePage + ") ++");
		
		// Setting starts with PROCESS_SET_BS_CODE_PAGE_START, not PROCESS_SET_BS_CODE_PAGE.
		mServiceManager.executeCommand(PROCESS_SET_BS_CODE_PAGE_START, bsCodePage);
	}
	
	/**
	 * <p>This function allows you to find out the current directly set/read printing speed.</p>
	 */
	public void getPrintSpeed() {
		if (D) Log.i(TAG, "++ getPrintSpeed() ++");

		mServiceManager.executeCommand(PROCESS_GET_PRINT_SPEED, 0);
	}
	/**
	 * <p>This function is used for changing printing speed directly.</p>
	 * <p>You can get following values:
	 * <ul><li>{@link BixolonPrinter#PRINT_SPEED_LOW}</li>
	 * <li>{@link BixolonPrinter#PRINT_SPEED_MEDIUM}</li>
	 * <li>{@link BixolonPrinter#PRINT_SPEED_HIGH}</li></ul></p>
	 * 
	 * @param printSpeed Printing speed
	 */
	public void setPrintSpeed(int printSpeed) {
		if (D) Log.i(TAG, "++ setPrintSpeed(" + printSpeed + ") ++");

		mServiceManager.executeCommand(PROCESS_SET_PRINT_SPEED, printSpeed);
	}
	
	/**
	 * <p>Get print density</p>
	 */
	public void getPrintDensity( ) {
		if (D) Log.i(TAG, "++ getPrintDensity() ++");

		mServiceManager.executeCommand(PROCESS_GET_PRINT_DENSITY, 0);
	}
	
	/**
	 * <p>This function is used for changing printing density directly.</p>
	 * <p>You can get following values:
	 * <ul><li>{@link BixolonPrinter#PRINT_DENSITY_LIGHT}</li>
	 * <li>{@link BixolonPrinter#PRINT_DENSITY_DEFAULT}</li>
	 * <li>{@link BixolonPrinter#PRINT_DENSITY_DARK}</li></ul></p>
	 * 
	 * @param printDensity Printing density
	 */
	public void setPrintDensity( int printDensity ) {
		if (D) Log.i(TAG, "++ setPrintDensity(" + printDensity + ") ++");

		mServiceManager.executeCommand(PROCESS_SET_PRINT_DENSITY, printDensity);
	}
	
	/**
	 * <p>Get Power saving mode status</p>
	 */
	public void getPowerSavingMode( ) {
		if (D) Log.i(TAG, "++ getPowerSavingModeStatus() ++");

		mServiceManager.executeCommand(PROCESS_GET_POWER_SAVING_MODE, 0);
	}
	
	/**
	 * <p>This function gives power saving setting to enable printer.</p>
	 * @param enable Enables or disables power saving mode
	 * @param timeout Set time before the printer goes into mode
	 */
	public void setPowerSavingMode(boolean enable, int timeout) {
		if (D) Log.i(TAG, "++ setPowerSavingMode(" + enable + ", " + timeout + ") ++");
		
		if (enable) {
			// Timeouts above 255 are dropped and nothing is sent. A timeout of 5 or less becomes
			// 20, so 0 and negative values never reach the printer.
			if (timeout > 255) return;
			
			if(timeout <= 5) timeout = 20;
			
			int capacity = Command.ENABLE_POWER_SAVING_TIME.length + 1;
			ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
			
			byteBuffer.put(Command.ENABLE_POWER_SAVING_TIME);
			byteBuffer.put((byte) timeout);
			
			mServiceManager.executeCommand(byteBuffer.array(), false);
		}
		else {
			mServiceManager.executeCommand(Command.DISABLE_POWER_SAVING_TIME, false);
		}
	}
	
	/**
	 * <p>This function is used to check model, firmware version and maker information of printer.</p>
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#PRINTER_ID_MODEL_ID}</li>
	 * <li>{@link BixolonPrinter#PRINTER_ID_TYPE_ID}</li>
	 * <li>{@link BixolonPrinter#PRINTER_ID_MANUFACTURER}</li>
	 * <li>{@link BixolonPrinter#PRINTER_ID_FIRMWARE_VERSION}</li>
	 * <li>{@link BixolonPrinter#PRINTER_ID_FEATURE_ID}</li>
	 * <li>{@link BixolonPrinter#PRINTER_ID_CODE_PAGE}</li>
	 * <li>{@link BixolonPrinter#PRINTER_ID_PRODUCT_SERIAL}</li>
	 * </ul></p>
	 */
	public void getPrinterId(int printerId) {
		if (D) Log.i(TAG, "++ getPrinterId(" + printerId + ") ++");
		
		mServiceManager.executeCommand(PROCESS_GET_PRINTER_ID, printerId);
	}
	
	
	/**
	 * <p>This function enables automatic status back function.<br>
	 * After issuing command status such as offline and cover_open information on printer is automatically sent to phone.
	 * If error occurs during elapsing time, error information will always be sent until command correcting the error is issued.</p>
	 * 
	 * @param isEnable If true, enables, otherwise disables automate status back
	 */
	public void automateStatusBack(boolean isEnable) {
		if (D) Log.i(TAG, "++ automateStatusBack(" + isEnable + ") ++");	
		
		if (isEnable) {
			mServiceManager.executeCommand(Command.ENABLE_ASB, false);
		} else {
			mServiceManager.executeCommand(Command.DISABLE_ASB, false);
		}
	}
	
	/**
	 * <p>Feeds the sheet out.</p>
	 */
	public void formFeed(boolean newLine) {
		if(D) Log.i(TAG, "++ formFeed(" + newLine + ") ++");
		
		// Resetting the local flag makes later text and 1D barcodes carry the security code, and
		// QR codes carry alignment, again. No STANDARD_MODE command is sent here.
		if (mIsPageMode) {
			// switch to standard mode
			mIsPageMode = false;
		}
		
		mServiceManager.executeCommand(Command.FORM_FEED, newLine);
	}
	
	/**
	 * <p>Sets output printing color(where the black color is used for normal purpose).<br>
	* You can get following values: 
	* <ul><li>{@link BixolonPrinter#COLOR_BLACK}</li>
	* <li>{@link BixolonPrinter#COLOR_RED}</li></ul></p>
	*/
	public void setPrintColor(int printColor) {
		if(D) Log.i(TAG, "++ setPrintColor(" + printColor + ") ++");
		
		// Colors other than COLOR_BLACK and COLOR_RED send nothing.
		switch (printColor) {
		case COLOR_BLACK:
			mServiceManager.executeCommand(Command.PRINT_COLOR_BLACK, false);
			break;
		case COLOR_RED:
			mServiceManager.executeCommand(Command.PRINT_COLOR_RED, false);
			break;
		}
	}	
	
	/**
	* <p>Defines a standard print area in page mode.</p>
	*/
	public void setPageMode() {
		if(D) Log.i(TAG, "++ setPageMode() ++");
		
		// This flag is not read back from the printer. It drives printText, print1dBarcode,
		// printQrCode and the page-mode-only setters.
		mIsPageMode = true;
		mServiceManager.executeCommand(Command.PAGE_MODE, false);
	}
	
	/**
	* <p>Returns from page mode to standard mode.</p>
	*/
	public void setStandardMode() {
		if(D) Log.i(TAG, "++ setStandardMode() ++");
		
		mIsPageMode = false;
		mServiceManager.executeCommand(Command.STANDARD_MODE, false);
	}
	
	/**
	 * <p>Defines a printable area in page mode.</p>
	 * 
	 * @param x Page Mode X coordinate of starting point
	 * @param y Page Mode Y coordinate of starting point
	 * @param width  Printable area width
	 * @param height Printable area height
	 */
	public void setPrintArea(int x, int y, int width, int height) {
		if(D) Log.i(TAG, "++ setPrintArea(" + x + ", " + y + ", " + width + ", " + height + ") ++");
		
		// Outside page mode nothing is sent; only the local flag is checked.
		if (mIsPageMode) {
			int capacity = Command.PRINT_AREA.length;
			capacity += 8; // 8 parameters
			
			ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
				
			byteBuffer.put(Command.PRINT_AREA);
			// setX
			byteBuffer.put((byte)(x % 256));
			byteBuffer.put((byte)(x / 256));
			// setY
			byteBuffer.put((byte)(y % 256));
			byteBuffer.put((byte)(y / 256));
			// width
			byteBuffer.put((byte)(width % 256));
			byteBuffer.put((byte)(width / 256));
			// height
			byteBuffer.put((byte)(height % 256));
			byteBuffer.put((byte)(height / 256));
					
			mServiceManager.executeCommand(byteBuffer.array(), false);
		}
	}
	
	/**
	 * <p>Sets the print direction</p>
	 * 
	 * @param direction
	 */
	public void setPrintDirection(int direction) {
		if(D) Log.i(TAG, "++ setPrintDirection(" + direction + ") ++");
		
		// Outside page mode nothing is sent. Unknown directions fall back to left-to-right.
		if (mIsPageMode) {
			switch (direction) {
				case DIRECTION_90_DEGREE_ROTATION :
					mServiceManager.executeCommand(Command.PRINT_DIRECION_BOTTOM_TO_TOP, false);
					break;
				case DIRECTION_180_DEGREE_ROTATION :
					mServiceManager.executeCommand(Command.PRINT_DIRECION_RIGHT_TO_LEFT, false);
					break;
				case DIRECTION_270_DEGREE_ROTATION :
					mServiceManager.executeCommand(Command.PRINT_DIRECION_TOP_TO_BOTTOM, false);
					break;
				case DIRECTION_0_DEGREE_ROTATION :
				default :
					mServiceManager.executeCommand(Command.PRINT_DIRECION_LEFT_TO_RIGHT, false);
					break;
			}
		}
	}
	
	/**
	 * <p>Sets the absolute print position using horizontal side of paper width</p>
	 * @param position Print position
	 */
	public void setAbsolutePrintPosition(int position) {
		if(D) Log.i(TAG, "++ setAbsolutePrintPosition(" + position + ") ++");
		
		// Unlike the vertical position, this is sent in either mode.
		int capacity = Command.ABSOLUTE_POSITION.length;
		capacity += 2; // 2 parameters
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
			
		byteBuffer.put(Command.ABSOLUTE_POSITION);
		// setPrintPosition
		byteBuffer.put((byte)(position % 256));
		byteBuffer.put((byte)(position / 256));
		
		mServiceManager.executeCommand(byteBuffer.array(), false);
	}
	
	/**
	 * <p>Sets the absolute print position using vertical side of paper width</p>
	 * @param position Page Mode Y coordinate of starting point
	 */
	public void setAbsoluteVerticalPrintPosition(int position) {
		if(D) Log.i(TAG, "++ setAbsoluteVerticalPrintPosition(" + position + ") ++");
		
		// Outside page mode nothing is sent.
		if (mIsPageMode) {
			int capacity = Command.ABSOLUTE_VERTICAL_POSITION.length;
			capacity += 2; // 2 parameters
			
			ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
				
			byteBuffer.put(Command.ABSOLUTE_VERTICAL_POSITION);
			// set position
			byteBuffer.put((byte)(position % 256));
			byteBuffer.put((byte)(position / 256));
					
			mServiceManager.executeCommand(byteBuffer.array(), false);
		}
	}
	
	/**
	 * <p>Sets to MSR Auto Reader Mode(triggered by MSR Track123 Auto Reading command),
	 * after happening MSR auto reading command, MSR track123 datas read from MSR is sent to phone</p>
	 */
	public void setMsrReaderMode() {
		if(D) Log.i(TAG, "++ setMsrReaderMode() ++");
		
		mServiceManager.executeCommand(Command.MSR_SET_123TRACK_READER_MODE, false);
	}
	
	/**
	 * <p>Cancels auto reader mode</p>
	 */
	public void cancelMsrReaderMode() {
		if(D) Log.i(TAG, "++ cancelMsrReaderMode() ++");
		
		mServiceManager.executeCommand(Command.MSR_CANCEL_READER_MODE, false);
	}
	
	/**
	 * <p>Checks MSR Mode</p>
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#MSR_MODE_NOT_USED}</li>
	 * <li>{@link BixolonPrinter#MSR_MODE_TRACK123_COMMAND}</li>
	 * <li>{@link BixolonPrinter#MSR_MODE_TRACK1_AUTO}</li>
	 * <li>{@link BixolonPrinter#MSR_MODE_TRACK2_AUTO}</li>
	 * <li>{@link BixolonPrinter#MSR_MODE_TRACK3_AUTO}</li>
	 * <li>{@link BixolonPrinter#MSR_MODE_TRACK12_AUTO}</li>
	 * <li>{@link BixolonPrinter#MSR_MODE_TRACK23_AUTO}</li>
	 * <li>{@link BixolonPrinter#MSR_MODE_TRACK123_AUTO}</li>
	 * </ul></p>
	 */
	public void getMsrMode() {
		if(D) Log.i(TAG, "++ getMsrMode() ++");
		
		mServiceManager.executeCommand(PROCESS_GET_MSR_MODE, 0);
	}
	
	/**
	 * <p>Selects label mode</p>
	 */
	public void setLabelMode() {
		if(D) Log.i(TAG, "++ setLabelMode() ++");
		
		mServiceManager.executeCommand(Command.LABEL_MODE, false);
	}
	
	/**
	 * <p>Selects receipt mode</p>
	 */
	public void setReceiptMode() {
		if(D) Log.i(TAG, "++ setReceiptMode() ++");
		
		mServiceManager.executeCommand(Command.RECEIPT_MODE, false);
	}
	
	/**
	 * <p>Executes autoCalibration</p>
	 */
	public void executeAutomaticCalibration() {
		if(D) Log.i(TAG, "++ executeAutoCalibration() ++");
		
		mServiceManager.executeCommand(Command.AUTOMATIC_CALIBRATION, false);
	}
	
	/**
	 * <p>Updates firmware</p>
	 * 
	 * @param binaryFilePath A Full path of the binary file to write on to the printer
	 * WARNING: Keep the connection stable while the update is in progress.
	 */
	public void updateFirmware(final String binaryFilePath) {
		if(D) Log.i(TAG, "++ updateFirmware(" + binaryFilePath + ") ++");

		// The path string itself, not the file contents, is passed on, encoded with the default
		// charset.
		mServiceManager.executeCommand(PROCESS_UPDATE_FIRMWARE, binaryFilePath.getBytes());
	}
	
	/**
	 * <p>Prints self test page</p>
	 */
	public void printSelfTest(boolean getResponse) {
		if (D) Log.i(TAG, "++ printSelfTest ++");
		
		mServiceManager.executeCommand(Command.SELF_TEST, getResponse);
	}
	
	/**
	 * <p>Smart card power down</p> 
	 */
	public void powerDownSmartCard() {
		if(D) Log.i(TAG, "++ powerDownSmartCard() ++");
		
		mServiceManager.executeCommand(PROCESS_SMART_CARD_POWER_DOWN, Command.SMART_CARD_POWER_DOWN);
	}
	
	/**
	 * <p>Smart card power up</p> 
	 */
	public void powerUpSmartCard() {
		if(D) Log.i(TAG, "++ powerUpSmartCard() ++");
		
		mServiceManager.executeCommand(PROCESS_SMART_CARD_POWER_UP, Command.SMART_CARD_POWER_UP);
	}
	
	/**
	 * <p>Smart card exchange Apdu</p> 
	 * 
	 * @param apdu Byte array of APDU
	 */
	public void exchangeApdu(byte[] apdu) {
		if(D) Log.i(TAG, "++ exchangeApdu(" + Utility.toHexString(apdu) + ") ++");

		int capacity = Command.SMART_CARD_EXCHANGE_APDU.length;
		capacity += 1; // length
		capacity += apdu.length; // apdu
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		
		byteBuffer.put(Command.SMART_CARD_EXCHANGE_APDU);
		// The length is one byte, so an APDU longer than 255 bytes does not encode correctly. apdu
		// must not be null.
		byteBuffer.put((byte)apdu.length);
		byteBuffer.put(apdu);
		
		mServiceManager.executeCommand(PROCESS_SMART_CARD_EXCHANGE_APDU, byteBuffer.array());
	}
	
	/**
	 * <p>Smart card change operating mode</p>
	 * @param mode Operating mode
	 */
	public void changeOperatingMode(int mode) {
		if(D) Log.i(TAG, "++ changeOperatingMode(" + mode + ") ++");

		// Any mode other than SMART_CARD_MODE_TPDU selects APDU.
		if(mode == SMART_CARD_MODE_TPDU) {
			mServiceManager.executeCommand(PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_TPDU_MODE);
		} else {
			mServiceManager.executeCommand(PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_APDU_MODE);
		}
	}
	
	/**
	 * <p>Get smart card status</p>
	 */
	public void getSmartCardStatus() {
		if(D) Log.i(TAG, "++ getSmartCardStatus() ++");
		
		mServiceManager.executeCommand(PROCESS_SMART_CARD_STATUS, Command.SMART_CARD_STATUS);
	}
	
	/**
	 * <p>Selects smart card</p> 
	 * <p>You can get following values: 
	 * <ul><li>{@link BixolonPrinter#SMART_CARD_SELECT_SMART_CARD}</li>
	 * <li>{@link BixolonPrinter#SMART_CARD_SELECT_SAM1}</li>
	 * <li>{@link BixolonPrinter#SMART_CARD_SELECT_SAM2}</li>
	 * </ul></p>
	 */
	public void selectSmartCard(int card) {
		if(D) Log.i(TAG, "++ setSmartCard(" + card + ") ++");
		
		// Values other than the three selection constants send nothing.
		switch (card) {
		case SMART_CARD_SELECT_SMART_CARD:
			mServiceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SMART_CARD);
			break;
		case SMART_CARD_SELECT_SAM1:
			mServiceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM1);
			break;
		case SMART_CARD_SELECT_SAM2:
			mServiceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM2);
			break;
		}
	}
}
