/*
 * Relays a PicMsg download's callbacks. Each callback first writes the message's loadState: 11 on
 * start, 12 on any status report and 10 on success. It then forwards the event to the message's
 * downloadListener, if one is set.
 */
package com.galmeto.meshow.room.mode;

final class DownloadListenerAdapter implements DownloadListener {

    private PicMsg picMsg;

    DownloadListenerAdapter(PicMsg picMsg) {
        this.picMsg = picMsg;
    }

    @Override
    public void onDownloadStart(String url) {
        // downloading
        picMsg.loadState = 11;
        if (picMsg.downloadListener != null) {
            picMsg.downloadListener.onDownloadStart(url);
        }
    }

    @Override
    public void onStatus(String url, int status) {
        // download failed
        picMsg.loadState = 12;
        if (picMsg.downloadListener != null) {
            picMsg.downloadListener.onStatus(url, status);
        }
    }

    @Override
    public void onSuccess(String url) {
        // loaded
        picMsg.loadState = 10;
        // The thumbnail URL is checked first; a URL matching neither thumbUrl nor picUrl leaves
        // both local paths unchanged.
        if(url.equals(picMsg.thumbUrl)) {
            picMsg.thumbPath = RoomMessageUtils.getAudioCacheKey(picMsg.thumbUrl);
        } else if (url.equals(picMsg.picUrl)) {
            picMsg.picPath = RoomMessageUtils.getAudioCacheKey(picMsg.picUrl);
        }
        if (picMsg.downloadListener != null) {
            picMsg.downloadListener.onSuccess(url);
        }
    }
}
