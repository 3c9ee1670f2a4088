/*
 * Handles the register response. It reads the first row of the "register" table, keeps the
 * returned Usertype on the session for result 0, logs the login outcome and then starts the phone
 * query. Missing or unparsable data, exceptions and request errors are only logged, and none of
 * them fails the payment.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;
import com.teltavik.wostore.tabledata.WoRowData;

import java.io.InputStream;

class RegisterResponseListener implements AsyncMultimode.RequestListener {

    final UniPay pay;

    RegisterResponseListener( UniPay uniPay ) {
        pay = uniPay;
    }

    @Override
    public void onComplete(InputStream stream) {
        // A null stream ends here, with no phone query and no payFail.
        if (stream == null) {
            LogUtils.writeLog_pay(UniPay.getContext(pay), "", "28", "获取数据失败", "true");
            return;
        }

        DataAdapter comData = pay.getDataFromInputStream(stream);
        if (comData == null) {
            LogUtils.writeLog_pay(UniPay.getContext(pay),"", "29", "解析数据失败", "true");
            return;
        }

        int result;//注册结果
        String desc;
        String phoneNum;//手机号
        try {
            WoRowData rd = DataUtil.getTableData(comData, "register").rows.elementAt(0);
            result = DataUtil.getInt(rd, "result");
            desc = DataUtil.getString(rd, "desc");
            phoneNum = DataUtil.getString(rd, "phoneNum");
            int Usertype = DataUtil.getInt(rd, "Usertype");

            if (result == 0) {
                if (phoneNum != null && !phoneNum.equals("")
                        && !phoneNum.equals("00000000000")) {
                }
                // MoneySelectListener later passes this usertype to loginWithUsertype.
                pay.usertype = Usertype;
            }
            LogUtils.writeLog_login(UniPay.getContext(pay),"", UniPay.getLoginType(pay), result + "", desc);

            // The phone query starts for every result value, as long as the row was read without
            // an exception.
            UniPay.startPhoneQuery(pay, "");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.writeLog_pay(UniPay.getContext(pay),"", "7", "请求服务器失败", "false");
        }
    }

    @Override
    public void onError(Exception cause) {
        // Unlike PhoneQueryListener, errors are logged here directly rather than routed through
        // onComplete(null).
        LogUtils.writeLog_pay(UniPay.getContext(pay),"", "7","请求服务器失败", "false");
    }
}
