package com.galmeto.meshow.room.poplayout;

/**
 * Marks what the tool pop-up keeps for its close.
 */
public interface PopDismissCallback {
}
