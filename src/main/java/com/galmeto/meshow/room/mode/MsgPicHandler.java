/*
 * Turns the load and upload events that MsgPicView posts into changes to its thumbnail, spinner
 * and status icon. Codes 17 to 19 cover a thumbnail download and codes 1 to 3 cover an upload.
 * Each case sets the visibility of both loadProgress and loadIconView, so a later event fully
 * replaces the look left by an earlier one.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galmeto.meshow.R;

/**
 * The handler is created with no looper argument, so it is bound to the looper of the thread that
 * builds the MsgPicView. Listener callbacks that post here therefore have their view changes run
 * on that thread.
 */
final class MsgPicHandler extends Handler {
    private MsgPicView thiz;

    MsgPicHandler(MsgPicView picView) {
        super();
        this.thiz = picView;
    }

    @Override
    public final void handleMessage(Message msg) {
        Context context;
        Animation ani;
        Bitmap bmp = null;
        switch (msg.what) {
            case 17: // download started
                this.thiz.thumbView.setDefaultImage();
                this.thiz.loadProgress.setVisibility(View.VISIBLE);
                this.thiz.loadIconView.setVisibility(View.GONE);
                // Every download case clears the animation, so any sending spin left over from an
                // upload stops.
                this.thiz.loadIconView.clearAnimation();
                break;
            case 18: // download finished, obj holds the bitmap
                if (msg.obj != null && msg.obj instanceof Bitmap) {
                    bmp = (Bitmap) msg.obj;
                }
                // A recycled bitmap cannot be drawn, so it is treated like a missing one and the
                // grey placeholder is shown instead.
                if (bmp != null && !bmp.isRecycled()) {
                    this.thiz.thumbView.setImageBitmap(bmp);
                } else {
                    this.thiz.thumbView.setDefaultImage();
                }

                this.thiz.loadProgress.setVisibility(View.GONE);
                this.thiz.loadIconView.setVisibility(View.GONE);
                this.thiz.loadIconView.clearAnimation();
                break;
            case 19: // download failed
                this.thiz.loadIconView.setVisibility(View.VISIBLE);
                this.thiz.loadProgress.setVisibility(View.GONE);

                this.thiz.loadIconView.setImageResource(R.drawable.kk_room_chat_download_failed_icon);
                this.thiz.thumbView.setImageResource(R.drawable.kk_room_chat_download_failed_def);
                this.thiz.loadIconView.clearAnimation();
                break;

            // onStart also sends this code without setting arg1, so arg1 arrives as 0 and the
            // overlay covers the whole thumbnail. onProgress sends the real percentage.
            case 1: // upload started or progressed, arg1 holds the progress
                this.thiz.loadProgress.setVisibility(View.GONE);
                this.thiz.loadIconView.setVisibility(View.VISIBLE);
                this.thiz.loadIconView.setImageResource(R.drawable.kk_room_chat_sending_icon);
                context = this.thiz.context;

                // The animation stays on the view between progress events and is created only when
                // absent, so repeated progress messages don't restart the spin.
                if (this.thiz.loadIconView.getAnimation() == null) {
                    ani = AnimationUtils.loadAnimation(context, R.anim.kk_room_sending);
                    this.thiz.loadIconView.setAnimation(ani);
                } else {
                    ani = this.thiz.loadIconView.getAnimation();
                }
                if (!ani.hasStarted()) {
                    ani.start();
                }

                this.thiz.thumbView.setProgress(msg.arg1);
                break;

            case 2: // upload finished
                this.thiz.loadIconView.setVisibility(View.GONE);
                this.thiz.loadIconView.clearAnimation();
                this.thiz.loadProgress.setVisibility(View.GONE);
                break;
            case 3: // upload failed
                this.thiz.loadProgress.setVisibility(View.GONE);
                this.thiz.loadIconView.setVisibility(View.VISIBLE);
                this.thiz.loadIconView.setImageResource(R.drawable.kk_room_chat_upload_failed_btn); // 失败时显示下图，点击重试
                this.thiz.loadIconView.clearAnimation();
                break;
        }
    }
}
