/*
 * Plays queued marquee items one at a time across an OpenGL surface. appendItem sorts new items
 * into a queue. onDrawFrame takes the head as the current item, slides it left a fixed step each
 * frame and decides when it has finished. An item's priority sets how many passes it runs and
 * whether a newer queued item may cut it short. The queue, currentItem, offsetX, marqueeCount and
 * endX are shared between the GL thread and outside callers, so the methods that touch them, apart
 * from onSurfaceChanged's screenWidth write, hold lock.
 */
package com.galmeto.meshow.room.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.galmeto.meshow.AppConfig;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MarqueeRenderer implements MarqueeController, MarqueeItemListener, GLSurfaceView.Renderer{
	
	private static final String logTag = MarqueeRenderer.class.getSimpleName();
	/**
	 * Static and overwritten by onSurfaceChanged, so every renderer computes endX from the latest
	 * surface width.
	 */
	private static int screenWidth = AppConfig.screenWidth;
	private static float clearAlpha = 0.5f;
	/**
	 * Offset below which the current pass counts as finished. It is set to -1 whenever playback
	 * ends or is cleared.
	 */
	private float endX;
	private int marqueeCount;	
	private MarqueeItem currentItem;
	private MarqueeEventListener callback;
	/**
	 * Starts at 1 for each pass and drops by 0.006 every frame.
	 */
	private float offsetX = 1.0f;
	private ArrayList<MarqueeItem> items = new ArrayList<>();
	private Object lock = new Object();
	
	public MarqueeRenderer(Context context) {
		if (screenWidth == 0) {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			MarqueeRenderer.screenWidth = displayMetrics.widthPixels;
		}
	}
	

	@Override
	public final void appendItem(MarqueeItem item) {
		synchronized(lock) {
			String s0 = ">>appendItem:" + item.toString();
			item.setListener(this);
			String lable1 = "|";
			for (MarqueeItem item2 : items) {
				String s1 = lable1 + item2.toString();
			}
			items.add(item);
			// The list is sorted on every insert by MarqueeItem's ordering, and nextItem always
			// takes the head.
			Collections.sort(items);
			String lable2 = "|";
			for (MarqueeItem item2 : items) {
				String s2 = lable2 + item2.toString();
			}
		}

	}

	@Override
	public final void setListener(MarqueeEventListener callback) {
		this.callback = callback;
	}

	@Override
	public final void clear() {
		synchronized(lock) {
			if (currentItem != null) {
				// Only the current item is released. Queued items are dropped from the list
				// without release.
				currentItem.release();
			}
			currentItem = null;
			endX = -1;
			offsetX = 1;
			marqueeCount = 0;
			items.clear();
		}
	}

	@SuppressLint("WrongCall")
	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized(lock) {
			// The count is read once per frame, and the branches below keep using it after
			// nextItem removes the head.
			int size = items.size();
			if(size > 0 || currentItem != null) {			
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				gl.glLoadIdentity();
				gl.glClearColor(0.0f, 0.0f, 0.0f, clearAlpha);
							
				if (currentItem == null) {
					currentItem = nextItem();
					String s4 = ">>>>>>onMarqueeStart:" + currentItem;
					// nextItem has just set offsetX to 1, so onStart fires whenever a play begins
					// with no current item.
					if (offsetX == 1.0f && callback != null) {
						callback.onStart();
					}
				}
							
				//draw gl
				gl.glTranslatef(offsetX, 0, 0);
				offsetX -= 0.006f;
				currentItem.draw(gl);
							
				int maxMarqueeCount = currentItem.getPriority();
				// With another item waiting, a priority 0 item gives way once offsetX passes -1
				// instead of endX. With nothing queued, priorities 0 and 1 both run to endX.
				float currentEnd = maxMarqueeCount != 0 ? endX : -1;
					
				switch(maxMarqueeCount) {
					case 0 :
					case 1 : //只跑一次	
						if(size > 0) {
							if(offsetX < currentEnd) {
								currentItem.release();
								currentItem = nextItem();
							}
						} else if (offsetX < endX) { //最后一个
							currentItem.release();
							currentItem = null;
							offsetX = 1;
							marqueeCount = 0;
							endX = -1;
							if (null != callback) {
								callback.onEnd();
							}
						}
						break;
					case 2 : //只跑两次
					case 3 : //只跑三次
					case 4 : //只跑四次
						// After the first pass, every frame checks whether the queue head has a
						// later time than the current item. If it does, the current item is
						// dropped in mid-pass.
						if((offsetX < endX) || marqueeCount > 0) {
							long nowTime = currentItem.getTime();
							boolean beReplaced = false;
							if(size > 0) {
								if(nowTime < items.get(0).getTime()) {
									beReplaced = true;
								}
							}
							if(beReplaced) { //下一个比当前的时间新，跑下一个
								String s3 = "valueType " + maxMarqueeCount + " was replaced and show next";
								currentItem.release();
								currentItem = nextItem();
							} else if (offsetX < endX) {
								offsetX = 1;
								marqueeCount++;
								String s4 = "valueType " + maxMarqueeCount + " , marqueeCount = " + marqueeCount;
								if (marqueeCount >= maxMarqueeCount) {
									if(size > 0) {
										String s3 = "valueType " + maxMarqueeCount + " move to end and get more item ,and show next";
										//累计完了，但是还有，就换下一个								
										currentItem.release();
										currentItem = nextItem();
									} else {
										String s3 = "valueType " + maxMarqueeCount + " move to end and no more item , >>>>>marquee complete";
										//累计完了，就移除
										currentItem.release();
										currentItem = null;
										offsetX = 1;
										marqueeCount = 0;
										endX = -1;
										if (null != callback) {
											callback.onEnd();
										}
									}
								}
							}
						}
						break;
					default :
						String s4 = "uncache maxMarqueeCount:" + maxMarqueeCount;
						break;
				}
			}
		}
	}
	
	private MarqueeItem nextItem() {
		MarqueeItem item = null;
		// Resets the pass state even when the queue is empty. In that case it returns null and
		// leaves endX unchanged.
		offsetX = 1;
		marqueeCount = 0;
		if (items.size() > 0) {
			item = items.get(0);
			// Converts the content width to half-screen units and shifts one further left.
			// Example: with a 1080-pixel screen and a 540-pixel item, endX = -540/540 - 1 = -2,
			// which takes about 500 frames to reach from offsetX 1 at 0.006 per frame.
			endX = -item.getContentWidth() / (screenWidth/2.0f) - 1;
			String s3 = "oglEnd = " + endX;
			items.remove(item);
		}
		String s3 = "getNextItem : " + item;
		return item;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		String s2 = "onSurfaceChanged " + width  + " x " + height; 
		// Later endX values follow the new width. The current item's texture is also flagged
		// invalid, so its next draw uploads the texture again.
		screenWidth = width;
		gl.glOrthof(-width/2, width/2, -height/2, height/2, 1.0f, -1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_PROJECTION);  
		gl.glLoadIdentity(); 
		synchronized(lock) {
			if(currentItem != null) {
				currentItem.invalidateTexture();
			}
		}
	}

	@Override
	public final void invalidateItems() {
		synchronized(lock) {
			if(currentItem != null) {
				currentItem.invalidateTexture();
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0.0f, 0.0f, 0.0f, clearAlpha);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 2);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	}

	@Override
	public final void onItemUpdate(MarqueeItem item, float newWidth) {
		synchronized(lock) {
			if(currentItem != null) {
				String s5 = "onUpdate " + item.toString();
				// endX is recomputed from the current item whichever item reported, which picks up
				// a width that grew when the current item's thumbnail arrived.
				endX = -currentItem.getContentWidth() / (screenWidth / 2.0f) - 1;
			}
		}
	}
}
