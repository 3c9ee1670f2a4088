package com.galmeto.meshow.room.poplayout;

/**
 * The gift popup's pager. It keeps, across openings of the popup, the gift page the user last
 * looked at; logout resets it so the next user starts on the first page.
 */
public final class GiftScroller {
	static int lastPage;

	public static void reset() {
		lastPage = 0;
	}
}
