/*
 * Turns the raw traffic of a printer connection into messages for the application's handler.
 * Connection threads post state changes, read chunks, write notices and device events to
 * handleMessage. State changes and device events are forwarded. Read chunks are first checked for
 * a 4-byte auto status back frame, and the remaining bytes go to dispatchMessage. dispatchMessage
 * collects bytes in mReceiveBuffer and reads them according to mCurrentProcess, which callers set
 * through setCurrentProcess before sending a request through ServiceManager. Multi-step exchanges
 * (status, double byte font, speed, density, code page) advance mCurrentProcess themselves and
 * send their follow-up commands, and a finished exchange leaves it at PROCESS_NONE or hands it to
 * the next step.
 */
package com.bixolon.printer.service;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.connectivity.UsbService;
import com.bixolon.printer.property.CodePageManager;
import com.bixolon.printer.property.MsrManager;
import com.bixolon.printer.property.PropertyManager;
import com.bixolon.printer.utility.Command;
import com.bixolon.printer.utility.Encryptor;
import com.bixolon.printer.utility.Utility;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p>
 * This class handles every message from Printer class.
 * </p>
 * 
 */
public final class PrinterHandler extends Handler {

	private static final String TAG = "PrinterHandler";

	private static final boolean D = BixolonPrinter.D;

	private ServiceManager mServiceManager;

	private Context mContext;

	private Handler mApplicationHandler;

	private MsrManager mMsrManager;

	/**
	 * Selects how dispatchMessage reads incoming bytes and whether they are gathered in
	 * mReceiveBuffer. It is changed by setCurrentProcess, initialize and the reply cases
	 * themselves.
	 */
	private int mCurrentProcess;

	/**
	 * Status flags gathered across PROCESS_GET_STATUS1 and PROCESS_GET_STATUS2. They are reset to
	 * STATUS_NORMAL only after the combined value has been sent.
	 */
	private int mStatus;

	/**
	 * Used to seed mAutoStatusBack. Its last byte is the fourth byte that every accepted auto
	 * status frame must carry.
	 */
	private final byte[] NORMAL_STATUS = { 0x14, 0x0, 0x0, 0x0F };

	/**
	 * Last auto status frame that was reported. A frame is decoded and sent only when it differs
	 * from this one, so repeated identical frames produce no message.
	 */
	private byte[] mAutoStatusBack = new byte[4];

	/**
	 * Eight bytes copied from indexes 2 to 9 of the reply handled in
	 * PROCESS_SET_BS_CODE_PAGE_START. They are written back unchanged inside the code page write.
	 */
	private byte[] mMemorySwitch2;

	private static final int RECEIVE_BUFFER_CAPACITY = 1024;

	/**
	 * Gathers reply bytes across reads for the processes whose replies can arrive in several
	 * chunks. Each case clears it after consuming a complete reply.
	 */
	private ByteBuffer mReceiveBuffer;

	/**
	 * Started on connect. After 2000 ms, if no model has been stored yet, it requests the model
	 * once more.
	 */
	private CountDownTimer countDownTimer = null;

	/** Collects auto status back bytes that may arrive split over several reads. */
	private ByteBuffer readDataBuf = ByteBuffer.allocate(4);

	/**
	 * <p>
	 * Constructor of PrinterHandler class.
	 * </p>
	 * 
	 * @param serviceManager
	 *            the ServiceManager handling communication between application
	 *            and printer.
	 * @param context
	 *            the context of calling application
	 * @param applicationHandler
	 *            the handler communicating with handler used by calling
	 *            application.
	 */
	public PrinterHandler(ServiceManager serviceManager, Context context, Handler applicationHandler) {
		mServiceManager = serviceManager;
		mContext = context;
		mApplicationHandler = applicationHandler;
		mCurrentProcess = BixolonPrinter.PROCESS_NONE;
		mMsrManager = new MsrManager();

		// The array is copied element by element, so mAutoStatusBack never shares storage with
		// NORMAL_STATUS.
		for (int i = 0; i < mAutoStatusBack.length; i++)
			mAutoStatusBack[i] = NORMAL_STATUS[i];

		mReceiveBuffer = ByteBuffer.allocate(RECEIVE_BUFFER_CAPACITY);
	}

	/**
	 * <p>
	 * Constructor of PrinterHandler class.
	 * </p>
	 * 
	 * @param serviceManager
	 *            the ServiceManager handling communication between application
	 *            and printer.
	 * @param context
	 *            the context of calling application
	 * @param applicationHandler
	 *            the handler communicating with handler used by calling
	 *            application.
	 * @param looper
	 *            the looper this handler runs on.
	 */
	public PrinterHandler(ServiceManager serviceManager, Context context, Handler applicationHandler, Looper looper) {
		// Binds handleMessage to the thread of the given looper. The other constructor uses the
		// looper of the constructing thread.
		super(looper);
		mServiceManager = serviceManager;
		mContext = context;
		mApplicationHandler = applicationHandler;
		mCurrentProcess = BixolonPrinter.PROCESS_NONE;
		mMsrManager = new MsrManager();

		for (int i = 0; i < mAutoStatusBack.length; i++)
			mAutoStatusBack[i] = NORMAL_STATUS[i];

		mReceiveBuffer = ByteBuffer.allocate(RECEIVE_BUFFER_CAPACITY);
	}

	/**
	 * <p>
	 * Returns current process info.
	 * </p>
	 * 
	 * @return int
	 */
	int getCurrentProcess() {
		return mCurrentProcess;
	}

	/**
	 * <p>
	 * Sets current process
	 * </p>
	 * 
	 * @param process
	 */
	void setCurrentProcess(int process) {
		// Clearing the buffer drops bytes left over from an earlier exchange, so the new process
		// parses only its own reply.
		mCurrentProcess = process;
		mReceiveBuffer.clear();
	}

	/**
	 * <p>
	 * Resets the current process and the last auto status back.
	 * </p>
	 */
	void initialize() {
		// Unlike setCurrentProcess, this leaves mReceiveBuffer and readDataBuf as they are.
		// Restoring mAutoStatusBack means the next frame that differs from NORMAL_STATUS is
		// reported even if it repeats the frame before the reset.
		mCurrentProcess = BixolonPrinter.PROCESS_NONE;
		for (int i = 0; i < mAutoStatusBack.length; i++)
			mAutoStatusBack[i] = NORMAL_STATUS[i];
	}

	/**
	 * <p>
	 * Receives messages from other threads.
	 * </p>
	 * 
	 * @param msg
	 *            the message passed from other thread.
	 */
	@Override
	public void handleMessage(Message msg) {

		// msg.what names the source event. Only MESSAGE_READ chunks reach the byte parsers; the
		// other events are forwarded, logged or ignored.
		switch (msg.what) {
		case BixolonPrinter.MESSAGE_STATE_CHANGE:
			if (D)
				LogService.d(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
			switch (msg.arg1) {
			// Both branches below end in break, so STATE_CONNECTED is not forwarded from here. It
			// reaches the application once the model is known: directly when the model check is
			// skipped, or later from PROCESS_CONNECTED.
			case BixolonPrinter.STATE_CONNECTED: {
				// Blocks this handler's thread before the model is requested, for 1000 ms or 100
				// ms depending on UsbService.choeunDebug. Any other message queued on this looper
				// waits meanwhile.
				try {
					if (UsbService.choeunDebug) {
						Thread.sleep(1000);
					} else {
						Thread.sleep(100);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// With RemoveModelCheck set, the model is fixed to the name below and
				// STATE_CONNECTED is sent at once, without asking the printer.
				if (BixolonPrinter.RemoveModelCheck) {
					// 프린트 모델
					String tmpModelName = "SPP-R210";
					mServiceManager.setPrinterModel(tmpModelName);
					mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED, -1, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
					break;
				} else {
					// Requests the model, passing PROCESS_CONNECTED. A reply read while
					// mCurrentProcess is PROCESS_CONNECTED later sends STATE_CONNECTED or
					// disconnects.
					mServiceManager.executeCommand(BixolonPrinter.PROCESS_CONNECTED, Command.PRINTER_ID_PRINTER_MODEL);
					// The interval equals the total time, so the model check runs in onFinish
					// after 2000 ms. No further timer is created, so at most one retry happens per
					// connect.
					countDownTimer = new CountDownTimer(2000, 2000) {

						@Override
						public void onTick(long millisUntilFinished) {
							if (D)
								LogService.d(TAG, "onTick");

						}

						@Override
						public void onFinish() {
							// 여기서 체크해서 없으면 다시 받아내기
							if (D)
								LogService.d(TAG, "onFinish");
							if (D)
								LogService.d(TAG, "mServiceManager.getPrinterModel : " + mServiceManager.getPrinterModel());
							// A model value of 0 means no model has been stored yet. In that case
							// the same request is sent again.
							if (mServiceManager.getPrinterModel() == 0) {
								if (D)
									LogService.d(TAG, "write, retry GS I x43");
								mServiceManager.executeCommand(BixolonPrinter.PROCESS_CONNECTED, Command.PRINTER_ID_PRINTER_MODEL);
							}
						}
					};
					countDownTimer.start();
					break;

				}
			}
			default:
				// Every other state value is forwarded unchanged, with the printer object hash
				// code as obj.
				mApplicationHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
				break;
			}
			break;
		case BixolonPrinter.MESSAGE_READ:
			// msg.arg1 is the count of valid bytes, and readBuf may be longer. Chunks with a count
			// of zero or less are dropped.
			if (msg.arg1 > 0) {
				byte[] readBuf = (byte[]) msg.obj;

				if (D) {
					final String readMessage = new String(readBuf, 0, msg.arg1);
					LogService.d(TAG, "[" + msg.arg1 + "] MESSAGE_READ: " + Utility.toHexString(Utility.copyOfRange(readBuf, 0, msg.arg1)) + "\nreadMessage: "								+ readMessage);
				}

				/* 자동 Status Back */
				boolean isAutoStatusBack = handleAutoStatusBack(readBuf, msg.arg1);
				if (D)
					LogService.d(TAG, "isAutoStatusBack : " + isAutoStatusBack);
				// When a frame was recognised, its four bytes are not parsed as a reply. Only
				// bytes after index 3 would be passed on, so a 6-byte read passes bytes 4 and 5.
				if (isAutoStatusBack) {
					if (msg.arg1 > 4) {
						dispatchMessage(Utility.copyOfRange(readBuf, 4, msg.arg1));
					}
				} else {
					dispatchMessage(Utility.copyOfRange(readBuf, 0, msg.arg1));
				}
			}

			break;
		case BixolonPrinter.MESSAGE_WRITE:
			// This message is only passed on while PROCESS_UPDATE_FIRMWARE is pending; otherwise
			// it is ignored.
			if (mCurrentProcess == BixolonPrinter.PROCESS_UPDATE_FIRMWARE) {
				// Reset before notifying, so a later write under PROCESS_NONE reports nothing.
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_UPDATE_FIRMWARE, -1, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			break;
		case BixolonPrinter.MESSAGE_DEVICE_NAME: {
			String connectedDeviceName = msg.getData().getString("device_name");
			// A new message is built because msg is recycled once handleMessage returns.
			// sendMessage then delivers it to the application handler with the name copied into a
			// fresh Bundle.
			msg = obtainMessage(BixolonPrinter.MESSAGE_DEVICE_NAME, mServiceManager.getPrinterObjectHashCode());
			Bundle bundle = new Bundle();
			bundle.putString("device_name", connectedDeviceName);
			msg.setData(bundle);
			mApplicationHandler.sendMessage(msg);
			break;
		}
		case BixolonPrinter.MESSAGE_TOAST: {
			String value = msg.getData().getString("toast");
			// Same rebuild as for the device name; only the toast text is carried over.
			msg = obtainMessage(BixolonPrinter.MESSAGE_TOAST, mServiceManager.getPrinterObjectHashCode());
			Bundle bundle = new Bundle();
			bundle.putString("toast", value);
			msg.setData(bundle);
			mApplicationHandler.sendMessage(msg);
			break;
		}
		case BixolonPrinter.MESSAGE_LOG:
			if (D)
				LogService.d(TAG, (String) msg.obj);
			break;
		case BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET:
		case BixolonPrinter.MESSAGE_USB_DEVICE_SET:
		case BixolonPrinter.MESSAGE_USB_SERIAL_SET:
		case BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET:
			// These device events pass on msg.obj alone, without the printer object hash code or
			// arg values.
			mApplicationHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * 자동 status Back.
	 * </p>
	 * 
	 * @param readBuf
	 * @param bufLength
	 * @return true if a complete auto status back was received
	 */
	private boolean handleAutoStatusBack(byte[] readBuf, final int bufLength) {
		if (D)
			LogService.d(TAG, "bufLength : " + bufLength);
		// A status frame may arrive whole as 4 bytes, or split as 1 byte then 3 bytes. Each
		// accepted piece is appended to readDataBuf. A complete frame needs bit 4 set and bits 0,
		// 1 and 7 clear in the first byte, bits 5 to 7 clear in the third byte, and a fourth byte
		// equal to NORMAL_STATUS[3]. Only the first bufLength bytes of readBuf are valid. A 1-byte
		// or 4-byte piece starts a new frame, and a 3-byte piece only completes a 1-byte one.
		if (bufLength == 1 && (readBuf[0] & (0x1 << 0)) == 0x0 && (readBuf[0] & (0x1 << 1)) == 0x0 && (readBuf[0] & (0x1 << 4)) == (0x1 << 4) && (readBuf[0] & (0x1 << 7)) == 0x0) {
			// Clearing first discards any half-collected frame, so a new 1-byte start replaces an
			// older one.
			readDataBuf.clear();
			readDataBuf.put(readBuf, 0, bufLength);
		} else if (bufLength == 3 && readDataBuf.position() == 1 && (readBuf[0] & (0x1 << 0)) == 0x0 && (readBuf[0] & (0x1 << 1)) == 0x0 && (readBuf[0] & (0x1 << 7)) == 0x0 && (readBuf[1] & (0x1 << 4)) == 0x0 && (readBuf[1] & (0x1 << 5)) == 0x0						&& (readBuf[1] & (0x1 << 6)) == 0x0 && (readBuf[1] & (0x1 << 7)) == 0x0 && readBuf[2] == NORMAL_STATUS[3]) {
			// position() == 1 ties this piece to a preceding 1-byte start. Its three bytes become
			// frame bytes 1 to 3, so readBuf[2] is checked against NORMAL_STATUS[3]. A chunk that
			// matches no branch leaves readDataBuf unchanged.
			readDataBuf.put(readBuf, 0, bufLength);

		} else if (bufLength == 4 && (readBuf[0] & (0x1 << 0)) == 0x0 && (readBuf[0] & (0x1 << 1)) == 0x0 && (readBuf[0] & (0x1 << 4)) == (0x1 << 4) && (readBuf[0] & (0x1 << 7)) == 0x0 && (readBuf[2] & (0x1 << 5)) == 0x0			&& (readBuf[2] & (0x1 << 6)) == 0x0 && (readBuf[2] & (0x1 << 7)) == 0x0 && readBuf[3] == NORMAL_STATUS[3]) {
			readDataBuf.clear();
			readDataBuf.put(readBuf, 0, bufLength);
		}

		// 정상데이터
		if (readDataBuf.position() == 4 && (readDataBuf.get(0) & (0x1 << 0)) == 0x0 && (readDataBuf.get(0) & (0x1 << 1)) == 0x0 && (readDataBuf.get(0) & (0x1 << 4)) == (0x1 << 4) && (readDataBuf.get(0) & (0x1 << 7)) == 0x0 && (readDataBuf.get(2) & (0x1 << 5)) == 0x0 && (readDataBuf.get(2) & (0x1 << 6)) == 0x0					&& (readDataBuf.get(2) & (0x1 << 7)) == 0x0 && readDataBuf.get(3) == NORMAL_STATUS[3]) {
			// 처음 4바이트만 추출
			byte[] statusFrame = Utility.copyOfRange(readDataBuf.array(), 0, 4);
			// clear
			readDataBuf.clear();
			if (D) {
				LogService.d(TAG, "bufLength : " + bufLength);
				LogService.d(TAG, "statusFrame : " + Utility.toHexString(statusFrame));
				LogService.d(TAG, "mAutoStatusBack : " + Utility.toHexString(mAutoStatusBack));

			}
			// readDataBuf has already been cleared, so the next frame starts empty. Only a frame
			// that differs from the last reported one is decoded.
			if (!Arrays.equals(statusFrame, mAutoStatusBack)) {
				mAutoStatusBack = statusFrame;
				// Each tested bit adds one AUTO_STATUS flag to arg2. For example, a first byte
				// with bits 3 and 5 set gives AUTO_STATUS_OFF_LINE and AUTO_STATUS_COVER_OPEN. No
				// paper needs both bits 2 and 3 of the third byte.
				int autoBackStatus = 0x00;
				if ((mAutoStatusBack[0] & (0x1 << 3)) == (0x1 << 3))
					autoBackStatus |= BixolonPrinter.AUTO_STATUS_OFF_LINE;
				if ((mAutoStatusBack[0] & (0x1 << 5)) == (0x1 << 5))
					autoBackStatus |= BixolonPrinter.AUTO_STATUS_COVER_OPEN;
				if ((mAutoStatusBack[0] & (0x1 << 6)) == (0x1 << 6))
					autoBackStatus |= BixolonPrinter.AUTO_STATUS_PAPER_FED;
				if ((mAutoStatusBack[1] & (0x1 << 0)) == (0x1 << 0))
					autoBackStatus |= BixolonPrinter.AUTO_STATUS_BATTERY_LOW;
				if ((mAutoStatusBack[1] & (0x1 << 5)) == (0x1 << 5))
					autoBackStatus |= BixolonPrinter.AUTO_STATUS_UNRECOVERABLE_ERROR;
				if ((mAutoStatusBack[1] & (0x1 << 6)) == (0x1 << 6))
					autoBackStatus |= BixolonPrinter.AUTO_STATUS_AUTO_RECOVERABLE_ERROR;
				if ((mAutoStatusBack[2] & 0x0C) == 0x0C)
					autoBackStatus |= BixolonPrinter.AUTO_STATUS_NO_PAPER;
				// arg1 is PROCESS_AUTO_STATUS_BACK, so the application can tell this report from a
				// reply to its own request.
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_AUTO_STATUS_BACK, autoBackStatus, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
			}

			// Returns true even when the frame equalled the last one, so handleMessage still keeps
			// those bytes out of dispatchMessage.
			return true;
		} else {
			// Also returns false after a 1-byte start, so that byte still goes to dispatchMessage
			// as an ordinary reply; a 1-byte status reply is therefore not lost.
			return false;
		}
	}

	/**
	 * <p>
	 * Handles the data received from the printer according to the current
	 * process.
	 * </p>
	 * 
	 * @param message
	 */
	public void dispatchMessage(byte[] message) {

		// The listed processes read their reply from the single chunk in message and skip the
		// buffer. Every other process, including PROCESS_NONE, appends each chunk until its full
		// reply is present.
		if (mCurrentProcess != BixolonPrinter.PROCESS_GET_STATUS1
				&& mCurrentProcess != BixolonPrinter.PROCESS_GET_STATUS2
				&& mCurrentProcess != BixolonPrinter.PROCESS_GET_TPH_THEMISTOR_STATUS
				&& mCurrentProcess != BixolonPrinter.PROCESS_GET_POWER_MODE
				&& mCurrentProcess != BixolonPrinter.PROCESS_GET_BATTERY_VOLTAGE_STATUS
				&& mCurrentProcess != BixolonPrinter.PROCESS_EXECUTE_DIRECT_IO
				&& mCurrentProcess != BixolonPrinter.PROCESS_DEFINE_NV_IMAGE
				&& mCurrentProcess != BixolonPrinter.PROCESS_REMOVE_NV_IMAGE) {
			try {
				mReceiveBuffer.put(message);
			} catch (BufferOverflowException e) {
				if (BixolonPrinter.D)
					e.printStackTrace();

				// On overflow the old contents are dropped and only the newest chunk is kept.
				mReceiveBuffer.clear();
				mReceiveBuffer.put(message);
			}
		}

		if (D) {
			LogService.d(TAG, "dispatchMessage(" + Utility.toHexString(message) + ")");
			LogService.d(TAG, "CurrentProcess: " + mCurrentProcess + ", ReceiveBuffer: "
					+ Utility.toHexString(Utility.copyOfRange(mReceiveBuffer.array(), 0, mReceiveBuffer.position())));
		}

		switch (mCurrentProcess) {
		case BixolonPrinter.PROCESS_NONE:
			// While idle, the collected bytes are offered to the MSR parser. A completed card read
			// sends all three tracks in a Bundle and empties the buffer.
			if (mMsrManager.handleMsrData(Utility.copyOfRange(mReceiveBuffer.array(), 0, mReceiveBuffer.position()))) {
				Message msg = obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_MSR_TRACK, -1, mServiceManager.getPrinterObjectHashCode());
				Bundle data = new Bundle();
				byte[][] values = mMsrManager.getTrackDatas();
				data.putByteArray("msr_track1", values[0]);
				data.putByteArray("msr_track2", values[1]);
				data.putByteArray("msr_track3", values[2]);
				msg.setData(data);
				mApplicationHandler.sendMessage(msg);
				mReceiveBuffer.clear();
			} else {
				// Otherwise the buffer is emptied once its text contains _BIXOLON. Other idle
				// bytes stay and keep accumulating.
				String readMessage = new String(mReceiveBuffer.array(), 0, mReceiveBuffer.position()).trim();
				if (readMessage.indexOf("_BIXOLON") >= 0) {
					mReceiveBuffer.clear();
				}
			}
			break;
		case BixolonPrinter.PROCESS_RESPONSE:
			// Waits until "_BIXOLON" appears in the collected text, then reports
			// MESSAGE_PRINT_COMPLETE and returns to idle.
			String readMessage = new String(mReceiveBuffer.array(), 0, mReceiveBuffer.position()).trim();
			if (readMessage.indexOf("_BIXOLON") >= 0) {
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_PRINT_COMPLETE, mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mReceiveBuffer.clear();
			}
			break;

		// Status is read in two steps. Bits 2, 3, 5 and 6 of this reply are kept in mStatus, then
		// PROCESS_GET_STATUS2 asks for the second byte.
		case BixolonPrinter.PROCESS_GET_STATUS1:
			// A reply of any other length is ignored and the process stays pending. For example,
			// 0x24 has bits 2 and 5 set and adds STATUS_COVER_OPEN and STATUS_PRINTING_STOPPED.
			if (message.length == 1) {
				if ((message[0] & (0x1 << 2)) == (0x1 << 2))
					mStatus |= BixolonPrinter.STATUS_COVER_OPEN;
				if ((message[0] & (0x1 << 3)) == (0x1 << 3))
					mStatus |= BixolonPrinter.STATUS_PAPER_FED;
				if ((message[0] & (0x1 << 5)) == (0x1 << 5))
					mStatus |= BixolonPrinter.STATUS_PRINTING_STOPPED;
				if ((message[0] & (0x1 << 6)) == (0x1 << 6))
					mStatus |= BixolonPrinter.STATUS_ERROR_OCCURRED;
				mCurrentProcess = BixolonPrinter.PROCESS_GET_STATUS2;
				// Sends the second status request at once. Its one-byte reply completes the
				// combined value.
				mServiceManager.executeCommand(mCurrentProcess, 0);
			}
			break;
		case BixolonPrinter.PROCESS_GET_STATUS2:
			if (message.length == 1) {
				// Bits 5 and 6 must both be set; 0x20 alone does not add STATUS_PAPER_NOT_PRESENT.
				if ((message[0] & 0x60) == 0x60) {
					mStatus |= BixolonPrinter.STATUS_PAPER_NOT_PRESENT;
				}
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_STATUS,
						mStatus, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
				// Cleared only after sending, so the next status request starts with no flags.
				mStatus = BixolonPrinter.STATUS_NORMAL;
			}
			break;
		case BixolonPrinter.PROCESS_GET_PRINTER_ID:
			// Accepted once the buffer starts with 95 and its last collected byte is 0x00. The
			// bytes from index 1 up to the first 0x00 become the printer_id string.
			if (mReceiveBuffer.get(0) == 95 && mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00) {
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				// One byte shorter than the buffer, so it holds every byte after the first. Unused
				// slots stay 0, and trim removes them because it strips characters up to U+0020.
				byte[] data = new byte[mReceiveBuffer.position() - 1];
				for (int i = 1; mReceiveBuffer.get(i) != 0x00 && i < mReceiveBuffer.position(); i++)
					data[i - 1] = mReceiveBuffer.get(i);
				String value = new String(data);
				value = value.trim();
				Message msg = mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINTER_ID, -1, mServiceManager.getPrinterObjectHashCode());
				Bundle bundle = new Bundle();
				bundle.putString("printer_id", value);
				msg.setData(bundle);
				mApplicationHandler.sendMessage(msg);
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_TPH_THEMISTOR_STATUS:
			if (message.length == 1) {
				int arg2 = 0;
				// Only bit 2 is read; arg2 stays 0 when it is clear.
				if ((message[0] & (0x1 << 2)) == (0x1 << 2)) {
					arg2 = BixolonPrinter.STATUS_TPH_OVER_HEATING;
				}
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_TPH_THEMISTOR_STATUS, arg2, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			break;
		case BixolonPrinter.PROCESS_GET_POWER_MODE:
			if (message.length == 1) {
				int arg2 = 0;
				// Only bit 6 is read; arg2 stays 0 when it is clear.
				if ((message[0] & (0x1 << 6)) == (0x1 << 6)) {
					arg2 = BixolonPrinter.STATUS_SMPS_MODE;
				}
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_POWER_MODE, arg2, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			break;
		case BixolonPrinter.PROCESS_EXECUTE_DIRECT_IO:
			mCurrentProcess = BixolonPrinter.PROCESS_NONE;
			// arg2 is -1 and the raw chunk goes in the Bundle under direct_io.
			Message msg = mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_EXECUTE_DIRECT_IO, -1, mServiceManager.getPrinterObjectHashCode());
			Bundle data = new Bundle();
			// The first chunk is passed on as is and ends the process, so any later bytes of the
			// same reply are handled as PROCESS_NONE.
			data.putByteArray("direct_io", message);
			msg.setData(data);
			mApplicationHandler.sendMessage(msg);
			break;
		case BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT:
			// 55, 32, 0 acknowledges the memory switch request. The code page and font setup
			// follow, then PROCESS_GET_DOUBLE_BYTE_FONT waits for the final reply.
			if (mReceiveBuffer.get(0x00) == 55 && mReceiveBuffer.get(0x01) == 32
					&& mReceiveBuffer.get(0x02) == 0x0) {
				// The layout is FUNCTION3, DOUBLE_BYTE_FONT, FUNCTION3, the code page command,
				// ENABLE_PRINTER, FUNCTION2. This block is written before the font file.
				int memorySwitchLength = Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + Command.DOUBLE_BYTE_FONT.length
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + Command.KS5601.length + Command.ENABLE_PRINTER.length
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION2.length;
				ByteBuffer buffer = ByteBuffer.allocate(memorySwitchLength);
				buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				buffer.put(Command.DOUBLE_BYTE_FONT);
				buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				buffer.put(CodePageManager.getCodePageCommand(mServiceManager.getCodePage(), true));
				buffer.put(Command.ENABLE_PRINTER);

				buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
				mServiceManager.executeCommand(buffer.array(), false);

				// Font files are stored per printer engine type
				String folder = null;
				switch (mServiceManager.getPrinterModel()) {
				case ServiceManager.MODEL_SRP_330:
				case ServiceManager.MODEL_STP_103II:
				case ServiceManager.MODEL_SRP_350II:
				case ServiceManager.MODEL_SRP_352II:
				case ServiceManager.MODEL_SRP_350plusII:
				case ServiceManager.MODEL_SRP_352plusII:
					folder = "nec";
					break;
				case ServiceManager.MODEL_SRP_380:
				case ServiceManager.MODEL_SRP_382:
				case ServiceManager.MODEL_SPP_100II:
				case ServiceManager.MODEL_SRP_330II:
				case ServiceManager.MODEL_SRP_332II:
				case ServiceManager.MODEL_SRP_340II:
				case ServiceManager.MODEL_SRP_342II:
				case ServiceManager.MODEL_SRP_350III:
				case ServiceManager.MODEL_SRP_352III:
				case ServiceManager.MODEL_SRP_350IIOBE:
				case ServiceManager.MODEL_SRP_E300:
				case ServiceManager.MODEL_SRP_E302:
				case ServiceManager.MODEL_SRP_Q300:
				case ServiceManager.MODEL_SRP_Q302:
				case ServiceManager.MODEL_SRP_S300:
				case ServiceManager.MODEL_SRP_350plusIII:
				case ServiceManager.MODEL_SRP_352plusIII:
				case ServiceManager.MODEL_SRP_F310II:
				case ServiceManager.MODEL_SRP_F312II:
				case ServiceManager.MODEL_SRP_F313II:
				case ServiceManager.MODEL_SRP_QE300:
				case ServiceManager.MODEL_SRP_QE302:
					folder = "rx";
					break;
				case ServiceManager.MODEL_SRP_F310:
				case ServiceManager.MODEL_SRP_F312:
					folder = "st";
					break;
				}
				// The code page picks the font file inside the model's folder, and the file is
				// decrypted before it is written. A code page outside these four sends no font but
				// still moves on to PROCESS_GET_DOUBLE_BYTE_FONT.
				switch (mServiceManager.getCodePage()) {
				case BixolonPrinter.DOUBLE_BYTE_FONT_KS5601:
					mServiceManager.executeCommand(
							Encryptor.decrypt(Utility.getBinary(mContext, folder + "/ks5601.bin")), false);
					break;
				case BixolonPrinter.DOUBLE_BYTE_FONT_BIG5:
					mServiceManager.executeCommand(
							Encryptor.decrypt(Utility.getBinary(mContext, folder + "/big5.bin")), false);
					break;
				case BixolonPrinter.DOUBLE_BYTE_FONT_GB2312:
					mServiceManager.executeCommand(
							Encryptor.decrypt(Utility.getBinary(mContext, folder + "/gb2312.bin")), false);
					break;
				case BixolonPrinter.DOUBLE_BYTE_FONT_SHIFT_JIS:
					mServiceManager.executeCommand(
							Encryptor.decrypt(Utility.getBinary(mContext, folder + "/shift_jis.bin")), false);
					break;
				}

				// The request for the closing reply goes out after the font data. The buffer is
				// cleared so that reply is read from index 0.
				mCurrentProcess = BixolonPrinter.PROCESS_GET_DOUBLE_BYTE_FONT;
				mServiceManager.executeCommand(mCurrentProcess, 0);
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_DOUBLE_BYTE_FONT:
			// Completion is sent as MESSAGE_WRITE with arg1 PROCESS_SET_DOUBLE_BYTE_FONT, the
			// process that began the exchange.
			if (mReceiveBuffer.get(0) == 95 && mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00) {
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT, -1, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_PRINT_SPEED:
			// Reply layout: 55, 33, eight memory switch bytes at indexes 2 to 9, then 0x00 at
			// index 10; it is taken once all 11 bytes have arrived.
			if (mReceiveBuffer.position() >= 11 && mReceiveBuffer.get(0) == 55 && mReceiveBuffer.get(1) == 33 && mReceiveBuffer.get(10) == 0x00) {
				// Bytes 2 to 9 go to PropertyManager.getSpeed, and its result is sent as arg2.
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.put(mReceiveBuffer.array(), 2, 8);
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINT_SPEED, PropertyManager.getSpeed(buffer.array()), mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_SET_PRINT_SPEED:
			// Two passes. The read reply stores density and requests FUNCTION1 while staying in
			// this process. The 3-byte acknowledgement then writes the switches back and ends the
			// process.
			if (mReceiveBuffer.position() >= 11 && mReceiveBuffer.get(0) == 55 && mReceiveBuffer.get(1) == 33
					&& mReceiveBuffer.get(10) == 0x00) {
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.put(mReceiveBuffer.array(), 2, 8);
				// The density just read from the printer is stored, so the write below carries the
				// printer's density together with the requested speed.
				mServiceManager.setPrintDensity(PropertyManager.getDensity(buffer.array()));
				mServiceManager.executeCommand(Command.MEMORY_SWITCH_SETTING_FUNCTION1, false);
				mReceiveBuffer.clear();
			} else if (mReceiveBuffer.position() == 3 && mReceiveBuffer.get(0) == 55
					&& mReceiveBuffer.get(1) == 32 && mReceiveBuffer.get(2) == 0x0) {
				// Nine bytes are reserved for the block from PropertyManager.getMemorySwitch,
				// placed between FUNCTION3 and FUNCTION2.
				int memorySwitchLength = Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + 9
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION2.length;
				ByteBuffer buffer = ByteBuffer.allocate(memorySwitchLength);
				buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				buffer.put(PropertyManager.getMemorySwitch(
						1,
						mServiceManager.getPrintSpeed(),
						mServiceManager.getPrintDensity()));
				buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
				mServiceManager.executeCommand(buffer.array(), false);
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_PRINT_DENSITY:
			// Same 11-byte reply as for print speed; the density decoded from bytes 2 to 9 is sent
			// as arg2.
			if (mReceiveBuffer.position() >= 11 && mReceiveBuffer.get(0) == 55 && mReceiveBuffer.get(1) == 33 && mReceiveBuffer.get(10) == 0x00) {
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.put(mReceiveBuffer.array(), 2, 8);
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_PRINT_DENSITY, PropertyManager.getDensity(buffer.array()), mServiceManager.getPrinterObjectHashCode()).sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_SET_PRINT_DENSITY:
			// Same two passes as PROCESS_SET_PRINT_SPEED, storing speed instead of density. Here
			// the acknowledgement is not checked for length.
			if (mReceiveBuffer.position() >= 11 && mReceiveBuffer.get(0) == 55 && mReceiveBuffer.get(1) == 33 && mReceiveBuffer.get(10) == 0x00) {
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.put(mReceiveBuffer.array(), 2, 8);
				// The speed just read is stored, so the write below carries the printer's speed
				// together with the requested density.
				mServiceManager.setPrintSpeed(PropertyManager.getSpeed(buffer.array()));
				mServiceManager.executeCommand(Command.MEMORY_SWITCH_SETTING_FUNCTION1, false);
				mReceiveBuffer.clear();
			} else if (mReceiveBuffer.get(0) == 55 && mReceiveBuffer.get(1) == 32 && mReceiveBuffer.get(2) == 0x0) {
				int memorySwitchLength = Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + 9
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION2.length;
				ByteBuffer buffer = ByteBuffer.allocate(memorySwitchLength);
				buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				buffer.put(PropertyManager.getMemorySwitch(
						1,
						mServiceManager.getPrintSpeed(),
						mServiceManager.getPrintDensity()));
				buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
				mServiceManager.executeCommand(buffer.array(), false);
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_NV_IMAGE_KEY_CODES:
			// At least 4 bytes are needed, starting 55, 114, 64 and ending with 0x00. The key
			// digits sit from index 3 up to the terminator.
			if (mReceiveBuffer.position() >= 4 && mReceiveBuffer.get(0) == 55
					&& mReceiveBuffer.get(1) == 114 && mReceiveBuffer.get(2) == 64
					&& mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x0) {
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				// A single byte 6 is written to the printer once the full reply has been read.
				mServiceManager.executeCommand(new byte[] { 6 }, false);

				// Key codes arrive as pairs of ASCII digits
				ArrayList<Integer> keyCodeList = new ArrayList<Integer>();
				// Example: the bytes '0', '1', '2', '5' after the header give (48-48)*10+(49-48) =
				// 1 and (50-48)*10+(53-48) = 25.
				for (int i = 3; i < mReceiveBuffer.position() - 1 && mReceiveBuffer.get(i) != 0x0; i += 2) {
					keyCodeList.add(
							(mReceiveBuffer.get(i) - 48) * 10 +
							(mReceiveBuffer.get(i + 1) - 48));
				}
				msg = mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_NV_IMAGE_KEY_CODES, -1, mServiceManager.getPrinterObjectHashCode());
				// The codes are sorted in ascending order. When none were read, the message is
				// sent without a Bundle, so no nv_image_key_codes array is present.
				if (keyCodeList.size() > 0) {
					int[] array = new int[keyCodeList.size()];
					for (int i = 0; i < array.length; i++)
						array[i] = keyCodeList.get(i);
					Arrays.sort(array);
					Bundle bundle = new Bundle();
					bundle.putIntArray("nv_image_key_codes", array);
					msg.setData(bundle);
				}
				mApplicationHandler.sendMessage(msg);
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_DEFINE_NV_IMAGE:
			// Both NV image processes end on the first chunk received, whatever it holds, and
			// report MESSAGE_WRITE.
			mCurrentProcess = BixolonPrinter.PROCESS_NONE;
			mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_DEFINE_NV_IMAGE, -1, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
			break;
		case BixolonPrinter.PROCESS_REMOVE_NV_IMAGE:
			mCurrentProcess = BixolonPrinter.PROCESS_NONE;
			mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, BixolonPrinter.PROCESS_REMOVE_NV_IMAGE, -1, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
			break;
		case BixolonPrinter.PROCESS_CONNECTED:
			// Converts the filled part of the buffer. A reply is accepted either as a 95 ... 0x00
			// frame or when the text holds "300" anywhere.
			String message_str = new String(mReceiveBuffer.array(), 0, mReceiveBuffer.position()).trim();
			if (mReceiveBuffer.get(0) == 95 && mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00 || message_str.indexOf("300") >= 0) {
				// An unrecognised model ends the connection instead of reporting
				// STATE_CONNECTED.
				if (mServiceManager.setPrinterModel(message_str)) {
					mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_STATE_CHANGE, BixolonPrinter.STATE_CONNECTED, -1, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
				} else {
					mServiceManager.disconnect();
				}
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_POWER_SAVING_MODE:
			// When byte 1 is 1, byte 2 is read unsigned, so 0xB4 becomes 180. Any other byte 1
			// reports 0.
			if (mReceiveBuffer.position() >= 4 && mReceiveBuffer.get(0) == 95 && mReceiveBuffer.get(3) == 0x0) {
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				int powerSavingTime = mReceiveBuffer.get(1) == (byte) 0x01 ? (int) (mReceiveBuffer.get(2) & 0xFF) : 0x00;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_POWER_SAVING_MODE, powerSavingTime, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_BATTERY_VOLTAGE_STATUS:
			if (message.length == 1) {
				int arg2 = 0;
				// Only bit 5 is read; arg2 stays 0 when it is clear.
				if ((message[0] & (0x1 << 5)) == (0x1 << 5)) {
					arg2 = BixolonPrinter.STATUS_BATTERY_LOW_VOLTAGE;
				}
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BATTERY_VOLTAGE_STATUS, arg2, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
			}
			break;
		case BixolonPrinter.PROCESS_GET_BS_CODE_PAGE:
			// CodePageManager turns bytes 2 to 9 of the 11-byte reply into a name, which is sent
			// under code_page.
			if (mReceiveBuffer.position() >= 11 && mReceiveBuffer.get(0) == 55
					&& mReceiveBuffer.get(1) == 33 && mReceiveBuffer.get(10) == 0x00) {
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				byte[] array = Utility.copyOfRange(mReceiveBuffer.array(), 2, 10);
				String codePage = CodePageManager.getSingleByteCodePageName(array);
				msg = mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BS_CODE_PAGE, -1, mServiceManager.getPrinterObjectHashCode());
				data = new Bundle();
				data.putString("code_page", codePage);
				msg.setData(data);
				mApplicationHandler.sendMessage(msg);
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_SET_BS_CODE_PAGE_START:
			if (mReceiveBuffer.position() >= 11 && mReceiveBuffer.get(0) == 55
					&& mReceiveBuffer.get(1) == 33 && mReceiveBuffer.get(10) == 0x00) {
				// mMemorySwitch2 is filled here and must be set before PROCESS_SET_BS_CODE_PAGE
				// uses it.
				mMemorySwitch2 = Utility.copyOfRange(mReceiveBuffer.array(), 2, 10);
				mCurrentProcess = BixolonPrinter.PROCESS_SET_BS_CODE_PAGE;
				// The next request goes out under PROCESS_SET_BS_CODE_PAGE, and its 55, 32, 0
				// reply triggers the write below.
				mServiceManager.executeCommand(mCurrentProcess, 0);
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_SET_BS_CODE_PAGE:
			if (mReceiveBuffer.get(0) == 55 && mReceiveBuffer.get(1) == 32
					&& mReceiveBuffer.get(2) == 0x0) {
				byte[] codePageCommand = CodePageManager.getCodePageCommand(
						mServiceManager.getCodePage(), false);
				// The first byte of the code page command is dropped before the rest follows
				// BS_MEMORY_SWITCH_SETTING_FUNCTION3.
				codePageCommand = Utility.copyOfRange(codePageCommand, 1, codePageCommand.length);

				int commandLength = Command.BS_MEMORY_SWITCH_SETTING_FUNCTION3.length
						+ codePageCommand.length + mMemorySwitch2.length + Command.BS_MEMORY_SWITCH_SETTING_FUNCTION2.length;
				ByteBuffer buffer = ByteBuffer.allocate(commandLength);
				buffer.put(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION3);
				buffer.put(codePageCommand);
				buffer.put(mMemorySwitch2);
				buffer.put(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION2);
				// As in the print speed and density settings, the write ends the process.
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mServiceManager.executeCommand(buffer.array(), false);
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_BATTERY_STATUS:
			// Exactly 4 bytes are needed: 55, 69, value, 0x00. Byte 2 is widened as a signed byte,
			// so values above 127 arrive negative in arg2.
			if (mReceiveBuffer.position() == 4
					&& mReceiveBuffer.get(0) == 55
					&& mReceiveBuffer.get(1) == 69
					&& mReceiveBuffer.get(3) == 0x0) {
				int batteryStatus = mReceiveBuffer.get(2);
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_BATTERY_STATUS, batteryStatus, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_MSR_MODE:
			if (mReceiveBuffer.position() >= 4 && mReceiveBuffer.get(0) == 55
					&& (mReceiveBuffer.get(1) & 0xFF) == 0x80 && mReceiveBuffer.get(3) == 0x0) {
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_MSR_MODE, mReceiveBuffer.get(2), mServiceManager.getPrinterObjectHashCode()).sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE:
			// Waits for exactly two bytes in little-endian order. For example, 0x10 then 0x02
			// gives 0x10 | 0x0200 = 528.
			if (mReceiveBuffer.position() == 2) {
				int value = mReceiveBuffer.get(0) & 0xFF;
				value |= (mReceiveBuffer.get(1) & 0xFF) << 8;
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, BixolonPrinter.PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE, value, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case BixolonPrinter.PROCESS_SMART_CARD_POWER_DOWN:
		case BixolonPrinter.PROCESS_SMART_CARD_POWER_UP:
		case BixolonPrinter.PROCESS_SMART_CARD_EXCHANGE_APDU:
		case BixolonPrinter.PROCESS_SMART_CARD_CHANGE_MODE:
		case BixolonPrinter.PROCESS_SMART_CARD_STATUS:
		case BixolonPrinter.PROCESS_SMART_CARD_SELECT:
			// Smart card responses
			if (D)
				LogService.d(TAG, "SMART_CARD_RESPONSE_HEADER1: 2, SMART_CARD_RESPONSE_HEADER2: -128, SMART_CARD_RESPONSE_FOOTER: -1\nHeader: ["
						+ mReceiveBuffer.get(0) + " ," + mReceiveBuffer.get(1) + "]" + "\nFooter: "
						+ mReceiveBuffer.get(mReceiveBuffer.position() - 1));
			// The frame starts with 2 and -128 and ends with -1. Byte 2 is a length that includes
			// the response byte at index 3. For example, a length of 5 copies payload bytes 4 to
			// 7.
			if (mReceiveBuffer.get(0) == 2
					&& mReceiveBuffer.get(1) == -128
					&& mReceiveBuffer.get(mReceiveBuffer.position() - 1) == -1) {
				Object obj = null;
				int dataLength = mReceiveBuffer.get(2) & 0xFF;
				// A length of 0 or 1 leaves obj null, so only the response byte is reported.
				if (dataLength > 1)
					obj = Arrays.copyOfRange(mReceiveBuffer.array(), 4, 4 + (dataLength - 1));
				int value = mReceiveBuffer.get(3) & 0xFF;
				// Unlike the other replies, obj carries the payload rather than the printer object
				// hash code, and arg1 is the smart card process itself.
				mApplicationHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, mCurrentProcess, value, obj).sendToTarget();
				if (BixolonPrinter.D)
					LogService.d(TAG, "Data length: " + dataLength + ", Response: " + value + ", ATR/APDU/STAT: "
							+ Utility.toHexString((byte[]) obj));
				mCurrentProcess = BixolonPrinter.PROCESS_NONE;
				mReceiveBuffer.clear();
			}
			break;
		default:
			break;
		}
	}
}
