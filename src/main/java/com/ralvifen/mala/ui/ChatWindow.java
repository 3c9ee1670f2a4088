/*
 * Chat screen for one friend or one group, chosen by the "friend" or "group" parcelable extra,
 * with talk_type 0 for a friend and 1 for a group deciding which id every step uses. Each outgoing
 * text, picture, audio or location message is first written to the local talk_content table
 * through DBUtils.addMsg with status 0, then sent through the shared MainSocketClient, and then
 * CheckSendStatusTask marks it -1 after 60 s if it is still 0. The list is rebuilt from the
 * database on the main thread: refresh(RECORDBT) sets refresh_b, the 2 s mRunnable loop sees the
 * flag and posts RECORDBT to mHandler, and the handler reloads rows and inserts time-label rows.
 * socketClient.setTalking marks this conversation as the open one from init until onDestroy.
 */
package com.ralvifen.mala.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.attrs.ImageViewCareIME;
import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.adapter.PaopaoAdapter;
import com.ralvifen.mala.ui.baidumap.LocationBaidu;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.ui.group.MyGroupInfo;
import com.ralvifen.mala.ui.option.BlackList;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.torvevel.business.im.server.message.AbstractIMMessage;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Acts as the click listener for every button and popup item on the screen, and receives emoji
 * grid clicks and emoji backspace clicks, which edit msg_et.
 */
public class ChatWindow extends BaseActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	TextView name_tv;
	TextView status_tv;
	Button recordbt;
	ImageButton chatmorebt;
	ImageButton uinfobt;
	ImageButton historybt;
	ImageButton emobt;
	ImageButton sendbt;
	ImageView head;
	ImageView speakbt;
	private Context myContext;
	PopupWindow emopw;
	/**
	 * True while the text input row is shown, false while the hold-to-record button replaces it;
	 * the speak button toggles it.
	 */
	Boolean speakbt_b = true;
	/**
	 * True only between ACTION_DOWN and ACTION_UP on the record button, so the SPEAK message
	 * posted by start() opens the popup only if the button is still held.
	 */
	Boolean speakbtshow_b = false;
	UserFriend friend;
	MyGroup mygroup;
	PaopaoAdapter paopaoAdaper;
	/**
	 * Backing list of the adapter; besides database rows it holds synthetic time-label rows
	 * (direct 2), so its positions do not match database rows.
	 */
	ArrayList<ChatDetail> chatlist = new ArrayList<ChatDetail>();
	EditText msg_et;
	String inputtext;
	PopupWindow pw;
	/**
	 * Position saved by the long-click listener and read by the context-menu builder, which
	 * receives no position itself.
	 */
	int pos;
	PopupWindow rpw;
	MediaRecorder mRecorder;
	File myRecAudioFile;
	ListView paopaolist;
	String showstatus = "";
	public static final byte SPEAK = 6;
	public static final byte RECORDBT = 4;
	ImageViewCareIME ivi;
	/**
	 * Static; when true, the next RECORDBT refresh scrolls the list to its last row and clears the
	 * flag. onCreate sets it.
	 */
	public static boolean pappaotobottom;
	/**
	 * Starts at -1; the name handler and both send paths compare it with 0 and 3, and at 3 a
	 * successful send closes the screen.
	 */
	byte from = -1;
	LinearLayout msg_content;
	FrameLayout emowindow;
	ImageView emoiv;
	/**
	 * 0 for a friend chat, 1 for a group chat; also prefixed to the id to form talk_id, e.g.
	 * talk_type 0 and id "123" give "0123".
	 */
	int talk_type = 0;
	String user_id;
	Thread th;
	/**
	 * Start time returned by start(); ACTION_UP subtracts it to get the press length in ms.
	 */
	long startrecord;
	/**
	 * Static; the text watcher sets it to true on any edit and starttype holds that edit's time.
	 */
	public static boolean typing;
	// 定义选择图片的常量
	private int SELECT_PICTURE = 0;
	// 定义拍照的常量
	private int TAKE_PICTURE = 1;
	// 定义截图的常量
	private int CROP_PICTURE = 2;

	/**
	 * What codes that GetDataTask posts to mHandler while it waits for a location fix.
	 */
	private final byte GET_LOCATION = 15;
	private final byte GET_LOCATION_FAIL = 16;
	private final byte GET_LAST_LOCATION = 17;
	public boolean iswriting = false;
	private LocationBaidu mLocationBaidu = null;

	// 黑名单操作使用的
	int action;
	/**
	 * Together with action, chosen in the history menu and read by ToBlackTask: relation 4 with
	 * action 1 adds the friend to the black list, with action 2 removes it.
	 */
	int relation;

	public static final byte REFRESH_TYPE_HEAD = 2;
	public static final byte hzecolor = 7;
	public static final byte hidestart = 9;
	public static final byte showstart = 8;
	public static long starttype;
	TextView hez;
	/**
	 * Path of the large compressed picture written in onActivityResult; sendPicSocket reads it
	 * later on a background thread.
	 */
	String bigpiclocalurl;
	String audiolocalurl;
	byte[] audiolocalcontent;
	/**
	 * Audio length in whole seconds, set on ACTION_UP before sendrecord and read by
	 * sendAudioSocket.
	 */
	int audiolocaltime;
	final static public byte MESSAGE = 3;
	private MainSocketClient socketClient;
	/**
	 * Whether the emoji panel is visible; the emoji button toggles it and the back key hides it
	 * first.
	 */
	boolean emoindeed = false;

	/**
	 * Teardown runs in reverse of setup: release the open-conversation mark, undo the receiver
	 * registered for friend chats, and stop the refresh loop.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 窗口关了, 这个人的消息不再算已读
		socketClient.setTalking(null);
		// statusReceiver is registered only by the online-status task, which is started only when
		// talk_type is not 1, so group chats must skip unregistering.
		if (talk_type != 1) {
			unregisterReceiver(statusReceiver);
		}
		// Without this the 2 s runnable would keep re-posting itself after the activity is gone.
		mHander.removeCallbacks(mRunnable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		socketClient = MainSocketClient.getInstance();
		// Must run before init(): it requests the custom title before setContentView and creates
		// otlistener and mProgressDlg, which init and the tasks use.
		this.setTitle("聊天窗口", this, R.layout.chatwindle_title, R.layout.chatwindow);
		mLocationBaidu = LocationBaidu.getLocationbadu();
		myContext = this;
		// While true, RECORDBT refreshes keep chatwindow_num at its start value of 100.
		firstin = true;
		init();
		// Makes the first list load scroll to the newest row.
		pappaotobottom = true;
		// The online-status task waits for the login, so it runs on the pool, not ahead of the
		// other tasks on the serial executor.
		if (talk_type != 1)
			new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		else
			new DismissTask().execute();
	}

	/**
	 * RECORDBT only sets refresh_b, and mRunnable turns that into a reload within 2 s; 5 and 10 go
	 * straight to mHandler to show the typing text or reload the name.
	 */
	public void refresh(byte type) {
		try {
			if (type == RECORDBT) {
				new Thread(new Runnable() {
					public void run() {
						// Set from a new thread; mRunnable reads and clears it on the main thread.
						refresh_b = true;
					}
				}).start();
			} else if (type == 5) {
				MalaLog.e("ChatWindow refresh typing start.....");
				Util.setMsg(mHandler, "info", null, 5);
			} else if (type == 10) {
				MalaLog.e("ChatWindow refresh name start.....");
				Util.setMsg(mHandler, "info", null, 10);

			}
		} catch (Exception e) {
			MalaLog.e("chat windows " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * A touch that reaches the activity closes the "more" popup and forgets it, so the next open
	 * builds a new one.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			pw = null;
		}
		return super.onTouchEvent(event);
	}

	public void onClick(View v) {
		int id = v.getId();
		// Sending, taking a photo and picking a picture are refused until login_midu is 2;
		// location and the other buttons are not gated here.
		if (Constants.login_midu != 2 && (id == R.id.send_bt || id == R.id.photo || id == R.id.select)) {
			Util.unConfirmMsg(this, "正在连接网络,请稍候...");
		} else {
			switch (id) {
			case R.id.select:
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					pw = null;
				}
				// The message id is made before the picker opens so onActivityResult can name the
				// image files with it and sendPicSocket can reuse it.
				msgid = Util.getMessageId(Constants.myInfo.getUser_id());
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_PICTURE);
				break;
			case R.id.photo:
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					pw = null;
				}
				try {
					msgid = Util.getMessageId(Constants.myInfo.getUser_id());
					Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
					// The camera writes the full-size image to camera.png in external storage;
					// onActivityResult reads and then deletes that same file.
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.png")));
					startActivityForResult(i, TAKE_PICTURE);
				} catch (Exception e1) {
					MalaLog.e("midu", e1.getMessage());
				}
				break;
			case R.id.location_rl:
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					pw = null;
				}
				// The location row is stored at once with the friend's coordinates, or 0.0 for a
				// group; GetDataTask later overwrites them with the found fix.
				msgid = Util.getMessageId(Constants.myInfo.getUser_id());
				String tid = null;
				double longtitude = 0.0d;
				double latitude = 0.0d;
				if (friend != null) {
					tid = friend.getUser_id();
					longtitude = friend.getLongtitude();
					latitude = friend.getLatitude();
				} else if (mygroup != null) {
					tid = mygroup.getId();
					mygroup.getId();
					mygroup.getTheme();
				}
				ChatDetail cd = new ChatDetail();
				cd.setDirect(0);
				// int plus String concatenates, e.g. talk_type 1 and group id "88" give talk_id
				// "188".
				cd.setTalk_id(talk_type + tid);
				cd.setContent_id(msgid);
				cd.setSendstatus((byte) 0);
				// Content types used here: 0 text, 1 picture, 2 audio, 4 location.
				cd.setCont_type((byte) 4);
				cd.setSmail_file("");
				cd.setLarge_file("");
				cd.setUser_id(tid);
				cd.setContent("位置");
				cd.setLongitude(longtitude);
				cd.setLatitude(latitude);
				DBUtils.addMsg(this, cd, tid, false, "", Util.getDBDateString(new Date()), "", Constants.myInfo.getMobile(),Constants.myInfo.getNickname());

				// Task type 0 waits up to 60 s for a fix, then updates this row, sends it and
				// fetches the map picture; on the serial executor it runs after tasks already
				// queued there.
				new GetDataTask().execute(0);
				break;
			case R.id.uinfo:
				if (talk_type == 1) {
					Intent intent1 = new Intent(this, MyGroupInfo.class);
					intent1.putExtra("mygroup", mygroup);
					startActivity(intent1);
				} else
					Util.toUserInfo(this, friend);
				break;
			case R.id.history:
				if (talk_type == 1) {
					// Group menu: 0 opens history, 1 asks to clear the chat, 2 falls to default
					// and does nothing.
					new AlertDialog.Builder(this).setTitle("提示").setItems(new String[] { "历史记录", "清空聊天", "取消" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case 0:
								Intent intent = new Intent(ChatWindow.this, ChatHistory.class);
								intent.putExtra("friend", friend);
								intent.putExtra("group", mygroup);
								startActivity(intent);
								break;
							case 1:

								new AlertDialog.Builder(ChatWindow.this).setIcon(R.drawable.icon).setMessage("确认删除该圈子的所有聊天记录吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										new DeleteTask().execute();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								}).show();
								break;
							default:
							}
						}
					}).show();
				} else {
					String black = "列入黑名单";
					// The second item's label follows the friend's current black-list state, and
					// the handler below uses the same state to pick the action.
					if (friend.getInblack() == 1) {
						black = "取消黑名单";
					}
					new AlertDialog.Builder(this).setTitle("提示").setItems(new String[] { "历史记录", black, "举报该用户", "清空聊天", "取消" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case 0:
								Intent intent = new Intent(ChatWindow.this, ChatHistory.class);
								intent.putExtra("friend", friend);
								startActivity(intent);
								break;
							case 1:
								// relation is 4 in both cases; only action changes, 1 to add and 2
								// to remove.
								if (friend.getInblack() == 0) {
									relation = 4;
									action = 1;
								} else {
									relation = 4;
									action = 2;
								}
								new ToBlackTask().execute();
								break;
							case 2:
								new AlertDialog.Builder(ChatWindow.this).setTitle("举报该用户").setItems(R.array.report_array, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The value array is read by the same index as the label
										// array shown in the dialog, so the two must stay in the
										// same order.
										String[] items = getResources().getStringArray(R.array.report_value_array);
										new ReportTask().execute(friend.getUser_id(), items[which]);
									}
								}).show();
								break;
							case 3:
								new AlertDialog.Builder(ChatWindow.this).setIcon(R.drawable.icon).setMessage("确认删除和所有好友的所有聊天记录吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										new DeleteTask().execute();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								}).show();
								break;
							default:
							}
						}
					}).show();
				}
				break;
			case R.id.chatmore:
				// The soft keyboard is hidden first so the popup is not placed over it.
				InputMethodManager imm = (InputMethodManager) getSystemService(ChatWindow.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					View focus = getCurrentFocus();
					// With no focused view the clicked button's window token is used instead.
					imm.hideSoftInputFromWindow((focus != null ? focus : v).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				RelativeLayout photobt;
				RelativeLayout selectpicbt;
				RelativeLayout location;
				LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(getApplicationContext());
				View contentView = inflater.inflate(R.layout.chatmore, null);
				// 得到popUpWindow, 第二个参数，第三个参数是为调整popUpWindow的大小
				pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dh_qt));
				// Anchored 10 px from the left and 100 px up from the bottom edge of the window.
				pw.showAtLocation((View) findViewById(R.id.chatmore), Gravity.BOTTOM | Gravity.LEFT, 10, 100);// 需要指定Gravity，默认情况是center.
				pw.setFocusable(true);
				pw.setOutsideTouchable(true);
				photobt = (RelativeLayout) contentView.findViewById(R.id.photo);
				// Each popup item routes back into this onClick, where its case dismisses pw
				// before acting.
				photobt.setOnClickListener(this);
				photobt.setOnTouchListener(otlistener);
				selectpicbt = (RelativeLayout) contentView.findViewById(R.id.select);
				selectpicbt.setOnClickListener(this);
				selectpicbt.setOnTouchListener(otlistener);

				location = (RelativeLayout) contentView.findViewById(R.id.location_rl);
				location.setOnClickListener(this);
				location.setOnTouchListener(otlistener);
				break;
			case R.id.emo:
				if(!emoindeed){
					emowindow.setVisibility(View.VISIBLE);
					emoindeed = true;
				}else{
					emowindow.setVisibility(View.GONE);
					emoindeed = false;
				}
				break;

			case R.id.send_bt:
				// Empty or null text is ignored inside sendtext.
				String content = msg_et.getText().toString();
				sendtext(content);
				break;
			case R.id.speak_bt:
				// Swaps between the text row and the record button and updates the speak button
				// icon to match.
				if (speakbt_b) {
					speakbt_b = false;
					speakbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_publish_keyboard));
					msg_content.setVisibility(View.GONE);
					recordbt.setVisibility(View.VISIBLE);
				} else {
					speakbt_b = true;
					speakbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_chat_audio_normal));
					msg_content.setVisibility(View.VISIBLE);
					recordbt.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * Builds a picture message from the picker or camera result; any exception ends the method
	 * with nothing stored or shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			if (resultCode == RESULT_OK) {
				Bitmap b = null;

				// 判断是否是从图库调用的
				if (requestCode == SELECT_PICTURE) {
					// 得到Uri并根据Uri得到bitmap
					Uri selectedImage = data.getData();
					InputStream imageStream;
					imageStream = getContentResolver().openInputStream(selectedImage);
					b = BitmapFactory.decodeStream(imageStream);
					MalaLog.e("select pic size[w=" + b.getWidth() + ",h=" + b.getHeight() + "]");
				}
				// 判断是否从照相机调用的
				else if (requestCode == TAKE_PICTURE) {
					// 从照相机调用的单独处理
					File fi = new File(Environment.getExternalStorageDirectory(), "camera.png");
					Uri uri;
					try {
						// insertImage copies camera.png into the media store and returns a content
						// URI string, which is then decoded; the temporary file is deleted
						// afterwards.
						uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), fi.getAbsolutePath(), null, null));
						InputStream imageStream;
						imageStream = getContentResolver().openInputStream(uri);
						b = BitmapFactory.decodeStream(imageStream);
						fi.delete();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					MalaLog.e("photo pic size[w=" + b.getWidth() + ",h=" + b.getHeight() + "]");
				}
				// From here the picture path matches the location path: same id and coordinates
				// choice, then a database row, then a background send.
				if (b != null) {
					String id = null;
					double longtitude = 0.0d;
					double latitude = 0.0d;
					if (friend != null) {
						id = friend.getUser_id();
						longtitude = friend.getLongtitude();
						latitude = friend.getLatitude();
					} else if (mygroup != null) {
						id = mygroup.getId();
						mygroup.getId();
						mygroup.getTheme();
					}

					// Large and small files are named from the same id and msgid, so both belong
					// to one message row.
					bigpiclocalurl = Util.getPicName_talk_pic(this, id, msgid, "big", false);
					Bitmap bmb = Util.compressImage(b, bigpiclocalurl, 600, 100);
					MalaLog.e("compress big size[w=" + bmb.getWidth() + ",h=" + bmb.getHeight() + "]");

					String smalpiclocalurl = Util.getPicName_talk_pic(this, id, msgid, "small", false);
					Bitmap bms = Util.compressImage(b, smalpiclocalurl, 80, 99);
					MalaLog.e("compress small size[w=" + bms.getWidth() + ",h=" + bms.getHeight() + "]");

					ChatDetail cd = new ChatDetail();
					cd.setDirect(0);
					cd.setTalk_id(talk_type + id);
					cd.setContent_id(msgid);
					cd.setSendstatus((byte) 0);
					cd.setCont_type((byte) 1);
					cd.setSmail_file(smalpiclocalurl);
					cd.setLarge_file(bigpiclocalurl);
					cd.setUser_id(id);
					cd.setContent("图片");
					cd.setLongitude(longtitude);
					cd.setLatitude(latitude);
					DBUtils.addMsg(this, cd, id, false, "", Util.getDBDateString(new Date()), "", Constants.myInfo.getMobile(),Constants.myInfo.getNickname());
					// Task type 2 sends the large file through the socket off the main thread.
					new GetDataTask().execute(2);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when "BRAND/PRODUCT/DEVICE" of this device equals one of the six listed
	 * strings, e.g. an emulator reporting generic/sdk/generic.
	 */
	public boolean hasImageCaptureBug() {
		// list of known devices that have the bug 判断设备是否有这个BUG
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");

		return devices.contains(Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE);

	}

	private void init() {
		// Resets the adapter's static play position so no row starts out marked as playing.
		PaopaoAdapter.playPos = -1;
		// A friend extra wins if both extras are present; with neither, talk_type stays 0 and
		// friend is null.
		friend = getIntent().getParcelableExtra("friend");
		mygroup = getIntent().getParcelableExtra("group");
		emowindow =(FrameLayout)findViewById(R.id.emowindow);
		head = (ImageView) this.findViewById(R.id.head);
		head.setOnClickListener(this);
		name_tv = (TextView) this.findViewById(R.id.name);
		name_tv.setOnClickListener(this);
		status_tv = (TextView) this.findViewById(R.id.status);
		if (Constants.login_midu != 2)
			status_tv.setText("正在连接网络...");

		historybt = (ImageButton) findViewById(R.id.history);
		historybt.setOnClickListener(this);
		historybt.setOnTouchListener(otlistener);

		uinfobt = (ImageButton) findViewById(R.id.uinfo);
		uinfobt.setOnClickListener(this);
		uinfobt.setOnTouchListener(otlistener);
		if (friend != null) {
			talk_type = 0;
			// Marks this conversation as open on the socket client until onDestroy clears it.
			socketClient.setTalking(friend.getUser_id() + "");

			String headdyt = friend.getPortrait_url_local();
			// Falls back to the default head image when there is no local path or the local file
			// gives no bitmap.
			if (!Util.isNull(headdyt)) {
				Bitmap bm = Util.getLocalPic(headdyt, false, friend.getPortrait_url());
				if (bm != null) {
					head.setBackgroundDrawable(new BitmapDrawable(bm));
				} else {
					head.setBackgroundResource(R.drawable.friend_normal);
				}
			} else {
				head.setBackgroundResource(R.drawable.friend_normal);
			}
			name_tv.setText(friend.getName());
		} else if (mygroup != null) {
			talk_type = 1;
			socketClient.setTalking(mygroup.getId() + "");
			String headdyt = mygroup.getHead_url_local();
			if (!Util.isNull(headdyt)) {
				Bitmap bm = Util.getLocalPic(headdyt, false, mygroup.getHead_url());
				if (bm != null) {
					head.setBackgroundDrawable(new BitmapDrawable(bm));
				} else {
					head.setBackgroundResource(R.drawable.friend_normal);
				}
			} else {
				head.setBackgroundResource(R.drawable.friend_normal);
			}
			name_tv.setText(mygroup.getTheme());
		}
		paopaolist = (ListView) findViewById(R.id.paopaolist);
		chatlist.clear();
		// The adapter keeps a reference to chatlist, so every later refresh edits that list in
		// place and calls notifyDataSetChanged.
		paopaoAdaper = new PaopaoAdapter(this, chatlist, talk_type);
		paopaolist.setAdapter(paopaoAdaper);
		paopaolist.setCacheColorHint(0);
		paopaolist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false lets the long press go on to open the context menu, which reads
				// this position.
				pos = position;
				return false;
			}
		});

		paopaolist.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Delete is always offered; text rows add copy and forward, plus resend when
				// status is -1; picture rows add retry unless local_status is 2.
				ChatDetail cd = chatlist.get(pos);
				menu.setHeaderTitle("标记");
				menu.add(0, R.id.delete, 0, "删除");
				if (cd.getCont_type() == 0) {
					menu.add(0, R.id.copy, 1, "复制");
					menu.add(0, R.id.forword, 1, "转发");
					if (cd.getSendstatus() == -1) {
						menu.add(0, R.id.resend, 1, "重新发送");
					}
				} else if (cd.getCont_type() == 1 && cd.getLocal_status() != 2) {
					menu.add(0, R.id.retry, 2, "重试");
				}
			};
		});
		chatmorebt = (ImageButton) findViewById(R.id.chatmore);
		chatmorebt.setOnClickListener(this);
		chatmorebt.setOnTouchListener(otlistener);

		emobt = (ImageButton) findViewById(R.id.emo);
		emobt.setOnClickListener(this);

		msg_et = (EditText) this.findViewById(R.id.msg_ev);
		msg_et.requestFocus();
		// Any editor action, not only send, triggers onClick on the send button and so goes
		// through the same login check and sendtext.
		msg_et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				onClick(sendbt);
				Log.d("WEI", "Receive ime : IME_ACTION_SEND ");
				return false;
			}

		});
		msg_et.addTextChangedListener(new TextWatcherAdapter() {
			long time;

			int textLen = 0;

			@Override
			public void afterTextChanged(Editable s) {
				MalaLog.e("afterTextChanged=" + s);
				time = System.currentTimeMillis();
				if (s.length() == 0 && textLen != 0) {
					sendbt.setImageResource(R.drawable.send);
				} else if (s.length() != 0 && textLen == 0) {
					sendbt.setImageResource(R.drawable.send_blue);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				MalaLog.e("beforeTextChanged=" + s);
				textLen = s.length();

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				MalaLog.e("onTextChanged=" + s);
				// Every edit refreshes the typing time and sets the static typing flag.
				starttype = System.currentTimeMillis();
				if (!typing) {
					typing = true;
				}
				// A non-empty field shows the send button in place of the speak button, and an
				// empty one restores the speak button.
				if (!msg_et.getText().toString().equals("")) {
					speakbt.setVisibility(View.GONE);
					sendbt.setVisibility(View.VISIBLE);
				} else {
					sendbt.setVisibility(View.GONE);
					speakbt.setVisibility(View.VISIBLE);
				}
			}
		});
		speakbt = (ImageView) this.findViewById(R.id.speak_bt);
		speakbt.setOnClickListener(this);
		sendbt = (ImageButton) findViewById(R.id.send_bt);
		sendbt.setOnClickListener(this);
		msg_content = (LinearLayout) findViewById(R.id.msg_content);
		recordbt = (Button) findViewById(R.id.start);
		recordbt.setText("长按开始讲话");
		// Press-and-hold recording: ACTION_DOWN starts the recorder and ACTION_UP stops it and
		// sends; returning false leaves the button's own touch handling in place.
		recordbt.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (Constants.login_midu != 2) {
					Util.unConfirmMsg(myContext, "正在连接网络,请稍候...");
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					speakbtshow_b = true;
					recordbt.setText("松开录制完成");
					startrecord = start();
					break;
				case MotionEvent.ACTION_UP:
					speakbtshow_b = false;
					recordbt.setText("长按开始讲话");
					long end = System.currentTimeMillis();
					// A press of 1000 ms or less only shows the warning; stop() still runs so the
					// recorder is released.
					if ((end - startrecord) <= 1000) {
						Util.setMsg(mHandler, "info", "录音时间太短（小于1秒），请重新录制！", MESSAGE);
					}
					stop();
					audiolocalcontent = Util.getLocalFile(myRecAudioFile);
					if (end - startrecord > 1000 && audiolocalcontent != null && myRecAudioFile!=null) {
						// Duration is rounded to whole seconds, e.g. 2340 ms gives 2.34, formatted
						// to 2.3, and setScale(0, 4) (half-up) gives "2".
						float rd = Util.getFormatNumber((end - startrecord) / 1000f, "#.#");
						String tm = new BigDecimal(rd).setScale(0, 4).toString();
						audiolocaltime = Util.toInt(tm);
						sendrecord(audiolocalcontent, myRecAudioFile.getName(), audiolocaltime);
					}
					// Closes the recording popup that recordbtshow stored in pw.
					if (pw != null && pw.isShowing()) {
						pw.dismiss();
						pw = null;
					}
					break;
				}
				return false;
			}
		});
		typing = false;
		// The keyboard starts hidden and the window resizes instead of being covered when it
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ivi = (ImageViewCareIME) findViewById(R.id.imageViewCareIME);
		ivi.setmHandler(mHandler);
		// Starts the 2 s refresh loop, which runs until onDestroy removes it.
		mHander.post(mRunnable);
	}

	/**
	 * Creates a recorder only when none is active, so a second ACTION_DOWN during a recording does
	 * not start another; it returns the current time even if setup fails.
	 */
	public long start() {
		try {
			if (mRecorder == null) {
				File file = new File(Util.getSdcardDir(this) + "record");
				if (!file.exists()) {
					file.mkdirs();
				}
				String msgid = Util.getMessageId(Constants.myInfo.getUser_id());
				// The file name starts with a new message id and ends in .aac, inside the record
				// folder under the app's storage directory.
				myRecAudioFile = File.createTempFile(msgid, ".aac", file);
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
				mRecorder.prepare();
				mRecorder.start();
				// Asks the main thread to show the recording popup, which appears only if the
				// button is still held.
				Util.setMsg(mHandler, "info", null, SPEAK);
			}
		} catch (Exception e) {
			Log.e("midu", "recode error=" + e.toString());
		}
		return System.currentTimeMillis();
	}

	public void stop() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet, as after a very short press; the
			// recorder is still released, so the next press starts a new one.
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Shows the recording popup centred over the given view and keeps it in pw so ACTION_UP closes
	 * it.
	 */
	private void recordbtshow(View v) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View iv = inflater.inflate(R.layout.speak_pop, null);
		hez = (TextView) iv.findViewById(R.id.pinglu);
		hez.setHeight(height);
		hez.setWidth(51);
		hez.setBackgroundColor(Color.argb(60, 0, 0, 0));
		iv.setBackgroundResource(R.drawable.speak);
		pw = new PopupWindow(iv);
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sWidth = dm.widthPixels / 2;
		// The popup is resized to a square of half the screen width, e.g. 720 px wide gives 360 by
		// 360, at vertical offset y.
		pw.update(0, y, sWidth, sWidth);
	}

	/**
	 * Set by refresh(RECORDBT) from another thread and cleared by mRunnable when it queues a
	 * reload.
	 */
	private Boolean refresh_b = false;

	/**
	 * 上下文菜单处理：删除、重试、复制、转发、重新发送
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu position indexes chatlist, which includes time-label rows, so it matches the
		// row the user pressed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = info.position;
		ChatDetail cd = null;
		// A negative position leaves cd null.
		if (pos >= 0)
			cd = chatlist.get(pos);
		switch (item.getItemId()) {
		case R.id.delete:
			DBUtils.delete_talkcontent(this, cd.getContent_id(), false);
			break;
		case R.id.retry:
			// sqlString quotes and escapes the id before it goes into the SQL text.
			String sql = ("update talk_content set local_status=1 where cont_id=" + sqlString(cd.getContent_id()));
			DBUtils.operateSql(sql, this, true);
			break;
		case R.id.copy:
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(cd.getContent());
			break;
		case R.id.forword:
			cd.getContent();
			// Hands only the message id to the friend picker, with from 7 marking it as a forward.
			Intent intent = new Intent(this, Friend_main.class);
			Bundle b = new Bundle();
			b.putInt("from", 7);
			b.putString("messageid", cd.getContent_id());
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.resend:
			// The row goes back to status 0 before resending, so the 60 s check can again mark it
			// -1 if no confirmation arrives.
			DBUtils.updateMsgStatus(cd.getContent_id(), (byte) 0, this);
			AbstractIMMessage msgs;
			msgs = IMRequestFactory.createResendMessage(cd, this);
			socketClient.sendMsg(msgs);
			new CheckSendStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msgs.getMessageId());
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Any key while the emoji panel is open just closes the panel and consumes the event;
	 * otherwise the record popup is cleared and default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MalaLog.e(" Chat.................onKeyDown");
		boolean z;
		if(emoindeed){
			emoindeed = false;
			emowindow.setVisibility(View.GONE);
			z = true;
		}else{
			recordpopclean();
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	private void recordpopclean() {
		try {
			if (rpw != null) {
				rpw.dismiss();
				rpw = null;
			}
		} catch (Exception e) {
			MalaLog.e("ChatWindow.recordpopclean error=" + e.toString());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// Orientation 1 is portrait and 2 landscape; both are passed to ivi, other values are
		// ignored.
		if (config.orientation == 1) {
			ivi.setOrientation(config.orientation);
			MalaLog.e("onConfigurationChanged2 [" + config.orientation + "]");
		}
		if (config.orientation == 2) {
			ivi.setOrientation(config.orientation);
			MalaLog.e("onConfigurationChanged1 [" + config.orientation + "]");
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (from != 1 && from != 0) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the socket client the chat screen is in front again.
		socketClient.setPause(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the screen as not in front, stops any playing audio and sets local_status 1 on the
		// row that was playing.
		socketClient.setPause(true);
		Util.stopMusic(PaopaoAdapter.mp, this);
		// The range check keeps a stale play position from indexing past the list after it shrank.
		if (PaopaoAdapter.playPos >= 0 && PaopaoAdapter.playPos < chatlist.size()) {
			ChatDetail cd = chatlist.get(PaopaoAdapter.playPos);
			if (cd != null) {
				String sql = ("update talk_content set local_status=1 where cont_id=" + sqlString(cd.getContent_id()));
				DBUtils.operateSql(sql, this, true);
			}
		}
		Util.stopMusic(PaopaoAdapter.mp, this);
		if (PaopaoAdapter.playPos >= 0 && PaopaoAdapter.playPos < chatlist.size()) {
			ChatDetail cd = chatlist.get(PaopaoAdapter.playPos);
			if (cd != null) {
				String sql = ("update talk_content set local_status=1 where cont_id=" + sqlString(cd.getContent_id()));
				DBUtils.operateSql(sql, this, true);
			}
		}
		MalaLog.e("onPause-------------");
	}

	/**
	 * String.valueOf turns null into the text "null"; sqlEscapeString then adds single quotes and
	 * doubles inner ones, e.g. a'b becomes 'a''b'.
	 */
	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Most rows asked from the database on each RECORDBT refresh.
	 */
	private int chatwindow_num = 100;
	private boolean firstin = true;

	/**
	 * Minute of day of the last time label, kept across refreshes.
	 */
	private int btime;
	int y = 0;
	/**
	 * Height of the bar inside the recording popup; y is that popup's vertical offset.
	 */
	int height = 101;

	/**
	 * Stores an audio row and sends it at once on the calling thread; audiolocalurl and msgid are
	 * set first because sendAudioSocket reads both fields.
	 */
	private void sendrecord(byte[] content, String filename, int record_duration) {
		if (content != null) {
			// A fresh id, so the audio message id differs from the temp file name made in start().
			msgid = Util.getMessageId(Constants.myInfo.getUser_id());
			String tid = null;
			double longtitude = 0.0d;
			double latitude = 0.0d;
			if (friend != null) {
				tid = friend.getUser_id();
				longtitude = friend.getLongtitude();
				latitude = friend.getLatitude();
			} else if (mygroup != null) {
				tid = mygroup.getId();
				mygroup.getId();
				mygroup.getTheme();
			}
			audiolocalurl = myRecAudioFile.getAbsolutePath();
			ChatDetail cd = new ChatDetail();
			cd.setDirect(0);
			cd.setTalk_id(talk_type + tid);
			cd.setContent_id(msgid);
			cd.setSendstatus((byte) 0);
			cd.setCont_type((byte) 2);
			cd.setSmail_file(audiolocalurl);
			cd.setLarge_file(audiolocalurl);
			cd.setRecord_duration(record_duration);
			cd.setUser_id(tid);
			cd.setContent("音频");
			cd.setLongitude(longtitude);
			cd.setLatitude(latitude);
			DBUtils.addMsg(this, cd, tid, false, "", Util.getDBDateString(new Date()), "", Constants.myInfo.getMobile(),Constants.myInfo.getNickname());
			sendAudioSocket();
			if (from == 3) {
				recordpopclean();
				this.finish();
			}
		}
	}

	/**
	 * Builds the message first so its id can be the row's content_id, letting the later
	 * confirmation and the 60 s check find the same row.
	 */
	private void sendtext(String content) {
		if (!Util.isNull(content)) {
			String id = null;
			double longtitude = 0.0d;
			double latitude = 0.0d;
			String groupid = "";
			String grouopname = "";
			if (friend != null) {
				id = friend.getUser_id();
				longtitude = friend.getLongtitude();
				latitude = friend.getLatitude();
			} else if (mygroup != null) {
				id = mygroup.getId();
				groupid = mygroup.getId();
				grouopname = mygroup.getTheme();
			}
			// Without a friend or group id nothing is stored or sent and the input is kept.
			if (!Util.isNull(id)) {
				AbstractIMMessage msg;
				msg = IMRequestFactory.createTextMessage(id, content, talk_type, groupid, grouopname);
				ChatDetail cd = new ChatDetail();
				cd.setDirect(0);
				cd.setTalk_id(talk_type + id);
				cd.setContent_id(msg.getMessageId());
				cd.setSendstatus((byte) 0);
				cd.setCont_type((byte) 0);
				cd.setUser_id(id);
				cd.setContent(content);
				cd.setLongitude(longtitude);
				cd.setLatitude(latitude);
				DBUtils.addMsg(this, cd, id, false, "", Util.getDBDateString(new Date()), "", Constants.myInfo.getMobile(),Constants.myInfo.getNickname());
				MalaLog.e("sendMsg cont_id=" + msg.getMessageId());
				socketClient.sendMsg(msg);
				// 仍处于待发送状态的消息标记为发送失败
				new CheckSendStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg.getMessageId());
				MalaLog.e("send msgid=", msg.getMessageId());

				if (msg_et != null) {
					// Clearing the field fires the text watcher, which puts the speak button back.
					msg_et.setText("");
				}
				if (from == 3) {
					recordpopclean();
					this.finish();
				}
			}

		}
	}

	/**
	 * Sends the large picture saved in onActivityResult, using the msgid set when the picker or
	 * camera was opened.
	 */
	private void sendPicSocket() {
		File piclocal = new File(bigpiclocalurl);
		String id = null;
		String groupid = "";
		String grouopname = "";
		if (friend != null) {
			id = friend.getUser_id();
			friend.getLongtitude();
			friend.getLatitude();
		} else if (mygroup != null) {
			id = mygroup.getId();
			groupid = mygroup.getId();
			grouopname = mygroup.getTheme();
		}
		AbstractIMMessage msg;
		msg = IMRequestFactory.createPictureMessage(id, piclocal, "1", this, piclocal.getName(), talk_type, msgid, groupid, grouopname);
		socketClient.sendMsg(msg);
		new CheckSendStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg.getMessageId());
	}

	/**
	 * Reads audiolocalurl, audiolocaltime and msgid from fields set by sendrecord.
	 */
	private void sendAudioSocket() {
		File audiolocal = new File(audiolocalurl);
		String id = null;
		String groupid = "";
		String grouopname = "";
		if (friend != null) {
			id = friend.getUser_id();
			friend.getLongtitude();
			friend.getLatitude();
		} else if (mygroup != null) {
			id = mygroup.getId();
			groupid = mygroup.getId();
			grouopname = mygroup.getTheme();
		}
		AbstractIMMessage msg;
		msg = IMRequestFactory.createAudioMessage(id, audiolocal, "1", this, audiolocal.getName(), audiolocaltime, talk_type, msgid, groupid, grouopname);
		socketClient.sendMsg(msg);
		new CheckSendStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg.getMessageId());
	}

	/**
	 * Sends the location message for msgid; the row's coordinates were already updated by the
	 * location task.
	 */
	private void sendPositionSocket() {

		String id = null;
		String groupid = "";
		String groupname = "";
		if (friend != null) {
			id = friend.getUser_id();
			friend.getLongtitude();
			friend.getLatitude();
		} else if (mygroup != null) {
			id = mygroup.getId();
			groupid = mygroup.getId();
			groupname = mygroup.getTheme();
		}
		AbstractIMMessage msg;
		msg = IMRequestFactory.createLocationMessage(id, this, talk_type, msgid, groupid, groupname);
		socketClient.sendMsg(msg);
		new CheckSendStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg.getMessageId());
	}
	/**
	 * Requests the map picture for the coordinates found by the location task and passes msgid so
	 * the result belongs to that message.
	 */
	private void getLocationPicHttp(){
		String id = null;
		if (friend != null) {
			id = friend.getUser_id();
			friend.getLongtitude();
			friend.getLatitude();
		} else if (mygroup != null) {
			id = mygroup.getId();
			mygroup.getId();
			mygroup.getTheme();
		}
		Info.getLocationPic(NetConn.getLocationPic(Common.longtitude, Common.latitude), this, Constants.myInfo.getUser_id(), id, msgid, socketClient,null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen starts a reload is requested, so returning to it shows new rows
		// within 2 s.
		refresh(RECORDBT);
	}

	@Override
	public void setTitle(String title, Activity act, int titleid, int viewid) {
		// A custom title must be requested before setContentView, so this order is required; a
		// titleid of -1 uses the common title layout.
		act.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (viewid != -1)
			act.setContentView(viewid);
		if (titleid == -1)
			act.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		else
			act.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleid);
		if (!Util.isNull(title)) {
			TextView t = (TextView) act.findViewById(R.id.title);
			if (t != null) {
				t.setText(title);
				t.setTextSize(20);
			}
		}
		// The loading dialog is made here once and shared by ReportTask and ToBlackTask.
		mProgressDlg = Util.createLoadingDialog(this, "加载中...");
		// Touch listener shared by several buttons to highlight them while pressed; returning
		// false lets the click still fire.
		otlistener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(R.color.button_click));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(getResources().getColor(R.color.transparent));
				}
				return false;
			}
		};
	}
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Inserts the chosen emoji into msg_et, which also fires the text watcher.
		EmojiconsFragment.input(msg_et, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(msg_et);
	}
	/**
	 * Task codes passed as the single GetDataTask parameter.
	 */
	private final int TASK_TYPE_GETONLINESTATUS = 1;
	private final int TASK_TYPE_GETPIC_HTTP = 0;
	private final int TASK_TYPE_SENDPIC_SOCKET = 2;
	private final int TASK_TYPE_SENDAUDIO_SOCKET = 3;
	
	/**
	 * Runs one background job picked by its parameter and returns that code, or null when the
	 * location lookup fails.
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			switch (params[0]) {
			case TASK_TYPE_GETPIC_HTTP:
				// The lookup is started through the main-thread handler, then this thread polls
				// every 100 ms; 600 polls give about 60 s.
				Util.setMsg(mHandler, "info", null, GET_LOCATION);
				int j = 600;
				while (!mLocationBaidu.isGetjwsuc()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					j--;
					if (j == 0) {// 60秒获取不到经纬度
						boolean suc = false;
						// After the timeout the last known location is used only if both
						// coordinates are non-zero; otherwise the user is told and the task ends
						// without sending.
						if (mLocationBaidu.getmLastLocation() != null) {
							if (mLocationBaidu.getmLastLocation().getLongitude() != 0.0 && mLocationBaidu.getmLastLocation().getLatitude() != 0.0d) {
								Common.longtitude = mLocationBaidu.getmLastLocation().getLongitude();
								Common.latitude = mLocationBaidu.getmLastLocation().getLatitude();
								Util.setMsg(mHandler, "info", null, GET_LAST_LOCATION);
								suc = true;
							}
						}
						if (!suc) {
							Util.setMsg(mHandler, "info", null, GET_LOCATION_FAIL);
							mLocationBaidu.stopgetLocation();
							return null;
						}
						break;
					}
				}
				mLocationBaidu.stopgetLocation();
				// The found coordinates replace the placeholders stored when the location row was
				// created.
				String sqld = "update talk_content set longitude=" + Common.longtitude + ",latitude=" + Common.latitude + " where cont_id=" + sqlString(msgid);
				DBUtils.operateSql(sqld, ChatWindow.this, false);
				sendPositionSocket();
				getLocationPicHttp();//位置url更新
				break;
			case TASK_TYPE_GETONLINESTATUS:
				IntentFilter filter;
				if (talk_type == 0) {
					filter = new IntentFilter();
					// The receiver listens for a broadcast whose action is the friend's user id.
					filter.addAction(friend.getUser_id());
					registerReceiver(statusReceiver, filter);
					// This blocks the background thread in 1 s steps until login_midu becomes 2,
					// or the screen is closed, before the status request is sent.
					while (Constants.login_midu!=2 && !isFinishing()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					socketClient.sendMsg(IMRequestFactory.createFriendOnlineOfflineStatusRequestMessage(friend));
				}
				break;
			case TASK_TYPE_SENDPIC_SOCKET:
				sendPicSocket();
				break;
			case TASK_TYPE_SENDAUDIO_SOCKET:
				sendAudioSocket();
				break;
			}
			return params[0];
		}
	}

	/**
	 * Waits 60 s on the thread pool, so it does not hold up tasks on the serial executor.
	 */
	private class CheckSendStatusTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// 等60秒服务器的发送确认(1641), 同PaopaoAdapter
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
			}
			// "and status=0" leaves alone any row whose status changed in the meantime, so only
			// still-pending messages become -1.
			String sql = "update talk_content set status=-1 where cont_id=" + sqlString(params[0]) + " and status=0";
			DBUtils.operateSql(sql, ChatWindow.this, true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes every row of this conversation that belongs to the current user, looking up its
	 * talk_id first.
	 */
	private class DeleteTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String id;
			if (talk_type == 0)
				id = friend.getUser_id();
			else
				id = mygroup.getId();
			String talk_id = DBUtils.getTalk_id(ChatWindow.this, id);
			String sql = "DELETE FROM talk_content where talk_id=" + sqlString(talk_id) + " and user_id=" + sqlString(Constants.myInfo.getUser_id());

			DBUtils.operateSql(sql, ChatWindow.this, true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts a report for a user id and reason value; "1" means success, any other result is the
	 * text to show.
	 */
	private class ReportTask extends AsyncTask<String, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			// The network is checked on the main thread, and the dialog is shown only then, so
			// onPostExecute dismisses it under the same condition.
			netcan = Util.CheckNetwork(ChatWindow.this);
			if (netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				try {
					Hashtable ha = Info.getDirectData(NetConn.report(params[0], params[1]), ChatWindow.this);
					String status = (String) ha.get("status");
					if (!Util.isNull(status) && status.equals("1")) {
						err = "1";
					} else {
						// A server error text is shown if present; otherwise a generic failure
						// text.
						err = Util.getUnNull(ha.get("error"));
						if (Util.isNull(err)) {
							err = "举报失败，请重试！";
						}
					}
				} catch (Exception e) {
					err = "举报失败，请重试！";
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				Util.unConfirmMsg(ChatWindow.this, "举报成功");
			} else
				Util.unConfirmMsg(ChatWindow.this, result);
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the black-list change for relation and action, then on success updates the database,
	 * the friend object and BlackList's shared map.
	 */
	private class ToBlackTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(ChatWindow.this);
			if (netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				try {
					Hashtable ha = Info.getDirectData(NetConn.addel_noticeorblack(friend.getUser_id(), relation, action), ChatWindow.this);
					String status = (String) ha.get("status");
					if (!Util.isNull(status) && status.equals("1")) {
						err = "1";
					} else {
						err = Util.getUnNull(ha.get("error"));
						if (Util.isNull(err)) {
							err = "操作失败，请重试！";
						}
					}
				} catch (Exception e) {
					err = "操作失败，请重试！";
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				// Action 1 adds: the block state goes to 1 and the friend enters the black-list
				// map.
				if (action == 1) {
					if (relation == 4) {
						DBUtils.updateBlockState(ChatWindow.this, 1, friend.getUser_id());
						friend.setInblack(1);
						BlackList.friendList.put(friend.getUser_id(), friend);
						Util.confirmMsg(ChatWindow.this, friend.getName() + "列入黑名单，你可以在设置-黑名单中解除黑名单", "", "");
					}
					DBUtils.addtoSurrounding(friend, ChatWindow.this, null);// 更新好友状态。
				} else if (action == 2) {
					// Action 2 removes: the block state, the map entry and the surrounding table's
					// isblack flag are all cleared.
					if (relation == 4) {
						DBUtils.updateBlockState(ChatWindow.this, 0, friend.getUser_id());
						friend.setInblack(0);
						BlackList.friendList.remove(friend.getUser_id());
						String sql = "update surrounding set isblack=0 where " + " user_id=" + sqlString(friend.getUser_id());
						DBUtils.operateSql(sql, ChatWindow.this, false);
						Util.confirmMsg(ChatWindow.this, "解除成功", "", "");
					}
				}
			} else
				Util.unConfirmMsg(ChatWindow.this, result);
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Group chats only: checks whether the group still exists and whether the user is still a
	 * member.
	 */
	private class DismissTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// Status 4 from the cached group shows the dissolved notice at once, before the server
			// answer.
			if (mygroup.getGroupstatus() == 4) {
				Util.unConfirmMsg(ChatWindow.this, "该圈子已解散");
			} else {
				mygroup.getJoin();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Replaces mygroup with the server copy; "1" means dissolved and closes the screen,
			// "2" means no longer joined and hides the chatcreat area.
			mygroup = Info.getGroup(mygroup.getId(), ChatWindow.this, mygroup);
			if (mygroup.getGroupstatus() == 4) {
				return "1";
			} else if (mygroup.getJoin() == 0) {
				return "2";
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				finish();
			} else if (result.equals("2")) {
				Util.unConfirmMsg(ChatWindow.this, "你已退出该圈子");
				((RelativeLayout) findViewById(R.id.chatcreat)).setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Any broadcast with the friend's id as action sets the status text to online.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			status_tv.setText("在线");

		}

	};
	private BroadcastReceiver receivemsgReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Util.unConfirmMsg(ChatWindow.this, "收到新消息!");

		}

	};
	byte step = -1;
	/**
	 * Each picture, location or audio flow sets this first, and its later send steps read it back.
	 */
	String msgid = "";
	
	/**
	 * Plain handler that only drives mRunnable; mHandler below handles the what codes.
	 */
	private Handler mHander = new Handler();
	/**
	 * Runs on the main thread and turns what codes into UI work: toasts, name and typing text, the
	 * record popup, list reloads and location requests.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE:
				Bundle bd = msg.getData();
				String str = bd.getString("info");
				Util.unConfirmMsg(ChatWindow.this, str);
				break;
			case 10:
				// Only when from is 0, the name is read from the database with the user id
				// prefixed by "1".
				if (from == 0) {
					String name = DBUtils.getGroupName(ChatWindow.this, "1" + friend.getUser_id());
					name_tv.setText(Util.getUnNull(name));
				}
				MalaLog.e("ChatWindow refresh name end.....");
				break;
			case 5:
				// The typing text is shown only in friend chats.
				if (talk_type != 1)
					status_tv.setText("正在输入...");
				MalaLog.e("ChatWindow refresh typing end.....");
				break;
			case SPEAK:
				if (speakbtshow_b)
					recordbtshow(emobt);
				break;
			case RECORDBT:
				MalaLog.e("ChatWindow refresh talk start.....");
				if (!firstin)
					chatwindow_num++;
				String id;
				if (talk_type == 1)
					id = mygroup.getId();
				else
					id = friend.getUser_id();
				// Loads up to chatwindow_num rows, then rebuilds chatlist from them, adding a
				// label row before each new segment.
				ArrayList<ChatDetail> list = DBUtils.getMsg(ChatWindow.this, id, 0, chatwindow_num, "desc");
				MalaLog.e("chatwindow_num[" + list.size() + "]");
				chatlist.clear();
				int len = list.size();
				String date = "";
				int segmentsize = 0;
				for (int i = 0; i < len; i++) {
					ChatDetail cd = list.get(i);
					// cont_time must hold at least two colons; e.g. "14:07:33" gives eh 14 and
					// etime 7 + 14*60 = 847.
					int idx = cd.getCont_time().indexOf(":");
					int idx2 = cd.getCont_time().indexOf(":", idx + 1);
					int eh = Util.toInt(cd.getCont_time().substring(0, idx));
					int etime = Util.toInt(cd.getCont_time().substring(idx + 1, idx2)) + eh * 60;
					MalaLog.e("et=" + etime + ",bt=" + btime);
					// 日期变化或相隔5分钟以上时插入时间标签
					if (!date.equals(cd.getCont_date()) || (etime - btime) >= 5) {
						date = cd.getCont_date();
						ChatDetail t = new ChatDetail();
						t.setCont_date(date);
						t.setCont_time(cd.getCont_time());
						t.setDirect((byte) 2);
						t.setDistance(cd.getDistance());
						chatlist.add(t);
						btime = etime;
						segmentsize = 0;
					}
					segmentsize++;
					chatlist.add(cd);
				}
				// Only the last segment counts; if it holds a single row and togetjw is set, a
				// location lookup is started once.
				if (segmentsize == 1) {
					if (togetjw) {
						Util.setMsg(mHandler, "info", null, GET_LOCATION);
						togetjw = false;
					}
				}
				paopaoAdaper.notifyDataSetChanged();
				if (pappaotobottom) {
					pappaotobottom = false;
					// Scrolls to the last item, counting label rows.
					paopaolist.setSelection(paopaolist.getAdapter().getCount() - 1);
				}

				break;
			case GET_LOCATION:
				mLocationBaidu.getLocation(ChatWindow.this);
				break;
			case GET_LOCATION_FAIL:
				Util.unConfirmMsg(ChatWindow.this, "暂时无法定位!请检查网络和定位设置，或稍后再试");
				break;
			}
			;
			super.handleMessage(msg);
		};
	};
	/**
	 * Runs on the main thread every 2 s; when refresh_b is set it clears it and has a new thread
	 * post RECORDBT, so the reload runs on the main thread.
	 */
	private final Runnable mRunnable = new Runnable() {
		public void run() {
			if (refresh_b) {
				refresh_b = false;
				new Thread(new Runnable() {
					public void run() {
						Util.setMsg(mHandler, "info", null, RECORDBT);
					}
				}).start();
			}
			// Re-posting itself keeps the loop running every 2000 ms from init() until onDestroy
			// removes it.
			mHander.postDelayed(this, 2000);
		}
	};

	/**
	 * Static; when true, the next refresh whose last segment has one row starts a location lookup
	 * and clears it.
	 */
	public static boolean togetjw;

}
