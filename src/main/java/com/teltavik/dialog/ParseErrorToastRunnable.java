/*
 * Runnable that shows a toast reporting that parsing data failed; it takes its context from the
 * wrapped MessageDialog's personalMessage.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class ParseErrorToastRunnable implements Runnable {

	final MessageDialog messageDialog;

	ParseErrorToastRunnable(MessageDialog messagedialog) {
		messageDialog = messagedialog;
	}

	@Override
	public void run() {
		Toast.makeText(PersonalMessage.getContext(messageDialog.personalMessage),
				"解析数据失败!", 1000).show();
	}
}
