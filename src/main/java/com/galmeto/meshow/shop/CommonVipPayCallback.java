package com.galmeto.meshow.shop;

import com.galmeto.meshow.R;
import com.galmeto.meshow.room.poplayout.VipPeriodSelectListener;
import com.galmeto.meshow.util.MeshowUtils;

final class CommonVipPayCallback implements VipPeriodSelectListener{
	
	private VipShop vipShop;
	
	CommonVipPayCallback(VipShop vipShop){
		this.vipShop = vipShop;
	}

	@Override
	public final void onPayResult(boolean success, int pid, int count) {
		if (MeshowUtils.getNetworkType(this.vipShop) == 0) {
			MeshowUtils.showToast(this.vipShop, R.string.kk_error_no_network);
			return;
		}
		this.vipShop.popLayout.dismiss();
		vipShop.buyVip(success, pid, count);
	}
}
