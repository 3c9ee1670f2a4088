/*
 * Prepares the process in two stages, always in this order. First it initializes UserSession,
 * calls getInstance on the download, upload and message managers, and records display metrics in
 * AppConfig. Then it loads native libraries by absolute path under the app's data directory. One
 * of them, the platform library, ships in several builds: loadSo picks the build for the running
 * SDK, copies it under one fixed name into a platform folder, and loads it from there together
 * with the libraries in lib.
 */
package com.galmeto.meshow;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.UploadManager;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KKLive {
	private static final String TAG = KKLive.class.getSimpleName();

	/**
	 * Copies a file from the app's lib directory into its platform directory, replacing any
	 * existing copy. Failures are printed and the method returns false; it returns true only
	 * when the copy completed.
	 */
	private static boolean CopyAssetDataFile(String s, String d,
			String packageName) {
		byte bytes[] = null;
		InputStream s_stream = null;
		String assetFileName = "/data/data/" + packageName + "/lib/";
		String fileToCopyDir = "/data/data/" + packageName + "/platform/";

		try {
			assetFileName = assetFileName.concat(s);
			fileToCopyDir = fileToCopyDir.concat(d);
			File fileToCopy = new File(fileToCopyDir);
			// The output stream below opens in append mode. Removing and recreating the target
			// first keeps bytes of an earlier copy from staying in front of the new ones.
			if (fileToCopy.exists()) {
				fileToCopy.delete();
			}
			
			// createNewFile throws IOException when the parent folder is missing, so the platform
			// folder is made first.
			File fileToCopyParentDir = fileToCopy.getParentFile();
			if (!fileToCopyParentDir.exists()) {
				fileToCopyParentDir.mkdirs();
			}
			
			fileToCopy.createNewFile();

			s_stream = new FileInputStream(assetFileName);
			FileOutputStream fos = new FileOutputStream(fileToCopyDir, true);

			// The buffer is sized by available(). When that reports 0, nothing is written, the
			// target stays empty and the method still returns true.
			int length = s_stream.available();
			if (length > 0) {
				bytes = new byte[length];
				s_stream.read(bytes);
				fos.write(bytes);
				fos.flush();
			}
			s_stream.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * A null context throws NullPointerException from UserSession.init before any library is
	 * copied or loaded.
	 */
	public static void init(Context context) {
		initParameters(context);
		loadSo(context);
	}

	private static void initParameters(Context context) {
		UserSession.init(context);
		DownloadManager.getInstance();
		UploadManager.getInstance();
		MessageDispatcher.getInstance();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		AppConfig.screenWidth = displayMetrics.widthPixels;
		AppConfig.screenHeight = displayMetrics.heightPixels;
		AppConfig.density = displayMetrics.density;
		// Measured only once. With a non-Activity context the height stays 0, and a later init
		// with an Activity fills it in.
		if (AppConfig.statusBarHeight == 0
				&& context != null
				&& context instanceof Activity) {
			AppConfig.statusBarHeight = MeshowUtils.getStatusBarHeight((Activity)context);
		}
	}

	private static void loadSo(Context context) {
		String packageName = context.getPackageName();

		// Every SDK level falls into exactly one branch below. For example, SDK 16 fails the first
		// two tests, matches 14 to 17, and copies libandroidplat_4.0.so as libandroidplat.so.
		int sdkVersion = Build.VERSION.SDK_INT;

		// Copy the platform library build that matches the running Android version
		if (sdkVersion <= 8) {
			CopyAssetDataFile("libandroidplat_2.2.so", "libandroidplat.so",
					packageName);
		} else if (sdkVersion >= 9 && sdkVersion < 14) {
			CopyAssetDataFile("libandroidplat_2.3.so", "libandroidplat.so",
					packageName);
		} else if (sdkVersion >= 14 && sdkVersion < 18) {
			CopyAssetDataFile("libandroidplat_4.0.so", "libandroidplat.so",
					packageName);
		} else if (sdkVersion >= 18) {
			CopyAssetDataFile("libandroidplat_4.3.so", "libandroidplat.so",
					packageName);
		}

		// System.load throws UnsatisfiedLinkError for a missing or unloadable file, and that error
		// propagates out of init. libandroidplat is read from the platform folder that the copy
		// above writes to, so the copy has to come before this load.
		System.load("/data/data/" + packageName + "/lib" + "/libmlbase.so");
		System.load("/data/data/" + packageName + "/lib"
				+ "/libampostprocess.so");
		System.load("/data/data/" + packageName + "/" + "platform"
				+ "/libandroidplat.so");
		System.load("/data/data/" + packageName + "/lib" + "/libcodec.so");
		System.load("/data/data/" + packageName + "/lib"
				+ "/librtmpplayer.so");
	}
}
