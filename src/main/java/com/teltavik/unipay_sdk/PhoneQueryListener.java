/*
 * Handles the phone-number query response for a UniPay session. It stops the auth countdown,
 * parses the stream and reads the first row of the "phonems" table. In verify mode, results 0 and
 * 2 continue through onPhoneOk. Otherwise it may restart the whole payment, or it saves the number
 * and proceeds, or it offers a repay. A null stream, unparsable data or any exception fails the
 * payment with a data error.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.crypt.CryptUtil;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;
import com.teltavik.wostore.tabledata.WoRowData;

import java.io.InputStream;

class PhoneQueryListener implements AsyncMultimode.RequestListener {

    final UniPay pay;

    PhoneQueryListener( UniPay uniPay ) {
        pay = uniPay;
    }

    @Override
    public void onComplete(InputStream stream) {
        // The timer is stopped and cleared before anything else, so this happens on every
        // response, including the null stream passed from onError.
        if (UniPay.getCountDownTimer(pay) != null) {
            UniPay.getCountDownTimer(pay).cancel();
            UniPay.setCountDownTimer(pay, (AuthCountDownTimer)null);
        }

        if (stream == null) {
            LogUtils.writeLog_pay(UniPay.getContext(pay), "", "28",
                    "获取数据失败", "true");
            UniPay.payFail(pay, "获取数据失败");
            return;
        }

        DataAdapter comData = pay.getDataFromInputStream(stream);
        if (comData == null) {
            LogUtils.writeLog_pay(UniPay.getContext(pay), "", "28",
                    "获取数据失败", "true");
            UniPay.payFail(pay, "解析数据失败");
            return;
        }

        int result;//号码查询结果
        String phoneno;//手机号
        String imsi;

        try {
            // Only the first row is used. An empty row list makes elementAt throw, which ends in
            // the catch below.
            WoRowData rd = DataUtil.getTableData(comData, "phonems").rows.elementAt(0);
            result = DataUtil.getInt(rd, "result");
            phoneno = DataUtil.getString(rd, "desc");
            DataUtil.getInt(rd, "HRet");
            imsi = DataUtil.getString(rd, "Imsi");
            DataUtil.getString(rd, "Passwd");
            DataUtil.getInt(rd, "Usertype");

            if (UniPay.isVerifyMode(pay)) {
                if (result == 0 || result == 2) {
                    UniPay.onPhoneOk(pay);
                } else {
                    LogUtils.writeLog_pay(UniPay.getContext(pay), "", "30",
                            "获取号码失败", "true");
                    UniPay.payFail(pay, "获取号码失败");
                }
            } else {
                // The substrings may appear anywhere in the IMSI. When one matches, desc is not
                // blocked and isOtherPay is false, the payment restarts on the UI thread and this
                // response is dropped.
                if (imsi != null
                        && (imsi.contains("46001") || imsi.contains("46006"))) {
                    if (!UniPay.isBlockedDesc(phoneno)
                            && !UniPay.getInstance().isOtherPay()) {

                        ((Activity) UniPay.getContext(pay)).runOnUiThread(new PayRetryRunnable(this));

                        return;
                    }
                }

                // Results 0, 2 and 3 save the number and proceed, and result 1 hides the progress
                // dialog and posts RepayRunnable. Any other value takes neither branch.
                if (result == 0 || result == 2 || result == 3) {

                    // The phone is set before saving and proceedPay. The saved IMSI comes from
                    // MultimodeConfig, not from the response row, and both values go through
                    // CryptUtil with the auth key under keys "i" and "p".
                    MultimodeConfig.setPhone(phoneno);
                    // 加密保存imsi和手机号
                    UniPay.saveVacMsg(pay, UniPay.getContext(pay), "vacmsg", "i",
                            CryptUtil.encryptBy3DesAndBase64(MultimodeConfig
                                    .getImsi(), MultimodeConfig.getAuthKeyStr()));
                    UniPay.saveVacMsg(pay, UniPay.getContext(pay), "vacmsg", "p",
                            CryptUtil
                                    .encryptBy3DesAndBase64(phoneno, MultimodeConfig.getAuthKeyStr()));

                    UniPay.proceedPay(pay);

                } else if (result == 1) {
                    pay.DismissProgressDialog();
                    ((Activity) UniPay.getContext(pay)).runOnUiThread(new RepayRunnable(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse and flow exceptions are reported with the same log code as a missing stream.
            LogUtils.writeLog_pay(UniPay.getContext(pay), "", "28", "获取数据失败",
                    "true");
            UniPay.payFail(pay, "获取数据失败");
        }
    }

    @Override
    public void onError(Exception e) {
        onComplete(null);
    }
}
