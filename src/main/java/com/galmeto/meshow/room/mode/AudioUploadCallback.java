/*
 * Handles the upload of one audio message. It keeps the message's loadState current and forwards
 * each event to the message's upload listener. On success it turns the upload result into a public
 * url, moves the local file to that url's cache path and announces the clip to the room through
 * the socket manager. Every step runs under the message's lock.
 */
package com.galmeto.meshow.room.mode;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.response.BaseParser;
import com.galmeto.meshow.response.UploadParser;
import com.galmeto.meshow.socket.RoomSocketManager;

final class AudioUploadCallback implements UploadListener {
	private AudioMsg message;
	private RoomSocketManager request;
	
	AudioUploadCallback(AudioMsg message, RoomSocketManager request) {
		this.message = message;
		this.request = request;
	}

	@Override
	public final void onStart(String filePath) {
		synchronized (message.lock) {
			message.loadState = 1;
			if (message.uploadListener != null) {
				message.uploadListener.onStart(filePath);
			}
		}
	}

	@Override
	public final void onProgress(String filePath, int progress) {
		synchronized (message.lock) {
			message.loadState = 1;
			if (message.uploadListener != null) {
				message.uploadListener.onProgress(filePath, progress);
			}
		}
	}

	@Override
	public final void onSuccess(String filePath, BaseParser parser) {
		synchronized (message.lock) {
			message.loadState = 10;
			if (parser instanceof UploadParser) {
				UploadParser parser2 = (UploadParser) parser;
				File vFile = new File(message.localFilePath);
				if (vFile.exists()) {
					// The url is built from the file server base (the system property or its
					// default), the user id and the path returned by the parser.
					message.url = System.getProperty("meshow.fileserver", "http://fileserver.example") + "/" + UserSession.getInstance().getUserId() + parser2.filePath;
					// move the local file to the cache path of the new url
					if (message.url != null) {
						String key = RoomMessageUtils.getVideoCacheKey(message.url);
						if (key != null) {
							// If the rename fails, localFilePath keeps the old path.
							boolean renameTo = vFile.renameTo(new File(key));
							if (renameTo) {
								message.localFilePath = key;
							}
						}
					}	
				}
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("MsgTag", 10010249
						);
				jsonObject.put("platform", 2);

				// "t" 3 is the audio type MessageLoadThread parses; "s" and "f" are the keys
				// AudioMsg reads back.
				jsonObject.put("t", 3);
				jsonObject.put("s", message.duration);
				jsonObject.put("f", message.url);
				request.sendMessage(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The listener gets the file's path after any move, not the path the uploader
			// reported.
			if (message.uploadListener != null) {
				message.uploadListener.onSuccess(message.localFilePath, parser);
			}
		}
	}

	@Override
	public final void onFailed(String filePath, int errCode) {
		synchronized (message.lock) {
			message.loadState = 2;
			// kept so that resend() can upload again
			if (message.request == null) {
				message.request = request;
			}
			if (message.uploadListener != null) {
				message.uploadListener.onFailed(filePath, errCode);
			}
		}
	}

}
