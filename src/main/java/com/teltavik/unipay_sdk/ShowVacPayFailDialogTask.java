/*
 * Logs a failed online VAC payment together with its status code, then shows the error dialog that
 * matches that code. The static showFailDialog works on any UniPay passed in.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.VacPayFailDialog;
import com.teltavik.errormsg.ErrorMsgBean;
import com.teltavik.log.LogUtils;

/**
 * 显示VAC支付失败对话框
 */
class ShowVacPayFailDialogTask implements Runnable {
    final VacPayRequestListener holder;

    ShowVacPayFailDialogTask(VacPayRequestListener holder) {
        this.holder = holder;
    }

    public void run() {
        // The stored VAC response must be set here, since its status is read for the log.
        LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "3", "在线VAC支付失败，result:" + UniPay.getVacRsp(this.holder.pay).getStatus(), "true");
        showFailDialog(this.holder.pay);
    }

    /**
     * 按状态码的数值查询对应的错误提示。Integer.valueOf drops leading zeros, so "00123" is queried
     * as key "123". A status that is no number or has no message ends the payment as failed.
     */
    static void showFailDialog(UniPay pay) {
        ErrorMsgBean errorMsg = null;
        try {
            // The query asks for the adv, key, msg and notice columns where the key matches.
            // Integer.valueOf also throws NumberFormatException for a null status or one past int
            // range, such as "99999999999", which leaves errorMsg null.
            errorMsg = UniPay.getErrorMsgDb(pay).QueryDB(new String[]{UniPay.getErrorMsgDb(pay).COLUMN_ADV, UniPay.getErrorMsgDb(pay).COLUMN_KEY, UniPay.getErrorMsgDb(pay).COLUMN_MSG, UniPay.getErrorMsgDb(pay).COLUMN_NOTICE}, UniPay.getErrorMsgDb(pay).COLUMN_KEY + " = ?", new String[]{"" + Integer.valueOf(UniPay.getVacRsp(pay).getStatus())});
        } catch (NumberFormatException e) {
        }
        if (errorMsg == null) {
            UniPay.payFail(pay, "支付失败");
            return;
        }
        // The dialog gets a VacFailOperationListener for the same pay.
        new VacPayFailDialog(UniPay.getContext(pay), errorMsg, new VacFailOperationListener(pay)).show();
    }
}
