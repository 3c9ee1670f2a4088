/*
 * Starts MiduService on any broadcast it receives, but only while Constants.login_midu is 0.
 */
package com.ralvifen.mala.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvifen.mala.utils.Constants;

public class SmsReceiver extends BroadcastReceiver {
	public void onReceive(Context ctx, Intent arg1) {
		if (Constants.login_midu == 0) {
			ctx.startService(new Intent(ctx, MiduService.class));
		}
	}
}
