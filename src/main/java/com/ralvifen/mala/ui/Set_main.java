/*
 * Settings screen. onCreate fills the rows from the shared Constants.myInfo (quiet hours, new-user
 * messages, status) and from the connection state, and onClick sends each row to a sub-screen, a
 * confirm dialog or a background job. The quiet-hours and status screens are opened for a result,
 * and onActivityResult copies the text they return into the matching row. Chat-log deletion and
 * logout run on plain threads: deletion reports back through mHandler, and logout ends by starting
 * Main. refresh() also posts to mHandler to redraw the connection label.
 */
package com.ralvifen.mala.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.Main;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.common.Update;
import com.ralvifen.mala.ui.option.About;
import com.ralvifen.mala.ui.option.BlackList;
import com.ralvifen.mala.ui.option.HelpList;
import com.ralvifen.mala.ui.option.LocationService;
import com.ralvifen.mala.ui.option.ModifyPassword;
import com.ralvifen.mala.ui.option.MyInfo;
import com.ralvifen.mala.ui.option.NoSoundSet;
import com.ralvifen.mala.ui.option.NotifySet;
import com.ralvifen.mala.ui.option.ShareSet;
import com.ralvifen.mala.ui.option.StatusSet;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class Set_main extends BaseActivity implements View.OnClickListener{
	RelativeLayout card_tv;
	RelativeLayout modify_ll;
	RelativeLayout recomend_tv;
	RelativeLayout update_tv;
	RelativeLayout about_tv;
	RelativeLayout help_tv;
	RelativeLayout black_ll;
	RelativeLayout gps_ll;
	RelativeLayout noticeset_tv;
    TextView newuser_tv;
	RelativeLayout newuserset_rv;
    TextView nosount_tv;
	RelativeLayout nosoundset_ll;
	RelativeLayout deletechatlog_tv;
	RelativeLayout sharewb_ll;
	Button reset_tv;
	RelativeLayout status_ll;
	TextView statset_tv;
	int newuserswitch;//0开启接收新好友,1关闭接收新好友
    Button left_tv;
    Button right_tv;
    TextView netstat_tv;//网络连接状态
    private MainSocketClient socketClient;
	/**
	 * Request codes for the quiet-hours and status screens, matched in onActivityResult.
	 */
	private static int NOSOUND=3,STATUS=4;
	/**
	 * Codes the chat-log deletion thread posts to mHandler; refresh() uses code 6 separately.
	 */
	public static final byte LOGDELETE_FAIL=0,LOGDELETE_SUC=1;
    /**
     * Shared static flag, set to true when the progress dialog built in onCreateDialog is
     * cancelled.
     */
    public static boolean opStop=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		socketClient = MainSocketClient.getInstance();
	    setTitle("设置",this,R.layout.common_bt_left_right_title, R.layout.set_main);
	    menudeal(this);
	    left_tv = (Button) findViewById(R.id.left);
	    left_tv.setOnClickListener(this);
	    left_tv.setVisibility(View.GONE);
	    right_tv = (Button) findViewById(R.id.right);
	    right_tv.setOnClickListener(this);
	    right_tv.setVisibility(View.GONE);
	    card_tv=(RelativeLayout)findViewById(R.id.card);
	    card_tv.setOnClickListener(this);
	    status_ll=(RelativeLayout)findViewById(R.id.statset);
	    status_ll.setOnClickListener(this);
	    gps_ll=(RelativeLayout)findViewById(R.id.gpsserver);
	    gps_ll.setOnClickListener(this);
	    sharewb_ll=(RelativeLayout)findViewById(R.id.shareset_rl);
	    sharewb_ll.setOnClickListener(this);
	    noticeset_tv=(RelativeLayout)findViewById(R.id.noticeset);
	    noticeset_tv.setOnClickListener(this);
	    nosoundset_ll=(RelativeLayout)findViewById(R.id.nosoundset);
	    nosoundset_ll.setOnClickListener(this);
	    newuserset_rv=(RelativeLayout)findViewById(R.id.newuserset);
	    newuserset_rv.setOnClickListener(this);
	    deletechatlog_tv=(RelativeLayout)findViewById(R.id.deletchatlog);
	    deletechatlog_tv.setOnClickListener(this);

	    nosount_tv =(TextView)findViewById(R.id.nosound_tv);
	    String text;
	    // With quiet hours off, the row shows the off label. Otherwise start and end are each
	    // joined as hour:minute, parsed with Common.TIME_FORMAT_SHORT and reformatted by
	    // Util.getNosoundTime. For example, start 22 and 0 with end 7 and 30 give "22:0" and
	    // "7:30" before formatting.
	    if (!Constants.myInfo.isSoundoff()){
	    	text="关闭";
	    }else{
	    	String start=Constants.myInfo.getNosoundhour_start()+":"+Constants.myInfo.getNosoundminute_start();
	    	String end=Constants.myInfo.getNosoundhour_end()+":"+Constants.myInfo.getNosoundminute_end();
	    	text=Util.getNosoundTime(Util.getFormateDate(start, Common.TIME_FORMAT_SHORT))+"-"
	    			+Util.getNosoundTime(Util.getFormateDate(end, Common.TIME_FORMAT_SHORT));
	    }
    	nosount_tv.setText(text);
        
    	// newuserswitch starts at 0 when new-user messages are on and 1 when off, and
    	// NewUserSwitchTask sends the other value (the new state).
    	boolean newuseron=Constants.myInfo.isNewusermsgon();
    	newuser_tv=(TextView)findViewById(R.id.newuser_tv);
    	if (newuseron){
    		newuser_tv.setText("已开启");
    		newuserswitch=0;
    	}else{
    		newuser_tv.setText("已关闭");
    		newuserswitch=1;
    	}
        
        String txt=null;
        // Maps the status code to its label by matching position in two parallel resource arrays.
        // A code with no match leaves txt null, so the row shows empty text.
        int curstatus=Constants.myInfo.getStatus();
        int[] status_int=this.getResources().getIntArray(R.array.status_value_array);
        String[] status_str=this.getResources().getStringArray(R.array.status_array);
        for (int i=0;i<status_int.length;i++){
        	if (curstatus==status_int[i]){
        		txt=status_str[i];
        		break;
        	}
        }
        statset_tv=(TextView)findViewById(R.id.statset_tv);
        statset_tv.setText(txt);
        	
	    modify_ll=(RelativeLayout)findViewById(R.id.modifypw);
	    modify_ll.setOnClickListener(this);
	    black_ll=(RelativeLayout)findViewById(R.id.black);
	    black_ll.setOnClickListener(this);
	    help_tv=(RelativeLayout)findViewById(R.id.help);
	    help_tv.setOnClickListener(this);
	    about_tv=(RelativeLayout)findViewById(R.id.about);
	    about_tv.setOnClickListener(this);
	    recomend_tv=(RelativeLayout)findViewById(R.id.recommend);
	    recomend_tv.setOnClickListener(this);
	    update_tv=(RelativeLayout)findViewById(R.id.update);
	    update_tv.setOnClickListener(this);
	    netstat_tv = (TextView)findViewById(R.id.netstat);
	    netstat_tv.setOnClickListener(this);
	    // Only the value 2 shows the connected label. mHandler's case 6 repeats the same test so
	    // refresh() can update the label later.
	    if (Constants.login_midu==2){
			netstat_tv.setText("已连接");
		}else{
			netstat_tv.setText("正在连接...");
		}
	    reset_tv=(Button)findViewById(R.id.reset);
	    reset_tv.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Results apply only for RESULT_OK. Any exception here, such as calling getExtras on a
			// null data intent, is swallowed and the rows keep their text.
			if (resultCode == RESULT_OK) {
				Bundle bd=data.getExtras();
				if (requestCode==NOSOUND){
					String nosoundtxt=bd.getString("nosoundtxt");
					nosount_tv.setText(nosoundtxt);
				}else if (requestCode==STATUS){
					String statustxt=bd.getString("status");
					statset_tv.setText(statustxt);
				}
		
			}
		}catch(Exception e){}

	}

	// Quotes a value for use inside a single-quoted SQL literal
	private static String sqlEscape(Object value){
		// For example, O'Neil becomes O''Neil; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	public void onClick(View v) {

		int id=v.getId();
		switch (id){
		case R.id.recommend:
			startActivity(new Intent(this,AddFriend.class));
			break;

		case R.id.about:
			startActivity(new Intent(this,About.class));
			break;

		case R.id.help:
			startActivity(new Intent(this,HelpList.class));
			break;
			
		
		case R.id.card:
			startActivity(new Intent(this,MyInfo.class));
			break;
		case R.id.statset:
			Intent intent=new Intent(this,StatusSet.class);
			startActivityForResult(intent,STATUS);
			break;
		case R.id.gpsserver:
			startActivity(new Intent(this,LocationService.class));
			break;
		
		case R.id.shareset_rl:
			startActivity(new Intent(this,ShareSet.class));
			break;
			
		case R.id.noticeset:
			startActivity(new Intent(this,NotifySet.class));
			break;
			
		case R.id.nosoundset:
			Intent intentn=new Intent(this,NoSoundSet.class);
			startActivityForResult(intentn,NOSOUND);
			break;
			
			
		case R.id.newuserset:
            // The toggle goes to the server first; the row and myInfo change only when the task
            // reports success.
            new NewUserSwitchTask().execute();

			break;
			
		case R.id.deletchatlog:
			//1、删除数据库记录
			 new AlertDialog.Builder(this)  
			 .setIcon(R.drawable.icon)    
			 .setMessage("确认删除和所有好友的所有聊天记录吗？")    
			 .setPositiveButton("删除", new DialogInterface.OnClickListener()    
			 {    
				 public void onClick(DialogInterface dialog, int which){
					 // Both deletes are limited to the current user's id and run off the UI
					 // thread. The outcome therefore comes back through mHandler: LOGDELETE_SUC
					 // when both finish, LOGDELETE_FAIL on any exception.
					 new Thread(new Runnable(){
				            public void run() {
				            	try{
					    			String sql="";
					    			sql="DELETE FROM talk_session where user_id='"+sqlEscape(Constants.myInfo.getUser_id())+"'";
					    			DBUtils.operateSql(sql, Set_main.this, false);
					    			sql="DELETE FROM talk_content where user_id='"+sqlEscape(Constants.myInfo.getUser_id())+"'";
					    			DBUtils.operateSql(sql, Set_main.this, false);
					    			Util.setMsg(mHandler,"info",null,LOGDELETE_SUC);
				            	}catch (Exception e){
				            		Util.setMsg(mHandler,"info",null,LOGDELETE_FAIL); 
				            	}
				            }
					 }).start();
				 }    
			 }) .setNegativeButton("取消", new DialogInterface.OnClickListener()    
			 {    
				 public void onClick(DialogInterface dialog, int whichButton)    
				 {    
				 }    
			 }).show();    
			break;
			
		case R.id.modifypw:
			startActivity(new Intent(this,ModifyPassword.class));
			break;
		case R.id.black:
			startActivity(new Intent(this,BlackList.class));
			break;
		case R.id.update:
			Update u=Update.getUpdate(this, mProgressDlg, true);
			u.update();
			break;
		case R.id.reset:
			 new AlertDialog.Builder(this)  
			 .setIcon(R.drawable.icon)    
			 .setMessage("注销后，将需要重新输入用户名与密码，才能登录本软件。确认要注销登录吗？")    
			 .setPositiveButton("确认", new DialogInterface.OnClickListener()    
			 {    
				 public void onClick(DialogInterface dialog, int whichButton){
					 
					 // Logout order: send goodbye on the socket, where a failure is only printed
					 // so cleanup continues; clear the surrounding and user tables; set the
					 // "install" flag to "1"; reinsert a user row with only login name, serial and
					 // user id, read from myInfo before Util.clear(); clear the online flag and
					 // Util state; then open Main and finish. An exception after the goodbye skips
					 // the remaining steps with no message.
					 new Thread(new Runnable(){
				            public void run() {
				            	try {
				            		MainSocketClient msc = MainSocketClient.getInstance();
				            		try {
				    					msc.sendGoodBye();
				    				} catch (Exception e) {
				    					e.printStackTrace();
				    				}
					            	String sql="";
					            	//1.删除周边记录
					            	sql="DELETE FROM surrounding";
					            	DBUtils.operateSql(sql, Set_main.this, false);
					            	//2.删除user记录
					            	sql="DELETE FROM user";
					            	DBUtils.operateSql(sql, Set_main.this, false);
					            	//3.设置首次访问
					            	DBShared.getDbshare(Set_main.this).setDBShareString("install", "1");
					            	//4.添加默认记录
					            	sql="insert into user(loginname,serial_id,user_id)values('"+
					            	sqlEscape(Constants.myInfo.getLoginname())+"','"+sqlEscape(Constants.myInfo.getSerial())+"','"+sqlEscape(Constants.myInfo.getUser_id())+"')";
					            	
					            	DBUtils.operateSql(sql, Set_main.this,false);
					            	Common.online=false;
					            	Util.clear();
					            	
									Intent i = new Intent(Set_main.this, Main.class);
									startActivity(i);
									finish();
								} catch (Exception e) {
								} 
				            } 
					 }).start();;



				 }    
			 }) .setNegativeButton("取消", new DialogInterface.OnClickListener()    
			 {    
				 public void onClick(DialogInterface dialog, int whichButton)    
				 {    
				 }    
			 }).show();

			break;
		}
	}
	
	@Override
	public void refresh(byte type) {
		// Every refresh type becomes message 6, so the connection label is redrawn on the
		// handler's thread rather than the caller's.
		Util.setMsg(mHandler,"info", null, 6);
	}

	 /**
	  * Built during activity construction, so its messages run on the activity's thread. It
	  * handles the two deletion results and the connection-label refresh.
	  */
	 Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {

	            switch (msg.what) {
	            case LOGDELETE_FAIL:
	            	Util.unConfirmMsg(Set_main.this, "删除失败!");
	            	break;
	            case LOGDELETE_SUC:
	            	Util.unConfirmMsg(Set_main.this, "所有聊天记录已删除!");
	            	break;
	            case 6:
	    			if (Constants.login_midu == 2){
	    				netstat_tv.setText("已连接");
	    			}else{
	    				netstat_tv.setText("正在连接...");
	    			}
	    			break; 
	    	     
	           default:break;
	            }
	            	
	            super.handleMessage(msg);
	        }
	    };

	 /**
	  * Dialog id 0 returns the shared mProgressDlg, creating it once with a cancel listener that
	  * sets opStop. Other ids go to the base class.
	  */
	 @Override
	    protected Dialog onCreateDialog(int id) {
	        Dialog dialog = null;
	        switch (id) {
	        case 0: {
	            if (mProgressDlg == null) {

	                mProgressDlg = new ProgressDialog(this);
	                mProgressDlg
	                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

	                            public void onCancel(DialogInterface dialog) {
	                                opStop = true;
	                            }

	                        });
	            }

	            dialog = mProgressDlg;
	            break;

	        }

	        default:

	            dialog = super.onCreateDialog(id);
	        }
	        return dialog;
	    }

	 @Override
	    protected void onPrepareDialog(int id, Dialog dialog) {
	        // Restyles the text of mProgressDlg's window each time a dialog is prepared, whatever
	        // id is passed.
	        final View v = mProgressDlg.getWindow().getDecorView();
	        setDialogText(v);
	        super.onPrepareDialog(id, dialog);
	    }

	    /**
	     * Walks the view tree recursively: each ViewGroup recurses into its children, and each
	     * TextView leaf gets size 18 and white text.
	     */
	    private void setDialogText(View v) {

	        if (v instanceof ViewGroup) {
	            final ViewGroup parent = (ViewGroup) v;
	            final int count = parent.getChildCount();
	            for (int i = 0; i < count; i++) {
	                final View child = parent.getChildAt(i);
	                setDialogText(child);
	            }

	        } else if (v instanceof TextView) {
	            ((TextView) v).setTextSize(18);
	            ((TextView) v).setTextColor(Color.WHITE);
	        }

	    }

		/**
		 * Success is reported as "1". Any other result is the server's error text, or, when that
		 * is empty, a generic failure message shown by onPostExecute.
		 */
		private class NewUserSwitchTask extends AsyncTask<Void, Void, String> {
	        boolean netcan;
	        @Override
	        protected void onPreExecute() {
	        	netcan = Util.CheckNetwork(Set_main.this);
	            if (netcan)
	                mProgressDlg.show();
	            super.onPreExecute();
	        }

	        @Override
	        protected String doInBackground(Void... param) {
	            String err = "";

	            if (!netcan) {
	                err = "当前网络不可用,请设置";
	                return err;
	            }
	            // With newuserswitch at 1 (off) this sends 0, and with it at 0 (on) it sends 1.
	            Hashtable halogin = Info.getDirectData(NetConn.setNewUserSwitch(1 - newuserswitch), Set_main.this);
	        	// Status is compared as an int, so the text "1" counts as success. Otherwise the
	        	// server's "error" field, made non-null by Util.getUnNull, becomes the result.
	        	if (Util.toInt(halogin.get("status"))==1) 
				{
	                return "1";
				}else{
					err=Util.getUnNull(halogin.get("error"));
				}
	            return err;
	        }

	        @Override
	        protected void onPostExecute(String result) {
	            
	            // On success local state is flipped to match what was sent: 1 becomes 0 with the
	            // on label, and 0 becomes 1 with the off label. myInfo is updated too, so
	            // reopening the screen shows the same state.
	            if (result.equals("1")){
	            	if (newuserswitch==1){
	            		newuser_tv.setText("已开启");
	            		newuserswitch=0;
		    			Constants.myInfo.setNewusermsgon(true);
	            	}else if (newuserswitch==0){
	            		newuser_tv.setText("已关闭");
	            		newuserswitch=1;
		    			Constants.myInfo.setNewusermsgon(false);
	            	}
	            }else{
	            	if (Util.isNull(result))result="失败!请检查网络设置或稍后再试";
	            	Util.unConfirmMsg(Set_main.this, result);
	            }
	            if (netcan)
	                mProgressDlg.dismiss();
	            super.onPostExecute(result);
	        }
	    }

}
