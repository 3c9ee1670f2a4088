/*
 * For each queued index inside the cache window, asks the source for a bitmap on the background
 * thread, stores it in the shared map and posts message 1 to CacheHandler.
 */
package com.galmeto.meshow.main.mynamecard;

import android.graphics.Bitmap;
import android.os.Message;

import com.galmeto.meshow.util.BackgroundTaskThread;

final class DecodeTask extends BackgroundTaskThread {

	private BitmapCache cache;


	DecodeTask(BitmapCache cache){
		this.cache=cache;
	}

	@Override
	public final void processTask(Object task) {
		Bitmap bitmap = null;
		Integer idx=(Integer) task;
		cache.decodingIdx = idx.intValue();

		if (idx.intValue() < cache.startIdx || idx.intValue() > cache.endIdx) {
			return;
		}
		if (cache.source != null) {
			bitmap = cache.source.getBitmap(idx.intValue());
			// If removeCacheWhenDeleted reset decodingIdx during getBitmap, the index is stale, so
			// the bitmap is recycled instead of cached.
			if (cache.decodingIdx != idx.intValue()) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} else {
				if(bitmap!=null){
					cache.bitmaps.put(idx, bitmap);				
					Message msg = cache.handler.obtainMessage(1);
					msg.arg1 = idx.intValue();
					cache.handler.sendMessage(msg);
				}
					
			}	
		}
	}
}
