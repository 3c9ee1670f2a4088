/*
 * Base for one marquee entry drawn as a textured quad, with static GL helpers that subclasses use
 * to build buffers and upload bitmaps. A subclass paints its content into a bitmap, uploads it
 * with uploadTexture and draws it at the horizontal start that the renderer stores through
 * setWidth. Texture deletion is deferred: release queues an id together with its GL, and the next
 * draw on that GL frees it.
 */
package com.galmeto.meshow.room.gift;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameterf;
import static android.opengl.GLES20.glTexParameteri;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.text.TextPaint;
import android.util.TypedValue;

import com.galmeto.meshow.AppConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 消息项抽象类
 */
public abstract class MarqueeItem implements Comparable {

	/** Textures given up by release, each with its GL; a later draw on that GL deletes them. */
	private static final List<Object[]> pendingDeletes = new ArrayList<Object[]>();

	/**
	 * Safe to call outside a frame; the id waits in the shared queue until a draw runs on gl.
	 */
	static void deleteLater(GL10 gl, int textureId) {
		synchronized (pendingDeletes) {
			pendingDeletes.add(new Object[] { gl, textureId });
		}
	}

	/**
	 * Must run inside a draw on gl. Ids queued for another GL stay queued, and if nothing draws on
	 * gl again its ids are never freed.
	 */
	static void deletePendingTextures(GL10 gl) {
		synchronized (pendingDeletes) {
			for (Iterator<Object[]> it = pendingDeletes.iterator(); it.hasNext();) {
				Object[] texture = it.next();
				// each marquee has its own GL context: another's ids wait for its own draw
				if (texture[0] == gl) {
					gl.glDeleteTextures(1, new int[] { (Integer) texture[1] }, 0);
					it.remove();
				}
			}
		}
	}

	protected static FloatBuffer toFloatBuffer(float[] array) {
		// Direct buffer in native byte order, as GL reads it: 4 bytes per float, with position
		// reset to 0 so GL reads from the start.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 32 / 8);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(array);
        floatBuffer.position(0);
        return floatBuffer;
	}
	
	protected static ShortBuffer createIndexBuffer() {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(6 * 16 / 8);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(new short[] {
                0, 1, 2, 1, 2, 3
        });
        shortBuffer.position(0);
        return shortBuffer;
	}
	
	/**
	 * Corners in the order bottom-left, bottom-right, top-left, top-right, with y centred on 0.
	 * For example, width 700 at start 660 spans x from 660 to 1360.
	 */
	protected final FloatBuffer createQuadVertices(float colWidth, float rowWidth, float startPosition) {
        float[] vertices = { 
        		0f + startPosition, 			-rowWidth / 2,  
        		colWidth + startPosition, 		-rowWidth / 2,
        		0f + startPosition, 			rowWidth / 2,  
        		colWidth + startPosition, 		rowWidth / 2 
        };
        return toFloatBuffer(vertices);
	}
	
	/**
	 * Works on the GL context current on the calling thread, so it must run on the GL thread.
	 * Returns 0 for a null bitmap; otherwise the bitmap is recycled after upload and cannot be
	 * drawn from again.
	 */
	protected static int uploadTexture(Bitmap bitmap) {
		int textureId = 0;
		if (bitmap != null) {
			int[] textures = new int[1];
	        glGenTextures(1, textures, 0);
			textureId = textures[0];
	        glBindTexture(GL_TEXTURE_2D, textureId);
	        
	        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
	
	        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER,
	                GL_LINEAR);
	        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, 
	                GL_LINEAR);
	        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, 
	                GL_CLAMP_TO_EDGE);
	        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, 
	                GL_CLAMP_TO_EDGE);
	        bitmap.recycle();
		}
		return textureId;
	}
	
	protected static String formatTime(long timeLong) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(timeLong);
	}
	
	protected static int nextPowerOfTwo(int value) {
		// Starts at 2, so any value up to 2 gives 2. Exact powers are returned unchanged: 300
		// gives 512, and 512 gives 512.
		int i = 2;
		while (i < value) {
			i = i << 1;
		}
		return i;
	}
	
	protected static Bitmap scaleBitmap(Bitmap bitmap) {
		Bitmap result = null;
        if (bitmap != null) {
        	float startHeight = MarqueeView.ITEM_HEIGHT;
            float bitmatHeight = bitmap.getHeight();
            float bitmatWidth = bitmap.getWidth();
            // The target height is the item height less two margins of 2 density units each. Only
            // taller bitmaps are shrunk, keeping their aspect ratio. For example, with ITEM_HEIGHT
            // 90 and density 3 the target is 78, so a 40x100 bitmap becomes 31x78.
            float scaleH = startHeight - 2 * AppConfig.density * 2;
            if (bitmatWidth > 0 && bitmatHeight > 0 && scaleH < bitmatHeight) {
            	float scale = scaleH / bitmatHeight;
                Matrix m = new Matrix();  
                m.postScale(scale, scale);
                result = Bitmap.createScaledBitmap(bitmap, (int)(bitmatWidth * scale), (int)scaleH, true);
            } else {
            	result = bitmap;
            }
        }        
        return result;        
	}
	
	protected static float getBitmapTop(Bitmap bitmap) {
		float result = 0;
        if (bitmap == null) {
        	result = AppConfig.density * 2;
        } else {
        	float bitmatHeight = bitmap.getHeight();
        	// Centres a short bitmap in a band 25 density units tall, below a top margin of 2
        	// units. At density 2 the band is 50 px, so a 30 px icon gets top 4 + 10 = 14. Taller
        	// bitmaps, and null, sit at the margin.
        	float scaleH = 29 * AppConfig.density - 2 * AppConfig.density * 2;
        	if (scaleH > bitmatHeight) {
        		result = AppConfig.density * 2 + (scaleH - bitmatHeight) / 2;
        	} else {
        		result = AppConfig.density * 2;
        	}
        }        
        return result;        
	}
	
    protected Paint paint;
    protected long time;
    /**
     * The item's horizontal start in the row, in pixels, not its size; getContentWidth gives the
     * size.
     */
    protected float width;
    protected Context context;
    protected MarqueeItemListener listener;
    private int priority;
    /** the worth of the line as the server gives it: its kind and sum */
    protected int valueType;
    protected long totalMoney;
	
	@Override
	public int compareTo(Object another) {
		MarqueeItem item = (MarqueeItem) another;
		// If either item has a priority, newer time sorts first and equal times compare equal.
		// Two zero priorities compare equal.
		if (priority != 0 || item.priority != 0) {
			// Only whether priority is zero matters, never its size.
			return item.time > time ? 1 : (item.time < time ? -1 : 0);
		} else {
			return 0;
		}
	}

    public MarqueeItem(Context ctx, boolean isVIP) {
        context = ctx;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		Context c = this.context;
		Resources r;
		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();
		float mFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, r.getDisplayMetrics());
		if (mFontSize != paint.getTextSize()) {
			paint.setTextSize(mFontSize);
		}
		if (isVIP) {
			// A solid blur of radius 12 adds a glow around glyphs drawn with this paint.
			BlurMaskFilter blurFilter = new BlurMaskFilter(12, BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(blurFilter);
		}
    }

    public final void setListener(MarqueeItemListener callback) {
    	listener = callback;
    }
    
    public final float getWidth() {
		return width;
	}

	public final void setWidth(float width) {
		this.width = width;
	}

	public final int getPriority() {
		return priority;
	}
	
	public final void setPriority(int priority) {
		this.priority = priority;
	}
	
	public final long getTime() {
		return time;
	}	

	public final void setTime(long time) {
		this.time = time;
	}

	public final void setValueType(int valueType) {
		this.valueType = valueType;
	}

	public final void setTotalMoney(long totalMoney) {
		this.totalMoney = totalMoney;
	}


	protected abstract void draw(GL10 gl);
	protected abstract void loadTexture(GL10 gl);
	protected abstract void release();
	protected abstract void invalidateTexture();
	/**
	 * Pixel width of the painted content, which the renderer uses for layout.
	 */
	protected abstract float getContentWidth();
	public abstract String toString();
	/**
	 * The renderer's onItemUpdate finds items with this, so it must match the same entry.
	 */
	public abstract boolean equals(Object o);
}
