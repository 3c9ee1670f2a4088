/*
 * Backs the emoticon grid with the image files listed under the asset folder kktv/emo. The file
 * names are read once, in the constructor. Each cell is an ImageView. A bitmap already in
 * bitmapCache for that position is shown at once. Otherwise an EmoBitmapLoader decodes the file in
 * the background and stores the result in the cache. recycle() frees all cached bitmaps and drops
 * the adapter's references, so nothing may call getView after it.
 */
package com.galmeto.meshow.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galmeto.meshow.AppConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("UseSparseArrays")
final class EmoAdapter extends BaseAdapter {
    /**
     * Number of listed files. It stays 0 if the asset listing failed, so the grid is then empty.
     */
    private int count;
    private String[] emoFiles;
    Context context;
    /**
     * Decoded bitmaps keyed by Integer position. EmoBitmapLoader writes to it and getView reads
     * it.
     */
    HashMap bitmapCache;

    @Override
    public Object getItem(int position) {
        return getEmoFile(position);
    }

    EmoAdapter(RoomEmoView view, Context context) {
        this.context = context;
        this.bitmapCache = new HashMap<Integer, Bitmap>();
        // If listing throws, emoFiles stays null and count stays 0. getView is then never asked
        // for a cell.
        try {
            this.emoFiles = this.context.getResources().getAssets()
                    .list("kktv/emo");
            count = emoFiles.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles every live cached bitmap, then nulls the cache, file list and context. Any later
     * getView or decode would fail, so call this only when the grid is gone.
     */
    final void recycle() {
        Iterator<Bitmap> iterator = bitmapCache.values().iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            if (bitmap != null
                    && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();
        bitmapCache = null;
        emoFiles = null;
        context = null;
    }

    @Override
    public int getCount() {
        return count;
    }

    public String getEmoFile(int index) {
        // Returns null for a missing list or an out-of-range index instead of throwing.
        // EmoItemClickListener relies on this to ignore such taps.
        return emoFiles != null && index >= 0
                && index < count ? emoFiles[index] : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // 30 dp converted to pixels, for example a density of 2.0 gives 60 px square.
            int emoSize = (int) (30 * AppConfig.density);
            imageView.setMaxHeight(emoSize);
            imageView.setMinimumHeight(emoSize);
            imageView.setMaxWidth(emoSize);
            imageView.setMinimumWidth(emoSize);
        } else {
            imageView = (ImageView) convertView;
        }
        // Asset-relative path, for example a listed "a.png" becomes "kktv/emo/a.png".
        String emoUrl = "kktv/emo/" + emoFiles[position];
        if (bitmapCache.get(position) != null && !((Bitmap)bitmapCache.get(position)).isRecycled()) {
            imageView.setImageBitmap((Bitmap) bitmapCache.get(position));
            // a task still running for the cell's previous position must not overwrite it
            EmoBitmapLoader.LATEST.remove(imageView);

        } else {
            // The loader registers itself in LATEST for this cell, so any older task for the same
            // recycled cell will not paint.
            EmoBitmapLoader emoBitmapLoader = new EmoBitmapLoader(this,
                    position, imageView);
            emoBitmapLoader.execute(new String[]{emoUrl});
        }
        return imageView;
    }
}
