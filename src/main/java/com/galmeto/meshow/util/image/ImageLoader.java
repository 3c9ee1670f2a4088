package com.galmeto.meshow.util.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The loader screens create: pictures are decoded down to about size x size, or width x height,
 * pixels. Screens call ImageWorker's methods under several names.
 */
public final class ImageLoader extends ImageWorker {

	public ImageLoader(Context context, int size) {
		super(size, size);
	}

	public ImageLoader(Context context, int width, int height) {
		super(width, height);
	}

	public void setLoadingRes(int resId) {
		setPlaceholder(resId);
	}

	public void setLoadingImage(int resId) {
		setPlaceholder(resId);
	}

	public void setCache(ImageBindings bindings) {
		setBindings(bindings);
	}

	public void setImageCache(ImageBindings bindings) {
		setBindings(bindings);
	}

	public void setImageBindings(ImageBindings bindings) {
		setBindings(bindings);
	}

	public ImageBindings getImageCache() {
		return getCache();
	}

	public ImageBindings getImageBindings() {
		return getCache();
	}

	public void display(String url, ImageView view) {
		loadImage(url, view);
	}

	public void displayImage(String url, ImageView view) {
		loadImage(url, view);
	}
}
