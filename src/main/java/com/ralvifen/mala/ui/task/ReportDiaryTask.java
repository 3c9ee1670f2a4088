/*
 * Sends a diary report to the server off the UI thread and shows the outcome as a message. The
 * caller sets ctx and mProgressDlg, then calls execute with three strings that go in order to
 * NetConn.reportdiary. onPreExecute checks the network and shows the dialog only when it is up.
 * doInBackground returns "1" for success or else the text to show, and onPostExecute shows it and
 * closes the dialog only if it was shown.
 */
package com.ralvifen.mala.ui.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class ReportDiaryTask  extends AsyncTask<String, Void, String> {
    /**
     * Must be set before execute, because every callback passes it on to Util.
     */
    Context ctx;
    public Dialog mProgressDlg;
    /**
     * Set on the UI thread in onPreExecute and read by the two later callbacks, so a value given
     * through setNetcan before execute is overwritten.
     */
    boolean netcan;

    @Override
    protected void onPreExecute() {
        netcan = Util.CheckNetwork(ctx);
        if(netcan){
            mProgressDlg.show();
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... reason) {
        String err;
        if(!netcan){
            err = Constants.NOCONNECT;
        }
        else{
            try {
                // Fewer than three strings make this access throw, and the catch turns that into
                // the retry message.
                Hashtable ha = Info.getDirectData(NetConn.reportdiary(reason[0],reason[1],reason[2]),ctx);
                String status = (String) ha.get("status");
                // Only a status of exactly "1" counts as success; a missing or other status uses
                // the server's error text, or the retry message when that text is empty.
                if(!Util.isNull(status)&&status.equals("1")){
                    err = "1";
                }
                else{
                    err = Util.getUnNull(ha.get("error"));
                    if(Util.isNull(err)){
                        err = "举报失败，请重试！";
                    }
                }
            }catch(Exception e) {
                err = "举报失败，请重试！";
            }
        }
        return err;
    }

    @Override
    protected void onPostExecute(String result) {
        if(result.equals("1")){
            Util.unConfirmMsg(ctx,"举报成功");
        }
        else{
            Util.unConfirmMsg(ctx,result);
        }
        if(netcan) {
            mProgressDlg.dismiss();
        }
        super.onPostExecute(result);
    }


    public Context getCtx() {
        return ctx;
    }


    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }


    public Dialog getmProgressDlg() {
        return mProgressDlg;
    }


    public void setmProgressDlg(Dialog mProgressDlg) {
        this.mProgressDlg = mProgressDlg;
    }


    public boolean isNetcan() {
        return netcan;
    }


    public void setNetcan(boolean netcan) {
        this.netcan = netcan;
    }


}
