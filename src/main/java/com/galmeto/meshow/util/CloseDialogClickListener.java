/*
 * Click handler for the claim button of FirstPaymentDialog. It sends an exchange request with
 * 10000007 as both arguments, then closes the dialog if it is showing.
 */
package com.galmeto.meshow.util;

import android.view.View;

import com.galmeto.meshow.task2.HttpService;

/**
 * 充值引导窗口中领取奖品按钮的点击响应界面逻辑
 */
final class CloseDialogClickListener implements View.OnClickListener {

    /**
     * 当前的首充引导dialog引用
     */
    private FirstPaymentDialog dialog;

    /**
     * @param firstPaymentDialog dialog实例引用
     */
    CloseDialogClickListener(FirstPaymentDialog firstPaymentDialog) {
        dialog = firstPaymentDialog;
    }

    @Override
    public final void onClick(View v) {

        // 点击按钮之后, 销毁dlg
        HttpService.getInstance().requestExchangeProp(10000007, 10000007);
        // The dialog field stays null until FirstPaymentDialog.show has run.
        if (dialog.dialog != null) {
            if (dialog.dialog.isShowing()) {
                dialog.dialog.dismiss();
            }
        }
    }

}
