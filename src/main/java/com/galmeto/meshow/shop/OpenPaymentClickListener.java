/*
 * Dismisses the dialog, then opens the payment methods screen, loaded by class name, and passes
 * the VIP shop's room id. If the class lookup fails, the error is printed and nothing is started.
 */
package com.galmeto.meshow.shop;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenPaymentClickListener implements DialogInterface.OnClickListener{
	
	private VipShop vipShop;
	
	OpenPaymentClickListener(VipShop vipShop){
		this.vipShop = vipShop;
	}

	/*
	 * DialogInterface.OnClickListener的接口实现
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent itent;
		try{
			itent = new Intent(vipShop, Class.forName("com.galmeto.meshow.fillmoney.PaymentMethods"));
			itent.putExtra("PaymentMethods.roomid", vipShop.roomId);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		vipShop.startActivity(itent);	
	}

}
