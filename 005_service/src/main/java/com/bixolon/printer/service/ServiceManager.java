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

/**
 * The Class ServiceManager.
 */
public final class ServiceManager {
    public static final String TAG = "ServiceManager";

    /** The Constant D. */
    public static final boolean D = BixolonPrinter.D;

    /** The m connectivity manager. */
    private ConnectivityManager mConnectivityManager;

    /** The m printer model. */
    private int mPrinterModel;

    /**
     * The m printer object hash code.
     */
    private final int mPrinterObjectHashCode;

    /**
     * The m printer handler.
     */
    private PrinterHandler mPrinterHandler;

    /**
     * The m application handler.
     */
    private Handler mApplicationHandler;

    private Context mContext;

    /**
     * The m code page.
     */
    private int mCodePage = -1;

    private int mPrintSpeed;
    private int mPrintDensity;

    static final int MODEL_SPP_R300 = 300;
    static final int MODEL_SPP_R400 = 400;
    static final int MODEL_SRP_150 = 150;
    static final int MODEL_SRP_275 = 275;
    static final int MODEL_SRP_330 = 330;
    static final int MODEL_SRP_350II = 350;
    /**
     * Ids built as name * 100 + suffix stay apart from the plain series ids: 350 * 100 + 72 =
     * 35072 and 350 * 100 + 25 = 35025, neither of which equals MODEL_SRP_350II (350).
     */
    static final int MODEL_SRP_350plusII = 350 * 100 + 72;

    static final int MODEL_SRP_350IIOBE = 350 * 100 + 25;
    static final int MODEL_SPP_100II = 1002;
    static final int MODEL_STP_103II = 1032;
    static final int MODEL_SPP_R200II = 2002;
    static final int MODEL_SRP_352plusII = 352 * 100 + 72;
    static final int MODEL_SRP_F310 = 310;
    static final int MODEL_SRP_F312 = 312;

    private static final String SPP_R300 = "SPP-R300";
    private static final String SPP_R400 = "SPP-R400";
    private static final String SRP_150 = "SRP-150";
    private static final String SRP_275 = "SRP-275";
    private static final String SRP_330 = "SRP-330";
    private static final String SRP_350II = "SRP-350II";
    private static final String SRP_350plusII = "SRP-350plusII";
    private static final String SRP_352plusII = "SRP-352plusII";

    private static final String SRP_350IIOBE = "SRP-350IIOBE";
    private static final String SPP_100II = "SPP-100II";
    private static final String STP_103II = "STP-103II";
    private static final String SPP_R200II = "SPP-R200II";
    private static final String SRP_F310 = "SRP-F310";
    private static final String SRP_F312 = "SRP-F312";

    static final String ASSETS_RX = "rx";
    static final String ASSETS_NEC = "nec";
    static final String ASSETS_ST = "st";
    static final int MAX_WIDTH_2INCH = 384;
    static final int MAX_WIDTH_3INCH = 512;
    static final int MAX_WIDTH_3INCH_203DPI = 576;
    static final int MAX_WIDTH_4INCH = 832;
    static final int MAX_WIDTH_400DOT = 400;


    /**
     * Instantiates a new service manager.
     *
     * @param printerObjectHashCode the printer object hash code
     * @param context               the context
     * @param applicationHandler    the application handler
     * @param printerLooper         the looper for the printer handler, or null
     */
    public ServiceManager(int printerObjectHashCode, Context context, Handler applicationHandler, Looper printerLooper) {
        this.mContext = context;
        this.mApplicationHandler = applicationHandler;

        mPrinterObjectHashCode = printerObjectHashCode;

        // A null looper selects the PrinterHandler constructor that takes no looper.
        if (printerLooper == null) {
            mPrinterHandler = new PrinterHandler(this, mContext, mApplicationHandler);
        } else {
            mPrinterHandler = new PrinterHandler(this, mContext, mApplicationHandler, printerLooper);
        }

        // The handler is created first because the connectivity manager is given it at
        // construction.
        mConnectivityManager = new ConnectivityManager(this.mContext, mPrinterHandler);
    }

    /**
     * Gets the printer object hash code.
     *
     * @return the printers object hash code
     */
    int getPrinterObjectHashCode() {
        return mPrinterObjectHashCode;
    }


    /**
     * Connect.
     *
     * @param deviceAddress the device address
     */
    public void connect(String deviceAddress) {
        mConnectivityManager.connect(deviceAddress);
    }//connect

    /**
     * Connect.
     *
     * @param ip      IP address
     * @param port    port
     * @param timeout timeout
     */
    public void connect(String ip, int port, int timeout) {
        mConnectivityManager.connect(ip, port, timeout);
    }//connect

    /**
     * Connect.
     */
    public void connect() {
        mConnectivityManager.connect();
    }

    /**
     * find USB printers and send message to application.
     */
    public void findUsbPrinters() {
        mConnectivityManager.findUsbPrinters();
    }

    public void findUsbPrintersBySerial() {
        mConnectivityManager.findUsbPrintersBySerial();
    }

    /**
     * Connects to the USB printer with the given serial number.
     *
     * @param serialNumber the USB serial number
     */
    public void connectUsb(String serialNumber) {
        mConnectivityManager.connectUsb(serialNumber);
    }

    /**
     * Connect.
     *
     * @param device the device
     */
    public void connect(UsbDevice device) {
        mConnectivityManager.connect(device);
    }

    /**
     * Find network printers.
     *
     * @param timeout timeout
     */
    public void findNetworkPrinters(int timeout) {
        mConnectivityManager.findNetworkPrinters(timeout);
    }

    /**
     * Gets the usb serial.
     *
     * @return the usb serial
     */
    public String getUsbSerial() {
        return mConnectivityManager.getUsbSerial();
    }

    /**
     * Gets the MAC address.
     *
     * @return the MAC address
     */
    public String getMacAddress() {
        return mConnectivityManager.getMacAddress();
    }

    /**
     * Disconnect.
     */
    public void disconnect() {
        // -1 marks the code page as unknown again, so a value from the previous connection is not
        // reported after reconnecting.
        mCodePage = -1;

        // The handler is reset before the link is closed.
        mPrinterHandler.initialize();
        mConnectivityManager.disconnect();
    }

    /**
     * Disconnects and releases the connectivity manager and printer handler.
     */
    public void shutDown() {
        // After this, every method that uses the connectivity manager or the handler throws
        // NullPointerException, including a second shutDown().
        disconnect();

        mConnectivityManager = null;
        mPrinterHandler = null;
    }


    /**
     * Find bluetooth printers.
     */
    public void findBluetoothPrinters() {
        mConnectivityManager.findBluetoothPrinters();
    }


    /**
     * @return printer model ID
     */
    public int getPrinterModel() {
        return mPrinterModel;
    }

    /**
     * @param model the model name reported by the printer
     * @return true if the model name was recognized
     */
    boolean setPrinterModel(String model) {
        // Model names are found by substring, so extra text around the name still matches. A null
        // model throws NullPointerException. When nothing matches, false is returned and
        // mPrinterModel keeps its previous value.
        if (model.indexOf(SPP_R200II) >= 0) {
            mPrinterModel = MODEL_SPP_R200II;
            if (D) Log.d(TAG, SPP_R200II);
            return true;
        } else if (model.indexOf(SPP_R300) >= 0) {
            mPrinterModel = MODEL_SPP_R300;
            if (D) Log.d(TAG, SPP_R300);
            return true;
        } else if (model.indexOf(SPP_R400) >= 0) {
            mPrinterModel = MODEL_SPP_R400;
            if (D) Log.d(TAG, SPP_R400);
            return true;
        } else if (model.indexOf(SRP_350IIOBE) >= 0) {
            mPrinterModel = MODEL_SRP_350IIOBE;
            if (D) Log.d(TAG, SRP_350IIOBE);
            return true;
        } else if (model.indexOf(SRP_350II) >= 0) {
            mPrinterModel = MODEL_SRP_350II;
            if (D) Log.d(TAG, SRP_350II);
            return true;
        } else if (model.indexOf(SRP_350plusII) >= 0) {
            mPrinterModel = MODEL_SRP_350plusII;
            if (D) Log.d(TAG, SRP_350plusII);
            return true;
        } else if (model.indexOf(SRP_352plusII) >= 0) {
            mPrinterModel = MODEL_SRP_352plusII;
            if (D) Log.d(TAG, SRP_352plusII);
            return true;
        } else if (model.indexOf(SRP_F310) >= 0) {
            mPrinterModel = MODEL_SRP_F310;
            if (D) Log.d(TAG, SRP_F310);
            return true;
        } else if (model.indexOf(SRP_F312) >= 0) {
            mPrinterModel = MODEL_SRP_F312;
            if (D) Log.d(TAG, SRP_F312);
            return true;
        } else if (model.indexOf(SRP_330) >= 0) {
            mPrinterModel = MODEL_SRP_330;
            if (D) Log.d(TAG, SRP_330);
            return true;
        } else if (model.indexOf(SPP_100II) >= 0) {
            mPrinterModel = MODEL_SPP_100II;
            if (D) Log.d(TAG, SPP_100II);
            return true;
        } else if (model.indexOf(SRP_275) >= 0) {
            mPrinterModel = MODEL_SRP_275;
            if (D) Log.d(TAG, SRP_275);
            return true;
        } else if (model.indexOf(SRP_150) >= 0) {
            mPrinterModel = MODEL_SRP_150;
            if (D) Log.d(TAG, SRP_150);
            return true;
        } else if (model.indexOf(STP_103II) >= 0) {
            mPrinterModel = MODEL_STP_103II;
            if (D) Log.d(TAG, STP_103II);
            return true;
        }

        return false;
    }

    /**
     * Gets the max width.
     *
     * @return the max width
     */
    public int getMaxWidth() {
        switch (mPrinterModel) {
            case MODEL_SRP_275:
                return MAX_WIDTH_400DOT;
            case MODEL_SPP_100II:
            case MODEL_SPP_R200II:
            case MODEL_STP_103II:
                return MAX_WIDTH_2INCH;
            case MODEL_SRP_150:
                return MAX_WIDTH_2INCH;
            case MODEL_SRP_330:
            case MODEL_SRP_F310:
            case MODEL_SRP_350II:
            case MODEL_SRP_350IIOBE:
            case MODEL_SRP_350plusII:
                return MAX_WIDTH_3INCH;
            case MODEL_SPP_R300:
            case MODEL_SRP_F312:
            case MODEL_SRP_352plusII:
                return MAX_WIDTH_3INCH_203DPI;
            case MODEL_SPP_R400:
                return MAX_WIDTH_4INCH;

            // Unknown models, and a model that was never set (0), fall back to the 2-inch width of
            // 384.
            default:
                return MAX_WIDTH_2INCH;
        }
    }

    /**
     * Gets the bitmap mode.
     *
     * @return the bitmap mode
     */
    public int getBitmapMode() {
        int mode;
        // SRP-275 gets mode 8; every other model, including an unknown one, gets 24.
        if (mPrinterModel == MODEL_SRP_275) {
            mode = 8;
        } else {
            mode = 24;
        }

        return mode;
    }

    /**
     * Gets the code page.
     *
     * @return the code page
     */
    public int getCodePage() {
        if (D) Log.d(TAG, "getCodePage(): " + mCodePage);
        return mCodePage;
    }

    /**
     * Sets the code page.
     *
     * @param codePage the new code page
     */
    public void setCodePage(int codePage) {
        if (D) Log.d(TAG, "setCodePage(" + mCodePage);
        mCodePage = codePage;
    }


    /**
     * @return the print speed
     */
    int getPrintSpeed() {
        return mPrintSpeed;
    }

    /**
     * @param speed the print speed
     */
    void setPrintSpeed(int speed) {
        mPrintSpeed = speed;
    }

    /**
     * @return the print density
     */
    int getPrintDensity() {
        return mPrintDensity;
    }

    /**
     * @param density the print density
     */
    void setPrintDenstiy(int density) {
        mPrintDensity = density;
    }


    /**
     * Writes raw bytes. When getResponse is true, a manufacturer-id query follows the bytes.
     */
    public void executeCommand(byte[] bytearray, boolean getResponse) {
        if (bytearray != null) {

            // The process is reset to 0 only when the bytes equal Command.INITIALIZATION exactly.
            // A null array is ignored entirely.
            if (Arrays.equals(bytearray, Command.INITIALIZATION)) {
                mPrinterHandler.setCurrentProcess(0);
            }

            mConnectivityManager.write(bytearray);

            if (getResponse) {
                // The process is set before the manufacturer query is written, so the handler is
                // already in state 1 when a reply can come back.
                mPrinterHandler.setCurrentProcess(1);
                mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
            }
        }
    }

    /**
     * Sends caller-supplied bytes under the given process number. For process 21 the bytes are a
     * file path, not printer data.
     */
    public void executeCommand(int process, byte[] contents) {
        switch (process) {
            case 9:
                mPrinterHandler.setCurrentProcess(9);
                mConnectivityManager.write(contents);
                break;

            case 19:
                mPrinterHandler.setCurrentProcess(19);
                mConnectivityManager.write(contents);
                // Like case 20, the contents are followed by a manufacturer query. Case 9 and case
                // 22 send the contents alone.
                mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
                break;

            case 20:
                mPrinterHandler.setCurrentProcess(20);
                mConnectivityManager.write(contents);
                mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
                break;

            case 21: {
                // contents holds the path of the firmware file
                String filename = new String(contents);
                // The suffix test has no dot, so any path ending in "bin" or "fls" passes. Any
                // other path is ignored without notice to the application.
                if (filename.endsWith("bin")
                        || filename.endsWith("fls")) {
                    int size;
                    File file = new File(filename);
                    InputStream is = null;
                    try {
                        is = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Only a missing file is reported to the application. Failures while
                        // reading the size or the contents just stop the case.
                        mApplicationHandler.obtainMessage(13, getPrinterObjectHashCode()).sendToTarget();
                        break;
                    }

                    try {
                        // The whole file is taken in one buffer whose size comes from available(),
                        // so the entire firmware is held in memory before the write.
                        size = is.available();
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            is.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    }
                    byte[] buffer = new byte[size];

                    try {
                        is.read(buffer);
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

                    mConnectivityManager.write(buffer);
                    // Here the process is set only after the whole file has been written, while
                    // the other cases set it before writing.
                    mPrinterHandler.setCurrentProcess(21);
                }
            }
            break;

            case 22:
                mPrinterHandler.setCurrentProcess(22);
                mConnectivityManager.write(contents);
                break;
        }

    }

    /**
     * @param process the process to execute
     * @param param   the process parameter
     */
    public void executeCommand(int process, int param) {
        switch (process) {
            case 4:
                mPrinterHandler.setCurrentProcess(4);
                mConnectivityManager.write(Command.REAL_TIME_PAPER_ROLL_SENSOR_STATUS);
                break;
            case 3:
                mPrinterHandler.setCurrentProcess(3);
                mConnectivityManager.write(Command.REAL_TIME_OFF_LINE_STATUS);
                break;
            case 7:
            case 8:
            case 25:
                // Processes 7, 8 and 25 send the same status query. Only the process number set
                // here tells them apart.
                mPrinterHandler.setCurrentProcess(process);
                mConnectivityManager.write(Command.REAL_TIME_TPH_POWER_STATUS);
                break;

            case 5: {
                int length = Command.PRINTER_ID_MODEL_ID.length;
                ByteBuffer byteBuffer = ByteBuffer.allocate(length);

                switch (param) {
                    case 1:
                        // wrap() does not copy, so array() below hands the Command constant's own
                        // array to write().
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_MODEL_ID);
                        break;

                    case 2:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_TYPE_ID);
                        break;

                    case 3:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_FEATURE_ID);
                        break;

                    case 65:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_FIRMWARE_VERSION);
                        break;

                    case 66:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_MANUFACTURER);
                        break;

                    case 67:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_PRINTER_MODEL);
                        break;

                    case 68:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_PRODUCT_SERIAL);
                        break;

                    case 69:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_CODE_PAGE);
                        break;
                }
                mPrinterHandler.setCurrentProcess(5);
                mConnectivityManager.write(byteBuffer.array());
            }
            break;

            case 10: {
                mCodePage = param;

                int length = Command.CHARACTER_CODE_PAGE.length + 1;   // string + 1 byte
                ByteBuffer byteBuffer = ByteBuffer.allocate(length);
                byteBuffer.put(Command.CHARACTER_CODE_PAGE);
                // The cast keeps only the low 8 bits, so a code page of 256 is sent as 0 while
                // mCodePage keeps 256. No process is set, so no reply is tracked for this command.
                byteBuffer.put((byte) mCodePage);
                mConnectivityManager.write(byteBuffer.array());
            }
            break;

            case 11: {
                switch (mPrinterModel) {
                    case MODEL_SRP_350II:
                    case MODEL_SRP_330:
                    case MODEL_SRP_F310:
                    case MODEL_SRP_F312:
                    case MODEL_SRP_350plusII:
                    case MODEL_SRP_352plusII:
                    case MODEL_SRP_350IIOBE:
                    case MODEL_SPP_100II:
                    case MODEL_STP_103II:
                        // if there is no font file, there is nothing to print.
                        AssetManager as = mContext.getAssets();
                        try {
                            String[] fileList = as.list(ASSETS_RX);
                            if (fileList.length > 0) {
                                // The code page is stored only when the request is actually sent,
                                // so a refused request leaves the previous value.
                                mCodePage = param;
                                mPrinterHandler.setCurrentProcess(11);
                                mConnectivityManager.write(Command.MEMORY_SWITCH_SETTING_FUNCTION1);
                                break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // This failure message is reached only when the model is supported but the
                        // "rx" asset folder is empty or cannot be listed. A successful write
                        // breaks out of the inner switch first.
                        mApplicationHandler.obtainMessage(3, 11, -1, getPrinterObjectHashCode()).sendToTarget();
                        break;
                    default:
                        mApplicationHandler.obtainMessage(3, 11, -1, getPrinterObjectHashCode()).sendToTarget();
                        break;
                }
            }
            break;

            case 30:
                mPrinterHandler.setCurrentProcess(30);
                mConnectivityManager.write(Command.MSR_SETTING_VALUE);
                break;

            case 31:
                mPrinterHandler.setCurrentProcess(31);
                mConnectivityManager.write(Command.REAL_TIME_RECEIVE_BUFFER_DATA_SIZE);
                break;

            case 18:
                mPrinterHandler.setCurrentProcess(18);
                mConnectivityManager.write(Command.NV_IMAGE_KEY_CODE_LIST);
                break;

            case 29:
                mPrinterHandler.setCurrentProcess(29);
                mConnectivityManager.write(Command.BATTERY_STATUS);
                break;

            case 13:
                mPrinterHandler.setCurrentProcess(13);
                mConnectivityManager.write(Command.PRINTER_ID_CODE_PAGE);
                break;

            case 14: {
                // Cases 14, 15, 16 and 17 write identical bytes. They differ only in the process
                // number and in which stored value (speed or density) is updated before the write.
                int length = Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1;   // string + 1 byte
                ByteBuffer byteBuffer = ByteBuffer.allocate(length);
                byteBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
                byteBuffer.put((byte) 0x01);
                mPrinterHandler.setCurrentProcess(14);
                mConnectivityManager.write(byteBuffer.array());
            }
            break;

            case 16: {
                int length = Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1;   // string + 1 byte
                ByteBuffer byteBuffer = ByteBuffer.allocate(length);
                byteBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
                byteBuffer.put((byte) 0x01);
                mPrinterHandler.setCurrentProcess(16);
                mConnectivityManager.write(byteBuffer.array());
            }
            break;

            case 15: {
                int length = Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1;   // string + 1 byte
                ByteBuffer byteBuffer = ByteBuffer.allocate(length);
                byteBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
                byteBuffer.put((byte) 0x01);
                mPrintSpeed = param;
                mPrinterHandler.setCurrentProcess(15);
                mConnectivityManager.write(byteBuffer.array());
            }
            break;
            case 17: {
                int length = Command.MEMORY_SWITCH_SETTING_FUNCTION4.length + 1;   // string + 1 byte
                ByteBuffer byteBuffer = ByteBuffer.allocate(length);
                byteBuffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
                byteBuffer.put((byte) 0x01);
                mPrintDensity = param;
                mPrinterHandler.setCurrentProcess(17);
                mConnectivityManager.write(byteBuffer.array());
            }
            break;

            case 24: {
                mPrinterHandler.setCurrentProcess(24);
                mConnectivityManager.write(Command.GET_POWER_SAVING_TIME_STATUS);
            }
            break;

            case 26: {
                // Cases 26 and 27 act only on SRP-275. For every other model the request is
                // dropped silently, and in case 27 mCodePage stays unchanged.
                if (mPrinterModel == MODEL_SRP_275) {
                    mPrinterHandler.setCurrentProcess(26);
                    mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_2);
                }
            }
            break;

            case 27: {
                if (mPrinterModel == MODEL_SRP_275) {
                    mCodePage = param;
                    mPrinterHandler.setCurrentProcess(27);
                    mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_8);
                }
            }
            break;
            case 28: {
                mPrinterHandler.setCurrentProcess(28);
                mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION1);
            }
            break;

            case 32: {
                byte model = 0;
                switch (mPrinterModel) {
                    case MODEL_SRP_275:
                    case MODEL_SRP_150:
                    case MODEL_SRP_350II:
                    case MODEL_SRP_F310:
                    case MODEL_SRP_F312:
                        model = 0x38;
                        break;
                    case MODEL_SRP_330:
                    case MODEL_SRP_350IIOBE:
                        model = 0x07;
                        break;
                    case MODEL_STP_103II:
                        model = 0x01;
                        break;
                    case MODEL_SRP_350plusII:
                    case MODEL_SRP_352plusII:
                        model = 0x02;
                        break;

                    default:
                        break;
                }

                // Models not listed above leave model at 0, and then nothing is written and no
                // error is reported. Param 0 selects pin 2; every other value selects pin 5.
                if (model > 0) {
                    // The length is taken from DRAWER_CONNECTOR_PIN2 but is also used for PIN5.
                    // Both commands must have the same length, or the buffer is left with zero
                    // bytes or the put throws BufferOverflowException.
                    int length = Command.DRAWER_CONNECTOR_PIN2.length + 1;   // string + 1 byte
                    ByteBuffer byteBuffer = ByteBuffer.allocate(length);
                    if (param == 0) {
                        byteBuffer.put(Command.DRAWER_CONNECTOR_PIN2);
                    } else  // DRAWER_CONNECTOR_PIN5
                    {
                        byteBuffer.put(Command.DRAWER_CONNECTOR_PIN5);
                    }
                    byteBuffer.put((byte) model);
                    mConnectivityManager.write(byteBuffer.array());
                }
            }
            break;

            // Unknown process numbers are ignored and produce no message.
            default:
                break;
        }
    }
}
