/*
 * Screen that finds another user by one of three modes chosen by the "type" extra. In onCreate the
 * codes "0", "1" and "2" set the prompt and title, and in onClick they pick the task that runs
 * when submit is pressed. Mode "0" fetches one user's info on a background thread and, on a "1"
 * status, builds a UserFriend and hands it to Util.toUserInfo. The other two modes open QueryList
 * with the keyword and the mode. Both tasks share the activity's progress dialog and disable the
 * submit button until they finish.
 */
package com.ralvifen.mala.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class SearchFriend extends BaseActivity implements View.OnClickListener{
	/**
	 * Mode codes compared with the "type" extra; for nickname and email the code is also passed on
	 * unchanged as QueryList's "type" extra.
	 */
	private String by_malaid="0";
	private String by_nickname="1";
	private String by_email="2";
	EditText id_et;
	Button submitbt;
	String checkid;
    Button left_tv;
    Button right_tv;
    TextView notetxt;
    TextView titletv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setTitle("搜好友",this,R.layout.common_bt_left_right_title, R.layout.searchfriend);

		// getExtras() must be non-null and carry "type". An unknown value keeps the layout's
		// default prompt and title, and submit then starts nothing because no branch in onClick
		// matches.
		checkid= getIntent().getExtras().getString("type");
	    
		id_et=(EditText)findViewById(R.id.id);
		submitbt=(Button) findViewById(R.id.submit);
		submitbt.setOnClickListener(this);
		notetxt=(TextView)findViewById(R.id.notetext);
		titletv=(TextView)findViewById(R.id.title);
		if (checkid.equals(by_malaid)){
			notetxt.setText("请输入TA的麻辣号");
			titletv.setText("搜麻辣号");
		}else if (checkid.equals(by_nickname)){
			notetxt.setText("请输入TA的昵称");
			titletv.setText("搜昵称");
		}else if (checkid.equals(by_email)){
			notetxt.setText("请输入TA的邮箱");
			titletv.setText("搜邮箱");
		}
		  left_tv = (Button) findViewById(R.id.left);
		    left_tv.setOnClickListener(this);
		    left_tv.setText("返回");
		    right_tv = (Button) findViewById(R.id.right);
		    right_tv.setOnClickListener(this);
		    right_tv.setVisibility(View.GONE);
	}
	
	
	public void onClick(View v) {

		switch (v.getId()){
		case R.id.left:
			finish();
			break;
		case R.id.submit:
			String id=id_et.getText().toString();
			// Input that Util.isNull rejects shows a prompt instead of starting a task.
			if (!Util.isNull(id)){
				if (checkid.equals(by_malaid)){
					new QueryMalaIdTask().execute(id);
				}else if (checkid.equals(by_nickname)){
					new QueryNickEmailTask().execute(id,by_nickname);
				}else if (checkid.equals(by_email)){
					new QueryNickEmailTask().execute(id,by_email);
				}
			}else{
				Util.unConfirmMsg(this, "请输入搜索内容");
			}
			break;
		}
	}    

	
	/**
	 * Returns "1" on success, the offline message when no network was detected, and an empty
	 * string for every other outcome, which onPostExecute replaces with a not-found message.
	 */
	private class QueryMalaIdTask extends AsyncTask<String, Void, String> {
        boolean netcan;
        @Override
        protected void onPreExecute() {
        	// The network check runs on the UI thread before the background step. netcan is kept
        	// so onPostExecute dismisses the dialog only when it was shown.
        	netcan = Util.CheckNetwork(SearchFriend.this);
            if (netcan)
                mProgressDlg.show();
            submitbt.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
        	
            String err = "";
            if (!netcan) {
                err = "当前网络不可用,请设置";
                return err;
            }
            // The 1 is passed unchanged to NetConn.getUserInfo. A null table or a status other
            // than "1" falls through to return the empty err.
            Hashtable halogin = Info.getDirectData(NetConn.getUserInfo(params[0], 1), SearchFriend.this);
        	if (halogin != null && halogin.get("status") != null
				&& halogin.get("status").equals("1")) 
			{
        		String user_id=Util.getUnNull(halogin.get("user_id"));
        		int freeze=Util.toInt(halogin.get("freeze"));
        		String freeze_detail=Util.getUnNull(halogin.get("freeze_detail"));
        		String portrait=Util.getUnNull(halogin.get("portrait_id"));
    			String portrait_url=Util.getUnNull(halogin.get("portrait_url"));
    			// The local small-portrait path is derived from the user id and portrait id and
    			// stored next to the remote URL.
    			String portrait_url_local=Util.getPicName_local_small(SearchFriend.this,user_id, portrait);
        		UserFriend uf=new UserFriend();
        		uf.setUser_id(user_id);uf.setFreeze(freeze);uf.setFreeze_detail(freeze_detail);
        		uf.setPortrait_url(portrait_url);uf.setPortrait_url_local(portrait_url_local);
        		uf.setPortrait(portrait);
        		// Handing the built UserFriend to Util.toUserInfo is the success action; the task
        		// itself then only reports "1".
        		Util.toUserInfo(SearchFriend.this, uf);
                return "1";
			}
        	
            return err;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("1")){
            	if (Util.isNull(result))result="您输入的麻辣号不存在或网络查找出错！";
            	Util.unConfirmMsg(SearchFriend.this, result);
            }
            if (netcan)
                mProgressDlg.dismiss();
            submitbt.setEnabled(true);
            super.onPostExecute(result);
        }
    }


	/**
	 * Sends no request itself: it opens QueryList with "keyword" set to the typed text and "type"
	 * set to "1" or "2", so any result list is built there. For example, a nickname search passes
	 * keyword=the text and type="1".
	 */
	private class QueryNickEmailTask extends AsyncTask<String, Void, String> {
        boolean netcan;
        @Override
        protected void onPreExecute() {
        	netcan = Util.CheckNetwork(SearchFriend.this);
            if (netcan)
                mProgressDlg.show();
            submitbt.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String err = "";

            if (!netcan) {
                err = "当前网络不可用,请设置";
                return err;
            }

            Intent intent=new Intent(SearchFriend.this,QueryList.class);
            Bundle bd=new Bundle();
            bd.putString("keyword", params[0]);
            bd.putString("type", params[1]);
            intent.putExtras(bd);
          	startActivity(intent);
            return err;
        }

        @Override
        protected void onPostExecute(String result) {
            
        	// Only the offline message reaches here non-empty, because doInBackground otherwise
        	// returns "".
        	if (!Util.isNull(result))Util.unConfirmMsg(SearchFriend.this,result);
            if (netcan)
                mProgressDlg.dismiss();
            submitbt.setEnabled(true);
            super.onPostExecute(result);
        }
    }

}
