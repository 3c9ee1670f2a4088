/*
 * Base for a push-socket client that owns the ListenerThread and the connection state it reads and
 * writes. Subclasses supply host and port in getServerIpPort and handle application messages in
 * receivedMsgHandle. startWork, stopWork and sendMsg drive the listener.
 */
package com.ralvifen.mala.core.midupush;

import android.content.Context;
import android.util.Log;

import com.torvevel.business.im.server.message.AbstractIMMessage;

public abstract class SocketClientBase extends Thread{
	
	public ListenerThread listener = null;
	
	public boolean hostIsNew;
	public boolean socketActive = false;
	
	protected String host;
	protected int port = 0;
	
	public Context ctx;
	
	public String id;
	
	public SocketClientBase(){
		
	}
	
	public void log(String msg){
		Log.e("Socket","" + id + "[" + Thread.currentThread().getId() + "]"+msg);
	}
	
	public void log(String msg, Throwable tr){
		Log.e("Socket","" + id + "[" + Thread.currentThread().getId() + "]"+msg,tr);
	}
	
	public void startWork(){
		log("startWork()");
		
		// Does nothing while the link is marked active or a login is running; otherwise the old
		// listener is told to stop and a fresh one starts.
		if(socketActive)
		{
			log("startWork() cancel @socketActive");
		}
		else{
			if(listener!=null){
				if(listener.logining){
					log("startWork() cancel @logining");
					return;
				}
				else
					listener.active = false;
			}
			listener = new ListenerThread(this);
			listener.start();
		}
	}
	
	public void stopWork(){
		log("stopWork()");
		if(listener!=null){
			listener.active = false;
			listener.logining = false;
		}
	}
	
	public void sendMsg(AbstractIMMessage msg){
	   	Log.e("send","消息ID："+msg.getMessageId()+",消息类型ID"+msg.getCommandId());
		// The message is dropped when no listener or send queue exists yet.
		if(listener!=null && listener.sendQueue != null)
			listener.sendQueue.putMsg(msg);
	}
	
	public abstract void getServerIpPort();
	public abstract void receivedMsgHandle(AbstractIMMessage msg);
}
