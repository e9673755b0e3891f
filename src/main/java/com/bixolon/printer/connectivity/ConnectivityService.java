package com.bixolon.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;
import com.bixolon.printer.service.LogService;
import com.bixolon.printer.utility.Utility;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the transports. A connect thread makes the connection, a connected thread reads from it
 * and writes to it; both report to the handler: state (1, state), bytes read (2, count, -1,
 * bytes), bytes written (3, -1, -1, bytes), the device name (4, "device_name") and failures (5,
 * "toast").
 */
abstract class ConnectivityService {

	static final int STATE_NONE = 0;
	static final int STATE_CONNECTING = 1;
	static final int STATE_CONNECTED = 2;

	final boolean D = BixolonPrinter.D;

	final Handler mHandler;

	// Volatile, not guarded: a connect thread reports its failure while it holds its own lock,
	// which cancelling it from stop() or connect() under this service's lock waits for.
	volatile ConnectThread mConnectThread;

	volatile ConnectedThread mConnectedThread;

	private volatile int mState = STATE_NONE;

	ConnectivityService(Handler handler) {
		mHandler = handler;
	}

	void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BixolonPrinter.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	int getState() {
		return mState;
	}

	void connectionFailed() {
		if (isStale()) {
			return;
		}
		toast("Unable to connect device");
		setState(STATE_NONE);
	}

	void connectionLost() {
		if (isStale()) {
			return;
		}
		toast("Device connection was lost");
		setState(STATE_NONE);
	}

	/**
	 * Whether the caller is a connect or connected thread that has been cancelled or replaced: what
	 * it reports concerns a connection that is no longer the service's.
	 */
	private boolean isStale() {
		Thread current = Thread.currentThread();
		return (current instanceof ConnectThread && current != mConnectThread)
				|| (current instanceof ConnectedThread && current != mConnectedThread);
	}

	private void toast(String text) {
		Message msg = mHandler.obtainMessage(BixolonPrinter.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Cancels the attempt and the connection in progress.
	 */
	synchronized void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * Ends the attempt or the connection in progress.
	 */
	synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Writes to the connection, if there is one, on the caller's thread.
	 */
	void write(byte[] out) {
		ConnectedThread connectedThread;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			connectedThread = mConnectedThread;
		}
		connectedThread.write(out);
	}

	/**
	 * Starts a stream connection that the connect thread has made.
	 */
	synchronized void connected(InputStream in, OutputStream out, Closeable socket, String deviceName) {
		mConnectThread = null;
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
		}
		mConnectedThread = new StreamConnectedThread(in, out, socket);
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(BixolonPrinter.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", deviceName);
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	/**
	 * Makes the connection.
	 */
	abstract class ConnectThread extends Thread {
		abstract void cancel();
	}

	/**
	 * Runs while connected: reads from the device and writes to it.
	 */
	abstract class ConnectedThread extends Thread {
		abstract void write(byte[] buffer);

		abstract void cancel();
	}

	/**
	 * The connected thread of a socket's streams.
	 */
	final class StreamConnectedThread extends ConnectedThread {
		private final InputStream mmIn;
		private final OutputStream mmOut;
		private final Closeable mmSocket;

		StreamConnectedThread(InputStream in, OutputStream out, Closeable socket) {
			mmIn = in;
			mmOut = out;
			mmSocket = socket;
		}

		@Override
		public void run() {
			setName("ConnectedThread");
			byte[] buffer = new byte[1024];
			try {
				for (int bytes; (bytes = mmIn.read(buffer)) >= 0;) {
					if (bytes > 0) {
						if (D) LogService.d("ConnectedThread", "[" + bytes + "] read " + Utility.toHexString(Utility.copyOfRange(buffer, 0, bytes)));
						mHandler.obtainMessage(BixolonPrinter.MESSAGE_READ, bytes, -1, Utility.copyOfRange(buffer, 0, bytes)).sendToTarget();
					}
				}
			} catch (IOException e) {
				// the stream closed
			}
			connectionLost();
		}

		@Override
		void write(byte[] buffer) {
			try {
				mmOut.write(buffer);
				mmOut.flush();
			} catch (IOException e) {
				connectionLost();
			}
			mHandler.obtainMessage(BixolonPrinter.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
		}

		@Override
		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
