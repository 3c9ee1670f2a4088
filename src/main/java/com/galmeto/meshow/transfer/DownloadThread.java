/*
 * Runs as the single worker behind DownloadManager and processes the head of the shared queue one
 * task at a time. For each task it streams the URL into task.path, posts progress runnables to the
 * manager's Handler, and dispatches AppMessage 201 at the start and 202 with a result code at the
 * end. It sleeps on lock whenever the queue is empty, and addTask notifies that lock after
 * appending.
 */
package com.galmeto.meshow.transfer;

import android.text.TextUtils;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

final class DownloadThread extends Thread {

	private DownloadManager manager;
	private boolean stopped = false;
	/**
	 * Shared with DownloadManager.addTask, which notifies it after adding a task.
	 */
	public Object lock = new Object();
	
	DownloadThread(final DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		while (true) {
			if (!manager.taskQueue.isEmpty()) {

				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// peek rather than poll keeps the task queued during the download, so a duplicate
				// request for the same URL is rejected until removal.
				DownloadTask task = (DownloadTask) manager.taskQueue.peek();
				int rc = 0;
				rc = R.string.kk_room_gift_res_download_failed;
				// Without a mounted card, the task is dropped and finished with code 2, and no
				// start message is sent.
				if (!MeshowUtils.isSdCardMounted()) {
					manager.taskQueue.remove(task);
					// no sdcard
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(202, 2, 0,
									null, null, task));

				} else {
					
					if (!TextUtils.isEmpty(task.url)) {
						
						MessageDispatcher.getInstance().dispatch(
								new AppMessage(201, 0, 0,
										null, null, task));

						InputStream input = null;
						FileOutputStream output = null;

						File file = new File(task.path);
						try {
							URL url = new URL(task.url);
							URLConnection conn = url.openConnection();
							conn.setConnectTimeout(20000);
							conn.setReadTimeout(60000);
							conn.connect();
							input = conn.getInputStream();

							// A path with no parent directory makes getParentFile return null; the
							// resulting NullPointerException falls into the generic catch and
							// gives -1.
							file.getParentFile().mkdirs();
							if (file.exists()) {
								file.delete();
							}
							
							output = new FileOutputStream(file);

							int read;
							int totalSize = 0;
							// getContentLength returns -1 when the server gives no length, which
							// the progress formula below treats as 0 percent.
							long filesize = conn.getContentLength();
							String sizeMessage = "filesize-->" + filesize;
							final byte[] data = new byte[8192];
							// Copying also stops early if the card is unmounted between chunks.
							while ((read = input.read(data)) > 0 && MeshowUtils.isSdCardMounted()) {
								
								totalSize += read;
								
								output.write(data, 0, read);
								// The 100L keeps the product in long. For example, 50000 of 200000
								// bytes gives 25. A size of 0 or an unknown size reports 0.
								int progress = filesize <= 0 ? 0 : (int)(totalSize*100L/filesize);
								String progressMessage = "downloading..." + progress + "%";
								// A new runnable is posted for every chunk, but only when a target
								// widget was bound.
								if (manager.handler != null && task.target != null) {
									//update the UI 
									ProgressUpdater runnable = new ProgressUpdater(task.context, progress, task.target);
									manager.handler.post(runnable);
								} 
								
							}

							// A final read of 0 or less means the stream ended, giving 0; a
							// positive read means the card went away mid-copy, giving -1.
							rc = read <= 0 ? 0 : -1;

						} catch (MalformedURLException e) {
							e.printStackTrace();
							rc = 93;
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
							rc = 91;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							rc = 3;
						} catch (Exception e) {
							e.printStackTrace();
							rc = -1;
						} finally {
							if (input != null) {
								try {
									input.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (output != null) {
								try {
									output.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// Any nonzero code deletes the partial file.
						if (rc != 0) {
							// delete the download file
							if (file.exists()) {
								String deleteMessage = ">>>>delete file when download failed-"
										+ file.delete();
							}
						}

						// The task is removed before the end message, so listeners of 202 already
						// see it gone from the queue.
						manager.taskQueue.remove(task);
						MessageDispatcher.getInstance().dispatch(
								new AppMessage(202, rc,
										0, null, null, task));
					}  else {
						// An empty URL is finished with code 93, and no file or connection is
						// touched.
						MessageDispatcher.getInstance().dispatch(
								new AppMessage(202, 93,
										0, null, null, task));
						manager.taskQueue.remove(task);
					}
				}
			} else {
				synchronized (lock) {
					try {
						// The emptiness check is repeated under the lock. A task added after the
						// earlier check is therefore seen here. A task added after this check
						// makes addTask wait for the lock, which wait releases, so the notify
						// still arrives.
						if (manager.taskQueue.isEmpty()) {
							lock.wait();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
