package com.galmeto.meshow.room.poplayout;

/**
 * A pop-up asks its owner to act.
 */
public interface PopLayoutActionListener {
	void onPopLayoutAction();
}
