/*
 * Holds raw received frames in a blocking FIFO and turns the oldest into an AbstractIMMessage when
 * it is taken. putMsg appends bytes and wakes one waiter; getMsg waits while the queue is empty
 * and parses the head entry as XML.
 */
package com.ralvifen.mala.core;

import com.ralvifen.mala.utils.Util;
import com.ralvifen.mala.utils.Xml2Object;
import com.torvevel.business.im.server.message.AbstractIMMessage;

import java.util.Vector;

/**
 * Queue queue.
 *
 */
public class HandQueue { 
	

     private Vector queue;
     String socketline;
     
     public HandQueue(Vector q,String socketline) {
         queue = q;
         this.socketline=socketline;
     }
     
  
     public synchronized AbstractIMMessage getMsg() {
    	 AbstractIMMessage msg = null;
         while(queue.size()==0){
          try
           {
             wait();
           }
           catch (InterruptedException e)
           {
        	// An interrupt while waiting yields null instead of a message.
        	return null;
           }
         } 
        byte[] receive1=(byte[])queue.elementAt(0);
 		Xml2Object x2o=new Xml2Object();
 		String msgxml=new String(receive1);
 		try{
 			msg = (AbstractIMMessage)x2o.toObject(msgxml);
 		} catch (Exception e) {        
 		}
         // The head entry is removed even when parsing failed, so a bad frame comes back once as
         // null and is not retried.
         queue.removeElementAt(0);
         System.gc();
         return msg; 
     }
     
   
     public synchronized void putMsg(byte[] receve){ 	
	  String str = new String(receve);
 		byte[] mybytes = new byte[4];
 		System.arraycopy(receve, 0, mybytes, 0, 4);
 		Util.byteArray2Int(mybytes);
 		if(Util.isNull(str) )return;
           queue.addElement(receve);
           notify();
     }	
}
