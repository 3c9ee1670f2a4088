/*
 * Relays downloader events for one audio message. Each callback first updates the message's
 * loadState and then calls the message's own download listener. All of this happens while holding
 * the message's lock, so setDownloadListener and release cannot swap or clear the listener partway
 * through.
 */
package com.galmeto.meshow.room.mode;

final class AudioDownloadCallback implements DownloadListener {

	private AudioMsg message;

	AudioDownloadCallback(AudioMsg message) {
		this.message = message;
	}

	@Override
	public final void onDownloadStart(String filePath) {
		synchronized (message.lock) {
			message.loadState = 11;
			if (message.downloadListener != null) {
				message.downloadListener.onDownloadStart(filePath);
			}
		}
	}

	@Override
	public final void onStatus(String filePath, int errCode) {
		synchronized (message.lock) {
			message.loadState = 12;
			if (message.downloadListener != null) {
				message.downloadListener.onStatus(filePath, errCode);
			}
		}
	}

	@Override
	public final void onSuccess(String filePath) {
		synchronized (message.lock) {
			// The stored path is the cache key of the reported path, the same form the AudioMsg
			// constructor checks when it looks for an already cached file.
			message.localFilePath = RoomMessageUtils.getVideoCacheKey(filePath);
			message.loadState = 10;
			if (message.downloadListener != null) {
				message.downloadListener.onSuccess(filePath);
			}
		}
	}

}
