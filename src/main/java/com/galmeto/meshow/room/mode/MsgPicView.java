/*
 * Shows one picture chat message: a thumbnail that fills in with upload progress, a spinner for
 * downloads, and a status icon that retries on tap. bind makes this view the download and upload
 * listener of a PicMsg and sets the look from the message's load state. The listener callbacks
 * never touch widgets; they only post codes to MsgPicHandler, which updates the same widgets.
 * Decoded thumbnails are shared through thumbCache, so they can be reused and reclaimed by the
 * garbage collector.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.response.BaseParser;
import com.galmeto.meshow.response.UploadWithThumbParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MsgPicView implements DownloadListener, UploadListener, MessageView {
	static final String TAG = MsgPicView.class.getSimpleName();

	Context context;
	private PicMsg picMsg;

	private View rootView;
	private ImageView imageView;
	private TextView timeView;
	private TextView lastView;//最后一条消息的标记
	/**
	 * The creator supplies this map. Keys are file paths and values are WeakReference to a decoded
	 * Bitmap, so an entry can be present but empty.
	 */
	private HashMap thumbCache;

	ProgressableImageView thumbView;
	ImageView loadIconView;
	ProgressBar loadProgress;
	PicClickCallback clickCallback;

	private Handler handler = new MsgPicHandler(this);

	MsgPicView(Context context, Bitmap placeholder, HashMap thumbCache, PicClickCallback clickCallback) {
		this.context = context;
		this.thumbCache = thumbCache;

		this.clickCallback = clickCallback;

		this.rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_mode_msgpic, null);
		this.imageView = (ImageView) this.rootView.findViewById(R.id.img);
		if (placeholder != null && !placeholder.isRecycled()) {
			this.imageView.setImageBitmap(placeholder);
		}

		this.timeView = (TextView) this.rootView.findViewById(R.id.time_tag);

		thumbView = (ProgressableImageView) this.rootView.findViewById(R.id.thumb);
		loadIconView = (ImageView) this.rootView.findViewById(R.id.load_icon);
		loadProgress = (ProgressBar) this.rootView.findViewById(R.id.load_progress);

		this.lastView = (TextView) this.rootView.findViewById(R.id.last_view);
		// A tap anywhere on the picture area goes to the click callback, while only the status
		// icon handles retries. Both listeners find the message through loadIconView's tag.
		rootView.findViewById(R.id.imglayout).setOnClickListener(new PicClickListener(this));
		loadIconView.setOnClickListener(new PicLoadIconClickListener(this, context));
	}

	@Override
	public final void bind(ChatMessage message, long lastMessageTime) {
		if (!(message instanceof PicMsg)) {
			return;
		}

		PicMsg pic = (PicMsg) message;
		// A reused view must stop listening to its previous message; otherwise that message's late
		// callbacks would redraw this row with the wrong picture.
		if (picMsg != null) {
			picMsg.setDownloadListener((DownloadListener) null);
			picMsg.setUploadListener((UploadListener) null);
		}
		pic.setDownloadListener((DownloadListener) this);
		pic.setUploadListener((UploadListener) this);
		picMsg = pic;

		// The tag is how both click listeners learn which message this row currently shows.
		loadIconView.setTag(picMsg);

		int state = pic.getLoadState();
		switch (state) {
		case 0:
		// Neither state shows an icon; loadThumb then decides whether a local file can be shown or
		// a download must start.
		case 10:
			loadIconView.setVisibility(View.GONE);
			loadProgress.setVisibility(View.GONE);
			loadIconView.clearAnimation();
			// 加载缩略图。用本地路径，没有就用URL
			loadThumb(this.thumbView, pic);
			break;

		case 1: // uploading
			loadProgress.setVisibility(View.GONE);
			// The icon stays hidden here even though its spin animation is prepared. The handler's
			// code 1 makes it visible on the next progress event.
			loadIconView.setVisibility(View.GONE);

			thumbView.setProgress(pic.getUploadProgress());
			this.loadThumb(thumbView, pic);
			Animation ani;
			if (loadIconView.getAnimation() == null) {
				ani = AnimationUtils.loadAnimation(context, R.anim.kk_room_sending);
				loadIconView.setAnimation(ani);
			} else {
				ani = loadIconView.getAnimation();
			}
			if (!ani.hasStarted()) {
				ani.start();
			}
			break;

		case 2: // upload failed
			loadIconView.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			loadIconView.clearAnimation();
			loadIconView.setImageResource(R.drawable.kk_room_chat_upload_failed_btn);                        // 上传失败时显示下图，点击可以重试

			// Progress 100 removes the dark overlay, so the thumbnail is drawn in full under the
			// retry icon.
			thumbView.setProgress(100);
			// 加载缩略图。用本地路径，没有就用URL
			loadThumb(this.thumbView, pic);
			break;

		case 11: // downloading
			thumbView.setDefaultImage();
			loadProgress.setVisibility(View.VISIBLE);
			loadIconView.setVisibility(View.GONE);
			loadIconView.clearAnimation();
			break;

		case 12: // download failed
			loadIconView.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			loadIconView.clearAnimation();
			loadIconView.setImageResource(R.drawable.kk_room_chat_download_failed_icon); // 下载失败时显示下
			thumbView.setImageResource(R.drawable.kk_room_chat_download_failed_def);
			break;
		}

		if (pic.isShowTime()) {
			this.timeView.setVisibility(View.VISIBLE);
			this.timeView.setText(RoomMessageUtils.formatMessageTime(context, pic.getTime()));
		} else {
			this.timeView.setVisibility(View.GONE);
		}

		// A negative lastMessageTime means no marker; otherwise the marker appears only on the row
		// whose time equals it exactly.
		if (lastMessageTime >= 0 && lastMessageTime == pic.getTime()) {
			lastView.setVisibility(View.VISIBLE);
		} else {
			lastView.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the first source that exists: the message's own thumbPath file, then the file named by
	 * the cache key of thumbUrl, then a download of thumbUrl. A file is decoded only on a cache
	 * miss or when its weak reference was cleared. If decoding runs out of memory, the thumbnail
	 * keeps what it showed and nothing is cached.
	 */
	private void loadThumb(ProgressableImageView thumbView, PicMsg picMsg) {
		int state = picMsg.getLoadState();
		String thumbPath = picMsg.getThumbPath();
		String thumbUrl = picMsg.getThumbUrl();
		String thumbCacheKey = RoomMessageUtils.getAudioCacheKey(thumbUrl);

		if (thumbPath != null && (new File(thumbPath)).exists()) {
			if (thumbCache.get(thumbPath) == null || ((WeakReference) thumbCache.get(thumbPath)).get() == null) {
				Bitmap bmp;
				try {
					bmp = BitmapFactory.decodeFile(thumbPath);
					thumbCache.put(thumbPath, new WeakReference(bmp));
					thumbView.setImageBitmap(bmp);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else {
				Bitmap bmp = (Bitmap) (((WeakReference) thumbCache.get(thumbPath)).get());
				if (!bmp.isRecycled()) {
					thumbView.setImageBitmap(bmp);
				}
			}
		} else if (thumbCacheKey != null && (new File(thumbCacheKey)).exists()) {
			if (thumbCache.get(thumbCacheKey) == null || ((WeakReference) thumbCache.get(thumbCacheKey)).get() == null) {
				Bitmap bmp;
				try {
					bmp = BitmapFactory.decodeFile(thumbCacheKey);
					thumbCache.put(thumbCacheKey, new WeakReference(bmp));
					thumbView.setImageBitmap(bmp);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else {
				Bitmap bmp = (Bitmap) (((WeakReference) thumbCache.get(thumbCacheKey)).get());
				if (!bmp.isRecycled()) {
					thumbView.setImageBitmap(bmp);
				}
			}
		} else if (thumbUrl != null) {
			// no local copy: download the thumbnail from its url
			if (state == 0 || state == 12) {
				// Only states 0 and 12 start a download. From bind, only state 0 arrives here,
				// since bind's case 12 does not call loadThumb; states 1, 2 and 10 leave the
				// thumbnail as it is.
				picMsg.startDownload();

				// The spinner is shown at once, so the row does not wait for onDownloadStart to
				// show loading.
				thumbView.setDefaultImage();
				loadProgress.setVisibility(View.VISIBLE);
				loadIconView.setVisibility(View.GONE);
				loadIconView.clearAnimation();
			}

		}
	}

	@Override
	public final View getView() {
		return rootView;
	}

	@Override
	public final void onDownloadStart(String path) {
		Message message = handler.obtainMessage(17);
		handler.sendMessage(message);
	}

	@Override
	public final void onSuccess(String path) {
		// 用文件路径设置图片
		String thumbPath = RoomMessageUtils.getAudioCacheKey(path);

		// The key computed from path serves both as the file to decode and as the cache key,
		// matching how loadThumb looks up a thumbnail by thumbUrl.
		if (thumbPath != null) {
			Bitmap bmp = null;
			if (thumbCache.get(thumbPath) != null && ((WeakReference) thumbCache.get(thumbPath)).get() != null
					&& !((Bitmap) ((WeakReference) thumbCache.get(thumbPath)).get()).isRecycled()) {
				bmp = (Bitmap) ((WeakReference) thumbCache.get(thumbPath)).get();
			}
			if (bmp == null) {
				try {
					bmp = BitmapFactory.decodeFile(thumbPath);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			thumbCache.put(thumbPath, new WeakReference(bmp));

			// The bitmap travels in obj; the handler falls back to the grey placeholder when it is
			// null or recycled.
			Message message = handler.obtainMessage(18);
			message.obj = bmp;

			handler.sendMessage(message);
		}
	}

	@Override
	public final void onStatus(String path, int statusCode) {
		// A status callback is treated as a download failure: the handler shows the failed icon
		// and the failed default picture.
		Message message = handler.obtainMessage(19);
		message.arg1 = statusCode;
		handler.sendMessage(message);
	}

	@Override
	public final void onStart(String path) {
		Message message = handler.obtainMessage(1);
		handler.sendMessage(message);
	}

	@Override
	public final void onProgress(String path, int progress) {
		// This uses the same code as onStart, but arg1 carries the percentage. For example, 40
		// leaves the top 60 percent of the thumbnail darkened.
		Message message = handler.obtainMessage(1);
		message.arg1 = progress;
		handler.sendMessage(message);
	}

	@Override
	public final void onSuccess(String path, BaseParser parser) {
		if (path != null && thumbCache.get(path) != null) {
			// move the cached thumbnail from the temp path to the uploaded thumb url's key
			WeakReference cache = (WeakReference) thumbCache.get(path);
			thumbCache.remove(path);
			// parser must be an UploadWithThumbParser; any other parser type makes this cast throw
			// ClassCastException.
			String key = RoomMessageUtils.getAudioCacheKey(((UploadWithThumbParser) parser).getThumbUrl());
			thumbCache.put(key, cache);
		}

		Message message = handler.obtainMessage(2);
		handler.sendMessage(message);
	}

	@Override
	public final void onFailed(String path, int statusCode) {
		// Handler code 3 swaps in the upload-failed icon, which PicLoadIconClickListener turns
		// into a retry on tap.
		Message message = handler.obtainMessage(3);
		message.arg1 = statusCode;
		handler.sendMessage(message);
	}

	@Override
	public final void setBitmap(Bitmap imgBitmap) {
		if (imgBitmap != null && !imgBitmap.isRecycled()) {
			imageView.setImageBitmap(imgBitmap);
		}
	}
}
