/*
 * WebSocket client that forwards its four library callbacks to an optional WebSocketListener and
 * drops events while none is set.
 */
package com.galmeto.meshow.socket;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public final class SocketClient extends WebSocketClient {
	
	private WebSocketListener listener;
	
	public SocketClient(String url, int protVerType) throws URISyntaxException {
		// Uses the Draft_17 handshake, no extra headers and a 20000 ms connect timeout.
		super(new URI(url), new Draft_17(), null, 20000);
	}
	
	public final void setListener(WebSocketListener listener) {
		this.listener = listener;
	}
	
	public final void disconnect() {
		// Clearing the listener before close means the resulting onClose is not forwarded.
		listener = null;
		this.close();
    }

	@Override
	public final void onMessage(String msg) {
		if(listener != null) {
			listener.onMessage(msg);
		}
	}

	@Override
	public final void onError(Exception ex) {
		if(listener != null) {
			listener.onError(ex);
		}
	}

	@Override
	public final void onOpen(ServerHandshake msg) {
		if(listener != null) {
			listener.onOpen();
		}
	}

	@Override
	public final void onClose(int code, String reason, boolean remoteClose) {
		if(listener != null) {
			listener.onClose(code, reason, remoteClose);
		}
	}
}
