/*
 * Sits between the public printer object and the transport. It passes connection, discovery and
 * disconnect requests to a ConnectivityManager, and turns numeric request codes into command bytes
 * that it writes through that manager. Before writing a request that expects a reply, it usually
 * stores the request code in the PrinterHandler as the current process, so the handler can tell
 * what an incoming reply answers. It also keeps per-connection state: the model matched from a
 * name string by setPrinterModel, plus the code page, print speed and density. disconnect resets
 * the model and code page, and the model then decides widths, bitmap mode and which model-gated
 * commands are sent.
 */
package com.bixolon.printer.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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

public final class ServiceManager {

    public static final String TAG = "ServiceManager"; //$NON-NLS-1$
    public static final boolean D = BixolonPrinter.D;

    /**
     * Name fragments that setPrinterModel looks for with indexOf. A model string only has to
     * contain one of them, so the order of the checks matters wherever one name contains another.
     */
    private static final String SPP_100II = "SPP-100II"; //$NON-NLS-1$
    private static final String STP_103II = "STP-103II"; //$NON-NLS-1$
    private static final String SPP_R200II = "SPP-R200II"; //$NON-NLS-1$
    private static final String SPP_R200III = "SPP-R200III"; //$NON-NLS-1$
    private static final String SPP_R210 = "SPP-R210"; //$NON-NLS-1$
    private static final String SPP_R220 = "SPP-R220"; //$NON-NLS-1$
    private static final String SPP_R300 = "SPP-R300"; //$NON-NLS-1$
    private static final String SPP_R310 = "SPP-R310"; //$NON-NLS-1$
    private static final String SPP_R318 = "SPP-R318"; //$NON-NLS-1$
    private static final String SPP_R400 = "SPP-R400"; //$NON-NLS-1$
    private static final String SPP_R410 = "SPP-R410"; //$NON-NLS-1$
    private static final String SPP_R418 = "SPP-R418"; //$NON-NLS-1$
    private static final String SRP_F310 = "SRP-F310"; //$NON-NLS-1$
    private static final String SRP_F312 = "SRP-F312"; //$NON-NLS-1$
    private static final String SRP_F310II = "SRP-F310II"; //$NON-NLS-1$
    private static final String SRP_F312II = "SRP-F312II"; //$NON-NLS-1$
    private static final String SRP_F313II = "SRP-F313II"; //$NON-NLS-1$
    private static final String SRP_330 = "SRP-330"; //$NON-NLS-1$
    private static final String SRP_330II = "SRP-330II"; //$NON-NLS-1$
    private static final String SRP_332II = "SRP-332II"; //$NON-NLS-1$
    private static final String SRP_340II = "SRP-340II"; //$NON-NLS-1$
    private static final String SRP_342II = "SRP-342II"; //$NON-NLS-1$
    private static final String SRP_350II = "SRP-350II"; //$NON-NLS-1$
    private static final String SRP_352II = "SRP-352II"; //$NON-NLS-1$
    private static final String SRP_350III = "SRP-350III"; //$NON-NLS-1$
    private static final String SRP_352III = "SRP-352III"; //$NON-NLS-1$
    private static final String SRP_350plusII = "SRP-350plusII"; //$NON-NLS-1$
    private static final String SRP_352plusII = "SRP-352plusII"; //$NON-NLS-1$
    private static final String SRP_350plusIII = "SRP-350plusIII"; //$NON-NLS-1$
    private static final String SRP_352plusIII = "SRP-352plusIII"; //$NON-NLS-1$
    private static final String SRP_350IIOBE = "SRP-350IIOBE"; //$NON-NLS-1$
    private static final String SRP_150 = "SRP-150"; //$NON-NLS-1$
    private static final String SRP_275 = "SRP-275"; //$NON-NLS-1$
    private static final String SRP_380 = "SRP-380"; //$NON-NLS-1$
    private static final String SRP_382 = "SRP-382"; //$NON-NLS-1$
    private static final String SRP_S300 = "SRP-S300"; //$NON-NLS-1$
    private static final String SRP_Q300 = "SRP-Q300"; //$NON-NLS-1$
    private static final String SRP_Q302 = "SRP-Q302"; //$NON-NLS-1$
    private static final String SRP_QE300 = "SRP-QE300"; //$NON-NLS-1$
    private static final String SRP_QE302 = "SRP-QE302"; //$NON-NLS-1$
    private static final String SRP_E300 = "SRP-E300"; //$NON-NLS-1$
    private static final String SRP_E302 = "SRP-E302"; //$NON-NLS-1$

    /**
     * Internal ids stored in mPrinterModel once setPrinterModel matches a name. The value 0, set
     * at construction and by disconnect, equals none of them, so every switch on the model falls
     * to its default branch or skips model-gated commands.
     */
    static final int MODEL_SPP_100II = 1002;
    static final int MODEL_STP_103II = 1032;
    static final int MODEL_SPP_R200II = 2002;
    static final int MODEL_SPP_R200III = 2003;
    static final int MODEL_SPP_R210 = 210;
    static final int MODEL_SPP_R220 = 220;
    static final int MODEL_SPP_R300 = 300;
    static final int MODEL_SPP_R310 = 310;
    static final int MODEL_SPP_R318 = 318;
    static final int MODEL_SPP_R400 = 400;
    static final int MODEL_SPP_R410 = 410;
    static final int MODEL_SPP_R418 = 418;
    static final int MODEL_SRP_F310 = 70310;
    static final int MODEL_SRP_F312 = 70312;
    static final int MODEL_SRP_F310II = 703102;
    static final int MODEL_SRP_F312II = 703122;
    static final int MODEL_SRP_F313II = 703132;
    static final int MODEL_SRP_330 = 330;
    static final int MODEL_SRP_330II = 3302;
    static final int MODEL_SRP_332II = 3322;
    static final int MODEL_SRP_340II = 3402;
    static final int MODEL_SRP_342II = 3422;
    static final int MODEL_SRP_350II = 3502;
    static final int MODEL_SRP_352II = 3522;
    static final int MODEL_SRP_350III = 3503;
    static final int MODEL_SRP_352III = 3523;
    static final int MODEL_SRP_350plusII = 350432;
    static final int MODEL_SRP_352plusII = 352432;
    static final int MODEL_SRP_350plusIII = 350433;
    static final int MODEL_SRP_352plusIII = 352433;
    static final int MODEL_SRP_350IIOBE = 35025;
    static final int MODEL_SRP_150 = 150;
    static final int MODEL_SRP_275 = 275;
    static final int MODEL_SRP_380 = 380;
    static final int MODEL_SRP_382 = 382;
    static final int MODEL_SRP_S300 = 83300;
    static final int MODEL_SRP_Q300 = 81300;
    static final int MODEL_SRP_Q302 = 81302;
    static final int MODEL_SRP_QE300 = 8169300;
    static final int MODEL_SRP_QE302 = 8169302;
    static final int MODEL_SRP_E300 = 69300;
    static final int MODEL_SRP_E302 = 69302;

    /**
     * Asset folder names. Only ASSETS_RX is read in this class: the double-byte font request lists
     * that folder to check that font files are bundled before it sends anything.
     */
    static final String ASSETS_RX = "rx";
    static final String ASSETS_NEC = "nec";
    static final String ASSETS_ST = "st";

    /**
     * Sent as the message object with each application message raised here, so the receiver can
     * tell which printer object the message belongs to.
     */
    private final int mPrinterObjectHashCode;
    /**
     * 0 until setPrinterModel matches a name, and reset to 0 by disconnect.
     */
    private int mPrinterModel = 0;
    private Context mContext;
    private Handler mApplicationHandler;
    private PrinterHandler mPrinterHandler;
    private ConnectivityManager mConnectivityManager;

    /**
     * Values returned by getMaxWidth, chosen by model group. MAX_WIDTH_2INCH is also the fallback
     * when the model is unknown or 0.
     */
    public static final int MAX_WIDTH_2INCH = 384;
    public static final int MAX_WIDTH_3INCH = 512;
    public static final int MAX_WIDTH_4INCH = 832;
    public static final int MAX_WIDTH_3INCH_203DPI = 576;
    public static final int MAX_WIDTH_400DOT = 400;
    public static final int MAX_WIDTH_3INCH_203DPI_604DOT = 604;

    /**
     * -1 means no code page has been set; disconnect restores -1. It is written by setCodePage, by
     * the single-byte and double-byte font requests and by the SRP-275 code page request.
     */
    private int mCodePage = -1;
    /**
     * Written by setPrintSpeed and by PROCESS_SET_PRINT_SPEED; since the field is private, it is
     * read back only through getPrintSpeed.
     */
    private int mPrintSpeed;
    private int mPrintDensity;

    /**
     * Constructor. This initializes this class and the connectivity manager.
     * 
     * @param hashCode
     *            hash code of the printer object.
     * @param context
     *            The Context of this library.
     * @param applicationHandler
     *            The handler used to communicate with the application.
     * @param looper
     *            The looper for the printer handler, or null to use the
     *            default one.
     */
    public ServiceManager(int hashCode, Context context,
            Handler applicationHandler, Looper looper) {
        mContext = context;
        mApplicationHandler = applicationHandler;
        mPrinterObjectHashCode = hashCode;

        // A null looper selects the PrinterHandler constructor without one. The handler is created
        // before the ConnectivityManager because that manager's constructor takes the handler
        // instance.
        if (looper == null)
            mPrinterHandler = new PrinterHandler(this, mContext,
                    mApplicationHandler);
        else
            mPrinterHandler = new PrinterHandler(this, mContext,
                    mApplicationHandler, looper);

        mConnectivityManager = new ConnectivityManager(mContext, mPrinterHandler);
    }

    /**
     * Used as the message object for application messages, such as MESSAGE_ERROR_INVALID_ARGUMENT
     * during firmware update and MESSAGE_WRITE in the double-byte font request.
     */
    int getPrinterObjectHashCode() {
        return mPrinterObjectHashCode;
    }
    /***************************************************************************************
     * Connectivity
     ***************************************************************************************/
    /**
     * Connects to the given connectable device.
     * 
     * @param address
     *            A string containing the address of the connectable device to
     *            connect to.
     * @param secure
     *            A boolean value which indicates whether a RFCOMM socket for a
     *            Bluetooth connection is a secure socket or not.
     */
    public void connect(String address, boolean secure) {
        mConnectivityManager.connect(address, secure);
    }

    /**
     * Connects to the Bluetooth device at the given address with an insecure RFCOMM socket.
     */
    public void connect(String address) {
        connect(address, false);
    }

    /**
     * Opens a network connection and, for a positive connectTimeout in milliseconds, adds a
     * one-shot check that runs when that time is up. A timeout of 0 or less schedules nothing. For
     * example, a connectTimeout of 5000 runs the check 5000 ms after this call, whatever state the
     * connection has reached by then.
     */
    public void connect(String host, int port, final int connectTimeout) {
        mConnectivityManager.connect(host, port, connectTimeout);

        if (connectTimeout > 0) {
            // true makes the timer thread a daemon, so it does not keep the process alive. Each
            // call with a positive timeout creates its own timer, which holds a single task.
            Timer timer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, not the caller's. Only PROCESS_CONNECTED at
                    // expiry triggers a disconnect; any other value, or a shutDown before it,
                    // leaves the connection alone.
                    PrinterHandler printerHandler = mPrinterHandler;
                    // Because the field is copied into a local first, a shutDown that clears
                    // mPrinterHandler after this check cannot make the following call dereference
                    // null.
                    if (printerHandler == null)
                        return;
                    int currentProcess = printerHandler.getCurrentProcess();
                    if (D)
                        Log.d(TAG, "TimerTask.run() -> PrinterHandler.currentProcess: "
                                + currentProcess);

                    // Still connecting when the timeout expires
                    if (currentProcess == BixolonPrinter.PROCESS_CONNECTED)
                        disconnect();
                }
            };

            timer.schedule(task, connectTimeout);
        }
    }

    public void connect() {
        mConnectivityManager.connect();
    }

    /**
     * These discovery and USB methods pass straight to the ConnectivityManager. They return
     * nothing, so whatever they find does not come back through this class.
     */
    public void findUsbPrinters() {
        mConnectivityManager.findUsbPrinters();
    }

    public void findUsbPrintersBySerial() {
        mConnectivityManager.findUsbPrintersBySerial();
    }

    public void connectUsb(String serial) {
        mConnectivityManager.connectUsb(serial);
    }

    public void connect(UsbDevice device) {
        mConnectivityManager.connect(device);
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

    /**
     * Disconnects.
     */
    public void disconnect() {
        // The model and code page are cleared first, so that getMaxWidth, getBitmapMode and the
        // model-gated commands see no model after a disconnect. The handler is then reset before
        // the link is closed.
        mPrinterModel = 0;
        mCodePage = -1;
        mPrinterHandler.initialize();
        mConnectivityManager.disconnect();
    }

    /**
     * After this call mConnectivityManager and mPrinterHandler are null. Every later call that
     * reaches them throws NullPointerException, except the connect timer task, which checks for
     * null first.
     */
    public void shutDown() {
        disconnect();

        mConnectivityManager = null;
        mPrinterHandler = null;
    }

    /***************************************************************************************
     * Bluetooth printer list
     ***************************************************************************************/
    /**
     * Finds Bluetooth printers.
     */
    public void findBluetoothPrinters() {
        mConnectivityManager.findBluetoothPrinters();
    }

    /***************************************************************************************
     * Printer model
     ***************************************************************************************/
    /**
     * Returns the model of the connected printer.
     * 
     * @return The model of the connected printer.
     */
    public int getPrinterModel() {
        return mPrinterModel;
    }

    /**
     * Maintains the model of the connected printer.
     * 
     * @param model
     *            The model name of the connected printer.
     * @return true if the model name is known.
     */
    boolean setPrinterModel(String model) {
        // The checks run top to bottom and the first name found anywhere in model wins.
        // "SRP-350IIOBE" contains "SRP-350II", so if its own check did not come first it would
        // reach the 350II branch and become MODEL_SRP_350III (its length is 12, which is at least
        // 11). model must not be null, because indexOf is called on it directly.
        if (model.indexOf(SPP_R200II) >= 0) {
            // Characters after the matched name decide the generation. "SPP-R200II" alone is 10
            // characters and gives MODEL_SPP_R200II; any string of 12 or more characters
            // containing it gives MODEL_SPP_R200III.
            if (model.length() >= 12) {
                mPrinterModel = MODEL_SPP_R200III;
                if (D)
                    Log.d(TAG, SPP_R200II);
            } else {
                mPrinterModel = MODEL_SPP_R200II;
                if (D)
                    Log.d(TAG, SPP_R200III);
            }
            return true;
        } else if (model.indexOf(SPP_R300) >= 0) {
            mPrinterModel = MODEL_SPP_R300;
            if (D)
                Log.d(TAG, SPP_R300);
            return true;
        } else if (model.indexOf(SPP_R310) >= 0) {
            mPrinterModel = MODEL_SPP_R310;
            if (D)
                Log.d(TAG, SPP_R310);
            return true;
        } else if (model.indexOf(SPP_R318) >= 0) {
            mPrinterModel = MODEL_SPP_R318;
            if (D)
                Log.d(TAG, SPP_R318);
            return true;
        } else if (model.indexOf(SPP_R400) >= 0) {
            mPrinterModel = MODEL_SPP_R400;
            if (D)
                Log.d(TAG, SPP_R400);
            return true;
        } else if (model.indexOf(SPP_R410) >= 0) {
            mPrinterModel = MODEL_SPP_R410;
            if (D)
                Log.d(TAG, SPP_R410);
            return true;
        } else if (model.indexOf(SPP_R418) >= 0) {
            mPrinterModel = MODEL_SPP_R418;
            if (D)
                Log.d(TAG, SPP_R418);
            return true;
        } else if (model.indexOf(SPP_R210) >= 0) {
            mPrinterModel = MODEL_SPP_R210;
            if (D)
                Log.d(TAG, SPP_R210);
            return true;
        } else if (model.indexOf(SPP_R220) >= 0) {
            mPrinterModel = MODEL_SPP_R220;
            if (D)
                Log.d(TAG, SPP_R220);
            return true;
        } else if (model.indexOf(SRP_350IIOBE) >= 0) {
            mPrinterModel = MODEL_SRP_350IIOBE;
            if (D)
                Log.d(TAG, SRP_350IIOBE);
            return true;
        } else if (model.indexOf(SRP_350II) >= 0) {
            // The same length test as above. "SRP-350II" is 9 characters, and a string of 11 or
            // more containing it gives MODEL_SRP_350III; MODEL_SRP_352III is chosen the same way
            // below.
            if (model.length() >= 11) {
                mPrinterModel = MODEL_SRP_350III;
                if (D)
                    Log.d(TAG, SRP_350III);
            } else {
                mPrinterModel = MODEL_SRP_350II;
                if (D)
                    Log.d(TAG, SRP_350II);
            }
            return true;
        } else if (model.indexOf(SRP_352II) >= 0) {
            if (model.length() >= 11) {
                mPrinterModel = MODEL_SRP_352III;
                if (D)
                    Log.d(TAG, SRP_352III);
            } else {
                mPrinterModel = MODEL_SRP_352II;
                if (D)
                    Log.d(TAG, SRP_352II);
            }
            return true;
        } else if (model.indexOf(SRP_350plusII) >= 0) {
            // "SRP-350plusII" is 13 characters, and 15 or more gives MODEL_SRP_350plusIII. This
            // name does not contain "SRP-350II", so the earlier branch does not take it.
            if (model.length() >= 15) {
                mPrinterModel = MODEL_SRP_350plusIII;
                if (D)
                    Log.d(TAG, SRP_350plusIII);
            } else {
                mPrinterModel = MODEL_SRP_350plusII;
                if (D)
                    Log.d(TAG, SRP_350plusII);
            }
            return true;
        } else if (model.indexOf(SRP_352plusII) >= 0) {
            if (model.length() >= 15) {
                mPrinterModel = MODEL_SRP_352plusIII;
                if (D)
                    Log.d(TAG, SRP_352plusIII);
            } else {
                mPrinterModel = MODEL_SRP_352plusII;
                if (D)
                    Log.d(TAG, SRP_352plusII);
            }
            return true;
        } else if (model.indexOf(SRP_F310) >= 0) {
            // 10 or more characters selects SRP-F310II, and "SRP-F310" is 8.
            if (model.length() >= 10) {
                mPrinterModel = MODEL_SRP_F310II;
                if (D)
                    Log.d(TAG, SRP_F310II);
            } else {
                mPrinterModel = MODEL_SRP_F310;
                if (D)
                    Log.d(TAG, SRP_F310);
            }
            return true;
        } else if (model.indexOf(SRP_F312) >= 0) {
            if (model.length() >= 10) {
                mPrinterModel = MODEL_SRP_F312II;
                if (D)
                    Log.d(TAG, SRP_F312II);
            } else {
                mPrinterModel = MODEL_SRP_F312;
                if (D)
                    Log.d(TAG, SRP_F312);
            }
            return true;
        } else if (model.indexOf(SRP_F313II) >= 0) {
            mPrinterModel = MODEL_SRP_F313II;
            if (D)
                Log.d(TAG, SRP_F313II);
            return true;
        } else if (model.indexOf(SRP_330) >= 0) {
            // "SRP-330" is 7 characters and "SRP-330II" is 9, so the longer name meets the
            // 9-character threshold and gives MODEL_SRP_330II. "SRP-332II" does not contain
            // "SRP-330" and is caught by its own check below.
            if (model.length() >= 9) {
                mPrinterModel = MODEL_SRP_330II;
                if (D)
                    Log.d(TAG, SRP_330II);
            } else {
                mPrinterModel = MODEL_SRP_330;
                if (D)
                    Log.d(TAG, SRP_330);
            }
            return true;
        } else if (model.indexOf(SRP_332II) >= 0) {
            mPrinterModel = MODEL_SRP_332II;
            if (D)
                Log.d(TAG, SRP_332II);
            return true;
        } else if (model.indexOf(SRP_340II) >= 0) {
            mPrinterModel = MODEL_SRP_340II;
            if (D)
                Log.d(TAG, SRP_340II);
            return true;
        } else if (model.indexOf(SRP_342II) >= 0) {
            mPrinterModel = MODEL_SRP_342II;
            if (D)
                Log.d(TAG, SRP_342II);
            return true;
        } else if (model.indexOf(SPP_100II) >= 0) {
            mPrinterModel = MODEL_SPP_100II;
            if (D)
                Log.d(TAG, SPP_100II);
            return true;
        } else if (model.indexOf(SRP_275) >= 0) {
            mPrinterModel = MODEL_SRP_275;
            if (D)
                Log.d(TAG, SRP_275);
            return true;
        } else if (model.indexOf(SRP_150) >= 0) {
            mPrinterModel = MODEL_SRP_150;
            if (D)
                Log.d(TAG, SRP_150);
            return true;
        } else if (model.indexOf(STP_103II) >= 0) {
            mPrinterModel = MODEL_STP_103II;
            if (D)
                Log.d(TAG, STP_103II);
            return true;
        } else if (model.indexOf(SRP_380) >= 0) {
            mPrinterModel = MODEL_SRP_380;
            if (D)
                Log.d(TAG, SRP_380);
            return true;
        } else if (model.indexOf(SRP_382) >= 0) {
            mPrinterModel = MODEL_SRP_382;
            if (D)
                Log.d(TAG, SRP_382);
            return true;

        } else if (model.indexOf(SRP_S300) >= 0) {
            mPrinterModel = MODEL_SRP_S300;
            if (D)
                Log.d(TAG, SRP_S300);
            return true;
        } else if (model.indexOf(SRP_Q300) >= 0) {
            mPrinterModel = MODEL_SRP_Q300;
            if (D)
                Log.d(TAG, SRP_Q300);
            return true;
        } else if (model.indexOf(SRP_Q302) >= 0) {
            mPrinterModel = MODEL_SRP_Q302;
            if (D)
                Log.d(TAG, SRP_Q302);
            return true;


        } else if (model.indexOf(SRP_QE300) >= 0) {
            mPrinterModel = MODEL_SRP_QE300;
            if (D)
                Log.d(TAG, SRP_QE300);
            return true;
        } else if (model.indexOf(SRP_QE302) >= 0) {
            mPrinterModel = MODEL_SRP_QE302;
            if (D)
                Log.d(TAG, SRP_QE302);
            return true;


        } else if (model.indexOf(SRP_E300) >= 0) {
            mPrinterModel = MODEL_SRP_E300;
            if (D)
                Log.d(TAG, SRP_E300);
            return true;
        } else if (model.indexOf(SRP_E302) >= 0) {
            mPrinterModel = MODEL_SRP_E302;
            if (D)
                Log.d(TAG, SRP_E302);
            return true;
        }

        // When no name matches, mPrinterModel keeps its previous value; after construction or
        // disconnect that value is 0.
        return false;
    }

    /***************************************************************************************
     * Printing properties
     ***************************************************************************************/
    /**
     * Returns the maximum width of the printer.
     * 
     * @return The maximum width of the printer.
     */
    public int getMaxWidth() {
        // Each known model maps to one width group. For example, MODEL_SPP_R410 returns
        // MAX_WIDTH_4INCH (832) and MODEL_SRP_F313II returns 604. A model with no case, including
        // 0, gets MAX_WIDTH_2INCH from the default branch.
        switch (mPrinterModel) {
            case MODEL_SPP_R300:
            case MODEL_SPP_R310:
            case MODEL_SPP_R318:
            case MODEL_SRP_382:
            case MODEL_SRP_342II:
            case MODEL_SRP_352II:
            case MODEL_SRP_352III:
            case MODEL_SRP_352plusII:
            case MODEL_SRP_352plusIII:
            case MODEL_SRP_F312II:
            case MODEL_SRP_F312:
            case MODEL_SRP_Q302:
            case MODEL_SRP_QE302:
            case MODEL_SRP_E302:
                return MAX_WIDTH_3INCH_203DPI;
            case MODEL_SPP_R400:
            case MODEL_SPP_R410:
            case MODEL_SPP_R418:
                return MAX_WIDTH_4INCH;
            case MODEL_SRP_330II:
            case MODEL_SRP_330:
            case MODEL_SRP_380:
            case MODEL_SRP_350II:
            case MODEL_SRP_350III:
            case MODEL_SRP_350IIOBE:
            case MODEL_SRP_350plusII:
            case MODEL_SRP_350plusIII:
            case MODEL_SRP_332II:
            case MODEL_SRP_340II:
            case MODEL_SRP_F310:
            case MODEL_SRP_F310II:
            case MODEL_SRP_S300:
            case MODEL_SRP_Q300:
            case MODEL_SRP_QE300:
            case MODEL_SRP_E300:
                return MAX_WIDTH_3INCH;
            case MODEL_SRP_F313II:
                return MAX_WIDTH_3INCH_203DPI_604DOT;

            case MODEL_SPP_R220:
            case MODEL_SPP_R200II:
            case MODEL_SPP_R200III:
            case MODEL_SPP_R210:
            case MODEL_SPP_100II:
            case MODEL_SRP_150:
            case MODEL_STP_103II:
                return MAX_WIDTH_2INCH;
            case MODEL_SRP_275:
                return MAX_WIDTH_400DOT;
            default:
                return MAX_WIDTH_2INCH;
        }
    }

    public int getBitmapMode() {
        // Returns 8 for the SRP-275 only, and 24 for every other model, including 0.
        return (mPrinterModel == MODEL_SRP_275) ? 8 : 24;
    }

    /**
     * Returns -1 until a code page is set, and again after disconnect.
     */
    public int getCodePage() {
        if (D)
            Log.d(TAG, "getCodePage(): " + mCodePage);
        return mCodePage;
    }

    /**
     * Stores only and sends nothing; PROCESS_SET_SINGLE_BYTE_FONT in executeCommand(int, int)
     * stores and writes the command.
     */
    public void setCodePage(int codePage) {
        if (D)
            Log.d(TAG, "setCodePage(" + mCodePage);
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

    /**
     * Stores only; PROCESS_SET_PRINT_DENSITY in executeCommand(int, int) sets the same field before
     * its request.
     */
    void setPrintDensity(int printDensity) {
        mPrintDensity = printDensity;
    }

    /***************************************************************************************
     * Execute commands
     ***************************************************************************************/
    public void executeCommand(byte[] out, boolean getResponse) {
        // Writes caller-built bytes as they are. The current process changes only for the
        // initialization command or when getResponse is true.
        if (D)
            Log.d(TAG,
                    "executeCommand( out : [" + out.length + "] "
                            + new String(out));

        // A null out writes nothing and leaves the current process as it is.
        if (out != null) {
            // Arrays.equals compares byte by byte, so only an exact copy of Command.INITIALIZATION
            // resets the process to PROCESS_NONE before the write.
            if (Arrays.equals(out, Command.INITIALIZATION)) {
                mPrinterHandler
                        .setCurrentProcess(BixolonPrinter.PROCESS_NONE);
            }

            mConnectivityManager.write(out);

            // PROCESS_RESPONSE is set before the manufacturer ID request is written after the
            // payload, so the handler expects that reply.
            if (getResponse) {
                mPrinterHandler.setCurrentProcess(BixolonPrinter.PROCESS_RESPONSE);
                mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
            }
        }
    }

    /**
     * Writes caller-built bytes for requests that expect a reply, setting the current process
     * first. In the firmware case, out is instead read as a file path. A method value not listed
     * writes nothing and sets no process.
     */
    public void executeCommand(int method, byte[] out) {
        File file = null;

        switch (method) {
            case BixolonPrinter.PROCESS_EXECUTE_DIRECT_IO:
            case BixolonPrinter.PROCESS_SMART_CARD_POWER_DOWN:
            case BixolonPrinter.PROCESS_SMART_CARD_POWER_UP:
            case BixolonPrinter.PROCESS_SMART_CARD_EXCHANGE_APDU:
            case BixolonPrinter.PROCESS_SMART_CARD_CHANGE_MODE:
            case BixolonPrinter.PROCESS_SMART_CARD_STATUS:
            case BixolonPrinter.PROCESS_SMART_CARD_SELECT:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(out);
                break;
            case BixolonPrinter.PROCESS_UPDATE_FIRMWARE:
                // The data is the path of a firmware file to send
                String filename = new String(out);
                // The suffix test has no dot, so "fw.bin" and "firmwarebin" both pass. Any other
                // name writes nothing and sends no message.
                if (filename.endsWith("bin") || filename.endsWith("fls")) {
                    file = new File(filename);

                    InputStream is = null;
                    int size = 0;

                    try {
                        is = new FileInputStream(file);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        // MESSAGE_ERROR_INVALID_ARGUMENT is the only failure report here; the
                        // later read failures end with no message.
                        mApplicationHandler.obtainMessage(
                                BixolonPrinter.MESSAGE_ERROR_INVALID_ARGUMENT,
                                getPrinterObjectHashCode()).sendToTarget();

                        break;
                    }

                    try {
                        // The content buffer is sized from available(), so a size of 0 yields an
                        // empty array to write.
                        size = is.available();
                    } catch (IOException e) {
                        e.printStackTrace();

                        try {
                            // On this path the stream is closed by hand, because the try with a
                            // finally only starts further down.
                            is.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        break;
                    }

                    byte[] contents = new byte[size];
                    try {
                        is.read(contents);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The finally block below still runs on this break and closes the stream.
                        break;
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Unlike the other cases in this method, the process is set after the write,
                    // once the whole file has gone out.
                    mConnectivityManager.write(contents);
                    mPrinterHandler.setCurrentProcess(method);
                }
                break;
            case BixolonPrinter.PROCESS_CONNECTED:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(out);
                break;
            case BixolonPrinter.PROCESS_DEFINE_NV_IMAGE:
                // A manufacturer ID request is written right after the image data, while this
                // process is current, in the same way PROCESS_RESPONSE is used in the byte-array
                // overload. PROCESS_REMOVE_NV_IMAGE below follows the same pattern.
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(out);
                mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
                break;
            case BixolonPrinter.PROCESS_REMOVE_NV_IMAGE:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(out);
                mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
                break;
        }
    }

    /**
     * This is the method used to send all other commands except for printing
     * text and bitmaps. This processes commands according to the given message
     * parameter first, and writes the command to the output stream.
     *
     * @param method
     *            The message used to select the command to transmit to the
     *            printer.
     * @param arg1
     *            The integer type parameter of a command corresponding to a
     *            message parameter.
     */
    public void executeCommand(int method, int arg1) {
        // Each request sets the current process before its write, so the handler is already in
        // that state when a reply can arrive. PROCESS_SET_SINGLE_BYTE_FONT and
        // PROCESS_KICK_OUT_CASH_DRAWER set no process. Values not listed do nothing.
        switch (method) {
            case BixolonPrinter.PROCESS_GET_STATUS1:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager
                        .write(Command.REAL_TIME_OFF_LINE_STATUS);
                break;
            case BixolonPrinter.PROCESS_GET_STATUS2:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager
                        .write(Command.REAL_TIME_PAPER_ROLL_SENSOR_STATUS);
                break;
            case BixolonPrinter.PROCESS_GET_PRINTER_ID:
            {
                // This initial all-zero allocation is what gets written only when arg1 matches
                // none of the listed ids; each listed id replaces it with its own command bytes.
                ByteBuffer buffer = ByteBuffer.allocate(Command.PRINTER_ID_MODEL_ID.length);
                switch (arg1) {
                    case BixolonPrinter.PRINTER_ID_MODEL_ID:
                        buffer = ByteBuffer.wrap(Command.PRINTER_ID_MODEL_ID);
                        break;
                    case BixolonPrinter.PRINTER_ID_TYPE_ID:
                        buffer = ByteBuffer.wrap(Command.PRINTER_ID_TYPE_ID);
                        break;
                    case BixolonPrinter.PRINTER_ID_FEATURE_ID:
                        buffer = ByteBuffer.wrap(Command.PRINTER_ID_FEATURE_ID);
                        break;
                    case BixolonPrinter.PRINTER_ID_FIRMWARE_VERSION:
                        buffer = ByteBuffer.wrap(Command.PRINTER_ID_FIRMWARE_VERSION);
                        break;
                    case BixolonPrinter.PRINTER_ID_MANUFACTURER:
                        buffer = ByteBuffer.wrap(Command.PRINTER_ID_MANUFACTURER);
                        break;
                    case BixolonPrinter.PRINTER_ID_PRINTER_MODEL:
                        buffer = ByteBuffer.wrap(Command.PRINTER_ID_PRINTER_MODEL);
                        break;
                    case BixolonPrinter.PRINTER_ID_PRODUCT_SERIAL:
                        buffer = ByteBuffer.wrap(Command.PRINTER_ID_PRODUCT_SERIAL);
                        break;
                    case BixolonPrinter.PRINTER_ID_CODE_PAGE:
                        buffer = ByteBuffer.wrap(Command.PRINTER_ID_CODE_PAGE);
                        break;
                }
                // The process is set after the command is chosen and before the write.
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(buffer.array());
            }
                break;
            // These three requests send the same command. Here they differ only in the process
            // recorded before the write.
            case BixolonPrinter.PROCESS_GET_TPH_THEMISTOR_STATUS:
            case BixolonPrinter.PROCESS_GET_POWER_MODE:
            case BixolonPrinter.PROCESS_GET_BATTERY_VOLTAGE_STATUS:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager
                        .write(Command.REAL_TIME_TPH_POWER_STATUS);
                break;
            case BixolonPrinter.PROCESS_SET_SINGLE_BYTE_FONT:
                mCodePage = arg1;
                // Only values up to 47 are sent, as CHARACTER_CODE_PAGE followed by the value as
                // one byte; for example, 16 appends 0x10. A larger value is still stored in
                // mCodePage, but nothing is written.
                if (mCodePage <= 47) {
                    ByteBuffer buffer = ByteBuffer
                            .allocate(Command.CHARACTER_CODE_PAGE.length + 1);
                    buffer.put(Command.CHARACTER_CODE_PAGE);
                    buffer.put((byte) mCodePage);
                    mConnectivityManager.write(buffer.array());
                }
                break;
            case BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT:
                // Only these models proceed. Any other model, including 0, gets MESSAGE_WRITE
                // with arg1 set to method and arg2 set to -1.
                switch (mPrinterModel) {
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
                    {
                        // The font files must be present in the assets
                        AssetManager assetManager = mContext.getAssets();
                        try {
                            // An empty rx asset folder, or an IOException while listing it, falls
                            // through to the MESSAGE_WRITE failure message. The break inside the
                            // if leaves the model switch and skips that message. Unlike the
                            // single-byte font request, mCodePage changes only on success.
                            String[] fontList = assetManager.list(ASSETS_RX);
                            if (fontList.length > 0) {
                                mCodePage = arg1;
                                mPrinterHandler.setCurrentProcess(method);
                                // Only a memory-switch command is written here; arg1 is kept in
                                // mCodePage.
                                mConnectivityManager.write(Command.MEMORY_SWITCH_SETTING_FUNCTION1);
                                break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, method, -1,
                                getPrinterObjectHashCode()).sendToTarget();
                    }
                        break;
                    default:
                        mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, method, -1,
                                getPrinterObjectHashCode()).sendToTarget();
                        break;
                }
                break;
            case BixolonPrinter.PROCESS_GET_DOUBLE_BYTE_FONT:
                mPrinterHandler.setCurrentProcess(method);
                // Writes the same bytes as PRINTER_ID_CODE_PAGE in PROCESS_GET_PRINTER_ID; only
                // the recorded process differs.
                mConnectivityManager.write(Command.PRINTER_ID_CODE_PAGE);
                break;
            case BixolonPrinter.PROCESS_GET_PRINT_SPEED:
            case BixolonPrinter.PROCESS_GET_PRINT_DENSITY:
            {
                // Both getters write MEMORY_SWITCH_SETTING_FUNCTION4 followed by the byte 1, so
                // the process set before the write is the only thing that tells them apart.
                ByteBuffer buffer = ByteBuffer
                        .allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1);
                buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
                buffer.put((byte) 1);

                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(buffer.array());
            }
                break;
            case BixolonPrinter.PROCESS_SET_PRINT_SPEED:
            {
                ByteBuffer buffer = ByteBuffer
                        .allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1);
                buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
                buffer.put((byte) 1);

                // The setter writes the same request as PROCESS_GET_PRINT_SPEED. arg1 is kept in
                // mPrintSpeed, where getPrintSpeed returns it, and no byte built from arg1 is
                // written here; PROCESS_SET_PRINT_DENSITY below does the same with mPrintDensity.
                mPrintSpeed = arg1;
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(buffer.array());
            }
                break;
            case BixolonPrinter.PROCESS_SET_PRINT_DENSITY:
            {
                ByteBuffer buffer = ByteBuffer
                        .allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1);
                buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
                buffer.put((byte) 1);

                mPrintDensity = arg1;
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(buffer.array());
            }
                break;
            case BixolonPrinter.PROCESS_GET_NV_IMAGE_KEY_CODES:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(Command.NV_IMAGE_KEY_CODE_LIST);
                break;
            case BixolonPrinter.PROCESS_GET_POWER_SAVING_MODE:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(Command.GET_POWER_SAVING_TIME_STATUS);
                break;
            case BixolonPrinter.PROCESS_GET_BS_CODE_PAGE:
                // Only the SRP-275 gets this request. Any other model writes nothing, sends no
                // message and leaves the process unchanged.
                if (mPrinterModel == MODEL_SRP_275) {
                    mPrinterHandler.setCurrentProcess(method);
                    mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_2);
                }
                break;

            case BixolonPrinter.PROCESS_SET_BS_CODE_PAGE_START:
                // The same SRP-275 gate applies, and arg1 is stored as the code page before the
                // process is set.
                if (mPrinterModel == MODEL_SRP_275) {
                    mCodePage = arg1;
                    mPrinterHandler.setCurrentProcess(method);
                    mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_8);
                }
                break;
            case BixolonPrinter.PROCESS_SET_BS_CODE_PAGE:
                // Unlike the two requests above, this one is not limited to any model.
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION1);
                break;
            case BixolonPrinter.PROCESS_GET_BATTERY_STATUS:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(Command.BATTERY_STATUS);
                break;
            case BixolonPrinter.PROCESS_GET_MSR_MODE:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(Command.MSR_SETTING_VALUE);
                break;
            case BixolonPrinter.PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE:
                mPrinterHandler.setCurrentProcess(method);
                mConnectivityManager.write(Command.REAL_TIME_RECEIVE_BUFFER_DATA_SIZE);
                break;
            case BixolonPrinter.PROCESS_KICK_OUT_CASH_DRAWER:
                // A trailing byte of 0 keeps the standard drawer command followed by 0x00. The
                // models listed below get the real-time command with a non-zero trailing byte.
                // Example: MODEL_SRP_350II with arg1 DRAWER_CONNECTOR_PIN2 writes
                // DRAWER_CONNECTOR_PIN2_REALTIME followed by 0x38.
                byte trailingByte = 0;
                switch (mPrinterModel) {
                    case MODEL_SRP_F310:
                    case MODEL_SRP_F312:
                    case MODEL_SRP_150:
                    case MODEL_SRP_350II:
                        trailingByte = 0x38;
                        break;
                    case MODEL_STP_103II:
                        trailingByte = 0x01;
                        break;
                    default:
                        break;
                }
                // trailingByte is a signed byte, but both assigned values are positive, so one of
                // the two branches always runs.
                if (trailingByte == 0x00) {
                    // The buffer is sized from the pin-2 command plus one byte, so the pin-5
                    // command must be no longer. Otherwise ByteBuffer.put throws
                    // BufferOverflowException; the real-time buffer below has the same
                    // requirement.
                    ByteBuffer buffer = ByteBuffer
                            .allocate(Command.DRAWER_CONNECTOR_PIN2.length + 1);

                    // Any arg1 other than DRAWER_CONNECTOR_PIN2 selects the pin-5 command.
                    if (arg1 == BixolonPrinter.DRAWER_CONNECTOR_PIN2) {
                        buffer.put(Command.DRAWER_CONNECTOR_PIN2);
                    } else {
                        buffer.put(Command.DRAWER_CONNECTOR_PIN5);
                    }

                    buffer.put(trailingByte);
                    mConnectivityManager.write(buffer.array());

                } else if (trailingByte > 0) {
                    // Models that open the drawer with the real-time command
                    ByteBuffer buffer = ByteBuffer
                            .allocate(Command.DRAWER_CONNECTOR_PIN2_REALTIME.length + 1);

                    if (arg1 == BixolonPrinter.DRAWER_CONNECTOR_PIN2) {
                        buffer.put(Command.DRAWER_CONNECTOR_PIN2_REALTIME);
                    } else {
                        buffer.put(Command.DRAWER_CONNECTOR_PIN5_REALTIME);
                    }

                    buffer.put(trailingByte);
                    mConnectivityManager.write(buffer.array());
                }
                break;
        }
    }
}
