/*
 * Loads one bitmap into an ImageView owned by a WeeklyGiftStartView. doInBackground fetches and
 * decodes it off the main thread, using the url given to execute. onPostExecute then runs on the
 * main thread and fades the bitmap in over 200 ms from a transparent layer. The url is cached as a
 * file, so a repeated url skips the download.
 */
package com.galmeto.meshow.room;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;

/**
 * Private class to download and decode bitmap 
 * using {@link MeshowUtils} and display pictures using {@link TransitionDrawable}
 * to make a fade-in transition
 * */
final class BitmapLoadTask extends AsyncTask<String, Boolean, Bitmap> {

    private WeeklyGiftStartView parentView;
    private ImageView imageView;

    BitmapLoadTask(WeeklyGiftStartView parentView, ImageView iv) {
        super();
        this.parentView = parentView;
        this.imageView = iv;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // The parent view's context only supplies Resources for the BitmapDrawable; layer 0 is
        // transparent, so the transition reveals the bitmap.
        TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[] {
                        new ColorDrawable(android.graphics.Color.TRANSPARENT),
                        new BitmapDrawable(parentView.context.getResources(),
                                result) });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(200);
    }

    private static Bitmap downloadBitmap(String... params) {
        String param = params[0];
        int rc = 0;
        param = params[0];
        String url = param;
        // cache local
        String path = AppConfig.giftCacheDir + url.hashCode();
        File remote = new File(path);
        if (!remote.exists()) {
            rc = MeshowUtils.downloadFile(url, path);
        }

        Bitmap res = null;
        // rc stays 0 when the file already exists, so a cached file is decoded without a download;
        // any nonzero download result returns null.
        if (rc == 0) {
            try {
                res = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }
}
