package com.galmeto.meshow.room.poplayout;

/**
 * The picked gift belongs to users of another kind (ApiRequests.isAccessDenied).
 */
public interface GiftDeniedListener {
	void onGiftDenied(int belong);
}
