/*
 * Worker thread that takes TaskManager objects from the pool's shared queue and runs them by type.
 * "pic" tasks load a bitmap through PicManager, while "xmlLists" and "jsonLists" tasks parse a url
 * through XmlManager or JsonManager. Each result goes to the task's Handler as a message with what
 * set to 0. Producers have to notify the queue after adding a task, because this thread waits on
 * it while it is empty.
 */
package com.ralvifen.manager;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import com.ralvifen.mala.utils.Util;

public class ThreadManager extends Thread {
	private Vector<TaskManager> taskQueue;

	private boolean shutDown = false;
	
	private ThreadPoolManager threadPoolManager;

	public ThreadManager(ThreadPoolManager threadPoolManager, Vector<TaskManager> taskQueue, String name)
	{
		super(name);
		this.threadPoolManager = threadPoolManager;
		this.taskQueue = taskQueue;
	}
 
	@Override
	public void run()
	{
		TaskManager task = null;
		while (!shutDown) {
			synchronized (taskQueue) {
				// The queue reference is refreshed from the pool on each round, so the pool's
				// current queue is the one read.
				taskQueue = threadPoolManager.getTaskQueue();
				while (!shutDown && taskQueue.isEmpty()) {
					try {  
						taskQueue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				} 
				if (!taskQueue.isEmpty()) { 
					task = taskQueue.remove(0);
				} 
			} 
			if (task != null) {
				// Only tasks with status "0" run, and marking them "1" first keeps the same task
				// from running twice.
				if (task != null && task.getStatus().equals("0")) { 
					task.setStatus("1");
					if(task.getTaskType().equals("pic"))
					{
						Handler handler = task.getHandler();
						PicManager imageCache = PicManager.getInstance();
						Message msg = null;
						if (!Util.isBlankOrNull(task.getUrl())) {
							try {
								// bm may be null after a failed load, and the callback then
								// receives null.
								msg = handler.obtainMessage(0, imageCache.getBitmapPicture(task.getKey(), task.getUrl(),task.getWidth(), task.getHeight()).bm);
							} catch (IOException e) {
								e.printStackTrace();
								msg = handler.obtainMessage(0,null);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								// A String payload, not a bitmap, tells PicManager's handler that
								// the load ran out of memory.
								msg = handler.obtainMessage(0,"OutOfMemoryError");
							}
						}
						if (msg != null) {
							handler.sendMessage(msg);
						}
					}else if(task.getTaskType().equalsIgnoreCase("xmlLists"))
					{
						Handler handler = task.getHandler();
						XmlManager xmlManager = XmlManager.getInstance();
						List<List<Map<String,Object>>> lists = xmlManager.resolution(task.getUrl(),task.getNodeName(),task.getNodeId());
						Message msg = null;
						if(lists == null)
							msg = handler.obtainMessage(0,null);
						else {
							msg = handler.obtainMessage(0,lists);
						}
						// A non-zero delay holds the message back by that many milliseconds.
						if(task.getDelayedTime() != 0)
						{
							handler.sendMessageDelayed(msg,task.getDelayedTime());
						}else {
							handler.sendMessage(msg);
						}
					}else if(task.getTaskType().equalsIgnoreCase("jsonLists"))
					{
						Handler handler = task.getHandler();
						JsonManager jsonManager = JsonManager.getInstance();
						List<List<Map<String, Object>>> lists = jsonManager.resolution(task.getUrl(),task.getObjectName(), task.getArrayName(),task.getNodeId());
						Message msg = null;
						if(lists == null)
							msg = handler.obtainMessage(0,null);
						else {
							msg = handler.obtainMessage(0,lists);
						}
						if(task.getDelayedTime() != 0)
						{
							handler.sendMessageDelayed(msg,task.getDelayedTime());
						}else {
							handler.sendMessage(msg);
						}
					}
				}  
			}
		} 
	}
	/**
	 * Only sets the flag; a thread waiting on an empty queue exits after it is notified or
	 * interrupted and re-checks the flag.
	 */
	public void shutDown() {
		shutDown = true;
	}

	/**
	 * Clears the flag; it cannot restart a run loop that has already returned.
	 */
	public void awake()
	{
		shutDown = false;
	}
}
