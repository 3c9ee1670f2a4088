/*
 * Turns the payment plugin's result broadcast into user feedback: the upPay.Rsp XML is parsed into
 * an UpPay, its result description is toasted, and only the result code "0000" also asks
 * HttpService to refresh the balance for the activity's room.
 */
package com.galmeto.meshow.fillmoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.fillmoney.payeco.UpPay;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;

// 动态广播接受器，接收支付结果
public class PayecoBroadcastReceiver extends BroadcastReceiver
{
  private PayecoActivity activity;

  public PayecoBroadcastReceiver(PayecoActivity activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    if ("com.merchant.android.miluo.kktv".equals(intent.getAction()))
    {
      Bundle extras = intent.getExtras();
      // Missing extras, a missing response key, or XML that does not parse to an UpPay all end
      // silently with no toast.
      if (extras == null)
      {
        return;
      }
      String response = extras.getString("upPay.Rsp");
      if (response == null)
      {
        return;
      }
      Object parsed = ApiRequests.parseXml(response, UpPay.class, 1);
      if (!(parsed instanceof UpPay))
      {
        return;
      }
      UpPay upPay = (UpPay)parsed;
      String tag = upPay.getResultCode();
      if ("0000".equals(tag))
      {
        String resultDesc = upPay.getResultDesc();
        MeshowUtils.showToast(activity, resultDesc);
        HttpService.getInstance().requestRefreshMoney(activity.roomId);
        return;
      } else {
        String resultDesc = upPay.getResultDesc();
        MeshowUtils.showToast(activity, resultDesc);
      }
    }
  }
}
