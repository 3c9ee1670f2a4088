/*
 * Forwards a tap on a picture row to that row's PicClickCallback, passing the PicMsg that
 * MsgPicView.bind stored as loadIconView's tag.
 */
package com.galmeto.meshow.room.mode;

import android.view.View;

final class PicClickListener implements View.OnClickListener {
    private MsgPicView thiz;

    PicClickListener(MsgPicView picView) {
        this.thiz = picView;
    }

    @Override
    public final void onClick(View v) {
        // Before the first bind the tag is empty, so the tap is ignored.
        if (this.thiz.loadIconView.getTag() != null && this.thiz.loadIconView.getTag() instanceof PicMsg) {
            PicMsg msg = (PicMsg) this.thiz.loadIconView.getTag();
            if (this.thiz.clickCallback != null) {
                this.thiz.clickCallback.onImageClick(msg);
            }
        }
    }
}
