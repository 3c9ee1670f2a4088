/*
 * A clickable span that puts CarShop back into its loading state when tapped. It hides the car
 * grid and asks the car adapter for the next page.
 */
package com.galmeto.meshow.shop;

import android.text.style.ClickableSpan;
import android.view.View;

import com.galmeto.meshow.R;

final class CarRetrySpan extends ClickableSpan {
	private CarShop carShop;

	CarRetrySpan(CarShop aCarShop) {

		carShop = aCarShop;
	}

	public final void onClick(View v) {
		carShop.loadingProgress.setVisibility(View.VISIBLE);
		carShop.loadingInfo.setVisibility(View.VISIBLE);
		carShop.loadingInfo.setText(R.string.kk_loading);
		carShop.loadingView.setVisibility(View.VISIBLE);
		carShop.carGrid.setVisibility(View.GONE);
		carShop.carAdapter.loadNextPage();
	}
}
