/*
 * Receives the third-party pay response. It dismisses the singleton's progress dialog, parses the
 * stream as XML into a UniPay3rdRsp stored on the session, and shows the result through
 * ShenzhouPayResultTask on the UI thread.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.UniPay3rdRsp;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

class Pay3rdResponseListener implements AsyncMultimode.RequestListener {
    final UniPay pay;

    Pay3rdResponseListener( UniPay uniPay ) {
        pay = uniPay;
    }

    @Override
    public void onComplete(InputStream inputStream) {
        UniPay.getInstance().DismissProgressDialog();
        UniPay.setThirdRsp(pay, (UniPay3rdRsp)XMLUtil.parserXml(UniPay3rdRsp.class, inputStream));

        ((Activity) UniPay.getContext(pay)).runOnUiThread(new ShenzhouPayResultTask(this));
    }

    @Override
    public void onError(Exception cause) {
        // Errors take the same path with a null stream.
        onComplete(null);
    }
}
