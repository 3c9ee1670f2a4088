/*
 * Runs queued tasks one at a time on a worker thread that the constructor starts. addTask adds a
 * task only if no equal task is already queued, then wakes the worker. The worker waits while the
 * queue is empty. Otherwise it peeks at the head, runs the subclass's processTask outside the
 * lock, then posts the task to TaskHandler and removes it. quit sets the stop flag, wakes the
 * worker and clears the queue.
 */
package com.galmeto.meshow.util;

import android.os.Handler;
import android.os.Message;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BackgroundTaskThread extends Thread {
	/**
	 * Guarded by lock; its head is the task being processed until processing ends.
	 */
	private Queue<?> taskQueue = null;
	private Object lock = new Object();
	private boolean stopped = false;
	/**
	 * Applied on every loop pass before a task is processed.
	 */
	private int threadPriority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
	private Handler handler;

	public BackgroundTaskThread() {
		taskQueue = new LinkedBlockingQueue<Object>();
		// The Handler binds to the Looper of the thread running this constructor, so that thread
		// must have one.
		handler = new TaskHandler(this);
		this.start();
	}

	/**
	 * Order matters: the flag is set before the wake-up so the woken worker sees it and leaves its
	 * loop. Clearing the queue also stops a task that is still running from being posted
	 * afterwards.
	 */
	public final void quit() {
		stopped = true;
		notifyWorker();
		if (taskQueue != null) {
			taskQueue.clear();
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			boolean taskIsEmpty = false;
			synchronized (lock) {
				taskIsEmpty = taskQueue.isEmpty();
				// stopped is checked again under the lock because notifyWorker needs the same
				// lock. A quit that sets the flag first is then either seen here or its notify
				// arrives after wait begins.
				if (taskIsEmpty && !stopped) {
					try {
						lock.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// After a wake-up the loop starts over and checks the queue and the flag again.
			if (taskIsEmpty) {
				continue;
			}

			android.os.Process.setThreadPriority(threadPriority);

			Object task = null;
			synchronized (lock) {
				// peek keeps the task in the queue while it runs, so addTask rejects an equal task
				// until processing is done.
				task = taskQueue.peek();
			}

			if (stopped) {
				break;
			}

			// Runs without the lock, so addTask callers are not blocked by a long task.
			processTask(task);

			if (stopped) {
				break;
			}

			synchronized (lock) {
				// The task is posted only if it is still queued; after quit cleared the queue,
				// nothing is sent.
				if (taskQueue.contains(task)) {
					Message m = new Message();
					m.obj = task;
					handler.sendMessage(m);
					taskQueue.remove(task);
				}
			}
		}
	}

	/**
	 * 
	 * don't add the same task twice.
	 */
	@SuppressWarnings("unchecked")
	public final void addTask(Object task) {
		// A null task is rejected at once instead of reaching the queue.
		if (task == null) {
			throw new NullPointerException("task can't be null");
		}

		// Duplicates are found with equals. For DecodeBmpTask, two tasks with the same position
		// count as equal even if their paths differ.
		synchronized (lock) {
			if (taskQueue.contains(task)) {
				String msg = "this task has added in queue->" + task;
				return;
			}
		}

		synchronized (lock) {
			String msg = "addTask->" + task;
			((Queue<Object>) taskQueue).add(task);
		}

		notifyWorker();
	}

	/**
	 * notify wakes a single waiter; the worker is the only thread that waits on lock.
	 */
	private void notifyWorker() {
		try {
			synchronized (lock) {
				if (holdsLock(lock)) {
					lock.notify();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the worker thread at background priority, one task at a time.
	 */
	public abstract void processTask(Object task);

}
