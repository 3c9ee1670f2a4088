/*
 * Buffers outgoing messages in arrival order for SendThread. putMsg appends a message and wakes
 * one waiting consumer; getMsg blocks while the queue is empty and removes the oldest entry.
 */
package com.ralvifen.mala.core;

import com.ralvifen.mala.core.midupush.ListenerThread;
import com.torvevel.business.im.server.message.AbstractIMMessage;

import java.util.Vector;

/**
 * Queue queue.
 *
 */
public class SendQueue { 
	
     private Vector<AbstractIMMessage> queue;
     private ListenerThread owner;
     
     public SendQueue(Vector<AbstractIMMessage> q, ListenerThread mmh) {
         owner=mmh;
         queue = q;
     }
     
     public int getSize(){
       return  queue.size();
     } 
     
     /**
      * 外面取消息
      * If there are some threads waiting for this thread to send message.
      * @return message
      */
     public synchronized AbstractIMMessage getMsg() {
         AbstractIMMessage receive;
         while(queue.size()==0){
          try
           {
             wait();
           }
           catch (InterruptedException e)
           {
        	// Returns null on interrupt; SendThread skips null, and closeSocket interrupts it this
        	// way so the send loop can see its cleared flag.
        	return null;
           }
         }        
         receive=queue.elementAt(0);
         queue.removeElementAt(0);
         System.gc();
         return receive; 
     }
     
     /**
      * 外面放消息
      * Put message.
      */
     public synchronized void putMsg(AbstractIMMessage msg){ 		
		// Null messages are dropped without waking anyone.
		if (msg == null) return;
		
		// Active-test messages and all others go to the same tail, so a keep-alive waits behind
		// data already queued.
		if(msg.getCommandId()==AbstractIMMessage.COMMAND_ID_ACTIVE_TEST_REQUEST_MESSAGE || msg.getCommandId()==AbstractIMMessage.COMMAND_ID_ACTIVE_TEST_RESPONSE_MESSAGE){
			queue.addElement(msg);
		} else{
			queue.addElement(msg);
		}
         notify();
     }	
}
