/*
 * Handles the Alipay WAP web dialog closing. CANCEL and BACK each log an unknown payment outcome
 * and finish the payment, and every other result is ignored.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.AlipayWebViewDialog;
import com.teltavik.log.LogUtils;

class WapPayListener implements AlipayWebViewDialog.AilpayWebListener {
   final UniPay pay;
    WapPayListener( UniPay uniPay ) {
        pay = uniPay;
    }

    @Override
	public void opearation(int result) {
		if(result ==AlipayWebViewDialog.CANCEL){
			LogUtils.writeLog_pay(UniPay.getContext(pay),"", "2", "WAP支付宝支付未知支付结果", "false");
			UniPay.finishPay(pay);
		}else if(result ==AlipayWebViewDialog.BACK){
			LogUtils.writeLog_pay(UniPay.getContext(pay),"", "2", "WAP支付宝支付未知支付结果", "false");
			UniPay.finishPay(pay);
		}
	}
}
