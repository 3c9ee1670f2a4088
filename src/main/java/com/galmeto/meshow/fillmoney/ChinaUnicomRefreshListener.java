/*
 * Dialog button listener that asks HttpService for a money refresh, using the payment screen's
 * roomId.
 */
package com.galmeto.meshow.fillmoney;

import android.content.DialogInterface;

import com.galmeto.meshow.task2.HttpService;

final class ChinaUnicomRefreshListener implements DialogInterface.OnClickListener {
	
	private ChinaUnicomPay pay;
	
	ChinaUnicomRefreshListener(ChinaUnicomPay pay) {
		this.pay = pay;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HttpService.getInstance().requestRefreshMoney(pay.roomId);
	}

}
