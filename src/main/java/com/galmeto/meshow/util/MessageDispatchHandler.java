package com.galmeto.meshow.util;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.Map;

final class MessageDispatchHandler extends Handler {
	private MessageDispatcher owner;
	
	MessageDispatchHandler(MessageDispatcher disp){
		this.owner = disp;
	}
	
	/**
	 * Only what 1 is delivered, to every listener in HashMap order, under owner.lock; registering
	 * or unregistering inside onMessage throws ConcurrentModificationException.
	 */
	@Override
	public final void dispatchMessage(Message msg) {
		if (msg.what == 1) {
			synchronized (owner.lock) {
				if (!owner.listeners.isEmpty()) {
					Iterator iter = owner.listeners.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						((MessageListener) entry.getValue())
								.onMessage((AppMessage) msg.obj);
					}
				}
			}
		}
	}
}
