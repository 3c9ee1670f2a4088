/*
 * Adapts a PhotoScroller to the PhotoBitmapCache interface: bitmap lookups go to
 * PhotoScroller.loadBitmap, and stored bitmaps go to PhotoScroller.showPhoto for the same scroller
 * and id.
 */
package com.galmeto.meshow.main.mynamecard;

import android.graphics.Bitmap;

final class PhotoScrollerBitmapAdapter implements PhotoBitmapCache {
	private PhotoScroller scroller;

	PhotoScrollerBitmapAdapter(PhotoScroller scroller) {
		this.scroller = scroller;
	}

	@Override
	public final Bitmap getBitmap(int id) {
		return PhotoScroller.loadBitmap(scroller, id);
	}

	@Override
	public final void putBitmap(Bitmap bm, int id) {
		PhotoScroller.showPhoto(scroller, id, bm);
	}
}
