/*
 * Runs an endless background loop that takes ServerTask items from the shared HttpService and
 * routes each one by its numeric operation code to the matching HttpService method. For every
 * listed code except the default, the loop removes the task from the manager's taskQueue only
 * after the handler returns. The one exception is 40000007, which is removed with no work at all.
 * Any unlisted code goes to doLoginedTask, and this loop does not remove it, so what happens to it
 * in the queue is left to that method. Requests are handled one at a time, in the order takeTask
 * hands them out.
 */
package com.galmeto.meshow.task2;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.model.ServerTask;

final class TaskLoopThread extends Thread{

	/**
	 * The HttpService that owns the queue and the request methods; this thread reads and shrinks
	 * its taskQueue directly.
	 */
	private HttpService manager;
	
	TaskLoopThread(HttpService manager2) {
		this.manager = manager2;
	}
	
	@Override
	public final void run() {
		
		// The loop has no exit condition and never checks for interruption, so the thread runs for
		// the life of the process.
		while (true) {
			String loopMessage = "HTTPLoop run,isEmpty=>" + manager.taskQueue.isEmpty();
			// Sets the priority of the calling thread, which is this one, on every pass; repeating
			// it has no further effect.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// A null result skips the switch, and the loop comes straight back to take again.
			ServerTask task = manager.takeTask();
			if (task != null) {
				String taskMessage = "getTask===>" + task;
				switch (task.operation) {

				case 10001006:
					manager.register(task);
					// Removal comes after the handler, so the task stays in taskQueue for the
					// whole request, and its isEmpty reports false until then.
					manager.taskQueue.remove(task);
					break;
				case 10001008:
					// Unlike the other handlers, updateInfo receives three fields of the task
					// rather than the task itself.
					manager.updateInfo(task.message, task.type, task.extra);
					manager.taskQueue.remove(task);
					break;
				case 10001011:
					manager.fetchUserId(task);
					manager.taskQueue.remove(task);
					break;
				case 10001013:
					manager.loginEx(task);
					manager.taskQueue.remove(task);
					break;
				case 10002002:
					// The list URL is built from message, type and subType, then fetched with the
					// fixed code 10002002 and the original message passed along.
					String roomUrl = ApiRequests.getCatalogUrl(task.message,
							task.type, task.subType);
					String roomUrlMessage = "get liveroom url=" + roomUrl;
					manager.fetchRoomList(roomUrl, 10002002,
							task.message);
					manager.taskQueue.remove(task);
					break;
				case 10002004:
					manager.fetchRankList(task);
					manager.taskQueue.remove(task);
					break;
				case 10002009:
					manager.fetchGiftList(task);
					manager.taskQueue.remove(task);
					break;
				// Uses the same handler as the previous case.
				case 10002010:
					manager.fetchGiftList(task);
					manager.taskQueue.remove(task);
					break;
				// Both codes fall through to the same handler.
				case 10003003:
				case 10003004:
					manager.fetchMyFans(task);
					manager.taskQueue.remove(task);
					break;
				case 10003013:
					manager.fetchUserRankList(task);
					manager.taskQueue.remove(task);
					break;
				case 10003015:
					manager.fetchRecommendList(task);
					manager.taskQueue.remove(task);
					break;
				case 10004003:
					manager.fetchPhotos(task);
					manager.taskQueue.remove(task);
					break;
				case 10005001:
					manager.fetchNameCard(task);
					manager.taskQueue.remove(task);
					break;
				case 10005011:
					manager.fetchShopCars(task);
					manager.taskQueue.remove(task);
					break;
				case 10005013:
					manager.fetchCars(task);
					manager.taskQueue.remove(task);
					break;
				case 10005014:
					manager.fetchFillPreferential(task);
					manager.taskQueue.remove(task);
					break;
				case 10005019:
					manager.fetchMyProps(task);
					manager.taskQueue.remove(task);
					break;
				case 10005020:
					manager.fetchTaskList(task);
					manager.taskQueue.remove(task);
					break;
				case 10005021:
					manager.fetchTaskComplete(task);
					manager.taskQueue.remove(task);
					break;
				case 10005022:
					manager.fetchTaskMoney(task);
					manager.taskQueue.remove(task);
					break;
				case 10005025:
					manager.fetchStarList(task);
					manager.taskQueue.remove(task);
					break;
				case 10005026:
					manager.fetchUnionPayOrder(task);
					manager.taskQueue.remove(task);
					break;
				case 10005033:
					manager.fetchChangeCarIn(task);
					manager.taskQueue.remove(task);
					break;
				case 10005042:
					manager.fetchOnlineStatus(task);
					manager.taskQueue.remove(task);
					break;
				case 10005045:
					manager.fetchLuckInfo(task);
					manager.taskQueue.remove(task);
					break;
				case 10005046:
					manager.fetchChangeLuckId(task);
					manager.taskQueue.remove(task);
					break;
				case 10006002:
					manager.sendDynamicNews(task);
					manager.taskQueue.remove(task);
					break;
				case 10006004:
					manager.fetchUserDynamic(task);
					manager.taskQueue.remove(task);
					break;
				case 10006005:
					manager.sendDynamicComment(task);
					manager.taskQueue.remove(task);
					break;
				case 10006007:
					manager.fetchDynamicCommentList(task);
					manager.taskQueue.remove(task);
					break;
				case 10007003:
					manager.sendDevicesInfo(task);
					manager.taskQueue.remove(task);
					break;
				case 10009001:
					manager.fetchVipPrices(task);
					manager.taskQueue.remove(task);
					break;
				case 40000007:
					manager.taskQueue.remove(task);
					break;
			
				// Unlisted codes are handed over without removal here.
				default:
					manager.doLoginedTask(task);
					break;
				}
			}
		}
	
		
	}
	

}
