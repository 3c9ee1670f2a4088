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
        // Logs the raw status string before any parsing.
        LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "3", "在线VAC支付失败，result:" + UniPay.getVacRsp(this.holder.pay).getStatus(), "true");
        // 按状态码的数值查询对应的错误提示
        ErrorMsgBean errorMsg = null;
        try {
            errorMsg = UniPay.getErrorMsgDb(this.holder.pay).QueryDB(new String[]{UniPay.getErrorMsgDb(this.holder.pay).COLUMN_ADV, UniPay.getErrorMsgDb(this.holder.pay).COLUMN_KEY, UniPay.getErrorMsgDb(this.holder.pay).COLUMN_MSG, UniPay.getErrorMsgDb(this.holder.pay).COLUMN_NOTICE}, UniPay.getErrorMsgDb(this.holder.pay).COLUMN_KEY + " = ?", new String[]{"" + Integer.valueOf(UniPay.getVacRsp(this.holder.pay).getStatus())});
        } catch (NumberFormatException e) {
        }
        // A status that is no number or has no message ends the payment as failed.
        if (errorMsg == null) {
            UniPay.payFail(this.holder.pay, "支付失败");
            return;
        }
        new VacPayFailDialog(UniPay.getContext(this.holder.pay), errorMsg, new VacFailOperationListener(this.holder.pay)).show();
    }
}
