/*
 * Base activity that keeps state in static fields shared by every subclass: title button ids,
 * scratch values, copied intent extras, the picture limit and network retry counters. onCreate
 * resets listLimit and picLimit, so creating any subclass also resets the counters that other open
 * screens read. getIntentData copies extras into the statics, and setListLimits must run before
 * setListLimit to size the per-slot counter array.
 */
package com.ralvifen.kk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Map;

public class PrivateActivity extends BaseActivity2 {

	// 标题、按钮标识
	public static int btns[];
	public static int btnsTRUC[];
	public static int btnsTRC[];

	public static int tempWay;
	public static String tempStrs;
	public static String tempIds;
	public static int tempIndex;
	public static boolean tempBoolean[];
	public static boolean tempBooleanTemp[];
	public static int tempSoundsIndex;

	public static List<Map<String, Object>> templist;

	public static String intentId;
	public static String intentTable;
	public static String intentTitle;
	public static String intentUrl;
	public static String intentSurl;
	public static String intentOrigin;
	public static int intentIndex;

	// 图片数量限制
	public static int picLimit;
	// 网络加载剩余重试次数
	public static int listLimit;
	public static int listLimits[];


	public static ImageView leftPic;
	public static ImageView rightPic;
	

	public RelativeLayout container;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are statics, so the reset applies to every screen using them, not only this
		// instance.
		listLimit = 2;
		picLimit = 3;
	}

	/**
	 * Only non-null string extras overwrite the statics, so a missing extra keeps the value an
	 * earlier screen left; index becomes -1 when absent.
	 */
	public void getIntentData() {
		Intent intent = getIntent();
		if (intent.getStringExtra("table") != null) {
			intentTable = intent.getStringExtra("table");
		}
		if (intent.getStringExtra("id") != null) {
			intentId = intent.getStringExtra("id");
		}
		if (intent.getStringExtra("title") != null) {
			intentTitle = intent.getStringExtra("title");
		}
		if (intent.getStringExtra("url") != null) {
			intentUrl = intent.getStringExtra("url");
		}
		if (intent.getStringExtra("surl") != null) {
			intentSurl = intent.getStringExtra("surl");
		}
		if (intent.getStringExtra("origin") != null) {
			intentOrigin = intent.getStringExtra("origin");
		}
		intentIndex = intent.getIntExtra("index", -1);
	}


	public void setListLimits(int num) {
		// Reallocated when num exceeds the current length; otherwise the length is kept and each
		// slot is just refilled with listLimit.
		if (listLimits == null || listLimits.length < num) {
			listLimits = new int[num];
		}
		for (int i = 0; i < listLimits.length; i++) {
			listLimits[i] = listLimit;
		}
	}

	/**
	 * which must be below the length set by setListLimits, and setListLimits must have run first,
	 * since listLimits starts out null.
	 */
	public void setListLimit(int which) {
		listLimits[which] = listLimit;
	}

}
