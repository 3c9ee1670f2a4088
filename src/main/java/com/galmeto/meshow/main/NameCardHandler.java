/*
 * A message with what 1 refreshes the name card's photo scroller and other messages are dropped;
 * since dispatchMessage is overridden, posted Runnables never run.
 */
package com.galmeto.meshow.main;

import android.os.Handler;
import android.os.Message;

/**
 * 用户名片页面的句柄
 */
final class NameCardHandler extends Handler {

	private NameCard nameCard;
	
	NameCardHandler(NameCard nameCard) {
		this.nameCard = nameCard;
	}
	
	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
			case 1:
				this.nameCard.photoScroller.refresh();
				break;
			default:
				break;
		}
	}

}
