/*
 * Sends one form field, requestData, URL-encoded as UTF-8 in an HTTP POST and returns the response
 * body as a string. Each post checks the network afresh to decide on a proxy, uses 30-second
 * connect and read timeouts and disconnects in finally. Constructing a client replaces the
 * process-wide HTTPS hostname verifier with PaymentHostnameVerifier, which delegates to the
 * default captured when that class loaded.
 */
package com.galmeto.meshow.fillmoney;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import com.galmeto.meshow.util.MeshowUtils;

public final class PaymentHttpClient {
	/**
	 * Milliseconds, so 30000 is 30 seconds.
	 */
	private int connectTimeout = 30000;

	private int readTimeout = 30000;

	private Context context;

	private Proxy proxy = null;

	public PaymentHttpClient(Context context) {
		this.context = context;
		// This changes the default for every HttpsURLConnection in the process, not only this
		// client's; since the captured default is static, building more clients does not nest
		// verifiers.
		HttpsURLConnection.setDefaultHostnameVerifier(new PaymentHostnameVerifier());
	}

	public final String post(String requestData, String requestURL) {
		HttpURLConnection conn = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// The proxy is looked up only on an available mobile network and is cleared before each
		// post, so it is used only while the current network is mobile.
		proxy = null;
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()
				&& activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();

			// Without a system proxy host the connection is direct even on mobile.
			if (proxyHost != null) {
				InetSocketAddress addr = new InetSocketAddress(proxyHost, port);
				proxy = new Proxy(Proxy.Type.HTTP, addr);
			}
		}
		List<NameValuePair> HParams = new ArrayList<NameValuePair>();// 创建参数队列
		HParams.add(new BasicNameValuePair("requestData", requestData));
		String str = null;
		try {
			HttpEntity HEntity = new UrlEncodedFormEntity(HParams, "utf-8");
			URL url = new URL(requestURL);
			if (proxy != null) {
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoOutput(true);
			conn.addRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=utf-8");
			conn.connect();

			OutputStream out = conn.getOutputStream();
			HEntity.writeTo(out);
			out.flush();
			str = MeshowUtils.readStream(conn.getInputStream());
			String log = "response " + str;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return str;
	}
}
