/*
 * Decodes one emoticon asset off the main thread and shows it in a grid cell from EmoAdapter. It
 * also stores the bitmap in the adapter's bitmapCache under the cell's position. LATEST pairs each
 * cell with its newest task, so when a recycled cell is rebound, only the last task started for it
 * draws. LATEST is weak-keyed, so entries go away once a cell's ImageView is no longer referenced.
 */
package com.galmeto.meshow.room;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

final class EmoBitmapLoader extends AsyncTask {
    /** the last task started for each cell; a cached bitmap shown there removes its entry */
    static final Map<ImageView, EmoBitmapLoader> LATEST = new WeakHashMap<ImageView, EmoBitmapLoader>();
    private EmoAdapter adapter;
    private ImageView imageView;
    private int position;

    EmoBitmapLoader(EmoAdapter adapter, int pos, ImageView imageView) {
        this.adapter = adapter;
        this.position = pos;
        this.imageView = imageView;
        // Registering in the constructor, on the thread that calls getView, replaces any earlier
        // task for this cell before the new one runs.
        LATEST.put(imageView, this);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return decodeEmo((String[]) objects);

    }

    @Override
    protected void onPostExecute(Object bitmap) {
        // Example: a cell is bound to position 3 and then rebound to position 8. The task for 3
        // finishes later, finds the task for 8 in LATEST, and returns without drawing.
        if (LATEST.get(imageView) != this) {
            return;
        }
        imageView.setImageBitmap((Bitmap) bitmap);
    }

    private Bitmap decodeEmo(String... emoFiles) {
        String emoFile = emoFiles[0];
        Bitmap bitmap = null;
        // An empty name skips decoding and yields null, so the cell's image is cleared.
        if (!TextUtils.isEmpty(emoFile)) {
            try {
                InputStream in = adapter.context.getAssets().open(emoFile);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                // A failed decode stores null, and getView then starts a new loader the next time
                // this position is shown.
                adapter.bitmapCache.put(position, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
