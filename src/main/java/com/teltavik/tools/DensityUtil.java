/*
 * Converts dip to rounded pixels using a density shared statically, e.g. 7 dip at density 1.5
 * gives (int) 11.0 = 11.
 */
package com.teltavik.tools;

import android.content.Context;

/**
 * dip与像素换算，构造时记下屏幕密度
 */
public class DensityUtil {

	private static float scale = 1f;

	public DensityUtil(Context context) {
		scale = context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(float dip) {
		return (int) (dip * scale + 0.5f);
	}
}
