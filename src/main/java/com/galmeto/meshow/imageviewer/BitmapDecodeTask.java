/*
 * Decodes an image file on a background worker thread and reports the outcome to the viewer's
 * handler. A failure message carries the page index in arg1 and an error string resource in arg2.
 * A successful decode for the page still on screen is put into the viewer's bitmap cache, and then
 * a SET_IMG message asks the UI thread to show it.
 */
package com.galmeto.meshow.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.BackgroundTaskThread;
import com.galmeto.meshow.util.DecodeBmpTask;

final class BitmapDecodeTask extends BackgroundTaskThread {
	private PhotoViewer viewer;

	BitmapDecodeTask(PhotoViewer viewer) {
		super();
		this.viewer = viewer;
	}

	@Override
	public final void processTask(final Object task) {
		final DecodeBmpTask bmpTask = (DecodeBmpTask) task;
		final int position = bmpTask.position;
		final String fileName = bmpTask.path;
		// An empty path is reported as file-not-found without any decode attempt.
		if (TextUtils.isEmpty(fileName)) {
			Message message = viewer.handler.obtainMessage(PhotoViewer.DECODE_IMG_FAILED);
			message.arg1 = position;
			message.arg2 = R.string.kk_error_file_not_found;
			viewer.handler.sendMessage(message);
		} else {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(fileName);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Message message = viewer.handler.obtainMessage(PhotoViewer.DECODE_IMG_FAILED);
				message.arg1 = position;
				message.arg2 = R.string.kk_error_oom;
				viewer.handler.sendMessage(message);
				return;
			} 

			// If the user paged away during the decode, the bitmap is recycled instead of cached,
			// so a page that is no longer shown keeps no decoded memory.
			if (viewer.curPhotoIdx != position) {
				String log = "the task " + position + " is out of and new is -" + viewer.curPhotoIdx;
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} else {
				synchronized (viewer) {
					// The viewer releases and clears the cache under the same lock; once it is
					// destroyed the cache is null and the bitmap is dropped.
					if (viewer.bitmapCache == null) {
						return;
					}
					viewer.bitmapCache.put(position, bitmap);
					Message message = viewer.handler.obtainMessage(PhotoViewer.SET_IMG);
					message.arg1 = position;
					message.obj = bmpTask.imageView;
					viewer.handler.sendMessage(message);
				}
			}
		}
	}
}
