/*
 * Runs each HTTP request on its own new thread through HttpNet and reports either the buffered
 * response stream or the exception to a listener. Both callbacks run on that worker thread, so
 * listeners must post any UI work themselves.
 */
package com.teltavik.net;

import java.io.InputStream;

/**
 * 异步请求，结果在请求线程上回调
 */
public class AsyncMultimode {

	public interface RequestListener {
		public void onComplete(InputStream is);

		public void onError(Exception e);
	}

	private final HttpNet httpNet;

	public AsyncMultimode(HttpNet httpNet) {
		this.httpNet = httpNet;
	}

	public void request(String url, String method, Parameters params, RequestListener listener) {
		start(url, method, params, false, listener);
	}

	/** 请求头带imsi与登录手机号 */
	public void requestWithHead(String url, String method, Parameters params, RequestListener listener) {
		start(url, method, params, true, listener);
	}

	private void start(final String url, final String method, Parameters params, final boolean withHead,
			final RequestListener listener) {
		// 参数在调用线程上编码，调用方之后可以清空重用
		final String query = params == null ? "" : params.encodeUrl();
		new Thread() {
			@Override
			public void run() {
				InputStream is;
				try {
					is = httpNet.openUrl(url, method, query, withHead);
				} catch (Exception e) {
					listener.onError(e);
					return;
				}
				// Called outside the try, so an exception thrown by onComplete is not reported
				// again through onError.
				listener.onComplete(is);
			}
		}.start();
	}
}
