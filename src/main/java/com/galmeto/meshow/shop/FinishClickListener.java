/*
 * Closes the shop screen it was built with when the attached view is tapped.
 */
package com.galmeto.meshow.shop;

import android.view.View;

final class FinishClickListener implements View.OnClickListener{
	
	private Shop shop;
	
	FinishClickListener(Shop shop){
		this.shop = shop;
	}

	@Override
	public final void onClick(View v) {
		shop.finish();
	}

}
