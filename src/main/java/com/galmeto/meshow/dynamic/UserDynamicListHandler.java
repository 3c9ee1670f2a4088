/*
 * Applies list results for message code 3, whose obj is a List. A non-empty list reveals the list,
 * passes the total and the items to the adapter, and records the adapter's page index. An empty
 * list hides the spinner and shows a load-failure text. Other codes are ignored. Because
 * dispatchMessage is overridden without calling the default, Runnables posted to this handler are
 * not run.
 */
package com.galmeto.meshow.dynamic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galmeto.meshow.R;

import java.util.List;

final class UserDynamicListHandler extends Handler {
	
	private UserDynamicList list;
	
	UserDynamicListHandler(UserDynamicList list) {
		this.list = list;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		if (msg.what == 3) {
			if (((List)msg.obj).size() > 0) {
				list.progressBar.setVisibility(View.GONE);
				list.errorInfo.setVisibility(View.GONE);
				list.messageList.setVisibility(View.VISIBLE);
				list.messageAdapter.setMaxPage(list.totalCount);
				list.messageAdapter.appendItems((List)msg.obj);
				// Restores the earlier scroll spot once a result holds at least lastPosition
				// items; with lastPosition 12 and 20 items, row 12 is selected. Both fields are
				// then reset so this happens only once.
				if (list.needRefresh && ((List)msg.obj).size() >= list.lastPosition) {
					if (list.lastPosition > 0) {
						list.messageList.setSelection(list.lastPosition);
						list.messageAdapter.clearSelectedPosition();
					}
					list.needRefresh = false;
					list.lastPosition = 0;
				}
				// The page index is taken back from the adapter after the append, so the next
				// request continues from the adapter's state.
				list.pageIndex = list.messageAdapter.getPageIndex();
			} else {
				list.progressBar.setVisibility(View.GONE);
				list.errorInfo.setText(R.string.kk_dynamic_getlist_filed);
			}
		} 
	}
}
