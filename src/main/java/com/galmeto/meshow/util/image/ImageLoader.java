package com.galmeto.meshow.util.image;

import android.content.Context;

/**
 * The loader screens create: pictures are decoded down to about size x size, or width x height,
 * pixels.
 */
public final class ImageLoader extends ImageLoader3 {

	public ImageLoader(Context context, int size) {
		super(size, size);
	}

	public ImageLoader(Context context, int width, int height) {
		super(width, height);
	}
}
