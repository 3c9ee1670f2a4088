package com.galmeto.meshow.util.image;

import android.widget.ImageView;

/**
 * ImageWorker under the names the other screens use.
 */
public abstract class ImageLoader3 extends ImageLoader2 {

	ImageLoader3(int width, int height) {
		super(width, height);
	}

	public final void setLoadingImage(int resId) {
		setPlaceholder(resId);
	}

	public final void setImageCache(ImageBindings bindings) {
		setBindings(bindings);
	}

	public final void setImageBindings(ImageBindings bindings) {
		setBindings(bindings);
	}

	public final ImageBindings getImageBindings() {
		return getCache();
	}

	public final void displayImage(String url, ImageView view) {
		loadImage(url, view);
	}
}
