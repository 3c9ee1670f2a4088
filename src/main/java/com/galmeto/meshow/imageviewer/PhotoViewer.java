/*
 * Activity that pages through a list of PhotoInfo items, with one inflated item view per photo
 * inside a ScrollLayout. For the current page, updateItem does one of three things: shows a cached
 * bitmap, queues a decode of a file already in the picture cache directory, or starts a download.
 * Downloads finish in onMessage and decodes in BitmapDecodeTask, and both end as messages handled
 * by PhotoHandler on the UI thread. bitmapCache is shared with the decode thread; releaseItem,
 * onDestroy and the decoder's cache write all synchronize on this activity. The photo list and
 * current index survive configuration changes through onRetainNonConfigurationInstance.
 */
package com.galmeto.meshow.imageviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.BackgroundTaskThread;
import com.galmeto.meshow.util.DecodeBmpTask;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.GiftCatalog;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PhotoViewer extends Activity implements MessageListener {

	/**
	 * Message codes for PhotoHandler; the senders put the page index in arg1.
	 */
	static final int DOWNLOAD_IMG_FAILED = 1;
	static final int DECODE_IMG_FAILED = 2;
	static final int SET_IMG = 3;

	/**
	 * One ScrollLayout child is added per entry, so list index and child index refer to the same
	 * page.
	 */
	ArrayList photos;
	/**
	 * Written on the UI thread when the page changes, and read by the decode thread to discard
	 * results for pages no longer shown.
	 */
	int curPhotoIdx;
	private ScrollLayout scrollLayout;
	private PhotoInfo[] photoArray;
	private BackgroundTaskThread imageLoader;
	/**
	 * Maps page index to Bitmap. It stays null when there are no photos and is set back to null in
	 * onDestroy; BitmapDecodeTask checks for that under the lock on this activity.
	 */
	HashMap bitmapCache;
	private String listenerId;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_photo_viewer);

		// The returned id is used by onDestroy to unregister; this registration is how download
		// results reach onMessage.
		listenerId = MessageDispatcher.getInstance().register(this);

		// Non-null only after a configuration change, when onRetainNonConfigurationInstance has
		// stored the photo array and current index.
		GiftCatalog retainGifts = (GiftCatalog) getLastNonConfigurationInstance();
		if (retainGifts != null) {
			// giftCount holds the saved page index and pageCount the saved photo count, as written
			// by onRetainNonConfigurationInstance.
			curPhotoIdx = retainGifts.giftCount;
			int photoCount = retainGifts.pageCount;
			photoArray = retainGifts.gifts;

			String.valueOf(curPhotoIdx);
			String.valueOf(photoCount);
			String.valueOf(photoArray);
			if (photos == null) {
				photos = new ArrayList();
				for (int i = 0; i < photoCount; ++i) {
					photos.add(photoArray[i]);
				}
				photos.toString();
			}
		}

		// On a fresh start, the photos come from the serialized "photos" intent extra.
		if (retainGifts == null) {
			photos = (ArrayList) getIntent().getSerializableExtra("photos");
		}

		if(photos != null && photos.size() != 0) {
			// viewStart is the starting page. A negative value is reset to 0 below, and
			// setToScreen clamps the scroll position to the last page.
			if (retainGifts == null)
				curPhotoIdx = getIntent().getIntExtra("viewStart", 0);
			String log = "mCurPhotoIdx=" + curPhotoIdx;
			if (curPhotoIdx < 0) {
				log = "viewStart at illegal photoIdx=>" + curPhotoIdx;
				curPhotoIdx = 0;
			}

			// The decode worker, cache and handler exist only when there is something to show, and
			// onDestroy checks each of them for null.
			imageLoader = new BitmapDecodeTask(this);
			bitmapCache = new HashMap();

			scrollLayout = (ScrollLayout) findViewById(R.id.photoview_scroll);
			scrollLayout.setOnPageChangeListener(new PhotoPageChangeListener(this));
			handler = new PhotoHandler(this);

			int screenCount = photos.size();
			// 获得屏幕数
			LayoutInflater inflater = LayoutInflater.from(this);

			// Child i of scrollLayout becomes the view for photo i, which getItemView relies on.
			for (int i = 0; i < screenCount; i++) {
				// 为ScrollViewItem载入子布局
				View scroll_item = inflater.inflate(R.layout.kk_photo_view_item,
						null);
				scrollLayout.addView(scroll_item);
			}
			// No load starts here; onResume, which runs after onCreate, calls updateItem for this
			// page.
			scrollLayout.setToScreen(curPhotoIdx);

			MeshowUtils.setAppContext(this);

		}
		else {
			// With no photos, only an error dialog is shown and none of the loader fields are
			// created.
			MeshowUtils.showMessageDialogRes(this, R.string.kk_err_no_photo);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Fills the shared GiftCatalog.instance with a new array holding the photos plus the
		// current index, which onCreate reads back after recreation.
		if (photos == null) {
			return null;
		}
		if (GiftCatalog.instance == null) {
			GiftCatalog.instance = new GiftCatalog();
		}
		GiftCatalog retainGifts = GiftCatalog.instance;

		int photoCount = photos.size();
		photoArray = new PhotoInfo[photoCount];

		for (int i = 0; i < photoCount; ++i) {
			photoArray[i] = (PhotoInfo) photos.get(i);
		}

		retainGifts.giftCount = curPhotoIdx;
		retainGifts.pageCount = photoCount;
		retainGifts.gifts = photoArray;
		return retainGifts;
	}

	/**
	 * Returns null before the layout exists or for an index outside the child range; callers treat
	 * null as "no view for this page".
	 */
	View getItemView(int index) {
		if (scrollLayout != null) {
			int photoCount = scrollLayout.getChildCount();
			if (index >= 0 && index < photoCount) {
				return scrollLayout.getChildAt(index);
			}
		}
		return null;
	}

	final PhotoInfo getPhoto(int index) {
		if (photos != null && index >= 0 && index <= photos.size())
			return (PhotoInfo) photos.get(index);
		return null;
	}

	/**
	 * Resets the page to its loading state, then ends in one of these outcomes: no-photo error,
	 * invalid-URL error, cached bitmap, decode of the existing cache file, waiting on a running
	 * download, no-network error, or a new download.
	 */
	final void updateItem(int index) {
		String log = "updateItem->" + index;
		View scroll_item = getItemView(index);
		if (scroll_item != null) {
			ImageView imgView = (ImageView) scroll_item
					.findViewById(R.id.img);
			ProgressBar progressBar = (ProgressBar) scroll_item
					.findViewById(R.id.progress);
			TextView err_txt = (TextView) scroll_item
					.findViewById(R.id.err_txt);
			ImageView default_img = (ImageView) scroll_item
					.findViewById(R.id.default_img);

			imgView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			err_txt.setVisibility(View.VISIBLE);
			err_txt.setText(R.string.kk_loading);
			default_img.setVisibility(View.VISIBLE);
			default_img.setImageResource(R.drawable.kk_photoview_default_img);

			PhotoInfo photo = getPhoto(index);
			if (photo == null) {
				imgView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				err_txt.setVisibility(View.VISIBLE);
				default_img.setVisibility(View.VISIBLE);
				err_txt.setText(R.string.kk_err_no_photo);
			} else {
				String url = photo.getPhotoUrl();
				if (url == null || "".equals(url)) {
					log = "no imgUrl=" + url;
					imgView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					err_txt.setVisibility(View.VISIBLE);
					default_img.setVisibility(View.VISIBLE);
					err_txt.setText(R.string.kk_photo_url_invalid);
				} else {
					// On a cache hit the bitmap is shown at once, without a decode.
					Bitmap bitmap = (Bitmap) bitmapCache.get(index);
					if (bitmap != null && !bitmap.isRecycled()) {
						imgView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						err_txt.setVisibility(View.GONE);
						default_img.setVisibility(View.GONE);
						imgView.setImageBitmap(bitmap);
					} else {
						// The cache file name is pictureCacheDir followed by the URL's
						// String.hashCode, so a URL always maps to the same file; for a hash of
						// -123 the name ends in "-123". RetryClickSpan builds the same name.
						String fileName = AppConfig.pictureCacheDir + url.hashCode();
						File downloadImgFile = new File(fileName);
						if (downloadImgFile.exists()) {
							// While a download for this URL is still known to DownloadManager, the
							// file is left alone and the page keeps its loading state until
							// onMessage refreshes it.
							if (DownloadManager.getInstance().hasTask(
									photo.getPhotoUrl())) {
								imgView.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								default_img.setVisibility(View.VISIBLE);
								err_txt.setVisibility(View.VISIBLE);
								err_txt.setText(R.string.kk_loading);
							} else {
								// The decode runs on the imageLoader thread, and its result comes
								// back as SET_IMG or DECODE_IMG_FAILED.
								DecodeBmpTask task = new DecodeBmpTask();
								task.position = index;
								task.path = fileName;
								task.imageView = imgView;
								imageLoader.addTask(task);
							}
						} else {
							int networkType = MeshowUtils
									.getNetworkType(PhotoViewer.this);
							
							// A network type of 0 leads to the no-network error instead of a
							// download.
							if (networkType == 0) {
								imgView.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								err_txt.setVisibility(View.VISIBLE);
								default_img.setVisibility(View.VISIBLE);
								err_txt.setText(R.string.kk_error_no_network);
							} else {
								log = "img file not exisit and download it==>" + url;
								DownloadTask downloadTask = new DownloadTask(
										photo.getPhotoUrl(), fileName);
								// Completion is handled in onMessage as message type 202 and
								// matched back to this page by URL.
								downloadTask.bindTarget(err_txt,
										getApplicationContext());
								DownloadManager.getInstance().addTask(
										downloadTask);
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Holds the same lock BitmapDecodeTask takes around its cache write, so recycling and removal
	 * never interleave with the decoder's put.
	 */
	final synchronized void releaseItem(int index) {
		String log = "releaseItem->" + index;
		log = "hashmap->" + bitmapCache;
		if (bitmapCache != null) {
			Bitmap bitmap = (Bitmap) bitmapCache.get(index);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmapCache.remove(index);

			View scroll_item = getItemView(index);
			if (scroll_item != null) {
				ImageView imgView = (ImageView) scroll_item
						.findViewById(R.id.img);
				// Clearing the ImageView keeps it from drawing the recycled Bitmap.
				imgView.setImageBitmap(null);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current page each time the activity returns to the foreground, pairing with
		// the release in onStop. With no photos, getItemView returns null and nothing happens.
		updateItem(this.curPhotoIdx);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the current page's bitmap is released when the activity is hidden.
		releaseItem(this.curPhotoIdx);
	}

	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();

		MessageDispatcher.getInstance().unregister(listenerId);
		listenerId = null;

		if (bitmapCache != null) {
			Iterator iterator = bitmapCache.values().iterator();
			while (iterator.hasNext()) {
				Bitmap bitmap = (Bitmap) iterator.next();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
		}
		if (imageLoader != null)
			imageLoader.quit();
		imageLoader = null;
		curPhotoIdx = 0;
		if (photos != null) {
			photos.clear();
		}
		photos = null;
		if (scrollLayout != null)
			scrollLayout.removeAllViews();
		scrollLayout = null;
		// Pending UI messages are removed so that PhotoHandler does not touch views after
		// teardown.
		if (handler != null) {
			handler.removeMessages(SET_IMG);
			handler.removeMessages(DOWNLOAD_IMG_FAILED);
			handler.removeMessages(DECODE_IMG_FAILED);
		}
		handler = null;
		bitmapCache = null;
	}

	@Override
	public final void onMessage(AppMessage msg) {
		String log = "onMsg->" + msg.messageType;
		if (msg.resultCode == 30001005) {
			if (!isFinishing()) {
				MeshowUtils.showConfirmDialog(this, getString(R.string.app_name),
						getString(R.string.kk_error_http_invalid_token), false);
			}
		} else if (msg.messageType == 202) {
			// 找到下载完成的图片所在位置
			DownloadTask downloadTask = (DownloadTask) msg.data;
			// Finds the page whose URL matches the finished download. If none matches, taskIndex
			// ends at photos.size(), which getItemView rejects, so no view changes.
			int taskIndex = 0;
			Iterator iterator = photos.iterator();
			while (iterator.hasNext()) {
				PhotoInfo photo = (PhotoInfo) iterator.next();
				if (photo != null
						&& photo.getPhotoUrl() != null && photo.getPhotoUrl()
								.equals(downloadTask.url))
					break;
				++taskIndex;
			}
			// A nonzero result code is a failure; its string resource is shown together with a
			// retry link.
			if (msg.resultCode != 0) {
				log = "download failed->" + msg.resultCode;
				Message message = handler.obtainMessage(DOWNLOAD_IMG_FAILED);
				message.arg1 = taskIndex;
				message.arg2 = ApiRequests.getErrorStringRes(msg.resultCode);
				handler.sendMessage(message);
			} else {
				log = "download complete and refresh item->" + taskIndex;
				// Re-runs the page load, which can now find the downloaded file and queue its
				// decode.
				updateItem(taskIndex);
			}
		}
	}
}
