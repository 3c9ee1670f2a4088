/*
 * Handles taps on a picture row's status icon according to the load state of the PicMsg stored in
 * the icon's tag. State 2 retries the upload and state 12 restarts the download. States 11 and 1
 * only show a loading or uploading toast, and any other state does nothing.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

final class PicLoadIconClickListener implements View.OnClickListener {
    private MsgPicView thiz;
    private Context context;

    PicLoadIconClickListener(MsgPicView picView, Context context) {
        this.thiz = picView;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        if (this.thiz.loadIconView.getTag() != null && this.thiz.loadIconView.getTag() instanceof PicMsg) {
            PicMsg msg = (PicMsg) this.thiz.loadIconView.getTag();
            int loadstate = msg.getLoadState();
            // These states match those in MsgPicView.bind, where states 2 and 12 show the failed
            // icons that invite this tap.
            if (loadstate == 2) {
                // upload failed: retry
                msg.retryUpload();
            } else if (loadstate == 12) {
                // download failed: retry
                msg.startDownload();
            } else {
                if (msg.getLoadState() == 11) {
                    MeshowUtils.showToast(context, R.string.kk_loading);
                } else if (msg.getLoadState() == 1) {
                    MeshowUtils.showToast(context, R.string.kk_uploading);
                }
            }
        }
    }
}
