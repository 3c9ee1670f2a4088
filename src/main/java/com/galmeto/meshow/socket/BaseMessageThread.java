/*
 * Abstract thread whose dispatch hands each message string to the subclass's handleMessage.
 */
package com.galmeto.meshow.socket;

public abstract class BaseMessageThread extends Thread {
	
	protected String threadName;
	
	protected BaseMessageThread() { 
		threadName = "MessageThread";
	}
	
	protected abstract void handleMessage(String msg);
	
	protected final void dispatch(String message) {
		handleMessage(message);
	}
}
