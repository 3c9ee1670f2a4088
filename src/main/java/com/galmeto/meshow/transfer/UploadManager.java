/*
 * Lazily creates one upload queue whose constructor starts an UploadThread, using the same
 * addTask-and-notify scheme as the download side. cancelTask drops queued tasks that match a path
 * and type. getUploadUrl makes a blocking HTTP request to the picture-list address for a task's
 * type and extracts a url field from the JSON reply. The Handler binds to the Looper of the first
 * thread that calls getInstance.
 */
package com.galmeto.meshow.transfer;

import android.os.Handler;

import com.galmeto.meshow.dynamic.ApiRequests;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Queue;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {

	private static UploadManager instance = null;

	Queue taskQueue = null;
	Handler handler = null;
	
	private UploadThread workerThread;
	
	private UploadManager() {
		taskQueue = new LinkedBlockingQueue();
		handler = new Handler();

		workerThread = new UploadThread(this);
		workerThread.start();
	}

	public static UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	public final UploadTask addTask(UploadTask task) {

		String startMessage = ">>>>>>>>>>>>>>startUpload-" + task.path;

		// A task already present, as judged by UploadTask.equals, is not queued again, and the
		// caller receives null.
		if (taskQueue.contains(task)) {
			String duplicateMessage = "has this download task->" + task.path;
			task = null;
		} else {
			taskQueue.add(task);
			try {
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
	
	/**
	 * Every queued task with the same path and type is marked CANCELED and removed until the first
	 * one that was STAND_BY, which returns true at once. It returns false when nothing matches or
	 * no match was STAND_BY. Removing while iterating is allowed because LinkedBlockingQueue
	 * iterators are weakly consistent.
	 */
	public final boolean cancelTask(UploadTask task) {
		String path = task.path;
		int type = task.type;
		for (UploadTask t : (Queue<UploadTask>) taskQueue) {
			if (t.path != null && t.path.equals(path) && t.type == type) {
				String cancelMessage = "cancelUploadTask ->" + path + ",uploadType=" + type;
				boolean wasStandBy = t.status == UploadStatus.STAND_BY;
				t.status = UploadStatus.CANCELED;
				taskQueue.remove(t);
				if(wasStandBy) {
					return true;
				}
			}
		}
		return false;
		
	}

	
	/**
	 * Returns null on a non-200 status, on any IOException (including a malformed address), or
	 * when the reply does not yield a URL.
	 */
	final String getUploadUrl(UploadTask task) {
		String url = null;
		try {
			
			String urlstr = ApiRequests.getPictureListUrl(task.type);
			
			String connectUrlMessage = "getUploadUrl connect url = " + urlstr;
			
			URL u = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Charset", "utf-8");
			long begin = System.currentTimeMillis();
			conn.connect();
			long connect = System.currentTimeMillis();
			String connectMessage = "connect complete->" + (connect - begin);

			final int status = conn.getResponseCode();
			long div = 0;
			if (status == 200) {
				
				InputStream input = conn.getInputStream();
				url = parseUploadUrl(input);
				input.close();
				div = System.currentTimeMillis() - begin;
				String readMessage = "getInputStream ->" + div;
			} else {
				String statusMessage = "status error----->" + status;
			}
		} catch ( SocketException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return url;
	
	}
	
	/**
	 * Joins every line of the reply into one string and parses it as a JSON object. A TagCode of
	 * "0" with a url field returns that field. Any other code, a missing field, a non-numeric
	 * TagCode, or invalid JSON returns null.
	 */
	private static String parseUploadUrl(InputStream inputStream) {
		String url = null;
		
					
		StringBuilder json = new StringBuilder();
		Scanner scanner = new Scanner(inputStream);


		// Lines are joined with no separator, so line breaks in the reply are dropped before
		// parsing.
		while (scanner.hasNextLine()) {
			json.append(scanner.nextLine());
		}
		scanner.close();

		String jsonMessage = "url json = " + json.toString();

		try {
			JSONObject request = new JSONObject(json.toString());

			if (request.has("TagCode")) {
				try {
					int rc = Integer.parseInt(request.getString("TagCode"));
					if (rc == 0) {
						if (request.has("url")) {
							url = request.getString("url");
						}
					} else {
						String rcMessage = "get upload url,rc = " + rc;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return url;
	}

}
