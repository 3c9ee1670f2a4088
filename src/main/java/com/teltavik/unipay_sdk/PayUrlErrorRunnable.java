/*
 * Fails the owning PayUrlRequestListener's payment with an Alipay URL fetch failure message.
 */
package com.teltavik.unipay_sdk;

class PayUrlErrorRunnable implements Runnable {
    final PayUrlRequestListener owner;

    PayUrlErrorRunnable( PayUrlRequestListener ownerInput ) {
        owner = ownerInput;
    }

    @Override
    public void run() {
        UniPay.payFail(owner.pay, "支付宝url获取失败");
    }
}
