package com.galmeto.meshow.room.poplayout;

/**
 * A parking spot was picked by a user with no car.
 */
public interface NoCarCallback {
	void showNoCarDialog();
}
