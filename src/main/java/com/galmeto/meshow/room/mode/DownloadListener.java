/*
 * Callbacks FileDownloader uses to report start, success and numeric status codes.
 */
package com.galmeto.meshow.room.mode;

public interface DownloadListener {
    void onStatus(String str, int i);

    void onDownloadStart(String str);

    void onSuccess(String str);
}
