/*
 * Sets the VIP shop's buy arrow to the up image whenever the popup it is attached to is dismissed.
 */
package com.galmeto.meshow.shop;

import android.widget.PopupWindow;

import com.galmeto.meshow.R;

final class VipPopupDismissListener implements PopupWindow.OnDismissListener{
	
	private VipShop vipShop;
	
	VipPopupDismissListener(VipShop vipShop){
		this.vipShop = vipShop;
	}

	@Override
	public final void onDismiss() {
		vipShop.buyArrow.setImageResource(R.drawable.kk_buy_vip_up);	
	}

}
