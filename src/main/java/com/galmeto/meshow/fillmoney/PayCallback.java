package com.galmeto.meshow.fillmoney;

import com.alipay.android.app.IRemoteServiceCallback;

/** 支付宝服务的进度回调；结果由 Pay 的返回值带回 */
final class PayCallback extends IRemoteServiceCallback.Stub {

	/**
	 * The payer argument is not kept.
	 */
	PayCallback(MobilePayer payer) {
	}
}
