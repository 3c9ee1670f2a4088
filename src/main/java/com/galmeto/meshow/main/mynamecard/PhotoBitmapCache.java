package com.galmeto.meshow.main.mynamecard;

import android.graphics.Bitmap;

/**
 * Where BitmapCache gets its bitmaps from and hands decoded ones back to, by item index.
 */
interface PhotoBitmapCache {

	/** decodes the bitmap of item idx, or null; runs on the decoder thread */
	Bitmap getBitmap(int idx);

	/** shows a decoded bitmap; runs on the UI thread */
	void putBitmap(Bitmap bm, int idx);
}
