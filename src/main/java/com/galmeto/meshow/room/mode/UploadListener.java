/*
 * Callbacks FileUploader invokes for start, percentage progress, parsed success result and numeric
 * failure codes.
 */
package com.galmeto.meshow.room.mode;

import com.galmeto.meshow.response.BaseParser;

public interface UploadListener {
    void onFailed(String str, int i);

    void onProgress(String str, int i);

    void onStart(String str);

    void onSuccess(String str, BaseParser baseParser);
}
