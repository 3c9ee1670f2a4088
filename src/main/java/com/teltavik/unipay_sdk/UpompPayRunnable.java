/*
 * Starts the UPOMP payment from the third-party reply stored on UniPay once it exists, has HRet
 * "0" and has status "00000". It passes the merchant order id, order time, merchant id and
 * signature to UpompHelper. Each of the three failed checks logs code 11 and reports the same
 * verification failure, while an exception during launch reports a launch failure instead.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.log.LogUtils;
import com.teltavik.upompsdk.UpompHelper;

class UpompPayRunnable implements Runnable {
	final PayRequestListener holder;

	UpompPayRunnable(PayRequestListener holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		if (UniPay.getThirdRsp(holder.pay) != null) {
			if (UniPay.getThirdRsp(holder.pay).getHRet().equals("0")) {
				if (UniPay.getThirdRsp(holder.pay).getStatus().equals("00000")) {
					try {
						UpompHelper helper = new UpompHelper();
						helper.start_upomp_pay(UniPay.getContext(holder.pay), UniPay.getThirdRsp(holder.pay)
										.getMerchantOrderId(),
								UniPay.getThirdRsp(holder.pay)
										.getMerchantOrderTime(),
								UniPay.getThirdRsp(holder.pay).getMerchantId(),
								UniPay.getThirdRsp(holder.pay).getSign3());

					} catch (Exception e) {
						e.printStackTrace();
						UniPay.payFail(holder.pay, "启动支付失败");
					}
				} else {
					LogUtils.writeLog_pay(UniPay.getContext(holder.pay), "", "11",
							"获取验证信息失败", "false");
					UniPay.payFail(holder.pay, "获取验证信息失败");
				}
			} else {
				LogUtils.writeLog_pay(UniPay.getContext(holder.pay), "", "11",
						"获取验证信息失败", "false");
				UniPay.payFail(holder.pay, "获取验证信息失败");
			}
		} else {
			LogUtils.writeLog_pay(UniPay.getContext(holder.pay), "", "11",
					"获取验证信息失败", "false");
			UniPay.payFail(holder.pay, "获取验证信息失败");
		}
	}
}
