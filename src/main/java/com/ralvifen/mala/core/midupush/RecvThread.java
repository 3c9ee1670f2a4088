/*
 * Reads the socket stream in 1 KB chunks, accumulates the bytes in leftbyte and cuts out every
 * complete frame. A frame is a 4-byte length word, then that many bytes holding a 4-byte type word
 * and the payload. A 4-byte payload marks the link alive; any other payload is parsed as XML and
 * handed to ListenerThread.receivedMsgHandle.
 */
package com.ralvifen.mala.core.midupush;

import com.ralvifen.mala.utils.Util;
import com.ralvifen.mala.utils.Xml2Object;
import com.torvevel.business.im.server.message.AbstractIMMessage;

import java.io.IOException;

public class RecvThread extends Thread {

	public volatile boolean active = true;

	private ListenerThread owner;
	private byte[] leftbyte = new byte[0];
	
	public RecvThread(ListenerThread mmh) {
		owner=mmh;
	}
	public void run(){
		owner.log("recevie thread start");
		byte[] buffer = new byte[1024];
		while(active)
		{
			owner.log("recevie waiting...");
			
			int nReadLen = 0;
			try
			{
				nReadLen = owner.recvStream.read(buffer);
			}catch (IOException e){
				owner.log("recevie error",e);
				owner.owner.socketActive=false;
				break;
			}
			owner.log("recevie: ReadLen[" + nReadLen + "]");
			if (nReadLen < 0) {// 连接已关闭; 不是自己关的就重新登录
				if (active)
					owner.owner.socketActive=false;
				break;
			}
			// A zero-length read waits 10 seconds, because threadSleep takes seconds.
			if (nReadLen < 1)
				owner.threadSleep(10);
			else{
				byte[] addleftbyte = new byte[leftbyte.length + nReadLen];
				if (leftbyte == null || leftbyte.length == 0) {
				} else
					Util.byteCopy(addleftbyte, 0, leftbyte, 0, leftbyte.length);
				Util.byteCopy(addleftbyte, leftbyte.length, buffer, 0, nReadLen);
				leftbyte = addleftbyte;
				if (leftbyte.length >= 4) {
					byte[] head = new byte[4];
					Util.byteCopy(head, 0, leftbyte, 0, 4);
					int num = Util.byteArray2Int(head);
					
					owner.log("recevie: leftbyte.length[" + leftbyte.length + "] num[" + num + "]");
					
					// Example: with 150 bytes buffered and a length word of 104, 150 - 4 >= 104,
					// so one 108-byte frame is taken and 42 bytes stay for the next read.
					while (num >= 4 && leftbyte.length - 4 >= num) {
						leftbyte=appandMsg(leftbyte,num);
						head = new byte[4];
						if (leftbyte.length >= 4) {
							Util.byteCopy(head, 0, leftbyte, 0, 4);
							num = Util.byteArray2Int(head);
						} else
							break;
					}
					// A length below 4 cannot even hold the type word, so the stream is treated as
					// out of step and the owner is made to reconnect.
					if (num < 4) {
						owner.log("recevie: invalid length[" + num + "]");
						owner.owner.socketActive=false;
						break;
					}
				}
			}
		}
		
		owner.log("recevie end.");
	}
	
	public byte[] appandMsg(byte[] srcByte, int num) {
		byte[] realmsg = new byte[num - 4];
		// The payload starts at offset 8, after the length and type words, and is num - 4 bytes
		// long.
		Util.byteCopy(realmsg, 0, srcByte, 8, num - 4);
		if (realmsg.length == 4) {
			owner.log("receive: a simple keep alive.");
			owner.keepAlive = true;
		}
		else 
		{
			String msgxml = new String(realmsg);
			owner.log(msgxml);
			AbstractIMMessage msg = null;
			Xml2Object x2o = new Xml2Object();
			
			try {
				msg = (AbstractIMMessage) x2o.toObject(msgxml);
			} catch (RuntimeException e) {
				e.printStackTrace();
				owner.log("toObject:" + e.getMessage());
			}
	
			if (msg != null) {
				owner.log("handle=" + msg.getCommandId() + ",msgid=" + msg.getMessageId());
				owner.receivedMsgHandle(msg);
			}
		}
	
		byte[] leftbyte = new byte[srcByte.length - num - 4];
		Util.byteCopy(leftbyte, 0, srcByte, num + 4, srcByte.length - num - 4);
		return leftbyte;
	}
}
