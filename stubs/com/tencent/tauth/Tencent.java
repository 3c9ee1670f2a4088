// Stand-in for the Tencent open SDK (com.tencent.tauth): QQ sign-in and graph requests against the host in the JVM property qq.graph.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per app id. login() asks the authorize page for a token (implicit grant, as the SDK's
 * web page does once the user has signed in) and keeps it; requestAsync() adds that session to the
 * parameters it is not given.
 */
public class Tencent {

	private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
	private static Tencent sInstance;
	private final String mAppId;
	private String mAccessToken, mOpenId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (sInstance == null || !sInstance.mAppId.equals(appId))
			sInstance = new Tencent(appId);
		return sInstance;
	}

	private static String host() {
		return System.getProperty("qq.graph", "https://graph.qq.com");
	}

	/**
	 * The activity argument is never used and no sign-in screen appears, unlike the SDK's login,
	 * which opens the QQ client or a web page for the user; here the token comes straight from the
	 * Location header of one request that is not followed.
	 */
	public void login(Activity activity, final String scope, final IUiListener listener) {
		final Handler h = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final JSONObject o = new JSONObject();
				String err = null;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(host() + "/oauth2.0/authorize?response_type=token&client_id="
							+ enc(mAppId) + "&redirect_uri=" + enc("auth://tauth.qq.com/") + "&scope=" + enc(scope)).openConnection();
					c.setInstanceFollowRedirects(false);
					c.getResponseCode();
					String to = c.getHeaderField("Location");
					c.disconnect();
					if (to != null && to.indexOf('#') > 0)
						for (String kv : to.substring(to.indexOf('#') + 1).split("&"))
							if (kv.indexOf('=') > 0)
								o.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
					if (o.has("access_token")) {
						o.put("ret", 0);
						mAccessToken = o.getString("access_token");
						mOpenId = o.optString("openid");
					} else
						err = "authorize failed: " + to;
				} catch (Exception e) {
					err = e.toString();
				}
				final String error = err;
				h.post(new Runnable() {
					public void run() {
						if (error == null)
							listener.onComplete(o);
						else
							listener.onError(new UiError(-1, error, null));
					}
				});
			}
		}.start();
	}

	/** calls host/graphPath on its own thread; a byte[] parameter goes as a multipart file */
	public void requestAsync(final String graphPath, final Bundle params, final String httpMethod,
			final IRequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				try {
					listener.onComplete(new JSONObject(request(graphPath, params == null ? new Bundle() : params, httpMethod)), state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (SocketTimeoutException e) {
					listener.onSocketTimeoutException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				} catch (JSONException e) {
					listener.onJSONException(e, state);
				} catch (HttpStatusException e) {
					listener.onHttpStatusException(e, state);
				} catch (Exception e) {
					listener.onUnknowException(e, state);
				}
			}
		}.start();
	}

	private String request(String graphPath, Bundle params, String method) throws IOException, HttpStatusException {
		Bundle p = new Bundle(params);
		if (!p.containsKey("access_token"))
			p.putString("access_token", mAccessToken);
		if (!p.containsKey("openid"))
			p.putString("openid", mOpenId);
		if (!p.containsKey("oauth_consumer_key"))
			p.putString("oauth_consumer_key", mAppId);
		if (!p.containsKey("format"))
			p.putString("format", "json");
		StringBuilder q = new StringBuilder();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] file = null;
		for (String k : p.keySet()) {
			Object v = p.get(k);
			if (v instanceof byte[]) {
				file = (byte[]) v;
				b.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + k + "\"; filename=\"" + k
						+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
				b.write(file);
				b.write("\r\n".getBytes("UTF-8"));
			} else if (v != null) {
				q.append(q.length() == 0 ? "" : "&").append(enc(k)).append('=').append(enc(v.toString()));
				b.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + k + "\"\r\n\r\n" + v + "\r\n")
						.getBytes("UTF-8"));
			}
		}
		boolean post = "POST".equals(method);
		HttpURLConnection c = (HttpURLConnection) new URL(host() + "/" + graphPath + (post ? "" : "?" + q)).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		if (post) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", file != null ? "multipart/form-data; boundary=" + BOUNDARY
					: "application/x-www-form-urlencoded");
			b.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			OutputStream os = c.getOutputStream();
			os.write(file != null ? b.toByteArray() : q.toString().getBytes("UTF-8"));
			os.close();
		}
		int code = c.getResponseCode();
		if (code != 200)
			throw new HttpStatusException("http status code error:" + code);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			r.write(buf, 0, n);
		in.close();
		c.disconnect();
		return new String(r.toByteArray(), "UTF-8");
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
