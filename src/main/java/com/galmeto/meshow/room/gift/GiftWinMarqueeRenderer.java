/*
 * Scrolls a row of marquee items right to left across a GLSurfaceView by moving one GL translation
 * each frame. appendItem places each item after the previous one plus a fixed gap and grows
 * contentEnd, the scroll distance at which a round ends. onDrawFrame moves the row and fires
 * start, repeat and end events. After the last round it releases every item and resets the layout.
 * One lock guards the item list and all layout state for the append, clear, update and frame
 * paths.
 */
package com.galmeto.meshow.room.gift;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;

import com.galmeto.meshow.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public class GiftWinMarqueeRenderer implements MarqueeController, MarqueeItemListener {
    
    private final String tag = GiftWinMarqueeRenderer.class.getSimpleName();
	
	private List items;
	private float position;
	/**
	 * Static, so every renderer shares it; it is set in onSurfaceChanged, or from the screen width
	 * if an item arrives before any surface change.
	 */
	private static float viewWidth;
	/**
	 * Scroll limit in units of half the view width: a round ends once -position passes it. It
	 * starts at 1, like position.
	 */
	private float contentEnd;
	private float offset;
	private float startOffset = 0;
	private GLSurfaceView view;
	private static final float itemSpacing;
	private Object lock = new Object();
	private MarqueeEventListener listener;
	private int repeatCount = 1;
	private int currentIndex;
	
	static {
		itemSpacing = 40 * AppConfig.density;
	}
	
	public GiftWinMarqueeRenderer(GLSurfaceView view) {
		this.view = view;
		items = new ArrayList();
		position = 1;
		contentEnd = 1;
	}

	@Override
	public final void appendItem(MarqueeItem item) {
		synchronized (lock) {
            item.setListener(this);
            
			// Example with viewWidth 1080 and a 120 px gap: a first item 540 px wide adds 540/540
			// = 1 to contentEnd, starts at 0 and leaves offset at 660. A second item 270 px wide
			// adds (270+120)/540 ≈ 0.72 and starts at 660.
			float itemWidth = item.getContentWidth();
			if (viewWidth == 0) {
				viewWidth = AppConfig.screenWidth;
			}
			if (offset == 0) {
			    contentEnd += itemWidth / (viewWidth / 2);
			} else {
				contentEnd += (itemWidth + itemSpacing) / (viewWidth / 2);
			}
			item.setWidth(offset);
			offset += itemWidth + itemSpacing;
			items.add(item);
	
			if (items.size() > 0 && view != null) {
				view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			}
		}
	}

	@Override
	public final void setListener(MarqueeEventListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void clear() {
		synchronized (lock) {
			if (view != null) {
				view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			}
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				((MarqueeItem) iterator.next()).release();
			}
			items.clear();
			offset = 0;
			contentEnd = 1;
			position = 1;
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
    	synchronized (lock) {
    		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    		gl.glLoadIdentity();
        	gl.glClearColor(0, 0, 0, 0);

            if (items.size() > 0) {
            	// position is exactly 1 only right after a reset, so onStart fires once, on the
            	// first frame of the first round.
            	if (position == 1 && currentIndex == 0 && listener != null) {
            		listener.onStart();
            	}
        		gl.glTranslatef(position, 0, 0);
        		// Speed is per frame, not per second: from position 1 with contentEnd 2, a round
        		// takes (1+2)/0.006 = 500 frames.
        		position -= 0.006f;
        		
        		if (-position > contentEnd) {
        			// Earlier rounds restart at position 1; the last one resets everything so the
        			// next append starts a fresh batch.
        			if (currentIndex < repeatCount - 1) {
        				currentIndex++;
        				if (listener != null) {
        					listener.onRepeat(currentIndex);
        				}
	        			position = 1;
	                } else {
	                	if (view != null ) {
	                		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	                	}
	                	if (listener != null) {
	                		listener.onEnd();
	                	}

	                	for (Iterator iterator = items.iterator(); iterator.hasNext();) {
	        				((MarqueeItem) iterator.next()).release();
	        			}
	        			items.clear();
	        			offset = 0;
	        			contentEnd = 1;
	        			position = 1;
	                	currentIndex = 0;
	        		}
        		}
    			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
    				MarqueeItem item = (MarqueeItem) iterator.next();
    				item.draw(gl);
    			}
        		
        		//根据位置补空数据,保持循环间隔
    			if (repeatCount == 1) {
	        		// t is how far the scroll (1 - position) has gone past the content length plus
	        		// one gap. When t is positive, offset and contentEnd both grow by t, so an
	        		// item appended now starts from the current scroll point. Example: with
	        		// contentEnd 2, a gap of 0.22 units and position -0.3, t = 1.3 - 1.22 = 0.08,
	        		// which adds about 42 px to offset at viewWidth 1080.
	        		float t = (1 - position) - (contentEnd - 1 + itemSpacing / (viewWidth / 2));
	        		if (t > 0 ) {
	        			offset += t * (viewWidth / 2);
	        			contentEnd += t;
	        		}
    			}
            }
    	}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		gl.glOrthof(-width / 2, width / 2, -height / 2, height / 2, 1, -1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		synchronized (lock) {
			// Textures made for the old surface must be rebuilt, so each item is marked to reload
			// on its next draw.
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				((MarqueeItem) iterator.next()).invalidateTexture();
			}
		}
	}
	
	@Override
	public final void invalidateItems() {
		synchronized (lock) {
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				((MarqueeItem) iterator.next()).invalidateTexture();
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glDisable( GL10.GL_DITHER );
        gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST );
        gl.glClearColor( 0, 0, 0, 0 );
        gl.glShadeModel( GL10.GL_SMOOTH );
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 2);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	}
	
	@Override
	public final void onItemUpdate(MarqueeItem item, float spacing) {
		synchronized (lock) {
			float itemOffset = 0;
			boolean isHit = false;
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				MarqueeItem currentItem = (MarqueeItem)iterator.next();
				// Only the first matching item counts. Each item after it moves to start one gap
				// after the one before, and items before it keep their starts.
				if (!isHit && currentItem.equals(item)) {
					itemOffset = currentItem.getWidth() + currentItem.getContentWidth() + itemSpacing;
					isHit = true;
				} else {
					if (isHit) {
						currentItem.setWidth(itemOffset);
						itemOffset += currentItem.getContentWidth() + itemSpacing;
					}
				}
			}
			// The content grows once, by the new width of the item that changed.
			if (isHit) {
				offset += spacing;
				contentEnd += spacing / (viewWidth / 2);
			}
		}
	}
}
