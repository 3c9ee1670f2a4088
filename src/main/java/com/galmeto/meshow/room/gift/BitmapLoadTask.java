/*
 * Downloads a missing gift thumbnail on its own thread and then rebuilds the owning GiftTextItem's
 * strip bitmap with it. GiftTextItem.buildBitmap starts this task when the cached thumbnail file
 * does not exist. The swap happens under the owner's lock, so it cannot interleave with the
 * owner's draw or release. Any texture uploaded earlier is forced to upload again.
 */
package com.galmeto.meshow.room.gift;

import android.graphics.BitmapFactory;
import android.os.Process;

import com.galmeto.meshow.util.MeshowUtils;

final class BitmapLoadTask implements Runnable {

	private GiftTextItem owner;
	private String url;
	private String localPath;
	
	BitmapLoadTask(GiftTextItem owner, String url, String localPath) {
		this.owner = owner;
		this.url = url;
		this.localPath = localPath;
	}
	
	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// Only a result of 0 counts as success. On a failed download, a null decode or an
		// OutOfMemoryError, the item keeps its strip without the thumbnail and the listener is not
		// called.
		int result = MeshowUtils.downloadFile(url, localPath);
		if (result == 0) {				
			try {
				owner.thumbBitmap = GiftTextItem.scaleBitmap(BitmapFactory.decodeFile(localPath));
				if (owner.thumbBitmap != null) {
					synchronized(owner.lock) {
						if(owner.wrapBitmap != null && !owner.wrapBitmap.isRecycled()) {
							owner.wrapBitmap.recycle();
						}
						owner.wrapBitmap = null;
						owner.buildBitmap();
						// Zeroing textureId makes the next draw call loadTexture again, which
						// builds new buffers and a texture for the new, wider strip.
						if (owner.textureId > 0) {//already loaded
							owner.textureId = 0;
							if (owner.vertexBuffer != null) {
								owner.vertexBuffer.clear();
							}
							
							if (owner.texCoordBuffer != null) {
								owner.texCoordBuffer.clear();
							}
							
							if (owner.indexBuffer != null) {
								owner.indexBuffer.clear();
							}
						} 
					}
					// This call is made outside the lock. The renderer answers it by recomputing
					// where the current item's scroll ends.
					if (owner.listener != null) {
						owner.listener.onItemUpdate(owner, owner.thumbBitmap.getWidth());
					}
				} else {
					String s1 = "decodeFile:" + localPath + " no OOM but bitmap null";
				}
			} catch(OutOfMemoryError e) {
				String s2 = "OutOfMemoryError " + e.getMessage();
			}
		} else {
			String s3 = "downloadFile failed:" + result + " " + url;
		}
	}
}
