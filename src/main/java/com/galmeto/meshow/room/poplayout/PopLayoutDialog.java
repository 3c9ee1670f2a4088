/*
 * Builds a list of VIP periods from the senior or common price list chosen at construction, one
 * 44dp row per entry. The list is read once, on the first getView, so later changes to the price
 * lists do not reach a view that is already built. Tapping a row passes the senior flag to
 * payCallback, with the row's minIndex as the period and its count as the price. Gravity and width
 * keep the PopLayout defaults: bottom, full width.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.shop.IndexRange;
import com.galmeto.meshow.shop.ShopData;
import com.galmeto.meshow.shop.VipShop;

/**
 * The VIP buy pop-up: one row per period of the senior or common VIP price list; a row goes to
 * payCallback with its period and price.
 */
public final class PopLayoutDialog extends PopLayout implements View.OnClickListener {

	public VipPeriodSelectListener payCallback;
	private Context context;
	private boolean senior;
	private LinearLayout view;

	public PopLayoutDialog(Context context, boolean senior) {
		this.context = context;
		this.senior = senior;
	}

	@Override
	public View getView() {
		if (view == null) {
			view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			view.setBackgroundResource(R.drawable.kk_pop_bg);
			ShopData prices = senior ? VipShop.seniorVipPrices : VipShop.commonVipPrices;
			for (Object o : prices.cars) {
				// The entries of cars are untyped and are taken as IndexRange; the same object
				// becomes the row tag that onClick reads back.
				IndexRange price = (IndexRange) o;
				TextView row = new TextView(context);
				row.setText(context.getString(R.string.kk_vip_period_price, price.minIndex, price.count));
				row.setPadding((int) (12 * AppConfig.density), 0, 0, 0);
				row.setGravity(android.view.Gravity.CENTER_VERTICAL);
				row.setTag(price);
				row.setOnClickListener(this);
				view.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * AppConfig.density));
			}
		}
		return view;
	}

	@Override
	public final void onClick(View v) {
		IndexRange price = (IndexRange) v.getTag();
		// With no payCallback a tap does nothing.
		if (payCallback != null)
			payCallback.onPayResult(senior, price.minIndex, price.count);
	}
}
