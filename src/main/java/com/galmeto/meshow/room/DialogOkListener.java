/*
 * Click listener for a custom dialog's OK view that dismisses the dialog and then opens the stored
 * intent, if there is one, from the stored context.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 关闭dialog,并启动指定的界面.
 * 
 */
public final class DialogOkListener implements View.OnClickListener {

	/**
	 * dialog.
	 */
	private Dialog dialog = null;

	/**
	 * intent.
	 */
	private Intent intent = null;

	/**
	 * 上下文信息.
	 */
	private Context context = null;

	/**
	 * 请求码.
	 */
	private int requestCode = 0;

	/**
	 * 构造器.
	 */
	public DialogOkListener(Dialog dialog, Intent intent, Context context,
			int requestCode) {
		super();
		this.dialog = dialog;
		this.intent = intent;
		this.context = context;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(View view) {
		// Dismissed first, so the dialog is closed even when there is no intent or starting the
		// screen throws.
		dialog.dismiss();
		String intentInfo = "okIntent:" + intent;
		String chatRoomInfo = "isChatRoom:" + (context instanceof ChatRoom);
		String requestCodeInfo = "reqCode:" + requestCode;
		if (this.intent != null) {
			// A result is requested only from a ChatRoom and only with a nonzero request code;
			// e.g. a ChatRoom with code 5 uses startActivityForResult, while code 0 or any other
			// context uses startActivity.
			if (context instanceof ChatRoom && requestCode != 0) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				context.startActivity(intent);
			}
		}
	}

}
