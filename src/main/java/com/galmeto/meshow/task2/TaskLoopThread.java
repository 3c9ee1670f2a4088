package com.galmeto.meshow.task2;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.model.ServerTask;

/**
 * Single worker that loops forever, taking tasks from the HttpService and dispatching each one by
 * its operation code.
 */
final class TaskLoopThread extends Thread{

	private HttpService manager;
	
	TaskLoopThread(HttpService manager2) {
		this.manager = manager2;
	}
	
	@Override
	public final void run() {
		
		while (true) {
			String loopMessage = "HTTPLoop run,isEmpty=>" + manager.taskQueue.isEmpty();
			// Priority is reapplied on every pass, so the thread always runs at background
			// priority.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			ServerTask task = manager.takeTask();
			// A null result from takeTask does nothing, and the loop moves on to the next pass.
			if (task != null) {
				String taskMessage = "getTask===>" + task;
				// Each listed case removes the task from taskQueue only after its handler returns.
				// That way the task is still visible in the queue while it is being handled.
				switch (task.operation) {

				case 10001006:
					manager.handleTask10001006(task);
					manager.taskQueue.remove(task);
					break;
				case 10001008:
					manager.handleTask10001008(task.message, task.type, task.extra);
					manager.taskQueue.remove(task);
					break;
				case 10001011:
					manager.handleTask10001011(task);
					manager.taskQueue.remove(task);
					break;
				case 10001013:
					manager.handleTask10001013(task);
					manager.taskQueue.remove(task);
					break;
				case 10002002:
					String roomUrl = ApiRequests.getCatalogUrl(task.message,
							task.type, task.subType);
					String roomUrlMessage = "get liveroom url=" + roomUrl;
					manager.fetchLiveRoomUrl(roomUrl, 10002002,
							task.message);
					manager.taskQueue.remove(task);
					break;
				case 10002004:
					manager.handleTask10002004(task);
					manager.taskQueue.remove(task);
					break;
				case 10002009:
					manager.fetchStopPublish(task);
					manager.taskQueue.remove(task);
					break;
				// 10002009 and 10002010 share the same stop-publish handler.
				case 10002010:
					manager.fetchStopPublish(task);
					manager.taskQueue.remove(task);
					break;
				case 10003003:
				case 10003004:
					manager.handleTask10003003Or10003004(task);
					manager.taskQueue.remove(task);
					break;
				case 10003013:
					manager.handleTask10003013(task);
					manager.taskQueue.remove(task);
					break;
				case 10003015:
					manager.handleTask10003015(task);
					manager.taskQueue.remove(task);
					break;
				case 10004003:
					manager.handleTask10004003(task);
					manager.taskQueue.remove(task);
					break;
				case 10005001:
					manager.handleTask10005001(task);
					manager.taskQueue.remove(task);
					break;
				case 10005011:
					manager.handleTask10005011(task);
					manager.taskQueue.remove(task);
					break;
				case 10005013:
					manager.handleTask10005013(task);
					manager.taskQueue.remove(task);
					break;
				case 10005014:
					manager.handleTask10005014(task);
					manager.taskQueue.remove(task);
					break;
				case 10005019:
					manager.handleTask10005019(task);
					manager.taskQueue.remove(task);
					break;
				case 10005020:
					manager.handleTask10005020(task);
					manager.taskQueue.remove(task);
					break;
				case 10005021:
					manager.handleTask10005021(task);
					manager.taskQueue.remove(task);
					break;
				case 10005022:
					manager.handleTask10005022(task);
					manager.taskQueue.remove(task);
					break;
				case 10005025:
					manager.handleTask10005025(task);
					manager.taskQueue.remove(task);
					break;
				case 10005026:
					manager.handleTask10005026(task);
					manager.taskQueue.remove(task);
					break;
				case 10005033:
					manager.handleTask10005033(task);
					manager.taskQueue.remove(task);
					break;
				case 10005042:
					manager.handleTask10005042(task);
					manager.taskQueue.remove(task);
					break;
				case 10005045:
					manager.handleTask10005045(task);
					manager.taskQueue.remove(task);
					break;
				case 10005046:
					manager.handleTask10005046(task);
					manager.taskQueue.remove(task);
					break;
				case 10006002:
					manager.handleTask10006002(task);
					manager.taskQueue.remove(task);
					break;
				case 10006004:
					manager.handleTask10006004(task);
					manager.taskQueue.remove(task);
					break;
				case 10006005:
					manager.handleTask10006005(task);
					manager.taskQueue.remove(task);
					break;
				case 10006007:
					manager.handleTask10006007(task);
					manager.taskQueue.remove(task);
					break;
				case 10007003:
					manager.handleTask10007003(task);
					manager.taskQueue.remove(task);
					break;
				case 10009001:
					manager.handleTask10009001(task);
					manager.taskQueue.remove(task);
					break;
				// This code has no handler here; the task is only dropped from the queue.
				case 40000007:
					manager.taskQueue.remove(task);
					break;
			
				// Unlisted codes are not removed here, so removal is left to handleDefaultTask.
				default:
					manager.handleDefaultTask(task);
					break;
				}
			}
		}
	
		
	}
	

}
