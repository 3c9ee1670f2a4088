/*
 * Turns the stored third-party response into a result. It reports success only when HRet is "0"
 * and status is "00000", failure otherwise, and a server-request failure when no response is
 * stored. Each case is logged before the UniPay callback.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.log.LogUtils;

/**
 * 神州付支付结果处理任务
 */
class ShenzhouPayResultTask implements Runnable {
    final Pay3rdResponseListener holder;

    ShenzhouPayResultTask(Pay3rdResponseListener holder) {
        this.holder = holder;
    }

    public void run() {
        if (UniPay.getThirdRsp(this.holder.pay) != null) {
            String payError = "支付失败";
            try {
                // The error text is what follows the first comma of MENO, so "E01,card invalid"
                // gives "card invalid". With no comma, indexOf gives -1 and the whole MENO is
                // used. A null MENO throws, and the default message is kept.
                payError = UniPay.getThirdRsp(this.holder.pay).getMENO().substring(UniPay.getThirdRsp(this.holder.pay).getMENO().indexOf(",") + 1);
            } catch (Exception ex) {
            }
            if (UniPay.getThirdRsp(this.holder.pay).getHRet().equals("0")) {
                if (UniPay.getThirdRsp(this.holder.pay).getStatus().equals("00000")) {
                    LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "2", "神州付支付请求已提交", "true");
                    UniPay.paySuccess(this.holder.pay);
                } else {
                    LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "3", "神州付支付失败", "true");
                    UniPay.payFail(this.holder.pay, payError);
                }
            } else {
                LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "3", "神州付支付失败", "true");
                UniPay.payFail(this.holder.pay, payError);
            }
        } else {
            LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "7", "请求服务器失败", "true");
            UniPay.payFail(this.holder.pay, "请求服务器失败");
        }
    }
}
