package com.ralvifen.mala.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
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
		return request(url, charset, null);
	}

	/**
	 * 同getHtml(utf-8); useProxy为true时经代理proxyHost:proxyPort访问
	 */
	public static String getContent(String url, Context ctx, boolean useProxy, String proxyHost,
			String proxyPort) {
		Proxy proxy = null;
		if (useProxy) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
		}
		return request(url, "utf-8", proxy);
	}

	public static void stop() {
		HttpURLConnection conn = current;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private static String request(String url, String charset, Proxy proxy) {
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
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
			if (post) {// 已送达, 下一次请求恢复GET
				isget = true;
				postData = null;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), charset == null ? "utf-8" : charset);
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (current == conn) {
				current = null;
			}
		}
	}
}
