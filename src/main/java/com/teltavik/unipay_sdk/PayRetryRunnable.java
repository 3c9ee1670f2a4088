/*
 * Restarts a payment for PhoneQueryListener: it dismisses the progress dialog, clears the pay
 * state, then calls pay again with the session's existing context, value and callback.
 */
package com.teltavik.unipay_sdk;

class PayRetryRunnable implements Runnable {
    final PhoneQueryListener owner;

    PayRetryRunnable( PhoneQueryListener ownerInput ) {
        owner = ownerInput;
    }

    @Override
    public void run() {
        owner.pay.DismissProgressDialog();
        UniPay.clearPayState(owner.pay);
        owner.pay.pay(UniPay.getContext(owner.pay), UniPay.getPayValue(owner.pay), UniPay.getPayCallback(owner.pay));
    }
}
