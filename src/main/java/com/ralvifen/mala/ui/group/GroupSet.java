/*
 * Settings screen for one circle, passed in as a MyGroup extra. The owner branch wires a hide
 * checkbox and a dismiss button, the member branch a report entry and a quit button, and both get
 * a message-notice checkbox and a ringtone picker. Each server action runs in its own AsyncTask,
 * which turns the status field of the reply map into "1" or an error text and shows it in
 * onPostExecute. The tasks share the activity's mygroup object and flip its switch fields on
 * success; that object is handed back in the result when the user leaves with back or the left
 * button.
 */
package com.ralvifen.mala.ui.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class GroupSet extends BaseActivity implements View.OnClickListener {

	CheckBox grouphide_cb;//群组隐藏
	Button dismissgroup_bt;
	
	TextView hint_tv;
	Button left_tv , right_tv;

	/**
	 * Guard for the hide checkbox: while true, its listener sends no request. It is true during
	 * the initial setChecked and while a failed toggle is rolled back.
	 */
	boolean fhide=true;
	/**
	 * Same guard for the message checkbox. It starts true so that the setup setChecked sends
	 * nothing, and both branches of onCreate clear it afterwards.
	 */
	boolean fmessage_switch = true;
	MyGroup mygroup; 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("圈子设置", this, R.layout.common_bt_left_right_title,
				R.layout.groupset);

		
		// With no extra, an empty MyGroup is used, so later calls on mygroup still have an object
		// to act on.
		mygroup=getIntent().getParcelableExtra("mygroup");
		if(mygroup==null){
			mygroup=new MyGroup();
		}
		
		findViewById(R.id.newmsgsound_ll).setOnClickListener(this);//铃声设置
		CheckBox groupmsg_cb=(CheckBox)findViewById(R.id.groupmsg);//群消息提示, 同fhide
		groupmsg_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean value) {
				if(!fmessage_switch){
					new GroupMsgTask().execute(mygroup.getId());
				}
			}
		});
		groupmsg_cb.setChecked(mygroup.getMessage_switch()==1);

		//显示／隐藏
		dismissgroup_bt=(Button)findViewById(R.id.dismissgroup);
		// Only own==1 takes the owner branch; any other value is handled as a member, with quit
		// and report.
		if(mygroup.getOwn()==1){
			LinearLayout mygroup_create_ll=(LinearLayout)findViewById(R.id.mygroup_create_ll);
			mygroup_create_ll.setVisibility(View.VISIBLE);
			dismissgroup_bt.setText("解散圈子");
			dismissgroup_bt.setOnClickListener(this);
	
			fmessage_switch=false;
			grouphide_cb=(CheckBox)findViewById(R.id.grouphide);
			grouphide_cb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton btn, boolean value) {
					if(!fhide){
						new GroupHideTask().execute(mygroup.getId());
					}
				}
			});
			// Runs while fhide is still true, so setting the initial state starts no
			// GroupHideTask.
			grouphide_cb.setChecked(mygroup.getHide_switch()==1?true:false);
			fhide=false;
		}else{
			LinearLayout mygroup_join_ll=(LinearLayout)findViewById(R.id.mygroup_join_ll);
			mygroup_join_ll.setVisibility(View.VISIBLE);
			RelativeLayout report_ll=(RelativeLayout)findViewById(R.id.report_ll);
			report_ll.setOnClickListener(this);//举报群组
			
			dismissgroup_bt.setText("退出圈子");
			dismissgroup_bt.setOnClickListener(this);
			
			fmessage_switch=false;
		}
		
		hint_tv=(TextView)findViewById(R.id.texthint);
		// Only own==0 hides the hint; other values that are not 1 go through the member branch
		// above but keep the hint visible.
		if(mygroup.getOwn()==0){
			hint_tv.setVisibility(View.GONE);
		}
		
		
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);

		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("了解圈子");
		right_tv.setVisibility(View.GONE);

	}
	
	/**
	 * Back returns the possibly changed mygroup with RESULT_OK, the same result the left button
	 * sets, so the caller sees switch changes made here. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Bundle b = new Bundle();
			b.putParcelable("mygroup", mygroup);
			setResult(RESULT_OK, getIntent().putExtras(b));
			finish();
			ret = super.onKeyDown(keyCode, event);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			Bundle b = new Bundle();
			b.putParcelable("mygroup", mygroup);
			setResult(RESULT_OK, getIntent().putExtras(b));
			finish();
			break;
		case R.id.report_ll:{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("举报该圈子")
			.setItems(R.array.report_array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The picked index selects the value at the same position in
					// report_group_value_array, so that array must follow the order of
					// report_array. For example, tapping the second item sends mlist[1].
					String[]mlist=getResources().getStringArray(R.array.report_group_value_array);
					new ReportTask().execute(mygroup.getId(),mlist[which]);
				}
			})
			.show();
			}
			break;
		case R.id.dismissgroup:
			String msg;
			if(mygroup.getOwn()==1){
				msg="你将退出并解散该圈子，此操作不可撤销，确定解散吗?";
			}else{
				msg="你确定要退出该圈子?";
			}
			TextView tv=new TextView(this);
			tv.setText(msg);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			// Only the positive button starts GetDataTask; the neutral button just closes the
			// dialog.
			new AlertDialog.Builder(this).setTitle("确认退出").setView(tv).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialoginterface, int i) {
					new GetDataTask().execute();
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialoginterface, int i) {
					
				}
			}).show();
			break;
		case R.id.newmsgsound_ll:{//铃声设置
			Intent intent = new Intent(
                    RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
            RingtoneManager.TYPE_ALL);
            // If a sound uri was saved before, the picker preselects it; with none, the picker is
            // only given a title.
            String def=DBShared.getDbshare(this).getDBShareString("midupushurl","");
            if(Util.isNull(def)){
            	intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "铃声");
            }else{
            	intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(def));
            }  
            
            // Request code 0; onActivityResult below does not check it.
            startActivityForResult(intent,0);
			}
			break;
		}
	}
	
	
	/** 铃声选择结果, 同新消息提示音 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a null picked uri leaves the stored sound unchanged. A chosen uri is
		// saved as a string under the same key read when opening the picker.
		Uri uri = resultCode == RESULT_OK ? (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) : null;
		if (uri != null) {
			DBShared.getDbshare(this).setDBShareString("midupushurl", uri.toString());
		}
	}

	/**解散或退出圈子*/
	private class GetDataTask extends AsyncTask<Void, Void,String> {
		/**
		 * Network state is taken once in onPreExecute and reused by the later steps. The progress
		 * dialog is dismissed only when it was shown.
		 */
		boolean netcan;
		
		@Override
		protected void onPreExecute() {
			netcan=Util.CheckNetwork(GroupSet.this);
			if(netcan){
				mProgressDlg.show();
			}
			// Stays disabled until onPostExecute, so a second tap cannot start another dismiss or
			// quit request.
			dismissgroup_bt.setEnabled(false);
			super.onPreExecute();
		}

		protected String doInBackground(Void... params) {
			String err;
			if(!netcan){
				err="当前网络不可用,请设置";
			}else{
				String xml;
				// own picks the request: dismiss for the owner, quit otherwise, matching the
				// button text set in onCreate.
				if(mygroup.getOwn()==1){//解散群组
					xml=NetConn.dismissgroup(mygroup.getId());
				}else{//退出群组
					xml=NetConn.quitfromgroup(mygroup.getId());
				}
				Hashtable ha=Info.getDirectData(xml,GroupSet.this);
				// The reply becomes "1" on status 1, otherwise the server's error text, otherwise
				// Constants.NETERROR, so onPostExecute only has to compare with "1".
				int st=Util.toInt(ha.get("status"));
				if(st==1){
					err="1";
				}else{
					err=Util.getUnNull(ha.get("error"));
					if(Util.isNull(err)){
						err=Constants.NETERROR;
					}
				}
			}
			return err;
		}

		protected void onPostExecute(String result) {
			if(result.equals("1")){
				if(mygroup.getOwn()==1){
					Util.unConfirmMsg(GroupSet.this,"你已成功解散该圈子");				
				}else{
					Util.unConfirmMsg(GroupSet.this,"你已成功退出该圈子");
				}
				// Success ends the screen with RESULT_OK but no mygroup extra, unlike back and the
				// left button.
				setResult(RESULT_OK);
				finish();
			}else{
				Util.unConfirmMsg(GroupSet.this,result);
			}
			dismissgroup_bt.setEnabled(true);
			if(netcan){
				mProgressDlg.dismiss();	
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Toggles the circle's hide setting on the server; params[0] is the group id. Only the hide
	 * checkbox listener starts it, and that listener is set only in the owner branch, where
	 * grouphide_cb is assigned.
	 */
	private class GroupHideTask extends AsyncTask<String, Void,String> {
		boolean netcan;
		
		@Override
		protected void onPreExecute() {
			netcan=Util.CheckNetwork(GroupSet.this);
			if(netcan){
				mProgressDlg.show();
			}
			// The checkbox stays unclickable until the reply arrives, so toggles cannot overlap.
			grouphide_cb.setClickable(false);
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String err="";
			if(!netcan){
				err="当前网络不可用,请设置";
			}else{
				try{
					Hashtable ha=Info.getDirectData(NetConn.grouphide(params[0]),GroupSet.this);
					String status=(String)ha.get("status");
					if(!Util.isNull(status)&&status.equals("1")){
						err="1";
					}else{
						err=Util.getUnNull(ha.get("error"));
						if(Util.isNull(err)){
							err="失败，请重试！";
						}
					}
				}catch(Exception e){
					// Any exception during the request or parsing yields the same generic failure
					// text.
					err="失败，请重试！";
				}
			}
			return err;
		}

		protected void onPostExecute(String result) {
			if(result.equals("1")){
				Util.unConfirmMsg(GroupSet.this, "操作成功");
				// Success flips the local hide_switch to match the checkbox, and the new value
				// goes back with mygroup.
				mygroup.setHide_switch(mygroup.getHide_switch()==1?0:1);
			}else{
				Util.unConfirmMsg(GroupSet.this, result);
				// On failure the checkbox is reset to the stored value. fhide is true meanwhile so
				// that this setChecked starts no new GroupHideTask.
				fhide=true;
				grouphide_cb.setChecked(mygroup.getHide_switch()==1);
				fhide=false;
			}
			if(netcan){
				mProgressDlg.dismiss();	
		    }
			grouphide_cb.setClickable(true);
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Toggles the circle's message switch on the server; params[0] is the group id.
	 */
	private class GroupMsgTask extends AsyncTask<String, Void,String> {
		protected String doInBackground(String... params) {
			Hashtable ha=Info.getDirectData(NetConn.groupmsgnotice(params[0]),GroupSet.this);
			// Status "1" gives "1"; otherwise the error text is used, and an empty one becomes the
			// generic failure message in the return below.
			String err=Util.getUnNull(ha.get("status")).equals("1")?"1":Util.getUnNull(ha.get("error"));
			return Util.isNull(err)?"失败，请重试！":err;
		}

		protected void onPostExecute(String result) {
			if(result.equals("1")){
				Util.unConfirmMsg(GroupSet.this, "操作成功");
				// Success flips the local message_switch so it travels back with mygroup.
				mygroup.setMessage_switch(mygroup.getMessage_switch()==1?0:1);
			}else{
				Util.unConfirmMsg(GroupSet.this, result);
			}
		}
	}

	/**
	 * Sends a report for the circle: params[0] is the group id and params[1] the reason value
	 * picked in the report dialog.
	 */
	private class ReportTask extends AsyncTask<String, Void,String> {
		boolean netcan;
		@Override
		protected void onPreExecute() {
			netcan=Util.CheckNetwork(GroupSet.this);
			if(netcan){
				mProgressDlg.show();
			}
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String err="";
			if(!netcan){
				err="当前网络不可用,请设置";
			}else{
				try{
					Hashtable ha=Info.getDirectData(NetConn.reportgroup(params[0],params[1]),GroupSet.this);
					String status=(String)ha.get("status");
					if(!Util.isNull(status)&&status.equals("1")){
						err="1";
					}else{
						err=Util.getUnNull(ha.get("error"));
						if(Util.isNull(err)){
							err="举报失败，请重试！";
						}
					}
				}catch(Exception e){
					err="举报失败，请重试！";
				}
			}
			return err;
		}

		protected void onPostExecute(String result) {
			if(result.equals("1")){
				Util.unConfirmMsg(GroupSet.this, "举报成功");
			}else{
				Util.unConfirmMsg(GroupSet.this, result);
			}
			if(netcan){
				mProgressDlg.dismiss();	
			}
			super.onPostExecute(result);
		}
	}
	
}
