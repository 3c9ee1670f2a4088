package com.galmeto.meshow.room;

import android.os.Handler;
import android.os.Message;

/**
 * what 1 draws the next frame of the slideshow.
 */
final class PlaySurfaceHandler extends Handler {
	private PlaySurface surface;

	PlaySurfaceHandler(PlaySurface surface) {
		this.surface = surface;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1)
			surface.drawFrame();
	}
}
