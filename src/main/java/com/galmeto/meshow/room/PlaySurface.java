/*
 * Plays a slideshow of cached photos on a SurfaceView, slowly zooming each one and cross-fading to
 * the next. onMessage receives a list of photo URLs. It queues downloads for photos not yet cached
 * and collects the cached ones in preparedPaths. Message 1 on the handler drives the draw loop,
 * and drawFrame re-posts it every 20 ms while running is true. drawFrame keeps two slots, current
 * and next. loadNextBitmap fills each empty slot from preparedPaths in round-robin order, scaling
 * it near the surface size. The surface lifecycle callbacks start or stop the loop, and drawLock
 * serialises drawing with surface destruction.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageListener;

import java.io.File;
import java.util.ArrayList;

public class PlaySurface extends SurfaceView implements SurfaceHolder.Callback, MessageListener {
    /**
     * These are static, so every PlaySurface instance shares the paint and both motion vectors.
     * Filtering and dithering smooth the scaled, moving bitmaps.
     */
    private static final Paint paint;
    /**
     * Each vector holds random x and y in [0,1). They split a slide's growth between top and
     * bottom (x) and between left and right (y). z is copied but never read by moveRect.
     */
    private static final Vector3F currentMotion;
    private static final Vector3F nextMotion;
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * allPhotos holds every URL from the first non-empty list message. preparedPaths is the subset
     * whose cache file is present, in the order slideIndex walks through them.
     */
    private ArrayList allPhotos;
    /**
     * Next index in preparedPaths to decode. It wraps to 0 after the last entry.
     */
    private int slideIndex;
    private ArrayList preparedPaths;
    private final Handler handler;
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    /**
     * Milliseconds the current slide has been shown, summed from clamped frame intervals. It is
     * reset to 0 when the next slide takes over.
     */
    private long transitionTime;
    private long lastDrawTime;
    private Rect currentSrcRect;
    private RectF currentDstRect;
    private Rect nextSrcRect;
    private RectF nextDstRect;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Cleared under drawLock when the surface is destroyed, which stops drawFrame from posting
     * message 1 again.
     */
    private boolean running;
    private Object drawLock;

    static {
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        currentMotion = new Vector3F();
        nextMotion = new Vector3F();
    }

    public PlaySurface(Context context) {
        super(context);
        // All three constructors do the same setup. They create the handler that carries message 1
        // and register this view as its own holder callback, so the lifecycle methods below run.
        // They also create the lock shared by drawFrame and surfaceDestroyed.
        handler = new PlaySurfaceHandler(this);
        running = true;
        getHolder().addCallback(this);
        drawLock = new Object();
    }

    public PlaySurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new PlaySurfaceHandler(this);
        running = true;
        getHolder().addCallback(this);
        drawLock = new Object();
    }

    public PlaySurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new PlaySurfaceHandler(this);
        running = true;
        getHolder().addCallback(this);
        drawLock = new Object();
    }

    public void setSurfaceCallBack(SurfaceHolder.Callback callback) {
        surfaceCallback = callback;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The stored size is what loadNextBitmap and calculateSampleSize scale against. The loop
        // is restarted only if slides are ready and no message 1 is already pending.
        surfaceWidth = width;
        surfaceHeight = height;
        if (preparedPaths != null && preparedPaths.size() > 0 && !handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }

        // Re-crops the loaded slides for the new aspect ratio. Only right and bottom are reset, so
        // left and top keep any zoom already applied.
        if (currentBitmap != null) {
            currentSrcRect = centerCrop(currentBitmap.getWidth(), currentBitmap.getHeight(), width, height);
            currentDstRect.right = width;
            currentDstRect.bottom = height;
        }
        if (nextBitmap != null) {
            nextSrcRect = centerCrop(nextBitmap.getWidth(), nextBitmap.getHeight(), width, height);
            nextDstRect.right = width;
            nextDstRect.bottom = height;
        }

        // The external callback runs after this view has handled the event itself.
        if (surfaceCallback != null)
            surfaceCallback.surfaceChanged(holder, format, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String widthLog = "onMeasure w = " + AppConfig.screenWidth;
        // The measure specs are ignored. Width is the screen width and height is three quarters of
        // it, e.g. 1080 gives 810.
        int width = AppConfig.screenWidth;
        int h = width;
        h = h * 3 / 4;
        String sizeLog = "onMeasure " + width + " x " + h;
        setMeasuredDimension(width, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        // Photos may become ready before the surface exists. In that case their loop starts here.
        if (preparedPaths != null && preparedPaths.size() > 0 && !handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
        if (surfaceCallback != null)
            surfaceCallback.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing running inside drawLock lets a frame in progress finish first. Its re-post
        // check then sees false, and no message 1 stays queued.
        synchronized (drawLock) {
            running = false;
            handler.removeMessages(1);
        }
        if (surfaceCallback != null)
            surfaceCallback.surfaceDestroyed(holder);
    }

    /**
     * Draws one frame. It fills empty slots, draws the current slide and, after 2 s, the fading
     * next slide. It advances both zooms by the elapsed time, then schedules the next frame.
     */
    public final void drawFrame() {
        Canvas canvas = null;
        synchronized (drawLock) {
            SurfaceHolder holder = getHolder();
            Rect surfaceFrame = holder.getSurfaceFrame();
            Paint paint = PlaySurface.paint;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    long drawTime = SystemClock.uptimeMillis();
                    long interval = drawTime - lastDrawTime;
                    // The clamp limits a long gap to one small step. After a 3 s pause the
                    // animation moves 50 ms, not 3000.
                    if (interval > 50L)
                        interval = 50L;
                    transitionTime += interval;
                    lastDrawTime = drawTime;
                    Rect dst = surfaceFrame;
                    int width = dst.width();
                    int height = dst.height();
                    // On the first frame both slots are empty, so current and next are decoded
                    // from two consecutive entries of preparedPaths.
                    if (currentBitmap == null) {
                        Bitmap bitmap = loadNextBitmap();
                        currentBitmap = bitmap;
                        if (bitmap != null) {
                            currentSrcRect = centerCrop(currentBitmap.getWidth(), currentBitmap.getHeight(), width, height);
                            currentDstRect = new RectF();
                            currentDstRect.right = width;
                            currentDstRect.bottom = height;
                            currentMotion.set((float) Math.random(), (float) Math.random(), 0);
                        }
                    }
                    if (nextBitmap == null) {
                        Bitmap bitmap = loadNextBitmap();
                        nextBitmap = bitmap;
                        // With one prepared photo, or a failed decode, next reuses the current
                        // bitmap and the fade blends the image with itself. The recycle check
                        // below skips that shared bitmap.
                        if (nextBitmap == null)
                            nextBitmap = currentBitmap;
                        if (nextBitmap != null) {
                            nextSrcRect = centerCrop(nextBitmap.getWidth(), nextBitmap.getHeight(), width, height);
                            nextDstRect = new RectF();
                            nextDstRect.right = width;
                            nextDstRect.bottom = height;
                            nextMotion.set((float) Math.random(), (float) Math.random(), 0);
                        }
                    }
                    if (currentBitmap != null) {
                        // after 2 seconds, cross-fade the next bitmap in over 2 seconds
                        if (transitionTime > 2000L) {
                            // Worked example: transitionTime 3000 gives progress 1000 and alpha
                            // 0.5, so the filter colour has alpha 127. DST_IN multiplies the next
                            // bitmap's pixel alpha by that, drawing it half-blended over the
                            // current one.
                            long progress = transitionTime - 2000L;
                            float alpha = progress / 2000.0F;
                            // The paint is shared and static, so its filter must be cleared before
                            // the current slide is drawn opaque.
                            paint.setColorFilter(null);
                            canvas.drawBitmap(currentBitmap, currentSrcRect, currentDstRect, paint);
                            if (alpha < 1) {
                                paint.setColorFilter(new PorterDuffColorFilter(Color.argb((int) (255 * alpha), 0, 0, 0), PorterDuff.Mode.DST_IN));
                            }
                            canvas.drawBitmap(nextBitmap, nextSrcRect, nextDstRect, paint);
                            moveRect(nextDstRect, nextMotion, interval);
                            // At 4000 ms the fade is complete. The next slot is promoted to
                            // current and emptied, so the following frame decodes a new next
                            // bitmap.
                            if (alpha >= 1) {
                                currentSrcRect = nextSrcRect;
                                if (currentBitmap != null && currentBitmap != nextBitmap) {
                                    currentBitmap.recycle();
                                }
                                currentBitmap = nextBitmap;
                                currentDstRect = nextDstRect;
                                // Copied field by field because both vectors are static objects.
                                // Assigning the reference would leave both slots sharing one
                                // vector.
                                currentMotion.x = nextMotion.x;
                                currentMotion.y = nextMotion.y;
                                currentMotion.z = nextMotion.z;
                                nextBitmap = null;
                                nextSrcRect = null;
                                nextDstRect = null;
                                transitionTime = 0;
                            }
                        } else {
                            paint.setColorFilter(null);
                            canvas.drawBitmap(currentBitmap, currentSrcRect, currentDstRect, paint);
                        }
                        moveRect(currentDstRect, currentMotion, interval);
                    }

                }
            } finally {
                // Unlock only after a successful lockCanvas. A null canvas means nothing was
                // drawn.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing before re-posting keeps at most one pending message 1, even if a surface
            // callback also posted one.
            handler.removeMessages(1);
            if (running && !handler.hasMessages(1)) {
                handler.sendEmptyMessageDelayed(1, 20L);
            }
        }
    }

    /**
     * Grows the destination rect by a fifteenth of its width per second while keeping its aspect
     * ratio. Example: 20 ms on a 600 px wide rect adds 0.8 px of width. The split uses m: with m.y
     * 0.25, left moves 0.2 and right moves 0.6.
     */
    private static void moveRect(RectF dst, Vector3F m, long interval) {
        float dWidth = interval / 1000.0F * (dst.width() / 15.0F);
        float dHeight = (dst.height() / dst.width()) * dWidth;
        dst.top -= dHeight * m.x;
        dst.left -= dWidth * m.y;
        dst.bottom += dHeight * (1 - m.x);
        dst.right += dWidth * (1 - m.y);
    }

    /**
     * Returns the centred region of a width x height bitmap that has the destination's aspect
     * ratio. Example: an 800x600 bitmap into 400x400 gives ratio 1 and ar3 800. Since 600 < 800,
     * the new width is 600 and the rect is (100,0,700,600).
     */
    private static Rect centerCrop(int width, int height, int dstWidth, int dstHeight) {
        Rect result = new Rect();
        float ar2 = (float) dstHeight / dstWidth;
        float ar3 = ar2 * width;
        if (height < ar3) {
            final float nw = height / ar2;//new width
            result.set((int) (width / 2 - nw / 2f), 0, (int) (nw / 2f + width / 2), height);
        } else {
            result.set(0, (int) (height / 2 - ar3 / 2f), width, (int) (ar3 / 2f + height / 2));
        }
        return result;
    }

    /**
     * Decodes the entry at slideIndex from the picture cache, or returns null if nothing is
     * prepared, the index is out of range, or decoding runs out of memory.
     */
    private Bitmap loadNextBitmap() {
        Bitmap result = null;

        if (preparedPaths != null && preparedPaths.size() > 0) {
            if (slideIndex >= 0 && slideIndex < preparedPaths.size()) {
                String path = (String) preparedPaths.get(slideIndex);
                // The cache file is named by the URL's hashCode. This matches the DownloadTask
                // target in onMessage, so the two names must stay in step.
                final String srcPath = AppConfig.pictureCacheDir + path.hashCode();

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the bounds, so the sample size is chosen before any
                // pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(srcPath, options);
                options.inSampleSize = calculateSampleSize(options);
                options.inJustDecodeBounds = false;
                try {
                    result = BitmapFactory.decodeFile(srcPath, options);
                    float width = result != null ? result.getWidth() : 0;
                    float height = result != null ? result.getHeight() : 0;
                    String sizeLog = width + "x" + height + " --" + surfaceWidth + "x" + surfaceHeight;
                    // Scales only when at least one side reaches the surface size. Example:
                    // 1600x900 on 800x600 gives ratios 2 and 1.5, so height becomes 600 and width
                    // 1066. The result covers the surface for centerCrop.
                    if (result != null && !(width < surfaceWidth && height < surfaceHeight)) {
                        float bScale = width / surfaceWidth;
                        float hScale = height / surfaceHeight;
                        int newWidth;
                        int newHeight;
                        if (bScale > hScale) {
                            newHeight = surfaceHeight;
                            newWidth = (int) (width / (height / surfaceHeight));
                        } else {
                            newWidth = surfaceWidth;
                            newHeight = (int) (height / (width / surfaceWidth));
                        }
                        String resizeLog = "reSizeBitmap:" + width + " x " + height + "->" + newWidth + " x " + newHeight;
                        result = Bitmap.createScaledBitmap(result, newWidth, newHeight, true);
                    }
                } catch (OutOfMemoryError e) {
                    String msg = "" + e.getMessage();
                    e.printStackTrace();
                    result = null;
                    return result;
                }

                // Round-robin: after the last prepared path the index returns to the first.
                ++slideIndex;
                if (slideIndex >= preparedPaths.size())
                    slideIndex = 0;

            } else {
                String indexLog = "mLastSlideIdx:" + slideIndex + " >" + preparedPaths.size();
            }
        }
        return result;
    }


    /**
     * Finds the largest power of two by which both sides stay at or above the surface size.
     * Example: 4000x3000 on 800x600 doubles to 2, then to 4. Halving again would give 500 < 800,
     * so the result is 4, a 1000x750 decode.
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        int klevel = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        String bitmapLog = "bitmap size:" + width + " x " + height;
        String surfaceLog = "surface size:" + surfaceWidth + " x " + surfaceHeight;
        if (surfaceWidth <= width || surfaceHeight <= height) {
            while (width / klevel / 2 >= surfaceWidth && height / klevel / 2 >= surfaceHeight) {
                klevel *= 2;
            }
            String resultLog = "after while ,sampleSize = " + klevel;
        }

        return klevel;
    }

    @Override
    public final void onMessage(AppMessage msg) {
        String msgLog = "onMsg->" + msg.toString();
        // Handles the photo-list message (type 10004003, intParam 0). Any other result code is
        // only logged.
        if (msg.messageType == 10004003 && msg.intParam == 0) {
            final int rc = msg.resultCode;
            String photosLog = "onMsg:10004003->" + msg.intParam + ",rc=" + rc + ",mUserid = 0";
            if (rc == 0) {
                if (msg.data != null && msg.data instanceof ArrayList) {
                    ArrayList list = (ArrayList) msg.data;
                    if (list.size() != 0) {
                        // allPhotos is filled only from the first non-empty list. That list is
                        // then emptied, which changes the sender's object. Later lists are neither
                        // copied nor cleared.
                        if (allPhotos == null) {
                            allPhotos = new ArrayList(list);
                            list.clear();
                        }
                        if (allPhotos.size() > 0) {
                            // preparedPaths is rebuilt from scratch on each list message, dropping
                            // any paths added by earlier downloads.
                            preparedPaths = new ArrayList();
                            for (String p : (ArrayList<String>) allPhotos) {
                                boolean exist = false;
                                if (!TextUtils.isEmpty(p)) {
                                    boolean downloading = DownloadManager.getInstance().hasTask(p);
                                    final String filePath = AppConfig.pictureCacheDir + p.hashCode();
                                    File file = new File(filePath);
                                    // A pending download means the file may be incomplete. Such a
                                    // photo counts as not ready even if the file already exists.
                                    if (downloading || !file.exists()) {
                                        exist = false;
                                    } else {
                                        exist = true;
                                    }
                                    if (!exist && !downloading) {
                                        // The download writes to the same cache path that
                                        // loadNextBitmap reads. The download-complete branch below
                                        // handles its completion.
                                        DownloadTask task = new DownloadTask(p, AppConfig.pictureCacheDir + p.hashCode());
                                        DownloadManager.getInstance().addTask(task);
                                    }
                                }
                                if (exist) {
                                    preparedPaths.add(p);
                                }
                            }
                        }
                        if (preparedPaths != null && preparedPaths.size() > 0) {
                            long currentTime = System.currentTimeMillis();
                            // The loop is started only when no message 1 is pending, so a running
                            // loop is not doubled.
                            if (!handler.hasMessages(1)) {
                                if (currentTime - 0 > 2500L)
                                    handler.sendEmptyMessage(1);
                                else
                                    handler.sendEmptyMessageDelayed(1, 2500L - (currentTime - 0));
                            }
                        }

                    }
                }
            } else {
                String msgText = "get photoData failed:" + rc;
            }
        } else if (msg.messageType == 202) {
            int rc = msg.resultCode;
            // A failed download adds nothing. That photo stays out of the rotation until a later
            // list message queues it again.
            if (rc != 0) {
                String msgText = "download failed:" + rc;
                return;
            }
            if (allPhotos != null && preparedPaths != null) {
                String url = ((DownloadTask) msg.data).url;
                // Only URLs from allPhotos are accepted, and each is added at most once.
                if (allPhotos.contains(url) && !preparedPaths.contains(url)) {
                    preparedPaths.add(url);
                    // Only the first ready photo starts the loop. Later additions are reached as
                    // slideIndex cycles through the growing list.
                    if (preparedPaths.size() == 1) {
                        long currentTime = System.currentTimeMillis();
                        if (!handler.hasMessages(1)) {
                            if (currentTime - 0 > 2500L)
                                handler.sendEmptyMessage(1);
                            else
                                handler.sendEmptyMessageDelayed(1, 2500L - (currentTime - 0));
                        }
                    }
                }
            } else {
                String photosLog = "mAllPhotos = " + allPhotos;
                String preparedLog = "mPreparedBitmap = " + preparedPaths;
            }
        }
    }
}
