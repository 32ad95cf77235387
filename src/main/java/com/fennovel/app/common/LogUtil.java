/*
 * Wraps android.util.Log behind a single isDebug switch, which is currently on. Messages are
 * tagged with the app's package name unless a non-empty tag is given. Null messages become the
 * text "null", except in the two-argument d. TAG is read from MainApplication.getInstance() when
 * the class loads, so the application must exist before first use.
 */
package com.fennovel.app.common;

import android.util.Log;

import com.fennovel.app.MainApplication;

public class LogUtil {
	private final static String TAG = MainApplication.getInstance().getPackageName();

	private static boolean isDebug = true;


	/**
	 * Writes at error level, so these messages show even under error-only log filters.
	 */
	public static void log(String msg) {
		if (null == msg)
			msg = "null";
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}


	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v(isStrEmpty(tag) ? TAG : tag, (msg == null ? "null" : msg));
		}
	}


	public static void v(String msg) {
		msg = null == msg ? "null" : msg;
		v(TAG, msg);
	}


	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(isStrEmpty(tag) ? TAG : tag, msg);
		}
	}


	public static void d(String msg) {
		msg = null == msg ? "null" : msg;
		d(TAG, msg);
	}


	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
		}
	}


	public static void i(String msg) {
		msg = null == msg ? "null" : msg;
		i(TAG, msg);
	}


	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
		}
	}


	public static void w(String msg) {
		msg = null == msg ? "null" : msg;
		w(TAG, msg);
	}


	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
		}
	}


	public static void e(String msg) {
		msg = null == msg ? "null" : msg;
		e(TAG, msg);
	}


	private static boolean isStrEmpty(String str) {
		return str == null || str.equals("");
	}

}
