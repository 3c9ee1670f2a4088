/*
 * Dialog button listener that opens the shop with the given room id and finishes the given
 * activity.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galmeto.meshow.shop.Shop;

/**
 * 重定向到商店.
 * 
 */
public final class ShopRedirectListener implements DialogInterface.OnClickListener {

	/**
	 * 界面
	 */
	private Activity activity;

	/**
	 * 房间ID
	 */
	private int roomId;

	/**
	 * 构造方法.
	 * 
	 * @param activity
	 *            界面
	 * @param roomId
	 *            房间ID
	 */
	public ShopRedirectListener(Activity activity, int roomId) {
		this.activity = activity;
		this.roomId = roomId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, Shop.class);
		// The room id is passed as the roomId extra for the shop screen to read.
		intent.putExtra("roomId", roomId);
		activity.startActivity(intent);
		// Finished right after the shop starts, so going back from the shop does not return to
		// this activity.
		activity.finish();
	}
}
