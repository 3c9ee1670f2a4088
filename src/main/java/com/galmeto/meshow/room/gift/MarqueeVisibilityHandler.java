/*
 * Handles two messages for a MarqueeView: what 1 hides it and what 2 shows it, each with a fade
 * animation.
 */
package com.galmeto.meshow.room.gift;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galmeto.meshow.R;

final class MarqueeVisibilityHandler extends Handler {
		
    private MarqueeView marqueeView;
	
	MarqueeVisibilityHandler(MarqueeView marquee) {
		marqueeView = marquee;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The animation plays only when visibility actually changes, so a repeated message
			// only sets the same state again.
			if (marqueeView.getVisibility() == View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(marqueeView.context, R.anim.kk_main_searchicon_out);
				marqueeView.startAnimation(anim);
			}
			// INVISIBLE keeps the view's layout space.
			marqueeView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			if (marqueeView.getVisibility() != View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(marqueeView.context, R.anim.kk_main_searchicon_in);
				marqueeView.startAnimation(anim);                
			}
			marqueeView.setVisibility(View.VISIBLE);
			break;
		}
	}
}
