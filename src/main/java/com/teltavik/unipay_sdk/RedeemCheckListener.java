/*
 * Handles the redeem-check reply by parsing the XML into a CheckRedeemRsp stored on UniPay and
 * hiding the progress dialog. On the UI thread it then shows the success dialog when HRet and
 * CheckResult are both "0", the result dialog when only HRet is "0", and the exchange dialog
 * otherwise.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.net.AsyncMultimode;
import com.teltavik.tools.CheckRedeemRsp;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

class RedeemCheckListener implements AsyncMultimode.RequestListener {
	final UniPay pay;

	RedeemCheckListener(UniPay pay) {
		this.pay = pay;
	}

	@Override
	public void onError(Exception e) {
		onComplete(null);
	}

	@Override
	public void onComplete(InputStream is) {
		UniPay.setRedeemRsp(pay,(CheckRedeemRsp) XMLUtil.parserXml(
				CheckRedeemRsp.class, is));
		pay.DismissProgressDialog();
		if (UniPay.getRedeemRsp(pay) != null
				&& "0".equals(UniPay.getRedeemRsp(pay).getHRet())) {
			if (UniPay.getRedeemRsp(pay).getCheckResult().equals("0")) {
				((Activity) UniPay.getContext(pay)).runOnUiThread(new ExchangeSuccessRunnable(this));
			} else {
				((Activity) UniPay.getContext(pay)).runOnUiThread(new ShowExchangeResultDialogTask(this));
			}
		} else {
			pay.DismissProgressDialog();
			((Activity) UniPay.getContext(pay)).runOnUiThread(new ExchangeDialogRunnable(this));
		}
	}

}
