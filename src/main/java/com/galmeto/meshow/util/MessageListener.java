package com.galmeto.meshow.util;

/**
 * Receives every AppMessage that MessageDispatcher delivers, on the dispatcher's looper.
 */
public interface MessageListener {
	void onMessage(AppMessage msg);
}
