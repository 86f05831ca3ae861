/*
 * Routes log calls to android.util.Log only when the static flag for that level is true. Each call
 * checks its flag, so assigning a field switches that level on or off at run time. The Class
 * overloads use the class's full name as the tag.
 */
package com.vellenia.junmle.base.utils;

import android.util.Log;

/**
 * 控制android中的log输出的信息.
 */
public class LogUtils {

	/**
	 * Only DEBUG starts on; info, warn and error calls print nothing until their flag is set to
	 * true.
	 */
	public static boolean DEBUG = true;
	public static boolean INFO = false;
	public static boolean WARN = false;
	public static boolean ERROR = false;


	public static void debug(String TAG, String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void info(String TAG, String msg) {
		if (INFO) {
			Log.i(TAG, msg);
		}
	}

	public static void warn(String TAG, String msg, Throwable e) {
		if (WARN) {
			Log.w(TAG, msg, e);
		}
	}

	public static void error(String TAG, String msg, Throwable e) {
		if (ERROR) {
			Log.e(TAG, msg, e);
		}
	}

	public static void debug(Class clazz, String msg) {
		if (DEBUG) {
			Log.d(clazz.getName(), msg);
		}
	}

	public static void info(Class clazz, String msg) {
		if (INFO) {
			Log.i(clazz.getName(), msg);
		}
	}

	public static void warn(Class clazz, String msg, Throwable e) {
		if (WARN) {
			Log.w(clazz.getName(), msg, e);
		}
	}

	public static void error(Class clazz, String msg, Throwable e) {
		if (ERROR) {
			Log.e(clazz.getName(), msg, e);
		}
	}



}
