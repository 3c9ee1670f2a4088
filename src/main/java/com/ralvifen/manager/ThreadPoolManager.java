package com.ralvifen.manager;

import android.os.Handler;

import java.util.Vector;

/**
 * Owns the shared task queue and the ThreadManager workers that wait on it.
 */
public class ThreadPoolManager {
	private static final int THREAD_COUNT = 3;

	private static ThreadPoolManager instance;

	private Vector<TaskManager> taskQueue = new Vector<TaskManager>();

	private ThreadPoolManager() {
		for (int i = 0; i < THREAD_COUNT; i++) {
			ThreadManager thread = new ThreadManager(this, taskQueue, "ThreadManager" + i);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * Queues the task ahead of every task with a larger priority number (lists 0 before
	 * pictures 1) and wakes a waiting worker.
	 */
	public void addTask(TaskManager task, Handler handler) {
		task.setHandler(handler);
		synchronized (taskQueue) {
			int i = taskQueue.size();
			while (i > 0 && taskQueue.get(i - 1).getPriority() > task.getPriority()) {
				i--;
			}
			taskQueue.add(i, task);
			taskQueue.notify();
		}
	}

	public Vector<TaskManager> getTaskQueue() {
		return taskQueue;
	}
}
