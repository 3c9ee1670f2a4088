/*
 * Click handler for the pay button of FirstPaymentDialog. It opens the payment methods activity
 * from the dialog's context, passing the room id when one was given. It then closes the dialog if
 * it is showing.
 */
package com.galmeto.meshow.util;

import android.content.Intent;
import android.view.View;

/**
 * 充值引导窗口中充值按钮的点击响应界面逻辑
 */
final class PaymentMethodsClickListener implements View.OnClickListener {

    /**
     * 当前的首充引导dialog引用
     */
    private FirstPaymentDialog dialog;

    /**
     * @param firstPaymentDialog dialog实例引用
     */
    PaymentMethodsClickListener(FirstPaymentDialog firstPaymentDialog) {
        dialog = firstPaymentDialog;
    }

    @Override
    public final void onClick(View v) {
        // 启动充值页面
        Intent intent;
        try {
            intent = new Intent(dialog.context, Class.forName("com.galmeto.meshow.fillmoney.PaymentMethods"));
            // A roomId of 0 or below, as with the two-argument constructor, adds no extra.
            if(dialog.roomId > 0){
            	intent.putExtra("PaymentMethods.roomid", dialog.roomId);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // If the class cannot be found, the dialog stays open and nothing starts.
            return;
        }
        dialog.context.startActivity(intent);

        // 销毁窗口
        if (dialog.dialog != null) {
            if (dialog.dialog.isShowing()) {
                dialog.dialog.dismiss();
            }
        }
    }

}
