package com.bixolon.printer.service;

import android.util.Log;

/**
 * The library's log, handed on to android.util.Log.
 */
public final class LogService {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
