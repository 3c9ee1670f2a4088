/*
 * Handles results for the detail screen. Message 2 follows a published comment by clearing the
 * comment list and requesting it again from offset 0. Message 3 delivers a page of comments in
 * obj, with the total in arg1.
 */
package com.galmeto.meshow.dynamic;

import android.os.Handler;
import android.os.Message;

import com.galmeto.meshow.task2.HttpService;

import java.util.List;

final class MessageDetailedHandler extends Handler {
	private MessageDetailed detailed;
	
	MessageDetailedHandler(MessageDetailed detailed) {
		super();
		this.detailed = detailed;
	}

	@Override
	public final void dispatchMessage(final Message msg) {
		switch (msg.what) {
		case 2:				// 发布评论的结果	
			detailed.commentAdapter.clearData();		// 清空评论列表
			HttpService.getInstance().requestComments(detailed.userInfo.getNewsId(), 0, "20");
			break;
		case 3:
			List commentList = (List) msg.obj;
			detailed.commentAdapter.setMaxItem(msg.arg1);
			detailed.commentAdapter.addDynamics(commentList);
			break;
		default:
			break;
		}
	}
}
