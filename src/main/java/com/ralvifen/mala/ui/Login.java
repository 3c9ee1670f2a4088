/*
 * Logs a user in with a name and password, which start filled from the shared Constants.myInfo
 * profile. On confirm, LonginTask does the network call off the UI thread. The task checks
 * connectivity, fetches the login XML through NetConnection, and hands it to readXML. readXML
 * copies the profile fields into Constants.myInfo, queues photo downloads on BackPicThread and
 * updates the local user table. onPostExecute picks the next screen from the returned string: "1"
 * means success, and any other value is shown to the user as an error message. The confirm button
 * is disabled from onPreExecute until onPostExecute, so another tap cannot start a second task
 * while one is running.
 */
package com.ralvifen.mala.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.service.MiduService;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.login.ThirdpartyLoading;
import com.ralvifen.mala.ui.register.Register2;
import com.ralvifen.mala.ui.task.WriteWbTask;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Login  extends BaseActivity implements View.OnClickListener {

	EditText nameet, pwet;

	Button cancel, confirm;

	LinearLayout sinawblogin_ll, qqlogin_ll;
    
	RelativeLayout forgetpw_rl;
	
	/**
	 * These hold the values read in onClick; the background task sends them, and readXML writes pw
	 * and loginname back into myInfo and the user table.
	 */
	String loginname, pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("登录", this, -1, R.layout.login);
		nameet = (EditText) findViewById(R.id.name);
		pwet = (EditText) findViewById(R.id.password);

		cancel = (Button) findViewById(R.id.pre);
		cancel.setOnClickListener(this);
		confirm = (Button) findViewById(R.id.login);
		confirm.setOnClickListener(this);
		sinawblogin_ll = (LinearLayout) findViewById(R.id.sinawblogin);
		sinawblogin_ll.setOnClickListener(this);
		qqlogin_ll = (LinearLayout) findViewById(R.id.qqlogin);
		qqlogin_ll.setOnClickListener(this);
		forgetpw_rl = (RelativeLayout) findViewById(R.id.forgetpw_rl);
		forgetpw_rl.setOnClickListener(this);
		loginname = Constants.myInfo.getLoginname();
		pw = Constants.myInfo.getPassword();
		// Only non-empty saved values are copied in, so the fields keep their layout defaults for
		// a first-time user.
		if (!Util.isNull(loginname)) {
			nameet.setText(loginname);
		}
		if (!Util.isNull(pw)) {
			pwet.setText(pw);
		}
		// ADJUST_RESIZE shrinks the layout when the keyboard opens, and STATE_HIDDEN keeps the
		// keyboard closed when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre:
			finish();
			break;
		case R.id.sinawblogin:// 新浪微博登录
			// 启动过渡页面
			Intent ittl=new Intent(this,ThirdpartyLoading.class);
			Bundle bds=new Bundle();
			// Both third-party entries open the same loading screen and differ only in the
			// thirdparty_id value; each marks the launch with THIRDPARTY_FROM_LOAGIN under the key
			// fromLogin.
			bds.putInt("thirdparty_id", 1);
			bds.putByte("fromLogin",ThirdpartyLoading.THIRDPARTY_FROM_LOAGIN);
			ittl.putExtras(bds);
			startActivity(ittl);
			break;
		case R.id.qqlogin:// QQ登陆
			Intent ittlq=new Intent(this,ThirdpartyLoading.class);
			Bundle bd=new Bundle();
			bd.putInt("thirdparty_id", 2);
			bd.putByte("fromLogin",ThirdpartyLoading.THIRDPARTY_FROM_LOAGIN);
			ittlq.putExtras(bd);
			startActivity(ittlq);
			break;
           case R.id.forgetpw_rl:// 忘记密码
        	   Intent it=new Intent(this,ForgetPw.class);
        	   startActivity(it);
			break;
		case R.id.login:// 登录
			// The inputs are copied into fields at tap time, so the task and readXML use exactly
			// the values checked here.
			loginname = nameet.getText().toString();
			pw = pwet.getText().toString();
			// The name is checked before the password, so when both are empty only the name prompt
			// appears and no task starts.
			if (Util.isNull(loginname)) {
				Util.unConfirmMsg(this, "请输入用户名");
			} else if (Util.isNull(pw)) {
				Util.unConfirmMsg(this, "请输入密码");
			} else {
				new LonginTask().execute();
			}
			break;
		}

	}

	private class LonginTask extends AsyncTask<Void, Void, String> {
		/**
		 * Set once on the UI thread and reused in both later steps, so the progress dialog is
		 * dismissed only if it was actually shown.
		 */
		boolean netcan;

		@Override
		protected void onPreExecute() {

			netcan = Util.CheckNetwork(Login.this);
			if (netcan)
				mProgressDlg.show();
			confirm.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String s;
			// Without a network a message string is returned instead of "1", so onPostExecute
			// takes the error branch and shows it.
			if (!netcan) {
				s = "当前网络不可用,请设置";
				return s;
			} else {

				Util.getSerial(Login.this);

				String xml = NetConnection.getHtml(NetConn.login(loginname, pw),"utf-8");
				
				// readXML returns "1" on success, the server's error text when status is not 1,
				// Constants.NETERROR for an empty response, or "" when parsing throws.
				s = readXML(xml);
				return s;

			}

		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				
				//向服务器发送前台心跳
				MainSocketClient.getInstance().sendMsg(IMRequestFactory.createForegroundRunRequestMessage());
				
				// MiduService is started only when Constants.login_midu is 0.
				if(Constants.login_midu==0){
				Login.this
						.startService(new Intent(Login.this, MiduService.class));
				}

				// An account with source 1, no birthday and an empty photo list is sent to
				// Register2, and Login stays open; for example, source 1 with a birthday set goes
				// to the else branch instead.
				if (Constants.myInfo.getSource() == 1 && Util.isNull(Constants.myInfo.getBirthday()) && Constants.myInfo.getPicids().size()== 0) {
					Intent it = new Intent(Login.this,Register2.class);
					startActivity(it);
				} else {
					Intent it;
					// Extras are read under the key "nocification", spelled that way; missing
					// extras count as false, which leads to Surrounding.
					Bundle bd = getIntent().getExtras();
					boolean notification = false;
					if(bd!=null){					
						notification=bd.getBoolean("nocification");
					}                    
					if (notification) {
						 it = new Intent(Login.this, Chat_main.class);;
					}else{
						 it = new Intent(Login.this, Surrounding.class);
					}
					// CLEAR_TOP removes any activities above an existing instance of the target in
					// the task before it is shown.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					Login.this.finish();
				}
				// This runs on both success branches, after navigation has been requested.
				Common.unreadnum=DBUtils.getUnReadCount(Login.this);
                 // The "update" broadcast goes out at most once while Common.updated stays true.
                 if(!Common.updated){
	    				Intent intent=new Intent();
	    				intent.setAction("update");
	    				sendBroadcast(intent);
	    				Common.updated=true;
	    			}
			} else {
				// An empty result, such as the "" from a parse exception, is replaced with a
				// generic message; NETERROR or server error text is shown as it is.
				if (Util.isNull(result)) {
					result = "登录失败!请检查网络设置或稍后再试";
				}
				Util.unConfirmMsg(Login.this, result);
			}
			// Re-enabled on every outcome, so the user can retry after a failure.
			confirm.setEnabled(true);
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}

	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	@SuppressWarnings("deprecation")
	public String readXML(String content) {
		String result = "";
        if(Util.isNull(content)){
        	result=Constants.NETERROR;
        }else{
        	InputStream inStream = new ByteArrayInputStream(content.getBytes());
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		// Refuse DTDs so the server response cannot pull in external entities
    		try {
    			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		} catch (Exception e) {
    			// This fallback is used when the parser does not support the feature; it turns off
    			// expansion of entity references instead.
    			factory.setExpandEntityReferences(false);
    		}
    		try {
    			DocumentBuilder builder = factory.newDocumentBuilder();
    			Document doc = builder.parse(inStream);
    			Element root = doc.getDocumentElement();
    			// status goes through Util.toInt, and any value other than 1 takes the error
    			// branch that reads the error element.
    			int st =Util.toInt(Util.getValue(root, "status"));
    			
    			if (st == 1){
    				Common.online = true;
    				int source=Util.toInt(Util.getValue(root, "source"));
    				String userid = Util.getValue(root, "user_id");
    				String name = Util.getValue(root, "name");
    				String luntanname = Util.getValue(root, "username");
    				String malaluntan_id = Util.getValue(root, "mala_uid");
    				String email = Util.getValue(root, "email");
    				String signature = Util.getValue(root, "signature");
    				String sex = Util.getValue(root, "sex");
    				String birthday = Util.getValue(root, "birthday");
    				String reg_time = Util.getValue(root, "reg_time");
    				String favor = Util.getValue(root, "favor");
    				String job = Util.getValue(root, "job");
    				String company = Util.getValue(root, "company");
    				String school = Util.getValue(root, "school");
    				String perennial_place = Util.getValue(root,
    						"perennial_place");
    				String person_web = Util.getValue(root, "person_web");
    				String background_id = Util.getValue(root, "background_id");
    				String background_url = Util.getValue(root, "background_url");
    				
    				// The background is recorded and queued only when both id and url are present;
    				// otherwise myInfo keeps its previous background values.
    				if(!Util.isNull(background_id)&&!Util.isNull(background_url)){
    					String backgroud_url_local=Util.getBackgroundPicName_local_small(this, userid, background_id);
    					Constants.myInfo.setBackground_id(background_id);
    					Constants.myInfo.setBackgroud_url(background_url);
    					Constants.myInfo.setBackgroud_url_local(backgroud_url_local);
    					BackPicThread.getInstance().add(background_url, backgroud_url_local, this,"0",background_id);
    				}
    				
    				String portrait_id = Util.getValue(root, "portrait_id");
    				String portrait_url = Util.getValue(root, "portrait_url");
    				Util.getValue(root,"photo_num");
    				int user_status = Util.toInt(Util.getValue(root, "user_status"));
    				// A user_status of 0 is stored as 1.
    				if(user_status==0){
    					user_status=1;
    				}
    				int freeze = Util.toInt(Util.getValue(root, "freeze"));
    				String freeze_detail = Util.getValue(root, "freeze_detail");
    				int thirdparty_id =Util.toInt(Util.getValue(root, "thirdparty_id"));
    				String thirdparty_uid = Util.getValue(root,"thirdparty_uid");
    				String access_token = Util.getValue(root, "access_token");
    				boolean expires = Util.toBoolean(Util.getValue(root, "expires"));
    				String expires_in = Util.getValue(root, "expires_in");
    				String recommend_users_num=Util.getValue(root,"recommend_users_num");
    				boolean newusermsgon=Util.toBoolean(Util.getValue(root,"new_users_remind_on"));
    				
    				// These counts go into static fields of BaseFriend and Contact, so the values
    				// are shared rather than kept in myInfo.
    				BaseFriend.follownum=Util.toInt(Util.getValue(root,"fans_count"));
    				BaseFriend.friendnum=Util.toInt(Util.getValue(root,"attention_count"));
    				Contact.groupnum=Util.toInt(Util.getValue(root,"group_num"));
    				
    				Calendar.getInstance();
    				// The sound switch and quiet hours come from local DBShared storage, not from
    				// the response; the defaults are sound switch false and 23:00 to 7:00.
    				boolean soundoff=DBShared.getDbshare(this).getDBShareBoolean("SOUNDSWITCH", false);
    				int curh_start=DBShared.getDbshare(this).getDBShareInt("HSTART", 23);
 				    int curm_start=DBShared.getDbshare(this).getDBShareInt("MSTART", 0);
 				    int curh_end=DBShared.getDbshare(this).getDBShareInt("HEND", 7);
 		 	        int curm_end=DBShared.getDbshare(this).getDBShareInt("MEND", 0);
 		 	        //将设置保存
 	 	            Constants.myInfo.setSoundoff(soundoff);
 	 	            Constants.myInfo.setNosoundhour_start(curh_start);
 	 	            Constants.myInfo.setNosoundminute_start(curm_start);
 	 	            Constants.myInfo.setNosoundhour_end(curh_end);
 	 	            Constants.myInfo.setNosoundminute_end(curm_end);
 	 	            Constants.myInfo.setNewusermsgon(newusermsgon);
    		
 	 	            // The password saved is the one typed here; the response does not supply it.
 	 	            Constants.myInfo.setPassword(pw);
    				Constants.myInfo.setUser_id(userid);
    				Constants.myInfo.setNickname(name);
    				Constants.myInfo.setMalaluntan_name(luntanname);
    				Constants.myInfo.setMalaluntan_id(malaluntan_id);
    				Constants.myInfo.setEmail(email);
    				Constants.myInfo.setSignature(signature);
    				Constants.myInfo.setSex(Util.toInt(sex));
    				Constants.myInfo.setBirthday(birthday);
    				Constants.myInfo.setReg_time(reg_time);
    				Constants.myInfo.setFavor(favor);
    				Constants.myInfo.setJob(job);
    				Constants.myInfo.setCompany(company);
    				Constants.myInfo.setSchool(school);
    				Constants.myInfo.setPerennial_place(perennial_place);
    				Constants.myInfo.setPerson_web(person_web);
    				Constants.myInfo.setStatus(user_status);
    				Constants.myInfo.setFreeze(freeze);
    				Constants.myInfo.setFreeze_detail(freeze_detail);
    				Constants.myInfo.setLoginname(loginname);
    				Constants.myInfo.setThirdparty_id(thirdparty_id);
    				Constants.myInfo.setThirdparty_uid(thirdparty_uid);
    				Constants.myInfo.setAccess_token(access_token);
    				Constants.myInfo.setExpires(expires);
    				Constants.myInfo.setExpires_in(expires_in);
    				Constants.myInfo.setRecommend_count(recommend_users_num);
    				Constants.myInfo.setPortrait_url(portrait_url);
    				Constants.myInfo.setSource(source);
    				//将当前用户信息记录下来
    				new WriteWbTask().execute(this);
    				
    				Constants.myInfo.getPicids().clear();// 重新登录时不重复添加照片
    				// Each photo gets a small and a large local file name, and both downloads are
    				// queued. The large one is keyed id+"b" so its key differs from the small
    				// one's id.
    				NodeList stopnotes = root.getElementsByTagName("photo");
    				for (int i = 0; i < stopnotes.getLength(); i++) {
    					Element stopNode = (Element) stopnotes.item(i);
    					String id = Util.getValue(stopNode, "photo_id");
    					String smallurl = Util.getValue(stopNode, "link");
    					String bigurl = Util.getValue(stopNode, "source_url");
    					String filename_small = Util.getPicName_local_small(this,
    					Constants.myInfo.getUser_id(), id);
    					String filename_big = Util.getPicName_local_large(this,
    					Constants.myInfo.getUser_id(), id);
    					Pic pic = new Pic();
    					pic.setId(id);
    					pic.setUrl_large_local(filename_big);
    					pic.setUrl_large_remote(bigurl);
    					pic.setUrl_local(filename_small);
    					pic.setUrl_remote(smallurl);
    					BackPicThread.getInstance().add(smallurl, filename_small, this,"1",id);
    					BackPicThread.getInstance().add(bigurl, filename_big, this,"0",id+"b");
    	
    					// The portrait photo goes to index 0. For example, photos A, B and C with
    					// portrait_id B give [A], then [B, A], then [B, A, C].
    					if(id.equals(portrait_id)){
    					   Constants.myInfo.getPicids().add(0, pic); 					
    					}else{ 						
    					Constants.myInfo.getPicids().add(pic);
    					}
    				}
    				// result is set before the table update, so if the update throws, the catch
    				// resets it to "" even though myInfo has already been filled.
    				result = "1";
    				// The statement has no WHERE clause, so it rewrites every row of the user
    				// table; each value passes through escapeSql first.
    				String sqld="update user set user_id='"+escapeSql(userid)+"',password='"+escapeSql(pw)+"',loginname='"+escapeSql(loginname)+"'";
    	     		DBUtils.operateSql(sqld,this, false);
    			} else {
    				String err = Util.getValue(root, "error");
    				result = err;
    			}
    			inStream.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    			result = "";
    		}
        }
	    
		return result;
	}

}
