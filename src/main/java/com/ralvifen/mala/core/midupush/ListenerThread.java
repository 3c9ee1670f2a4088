/*
 * Connects a SocketClientBase to its server and starts a SendThread and a RecvThread that share
 * this thread's socket, input stream and SendQueue, then queues a login request. It then ticks
 * about once a second to supervise the link. After 15 idle seconds it sends an active-test, and it
 * declares the link dead when nothing arrives in the following seconds. Whenever the owner's
 * socketActive flag is false, it closes the socket and logs in again. Other threads stop it by
 * clearing active, or abort a login by clearing logining.
 */
package com.ralvifen.mala.core.midupush;

import com.ralvifen.mala.core.SendQueue;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.AbstractIMMessage;
import com.torvevel.business.im.server.message.concrete.LoginRequestMessage;
import com.torvevel.business.im.server.message.factory.ActiveTestMessageFactory;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Vector;

public class ListenerThread extends Thread {
	
	public volatile boolean active = true;
	public volatile boolean logining = false;
	public volatile boolean keepAlive = true;
	/**
	 * Seconds counted since the last received message; receivedMsgHandle resets it to 0.
	 */
	public int activeCount = 0;
	private final static int LinstenSleep = 1;

	public Socket socket = null;
	private SendThread send = null;
	private RecvThread recevie = null;
	public InputStream recvStream = null;
	public SocketClientBase owner;
	public SendQueue sendQueue;
	
	public ListenerThread(SocketClientBase mmh) {
		owner=mmh;
		sendQueue=null;
	}
	
	public void  run(){
		log("Listener thread start");
		
		try{
			doLogin();
		}catch (Exception e) {
			log("Listener",e);
		}
		
		activeCount = 0;
		while(active)
		{
			log("Listener waiting");
			// Sleeps LinstenSleep seconds one at a time so a cleared active flag is noticed within
			// a second.
			for (int i = 0; i < LinstenSleep; i++)
			{
				threadSleep(1);
				if(!active)
				{
					log("Listener waiting break1");
					break;
				}
			}

			if(!active) 
			{
				log("Listener waiting break2");
				break;
			}
			
			if(!keepAlive)
			{
				log("Listener waiting !keepAlive");
				// Example: sending the test at count 15 resets the count to 0. If nothing is
				// received, the count climbs back to 5 while keepAlive is still false, so the link
				// is marked dead and the block below logs in again in this same tick. Any received
				// message resets the count and postpones this.
				if(activeCount >=5){
					owner.socketActive=false;
					keepAlive = true;
					log("Listener waiting !keepAlive22222222");
				}
			}
			
			if(!owner.socketActive){
				try{
					log("ReLogin...");
					closeSocket();
					doLogin();
				}catch (Exception e) {
					log("Listener",e);
				}
			}else{
				log("Listener waiting socketActive");
				activeCount++;
				if(activeCount >= 15)
				{
					log("Listener waiting put sendActiveTest start");
					keepAlive = false;// 先于发送: 应答可能在sendActiveTest返回前就到了
					sendActiveTest();
					activeCount = 0;
					log("Listener waiting put sendActiveTest end");
				}
			}
		}
		log("Free Mem");
		closeSocket();
	}
	
	public void doLogin()throws Exception {
		logining = true;
		log("doLogin()");

		owner.getServerIpPort();
		log("connecting Socket:"+owner.host+":"+owner.port);
		
		// logining is rechecked after each slow step because stopWork may clear it from another
		// thread; each check abandons the login, closing the socket once one exists.
		if(!logining)
		{
			log("logining interrupt @getServerIpPort.");
		}else{
			socket = new Socket();
			SocketAddress sa = new InetSocketAddress(owner.host, owner.port);
			socket.connect(sa,10000);
			recvStream = socket.getInputStream();
			
			if(!logining)
			{
				log("logining interrupt @socket connect.");
				closeSocket();
			}else{
				// The queue must exist before SendThread starts, since that thread reads
				// owner.sendQueue at once; the login request becomes its first entry.
				sendQueue = new SendQueue(new Vector<AbstractIMMessage>(), this);
				send = new SendThread(this);
				send.start();
				recevie = new RecvThread(this);
				recevie.start();
				
				// isClient is false only when the owner's id equals "Main", ignoring case.
				boolean isClient = "Main".equalsIgnoreCase(owner.id) ? false : true;
				log("create MSG 1141");
				LoginRequestMessage msg = IMRequestFactory.createLoginRequestMessage(isClient, owner.ctx);
				sendQueue.putMsg(msg);
				
				if(!logining)
				{
					log("logining interrupt @create send/recevie thread.");
					closeSocket();
				}else
					logining = false;
			}
		}
	}
	
	public void closeSocket(){
		log("closeSocket() start");
		
		owner.socketActive = false;
		owner.hostIsNew = false;
		
		if(send!=null)
		{
			send.active = false;
			// The interrupt makes SendQueue.getMsg return null, so a sender blocked there sees
			// active false and exits.
			send.interrupt();
			log("send.interrupt()");
		}
		
		if(recevie!=null){
			recevie.active = false;
			recevie.interrupt();
			log("recevie.interrupt()");
		}
		
		if(socket!=null){
			try{
				if(socket.isConnected())
					socket.shutdownInput();
				}
			catch (IOException e)
			{
				log("socket.shutdownInput()",e);
			}
			
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				log("socket.close()",e);
			}
			
			log("closeSocket() end.");
		}
	}
	
	public void sendActiveTest(){
		log("sendActiveTest()");
		boolean isClient = "Main".equalsIgnoreCase(owner.id) ? false : true;
		AbstractIMMessage msg = ActiveTestMessageFactory.getRequest(isClient);
		sendQueue.putMsg(msg);
	}
	
	public byte[] simpleKeepLive() {
		// Builds a 12-byte frame in SendThread.sendbyte's layout: length word 8 (type word plus a
		// 4-byte body), type word 1, then the body; RecvThread treats such a 4-byte body as a
		// keep-alive.
		byte[] keeplive = new byte[12];
		byte[] headbyte = Util.int2ByteArray(8);
		byte[] sendtype = Util.int2ByteArray(1);
		byte[] sendbody = Util.int2ByteArray(1911);
		Util.byteCopy(keeplive, 0, headbyte, 0, 4);
		Util.byteCopy(keeplive, 4, sendtype, 0, 4);
		Util.byteCopy(keeplive, 8, sendbody, 0, 4);
		return keeplive; 
	}
	
	public void receivedMsgHandle(AbstractIMMessage msg) {
		activeCount = 0;
		
		switch(msg.getCommandId())
		{
			case AbstractIMMessage.COMMAND_ID_ACTIVE_TEST_REQUEST_MESSAGE:
			{
				AbstractIMMessage activeTest = (AbstractIMMessage)ActiveTestMessageFactory.getResponse(msg);
				sendQueue.putMsg(activeTest);
				break;
			}
			case AbstractIMMessage.COMMAND_ID_ACTIVE_TEST_RESPONSE_MESSAGE:
			{
				keepAlive = true;
				log("receive ActiveTestMessage.");
				break;
			}
			default:{
				owner.receivedMsgHandle(msg);
				break;
			}
		}
	}
	
	public void log(String msg){
	}
	
	public void log(String msg, Throwable tr){
	}
	
	public void threadSleep(int second){
		try {
			Thread.sleep(second*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
