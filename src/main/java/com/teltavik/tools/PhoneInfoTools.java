/*
 * Reads SIM and network state for the payment checks, hashes strings with MD5, and builds rounded
 * GradientDrawable backgrounds for dialogs.
 */
package com.teltavik.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import java.security.MessageDigest;

/**
 * 手机信息与圆角背景工具
 */
public class PhoneInfoTools {

	public static String getIMSI(Context context) {
		try {
			String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			// Any failure, such as a missing permission, and a null subscriber id both give an
			// empty string, which checkStatus in UniPay treats as no SIM.
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isNetAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, hence false.
		return info != null && info.isConnected();
	}

	/** 46001、46006 为联通号段 */
	public static boolean isUnicomCard(String imsi) {
		// Null gives false; only the prefix is tested.
		return imsi != null && (imsi.startsWith("46001") || imsi.startsWith("46006"));
	}

	public static String Md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static Drawable GetCorner(float radius, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadius(radius);
		d.setColor(color);
		return d;
	}

	public static Drawable GetCornerWithLine(int stroke, int strokeColor, int radius, int fill) {
		// The cast holds because GetCorner always builds a GradientDrawable; the int radius widens
		// to float.
		GradientDrawable d = (GradientDrawable) GetCorner(radius, fill);
		d.setStroke(stroke, strokeColor);
		return d;
	}

	public static Drawable getWindowsBackGround(int radius) {
		return GetCorner(radius, Color.rgb(240, 240, 240));
	}

	/** 标题栏：上方圆角的红色背景 */
	public static void toCornerTop(View view, int radius) {
		GradientDrawable d = new GradientDrawable();
		// Radii go as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only the
		// top corners are rounded.
		d.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
		d.setColor(Color.rgb(204, 0, 0));
		view.setBackgroundDrawable(d);
	}

	public static void FullScreenCornerTop(View view) {
		// Radius 0 keeps the red title colour with square corners.
		toCornerTop(view, 0);
	}

	public static void toCorner(View view, int radius) {
		view.setBackgroundDrawable(GetCorner(radius, Color.WHITE));
	}
}
