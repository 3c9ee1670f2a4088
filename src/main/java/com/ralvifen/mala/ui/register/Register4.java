/*
 * Final registration step, where the user sets a profile photo before the account is created or
 * updated. The profile fields arrive as intent extras through InitArg. The camera or gallery
 * result goes through startPhotoZoom and the crop result, which stores a square bitmap in headimg.
 * GetDataTask then reads headimg in the background, sets the static NetConnection fields and sends
 * either a profile repair for the current user or a full registration. On success it fills
 * Constants.myInfo, queues photo downloads, starts MiduService and opens Surrounding.
 */
package com.ralvifen.mala.ui.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.service.MiduService;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.File;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * 类说明      注册信息第四步，个人头像设置页面
 */
public class Register4 extends BaseActivity implements View.OnClickListener{
	/**
	 * These are request codes that onActivityResult uses to tell the gallery, camera and crop
	 * results apart.
	 */
	private static int SELECT_PICTURE = 0;
	private static int TAKE_PICTURE = 1;
	private static int CROP_PICTURE = 2;
	ImageView headdebg;
	private Button backbt,regbt,pzbt,xcbt;
	String email,password,name;
	/**
	 * Stays -1 until InitArg finds extras; Bundle.getInt returns 0 if the key is absent.
	 */
	int sex=-1;
	String birthday,constellation,recommend;
	TextView name_tv;
	ImageView head;
	/**
	 * This is the cropped avatar. It stays null when no photo was chosen, and then the task sends
	 * an empty byte array with photo_type 1.
	 */
	Bitmap headimg;
	int photo_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle("设置头像", this, -1, R.layout.register4);
		// Extras are read before the views are set up so that name_tv can show the name below.
		InitArg();
		headdebg=(ImageView) this.findViewById(R.id.headbg);
		backbt=(Button) this.findViewById(R.id.pre);
		backbt.setOnClickListener(this);
		regbt= (Button) this.findViewById(R.id.register);
		regbt.setOnClickListener(this);
		
		pzbt= (Button) this.findViewById(R.id.pzbt);
		pzbt.setOnClickListener(this);
		xcbt= (Button) this.findViewById(R.id.xcbt);
		xcbt.setOnClickListener(this);
		name_tv=(TextView) this.findViewById(R.id.name);
		name_tv.setText(name);
		
		head=(ImageView)this.findViewById(R.id.head);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the first launching intent, and InitArg
		// would reread the old extras.
		setIntent(intent);
		InitArg();
	}
	
	private void InitArg(){
		Bundle bd=this.getIntent().getExtras();
		if(bd!=null){
			email=bd.getString("email");
			password=bd.getString("password");
			name=bd.getString("name");
			sex=bd.getInt("sex");
			// The birthday is reformatted to Common.DATE_FORMAT before it is sent or stored.
			birthday=Util.getFormateDate(bd.getString("birthday"),Common.DATE_FORMAT);
			constellation=bd.getString("constellation");
			recommend=bd.getString("recommend");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pre:
			Intent it=new Intent(Register4.this,Register3.class);
			startActivity(it);
			break;
		case R.id.register:
			// A new task is made on each click because an AsyncTask instance runs only once.
			// onPreExecute disables the button until the result arrives, which blocks a double
			// submit.
			new GetDataTask().execute();
			break;
		case R.id.pzbt:
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to camera.png in the external storage root. The
				// TAKE_PICTURE branch reads that same path back, so the two names must match.
				File output=new File(Environment.getExternalStorageDirectory(),"camera.png");
				Uri uri=Uri.fromFile(output);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
				intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,true);
				startActivityForResult(intent, TAKE_PICTURE);
			} catch (Exception e) {
				MalaLog.e(e.getMessage());
			}
			break;
		case R.id.xcbt:
			Intent n = new Intent(Intent.ACTION_PICK, null);
			n.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(n, SELECT_PICTURE);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if (resultCode == RESULT_OK) {
				Bitmap b=null;
				// The gallery and camera results leave b null and only start the crop. The crop
				// result then carries the bitmap in the "data" extra because startPhotoZoom asks
				// for return-data. Unknown request codes return before any view is touched.
				if (requestCode == SELECT_PICTURE) {
					data.getData();
					this.startPhotoZoom(data.getData());
				} else if (requestCode == TAKE_PICTURE) {
					// The camera file is inserted into MediaStore so that the crop activity gets a
					// content URI for it instead of a raw path.
					Uri muri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), new File(Environment.getExternalStorageDirectory(),"camera.png").getPath(), null, null));
					this.startPhotoZoom(muri);
				}else if (requestCode == CROP_PICTURE) {
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							b = extras.getParcelable("data");
						}
					}
				}else{
					return;
				}
				// The bitmap is kept for upload and shown as the background of head, with the
				// headbg frame made visible.
				if(b!=null){
					headimg=b;
					headdebg.setVisibility(View.VISIBLE);
					head.setBackgroundDrawable(new BitmapDrawable(b));
				}
			}
		} catch (Exception e) {
			Log.v("midu", e.getMessage());
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The crop side is the smaller screen dimension. For example, 480x800 gives 480, 0 falls
		// back to 320, and a huawei brand always gets 200. With an aspect of 1:1 and equal
		// outputX/outputY, the result is square.
		int size2=Common.WIDTH;
		if(Common.WIDTH>Common.HEIGHT)
			size2=Common.HEIGHT;
		if(size2==0)
			size2=320;
		android.os.Build build=new android.os.Build();
		if(build.BRAND.equalsIgnoreCase("huawei"))
			size2=200;
		intent.putExtra("outputX", size2);
		intent.putExtra("outputY", size2);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PICTURE);
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String sqlEscape(String s) {
		// For example, O'Neil becomes O''Neil; null is passed through unchanged.
		return s == null ? null : s.replace("'", "''");
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * This value is captured on the UI thread before the work starts. doInBackground uses it
		 * to skip the request, and onPostExecute uses it to dismiss the progress dialog only if it
		 * was shown.
		 */
		boolean netcan;
		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(Register4.this);
			if (netcan)
				mProgressDlg.show();
			regbt.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result="";
			if (!netcan) {
				result="当前网络不可用,请设置";
			} else {
				// The static NetConnection fields are assigned before the request below is built
				// and sent. postData holds the PNG/JPEG bytes of headimg or an empty array, and
				// photo_type records which case applies (0 with photo, 1 without).
				NetConnection.isget=false;
				if(headimg!=null){
					NetConnection.postData=Util.bitmap2Bytes(headimg);
					photo_type=0;
				}else{
					NetConnection.postData=new byte[0];
					photo_type=1;
				}
				Hashtable ha;
				// When Util.isNull holds for both email and password, only the logged-in user's
				// sex, birthday and constellation are sent under Constants.myInfo's user id.
				// Otherwise a full registration is posted.
				if(Util.isNull(email)&&Util.isNull(password)){
					ha=Info.getDirectData(NetConn.repairInfo(Constants.myInfo.getUser_id(), sex, birthday, constellation),Register4.this);
				}else{
					ha = Info
					.getDirectData(NetConn.getReg(
							email, password, email,
							name, sex,
							birthday,
							constellation,
							recommend,
							photo_type), Register4.this);
				}
				
				// A status of 1 means success. Any other value takes the server's "error" text as
				// the result, or Constants.NETERROR if that text is empty.
				int st = Util.toInt(ha.get("status"));

				if (st == 1) {
					if(Util.isNull(email)&&Util.isNull(password)){
						String filename_small="";
						String filename_big="";
						String portrait_id=Util.getUnNull(ha.get("portrait_id"));
						// photolist is a Vector of Hashtables. Each photo gets local small and
						// large file names and is queued twice in BackPicThread, the large one
						// keyed id+"b". The entry matching portrait_id is inserted at index 0 so
						// the portrait comes first.
						Vector photos=(Vector) ha.get("photolist");
						if(photos!=null&&photos.size()>0){
							for(int i=0;i<photos.size();i++){
								Hashtable hapic=(Hashtable)photos.get(i);
								String id=Util.getUnNull(hapic.get("photo_id"));
								String smallurl=Util.getUnNull(hapic.get("link"));
								String bigurl=Util.getUnNull(hapic.get("source_url"));
								filename_small=Util.getPicName_local_small(Register4.this,Constants.myInfo.getUser_id(),id);
								filename_big=Util.getPicName_local_large(Register4.this,Constants.myInfo.getUser_id(),id);
								
								Pic pic=new Pic();
								pic.setId(id);
								pic.setUrl_large_local(filename_big);
								pic.setUrl_large_remote(bigurl);
								pic.setUrl_local(filename_small);
								pic.setUrl_remote(smallurl);
								
								BackPicThread.getInstance().add(smallurl,
										filename_small, Register4.this,"1",id);
								BackPicThread.getInstance().add(bigurl,
										filename_big, Register4.this,"0",id+"b");
								if(id.equals(portrait_id))
									Constants.myInfo.getPicids().add(0,pic);
								else
									Constants.myInfo.getPicids().add(pic);
							}
						}
						// The nickname goes in a separate request whose response is not checked,
						// and the local profile is then updated to match.
						Info.getDirectData(NetConn.modifyNickname(name),Register4.this);
						Constants.myInfo.setNickname(name);
						Constants.myInfo.setSex(sex);
						Constants.myInfo.setBirthday(birthday);
						result="1";
					}else{
						// In this new-account branch, the locals name, email, sex and birthday
						// shadow the activity fields, so myInfo receives the server's values.
						// password has no local, so the value the user typed is stored.
						Common.online = true;
						String userid = Util.getUnNull(ha.get("user_id"));
						String name = Util.getUnNull(ha.get("name"));
						String luntanname = Util.getUnNull(ha.get("username"));
						String malaluntan_id = Util.getUnNull(ha.get("mala_uid"));
						String email = Util.getUnNull(ha.get("email"));
						String signature = Util.getUnNull(ha.get("signature"));
						String sex = Util.getUnNull(ha.get("sex"));
						String birthday = Util.getUnNull(ha.get("birthday"));
						String reg_time = Util.getUnNull(ha.get("reg_time"));
						String favor = Util.getUnNull(ha.get("favor"));
						String job = Util.getUnNull(ha.get("job"));
						String company = Util.getUnNull(ha.get("company"));
						String school = Util.getUnNull(ha.get("school"));
						String perennial_place = Util
								.getUnNull(ha.get("perennial_place"));
						String person_web = Util.getUnNull(ha.get("person_web"));
						String portrait_id = Util.getUnNull(ha.get("portrait_id"));
						String portrait_url = Util.getUnNull(ha
								.get("portrait_url"));
						String photo_num = Util.getUnNull(ha.get("photo_num"));
	
						// A user_status of 0, which is what Util.toInt yields for a missing or
						// unparsable value, is treated as 1.
						int user_status = Util.toInt(ha.get("user_status"));
						if (user_status == 0)
							user_status = 1;
						Vector photos = (Vector) ha.get("photolist");
						Calendar now = Calendar.getInstance();
						boolean soundoff;
						int curh_start;
						int curm_start;
						int curh_end;
						int curm_end;
						DBShared db = DBShared.getDbshare(Register4.this);
						// The quiet-hours settings come from DBShared and default to sound on,
						// with a silent window from 23:00 to 07:00.
						soundoff = db.getDBShareBoolean("SOUNDSWITCH", false);
						curh_start = db.getDBShareInt("HSTART", 23);
						curm_start = db.getDBShareInt("MSTART", 0);
						curh_end = db.getDBShareInt("HEND", 7);
						curm_end = db.getDBShareInt("MEND", 0);
						Constants.myInfo.setSoundoff(soundoff);
						Constants.myInfo.setNosoundhour_start(curh_start);
						Constants.myInfo.setNosoundminute_start(curm_start);
						Constants.myInfo.setNosoundhour_end(curh_end);
						Constants.myInfo.setNosoundminute_end(curm_end);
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
						Constants.myInfo.setLoginname(email);
						Constants.myInfo.setPassword(password);// 论坛链接和自动登录读它
						Constants.myInfo.getPicids().clear();// 不接着上一个帐号的照片添加
						String filename_small="";
						String filename_big="";
						if(photos!=null&&photos.size()>0){
							for(int i=0;i<photos.size();i++){
								Hashtable hapic=(Hashtable)photos.get(i);
								String id=Util.getUnNull(hapic.get("photo_id"));
								String smallurl=Util.getUnNull(hapic.get("link"));
								String bigurl=Util.getUnNull(hapic.get("source_url"));
								filename_small=Util.getPicName_local_small(Register4.this,Constants.myInfo.getUser_id(),id);
								filename_big=Util.getPicName_local_large(Register4.this,Constants.myInfo.getUser_id(),id);
								
								Pic pic=new Pic();
								pic.setId(id);
								pic.setUrl_large_local(filename_big);
								pic.setUrl_large_remote(bigurl);
								pic.setUrl_local(filename_small);
								pic.setUrl_remote(smallurl);
								
								BackPicThread.getInstance().add(smallurl,
										filename_small, Register4.this,"1",id);
								BackPicThread.getInstance().add(bigurl,
										filename_big, Register4.this,"0",id+"b");
								if(id.equals(portrait_id))
									Constants.myInfo.getPicids().add(0,pic);
								else
									Constants.myInfo.getPicids().add(pic);
							}
						}
						result="1";
						// The statement has no WHERE clause, so the new user id, password and
						// login name are written into every row of the user table. Each value is
						// quoted through sqlEscape.
						String sql = "update user set user_id='"+sqlEscape(userid)+"',password='"+sqlEscape(password)+"',loginname='"+sqlEscape(email)+"'";
						DBUtils.operateSql(sql,Register4.this,false);
					}
				}else{
					result=Util.getUnNull(ha.get("error"));
					if(Util.isNull(result))
						result=Constants.NETERROR;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// "1" is the only success marker; any other string is an error message to show. On
			// success the socket announces foreground running, MiduService starts, Surrounding
			// opens and this activity finishes.
			if(result.equals("1")){
				MainSocketClient.getInstance().sendMsg(IMRequestFactory.createForegroundRunRequestMessage()) ;
				startService(new Intent(Register4.this,MiduService.class));
				Intent it = new Intent(Register4.this, Surrounding.class);
				startActivity(it);
				finish();
			}else
				Util.unConfirmMsg(Register4.this, result);
			// The button is re-enabled on both paths, so a failed attempt can be retried.
			regbt.setEnabled(true);
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}

}
