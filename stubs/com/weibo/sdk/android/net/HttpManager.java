// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.net): blocking HTTP GET/POST, with an optional picture as multipart "pic".
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

	private static final String BOUNDARY = "7cd4a6d158c";

	/** the reply body; a status other than 200 throws WeiboException with the body as message */
	public static String openUrl(String url, String method, WeiboParameters params, String file)
			throws WeiboException {
		try {
			String q = params == null ? "" : params.encodeUrl();
			boolean post = "POST".equals(method);
			if (!post && q.length() > 0)
				url += (url.indexOf('?') < 0 ? "?" : "&") + q;
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (post) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				if (file == null) {
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					b.write(q.getBytes("UTF-8"));
				} else {
					c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					for (int i = 0; params != null && i < params.keys.size(); i++)
						b.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + params.keys.get(i)
								+ "\"\r\n\r\n" + params.values.get(i) + "\r\n").getBytes("UTF-8"));
					b.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
							+ new File(file).getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
					b.write(read(new FileInputStream(file)));
					b.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				}
				c.setDoOutput(true);
				OutputStream os = c.getOutputStream();
				os.write(b.toByteArray());
				os.close();
			}
			int code = c.getResponseCode();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			String s = in == null ? "" : new String(read(in), "UTF-8");
			c.disconnect();
			if (code != 200)
				throw new WeiboException(s);
			return s;
		} catch (IOException e) {
			throw new WeiboException(e.toString());
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}
}
