/*
 * Drains the listener's SendQueue on its own thread and writes each message to the socket as a
 * framed byte array. Active-test requests become the fixed 12-byte keep-alive; every other message
 * is turned into XML with line breaks removed. Any exception while building or writing marks the
 * owner's socket inactive and ends the thread, leaving reconnection to ListenerThread. Picture and
 * audio messages also record upload progress in the talk_content table.
 */
package com.ralvifen.mala.core.midupush;

import android.app.Activity;

import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.utils.Object2Xml;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.AbstractIMMessage;
import com.torvevel.business.im.server.message.concrete.AudioMessage;
import com.torvevel.business.im.server.message.concrete.PictureMessage;

import java.io.DataOutputStream;
import java.net.Socket;

public class SendThread extends Thread {
	
	public volatile boolean active = true;

	private ListenerThread owner;
	
	public SendThread(ListenerThread mmh) {
		owner=mmh;
	}
	
	public void run() {
		
		byte[] sendbyte = null;
		boolean state = false;
		while(active)
		{
			AbstractIMMessage sendMsg = owner.sendQueue.getMsg();
			
			try {
				if (sendMsg == null) continue;
				// Messages without a sender id are skipped and never sent.
				if (Util.isNull(sendMsg.getFromId())) continue;
				
				if(sendMsg.getCommandId() == AbstractIMMessage.COMMAND_ID_ACTIVE_TEST_REQUEST_MESSAGE)
					sendbyte = owner.simpleKeepLive();
				else
				{
					String text = new Object2Xml().toXml(sendMsg);
					// a message that cannot be written is dropped; the connection stays
					if (text == null) continue;
					byte[] xml = text.replace("\r\n", "").replace("\n", "").getBytes();
					sendbyte = sendbyte(xml, null);
				}
				
				sendMsg(owner.socket, sendbyte, sendMsg);
			} catch (Exception e) {
				state = true;
			}
			
			if(state){
				owner.owner.socketActive= false;
				break;
			}
		}
	}
	
	private void sendMsg(Socket socket, byte[] msg, AbstractIMMessage sendMsg) throws Exception {
		int pertime = 1024;
		Activity at = null;
		boolean loadbar = false;
		int commandid = sendMsg.getCommandId();
		String msgid = sendMsg.getMessageId();
		// escape quotes so the id cannot break out of the SQL literal
		String safeId = msgid == null ? null : msgid.replace("'", "''");
		if (commandid == AbstractIMMessage.COMMAND_ID_PICTURE_MESSAGE) {
			at = ((PictureMessage) sendMsg).getAct();
			loadbar = true;
		}
		if (commandid == AbstractIMMessage.COMMAND_ID_AUDIO_MESSAGE) {
			at = ((AudioMessage) sendMsg).getAct();
			loadbar = true;
		}
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		byte[] b = new byte[pertime];
		int posi = 0;
		int i = 0;
		// Writes the frame in 1024-byte chunks. For picture and audio messages, every fourth full
		// chunk stores the negated Util.perCent value as local_status, and 2 is stored once the
		// whole frame is written. Example: a 10000-byte frame writes nine full chunks, updating
		// after 4096 and 8192 bytes, then a final 784-byte chunk.
		while (msg.length - posi >= pertime) {
			System.arraycopy(msg, posi, b, 0, pertime);
			posi += pertime;
			dos.write(b);
			dos.flush();
			if (loadbar) {
				i++;
										if (i % 4 == 0) {
											int per = -Util.perCent(posi, msg.length);
											DBUtils.operateSql("update talk_content set local_status=" + per + " where cont_id='" + safeId + "'", at, true);
				}
			}
		}
		if (msg.length - posi > 0) {
			b = new byte[msg.length - posi];
			System.arraycopy(msg, posi, b, 0, msg.length - posi);
			dos.write(b);
			dos.flush();
		}
		if (loadbar)
			DBUtils.operateSql("update talk_content set local_status=2 where cont_id='" + safeId + "'", at, true);
	}
	
	private byte[] sendbyte(byte[] msgbyte, byte[] sendtype) {
		// Layout: a length word of payload + 4, a 4-byte type word (zero-filled when null), then
		// the payload; a 100-byte XML gives length 104 and a 108-byte array.
		int head = msgbyte.length;
		byte[] headbyte = Util.int2ByteArray(head + 4);
		byte[] sendbyte = new byte[head + 8];
		if (sendtype == null) {
			sendtype = new byte[4];
		}
		Util.byteCopy(sendbyte, 0, headbyte, 0, 4);
		Util.byteCopy(sendbyte, 4, sendtype, 0, 4);
		Util.byteCopy(sendbyte, 8, msgbyte, 0, head);
		return sendbyte;
	}	
}
