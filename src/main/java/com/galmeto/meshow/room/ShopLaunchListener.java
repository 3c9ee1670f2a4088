/*
 * Dialog button listener that opens the shop and finishes the current screen.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galmeto.meshow.shop.Shop;

/**
 * 弹出的dialog,点击后，立即进入到商店并关闭当前界面.
 *
 */
public final class ShopLaunchListener implements DialogInterface.OnClickListener {
	/**
	 * 上下文信息.
	 */
	private Context context;

	/**
	 * 构造方法.
	 * @param context 上下文信息.
	 */
	public ShopLaunchListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent mShopIntent = new Intent(context, Shop.class);
		// The context must be an Activity or this cast throws ClassCastException; the shop is
		// started before this screen finishes.
		Activity activity = (Activity) context;
		activity.startActivity(mShopIntent);
		activity.finish();
	}

}
