/*
 * Runs when a purchase is confirmed: it closes the dialog, shows the shop's progress dialog with a
 * buying message, then sends the purchase request for the car's id.
 */
package com.galmeto.meshow.shop;

import android.content.DialogInterface;
import android.util.Log;

import com.galmeto.meshow.R;
import com.galmeto.meshow.task2.HttpService;

final class BuyConfirmListener implements DialogInterface.OnClickListener {
	
	private Car car;
	private BuyClickListener clickListener;
	
	BuyConfirmListener(BuyClickListener clickListener, Car car){
		this.clickListener = clickListener;
		this.car = car;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		debug("buy car=>" + car);	
		dialog.dismiss();
		clickListener.adapter.shop.progressDialog.setTitle(R.string.app_name);
		clickListener.adapter.shop.progressDialog.setMessage(clickListener.adapter.shop.getString(R.string.kk_buying));
		// The progress dialog is shown before the request goes out; nothing in this class
		// dismisses it.
		clickListener.adapter.shop.progressDialog.show();	
		HttpService.getInstance().requestBubCar(car.id);
	}
	
	private void debug(String msg){
		Log.d(clickListener.adapter.shop.tag, msg);
	}
}
