/*
 * Shows otherPopup in the card's popup unless the popup is already showing with OtherUserPopup
 * content.
 */
package com.galmeto.meshow.main;

import android.view.View;

import com.galmeto.meshow.room.poplayout.OtherUserPopup;

/**
 * 弹出他人菜单的点击事件监听器
 */
final class PopupGiftClickListener implements View.OnClickListener {
	private NameCard	nameCard;

	PopupGiftClickListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final void onClick(View v) {
		if (!this.nameCard.popupLayout.isShowing() || !(this.nameCard.popupLayout.content instanceof OtherUserPopup)) {
			this.nameCard.popupLayout.setContent(this.nameCard.otherPopup);
			this.nameCard.popupLayout.show();
		}
	}

}
