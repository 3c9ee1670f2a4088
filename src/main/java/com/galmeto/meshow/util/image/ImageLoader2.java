package com.galmeto.meshow.util.image;

import android.widget.ImageView;

/**
 * ImageWorker under the names some screens use.
 */
public abstract class ImageLoader2 extends ImageWorker {

	ImageLoader2(int width, int height) {
		super(width, height);
	}

	public final void setLoadingRes(int resId) {
		setPlaceholder(resId);
	}

	public final void setCache(ImageBindings bindings) {
		setBindings(bindings);
	}

	public final ImageBindings getImageCache() {
		return getCache();
	}

	public final void display(String url, ImageView view) {
		loadImage(url, view);
	}
}
