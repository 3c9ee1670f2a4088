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
		if (UniPay.getVerifyRsp(holder.pay) != null) {
			if (UniPay.getVerifyRsp(holder.pay).getHRet().equals("0")) {
				if (UniPay.getVerifyRsp(holder.pay).getStatus().equals("00000")) {
					try {
						UpompHelper helper = new UpompHelper();
						helper.start_upomp_pay(UniPay.getActivity(holder.pay), UniPay.getVerifyRsp(holder.pay)
										.getMerchantOrderId(),
								UniPay.getVerifyRsp(holder.pay)
										.getMerchantOrderTime(),
								UniPay.getVerifyRsp(holder.pay).getMerchantId(),
								UniPay.getVerifyRsp(holder.pay).getSign3());

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LogUtils.writeLog_pay(UniPay.getActivity(holder.pay), "", "11",
							"获取验证信息失败", "false");
					UniPay.onPayFail(holder.pay, "获取验证信息失败");
				}
			} else {
				LogUtils.writeLog_pay(UniPay.getActivity(holder.pay), "", "11",
						"获取验证信息失败", "false");
				UniPay.onPayFail(holder.pay, "获取验证信息失败");
			}
		} else {
			LogUtils.writeLog_pay(UniPay.getActivity(holder.pay), "", "11",
					"获取验证信息失败", "false");
			UniPay.onPayFail(holder.pay, "获取验证信息失败");
		}
	}
}
