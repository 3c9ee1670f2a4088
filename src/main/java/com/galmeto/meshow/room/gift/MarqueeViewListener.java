/*
 * Drives a MarqueeView from scroll events. Start marks the view running; end drops any pending
 * message 2, posts message 1 to its handler and marks it stopped.
 */
package com.galmeto.meshow.room.gift;

final class MarqueeViewListener implements MarqueeEventListener {

    private MarqueeView marqueeView;
	
	MarqueeViewListener(MarqueeView marquee) {
		marqueeView = marquee;
	}
	
    @Override
    public final void onStart() {
        marqueeView.running = true;
    }
    
    @Override
    public final void onRepeat(int count) {
        // nothing to do when a round repeats
    }
    
    @Override
    public final void onEnd() {
    	marqueeView.handler.removeMessages(2);
    	marqueeView.handler.sendEmptyMessage(1);
    	marqueeView.running = false;
    }
}
