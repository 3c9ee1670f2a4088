/*
 * Handles the "decoded" message (what 1, index in arg1) on the thread that owns this Handler,
 * which BitmapCache creates in its own constructor. An index that has left [startIdx,endIdx] by
 * then is released; otherwise the cached bitmap for it goes to source.putBitmap.
 */
package com.galmeto.meshow.main.mynamecard;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class CacheHandler extends Handler {

	private BitmapCache cache;

	CacheHandler(BitmapCache cache){
		this.cache=cache;
	}

	@Override
	public final void handleMessage(Message msg) {

		int what = msg.what;
		// a decoded bitmap is ready in the cache
		if (what == 1) {
			int idx=msg.arg1;
			cache.shownIdx = idx;

			if (idx < cache.startIdx || idx > cache.endIdx) {
				cache.releaseBitmap(idx,true);
				return;
			}

			if (cache.source != null) {
				Bitmap bitmap=(Bitmap) cache.bitmaps.get(idx);
				if(bitmap!=null){
					if (cache.shownIdx != idx) {
						if(bitmap!=null&&!bitmap.isRecycled()){
							bitmap.recycle();
						}
					} else {
						cache.source.putBitmap(bitmap, idx);
					}
				}
				
			}
		}


	}
}
