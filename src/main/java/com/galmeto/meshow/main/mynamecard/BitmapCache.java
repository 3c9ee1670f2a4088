package com.galmeto.meshow.main.mynamecard;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;

import com.galmeto.meshow.util.BackgroundTaskThread;

import java.util.HashMap;

/**
 * Cache of decoded bitmaps keyed by item index, for the window [startIdx, endIdx]. Decoding runs
 * on DecodeTask, and results come back through CacheHandler.
 */
@SuppressLint("UseSparseArrays")
public final class BitmapCache {
	int startIdx = -1, endIdx = -1;

	/**
	 * Latest index handed to the decoder and latest index delivered. Setting either to -1 makes an
	 * in-flight result for that index be discarded.
	 */
	int decodingIdx = -1, shownIdx = -1;

	private BackgroundTaskThread decoder;
	Handler handler;

	HashMap bitmaps;

	PageChangeListener listener;

	PhotoBitmapCache source;

	public BitmapCache(PhotoBitmapCache src){
		this.source=src;
	
		bitmaps = new HashMap();
		handler = new CacheHandler(this);
		decoder = new DecodeTask(this);
	}
	private Bitmap getBitmap(int idx){
		Bitmap result=null;
		result=(Bitmap) bitmaps.get(idx);

		return result;
	}
	public final void prepareRange(int startIdx, int endIdx) {
		if(startIdx>endIdx){
			return;
		}
	
			// First range: queue every index not already cached.
			if (this.startIdx == -1 && this.endIdx == -1) {
				this.startIdx = startIdx;
				this.endIdx = endIdx;
				for (int i = startIdx; i <= endIdx; i++) {
					if (getBitmap(i) == null) {
						decoder.addTask(i);
					}
				}
	
			} else if (startIdx > this.startIdx && endIdx > this.endIdx){//have intersection
				//I. move to right
				int oldEnd=this.endIdx;
				int oldStart=this.startIdx;
				this.endIdx = endIdx;
				this.startIdx = startIdx;
				//1. release [L,start-1]
				for (int i = oldStart; i < startIdx; i++) {
					releaseBitmap(i,true);
				}
				//2.decode[old.end+1,endIdx]
				for (int i = oldEnd + 1; i <= endIdx; i++) {
					if (getBitmap(i) == null) {
						decoder.addTask(i);
					}
				}
			}else if(startIdx <= this.startIdx && endIdx <= this.endIdx){
				// The same range does nothing. Old [3,6] and new [2,5] releases 6 and decodes 2.
				if (startIdx < this.startIdx || endIdx < this.endIdx) {
					// II. move to left
					int oldEnd=this.endIdx;
					int oldStart=this.startIdx;
					this.endIdx = endIdx;
					this.startIdx = startIdx;
					//1. release [endIdx+1,R]
					for (int i = oldEnd; i > endIdx; i--) {
						releaseBitmap(i,true);
					}
					//2.decode[startIdx,old.start-1]
					for (int i =oldStart - 1; i >= startIdx; i--) {
						if (getBitmap(i) == null) {
							decoder.addTask(i);
						}
					}
				}
			}else{//other shifts or no intersection
	
				// Shrinking, growing or jumping. This releases every old index outside the new
				// window and queues every new index outside the old one. For example, old [2,5]
				// and new [3,4] releases 2 and 5 and queues nothing.
				int oldEnd=this.endIdx;
				int oldStart=this.startIdx;
				this.endIdx = endIdx;
				this.startIdx = startIdx;
				//1. release old indices outside [startIdx,endIdx]
				for (int i = oldStart; i <= oldEnd; i++) {
					if (i < startIdx || i > endIdx) {
						releaseBitmap(i,true);
					}
				}
				//2.decode new indices outside [old.start,old.end]
				for (int i = startIdx; i <= endIdx; i++) {
					if ((i < oldStart || i > oldEnd) && getBitmap(i) == null) {
						decoder.addTask(i);
					}
				}
			}
		}

	void releaseBitmap(int idx,boolean onChanged) {
		Bitmap bmp = (Bitmap) bitmaps.get(idx);
		if(bmp!=null&& !bmp.isRecycled()){
			bmp.recycle();
		}
		bitmaps.remove(idx);
		if(listener!=null&&onChanged){
			listener.onPageSelected(idx);
		}
	}

	/**
	 * Re-keys the bitmaps after a deleted item so each key still matches its photo position. For
	 * example, with 3, 4 and 5 cached, deleting 3 moves 4→3 and 5→4. The shift stops at the first
	 * missing index.
	 */
	public final void removeCacheWhenDeleted(int idx) {
		if (shownIdx == idx) {
			shownIdx = -1;
		}
		if (decodingIdx == idx) {
			decodingIdx = -1;
		}
		releaseBitmap(idx,false);
		int i = idx + 1;
		Bitmap b = null;
		// shift the cached bitmaps after idx one slot down
		do {
			b = (Bitmap) bitmaps.get(i);
			if (b != null) {
				bitmaps.remove(i);
				bitmaps.put(i - 1, b);
				i++;
			}else{
				releaseBitmap(i - 1,false);
				break;
			}
		} while(true);
		
		// The window loses one slot. When it becomes empty, the start is reset to -1 too.
		if (idx <= endIdx) {
			endIdx--;
			if(endIdx==-1){
				startIdx=-1;
			}
		}
	}

	public final void requestDecode(int idx) {
		// Queued even if cached or outside the window. The decoder drops out-of-window indices.
		decoder.addTask(idx);	
	}



}
