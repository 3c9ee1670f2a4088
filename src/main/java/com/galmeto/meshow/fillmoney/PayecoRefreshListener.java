/*
 * Dialog button listener that asks HttpService to refresh the user's money, using the activity's
 * roomId as read at click time.
 */
package com.galmeto.meshow.fillmoney;

import android.content.DialogInterface;

import com.galmeto.meshow.task2.HttpService;

final class PayecoRefreshListener implements DialogInterface.OnClickListener {
	
	private PayecoActivity activity;
	
	PayecoRefreshListener(PayecoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HttpService.getInstance().requestRefreshMoney(activity.roomId);
	}

}
