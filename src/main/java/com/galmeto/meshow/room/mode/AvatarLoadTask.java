/*
 * Downloads one avatar image off the UI thread and decodes it. If that works, it hands the bitmap
 * to the chat adapter and to each row currently shown in MulChatView's list.
 */
package com.galmeto.meshow.room.mode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galmeto.meshow.util.MeshowUtils;

final class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {
	
	private MulChatView chatView;

	AvatarLoadTask (MulChatView view) {
		chatView = view;
	}
	
	@Override
	protected final Bitmap doInBackground(String... sUrl) {
		return downloadAvatar(sUrl);
	}

	@Override
	protected final void onPostExecute(Bitmap result) {
		Log.d(MulChatView.TAG, "onPostExecute " + result);
		
		// A null result leaves the adapter and rows as they were. That happens for an empty URL, a
		// failed download or a failed decode.
		if (result != null) {
			chatView.adapter.bitmap = result;
		   // Only rows attached to the list as children right now get the bitmap here.
		   int count = chatView.chatList.getChildCount();
		   for (int i = 0; i < count; i++) {
			   View tempView = chatView.chatList.getChildAt(i);
			   ((MessageView)tempView.getTag()).setBitmap(result);
		   }
		}
	}

	private static Bitmap downloadAvatar(String... sUrl) {
		Bitmap bitmap = null;
		// Only the first argument is used.
		String url = sUrl[0];
		if (!TextUtils.isEmpty(url)) {
			String path = RoomMessageUtils.getImageCacheKey(url);
			int result = MeshowUtils.downloadFile(url, path);
			// Any nonzero result from downloadFile is treated as a failure and leaves the bitmap
			// null.
			if (result != 0) {
				Log.d(MulChatView.TAG, "download avatar failed:" + result);
			} else {
				try {
					bitmap = BitmapFactory.decodeFile(path);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

}
