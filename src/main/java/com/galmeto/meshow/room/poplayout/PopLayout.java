package com.galmeto.meshow.room.poplayout;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * What a PopLayoutManager shows: the content view and where it sits over the parent view.
 */
public abstract class PopLayout {

	/** the content, built on first use */
	public abstract View getView();

	public int getOffsetX() {
		return 0;
	}

	public int getOffsetY() {
		return 0;
	}

	public int getGravity() {
		return Gravity.BOTTOM;
	}

	public int getWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public int getHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/** called when the window closes */
	protected void onDismiss() {
	}
}
