/*
 * Wraps android.util.Log so debug, info and error messages are written only when BuildConfig.DEBUG
 * is true. Release builds log nothing.
 */
package com.hj.utils;

import android.util.Log;

import com.hj.dictation_toefl.BuildConfig;

/**
 * 日志，只在调试版输出
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.e(tag, msg);
	}
}
