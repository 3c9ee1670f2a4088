/*
 * Dialog button listener that finishes the given Activity only when it was built with finish set
 * to true. Otherwise the click does nothing here.
 */
package com.galmeto.meshow.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Message box onclick listener class
 * 
 */
final class FinishActivityListener implements DialogInterface.OnClickListener 
{
	private boolean finishOnClick;
	private Activity activity;
	
	FinishActivityListener(boolean finish, Activity activity) {
		this.finishOnClick = finish;
		this.activity = activity;
	}
	
	@Override
    public final void onClick(DialogInterface dialogInterface, int i) {
		if (finishOnClick) {
			this.activity.finish();
		}
	}

}
