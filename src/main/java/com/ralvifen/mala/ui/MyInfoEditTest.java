/*
 * Lets the user edit their own profile. It loads the text fields, birthday, background image and
 * up to eight photos from the shared Constants.myInfo, edits them locally through dialogs, and
 * saves them in one background request. New photos come from a camera or gallery pick that is
 * chained into a square crop. The cropped bitmap either becomes the profile background, which
 * ChangeInfobgTask uploads at once, or is compressed to large and small local files and inserted
 * into picids. picids keeps a trailing empty Pic as the add slot while fewer than eight photos
 * exist, and the grid, the context menu and the save task all depend on that layout.
 */
package com.ralvifen.mala.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.MyView.MyGridView;
import com.ralvifen.mala.ui.MyView.SquarBackGroud;
import com.ralvifen.mala.ui.adapter.HeadAdapter;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;
import com.ralvifen.mala.zip.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class MyInfoEditTest extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; camera
	 * and gallery results both chain into the crop request.
	 */
	private static int SELECT_PICTURE = 0;
	private static int TAKE_PICTURE = 1;
	private static int CROP_PICTURE = 2;
	RelativeLayout name_ll, signature_ll, birthday_ll, favor_ll, job_ll,
			company_ll, school_ll, alwaystay_ll, personalweb_ll;
	TextView name_tv, signature_tv, birthday_tv, favor_tv, job_tv, company_tv,
			school_tv, alwaystay_tv, personalweb_tv;
	/**
	 * Working copies of the profile text. They start from Constants.myInfo in onCreate, change
	 * only through the edit dialogs, and are sent and copied back by GetDataTask.
	 */
	String name, signature, birthday, favor, job, company, school, alwaystay,
			personalweb;
	/**
	 * Birthday parts, with month 1-based. year stays 0 when no birthday was parsed, which makes
	 * the date picker open on today.
	 */
	int year, month, day;
	ImageView headiv, infobgiv;
	Button left_tv, right_tv;
	/**
	 * Editable copy of the photo list. It holds up to maxsize entries, and the last one is an
	 * empty Pic add slot while fewer than maxsize real photos exist.
	 */
	ArrayList<Pic> picids = new ArrayList<Pic>();
	MyGridView pics_gv;
	int maxsize = 8;
	HeadAdapter picAdapter;
	/**
	 * operindex numbers the local files of each new photo; it starts at the count of saved photos
	 * and grows by one per added picture. longclickpos remembers which grid cell opened the
	 * context menu.
	 */
	int operindex, longclickpos;
	/**
	 * Set once the head image has been drawn from the first photo, so refreshReceiver does not
	 * draw it again.
	 */
	boolean headinit;
	/**
	 * Cropped background bitmap handed from onActivityResult to ChangeInfobgTask, which uploads it
	 * and then shows and stores it.
	 */
	Bitmap bgbm;
	/**
	 * Chooses where the next crop result goes: true for the background, false for a new grid
	 * photo. It is set by whichever click started the pick.
	 */
	boolean setinfobg;

	/**
	 * Fills every field and view from Constants.myInfo, builds the grid from copies of the saved
	 * photos plus an add slot, and wires the click, long-click and context-menu listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的资料", this, R.layout.common_bt_left_right_title,
				R.layout.myinforedittest);
		name_tv = (TextView) findViewById(R.id.name);
		signature_tv = (TextView) findViewById(R.id.signature);
		birthday_tv = (TextView) findViewById(R.id.birthday);
		favor_tv = (TextView) findViewById(R.id.favor);
		job_tv = (TextView) findViewById(R.id.job);
		company_tv = (TextView) findViewById(R.id.company);
		school_tv = (TextView) findViewById(R.id.school);
		alwaystay_tv = (TextView) findViewById(R.id.alwaysstay);
		personalweb_tv = (TextView) findViewById(R.id.personalweb);
		if (!Util.isNull(Constants.myInfo.getNickname())) {
			name = Constants.myInfo.getNickname();
			name_tv.setText(name);
		}
		if (!Util.isNull(Constants.myInfo.getSignature())) {
			signature = Constants.myInfo.getSignature();
			signature_tv.setText(signature);
		}
		headiv = (ImageView) findViewById(R.id.headpic);
		infobgiv = (ImageView) findViewById(R.id.infobg);
		infobgiv.setOnClickListener(this);
		// The birthday string is split on "-" into year, month and day; e.g. "1990-5-20" gives
		// year 1990, month 5, day 20. Any other shape leaves the parts at 0.
		birthday = Constants.myInfo.getBirthday();
		if (!Util.isNull(birthday)) {
			String[] spls = Util.split(birthday, "-");
			if (spls != null && spls.length == 3) {
				year = Util.toInt(spls[0]);
				month = Util.toInt(spls[1]);
				day = Util.toInt(spls[2]);
			}
		}
		birthday_tv.setText(birthday);
		if (!Util.isNull(Constants.myInfo.getFavor())) {
			favor = Constants.myInfo.getFavor();
			favor_tv.setText(favor);
		}
		if (!Util.isNull(Constants.myInfo.getJob())) {
			job = Constants.myInfo.getJob();
			job_tv.setText(job);
		}
		if (!Util.isNull(Constants.myInfo.getCompany())) {
			company = Constants.myInfo.getCompany();
			company_tv.setText(company);
		}
		if (!Util.isNull(Constants.myInfo.getSchool())) {
			school = Constants.myInfo.getSchool();
			school_tv.setText(school);
		}
		if (!Util.isNull(Constants.myInfo.getAlwaystay())) {
			alwaystay = Constants.myInfo.getAlwaystay();
			alwaystay_tv.setText(alwaystay);
		}
		if (!Util.isNull(Constants.myInfo.getPerson_web())) {
			personalweb = Constants.myInfo.getPerson_web();
			personalweb_tv.setText(personalweb);
		}
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("取消");
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("保存");
		// The stored background is shown only when both its id and its url exist and the local
		// copy loads; otherwise a built-in drawable is used.
		if (!Util.isNull(Constants.myInfo.getBackground_id())
				&& !Util.isNull(Constants.myInfo.getBackgroud_url())) {
			Bitmap bm = Util.getLocalPic(Constants.myInfo
					.getBackgroud_url_local(), false, Constants.myInfo
					.getBackgroud_url());
			if (bm != null)
				infobgiv.setImageBitmap(bm);
			else {
				// The fallback drawable is picked from the first digit of the user id modulo 4;
				// e.g. user id "7123" gives 7 % 4 = 3 and the resource "zl_dt_3".
				int resId = getResources().getIdentifier(
						"zl_dt_"
								+ Util.toInt(Constants.myInfo.getUser_id()
										.substring(0, 1)) % 4, "drawable",
						getPackageName());
				infobgiv.setImageResource(resId);
			}
		} else {
			int resId = getResources().getIdentifier(
					"zl_dt_"
							+ Util.toInt(Constants.myInfo.getUser_id()
									.substring(0, 1)) % 4, "drawable",
					getPackageName());
			infobgiv.setImageResource(resId);
		}
		// Copies each Pic field by field, so edits to picids leave Constants.myInfo unchanged
		// until a save succeeds.
		int len = Constants.myInfo.getPicids().size();
		for (int i = 0; i < len; i++) {
			Pic pic = Constants.myInfo.getPicids().get(i);
			Pic newpic = new Pic();
			newpic.setId(pic.getId());
			newpic.setUrl_large_local(pic.getUrl_large_local());
			newpic.setUrl_large_remote(pic.getUrl_large_remote());
			newpic.setUrl_local(pic.getUrl_local());
			newpic.setUrl_remote(pic.getUrl_remote());
			picids.add(newpic);
		}
		// The add slot is appended only when room remains; with eight saved photos the grid has no
		// add slot.
		if (picids.size() < maxsize) {
			picids.add(new Pic());
		}
		// New local file names continue after the saved photos; e.g. with 3 saved photos the first
		// new one uses index 3.
		operindex = len;
		pics_gv = (MyGridView) findViewById(R.id.pics);
		picAdapter = new HeadAdapter(this, picids, true);
		pics_gv.setAdapter(picAdapter);
		pics_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int pos, long id) {
				// A cell with a large local path is a real photo and opens the viewer over all
				// such photos. An empty cell is the add slot and starts the camera or gallery
				// choice.
				final Pic pic = picids.get(pos);
				if (!Util.isNull(pic.getUrl_large_local())) {
					ArrayList<Pic> pics = new ArrayList<Pic>();
					for (int i = 0; i < picids.size(); i++) {
						if (!Util.isNull(picids.get(i).getUrl_large_local()))
							pics.add(picids.get(i));
					}
					Util.showPic(MyInfoEditTest.this, pics, pos);
				} else {
					// The crop result of this pick must become a grid photo, not the background.
					setinfobg = false;
					new AlertDialog.Builder(MyInfoEditTest.this)
							.setTitle("选择图片方式")
							.setItems(
									new String[] { "拍照", "选取照片", "取消" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											switch (whichButton) {
											case 0: {
												// 拍照
												try {
													// The camera writes the full image to camera.png on
													// external storage, and onActivityResult reads it
													// back from that same fixed path.
													Intent intent = new Intent(
															MediaStore.ACTION_IMAGE_CAPTURE);
													File out = new File(
															Environment
																	.getExternalStorageDirectory(),
															"camera.png");
													Uri uri = Uri.fromFile(out);
													intent
															.putExtra(
																	android.provider.MediaStore.EXTRA_OUTPUT,
																	uri); // 拍摄完成后照片存放位置
													intent
															.putExtra(
																	"android.intent.extra.screenOrientation",
																	true);
													startActivityForResult(
															intent, TAKE_PICTURE);// 使用startActivityForResult返回结果
												} catch (Exception e) {
													MalaLog.e(e.getMessage());
												}
												break;
											}
											// Option 2, cancel, has no case and simply closes the
											// dialog.
											case 1: {
												// 选取照片
												Intent intent = new Intent(
														Intent.ACTION_PICK,
														null);
												intent
														.setDataAndType(
																MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
																"image/*");
												startActivityForResult(intent,
														SELECT_PICTURE);
											}
												break;
											}
										}
									}).show();
				}
			}
		});
		pics_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
					View longclickview, int pos, long id) {
				// Returns false so the long press is not consumed and the grid's context menu
				// still opens. This listener only records the position for that menu.
				longclickpos = pos;
				return false;
			}
		});
		pics_gv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Only real photos get the menu; the add slot shows nothing.
				Pic pic = picids.get(longclickpos);
				if (!Util.isNull(pic.getUrl_large_local())) {
					menu.setHeaderTitle("选择操作");
					menu.add(0, R.id.tohead, 0, "设置为头像");
					menu.add(0, R.id.delete, 1, "删除该图片");
				}
			}
		});

		name_ll = (RelativeLayout) findViewById(R.id.name_rl);
		name_ll.setOnClickListener(this);
		signature_ll = (RelativeLayout) findViewById(R.id.signature_rl);
		signature_ll.setOnClickListener(this);
		birthday_ll = (RelativeLayout) findViewById(R.id.birthday_rl);
		birthday_ll.setOnClickListener(this);
		favor_ll = (RelativeLayout) findViewById(R.id.favor_rl);
		favor_ll.setOnClickListener(this);
		job_ll = (RelativeLayout) findViewById(R.id.job_rl);
		job_ll.setOnClickListener(this);
		company_ll = (RelativeLayout) findViewById(R.id.company_rl);
		company_ll.setOnClickListener(this);
		school_ll = (RelativeLayout) findViewById(R.id.school_rl);
		school_ll.setOnClickListener(this);
		alwaystay_ll = (RelativeLayout) findViewById(R.id.allwaystay_rl);
		alwaystay_ll.setOnClickListener(this);
		personalweb_ll = (RelativeLayout) findViewById(R.id.personalweb_rl);
		personalweb_ll.setOnClickListener(this);
		// The head image is the small local file of the first saved photo. If that file cannot be
		// loaded yet, refreshReceiver tries again later.
		if (!headinit && Constants.myInfo.getPicids().size() > 0) {
			Pic pic = Constants.myInfo.getPicids().get(0);
			Bitmap bm = Util.getLocalPic(pic.getUrl_local(), false, "");
			if (bm != null) {
				headiv.setBackgroundDrawable(new BitmapDrawable(bm));
				headinit = true;
			}
		}
		((SquarBackGroud) findViewById(R.id.father)).setView(
				findViewById(R.id.overview), findViewById(R.id.infobg));
	}

	/**
	 * Type 11 posts message code 11, which mHandler matches to refresh the grid adapter on the UI
	 * thread; other types are ignored.
	 */
	public void refresh(byte rtype) {
		switch (rtype) {
		case 11:
			Util.setMsg(mHandler, "info", null, 11);
			break;
		}
	}

	/**
	 * Cancel closes without saving and Save starts GetDataTask. The background view starts a pick
	 * whose crop result is uploaded at once, and each row opens an editor for its own field.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			new GetDataTask().execute();
			break;
		case R.id.infobg:
			// Marks the next crop result as the background image.
			setinfobg = true;
			new AlertDialog.Builder(this).setTitle("选择图片方式").setItems(
					new String[] { "拍摄照片", "选取照片", "取消" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							switch (whichButton) {
							case 0: {
								// 拍照
								try {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File out = new File(Environment
											.getExternalStorageDirectory(),
											"camera.png");
									Uri uri = Uri.fromFile(out);
									intent
											.putExtra(
													android.provider.MediaStore.EXTRA_OUTPUT,
													uri); // 拍摄完成后照片存放位置
									intent
											.putExtra(
													"android.intent.extra.screenOrientation",
													true);
									startActivityForResult(intent,
											TAKE_PICTURE);// 使用startActivityForResult返回结果
								} catch (Exception e) {
									MalaLog.e(e.getMessage());
								}
								break;
							}
							case 1: {
								// 选取照片
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, SELECT_PICTURE);
								break;
							}
							}
						}
					}).show();
			break;
		case R.id.name_rl:

			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_entry, null);
			final EditText ev = (EditText) textEntryView
					.findViewById(R.id.mobile_edit);
			ev.setText(name);
			new AlertDialog.Builder(this).setTitle("修改名字").setView(textEntryView)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String tmpname = ev.getText().toString();
									// The name is the one field that cannot be blanked; an empty
									// entry keeps the old name and shows an error.
									if (!Util.isNull(tmpname)) {
										name = ev.getText().toString();
										name_tv.setText(name);
									} else {
										Util
												.unConfirmMsg(
														MyInfoEditTest.this,
														"名字不能为空");
									}
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			break;
		case R.id.birthday_rl:
			Calendar c = Calendar.getInstance();

			DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int yearof,
						int monthOfYear, int dayOfMonth) {
					// 点击OK时调用
					year = yearof;
					// DatePicker months are 0-based, so the stored month adds 1 and the picker is
					// reopened with month - 1. E.g. picking month index 4 on day 20 of 1990 stores
					// month 5 and the unpadded birthday "1990-5-20".
					month = monthOfYear + 1;
					day = dayOfMonth;
					// 显示选中的日期
					birthday = year + "-" + month + "-" + day;
					birthday_tv.setText(birthday);
				}

			};
			// year 0 means there is no birthday yet, so the picker opens at today's date.
			if (year == 0)
				new DatePickerDialog(this, d, c.get(Calendar.YEAR), c
						.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			else
				new DatePickerDialog(this, d, year, month - 1, day).show();
			break;
		case R.id.signature_rl:
			factory = LayoutInflater.from(this);
			final View textEntryView2 = factory.inflate(
					R.layout.alert_dialog_entry, null);
			final EditText ev2 = (EditText) textEntryView2.findViewById(R.id.mobile_edit);
			ev2.setText(signature);
			new AlertDialog.Builder(this).setTitle("修改个性签名").setView(
					textEntryView2).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The other text fields accept any text, including empty text, and
							// update only the local copy and its label until Save.
							signature = ev2.getText().toString();
							signature_tv.setText(signature);
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();
			break;
		case R.id.favor_rl:
			factory = LayoutInflater.from(this);
			final View textEntryView6 = factory.inflate(
					R.layout.alert_dialog_entry, null);
			final EditText ev6 = (EditText) textEntryView6.findViewById(R.id.mobile_edit);
			ev6.setText(favor);
			new AlertDialog.Builder(this).setTitle("修改爱好和特点").setView(
					textEntryView6).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							favor = ev6.getText().toString();
							favor_tv.setText(favor);
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();
			break;
		case R.id.job_rl:
			factory = LayoutInflater.from(this);
			final View textEntryView3 = factory.inflate(
					R.layout.alert_dialog_entry, null);
			final EditText ev3 = (EditText) textEntryView3.findViewById(R.id.mobile_edit);
			ev3.setText(job);
			new AlertDialog.Builder(this).setTitle("修改职业").setView(textEntryView3)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									job = ev3.getText().toString();
									job_tv.setText(job);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			break;
		case R.id.company_rl:
			factory = LayoutInflater.from(this);
			final View textEntryView4 = factory.inflate(
					R.layout.alert_dialog_entry, null);
			final EditText ev4 = (EditText) textEntryView4.findViewById(R.id.mobile_edit);
			ev4.setText(company);
			new AlertDialog.Builder(this).setTitle("修改公司").setView(textEntryView4)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									company = ev4.getText().toString();
									company_tv.setText(company);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			break;
		case R.id.school_rl:
			factory = LayoutInflater.from(this);
			final View textEntryView5 = factory.inflate(
					R.layout.alert_dialog_entry, null);
			final EditText ev5 = (EditText) textEntryView5.findViewById(R.id.mobile_edit);
			ev5.setText(school);
			new AlertDialog.Builder(this).setTitle("修改学校").setView(textEntryView5)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									school = ev5.getText().toString();
									school_tv.setText(school);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			break;
		case R.id.allwaystay_rl:
			factory = LayoutInflater.from(this);
			final View textEntryView7 = factory.inflate(
					R.layout.alert_dialog_entry, null);
			final EditText ev7 = (EditText) textEntryView7.findViewById(R.id.mobile_edit);
			ev7.setText(alwaystay);
			new AlertDialog.Builder(this).setTitle("修改常出没的地方").setView(
					textEntryView7).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							alwaystay = ev7.getText().toString();
							alwaystay_tv.setText(alwaystay);
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();
			break;
		case R.id.personalweb_rl:
			factory = LayoutInflater.from(this);
			final View textEntryView8 = factory.inflate(
					R.layout.alert_dialog_entry, null);
			final EditText ev8 = (EditText) textEntryView8.findViewById(R.id.mobile_edit);
			ev8.setText(personalweb);
			new AlertDialog.Builder(this).setTitle("修改个人主页").setView(textEntryView8)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									personalweb = ev8.getText().toString();
									personalweb_tv.setText(personalweb);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			break;
		}
	}

	// 接收拍照、选择或裁剪后的图片。
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the crop request yields a bitmap. Gallery and camera results just start the crop,
		// so one new picture passes through here twice. Any exception, such as missing intent
		// data, is logged and reported with a failure message.
		try {
			// 只处理返回成功的结果
			if (resultCode == RESULT_OK) {
				Bitmap b = null;
				if (requestCode == SELECT_PICTURE) {
					// 对选择图片的处理
					data.getData();
					startPhotoZoom(data.getData());
				} else if (requestCode == TAKE_PICTURE) {
					// The camera file is inserted into the media store to get a content Uri that
					// the crop activity can open.
					startPhotoZoom(Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(),
									new File(Environment
											.getExternalStorageDirectory(),
											"camera.png").getAbsolutePath(),
									null, null)));
				} else if (requestCode == CROP_PICTURE) {
					// 取出裁剪后的图片
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							// The crop was started with return-data true, so the cropped bitmap
							// arrives in the "data" extra.
							b = (Bitmap) extras.getParcelable("data");
						}
					}
				}
				if (b != null) {
					if (setinfobg) {
						bgbm = b;
						new ChangeInfobgTask().execute();
					} else {
						MalaLog.e("befor compressImage size[w=" + b.getWidth()
								+ ",h=" + b.getHeight() + "]");
						// Each photo is saved twice under names built from the user id and
						// operindex. The large path marks the cell as a real photo and is named in
						// the save request, and the small path becomes url_local, which the head
						// image reads.
						String pathname = Util.getPicName_local_large(this,
								Constants.myInfo.getUser_id(), operindex + "");
						Bitmap bmb = Util.compressImage(b, pathname,
								600, 100);
						MalaLog.e("compress big size[w=" + bmb.getWidth()
								+ ",h=" + bmb.getHeight() + "]");
						String pathname1 = Util.getPicName_local_small(this,
								Constants.myInfo.getUser_id(), operindex + "");
						Bitmap bms = Util.compressImage(b, pathname1,
								64, 30);
						MalaLog.e("compress small size[w=" + bms.getWidth()
								+ ",h=" + bms.getHeight() + "]");
						operindex++;
						Pic pic = new Pic();
						pic.setUrl_large_local(pathname);
						pic.setUrl_local(pathname1);
						// Inserting before the last entry keeps the add slot last. If that makes
						// nine entries, the slot is dropped; e.g. 7 photos plus the slot plus the
						// new photo gives 9 entries, then 8 photos with no slot.
						picids.add(picids.size() - 1, pic);
						Util.setMsg(mHandler, "info", null, 11);
						if (picids.size() > maxsize) {
							picids.remove(picids.size() - 1);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.v("midu", "", e);
			Util.unConfirmMsg(this, "图片处理失败");
		}
	}

	// Handler,在handler中执行改变view属性，把接收到的消息交给用户UI线程处理。
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 11 is the only message handled; it redraws the grid after picids has changed.
			switch (msg.what) {
			case 11:
				picAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Starts a square (1:1) system crop whose output side is the shorter screen side from Common;
	 * e.g. 480x800 gives 480, and an unknown size of 0 gives 320. return-data asks for the bitmap
	 * in the result intent, which onActivityResult reads under CROP_PICTURE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		int size = Common.WIDTH;
		if (Common.WIDTH > Common.HEIGHT) {
			size = Common.HEIGHT;
		}
		if (size == 0)
			size = 320;
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PICTURE);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;
		switch (item.getItemId()) {
		case R.id.delete:
			// When eight real photos fill the list, an add slot is appended before the removal so
			// one remains afterwards: 8 photos become 9 entries, then 7 photos plus the slot.
			if (picids.size() == maxsize
					&& !Util.isNull(picids.get(maxsize - 1).getUrl_local()))
				picids.add(new Pic());
			picids.remove(pos);
			break;
		case R.id.tohead:
			// Moving a photo to index 0 makes it the head picture, because the head image is read
			// from the first saved photo.
			Pic pic = picids.get(pos);
			picids.remove(pos);
			picids.add(0, pic);
			break;
		}
		// Both actions change picids, so the grid is redrawn.
		Util.setMsg(mHandler, "info", null, 11);
		return super.onContextItemSelected(item);
	}

	/**
	 * Saves all edits in one request. On success it copies them into Constants.myInfo and closes
	 * the activity.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			// The progress dialog shows only when the network is available, and the same flag
			// decides whether onPostExecute dismisses it. Save stays disabled until the task ends,
			// so a second save cannot start.
			netcan = Util.CheckNetwork(MyInfoEditTest.this);
			if (netcan)
				mProgressDlg.show();
			right_tv.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				try {
					// The request body travels through the static NetConnection fields: isget is
					// false and postData holds the ZipUtils.compress output for picids.
					NetConnection.isget = false;
					NetConnection.postData = ZipUtils.compress(picids,
							MyInfoEditTest.this);
					MalaLog.e("post pic len=",
							NetConnection.postData.length + "");
					StringBuffer sp = new StringBuffer();
					int i;
					for (i = 0; i < picids.size(); i++) {
						Pic pic = picids.get(i);
						if (!Util.isNull(pic.getUrl_large_local())) {
							String id = pic.getId();
							if (Util.isNull(id)) {
								sp.append("2");
								sp.append(":");
								sp
										.append(new File(pic
												.getUrl_large_local()).getName());
							} else {
								sp.append("1");
								sp.append(":");
								sp.append(id);
							}
							sp.append("|");
						}
					}
					// 去掉末尾的分隔符
					if (sp.length() > 0)
						sp.deleteCharAt(sp.length() - 1);
					// The birthday is reformatted with Common.DATE_FORMAT, and the constellation
					// is derived from the 0-based month (month - 1) and the day.
					Hashtable ha = Info.getDirectData(NetConn
							.editmyinfo(
									name,
									signature,
									Util.getFormateDate(birthday,
											Common.DATE_FORMAT),
									Util.date2Constellation(month - 1, day),
									favor, job, company, school, alwaystay,
									personalweb, sp.toString()),
							MyInfoEditTest.this);
					String status = (String) ha.get("status");
					// Status "1" means success. Anything else returns the server's error text, or
					// Constants.NETERROR when that is empty.
					if (!Util.isNull(status) && status.equals("1")) {
						Vector photos = (Vector) ha.get("photolist");
						if (photos != null && photos.size() > 0) {
							// Returned photo ids are assigned to picids by position, so the i-th
							// entry of photolist updates the i-th Pic.
							for (i = 0; i < photos.size(); i++) {
								Hashtable hapic = (Hashtable) photos
										.get(i);
								String id = Util.getUnNull(hapic
										.get("photo_id"));
								Pic pic = picids.get(i);
								pic.setId(id);
							}
						}
						// Drops the add slot before the copy, so Constants.myInfo holds only real
						// photos.
						if (Util.isNull(picids.get(picids.size() - 1)
								.getUrl_large_local()))
							picids.remove(picids.size() - 1);
						Constants.myInfo.getPicids().clear();
						for (i = 0; i < picids.size(); i++) {
							Constants.myInfo.getPicids().add(picids.get(i));
						}
						Constants.myInfo.setNickname(name);
						Constants.myInfo.setSignature(signature);
						Constants.myInfo.setBirthday(birthday);
						Constants.myInfo.setFavor(favor);
						Constants.myInfo.setJob(job);
						Constants.myInfo.setCompany(company);
						Constants.myInfo.setSchool(school);
						Constants.myInfo.setAlwaystay(alwaystay);
						Constants.myInfo.setPerson_web(personalweb);
						// Closes the editor; "1" is the success marker that onPostExecute checks.
						finish();
						err = "1";
					} else {
						err = Util.getUnNull(ha.get("error"));
						if (Util.isNull(err))
							err = Constants.NETERROR;
					}
				} catch (Exception e) {
					// Any failure while building or sending the request is reported as
					// Constants.NETERROR.
					err = Constants.NETERROR;
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any result other than "1" is shown as a message. The dialog and the button are reset
			// either way.
			if (!result.equals("1")) {
				Util.unConfirmMsg(MyInfoEditTest.this, result);
			}
			if (netcan)
				mProgressDlg.dismiss();
			right_tv.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * Uploads the cropped background right away, apart from Save. On success it records the
	 * server's background id and url in Constants.myInfo.
	 */
	private class ChangeInfobgTask extends AsyncTask<String, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(MyInfoEditTest.this);
			if (netcan)
				mProgressDlg.show();
			right_tv.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				try {
					NetConnection.isget = false;
					// Reuses the static NetConnection request fields, this time carrying the
					// bitmap's bytes.
					NetConnection.postData = Util.bitmap2Bytes(bgbm);
					MalaLog.e("post pic len=",
							NetConnection.postData.length + "");
					Hashtable ha = Info.getDirectData(NetConn.changebg(),
							MyInfoEditTest.this);
					String status = (String) ha.get("status");
					if (!Util.isNull(status) && status.equals("1")) {
						String background_id = Util.getUnNull(ha
								.get("background_id"));
						String backgroud_url = Util.getUnNull(ha
								.get("background_url"));
						// The local path is derived from the user id and the new background id.
						// onPostExecute writes the bitmap there, and onCreate loads it from there
						// on the next visit.
						String backgroud_url_local = Util
								.getBackgroundPicName_local_small(
										MyInfoEditTest.this, Constants.myInfo
												.getUser_id(), background_id);
						Constants.myInfo.setBackground_id(background_id);
						Constants.myInfo.setBackgroud_url(backgroud_url);
						Constants.myInfo
								.setBackgroud_url_local(backgroud_url_local);
						err = "1";
					} else {
						err = Util.getUnNull(ha.get("error"));
						if (Util.isNull(err))
							err = Constants.NETERROR;
					}
				} catch (Exception e) {
					err = Constants.NETERROR;
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("1")) {
				Util.unConfirmMsg(MyInfoEditTest.this, result);
			} else {
				// The bitmap is shown and cached only after the server accepted it; on failure the
				// old background remains.
				infobgiv.setImageBitmap(bgbm);
				Util
						.write2Local(
								MyInfoEditTest.this,
								Constants.myInfo.getBackgroud_url_local(),
								Util.bitmap2Bytes(bgbm), true);
			}
			if (netcan)
				mProgressDlg.dismiss();
			right_tv.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * Redraws the grid and, if the head image was not set in onCreate, tries again from the first
	 * saved photo.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			picAdapter.notifyDataSetChanged();
			if (!headinit && Constants.myInfo.getPicids().size() > 0) {
				Pic pic = Constants.myInfo.getPicids().get(0);
				Bitmap bm = Util.getLocalPic(pic.getUrl_local(), false, "");
				if (bm != null) {
					headiv.setBackgroundDrawable(new BitmapDrawable(bm));
					headinit = true;
				}
			}
		}
	};
}
