/*
 * Clickable text that reloads the dynamic list: it shows the spinner and loading text, empties the
 * message adapter, and sends a request with the user id, list.pageSize and 20.
 */
package com.galmeto.meshow.dynamic;

import android.text.style.ClickableSpan;
import android.view.View;

import com.galmeto.meshow.R;

final class LoadMoreSpan extends ClickableSpan {
	
	private UserDynamicList list;

	LoadMoreSpan(UserDynamicList list) {
		this.list = list;
	}

	@Override
	public void onClick(View widget) {
		list.progressBar.setVisibility(View.VISIBLE);
		list.errorInfo.setText(R.string.kk_loading);
		list.messageAdapter.clearItems();
		com.galmeto.meshow.task2.HttpService.getInstance().requestSendGift(list.userInfo.getUserId(), list.pageSize, 20);
	}
	

}
