package com.galmeto.meshow.room.poplayout;

/**
 * Sees touches on a pop-up first, at screen coordinates; true consumes them.
 */
public interface PopTouchListener {
	boolean onTouch(float x, float y);
}
