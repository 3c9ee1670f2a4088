package com.galmeto.meshow.transfer;

import android.app.ProgressDialog;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.response.UploadResponse;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads the head of the queue, then removes it; waits on lock while the queue is empty. Every
 * task ends in message 204 with rc 0 ok, 3 file missing, 4010008 no upload url, 80 cancelled, 93
 * bad url, 90 socket, 91 timeout, 92 other I/O error, or the upload server's rc.
 */
final class UploadThread extends Thread {

	private UploadManager manager;
	public Object lock = new Object();

	UploadThread(UploadManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		while (true) {
			if (!manager.taskQueue.isEmpty()) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// peeked, not polled, so addTask sees it as queued while it uploads
				final UploadTask task = (UploadTask) manager.taskQueue.peek();
				final AppMessage msg = new AppMessage(204, upload(task), 0, null, null, task);
				manager.taskQueue.remove(task);
				if (task.listener != null) {
					manager.handler.post(new Runnable() {
						@Override
						public void run() {
							task.listener.onMessage(msg);
						}
					});
				} else {
					MessageDispatcher.getInstance().dispatch(msg);
				}
			} else {
				// the queue is checked again under the lock, so a notify from addTask is not lost
				synchronized (lock) {
					try {
						if (manager.taskQueue.isEmpty())
							lock.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Posts the file as the multipart part inputFile to the url the server gives for the task's
	 * type, with &size= appended, and parses the answer with UploadResponse.
	 */
	private int upload(UploadTask task) {
		File file = new File(task.path);
		if (!file.exists())
			return 3;
		String url = manager.getUploadUrl(task);
		if (url == null)
			return 4010008;
		String boundary = UUID.randomUUID().toString();
		byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"inputFile\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes();
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes();
		ProgressDialog view = task.progressDialog != null ? task.progressDialog : task.dialog;
		HttpURLConnection conn = null;
		FileInputStream input = null;
		try {
			conn = (HttpURLConnection) new URL(url + "&size=" + file.length()).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			conn.setFixedLengthStreamingMode((int) (head.length + file.length() + tail.length));
			OutputStream output = conn.getOutputStream();
			output.write(head);
			input = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			long sent = 0;
			int read;
			while ((read = input.read(buffer)) != -1) {
				if (task.status == UploadStatus.CANCELED)
					return 80;
				output.write(buffer, 0, read);
				sent += read;
				manager.handler.post(new ProgressUpdater(null, (int) (sent * 100 / file.length()), view));
			}
			output.write(tail);
			output.flush();
			UploadResponse response = new UploadResponse(task.type);
			int rc = ApiRequests.parseJsonStream(conn.getInputStream(), response);
			if (rc == 0)
				task.result = task.data = task.uploadResult = response.upload;
			return task.status == UploadStatus.CANCELED ? 80 : rc;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return 93;
		} catch (SocketException e) {
			e.printStackTrace();
			return 90;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return 91;
		} catch (IOException e) {
			e.printStackTrace();
			return 92;
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
	}
}
