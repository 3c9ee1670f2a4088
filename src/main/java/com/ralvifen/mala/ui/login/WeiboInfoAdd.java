/*
 * Collects nickname, email, gender, birthday and a cropped head picture for a user who arrives
 * from a third-party login, then binds them to a new account. Extras from the launching intent
 * prefill gender and the third-party credentials, and a head picture URL from them is queued for
 * background download; a "picrefresh" broadcast later loads that file into the head view. Pressing
 * register starts three AsyncTasks in a chain (CheckNameTask, CheckEmailTask, GetDataTask), and
 * each one starts the next from onPostExecute only when its result is "1". GetDataTask posts the
 * head bitmap with the bind request, and readXML copies the reply into Constants.myInfo, the local
 * user table and static counters before the user moves on to ThirdpartyFriend.
 */
package com.ralvifen.mala.ui.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.service.MiduService;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.BaseFriend;
import com.ralvifen.mala.ui.Contact;
import com.ralvifen.mala.ui.ThirdpartyFriend;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.cropimage.CropImage;
import com.ralvifen.mala.ui.task.WriteWbTask;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Base64;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WeiboInfoAdd extends BaseActivity implements View.OnClickListener {
	RadioButton male_Radio1;
	RadioButton female_Radio2;
	private EditText username_et;
	private EditText email_et;
	private Button backbt;
	private Button regbt;
	RadioGroup m_RadioGroup;
	TextView title_tv;
	TextView headset_tv;
	String sex = "";
	ImageView head;
	String name,email;
	/**
	 * Request codes that onActivityResult uses to tell results apart; the four values 0 to 3 are
	 * distinct.
	 */
	private static int SELECT_PICTURE = 0;
	private static int TAKE_PICTURE = 1;
	private static int CROP_PICTURE = 2;
	private static int GET_BIRTHDAY = 3;

	/**
	 * Local path that the prefilled head picture is downloaded to. It is set in onCreate only when
	 * the extras carry a picture URL, and refreshReceiver reads it.
	 */
	String filename_small;
	/**
	 * Head bitmap that register requires. It is set either by refreshReceiver from the downloaded
	 * file or by a crop result, and GetDataTask posts its bytes.
	 */
	Bitmap headimg;
	String headsmall, headbig;
	int thirdparty_id;
	String thirdparty_uid, access_token, expires_in, thirdparty_friends = "",create_at="";
	Button ageset_tv;
	String birthday,constellation;

	/**
	 * Reloads the head from filename_small on every "picrefresh" broadcast, whichever picture the
	 * broadcast was for. A null bitmap leaves the view and headimg as they were.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (!Util.isNull(filename_small)) {
				headimg = Util.getLocalPic(filename_small, false, "");
				if (headimg != null)
					head.setBackgroundDrawable(new BitmapDrawable(headimg));
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registerReceiver call at the end of onCreate.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("补充信息", this, -1, R.layout.weiboinfoadd);
		Bundle bd = this.getIntent().getExtras();
		// Gender extra "m" maps to sex "1", "f" maps to "2", and any other value leaves sex blank
		// with no radio button checked.
		if (bd != null) {
			String gender = bd.getString("gender");
			if (gender.equals("m")) {
				sex = "1";
			} else if (gender.equals("f")) {
				sex = "2";
			} else {
				sex = "";
			}
			headsmall = bd.getString("headsmall");
			headbig = bd.getString("headbig");
			thirdparty_id = bd.getInt("thirdparty_id");
			thirdparty_uid = bd.getString("thirdparty_uid");
			access_token = bd.getString("access_token");
			expires_in = bd.getString("expires_in");
			// Friends and create_at pass through getUnNull so the values later handed to bindlogin
			// come from getUnNull rather than straight from the extras.
			thirdparty_friends = Util.getUnNull(bd.getString("thirdparty_friends"));
			create_at = Util.getUnNull(bd.getString("create_at"));
		}
		title_tv = (TextView) findViewById(R.id.title);
		title_tv.setOnClickListener(this);
		backbt = (Button) findViewById(R.id.pre);
		backbt.setOnClickListener(this);
		regbt = (Button) findViewById(R.id.register);
		regbt.setOnClickListener(this);
		headset_tv = (TextView) findViewById(R.id.headset);
		headset_tv.setOnClickListener(this);
		head = (ImageView) findViewById(R.id.head);

		username_et = (EditText) findViewById(R.id.username);
		email_et = (EditText) findViewById(R.id.email);
		ageset_tv = (Button) findViewById(R.id.age);
		ageset_tv.setOnClickListener(this);
		m_RadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		male_Radio1 = (RadioButton) findViewById(R.id.male);
		female_Radio2 = (RadioButton) findViewById(R.id.female);
		// Any checked id other than the male button sets sex to "2".
		m_RadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == male_Radio1.getId()) {
							sex = "1";
						} else {
							sex = "2";
						}
					}
				});

		// The listener is already attached, so checking a button here runs it, and it writes back
		// the same value.
		if (sex.equals("1")) {
			male_Radio1.setChecked(true);
		} else if (sex.equals("2")) {
			female_Radio2.setChecked(true);
		}

		// Prefers headbig and falls back to headsmall. If both are empty, nothing is downloaded,
		// headimg stays null, and the user must pick a picture before registering.
		String url = headbig;
		if (Util.isNull(headbig))
			url = headsmall;
		if (!Util.isNull(url)) {
			filename_small = Util.getPicName_local_small(this, "temp", thirdparty_uid
					+ "");
			// The download runs on BackPicThread with the third-party uid as its key. The head
			// view changes only when refreshReceiver gets a "picrefresh" broadcast.
			BackPicThread.getInstance().add2first(url, filename_small, this, "1",
					thirdparty_uid + "");
		}
		
		// Keeps the keyboard hidden when the screen opens and lets the window resize when the
		// keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|

				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 

		// 注册一次, onDestroy注销
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre:
			finish();
			break;
		case R.id.age:
			startActivityForResult(new Intent(this,WeiboAddBirthday.class),GET_BIRTHDAY);
			break;
		// Checks run in the order nickname, email, head picture. The first one that fails shows
		// its message and returns before any network work.
		case R.id.register:
			name = username_et.getText().toString();
			email = email_et.getText().toString();
			if (Util.isNull(name)) {
				Util.unConfirmMsg(WeiboInfoAdd.this, "请输入昵称");
				return;
			}
			if (Util.isNull(email)) {
				Util.unConfirmMsg(WeiboInfoAdd.this, "请输入邮箱");
				return;
			}
			if (headimg == null) {
				Util.unConfirmMsg(WeiboInfoAdd.this, "请设置头像");
				return;
			}
			// Only the name check starts here; the email check and the bind request are started by
			// the tasks' own onPostExecute.
			new CheckNameTask().execute();
			break;
		case R.id.headset:
			new AlertDialog.Builder(this)
					.setTitle("选择图片方式")
					.setItems(new String[] { "拍照", "选取照片", "取消" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									switch (whichButton) {
									// The camera writes to camera.png in external storage, and the
									// TAKE_PICTURE branch of onActivityResult reads that same
									// file. The third item matches no case, so choosing it only
									// closes the dialog.
									case 0:
										try {
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											File out = new File(
													Environment
															.getExternalStorageDirectory(),
													"camera.png");
											Uri uri = Uri.fromFile(out);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													uri);
											intent.putExtra(
													"android.intent.extra.screenOrientation",
													true);
											startActivityForResult(intent,
													TAKE_PICTURE);
										} catch (Exception e) {
											MalaLog.e(e.getMessage());
										}
										break;
									case 1:
										Intent intent = new Intent(
												Intent.ACTION_PICK, null);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										startActivityForResult(intent,
												SELECT_PICTURE);
										break;
									}
								}
							}).show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {
				Bitmap b = null;
				if (requestCode == SELECT_PICTURE) {
					data.getData();
					startPhotoZoom(data.getData());
				} else if (requestCode == TAKE_PICTURE) {
					// insertImage copies camera.png into the media store and returns a content URI
					// string, which is parsed and sent to cropping.
					startPhotoZoom(Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(),
									new File(Environment.getExternalStorageDirectory(), "camera.png").getPath(), null, null)));
				} else if (requestCode == CROP_PICTURE) {
					if (data != null) {
						// The crop result carries a Pic under "img" inside the "bundle" extra, and
						// the large local file path of that Pic is loaded.
						Bundle bd = data.getBundleExtra("bundle");
						Pic ret = (Pic) bd.getParcelable("img");
						b = Util
								.getLocalPic(ret.getUrl_large_local(), false,"");
					}
				}else if(requestCode == GET_BIRTHDAY){
				    // Birthday and constellation come back from WeiboAddBirthday. Only the
				    // birthday is shown; GetDataTask sends both.
				    Bundle bundle = data.getExtras();
					birthday = bundle.getString("birthday");
					constellation = bundle.getString("constellation");
					ageset_tv.setText(birthday);
				}
				if (b != null) {
					// Passes the crop through Util.comp first, so the stored and posted headimg is
					// that result and not the raw crop.
					headimg = Util.comp(b);
					head.setBackgroundDrawable(new BitmapDrawable(headimg));
				}
			}
		} catch (Exception e) {
			Log.v("midu", e.getMessage());
		}
	}

	/**
	 * Wraps the image URI in a Bundle under "imguri", sends it to CropImage in the "bundle" extra,
	 * and expects the result under CROP_PICTURE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(WeiboInfoAdd.this, CropImage.class);
		Bundle bd = new Bundle();
		bd.putParcelable("imguri", uri);
		intent.putExtra("bundle", bd);
		startActivityForResult(intent, CROP_PICTURE);
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns "1" when the reply's status is 1. Otherwise it returns the reply's error text, or
	 * Constants.NETERROR when the input is empty, the error text is empty, or parsing throws.
	 */
	public String readXML(String xml) {
		String ret = "";
		if (Util.isNull(xml)) {
			ret = Constants.NETERROR;
		} else {
			InputStream inStream = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Turns off DOCTYPE declarations. If the parser does not support the feature, the
				// exception is ignored and parsing goes on.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder builder;
			try {
				builder = factory.newDocumentBuilder();
				Document dom = builder.parse(inStream);
				Element root = dom.getDocumentElement();
				int status = Util.toInt(Util.getValue(root, "status"));
				if (status == 1) {
					// The online flag is set as soon as the status is 1, before any field is read.
					Common.online = true;
					String userid = Util.getValue(root, "user_id");// 用户id
					// decoded password
					String password = "";
					try {
						// The password is Base64-decoded as UTF-8; a missing tag becomes an empty
						// string through getUnNull before decoding.
						password = new String(Base64.decode(Util.getUnNull(Util
								.getValue(root, "password"))), "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					int source = Util.toInt(Util.getValue(root, "source"));
					String nickname = Util.getValue(root, "name");// 昵称
					String malaluntan_name = Util.getValue(root, "username");// 麻辣用户名
					String malaluntan_id = Util.getValue(root, "mala_uid");// 麻辣号
					String email = Util.getValue(root, "email");// 邮箱
					String signature = Util.getValue(root, "signature");// 个性签名
					String sex = Util.getValue(root, "sex");// 性别
					String birthday = Util.getValue(root, "birthday");// 生日
					String reg_time = Util.getValue(root, "reg_time");// 注册时间
					String favor = Util.getValue(root, "favor");// 兴趣爱好
					String job = Util.getValue(root, "job"); // 工作/学习
					String company = Util.getValue(root, "company");// 公司
					String school = Util.getValue(root, "school");// 学校
					String perennial_place = Util.getValue(root,
							"perennial_place");// 常住地
					String person_web = Util.getValue(root, "person_web");// 个人主页
					String background_id = Util.getValue(root, "background_id"); // 背景图id
					String background_url = Util.getValue(root,
							"background_url");// 图片地址
					// The background is stored and queued for download only when both its id and
					// its URL are present.
					if (!Util.isNull(background_id)
							&& !Util.isNull(background_url)) {

						String backgroud_url_local = Util
								.getBackgroundPicName_local_small(this, userid,
										background_id);
						Constants.myInfo.setBackground_id(background_id);
						Constants.myInfo.setBackgroud_url(background_url);
						Constants.myInfo
								.setBackgroud_url_local(backgroud_url_local);// 背景图本地地址
						BackPicThread.getInstance().add(background_url,
								backgroud_url_local, this, "0", background_id);
					}
					String portrait_id = Util.getValue(root, "portrait_id"); // 头像id
					String portrait_url = Util.getValue(root, "portrait_url");// 头像地址
					String photo_num = Util.getValue(root, "photo_num");
					int user_status = Util.toInt(Util.getValue(root,
							"user_status"));// 用户状态
					// A user_status of 0 is stored as 1.
					if (user_status == 0)
						user_status = 1;
					int freeze = Util.toInt(Util.getValue(root, "freeze"));
					String freeze_detail = Util.getValue(root, "freeze_detail");// 冻结原因
					int thirdparty_id = Util.toInt(Util.getValue(root,
							"thirdparty_id"));
					String thirdparty_uid = Util.getValue(root, "thirdparty_uid");// 第三方uid
					String access_token = Util
							.getValue(root, "access_token");// 第三方登陆验证码
					boolean expires = Util.toBoolean(Util.getValue(root, "expires"));// bool类型
					String expires_in = Util.getValue(root, "expires_in");// 设置有效时间
					String recommend_users_num = Util.getValue(root, "recommend_users_num");
					boolean newusermsgon = Util.toBoolean(Util.getValue(root, "new_users_remind_on"));
					Constants.myInfo.setNewusermsgon(newusermsgon);
					BaseFriend.follownum = Util.toInt(Util.getValue(root, "fans_count"));
					BaseFriend.friendnum = Util.toInt(Util.getValue(root, "attention_count"));
					Contact.groupnum = Util.toInt(Util.getValue(root, "group_num"));
					
					Calendar c = Calendar.getInstance();
					// Quiet-hour settings come from local DBShared storage, not from the reply.
					// The defaults are sound switch off and a window from 23:00 to 7:00.
					boolean soundoff = DBShared.getDbshare(WeiboInfoAdd.this).getDBShareBoolean("SOUNDSWITCH", false);
					int curh_start = DBShared.getDbshare(WeiboInfoAdd.this).getDBShareInt("HSTART", 23);
					int curm_start = DBShared.getDbshare(WeiboInfoAdd.this).getDBShareInt("MSTART", 0);
					int curh_end = DBShared.getDbshare(WeiboInfoAdd.this).getDBShareInt("HEND", 7);
					int curm_end = DBShared.getDbshare(WeiboInfoAdd.this).getDBShareInt("MEND", 0);
					
					Constants.myInfo.setSoundoff(soundoff);
					Constants.myInfo.setNosoundhour_start(curh_start);
					Constants.myInfo.setNosoundminute_start(curm_start);
					Constants.myInfo.setNosoundhour_end(curh_end);
					Constants.myInfo.setNosoundminute_end(curm_end);
					Constants.myInfo.setUser_id(userid);
					Constants.myInfo.setNickname(nickname);
					Constants.myInfo.setPassword(password);
					Constants.myInfo.setMalaluntan_name(malaluntan_name);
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
					// The login name is set to the email that the server returned.
					Constants.myInfo.setLoginname(email);
					Constants.myInfo.setFreeze(freeze);
					Constants.myInfo.setFreeze_detail(freeze_detail);
					Constants.myInfo.setThirdparty_id(thirdparty_id);
					Constants.myInfo.setThirdparty_uid(thirdparty_uid);
					Constants.myInfo.setAccess_token(access_token);
					Constants.myInfo.setExpires(expires);
					Constants.myInfo.setExpires_in(expires_in);
					Constants.myInfo.setRecommend_count(recommend_users_num);
					Constants.myInfo.setSource(source);
					// Started after every setter above has run, so it sees the filled-in myInfo;
					// the photo list filled below is added afterwards.
					new WriteWbTask().execute(this);
					// For each photo element, the small and large files are queued, with the large
					// one keyed by id plus "b". The portrait photo goes to the front of getPicids
					// and the others are appended. For example, photos 5 then 7 with portrait_id 7
					// give [7, 5].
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
						BackPicThread.getInstance().add(smallurl, filename_small,
								this, "1", id);
						BackPicThread.getInstance().add(bigurl, filename_big,
								this, "0", id + "b");
						if (id.equals(portrait_id)) {
							Constants.myInfo.getPicids().add(0, pic);
						} else
							Constants.myInfo.getPicids().add(pic);
					}

					ret = "1";
					// Each value goes through sqlEscape before being quoted; for example, a
					// password O'k is written as O''k.
					String sqld = "update user set user_id='" + sqlEscape(userid)
							+ "',password='" + sqlEscape(password) + "',loginname='"
							+ sqlEscape(email) + "'";
					DBUtils.operateSql(sqld, this, false);
				} else {
					ret = Util.getValue(root, "error");
					if (Util.isNull(ret))
						ret = Constants.NETERROR;
				}
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				ret = Constants.NETERROR;
			}
		}
		return ret;
	}

	/**
	 * The progress dialog is shown here only when the network is up. It stays open through
	 * CheckEmailTask and GetDataTask and is dismissed by whichever task ends the chain.
	 */
	private class CheckNameTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(WeiboInfoAdd.this);
			if (netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String ret = "";
			if (!netcan) {
				ret = "当前网络不可用,请设置";
			} else {
				// A status of 1 with exist 0 means the nickname is free and gives "1". If the name
				// is taken, the server's message is returned; a non-1 status gives its error text
				// or NETERROR.
				Hashtable ha = Info.getDirectData(NetConn.nickexist(name),
						WeiboInfoAdd.this);
				int status = Util.toInt(ha.get("status"));
				if (status == 1) {
					int exist = Util.toInt(ha.get("exist"));
					if (exist == 0) {
						ret = "1";
					} else {
						ret = Util.getUnNull(ha.get("message"));
					}
				} else {
					ret = Util.getUnNull(ha.get("error"));
					if (Util.isNull(ret))
						ret = Constants.NETERROR;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {

			// Any result other than "1", including the offline message, is shown and the dialog is
			// closed; only "1" continues the chain.
			if (!result.equals("1")) {
				Util.unConfirmMsg(WeiboInfoAdd.this, result);
				if (netcan)
					mProgressDlg.dismiss();
			} else {
				// 检查邮箱
				if (result.equals("1")) {
					new CheckEmailTask().execute();
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Shows no dialog of its own and relies on the one CheckNameTask opened.
	 */
	private class CheckEmailTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(WeiboInfoAdd.this);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String ret = "";
			if (!netcan) {
				ret = "当前网络不可用,请设置";
			} else {
				// ret starts as NETERROR, so an empty reply or a parse exception is returned as
				// NETERROR.
				ret = Constants.NETERROR;
				String xml = NetConnection.getHtml(NetConn.emailexist(email),
						"utf-8");
				if (!Util.isNull(xml)) {
					try {
						InputStream inStream = new ByteArrayInputStream(
								xml.getBytes());
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						try {
							factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException e) {
						}
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document dom = builder.parse(inStream);
						Element root = dom.getDocumentElement();
						int status = Util.toInt(Util.getValue(root, "status"));
						if (status == 1) {
							int exist = Util.toInt(Util.getValue(root, "exist"));
							if (exist == 0) {
								ret = "1";
							} else {
								// An email that already exists gets a fixed message instead of the
								// server's text.
								ret = "该邮箱已经注册过";
							}
						} else {
							ret = Util.getUnNull(Util.getValue(root, "error"));
							if (Util.isNull(ret))
								ret = Constants.NETERROR;
						}
						inStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("1")) {
				Util.unConfirmMsg(WeiboInfoAdd.this, result);
				if (netcan)
					mProgressDlg.dismiss();
			} else {
				// 异步获取数据
				if (result.equals("1")) {
					new GetDataTask().execute();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the bind request. The register button is disabled until onPostExecute so a second tap
	 * cannot start another request.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(WeiboInfoAdd.this);
			regbt.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String ret = "";
			if (!netcan) {
				ret = "当前网络不可用,请设置";
			} else {
				Util.getSerial(WeiboInfoAdd.this);
				// Static request state on NetConnection is set before the call: isget is false and
				// postData holds the head bitmap's bytes.
				NetConnection.isget = false;
				NetConnection.postData = Util.bitmap2Bytes(headimg);
				// 星座是中文, 同注册时一样编码后再放进地址
				String url = NetConn.bindlogin("", email, name, sex, birthday, Util.toUTFEncode(constellation),
						thirdparty_id, thirdparty_uid, access_token,
						expires_in, thirdparty_friends, create_at);
				// The raw reply goes to readXML, which fills the shared user data and gives "1" on
				// success.
				String xml = Info.getDirectContent(url, WeiboInfoAdd.this);
				ret = readXML(xml);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			// The success dialog shows the new id and password from myInfo. Its button sends the
			// foreground message, starts MiduService, and opens ThirdpartyFriend with the ids from
			// myInfo but the token and expiry from this screen's extras, then finishes.
			if (result.equals("1")) { // 成功
				TextView tv = new TextView(WeiboInfoAdd.this);
				tv.setText("您的麻辣号为" + Constants.myInfo.getMalaluntan_id() + "，密码为" + Constants.myInfo.getPassword() +"，建议您尽快修改密码。");
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				new AlertDialog.Builder(WeiboInfoAdd.this)
				.setView(tv)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MainSocketClient.getInstance().sendMsg(IMRequestFactory.createForegroundRunRequestMessage());
								startService(new Intent(WeiboInfoAdd.this, MiduService.class));
								Intent it = new Intent(WeiboInfoAdd.this,
										ThirdpartyFriend.class);
								Bundle bdtf = new Bundle();
								bdtf.putByte("fromLogin",
										ThirdpartyLoading.THIRDPARTY_FROM_LOAGIN);
								bdtf.putInt("thirdparty_id",
										Constants.myInfo.getThirdparty_id());
								bdtf.putString("thirdparty_uid",
										Constants.myInfo.getThirdparty_uid());
								bdtf.putString("access_token", access_token);
								bdtf.putString("expires_in", expires_in);
								it.putExtras(bdtf);
								startActivity(it);
								finish();
							}
						}).show();
			} else {
				Util.unConfirmMsg(WeiboInfoAdd.this, result);
			}
			// These run on both branches, so on success the button is re-enabled and the progress
			// dialog closed while the account dialog is still open.
			regbt.setEnabled(true);
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}

	}

}
