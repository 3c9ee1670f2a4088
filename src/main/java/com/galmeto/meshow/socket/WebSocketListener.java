/*
 * Receiver for the text message, open, error and close events that SocketClient forwards.
 */
package com.galmeto.meshow.socket;

public interface WebSocketListener {
	void onMessage(String msg);
	void onOpen();
	void onError(Exception ex);
	void onClose(int code, String reason, boolean remoteClose);
}
