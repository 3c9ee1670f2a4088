/*
 * Holds one audio chat message and drives its file transfers. It is built either from stored JSON
 * or empty with setters, and then upload or downloadIfNeeded starts a transfer. The matching
 * callback writes loadState, url and localFilePath back into this object. Those callbacks and the
 * listener accessors synchronize on lock. A failed upload leaves the socket manager in request,
 * which resend needs; release detaches the listeners and cancels any transfer.
 */
package com.galmeto.meshow.room.mode;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmeto.meshow.response.UploadParser;
import com.galmeto.meshow.socket.RoomSocketManager;

public class AudioMsg implements ChatMessage {
	
	

	/**
	 * The values written are 0 at start or after a reset, 1 while uploading and 2 after a failed
	 * upload. A finished transfer or a file found in the cache gives 10; a download start gives
	 * 11, and a downloader status report gives 12.
	 */
	int loadState = 0;

	Object lock = new Object();
	
	private FileUploader uploader;
	
	private FileDownloader downloader;
	
	private String jsonText;

	long duration;
	private long time;
	String url;
	public final String getUrl() {
		return url;
	}

	String localFilePath;
	
	UploadListener uploadListener;
	public final void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	DownloadListener downloadListener;
	
	public final void setDownloadListener(DownloadListener downloadListener) {
		synchronized (lock) {
			this.downloadListener = downloadListener;
		}
	}
	
	public final DownloadListener getDownloadListener() {
		synchronized (lock) {
			return downloadListener;
		}
	}
	
	public final int getLoadState() {
		synchronized (lock) {
			return loadState;
		}
	}
	
	@Override
	public final void release() {
		synchronized (lock) {
			uploadListener = null;
			downloadListener = null;
		}
		if (uploader != null) {
			uploader.cancel();
		}
		if (downloader != null) {
			downloader.cancel();
		}
		request = null;
	}

	private boolean showTime;
	
	@Override
	public final long getTime() {
		return time;
	}
	

	RoomSocketManager request;

	static final String TAG = AudioMsg.class.getSimpleName();

	/**
	 * Each key is optional. A missing key, or one of the wrong type (its stack trace is printed),
	 * leaves the field at its default, so duration and time stay 0 and url stays null.
	 */
	AudioMsg(JSONObject jsonObject) {
		if (jsonObject != null) {
			jsonText = jsonObject.toString();
			if (jsonObject.has("s")) {
				try {
					duration = jsonObject.getLong("s");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (jsonObject.has("i")) {
				try {
					time = jsonObject.getLong("i");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (jsonObject.has("f")) {
				try {
					url = jsonObject.getString("f");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// an already cached file counts as downloaded
			if (url != null) {
				String localFilePath = RoomMessageUtils.getVideoCacheKey(url);
				File f = new File(localFilePath);
				if (f.exists()) {
					loadState = 10;
					this.localFilePath = localFilePath;
				}
			}
		}
	}

	public AudioMsg() {

	}

	public final long getDuration() {
		return duration;
	}

	public final void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final String getLocalFilePath() {
		return localFilePath;
	}

	@Override
	public final int getType() {
		return 3;
	}

	@Override
	public String toString() {
		return "[MsgAudioData:url=" + url + ",duration="
				+ duration + ",localFilePath=" + localFilePath + ",loadState="
				+ loadState + ",time=" + time
				+ "]";
	}

	/**
	 * A second call returns false until resend clears the uploader. The file is read from
	 * localFilePath, so that must be set before uploading.
	 */
	@Override
	public final boolean upload(RoomSocketManager request) {
		if (uploader != null) {
			return false;
		}
		uploader = new FileUploader();
		uploader
				.setListener(new AudioUploadCallback(this, request));
		String upLivefs = RoomMessageUtils.getLiveFsUrlU2();
		uploader.upload(upLivefs,
				this.localFilePath,
				new UploadParser());
		return true;
	}


	@Override
	public int compareTo(Object another) {
		ChatMessage o = (ChatMessage) another;
		return RoomMessageUtils.compareMessageTime(time, o.getTime());
	}
	
	@Override
	public final void copyFrom(ChatMessage otherData) {
		// Messages of another type are ignored. A null localFilePath or uploader on the other
		// message never overwrites this one's, and the download listener and downloader are not
		// copied.
		if (!(otherData instanceof AudioMsg)) {
			return;
		}
		AudioMsg other = (AudioMsg) otherData;
		this.duration = other.duration;
		this.url = other.url;
		this.time = other.time;
		this.jsonText = other.jsonText;
		if (other.localFilePath != null) {
			this.localFilePath = other.localFilePath;
		}
		this.uploadListener = other.uploadListener;
		this.loadState = other.loadState;
		if (other.uploader != null) {
			this.uploader = other.uploader;
		}
	}


	@Override
	public boolean equals(Object o) {
		// Only duration and url are compared, so copies of one clip with different times still
		// match; ChatMessageManager's contains and indexOf rely on this.
		if (o != null && o instanceof AudioMsg) {
			AudioMsg d = (AudioMsg) o;
			final boolean sUrl = (url == null && d.url == null) || (url != null && url.equals(d.url));
			return duration == d.duration && sUrl;
		}
		return false;
	}

	public final void resend() {
		// State 2 and request are set by AudioUploadCallback.onFailed. The old uploader is
		// cancelled and cleared so that upload accepts a new one.
		if (loadState == 2) {
			if (uploader != null) {
				uploader.cancel();
			}
			this.uploader = null;
			if (this.request != null) {
				this.upload(request);
			}
		}
	}



	public final void downloadIfNeeded() {
		synchronized (lock) {
			// a failed download starts over
			if (loadState == 12) {
				loadState = 0;
				if (downloader != null) {
					downloader.cancel();
				}
				downloader = null;
			}
			if (loadState == 0 || loadState == 12) {
				// A download starts only from state 0, with no downloader and a known url, and
				// writes to the url's cache key path. A file the constructor found cached is
				// already in state 10 and is skipped.
				if (loadState == 0 && downloader == null && url != null) {
					this.downloader = new FileDownloader();
					downloader
							.setListener(new AudioDownloadCallback(this));
					String url = RoomMessageUtils.getVideoCacheKey(getUrl());
					downloader.download(getUrl(), url);
				}
			}
		}
		
	}

	@Override
	public final void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	@Override
	public final boolean isShowTime() {
		return showTime;
	}

	@Override
	public final String getContent() {
		// Set only by the JSON constructor or copyFrom, so a message built with the no-argument
		// constructor gives null.
		return jsonText;
	}
	
}
