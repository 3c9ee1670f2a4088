package com.galmeto.meshow.room.poplayout;

/**
 * A VIP period was picked in PopLayoutDialog.
 */
public interface PopLayoutListener2 {
	void onPayResult(boolean senior, int period, int price);
}
