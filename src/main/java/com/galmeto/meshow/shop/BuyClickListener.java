/*
 * Handles a tap on a car's buy button. It checks the network, then finds the car from the position
 * tag that CarListAdapter.getView puts on the button. It then asks for confirmation in a dialog
 * whose OK button passes the car to BuyConfirmListener.
 */
package com.galmeto.meshow.shop;

import android.app.AlertDialog;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

final class BuyClickListener implements View.OnClickListener {
	
	final CarListAdapter adapter;

	BuyClickListener(CarListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View v) {
		if (MeshowUtils.getNetworkType(this.adapter.shop) == 0) {
			MeshowUtils.showToast(adapter.context, adapter.shop.getString(R.string.kk_error_no_network));
			return;
		}
		// The tag is read at click time, so a recycled cell buys whichever car it currently shows.
		int position = (Integer) v.getTag();
		if (position >= 0 && position < adapter.cars.size()) {
			Car car = (Car) adapter.cars.get(position);
			if (car != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
				builder.setTitle(R.string.kk_sure_to_buy);
				builder.setMessage(adapter.shop.getString(R.string.kk_buy_car_msg, car.name, car.nowPrice));
				builder.setPositiveButton(R.string.kk_ok, new BuyConfirmListener(this, car));
				builder.setNegativeButton(R.string.kk_cancel, null);
				builder.create().show();
			}
		}
	}
}
