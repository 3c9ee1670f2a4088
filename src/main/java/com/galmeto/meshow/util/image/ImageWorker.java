package com.galmeto.meshow.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.util.MeshowUtils;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures by url in ImageViews: from the memory cache at once, otherwise the placeholder
 * while one background thread takes the file AppConfig.pictureCacheDir + url.hashCode(),
 * downloading it first when missing, and decodes it down to the loader's size. The bitmap is set
 * on the main thread unless the view was given another url meanwhile.
 */
public abstract class ImageWorker {
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** the url each view waits for; touched on the main thread only */
	private final WeakHashMap pending = new WeakHashMap();
	private final int width;
	private final int height;
	private int placeholder;
	private ImageBindings cache;

	ImageWorker(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void setPlaceholder(int resId) {
		placeholder = resId;
	}

	public final void setBindings(ImageBindings bindings) {
		cache = bindings;
	}

	public final ImageBindings getCache() {
		return cache;
	}

	public final void loadImage(final String url, final ImageView view) {
		pending.put(view, url);
		Bitmap bitmap = cache != null && url != null ? cache.get(url) : null;
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		if (placeholder != 0)
			view.setImageResource(placeholder);
		if (TextUtils.isEmpty(url))
			return;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				String path = AppConfig.pictureCacheDir + url.hashCode();
				final Bitmap result = MeshowUtils.downloadFile(url, path) == 0 ? decode(path) : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && cache != null)
							cache.put(url, result);
						if (result != null && url.equals(pending.get(view)))
							view.setImageBitmap(result);
					}
				});
			}
		});
	}

	/**
	 * Halves the picture while it stays at least the loader's width and height.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= Math.max(width, 1)
				&& options.outHeight / (options.inSampleSize * 2) >= Math.max(height, 1))
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
