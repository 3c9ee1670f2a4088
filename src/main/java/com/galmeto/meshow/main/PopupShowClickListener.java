/*
 * Opens the own-profile popup menu at the bottom of the parent view unless a PopupMenuView is
 * already showing there, setting the card's pickPurpose to 1 first.
 */
package com.galmeto.meshow.main;

import android.view.Gravity;
import android.view.View;

import com.galmeto.meshow.room.poplayout.PopLayoutManager;
import com.galmeto.meshow.room.poplayout.PopupMenuView;

/**
 * 弹出更多操作的点击事件监听器
 */
final class PopupShowClickListener implements View.OnClickListener {
	private NameCard	nameCard;

	PopupShowClickListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final void onClick(View v) {
		if (!this.nameCard.popupLayout.isShowing() || !(this.nameCard.popupLayout.content instanceof PopupMenuView)) {
			this.nameCard.pickPurpose = 1;
			this.nameCard.popupLayout.setContent(this.nameCard.mePopup);
			PopLayoutManager layout = this.nameCard.popupLayout;
			// 在底部弹出
			if (layout.parentView != null && layout.content != null && layout.popupWindow != null) {
				// The popup window is shown directly, with its x offset taken from the content;
				// nothing is shown when the parent, content or window is null.
				layout.popupWindow.showAtLocation(layout.parentView, Gravity.BOTTOM, layout.content.getOffsetX(), 0);
			}
		}
	}

}
