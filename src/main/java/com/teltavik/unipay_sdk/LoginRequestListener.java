/*
 * Reads the login response stream, takes the first row of the "login" table and stores the phone
 * number and user type on UniPay.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.beans.LoginRsp;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;
import com.teltavik.wostore.tabledata.WoRowData;

import java.io.InputStream;

class LoginRequestListener implements AsyncMultimode.RequestListener {
    final UniPay pay;

    LoginRequestListener(UniPay pay) {
        this.pay = pay;
    }

    public void onComplete(InputStream response) {
        if (response != null) {
            DataAdapter da = UniPay.getInstance().getDataFromInputStream(response);
            if (da != null) {
                try {
                    // An empty table makes elementAt(0) throw; that and a missing table or column
                    // are caught and only printed, so no LoginRsp is stored.
                    WoRowData rdata = DataUtil.getTableData(da, "login").rows.elementAt(0);
                    String phoneNumber = DataUtil.getString(rdata, "phonenum");
                    int usertype = DataUtil.getInt(rdata, "Usertype");
                    // The user type goes to the singleton, while the LoginRsp goes to the held pay
                    // instance.
                    UniPay.getInstance().setUsertype(usertype);
                    UniPay.setLoginRsp(this.pay, new LoginRsp(phoneNumber, usertype));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * On error only the progress dialog is hidden; no failure is reported. A null stream or null
     * adapter above is also ignored silently.
     */
    public void onError(Exception e) {
        UniPay.getInstance().DismissProgressDialog();
    }
}
