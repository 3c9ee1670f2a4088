/*
 * GLSurfaceView that hosts one marquee. setMarqueeType creates the renderer, which also serves as
 * the MarqueeController that addItem, start, stop and onPause forward to. Until a type is set,
 * engine is null and those forwarding calls do nothing. The surface asks for 8-bit RGBA with a
 * 16-bit depth buffer and is placed above its window.
 */
package com.galmeto.meshow.room.gift;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;

import com.galmeto.meshow.AppConfig;

public class MarqueeView extends GLSurfaceView {

	/**
	 * Height of every marquee strip in pixels: 29 units scaled by density. GiftTextItem sizes its
	 * texture and quad from this value.
	 */
	public static final float ITEM_HEIGHT = 29 * AppConfig.density;
	
	Context context;
	private MarqueeController engine;
	boolean running;

	Handler handler = new MarqueeVisibilityHandler(this);

	public MarqueeView(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
		this.init();
	}
	
	public MarqueeView(Context context) {
		super(context);
		this.context = context;
		this.init();
	}
	
	private void init() {
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.getHolder().setFormat(PixelFormat.RGBA_8888);
		this.setZOrderOnTop(true);
	}
	
	public void setMarqueeType(int markqueeType) {
		switch(markqueeType) {
		case 1 :
			this.engine = new MarqueeRenderer(context);
			break;
		case 2 :
			this.engine = new GiftWinMarqueeRenderer(this);
			break;
		default :
			break;
		}
		this.engine.setListener(new MarqueeViewListener(this));
		this.setRenderer(this.engine);	
	}
	
	public final boolean isRunning(){
		return running;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public final void addItem(MarqueeItem item) {
		if (item == null) {
			return;
		}
		// Each new item cancels any pending message 1 and posts message 2 before the item is
		// queued.
		handler.removeMessages(1);
		handler.sendEmptyMessage(2);
		if (null != engine) {
			engine.appendItem(item);
		}
	}

	public final void start() {
		if (null != engine) {
			// Only clears the renderer. Playback begins again as soon as items are added.
			engine.clear();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(null != engine) {
			// Flags the current item's texture as invalid so it is uploaded again on the next
			// draw.
			engine.invalidateItems();
		}
	}
	
	public void setZOrder(boolean onTop) {
		this.setZOrderOnTop(onTop);
	}
	
	public final void stop() {
		if(handler != null) {
			handler.removeMessages(2);
		}
		if (null != engine) {
			engine.clear();
		}
		// clear() ends the play without onEnd
		running = false;
	}

}
