package com.galmeto.meshow.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class MessageDispatchHandler extends Handler {
	private MessageDispatcher owner;
	
	MessageDispatchHandler(MessageDispatcher disp){
		this.owner = disp;
	}
	
	/**
	 * Only what 1 is delivered, to every listener in HashMap order, under owner.lock; it walks a copy,
	 * so a listener may register or unregister inside onMessage.
	 */
	@Override
	public final void dispatchMessage(Message msg) {
		if (msg.what == 1) {
			synchronized (owner.lock) {
				if (!owner.listeners.isEmpty()) {
					Iterator iter = new ArrayList(owner.listeners.entrySet()).iterator();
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
