/*
 * Reports a UnionPay result. Response code "0000" logs success and shows a success message. Any
 * other code logs failure and fails the payment with the response description, and a null response
 * does nothing.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.beans.upomp;
import com.teltavik.log.LogUtils;

//处理支付结果回调
class UnionPayResultRunnable implements  Runnable  {

    final UniPay pay;
    final upomp resp;

    UnionPayResultRunnable(UniPay uniPay, upomp response ) {
        pay = uniPay;
        resp = response;
    }

    @Override
    public void run() {
        if (resp != null) {
            if (resp.getRespCode().equals("0000") ) {
                LogUtils.writeLog_pay(UniPay.getContext(pay),"", "0", "银联支付成功", "true");
                UniPay.showSuccess(UniPay.getInstance(), "支付成功！");
            } else {
                LogUtils.writeLog_pay(UniPay.getContext(pay),"", "1", "银联支付失败", "true");
                UniPay.payFail(UniPay.getInstance(), resp.getRespDesc());
            }
        }
    }
}
