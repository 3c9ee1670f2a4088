/*
 * Logs that the network dropped after the pay request was submitted, then finishes the payment of
 * the owning VacPayRequestListener's session.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.log.LogUtils;

class NetworkBrokenRunnable implements Runnable {

    final VacPayRequestListener owner;

    NetworkBrokenRunnable( VacPayRequestListener ownerInput ) {
        owner = ownerInput;
    }

    @Override
    public void run() {
        LogUtils.writeLog_pay(UniPay.getContext(owner.pay), "", "2",
                "网络断开，支付请求已经提交", "true");
        UniPay.finishPay(owner.pay);
    }
}
