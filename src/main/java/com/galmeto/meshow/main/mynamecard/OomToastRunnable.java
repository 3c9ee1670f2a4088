package com.galmeto.meshow.main.mynamecard;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * Shows the out-of-memory toast on the UI thread for a decode that failed on the decoder thread.
 */
final class OomToastRunnable implements Runnable {

	private PhotoScroller scroller;

	OomToastRunnable(PhotoScroller scroller) {
		this.scroller = scroller;
	}

	@Override
	public void run() {
		MeshowUtils.showToast(scroller.context, R.string.kk_error_oom);
	}
}
