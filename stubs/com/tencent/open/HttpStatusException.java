// Stand-in for the Tencent open SDK (com.tencent.open): a graph reply with an HTTP status other than 200.
package com.tencent.open;

public class HttpStatusException extends Exception {

	public HttpStatusException(String msg) {
		super(msg);
	}
}
