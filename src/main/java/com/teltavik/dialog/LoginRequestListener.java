/*
 * Handles the network reply to the login request made for OtherPayLostPersonalMessage. Each
 * callback first hides UniPay's progress dialog. On a usable stream it parses a table, reads
 * phonenum and Usertype from the first login row, stores the user type on UniPay and a LoginRsp on
 * the dialog, and posts a success runnable. Every failure path posts a failure runnable instead.
 * All UI work goes through runOnUiThread, so the dialog's context must be an Activity, or the cast
 * throws ClassCastException.
 */
package com.teltavik.dialog;

import android.app.Activity;

import com.teltavik.beans.LoginRsp;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.unipay_sdk.UniPay;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;
import com.teltavik.wostore.tabledata.WoRowData;

import java.io.InputStream;

class LoginRequestListener implements AsyncMultimode.RequestListener {
    final OtherPayLostPersonalMessage message;

    LoginRequestListener(OtherPayLostPersonalMessage otherPayLostPersonalMessage) {
        this.message = otherPayLostPersonalMessage;
    }

    @Override
    public void onComplete(InputStream is) {
        UniPay.getInstance().DismissProgressDialog();
        // A null stream gets its own toast runnable, separate from the one used for parse failures
        // below.
        if (is == null) {
            ((Activity) OtherPayLostPersonalMessage.getContext(this.message)).runOnUiThread(new LoginFailedToastRunnable(this));
            return;
        }
        DataAdapter adapter = UniPay.getInstance().getDataFromInputStream(is);
        if (adapter == null) {
            ((Activity) OtherPayLostPersonalMessage.getContext(this.message)).runOnUiThread(new LoginFailedRunnable(this));
            return;
        }
        try {
            // Only the first row of the "login" table is read. A missing table or empty rows
            // throws, and that is reported as a failed login.
            WoRowData data = DataUtil.getTableData(adapter, "login").rows.elementAt(0);
            String phonenum = DataUtil.getString(data, "phonenum");
            int usertype = DataUtil.getInt(data, "Usertype");
            // The user type is set on UniPay before the LoginRsp is stored, so both hold the same
            // values by the time LoginSuccessTask is posted.
            UniPay.getInstance().setUsertype(usertype);
            OtherPayLostPersonalMessage.setLoginRsp(this.message, new LoginRsp(phonenum, usertype));
            ((Activity) OtherPayLostPersonalMessage.getContext(this.message)).runOnUiThread(new LoginSuccessTask(this, usertype, phonenum));
        } catch (Exception e) {
            e.printStackTrace();
            ((Activity) OtherPayLostPersonalMessage.getContext(this.message)).runOnUiThread(new LoginFailedRunnable(this));
        }
    }

    @Override
    public void onError(Exception e) {
        // Transport errors use a third runnable, separate from both stream-related failure
        // runnables.
        UniPay.getInstance().DismissProgressDialog();
        ((Activity) OtherPayLostPersonalMessage.getContext(this.message)).runOnUiThread(new LoginFailToast(this));
    }
}
