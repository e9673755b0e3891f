package com.bixolon.printer.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.connectivity.ConnectivityManager;
import com.bixolon.printer.utility.Command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps per-connection printer state (model, code page, speed, density) and turns function numbers
 * into command bytes. Each request records its function number in the PrinterHandler and writes
 * the bytes through the ConnectivityManager.
 */
public final class ServiceManager {
	public static final String TAG = "ServiceManager";
	public static final boolean D = BixolonPrinter.D;
	
	private ConnectivityManager mConnectivityManager;
	private PrinterHandler mPrinterHandler;
	private Handler mApplicationHandler;
	private Context mContext;
	
	private final int mPrinterObjectHashCode;
	
	
	
	/**
	 * -1 means no code page is known. disconnect() restores it.
	 */
	private int mCodePage = -1;
	
	private int mPrintSpeed;

	private int mPrintDensity;
	
	
	
	/* <Constants indicating the printer model> */
	static final int MODEL_SPP_100II		= 1002;
	/**
	 * These model codes are only compared with one another, so each must stay distinct.
	 */
	static final int MODEL_SPP_R210			= 210;
	static final int MODEL_SPP_R220			= 220;
	static final int MODEL_SPP_R200II		= 2002;
	static final int MODEL_SPP_R200III		= 2003;
	static final int MODEL_SPP_R300			= 300;
	static final int MODEL_SPP_R310			= 310;
	static final int MODEL_SPP_R318			= 318;
	static final int MODEL_SPP_R400			= 400;
	static final int MODEL_SPP_R410			= 410;
	static final int MODEL_SPP_R418			= 418;
	static final int MODEL_STP_103II		= 1032;
	static final int MODEL_SRP_150			= 150;
	static final int MODEL_SRP_330			= 330;
	static final int MODEL_SRP_F310			= 70310;
	static final int MODEL_SRP_F312			= 70312;
	static final int MODEL_SRP_F310II		= 703102;
	static final int MODEL_SRP_F312II		= 703122;
	static final int MODEL_SRP_F313II		= 703132;
	static final int MODEL_SRP_330II		= 3302;
	static final int MODEL_SRP_332II		= 3322;
	static final int MODEL_SRP_340II		= 3402;
	static final int MODEL_SRP_342II		= 3422;
	static final int MODEL_SRP_350II		= 3502;
	static final int MODEL_SRP_352II		= 3522;
	static final int MODEL_SRP_350III		= 3503;
	static final int MODEL_SRP_352III		= 3523;
	static final int MODEL_SRP_350plusII	= 350432;
	static final int MODEL_SRP_352plusII	= 352432;
	static final int MODEL_SRP_350plusIII	= 350433;
	static final int MODEL_SRP_352plusIII	= 352433;
	static final int MODEL_SRP_350IIOBE		= 35025;
	static final int MODEL_SRP_380			= 380;
	static final int MODEL_SRP_382			= 382;
	static final int MODEL_SRP_S300			= 83300;
	static final int MODEL_SRP_Q300			= 81300;
	static final int MODEL_SRP_Q302			= 81302;
	static final int MODEL_SRP_QE300		= 8169300;
	static final int MODEL_SRP_QE302		= 8169302;
	static final int MODEL_SRP_E300			= 69300;
	static final int MODEL_SRP_E302			= 69302;
	static final int MODEL_SRP_275			= 275;
	/* </Constants indicating the printer model> */

	/* <Constants to be compared with the product name obtained from the printer> */
	private static final String SPP_100II	= "SPP-100II";
	private static final String SPP_R210	= "SPP-R210";
	private static final String SPP_R220	= "SPP-R220";
	private static final String SPP_R200II	= "SPP-R200II";
	private static final String SPP_R200III= "SPP-R200III";
	private static final String SPP_R300	= "SPP-R300";
	private static final String SPP_R310	= "SPP-R310";
	private static final String SPP_R318	= "SPP-R318";
	private static final String SPP_R400	= "SPP-R400";
	private static final String SPP_R410	= "SPP-R410";
	private static final String SPP_R418	= "SPP-R418";
	private static final String STP_103II	= "STP-103II";
	private static final String SRP_150		= "SRP-150";
	private static final String SRP_F310	= "SRP-F310";
	private static final String SRP_F312	= "SRP-F312";
	private static final String SRP_F310II	= "SRP-F310II";
	private static final String SRP_F312II	= "SRP-F312II";
	private static final String SRP_F313II	= "SRP-F313II";
	private static final String SRP_330		= "SRP-330";
	private static final String SRP_330II	= "SRP-330II";
	private static final String SRP_332II	= "SRP-332II";
	private static final String SRP_340II	= "SRP-340II";
	private static final String SRP_342II	= "SRP-342II";
	private static final String SRP_350II	= "SRP-350II";
	private static final String SRP_352II	= "SRP-352II";
	private static final String SRP_350III	= "SRP-350III";
	private static final String SRP_352III	= "SRP-352III";
	private static final String SRP_350plusII	= "SRP-350plusII";
	private static final String SRP_352plusII	= "SRP-352plusII";
	private static final String SRP_350plusIII	= "SRP-350plusIII";
	private static final String SRP_352plusIII	= "SRP-352plusIII";
	private static final String SRP_275		= "SRP-275";
	private static final String SRP_350IIOBE= "SRP-350IIOBE";
	private static final String SRP_380		= "SRP-380";
	private static final String SRP_382		= "SRP-382";
	private static final String SRP_S300	= "SRP-S300";
	private static final String SRP_Q300	= "SRP-Q300";
	private static final String SRP_Q302	= "SRP-Q302";
	private static final String SRP_QE300	= "SRP-QE300";
	private static final String SRP_QE302	= "SRP-QE302";
	private static final String SRP_E300	= "SRP-E300";
	private static final String SRP_E302	= "SRP-E302";
	/* </Constants to be compared with the product name obtained from the printer> */
	
	/* Asset folder names */
	static final String ASSETS_RX = "rx";
	static final String ASSETS_NEC = "nec";
	static final String ASSETS_ST = "st";
	
	/* <Constants for each printing maximum area> */
	public static final int MAX_WIDTH_2INCH = 384;
	/**
	 * Widths are in dots. getMaxWidth maps each model to one of them; for example, the SPP-R400
	 * gets 832.
	 */
	public static final int MAX_WIDTH_3INCH = 512;
	public static final int MAX_WIDTH_3INCH_203DPI = 576;
	public static final int MAX_WIDTH_3INCH_203DPI_604DOT = 604;
	public static final int MAX_WIDTH_4INCH = 832;
	public static final int MAX_WIDTH_400DOT = 400;
	/* </Constants for each printing maxinum area> */
	
	/* Default printer model */
	private int mPrinterModel = 0;
	
	
	/**
	 * A null looper selects the PrinterHandler constructor without one. The handler is built first
	 * because the ConnectivityManager is given it.
	 */
	public ServiceManager(int printerObjectHashCode, Context context, Handler appliationHandler, Looper looper) {
		mContext = context;
		mApplicationHandler = appliationHandler;
		mPrinterObjectHashCode = printerObjectHashCode;
		
		if(looper == null) {
			mPrinterHandler = new PrinterHandler(this, mContext, mApplicationHandler);
		} else {
			mPrinterHandler = new PrinterHandler(this, mContext, mApplicationHandler, looper);
		}
		
		mConnectivityManager = new ConnectivityManager(mContext, mPrinterHandler);
	}
	
	int getPrinterObjectHashCode() {
		return mPrinterObjectHashCode;
	}
	
	public void connect(String macAddress, boolean secure) {
		mConnectivityManager.connect(macAddress, secure);
	}
	
	public void connect(String ip, int port, final int timeout) {
		mConnectivityManager.connect(ip, port, timeout);
		
		if(timeout > 0) {
			// A timeout of zero or less schedules nothing. Timer(true) runs the one-shot task on a
			// daemon thread, so disconnect() may run on that thread rather than the caller's.
			Timer timer = new Timer(true);
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					int currentProcess = mPrinterHandler.getCurrentProcess();
					if(D) LogService.d(TAG, "TimerTask.run() -> PrinterHandler.currentProcess: " + currentProcess);
					// 22 is the process set by executeCommand(int, byte[]) for function 22. If the
					// handler is still in it when the timeout expires, the connection is dropped.
					if(currentProcess == 22) {
						disconnect();
					}
				}
			}, timeout);
		}
	}
	
	public void connect() {
		mConnectivityManager.connect();
	}
	
	public void findUsbPrinters() {
		mConnectivityManager.findUsbPrinters();
	}
	
	public void findUsbPrintersBySerial() {
		mConnectivityManager.findUsbPrintersBySerial();
	}
	
	public void connectUsb(String serial) {
		mConnectivityManager.connectUsb(serial);
	}
	
	public void connect(UsbDevice usbDevice) {
		mConnectivityManager.connect(usbDevice);
	}
	
	public void findNetworkPrinters(int timeout) {
		mConnectivityManager.findNetworkPrinters(timeout);
	}
	
	public String getUsbSerial() {
		return mConnectivityManager.getUsbSerial();
	}
	
	public String getMacAddress() {
		return mConnectivityManager.getMacAddress();
	}
	
	public void disconnect() {
		// Model 0 and code page -1 mark both as unknown again. Until the next name is parsed,
		// getMaxWidth returns its default.
		mPrinterModel = 0;
		mCodePage = -1;
		
		mPrinterHandler.initialize();
		mConnectivityManager.disconnect();
	}

	public void shutDown() {
		disconnect();
		
		// After shutDown, any method that uses these fields throws NullPointerException, so the
		// object cannot be reused.
		mConnectivityManager = null;
		mPrinterHandler = null;
	}
	
	public void findBluetoothPrinters() {
		mConnectivityManager.findBluetoothPrinters();
	}
	
	public int getPrinterModel() {
		return mPrinterModel;
	}
	
	/**
	 * This method set printer model variable by printer name.
	 */
	boolean setPrinterModel(String productName) {
		// Constants are tried as substrings in this fixed order, and the first one found anywhere
		// in the name wins. productName must not be null. "SPP-R200III" also contains
		// "SPP-R200II", so one test covers both and the length decides. A name of 12 or more
		// characters is taken as the III model.
		if(productName.indexOf(SPP_R200II) >= 0) {
			if(productName.length() >= 12) {
				mPrinterModel = MODEL_SPP_R200III;
				if(D) LogService.d(TAG, SPP_R200II);
			} else {
				mPrinterModel = MODEL_SPP_R200II;
				if(D) LogService.d(TAG, SPP_R200III);
			}
		} else if(productName.indexOf(SPP_R300) >= 0) {
			mPrinterModel = MODEL_SPP_R300;
			if(D) LogService.d(TAG, SPP_R300);
		} else if(productName.indexOf(SPP_R310) >= 0) {
			mPrinterModel = MODEL_SPP_R310;
			if(D) LogService.d(TAG, SPP_R310);
		} else if(productName.indexOf(SPP_R318) >= 0) {
			mPrinterModel = MODEL_SPP_R318;
			if(D) LogService.d(TAG, SPP_R318);
		} else if(productName.indexOf(SPP_R400) >= 0) {
			mPrinterModel = MODEL_SPP_R400;
			if(D) LogService.d(TAG, SPP_R400);
		} else if(productName.indexOf(SPP_R410) >= 0) {
			mPrinterModel = MODEL_SPP_R410;
			if(D) LogService.d(TAG, SPP_R410);
		} else if(productName.indexOf(SPP_R418) >= 0) {
			mPrinterModel = MODEL_SPP_R418;
			if(D) LogService.d(TAG, SPP_R418);
		} else if(productName.indexOf(SPP_R210) >= 0) {
			mPrinterModel = MODEL_SPP_R210;
			if(D) LogService.d(TAG, SPP_R210);
		} else if(productName.indexOf(SPP_R220) >= 0) {
			mPrinterModel = MODEL_SPP_R220;
			if(D) LogService.d(TAG, SPP_R220);
		} else if(productName.indexOf(SRP_350IIOBE) >= 0) {
			mPrinterModel = MODEL_SRP_350IIOBE;
			if(D) LogService.d(TAG, SRP_350IIOBE);
		} else if(productName.indexOf(SRP_350II) >= 0) {
			// "SRP-350II" alone is 9 characters. A name of 11 or more selects the III model.
			if(productName.length() >= 11) {
				mPrinterModel = MODEL_SRP_350III;
				if(D) LogService.d(TAG, SRP_350III);
			} else {
				mPrinterModel = MODEL_SRP_350II;
				if(D) LogService.d(TAG, SRP_350II);
			}
		} else if(productName.indexOf(SRP_352II) >= 0) {
			if(productName.length() >= 11) {
				mPrinterModel = MODEL_SRP_352III;
				if(D) LogService.d(TAG, SRP_352III);
			} else {
				mPrinterModel = MODEL_SRP_352II;
				if(D) LogService.d(TAG, SRP_352II);
			}
		} else if(productName.indexOf(SRP_350plusII) >= 0) {
			// "SRP-350plusII" alone is 13 characters. A name of 15 or more selects plusIII.
			if(productName.length() >= 15) {
				mPrinterModel = MODEL_SRP_350plusIII;
				if(D) LogService.d(TAG, SRP_350plusIII);
			} else {
				mPrinterModel = MODEL_SRP_350plusII;
				if(D) LogService.d(TAG, SRP_350plusII);
			}
		} else if(productName.indexOf(SRP_352plusII) >= 0) {
			if(productName.length() >= 15) {
				mPrinterModel = MODEL_SRP_352plusIII;
				if(D) LogService.d(TAG, SRP_352plusIII);
			} else {
				mPrinterModel = MODEL_SRP_352plusII;
				if(D) LogService.d(TAG, SRP_352plusII);
			}
		} else if(productName.indexOf(SRP_F310) >= 0) {
			if(productName.length() >= 10) {
				mPrinterModel = MODEL_SRP_F310II;
				if(D) LogService.d(TAG, SRP_F310);
			} else {
				mPrinterModel = MODEL_SRP_F310II;
				if(D) LogService.d(TAG, SRP_F310);
			}
		} else if(productName.indexOf(SRP_F312) >= 0) {
			if(productName.length() >= 10) {
				mPrinterModel = MODEL_SRP_F312II;
				if(D) LogService.d(TAG, SRP_F312II);
			} else {
				mPrinterModel = MODEL_SRP_F312;
				if(D) LogService.d(TAG, SRP_F312);
			}
		} else if(productName.indexOf(SRP_F313II) >= 0) {
			mPrinterModel = MODEL_SRP_F313II;
			if(D) LogService.d(TAG, SRP_F313II);
		} else if(productName.indexOf(SRP_330) >= 0) {
			// "SRP-330" alone is 7 characters. A name of 9 or more selects the 330II model.
			if(productName.length() >= 9) {
				mPrinterModel = MODEL_SRP_330II;
				if(D) LogService.d(TAG, SRP_330II);
			} else {
				mPrinterModel = MODEL_SRP_330;
				if(D) LogService.d(TAG, SRP_330);
			}
		} else if(productName.indexOf(SRP_332II) >= 0) {
			mPrinterModel = MODEL_SRP_332II;
			if(D) LogService.d(TAG, SRP_332II);
		} else if(productName.indexOf(SRP_340II) >= 0) {
			mPrinterModel = MODEL_SRP_340II;
			if(D) LogService.d(TAG, SRP_340II);
		} else if(productName.indexOf(SRP_342II) >= 0) {
			mPrinterModel = MODEL_SRP_342II;
			if(D) LogService.d(TAG, SRP_342II);
		} else if(productName.indexOf(SPP_100II) >= 0) {
			mPrinterModel = MODEL_SPP_100II;
			if(D) LogService.d(TAG, SPP_100II);
		} else if(productName.indexOf(SRP_275) >= 0) {
			mPrinterModel = MODEL_SRP_275;
			if(D) LogService.d(TAG, SRP_275);
		} else if(productName.indexOf(SRP_150) >= 0) {
			mPrinterModel = MODEL_SRP_150;
			if(D) LogService.d(TAG, SRP_150);
		} else if(productName.indexOf(STP_103II) >= 0) {
			mPrinterModel = MODEL_STP_103II;
			if(D) LogService.d(TAG, STP_103II);
		} else if(productName.indexOf(SRP_380) >= 0) {
			mPrinterModel = MODEL_SRP_380;
			if(D) LogService.d(TAG, SRP_380);
		} else if(productName.indexOf(SRP_382) >= 0) {
			mPrinterModel = MODEL_SRP_382;
			if(D) LogService.d(TAG, SRP_382);
		} else if(productName.indexOf(SRP_S300) >= 0) {
			mPrinterModel = MODEL_SRP_S300;
			if(D) LogService.d(TAG, SRP_S300);
		} else if(productName.indexOf(SRP_Q300) >= 0) {
			mPrinterModel = MODEL_SRP_Q300;
			if(D) LogService.d(TAG, SRP_Q300);
		} else if(productName.indexOf(SRP_Q302) >= 0) {
			mPrinterModel = MODEL_SRP_Q302;
			if(D) LogService.d(TAG, SRP_Q302);
		} else if(productName.indexOf(SRP_QE300) >= 0) {
			mPrinterModel = MODEL_SRP_QE300;
			if(D) LogService.d(TAG, SRP_QE300);
		} else if(productName.indexOf(SRP_QE302) >= 0) {
			mPrinterModel = MODEL_SRP_QE302;
			if(D) LogService.d(TAG, SRP_QE302);
		} else if(productName.indexOf(SRP_E300) >= 0) {
			mPrinterModel = MODEL_SRP_E300;
			if(D) LogService.d(TAG, SRP_E300);
		} else if(productName.indexOf(SRP_E302) >= 0) {
			mPrinterModel = MODEL_SRP_E302;
			if(D) LogService.d(TAG, SRP_E302);
		} else {
			// An unrecognised name returns false and leaves the previous model in place. After a
			// disconnect that model is 0.
			return false;
		}
		
		return true;
	}
	
	/**
	 * This method return the maximum printing area of the printer model.
	 * 
	 * @param n/a
	 * @return int
	 */
	public int getMaxWidth() {
		// Unknown models, including 0 after a disconnect, get the 2-inch width of 384.
		int maxWidth;
		
		switch(mPrinterModel) {
		case ServiceManager.MODEL_SPP_100II:
		case ServiceManager.MODEL_SPP_R210:
		case ServiceManager.MODEL_SPP_R220:
		case ServiceManager.MODEL_SPP_R200II:
		case ServiceManager.MODEL_SPP_R200III:
		case ServiceManager.MODEL_STP_103II:
		case ServiceManager.MODEL_SRP_150:
			maxWidth = ServiceManager.MAX_WIDTH_2INCH;
			break;
			
		case ServiceManager.MODEL_SPP_R300:
		case ServiceManager.MODEL_SPP_R310:
		case ServiceManager.MODEL_SPP_R318:
			maxWidth = ServiceManager.MAX_WIDTH_3INCH_203DPI;
			break;
			
		case ServiceManager.MODEL_SPP_R400:
		case ServiceManager.MODEL_SPP_R410:
		case ServiceManager.MODEL_SPP_R418:
			maxWidth = ServiceManager.MAX_WIDTH_4INCH;
			break;
			
		case ServiceManager.MODEL_SRP_F310II:
		case ServiceManager.MODEL_SRP_330II:
		case ServiceManager.MODEL_SRP_332II:
		case ServiceManager.MODEL_SRP_340II:
		case ServiceManager.MODEL_SRP_350II:
		case ServiceManager.MODEL_SRP_350III:
		case ServiceManager.MODEL_SRP_350IIOBE:
		case ServiceManager.MODEL_SRP_350plusII:
		case ServiceManager.MODEL_SRP_350plusIII:
		case ServiceManager.MODEL_SRP_380:
		case ServiceManager.MODEL_SRP_S300:
		case ServiceManager.MODEL_SRP_Q300:
		case ServiceManager.MODEL_SRP_QE300:
		case ServiceManager.MODEL_SRP_E300:
			maxWidth = ServiceManager.MAX_WIDTH_3INCH;
			break;
			
		case ServiceManager.MODEL_SRP_F312:
		case ServiceManager.MODEL_SRP_F312II:
		case ServiceManager.MODEL_SRP_342II:
		case ServiceManager.MODEL_SRP_352II:
		case ServiceManager.MODEL_SRP_352III:
		case ServiceManager.MODEL_SRP_352plusII:
		case ServiceManager.MODEL_SRP_352plusIII:
		case ServiceManager.MODEL_SRP_382:
		case ServiceManager.MODEL_SRP_Q302:
		case ServiceManager.MODEL_SRP_QE302:
		case ServiceManager.MODEL_SRP_E302:
			maxWidth = ServiceManager.MAX_WIDTH_3INCH_203DPI;
			break;
			
		case ServiceManager.MODEL_SRP_330:
		case ServiceManager.MODEL_SRP_F310:
			maxWidth = ServiceManager.MAX_WIDTH_3INCH;
			break;
			
		case ServiceManager.MODEL_SRP_F313II:
			maxWidth = ServiceManager.MAX_WIDTH_3INCH_203DPI_604DOT;
			break;
			
		case ServiceManager.MODEL_SRP_275:
			maxWidth = ServiceManager.MAX_WIDTH_400DOT;
			break;
			
		default:
			maxWidth = ServiceManager.MAX_WIDTH_2INCH;
			break;
		}
		
		return maxWidth;
	}
	
	/**
	 * This method return the code page set on the printer.
	 * 
	 * @param n/a
	 * @return int
	 */
	public int getCodePage() {
		if(D) LogService.d(TAG, "getCodePage(): "+mCodePage);
		return mCodePage;
	}
	
	/**
	 * This method set the code page of the printer from application.
	 * 
	 * @param codePage
	 * @return n/a
	 */
	public void setCodePage(int codePage) {
		if(D) LogService.d(TAG, "setCodePage("+mCodePage);
		mCodePage = codePage;
	}
	
	int getPrintSpeed() {
		return mPrintSpeed;
	}
	
	void setPrintSpeed(int printSpeed) {
		mPrintSpeed = printSpeed;
	}
	
	int getPrintDensity() {
		return mPrintDensity;
	}
	
	void setPrintDenstiy(int printDenstiy) {
		mPrintDensity = printDenstiy;
	}
	
	/**
	 * 커맨드를 실행하는 메소드 입니다.
	 * 
	 * @param out
	 */
	public void executeCommand(byte[] out, boolean isDiscovery) {
		if(D) LogService.d(TAG, "executeCommand( out : ["+out.length+"] "+(new String(out)));
		
		if(out != null) {
			// An exact match of the initialization command resets the handler's process to 0
			// before the bytes are written.
			if(Arrays.equals(out, Command.INITIALIZATION)) {
				mPrinterHandler.setCurrentProcess(0);
			}
			
			mConnectivityManager.write(out);

			if(isDiscovery == true)
			{
				// Process 1 is set only after the caller's bytes are sent. The manufacturer query
				// that follows is then handled under process 1.
				mPrinterHandler.setCurrentProcess(1);

				mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
			}
		}
	}
	
	public void executeCommand(int printerFunction, byte[] out) {
		switch(printerFunction) {
		case 9:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
			mPrinterHandler.setCurrentProcess(printerFunction);
			mConnectivityManager.write(out);
			// falls through to the file check below
			
		case 21:
			// Reached for 21 and by fall-through from the functions above, after their write. The
			// bytes are read back as a string in the platform charset and treated as a file path
			// only if it ends in "bin" or "fls". Otherwise nothing more happens.
			String data = new String(out);
			if(data.endsWith("bin") || data.endsWith("fls")) {
				File file = new File(data);
				
				InputStream is = null;
				int size = 0;
				try {
					is = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A missing file is reported to the application as message 13, carrying the
					// printer object's hash code. The break leaves the switch with no file data
					// written.
					mApplicationHandler.obtainMessage(13, getPrinterObjectHashCode()).sendToTarget();
					break;
				}
				
				try {
					// available() gives the size of the array, which is filled by a single read
					// call.
					size = is.available();
				} catch(IOException e) {
					e.printStackTrace();
					try {
						is.close();
					} catch(IOException e1) {
						e1.printStackTrace();
					}
					break;
				}
				
				byte[] binaryArray = new byte[size];
				try {
					is.read(binaryArray);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				mConnectivityManager.write(binaryArray);
				// Process 21 is set only after the file bytes have been written.
				mPrinterHandler.setCurrentProcess(21);
			} else {
				break;
			}
			
			break;
			
		case 19:
			mPrinterHandler.setCurrentProcess(printerFunction);
			// 19 and 20 each follow the caller's bytes with a manufacturer query under the same
			// process.
			mConnectivityManager.write(out);
			
			mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
			break;
			
		case 20:
			mPrinterHandler.setCurrentProcess(printerFunction);
			mConnectivityManager.write(out);
			
			mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
			break;
			
		case 22:
			mPrinterHandler.setCurrentProcess(printerFunction);
			mConnectivityManager.write(out);
			break;
		}
	}
	
	/**
	 * 커맨드를 실행하는 메소드 입니다. 
	 * 
	 * @param func
	 * @param argument
	 */
	public void executeCommand(final int func, final int argument) {
		byte[] commandBytes = null;
		ByteBuffer commandBuffer = null;
		int size;
		
		/* 지정된 기능에따라 명령어를 구성하고 커맨드를 실행합니다. */
		switch(func) {
		case 3:
			mPrinterHandler.setCurrentProcess(3);
			
			mConnectivityManager.write(Command.REAL_TIME_OFF_LINE_STATUS);
			break;
			
		case 4:
			mPrinterHandler.setCurrentProcess(4);
			
			mConnectivityManager.write(Command.REAL_TIME_PAPER_ROLL_SENSOR_STATUS);
			break;
			
		case 7:
		case 8:
		case 25:
			mPrinterHandler.setCurrentProcess(func);
			
			mConnectivityManager.write(Command.REAL_TIME_TPH_POWER_STATUS);
			break;
			
		case 10:
			mCodePage = argument;
			// The code page is stored even when it is above 47, but only values up to 47 are sent.
			// It goes out as one byte; for example, 16 appends 0x10 to CHARACTER_CODE_PAGE.
			if(mCodePage <= 47) {
				commandBuffer = ByteBuffer.allocate(Command.CHARACTER_CODE_PAGE.length + 1);
				commandBuffer.put(Command.CHARACTER_CODE_PAGE);
				commandBuffer.put((byte) mCodePage);
				commandBytes = commandBuffer.array();
				mConnectivityManager.write(commandBytes);
			}
			break;
			
		case 13:
			mPrinterHandler.setCurrentProcess(13);
			
			mConnectivityManager.write(Command.PRINTER_ID_CODE_PAGE);
			break;
			
		case 14:
		case 15:
		case 16:
		case 17:
			// All four functions send the same command with a trailing 1. Only 15 and 17 keep
			// their argument, as print speed and print density; 14 and 16 ignore it.
			commandBuffer = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1);
			commandBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
			commandBuffer.put((byte) 1);
			
			switch(func) {
			case 15:
				mPrintSpeed = argument;
				break;
			case 17:
				mPrintDensity = argument;
				break;
			}
			
			commandBytes = commandBuffer.array();
			// The process is set before the write, so the reply is read under this function.
			mPrinterHandler.setCurrentProcess(func);
			mConnectivityManager.write(commandBytes);
			break;
			
		case 11:
			switch(mPrinterModel) {
			case MODEL_SRP_330:
			case MODEL_SRP_380:
			case MODEL_SRP_382:
			case MODEL_SPP_100II:
			case MODEL_STP_103II:
			case MODEL_SRP_330II:
			case MODEL_SRP_332II:
			case MODEL_SRP_340II:
			case MODEL_SRP_342II:
			case MODEL_SRP_350II:
			case MODEL_SRP_350III:
			case MODEL_SRP_352III:
			case MODEL_SRP_350IIOBE:
			case MODEL_SRP_E300:
			case MODEL_SRP_E302:
			case MODEL_SRP_F310:
			case MODEL_SRP_F312:
			case MODEL_SRP_Q300:
			case MODEL_SRP_Q302:
			case MODEL_SRP_S300:
			case MODEL_SRP_350plusII:
			case MODEL_SRP_350plusIII:
			case MODEL_SRP_352plusII:
			case MODEL_SRP_352plusIII:
			case MODEL_SRP_F310II:
			case MODEL_SRP_F312II:
			case MODEL_SRP_F313II:
			case MODEL_SRP_QE300:
			case MODEL_SRP_QE302:
				// The code page is taken over only when the "rx" asset folder lists at least one
				// entry. The break inside the try leaves only the model switch.
				AssetManager assetManager = mContext.getAssets();
				try {
					String[] fontList = assetManager.list(ASSETS_RX);
					if(fontList.length > 0) {
						mCodePage = argument;
						mPrinterHandler.setCurrentProcess(func);
						mConnectivityManager.write(Command.MEMORY_SWITCH_SETTING_FUNCTION1);
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				/* No font assets for this model: report the failure to the application */
				mApplicationHandler.obtainMessage(3, 11, -1, getPrinterObjectHashCode()).sendToTarget();
				break;
				
			default:
				// Models not listed get the same message as an empty asset folder: what 3, arg1
				// 11, arg2 -1.
				mApplicationHandler.obtainMessage(3, 11, -1, getPrinterObjectHashCode()).sendToTarget();
				break;
			}
			break;
			
		case 18:
			mPrinterHandler.setCurrentProcess(18);
			
			mConnectivityManager.write(Command.NV_IMAGE_KEY_CODE_LIST);
			break;
			
		/* the next function is for the SRP-275 model */
		case 26:
			// For any other model, 26 and 27 write nothing and send no message.
			if(mPrinterModel == ServiceManager.MODEL_SRP_275) {
				mPrinterHandler.setCurrentProcess(26);
				mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_2);
			}
			break;
			
		case 27:
			if(mPrinterModel == ServiceManager.MODEL_SRP_275) {
				mCodePage = argument;
				mPrinterHandler.setCurrentProcess(27);
				mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_8);
			}
			break;
		case 28:
			mPrinterHandler.setCurrentProcess(28);
			mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION1);
			break;
		case 29:
			mPrinterHandler.setCurrentProcess(29);
			mConnectivityManager.write(Command.BATTERY_STATUS);
			break;
		case 30:
			mPrinterHandler.setCurrentProcess(30);
			mConnectivityManager.write(Command.MSR_SETTING_VALUE);
			break;
		case 31:
			mPrinterHandler.setCurrentProcess(31);
			mConnectivityManager.write(Command.REAL_TIME_RECEIVE_BUFFER_DATA_SIZE);
			break;
			
		case 24:
			mPrinterHandler.setCurrentProcess(24);
			mConnectivityManager.write(Command.GET_POWER_SAVING_TIME_STATUS);
			break;
		case 32:
			int time = 0;
			// Models not listed keep time 0.
			switch(mPrinterModel) {
			case MODEL_STP_103II:
				time = 0x01;
				break;
			case MODEL_SRP_150:
				time = 0x38;
				break;
			case MODEL_SRP_F310:
			case MODEL_SRP_F312:
				time = 0x38;
				break;
			case MODEL_SRP_350II:
				time = 0x38;
				break;
			}
			/* Models without a pulse time use the plain drawer command, the others the real-time one. */
			if(time == 0) {
				// The trailing byte here is always 0. Argument 0 selects pin 2; any other value
				// selects pin 5.
				commandBuffer = ByteBuffer.allocate(Command.DRAWER_CONNECTOR_PIN2.length + 1);
				
				if(argument == 0) {
					commandBuffer.put(Command.DRAWER_CONNECTOR_PIN2);
				} else {
					commandBuffer.put(Command.DRAWER_CONNECTOR_PIN5);
				}
				commandBuffer.put((byte) time);
				commandBytes = commandBuffer.array();
				
				mConnectivityManager.write(commandBytes);
			} else if(time > 0) {
				commandBuffer = ByteBuffer.allocate(Command.DRAWER_CONNECTOR_PIN2_REALTIME.length + 1);
				
				if(argument == 0) {
					commandBuffer.put(Command.DRAWER_CONNECTOR_PIN2_REALTIME);
				} else {
					commandBuffer.put(Command.DRAWER_CONNECTOR_PIN5_REALTIME);
				}
				// For the STP-103II this appends 0x01.
				commandBuffer.put((byte) time);
				commandBytes = commandBuffer.array();
				
				mConnectivityManager.write(commandBytes);
			}
			break;
			
		case 5:
			byte[] infoByte = Command.PRINTER_ID_MODEL_ID;
			size = infoByte.length;
			
			commandBuffer = ByteBuffer.allocate(size);
			switch(argument) {
			/* Model ID */
			case 1:
				// wrap shares the Command array, so array() below hands the constant itself to
				// write().
				commandBuffer = ByteBuffer.wrap(Command.PRINTER_ID_MODEL_ID);
				break;
				
			/* Type ID */
			case 2:
				commandBuffer = ByteBuffer.wrap(Command.PRINTER_ID_TYPE_ID);
				break;
				
			/* Feature ID */
			case 3:
				commandBuffer = ByteBuffer.wrap(Command.PRINTER_ID_FEATURE_ID);
				break;
				
			/* Firmware Version */
			case 65:
				commandBuffer = ByteBuffer.wrap(Command.PRINTER_ID_FIRMWARE_VERSION);
				break;
				
			/* Printer Model */
			case 67:
				commandBuffer = ByteBuffer.wrap(Command.PRINTER_ID_PRINTER_MODEL);
				break;
				
			/* Manufacturer */
			case 66:
				commandBuffer = ByteBuffer.wrap(Command.PRINTER_ID_MANUFACTURER);
				break;
				
			/* Product Serial */
			case 68:
				commandBuffer = ByteBuffer.wrap(Command.PRINTER_ID_PRODUCT_SERIAL);
				break;
				
			/* Code Page */
			case 69:
				commandBuffer = ByteBuffer.wrap(Command.PRINTER_ID_CODE_PAGE);
				break;
				
			default:
				break;
			}
			
			commandBytes = commandBuffer.array();
			
			mPrinterHandler.setCurrentProcess(5);
			mConnectivityManager.write(commandBytes);
			break;
		}
			
	}
}
