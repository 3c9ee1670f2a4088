/*
 * Models a picture chat message and drives its transfers. JSON keys s, p and i supply the
 * thumbnail URL, picture URL and time, and a thumbnail already in the cache marks the message
 * loaded. upload and startDownload create a FileUploader or FileDownloader whose adapters write
 * loadState and forward events to the listeners set here. The states are 0 not loaded, 1
 * uploading, 2 upload failed, 10 loaded, 11 downloading and 12 download failed. At most one
 * uploader and one downloader are held; retryUpload, and startDownload after a failure, cancel the
 * old one before a new one is made.
 */
package com.galmeto.meshow.room.mode;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmeto.meshow.response.UploadWithThumbParser;

public class PicMsg implements ChatMessage {

	public PicMsg() {
	}
	
	static final String TAG = PicMsg.class.getSimpleName();
	
	/**
	 * Package-private so the listener adapters in this package can write it directly.
	 */
	int loadState = 0;

	@Override
	public int compareTo(Object another) {
		ChatMessage o = (ChatMessage) another;
		return RoomMessageUtils.compareMessageTime(time, o.getTime());
	}

	String thumbUrl;

	String picUrl;

	String thumbPath, picPath;

	private long time;

	private boolean checked;

	UploadListener uploadListener;
	
	DownloadListener downloadListener;

	private String content;
	
	private FileUploader uploader;
	
	private FileDownloader downloader;
	
	/**
	 * Set by the upload adapter on failure so retryUpload can resend through the same socket
	 * manager.
	 */
	com.galmeto.meshow.socket.RoomSocketManager uploadTask;
	
	int uploadProgress;
	
	PicMsg(JSONObject json){
		if(json == null){
			return;
		}

		content = json.toString();
		if(json != null && json.has("s")){
			try {
				thumbUrl = json.getString("s");
				if(thumbUrl != null){
					// The cache key is used directly as a file path. When that file exists the
					// message starts at state 10, so startDownload, which needs state 0, will not
					// fetch it.
					String fileName = RoomMessageUtils.getAudioCacheKey(thumbUrl);
					File file = new File(fileName);
					if (file.exists()) {
						// already cached: treat as loaded
						loadState = 10;
						thumbPath = fileName;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(json != null && json.has("p")){
			try {
				picUrl = json.getString("p");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(json != null && json.has("i")){
			try {
				time = json.getLong("i");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public final String getThumbUrl(){
		return thumbUrl;
	}
	
	public final void setThumbPath(String filePath){
		thumbPath = filePath;
	}
	
	public final String getThumbPath(){
		return thumbPath;
	}
	
	public final String getPicUrl(){
		return picUrl;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public long getTime() {
		return time;
	}
	
	public final void setPicPath(String filePath){
		picPath = filePath;
	}

	@Override
	public void setShowTime(boolean shown) {
		checked = shown;
	}

	@Override
	public boolean isShowTime() {
		return checked;
	}

	@Override
	public int getType() {
		return 2;
	}
	
	@Override
	public String toString() {
		return "[MsgPicData:thumbUrl=" + thumbUrl + ",picUrl=" + picUrl + ",picPath=" + picPath + ",thumbPath=" + thumbPath + ",loadState="+loadState+",time=" + time + "]";
	}

	public final int getUploadProgress(){
		return uploadProgress;
	}
	
	@Override
	public boolean upload(com.galmeto.meshow.socket.RoomSocketManager service) {
		// While an uploader exists, this returns false and starts nothing; only retryUpload clears
		// uploader.
		boolean uploadStarted = false;
		if (uploader != null) {
			// already uploading
		} else {
			
			uploader = new FileUploader();
			uploader.setListener(new UploadListenerAdapter(this, service));
			String targetUrl = RoomMessageUtils.getLiveFsUrlU1();
			// The picture is read from picPath, so picPath must be set before upload is called.
			uploader.upload(targetUrl, picPath, new UploadWithThumbParser());
			uploadStarted = true;
		}
		return uploadStarted;
	}
	
	public final int getLoadState(){
		return loadState;
	}

	public final void setUploadListener(UploadListener listen){
		this.uploadListener = listen;
	}

	public final void setDownloadListener(DownloadListener listen){
		this.downloadListener = listen;
	}
	
	@Override
	public void release() {
		// Listeners are cleared first, so later adapter callbacks still update loadState but
		// forward nothing.
		uploadListener = null;
		downloadListener = null;
		if (uploader != null) {
			uploader.cancel();
		}
		if (downloader != null) {
			downloader.cancel();
		}
	}

	@Override
	public void copyFrom(ChatMessage o) {
		if (o != null && o instanceof PicMsg) {
			PicMsg another = (PicMsg) o;
			this.thumbUrl = another.thumbUrl;
			this.picUrl = another.picUrl;
			// Local paths are copied only when the source has them, so an existing path here
			// survives a copy from a message without one. All other fields, including uploader,
			// downloader and listeners, are taken as they are.
			if(another.picPath != null){
				this.picPath = another.picPath;
			}
			if(another.thumbPath != null){
				this.thumbPath = another.thumbPath;
			}
			this.time = another.time;
			this.content = another.content;
			this.loadState = another.loadState;
			this.uploadListener = another.uploadListener;
			this.downloadListener = another.downloadListener;
			this.uploader = another.uploader;
			this.downloader = another.downloader;
			this.uploadProgress = another.uploadProgress;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof PicMsg) {
			PicMsg another = (PicMsg) o;
			// Equality uses both URLs, with null matching null; time, paths and state are ignored.
			boolean thumbEquals = (this.thumbUrl == null && another.thumbUrl == null)
					|| (this.thumbUrl != null && this.thumbUrl.equals(another.thumbUrl));
			boolean picEquals = (this.picUrl == null && another.picUrl == null)
					|| (this.picUrl != null && this.picUrl.equals(another.picUrl));
			if (thumbEquals && picEquals) {
				result = true;
			}
		}
		return result;
	}
	
	public final void retryUpload() {
		if(uploader == null) {
		} else {
			uploader.cancel();				
		}
		uploader = null;
		// When no failed upload has stored uploadTask, this only cancels and clears the uploader
		// without restarting.
		if (uploadTask != null) {
			upload(uploadTask);
		}
	}
	
    public final void startDownload() {
    	// 12: download failed, 0: not loaded
    	if(loadState == 12) {
    		loadState = 0;
    		if(downloader != null) {
    			downloader.cancel();
    		} else {
    		}
    		downloader = null;
    	}
		// Only the thumbnail is fetched, into the cache path derived from thumbUrl; any state
		// other than 0, such as 10 for a cached file, makes this a no-op.
		if (loadState == 0 && thumbUrl != null && downloader == null) {
			downloader = new FileDownloader();
			downloader.setListener(new DownloadListenerAdapter(this));
			String dataUrl = RoomMessageUtils.getAudioCacheKey(thumbUrl);
			downloader.download(thumbUrl, dataUrl);
		}
	}
	
}
