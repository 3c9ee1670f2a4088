/*
 * Keeps the CitySetter given at construction and calls its finish on every click.
 */
package com.galmeto.meshow.main.mynamecard;

import android.view.View;

/**
 * 城市选择页的返回按钮：不选城市直接关闭
 */
final class BackClickListener implements View.OnClickListener {

	private CitySetter setter;

	BackClickListener(CitySetter setter) {
		this.setter = setter;
	}

	@Override
	public final void onClick(View v) {
		setter.finish();
	}
}
