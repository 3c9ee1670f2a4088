/*
 * Relays a PicMsg upload's callbacks, writing loadState and progress on the message and forwarding
 * each event to its uploadListener, if set. On success it takes the server's thumbnail and picture
 * URLs from the parser and renames the local files to their new cache keys. It then sends a room
 * message carrying those URLs through the socket manager it was built with. On failure it stores
 * that manager on the message for retryUpload.
 */
package com.galmeto.meshow.room.mode;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmeto.meshow.response.BaseParser;
import com.galmeto.meshow.response.UploadWithThumbParser;

final class UploadListenerAdapter implements UploadListener {

    private PicMsg picMsg;
    private com.galmeto.meshow.socket.RoomSocketManager uploadTask;

    UploadListenerAdapter(PicMsg picMsg, com.galmeto.meshow.socket.RoomSocketManager uploadTask) {
        this.picMsg = picMsg;
        this.uploadTask = uploadTask;
    }

    @Override
    public void onStart(String targetUrl) {
        // uploading
        picMsg.loadState = 1;
        if (picMsg.uploadListener != null) {
            picMsg.uploadListener.onStart(targetUrl);
        }
    }

    @Override
    public void onProgress(String targetUrl, int progress) {
        picMsg.loadState = 1;
        picMsg.uploadProgress = progress;
        if (picMsg.uploadListener != null) {
            picMsg.uploadListener.onProgress(targetUrl, progress);
        }
    }

    @Override
    public void onSuccess(String targetUrl, BaseParser msgParser) {

        // loaded
        picMsg.loadState = 10;
        picMsg.uploadProgress = 100;
        // The cast relies on the uploader having been given an UploadWithThumbParser, as
        // PicMsg.upload does.
        UploadWithThumbParser parser = (UploadWithThumbParser)msgParser;
        picMsg.thumbUrl = parser.getThumbUrl();
        picMsg.picUrl = parser.getFileUrl();

        //update picture file name
        if (picMsg.picPath != null) {
            // A rename happens only when the old file exists and the new key is non-null; if
            // renameTo fails, picPath keeps the old file.
            File picFile = new File(picMsg.picPath);
            if (picFile.exists()) {
                String newPicFileName = RoomMessageUtils.getAudioCacheKey(picMsg.picUrl);
                if (newPicFileName != null) {
                    if (picFile.renameTo(new File(newPicFileName))) {
                        picMsg.picPath = newPicFileName;
                    }
                }
            }
        }

        //update cache thumb pic name
        String oldThumbFileName = picMsg.thumbPath;
        if (picMsg.thumbPath != null) {
            File thumbFile = new File(picMsg.thumbPath);
            if (thumbFile.exists()) {
                String newThumbFileName = RoomMessageUtils.getAudioCacheKey(picMsg.thumbUrl);
                if (newThumbFileName != null) {
                    if (thumbFile.renameTo(new File(newThumbFileName))) {
                        picMsg.thumbPath = newThumbFileName;
                    }
                }
            }
        }

        //send pic to room
        JSONObject json = new JSONObject();
        try {
            // A JSON failure is only logged: no room message is sent, yet loadState already reads
            // 10.
            json.put("MsgTag", 10010249);
            json.put("platform", 2);
            json.put("t", 2);
            json.put("s", picMsg.thumbUrl);
            json.put("p", picMsg.picUrl);
            uploadTask.sendMessage(json.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (picMsg.uploadListener != null) {
            picMsg.uploadListener.onSuccess(oldThumbFileName, msgParser);
        }
    }

    @Override
    public void onFailed(String targetUrl, int errorCode) {
        // upload failed
        picMsg.loadState = 2;
        // Only the first failure stores the manager; later failures keep the existing one.
        if (picMsg.uploadTask == null) {
            picMsg.uploadTask = uploadTask;
        }
        if (picMsg.uploadListener != null) {
            picMsg.uploadListener.onFailed(targetUrl, errorCode);
        }
    }
}
