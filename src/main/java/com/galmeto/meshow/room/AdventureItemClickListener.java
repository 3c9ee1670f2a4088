/*
 * Click listener for an adventure row's button that passes the song id held in the button's tag to
 * the adapter's callback.
 */
package com.galmeto.meshow.room;

import android.view.View;

/**
 * 某一个冒险被点击后，需要采取的行动.
 * 
 */
final class AdventureItemClickListener implements View.OnClickListener {

	/**
	 * Adapter,持有回调,用于实现具体动作.
	 */
	private AdventureAdapter adapter;

	/**
	 * 构造方法.
	 * 
	 * @param adapter
	 *            持有的Adapter.
	 */
	AdventureItemClickListener(AdventureAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		// AdventureAdapter sets the tag together with this listener, so the tag is present here.
		this.adapter.listener.onItemClick(v.getTag().toString());
	}
}
