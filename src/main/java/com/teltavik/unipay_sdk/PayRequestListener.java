/*
 * Callback for the pay request. On completion it parses the XML into a UniPay3rdRsp, stores it,
 * hides the progress and posts UpompPayRunnable to the UI thread. On error it hides the progress
 * and posts VerifyInfoFailTask.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.UniPay3rdRsp;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

/**
 * 支付请求监听器
 */
class PayRequestListener implements AsyncMultimode.RequestListener {
    final UniPay pay;

    PayRequestListener(UniPay pay) {
        this.pay = pay;
    }

    public void onComplete(InputStream response) {
        // The response is stored before the UI task is posted, so that task finds it in place.
        UniPay.setThirdRsp(this.pay, (UniPay3rdRsp) XMLUtil.parserXml(UniPay3rdRsp.class, response));
        this.pay.DismissProgressDialog();
        ((Activity) UniPay.getContext(this.pay)).runOnUiThread(new UpompPayRunnable(this));
    }

    public void onError(Exception e) {
        this.pay.DismissProgressDialog();
        ((Activity) UniPay.getContext(this.pay)).runOnUiThread(new VerifyInfoFailTask(this));
    }
}
