/*
 * Process-wide publish/subscribe hub. register stores a listener under a new random key. dispatch
 * posts the message as what 1 to MessageDispatchHandler, which later hands it to every listener on
 * the Looper thread of the first getInstance caller. Registration, removal and delivery all hold
 * lock, so each change and each delivery round is atomic.
 */
package com.galmeto.meshow.util;

import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public final class MessageDispatcher {
	private static MessageDispatcher instance = null;

	HashMap listeners = null;

	Object lock = new Object();

	private Handler handler;

	private MessageDispatcher() {
		listeners = new HashMap();
		handler = new MessageDispatchHandler(this);
	}

	/**
	 * Lazy creation; the first caller's thread decides which Looper runs the listeners.
	 */
	public static MessageDispatcher getInstance() {
		if (instance == null) {
			instance = new MessageDispatcher();
		}

		return instance;
	}

	public final String register(MessageListener listener) {
		String key = null;
		synchronized (lock) {
			key = generateId();
			// Keys are redrawn until one is free, so a repeated key never overwrites an existing
			// listener.
			while (listeners.containsKey(key)) {
				key = generateId();
			}

			ListenerEntry entry = new ListenerEntry(this, key, listener);
			listeners.put(entry.key, entry.listener);
		}

		return key;
	}

	/**
	 * An unknown key or an empty map leaves the listeners unchanged.
	 */
	public final void unregister(String key) {
		synchronized (lock) {
			if (listeners != null && listeners.size() > 0) {
				listeners.remove(key);
			}
		}
	}

	/**
	 * Delivery is asynchronous: listeners run on the handler's thread after this returns, and the
	 * return value is always 0.
	 */
	public final int dispatch(AppMessage msg) {
		synchronized (lock) {
			Message message = handler.obtainMessage(1);
			message.what = 1;
			message.obj = msg;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}
		return 0;
	}

	/**
	 * Produces 32 lowercase hex characters split 8-4-4-4-12 by dashes, 36 characters in all. Each
	 * call seeds Random with the current millisecond, so calls in the same millisecond yield the
	 * same key.
	 */
	private static String generateId() {
		StringBuffer uuid = new StringBuffer();

		Random rd = new Random(new Date().getTime());
		for (int i = 0; i < 32; ++i) {
			char x = (char) rd.nextInt(16);
			// Values 0 to 9 map to '0' to '9' and 10 to 15 map to 'a' to 'f'.
			uuid.append(x < 10 ? (char) (x + 48) : (char) (x - 10 + 97));

			if (i == 7 || i == 11 || i == 15 || i == 19) {
				uuid.append('-');
			}
		}

		return uuid.toString();
	}
	
}
