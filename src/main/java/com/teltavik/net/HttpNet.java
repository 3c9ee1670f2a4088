/*
 * Opens one connection per call, rejects responses outside 2xx with an IOException, and returns
 * the whole body copied into memory.
 */
package com.teltavik.net;

import com.teltavik.tools.MultimodeConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP传输：参数拼在url后，带头时附上imsi与登录手机号
 */
public class HttpNet {

	public InputStream openUrl(String url, String method, String query, boolean withHead) throws IOException {
		// The query is appended after '?' only when it is non-empty, e.g. url u with query a=1
		// gives u?a=1.
		HttpURLConnection conn = (HttpURLConnection) new URL(query.length() == 0 ? url : url + "?" + query).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(30000);
		if (withHead) {
			conn.setRequestProperty("imsi", MultimodeConfig.getImsi());
			conn.setRequestProperty("handphone", MultimodeConfig.getHandphone());
		}
		try {
			// Integer division tests the status class, e.g. 404 / 100 = 4 throws while 204 passes.
			if (conn.getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			// The body is fully buffered, so disconnecting in finally cannot cut off the caller's
			// reading.
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			conn.disconnect();
		}
	}
}
