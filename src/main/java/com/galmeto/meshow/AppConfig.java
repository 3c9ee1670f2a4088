/*
 * Holds process-wide paths and screen values under a meShow folder on external storage. Loading
 * the class creates the folders, so reading any path constant first ensures they exist.
 * KKLive.init fills in the screen fields later.
 */
package com.galmeto.meshow;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class AppConfig {
	private static String rootDir = Environment.getExternalStorageDirectory().toString() + "/meShow/";
	private static String logDir = rootDir + "log/";
	private static String cacheDir = rootDir + "cache/";
	public static final String avatarCacheDir = rootDir + "cache/avatar/";
	public static final String pictureCacheDir = rootDir + "cache/picture/";
	public static final String audioCacheDir = rootDir + "cache/audio/";
	public static final String giftCacheDir = rootDir + "cache/gift/";
	public static final String tempApkPath = cacheDir + "temp.apk";
	
	static {
		// Each mkdirs also creates any missing parents. The .nomedia file in cache tells the
		// Android media scanner to skip that folder and the avatar, picture and gift folders under
		// it.
		File file = new File(rootDir);
		file.mkdirs();	
		file = new File(logDir);
		file.mkdirs();	
		file = new File(cacheDir);
		file.mkdirs();	
		file = new File(avatarCacheDir);
		file.mkdirs();	
		file = new File(pictureCacheDir);
		file.mkdirs();	
		file = new File(giftCacheDir);
		file.mkdirs();	
		try {
			file = new File(cacheDir + ".nomedia");
			file.createNewFile();	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Stays 0 until KKLive.init copies the display metrics in.
	 */
	public static float density=0;
	public static int statusBarHeight;
	public static boolean flagOne=false,flagTwo=false;
	public static int spareInt;
}
