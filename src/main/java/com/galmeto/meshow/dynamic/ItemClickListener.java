/*
 * Opens the detail screen for a tapped item. It copies the item's fields into the adapter's shared
 * UserInfo, passes that as the serializable extra userinfo, starts the detail activity with
 * request code 5 and records the position.
 */
package com.galmeto.meshow.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmeto.meshow.model.MessageInfo;

/**
 * 动态列表项的点击事件
 * 
 */
final class ItemClickListener implements View.OnClickListener {

	private DynamicAdapter adapter;
	private int position;

	ItemClickListener(final DynamicAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(final View view) {
		// While pages remain, index dynamics.size() is the footer row, which has no item, so the
		// click is ignored.
		if (adapter.pageIndex < adapter.maxPage && position == adapter.dynamics.size()) {
			return;
		}
		adapter.userInfo.setNewsId(((MessageInfo)adapter.dynamics.get(position)).kind);
		adapter.userInfo.setRemark(((MessageInfo)adapter.dynamics.get(position)).prefix);
		adapter.userInfo.setSignature(((MessageInfo)adapter.dynamics.get(position)).text);
		adapter.userInfo.setCoins(Long.valueOf(((MessageInfo)adapter.dynamics.get(position)).time));
		Intent intent = new Intent(adapter.context, MessageDetailed.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userinfo", adapter.userInfo);
		intent.putExtras(bundle);
		adapter.activity.startActivityForResult(intent, 5);
		adapter.selectedPosition = position;
	}

}
