/*
 * Lets the user send a notice about a group activity to the group's members. The activity and the
 * group arrive as parcelable extras and are replaced with empty objects when absent. Pressing
 * notify runs CheckTask, which calls the server with the activity id. On success it opens
 * GroupActivity with both objects and closes this screen.
 */
package com.ralvifen.mala.ui.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.common.group.GroupActivityBeen;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class NotifyGroupActivity extends BaseActivity implements
        View.OnClickListener {
    GroupActivityBeen groupa;
    MyGroup mygroup;
    Button left_tv;
    Button right_tv;
    private Button notifybt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("通知圈子活动", this, R.layout.common_bt_left_right_title,
                R.layout.notify_group_activity);


        groupa = this.getIntent().getParcelableExtra("groupa");
        if (null == groupa) {
            groupa = new GroupActivityBeen();
        }
        mygroup = this.getIntent().getParcelableExtra("mygroup");
        if (null == mygroup) {
            mygroup = new MyGroup();
        }
        notifybt = (Button) findViewById(R.id.notify);
        notifybt.setOnClickListener(this);

        left_tv = (Button) this.findViewById(R.id.left);
        left_tv.setOnClickListener(this);
        right_tv = (Button) this.findViewById(R.id.right);
        // This screen has no right-hand action, so the title's right button is hidden.
        right_tv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notify:
                new CheckTask().execute();
                break;
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }

    private class CheckTask extends AsyncTask<Void, Void, String> {
        boolean netcan = false;

        @Override
        protected void onPreExecute() {
            // Checked on the UI thread before the work starts. The progress dialog is shown only
            // when a network is available, and onPostExecute dismisses it under the same test, so
            // show and dismiss stay paired.
            netcan = Util.CheckNetwork(NotifyGroupActivity.this);
            if (netcan)
                mProgressDlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns "1" for success and otherwise the text to show: this no-network notice, the
            // server's error text, or a fallback message.
            String str = "当前网络不可用,请设置";
            if (!netcan) {
            } else {
                try {
                    Hashtable ha = Info.getDirectData(NetConn.sendCreateActivity(groupa.getId()), NotifyGroupActivity.this);
                    String status = (String) ha.get("status");
                    // A missing status, or any value other than "1", counts as failure; a status
                    // that is not a String throws here and lands in the catch below.
                    if (Util.isNull(status) || !status.equals("1")) {
                        str = Util.getUnNull(ha.get("error"));
                        if (Util.isNull(str)) {
                            str = "检测失败!";
                        }
                    } else {
                        str = "1";
                    }
                } catch (Exception e) {
                    str = "检测失败!";
                }
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            // On success both extras are passed on, so GroupActivity shows the same activity and
            // group.
            if (result.equals("1")) {
                Util.unConfirmMsg(NotifyGroupActivity.this, "通知圈子成员成功");
                Intent intent = new Intent(NotifyGroupActivity.this,
                        GroupActivity.class);
                intent.putExtra("groupa", groupa);
                intent.putExtra("mygroup", mygroup);
                NotifyGroupActivity.this.startActivity(intent);
                NotifyGroupActivity.this.finish();
            } else {
                Util.unConfirmMsg(NotifyGroupActivity.this, result);
            }

            if (netcan)
                mProgressDlg.dismiss();
            super.onPostExecute(result);
        }

    }

}
