/*
 * Splash screen that prepares local data and then hands off to the next screen. onCreate resets
 * shared flags, gets the socket client and starts GetDataTask in the background. The task patches
 * the talk_content table and clears the surrounding list after a version change. It then loads the
 * stored profile and its coordinates. If the user id or password is empty it opens
 * NoAccountActivity, otherwise Surrounding, and finishes this activity. Its last step passes
 * mHandler to Util.setMsg; any message that reaches mHandler runs init, which records the screen
 * size in Common.
 */
package com.ralvifen.mala;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;

import com.ralvifen.mala.core.BackFresh;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBManager;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.ui.NoAccountActivity;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;

/**
 * 闪屏Activity
 */
public class Main extends Activity {

	private MainSocketClient socketClient;

	 /**
	  * Every message, whatever its content, runs init on the thread that created this handler.
	  */
	 Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			init();
			super.handleMessage(msg);
		}
	};
	

	/**
	 * Task code passed to GetDataTask; doInBackground acts only on this value, so any other code
	 * does nothing.
	 */
	public final int TASK_TYPE_TASK = 12;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.splash);

		ProgressDialog mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setIndeterminate(true);
		mProgressDlg.setTitle("麻辣巧遇");
		mProgressDlg.setMessage("请稍候....");

		// exit is cleared on start and set again when the back key closes this screen.
		Constants.exit = false;
		Util.CheckNetwork(this);

		new BackFresh();

		 socketClient = MainSocketClient.getInstance();
		 Constants.update = true;

		Util.clearpiccache();

		new GetDataTask().execute(TASK_TYPE_TASK);
		StringBuilder sBuilder=new StringBuilder();
		
		DBShared.getDbshare(Main.this).getDBShareString("Log", sBuilder.toString());
		
	}
 

	/**
	 * 程序初始化
	 * */
	private void init() {

		
	      Display dp = getWindowManager().getDefaultDisplay(); 
	      int w= dp.getWidth(); 
	      int h= dp.getHeight();
	      
		Common.WIDTH = w;
		Common.HEIGHT = h;

		
		Rect frame = new Rect();  
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
	      
		getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();  
       
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			Constants.exit = true;
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private class GetSerialTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			Util.getSerial(Main.this);
			return null;
		}
	}


	//异步获取我的资料和信息
	private class GetDataTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Integer... params) {
			switch (params[0]) {
			case TASK_TYPE_TASK:
				String sql;
				Cursor cur = null;
				SQLiteDatabase database = null;
				try {
					// Reads the table's CREATE statement and adds a distance column if that text
					// does not contain distance. A statement without the word triggers the ALTER
					// once, after which the check passes. A missing table leaves the cursor empty,
					// so getString throws and the error is only logged.
					sql = "select sql from sqlite_master where tbl_name='talk_content' and type='table'";
					DBManager dbHelper = new DBManager(
							Main.this);
					database = dbHelper.openDatabase();
					
					cur = database.rawQuery(sql, null);
					
				
					cur.moveToFirst();
					
					String col = cur.getString(cur.getColumnIndexOrThrow("sql")); // 建表语句
					if (col.indexOf("distance") < 0) {
						sql = "alter table talk_content add distance double";
						DBUtils.operateSql(sql, Main.this, false);
					}
					
				

				} catch (Exception e) {
					Log.e("Main", "talk_content schema check failed", e);

				} finally{
					if(cur!=null){
						cur.close();
					}
					if(database!=null){
						database.close();
					}
				}

				String oldver = DBShared.getDbshare(Main.this).getDBShareString(
						"VERSION", "");
				// An empty stored VERSION, as on first run, also counts as a change: the new
				// version is saved, all rows of surrounding are deleted and
				// Surrounding.installfirstin is set.
				if (!oldver.equals("2.4.0")) {// 版本变更后清空附近列表
					DBShared.getDbshare(Main.this).setDBShareString("VERSION",
							"2.4.0");
					 
					sql = "DELETE FROM surrounding";
					DBUtils.operateSql(sql, Main.this, false);
					
					Surrounding.installfirstin=true;

				}

				Constants.myInfo = DBUtils.getMyInfo(Main.this);

				Util.getSerial(Main.this);

				// Stored coordinates replace the shared ones only when both are nonzero, so a zero
				// longitude or latitude is treated as unknown.
				if (Constants.myInfo.getLongtitud() != 0
						&& Constants.myInfo.getLatitude() != 0) {
					Common.longtitude = Constants.myInfo.getLongtitud();
					Common.latitude = Constants.myInfo.getLatitude();
				}

				if (Util.isNull(Constants.myInfo.getUser_id())
						|| Util.isNull(Constants.myInfo.getPassword())) {

					Intent i = new Intent(Main.this, NoAccountActivity.class);
					Main.this.startActivity(i);

					Main.this.finish();// 结束

				} else {// 有账户

					 Intent it = new Intent(Main.this, Surrounding.class);
					 Main.this.startActivity(it);
					
					Main.this.finish();
				}
				
				Util.setMsg(mHandler, "info", null, 1);

				break;

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}
}
