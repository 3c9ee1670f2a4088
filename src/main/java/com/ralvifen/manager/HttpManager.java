package com.ralvifen.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvifen.mala.utils.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET for the kk part: 't' reads text, 'i' reads a picture.
 */
public class HttpManager {
	private char type;

	public HttpManager(char type) {
		this.type = type;
	}

	/**
	 * Body as UTF-8 text, null on any failure.
	 */
	public String connectHttpGet(String url) {
		try {
			return new String(get(url), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Picture decoded with a sample size for reqWidth x reqHeight, null if it cannot be decoded.
	 */
	public Bitmap connectHttpGet(String url, int reqWidth, int reqHeight) throws IOException, OutOfMemoryError {
		byte[] data = get(url);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = PicManager.calculateInSampleSize(opts, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Accept", type == 'i' ? "image/*" : "*/*");
			return Util.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
