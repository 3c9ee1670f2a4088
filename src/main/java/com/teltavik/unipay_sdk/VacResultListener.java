/*
 * Handles the landscape VAC confirm dialog. On confirm it checks the network, shows progress,
 * prepares the request and sends a GET to VAC_URL handled by VacPayRequestListener. On cancel it
 * logs and fails; other results are ignored.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.VacEnSureDialog;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

/**
 * VAC确认结果监听器
 */
class VacResultListener implements VacEnSureDialog.VacEnSureResultListener {
    final UniPay pay;

    VacResultListener(UniPay pay) {
        this.pay = pay;
    }

    public void VacResult(int result) {
        if (result == VacEnSureDialog.ENSUERE) {
            // The network is checked before the progress dialog opens, so failing here leaves no
            // dialog to hide.
            if (!PhoneInfoTools.isNetAvailable(UniPay.getContext(this.pay))) {
                LogUtils.writeLog_pay(UniPay.getContext(this.pay), "", "13", "状态检测失败，网络连接不可用", "true");
                UniPay.payFail(this.pay, "您的网络连接好像有问题，请重试");
                return;
            }
            this.pay.showProgressDialog("正在支付...");
            UniPay.prepareVacRequest(this.pay);
            UniPay.getAsyncMultimode(this.pay).request(MultimodeConfig.VAC_URL, "GET", UniPay.getVacParams(this.pay), new VacPayRequestListener(this.pay));
        } else if (result == VacEnSureDialog.CANCEL) {
            LogUtils.writeLog_pay(UniPay.getContext(this.pay), "", "12", "用户取消支付", "true");
            UniPay.payFail(this.pay, "用户取消支付");
        }
    }
}
