/*
 * Writes pay and login events as single info lines to the Android log under the UniPay tag,
 * joining the fields with spaces.
 */
package com.teltavik.log;

import android.content.Context;
import android.util.Log;

/**
 * 用户行为日志，只写本地日志
 */
public class LogUtils {

	static final String TAG = "UniPay";

	public static void writeLog_pay(Context context, String user, String code, String msg, String flag) {
		Log.i(TAG, "pay " + code + " " + msg + " " + flag);
	}

	public static void writeLog_login(Context context, String user, String type, String result, String desc) {
		Log.i(TAG, "login " + type + " " + result + " " + desc);
	}
}
