package com.galmeto.meshow.room.poplayout;

/**
 * Marks what the tool pop-up keeps for its result.
 */
public interface PopEmptyListener {
}
