/*
 * Acts on the VAC confirmation dialog. ENSURE with a network shows progress, prepares the
 * parameters and sends a GET to the VAC URL, whose reply goes to VacPayRequestListener. ENSURE
 * without a network and CANCEL each log and fail the payment. Other results are ignored.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.PVacEnSureDialog;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

class VacEnsureResultListener implements PVacEnSureDialog.PVacEnSureResultListener
{
	final UniPay pay;
	VacEnsureResultListener(UniPay pay)
	{
		this.pay = pay;
	}
	@Override
	public void VacResult(int result)
	{
		if (result == PVacEnSureDialog.ENSURE)
		{
			// 检测网络连通性
			if (!PhoneInfoTools.isNetAvailable(UniPay.getContext(pay)))
			{
				// 记录用户行为
				LogUtils.writeLog_pay(UniPay.getContext(pay), "", "13", "状态检测失败，网络连接不可用", "true");
				UniPay.payFail(pay, "您的网络连接好像有问题，请重试");
			}
			else
			{
				pay.showProgressDialog("正在支付...");
				// prepareVacRequest must run before getVacParams, so the parameters read next come
				// from the prepared state.
				UniPay.prepareVacRequest(pay);
				AsyncMultimode asyncRequest = UniPay.getAsyncMultimode(pay);
				asyncRequest.request(MultimodeConfig.VAC_URL, "GET", UniPay.getVacParams(pay),new VacPayRequestListener(pay));
			}
		} 
		else if (result == PVacEnSureDialog.CANCEL) 
		{
			// 记录用户行为
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "12", "用户取消支付", "true");
			UniPay.payFail(pay, "用户取消支付");
		}
	}
}
