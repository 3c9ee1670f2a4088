/*
 * Lazily creates one shared download queue whose constructor starts a single DownloadThread to
 * drain it in order. addTask appends a task and wakes the thread through the thread's lock. The
 * Handler is bound to the Looper of whichever thread first calls getInstance, so that thread must
 * have a Looper. Progress runnables posted by the worker then run on that thread.
 */
package com.galmeto.meshow.transfer;

import android.os.Handler;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DownloadManager {

	private static DownloadManager instance = null;

	/**
	 * The worker peeks the head of this queue and removes the head only after finishing it, so an
	 * in-progress download still counts for contains.
	 */
	Queue taskQueue = null;

	//using to update the UI
	Handler handler = null;

	private DownloadThread workerThread;
	
	private DownloadManager() {
		taskQueue = new LinkedBlockingQueue();
		handler = new Handler();
		workerThread = new DownloadThread(this);
		workerThread.start();
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public final DownloadTask addTask(DownloadTask task) {
		
		String urlMessage = "downloadUrl--->" + task.url;
		String pathMessage = "downloadPath--->" + task.path;

		// contains relies on DownloadTask.equals, which compares URLs only, so a second request
		// for the same URL returns null even if its path differs.
		if (taskQueue.contains(task)) {
			String duplicateMessage = "has this download task->" + task.url;
			task = null;
		} else {
			taskQueue.add(task);
			try {
				// notify is issued while holding the lock, which Java requires; holdsLock is
				// always true inside this block.
				synchronized (workerThread.lock) {
					if (Thread.holdsLock(workerThread.lock)) {
						workerThread.lock.notify();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return task;
	}
	
	public final boolean hasTask(String url) {
		// Builds a probe task with only the URL, because equality ignores the path.
		DownloadTask task = new DownloadTask(url, null);
		return taskQueue.contains(task);
	}

}
