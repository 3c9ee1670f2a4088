package com.galmeto.meshow.room.poplayout;

/**
 * A VIP period was picked in PopLayoutDialog.
 */
public interface VipPeriodSelectListener {
	void onPayResult(boolean senior, int period, int price);
}
