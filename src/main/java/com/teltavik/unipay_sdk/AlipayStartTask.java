/*
 * Starts an Alipay payment from the order response stored on the UniPay that the held
 * OrderNumberListener points to. It goes on only when a stored response exists with HRet "0" and
 * status "00000" and the Alipay account check passes. It then copies the price, order id and
 * callback URL into shared state, builds a signed order string and hands it to MobilePayer. Every
 * other case is logged and ends the payment through UniPay.payFail.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.galmeto.meshow.fillmoney.MobilePayer;
import com.teltavik.Alipay.PartnerConfig;
import com.teltavik.log.LogUtils;

import java.net.URLEncoder;

/**
 * 支付宝启动任务
 */
class AlipayStartTask implements Runnable {
    final OrderNumberListener holder;

    AlipayStartTask(OrderNumberListener holder) {
        this.holder = holder;
    }

    public void run() {
        if (UniPay.getThirdRsp(this.holder.pay) != null) {
            if (UniPay.getThirdRsp(this.holder.pay).getHRet().equals("0")) {
                if (UniPay.getThirdRsp(this.holder.pay).getStatus().equals("00000")) {
                    if (UniPay.hasAlipayAccount(this.holder.pay)) {
                        try {
                            // The consume price is divided by 100, so "1500" becomes "15.0". A
                            // null or non-numeric price throws into the catch below, which only
                            // prints the trace and returns without calling payFail.
                            UniPay.setPayPrice(this.holder.pay, String.valueOf(Double.parseDouble(UniPay.getThirdRsp(this.holder.pay).getConsumePrice()) / 100.0d));
                            UniPay.setOrderId(this.holder.pay, UniPay.getThirdRsp(this.holder.pay).getWoorderid());
                            PartnerConfig.setNotify_url(UniPay.getThirdRsp(this.holder.pay).getCallbackURL());
                            String orderInfoBase64 = UniPay.getSignContent(this.holder.pay);
                            String callbackUrlBase64 = UniPay.getSignType(this.holder.pay);
                            // The order string is the sign content, then &sign="<URL-encoded
                            // signature>"&, then the sign type again. callbackUrlBase64 holds the
                            // getSignType value and goes to signParams as its second argument.
                            String strRet = orderInfoBase64 + "&sign=\"" + URLEncoder.encode(UniPay.signParams(this.holder.pay, callbackUrlBase64, orderInfoBase64), "UTF-8") + "\"&" + UniPay.getSignType(this.holder.pay);
                            // The UniPay context is cast to Activity, so it must be an Activity
                            // here.
                            new MobilePayer().pay(strRet, UniPay.getPayHandler(this.holder.pay), 1, (Activity) UniPay.getContext(this.holder.pay));
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                    LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "31", "支付宝账户检测失败", "true");
                    UniPay.payFail(this.holder.pay, "支付宝支付账户检测失败");
                    return;
                }
                // A status other than "00000" is logged and failed the same way as an HRet other
                // than "0" or a missing response below.
                LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "32", "获取订单号失败", "true");
                UniPay.payFail(this.holder.pay, "获取订单号失败");
                return;
            }
            LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "32", "获取订单号失败", "true");
            UniPay.payFail(this.holder.pay, "获取订单号失败");
            return;
        }
        LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "32", "获取订单号失败", "true");
        UniPay.payFail(this.holder.pay, "获取订单号失败");
    }
}
