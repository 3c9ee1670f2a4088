package com.ralvifen.mala.core;

import com.ralvifen.mala.utils.Util;

import java.util.Vector;

/**
 * Queue queue.
 *
 */
public class ContralQueue { 
	
     private Vector queue;       
     
     public ContralQueue(Vector q) {
         queue = q;
     }
     
     /**
      * 外面取消息
      * If there are some threads waiting for this thread to send message.
      * @return message
      */
     public synchronized String getMsg() {
         String receive;
         while(queue.size()==0){
          try
           {
             wait();
           }
           catch (InterruptedException e)
           {
           }
         }        
         receive=(String)queue.elementAt(0);
         queue.removeElementAt(0);
         return receive; 
     }
     
     /**
      * 外面放消息
      * Put message.
      */
     public synchronized void putMsg(String receve){ 		
   	  if(Util.isNull(receve)) return;
        queue.addElement(receve);
        notify();
     }	
}
