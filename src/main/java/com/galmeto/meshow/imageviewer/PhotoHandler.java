/*
 * Updates a photo page's views on the UI thread for the three message codes defined by
 * PhotoViewer. arg1 carries the page index used to find the page view, and a message for an index
 * with no view is dropped. Download failures show an error with a tappable retry span, and decode
 * failures show plain error text. SET_IMG shows the cached bitmap, or, when the bitmap is gone,
 * sends itself a decode failure instead.
 */
package com.galmeto.meshow.imageviewer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.R;

final class PhotoHandler extends Handler {
	final PhotoViewer owner;
	
	PhotoHandler(PhotoViewer parent){
		owner = parent;
	}
	
	@Override
	public final void dispatchMessage(Message message) {
		switch (message.what) {
		case PhotoViewer.DOWNLOAD_IMG_FAILED: {
			final int index = message.arg1;
			View scroll_item = owner.getItemView(index);
			if (scroll_item != null) {
				scroll_item.findViewById(R.id.img).setVisibility(View.GONE);
				scroll_item.findViewById(R.id.progress).setVisibility(View.GONE);
				TextView err_txt = (TextView) scroll_item
						.findViewById(R.id.err_txt);
				err_txt.setVisibility(View.VISIBLE);
				ImageView default_img = (ImageView) scroll_item
						.findViewById(R.id.default_img);
				default_img.setVisibility(View.VISIBLE);
				default_img.setImageResource(R.drawable.kk_photoview_broken_img);				
				String errorStr = owner.getString(R.string.kk_please_retry);
				// arg2 is an error string resource id from ApiRequests.getErrorStringRes, and the
				// retry prompt is appended after a comma.
				SpannableString spanStr = new SpannableString(owner
						.getString(message.arg2) + "," + errorStr);
				String log = "length=" + spanStr.length();
				RetryClickSpan retry = new RetryClickSpan(this, index, scroll_item, err_txt);
				// The clickable span covers the last three characters of the combined text; for a
				// text 20 characters long it spans 17 to 20.
				spanStr.setSpan(retry, spanStr.length() - 3, spanStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				err_txt.setText(spanStr);
				// LinkMovementMethod is what lets the ClickableSpan receive taps on this TextView.
				err_txt.setMovementMethod(LinkMovementMethod.getInstance());				
			}
			break;
		}
		case PhotoViewer.DECODE_IMG_FAILED: {
			final int index = message.arg1;
			View scroll_item = owner.getItemView(index);
			if (scroll_item != null) {
				scroll_item.findViewById(R.id.img).setVisibility(View.GONE);
				scroll_item.findViewById(R.id.progress).setVisibility(View.GONE);
				ImageView default_img = (ImageView) scroll_item
						.findViewById(R.id.default_img);
				default_img.setVisibility(View.VISIBLE);
				default_img.setImageResource(R.drawable.kk_photoview_broken_img);	
				TextView err_txt = (TextView) scroll_item
						.findViewById(R.id.err_txt);
				err_txt.setVisibility(View.VISIBLE);
				// In this case arg2 is used directly as a string resource id.
				err_txt.setText(message.arg2);				
			}
			break;
		}
		case PhotoViewer.SET_IMG: {
			final int index = message.arg1;
			String log = "SET_IMG->" + index;
			View scroll_item = owner.getItemView(index);
			if (scroll_item == null) {
				return;
			}
			ImageView imgView = null;
			// BitmapDecodeTask passes the ImageView it was queued with in obj; when obj is null,
			// the page's own img view is looked up.
			if (message.obj == null) {
				imgView = (ImageView) scroll_item
						.findViewById(R.id.img);
				if (imgView == null) {
					return;
				}
			} else {
				imgView = (ImageView) message.obj;
			}

			// releaseItem may have recycled or removed this bitmap after the message was sent,
			// hence the check that follows.
			Bitmap bitmap = (Bitmap) owner.bitmapCache.get(index);
			if (bitmap != null && !bitmap.isRecycled()) {
				imgView
						.setVisibility(View.VISIBLE);
				scroll_item.findViewById(R.id.progress).setVisibility(View.GONE);
				scroll_item.findViewById(R.id.err_txt).setVisibility(View.GONE);
				scroll_item.findViewById(R.id.default_img).setVisibility(View.GONE);
				log = "set and show imageview_" + imgView.getVisibility()
						+ ",bmp=" + bitmap;
				imgView.setImageBitmap(bitmap);
				imgView.startAnimation(AnimationUtils.loadAnimation(owner, R.anim.kk_fade_in));
			} else {
				log = "Bitmap null or it has recycled =>" + index;
				// A missing or recycled bitmap is shown as an invalid-URL decode failure, posted
				// back to this same handler.
				Message downRetry = owner.handler.obtainMessage(PhotoViewer.DECODE_IMG_FAILED);
				downRetry.arg1 = index;
				downRetry.arg2 = R.string.kk_photo_url_invalid;
				sendMessage(downRetry);
			}
			break;
		}
		}
	}
}
