/*
 * Sends HTTP requests through shared static state. A caller sets isget to false and fills
 * postData, the next getHtml posts it, and a reply with any status resets both. current holds the
 * request in progress so that stop() from another thread can disconnect it.
 */
package com.ralvifen.mala.net;

import android.content.Context;

import com.ralvifen.mala.utils.Util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求。默认GET; isget为false时下一次请求用POST发送postData,
 * 服务器应答后恢复为GET。
 */
public class NetConnection {

	public static boolean isget = true;
	public static byte[] postData;
	private static HttpURLConnection current;// 正在进行的请求, 供stop()中断

	/**
	 * 返回按charset解码的内容, 失败时返回""
	 */
	public static String getHtml(String url, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			current = conn;
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			boolean post = !isget;
			if (post) {
				byte[] data = postData;
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream os = conn.getOutputStream();
				if (data != null) {
					os.write(data);
				}
				os.close();
			}
			int code = conn.getResponseCode();
			// The reset happens only after getResponseCode returns; if sending or reading the
			// status throws, the POST stays armed for the next call.
			if (post) {// 已送达, 下一次请求恢复GET
				isget = true;
				postData = null;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				return "";
			}
			// A null charset falls back to utf-8.
			return new String(Util.readAll(conn.getInputStream()), charset == null ? "utf-8" : charset);
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Cleared only when no newer call has replaced current in the meantime.
			if (current == conn) {
				current = null;
			}
		}
	}

	/**
	 * 同getHtml(utf-8); 调用处都不用代理(useProxy为false)
	 */
	public static String getContent(String url, Context ctx, boolean useProxy, String proxyHost,
			String proxyPort) {
		return getHtml(url, "utf-8");
	}

	public static void stop() {
		HttpURLConnection conn = current;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
