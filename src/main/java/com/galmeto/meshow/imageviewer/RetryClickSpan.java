/*
 * Clickable span on a page's error text. When tapped, it hides the tapped view, shows the progress
 * spinner and queues the photo's URL for download again. The result returns through
 * PhotoViewer.onMessage like any other download, and a photo with an empty URL is reported as a
 * decode failure instead.
 */
package com.galmeto.meshow.imageviewer;

import android.os.Message;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;

final class RetryClickSpan extends ClickableSpan {
	private int position;
	private PhotoHandler handler;
	private View itemView;
	private TextView errorText;

	RetryClickSpan(PhotoHandler ownerHandler, int position, View itemView, TextView errorText) {
        super();
        this.handler = ownerHandler;
        this.position = position;
        this.itemView = itemView;
        this.errorText = errorText;
    }

	@Override
	public final void onClick(View v) {
		String log = "txt onClick->" + position;
		// v is the TextView that holds this span, which is the error text.
		v.setVisibility(View.GONE);
		itemView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

		PhotoViewer owner = handler.owner;
		final String fileName;
		String msg = "reGetPhoto->" + position;
		PhotoInfo photo = owner.getPhoto(position);
		if (photo != null) {
			String imgurl = photo.getPhotoUrl();
			if (TextUtils.isEmpty(imgurl)) {
				msg = "no url->" + imgurl;
				Message message = owner.handler.obtainMessage(PhotoViewer.DECODE_IMG_FAILED);
				message.arg1 = position;
				message.arg2 = R.string.kk_photo_url_invalid;
				owner.handler.sendMessage(message);
			} else {
			    // Uses the same cache file naming as PhotoViewer.updateItem, so the finished
			    // download is the file that the later decode opens.
			    fileName = AppConfig.pictureCacheDir + imgurl.hashCode();
				DownloadTask task = new DownloadTask(photo
						.getPhotoUrl(), fileName);
				task.bindTarget(errorText,
						owner.getApplicationContext());
				DownloadManager.getInstance().addTask(task);
			}
		}
	}
}
