/*
 * Runs a screen where the user writes a short text post, may attach a picture, and publishes it.
 * To attach a picture, onClick opens the camera or gallery. onActivityResult sends either result
 * through startPhotoZoom to the crop screen, and the crop result fills headimg and the preview.
 * Publishing runs GetDataTask: its background step puts the image bytes in the static
 * NetConnection fields, sends the request and copies the reply into diary. Its UI-thread step then
 * hands diary back to the caller and closes the screen. The handlers share haspic, headimg, ifbind
 * and diary as state.
 */
package com.ralvifen.mala.ui.diary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.adapter.ImageAdapter;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.diary.Diary;
import com.ralvifen.mala.ui.cropimage.CropImage;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.io.File;
import java.util.Hashtable;

public class PublishDiary extends BaseActivity implements View.OnClickListener {

	Button left_tv;
	Button right_tv;
	EditText content_tv;
	ImageView pic_iv;
	ImageView iconkeybord_iv;
	CheckBox bindmala_cb;
	Bitmap headimg;
	TextView lefttxt_tv;
	/**
	 * Request codes that onActivityResult uses to tell results apart; CROP_PICTURE is only
	 * requested after a camera or gallery result.
	 */
	private static int SELECT_PICTURE = 0;
	private static int TAKE_PICTURE = 1;
	private static int CROP_PICTURE = 2;
	/**
	 * Picks which picture menu is shown; it is set true only by a crop result and set false by the
	 * delete option.
	 */
	boolean haspic;
	/**
	 * Holds 1 or 0 to match the checkbox and is sent with the publish request.
	 */
	int ifbind;
	boolean showicon = true;
	/**
	 * Character budget for the counter label; for example 30 characters shows "90字", and past 120
	 * the label keeps its last value because it is only updated while the difference is not
	 * negative.
	 */
	int txtnum = 120;
	/**
	 * Filled on the background thread only when publishing succeeds, then returned to the caller
	 * as a parcelable.
	 */
	Diary diary = new Diary();// 发布成功的此条分享

	private Dialog creatingProgress;// 发布等待
	private TextView progress;// 百分比进度
	private ProgressBar bar;// 进度条

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("编辑分享", PublishDiary.this,
				R.layout.common_bt_left_right_title, R.layout.diary_publish);
		pic_iv = (ImageView) findViewById(R.id.pic);
		pic_iv.setOnClickListener(this);
		iconkeybord_iv = (ImageView) findViewById(R.id.iconkeybord);
		iconkeybord_iv.setOnClickListener(this);
		bindmala_cb = (CheckBox) findViewById(R.id.bindcb);
		bindmala_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					// 重写接口
					public void onCheckedChanged(CompoundButton btn,
							boolean value) {
						if (value) {
							ifbind = 1;
						} else {
							ifbind = 0;
						}
					}
				});
		// The listener fires only on later changes, so the starting checkbox state is copied here.
		if (bindmala_cb.isChecked()) {
			ifbind = 1;
		} else {
			ifbind = 0;
		}
		lefttxt_tv = (TextView) findViewById(R.id.lefttxt);
		content_tv = (EditText) findViewById(R.id.content);
		content_tv.addTextChangedListener(new TextWatcher() {
			// Holds the length from just before each edit; afterTextChanged compares against it.
			int textLen = 0;

			public void afterTextChanged(Editable s) {
				// Work runs only when the length changed, so an edit that keeps the same length
				// skips both replaceWithpic and the counter.
				if (s.length() != textLen) {
					Util.replaceWithpic(PublishDiary.this, content_tv.getText()
							.toString(), 55, 55, s);
					if (txtnum - s.length() >= 0) {
						lefttxt_tv.setText(txtnum - s.length() + "字");
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textLen = s.length();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("发布");
		// The dialog is built once here; GetDataTask shows it and dismisses it.
		initdialog();
	}

	/**
	 * 发布等待界面
	 */
	private void initdialog() {
		creatingProgress = new Dialog(this, R.style.Dialog_loading_noDim);
		Window dialogWindow = creatingProgress.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sizes are in dp turned into pixels; at density 2 the dialog is 480 by 160 px.
		lp.width = (int) (240 * getResources().getDisplayMetrics().density);
		lp.height = (int) (80 * getResources().getDisplayMetrics().density);
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		creatingProgress.setCanceledOnTouchOutside(false);
		creatingProgress.setContentView(R.layout.activity_recorder_progress);
		progress = (TextView) creatingProgress
				.findViewById(R.id.recorder_progress_progresstext);
		bar = (ProgressBar) creatingProgress
				.findViewById(R.id.recorder_progress_progressbar);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:// 发布
			// Empty text is rejected before any network work starts.
			if (content_tv.getText().length() == 0) {
				Util.unConfirmMsg(this, "请输入内容");
			} else {
				// A new task is made for each click because an AsyncTask instance can only be
				// executed once.
				new GetDataTask().execute();
			}
			break;
		case R.id.pic:// 点击选择图片
			// Menu positions depend on haspic: with a picture, index 0 is delete, so camera and
			// gallery move to 1 and 2; "取消" matches no case and does nothing.
			if (!haspic) {
				new AlertDialog.Builder(this)
						.setTitle("添加图片")
						.setItems(new String[] { "拍照", "相册", "取消" },
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										switch (whichButton) {
										case 0:
											try {
												// 调用android自带的照相机
												Intent intent = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												// 存储照片文件
												File phFile = new File(
														Environment
																.getExternalStorageDirectory(),
														"camera.png");

												Uri uri = Uri
														.fromFile(phFile);
												intent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														uri);
												intent.putExtra(
														"android.intent.extra.screenOrientation",
														true);
												startActivityForResult(intent,
														TAKE_PICTURE);
											} catch (Exception e) {
												Util.unConfirmMsg(PublishDiary.this, "无法启动相机");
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
			} else {
				new AlertDialog.Builder(this)
						.setTitle("添加图片")
						.setItems(
								new String[] { "删除图片", "拍照", "相册", "取消" },
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										switch (whichButton) {
										case 0:
											// Clearing headimg makes GetDataTask send an empty
											// body with imgflag 0.
											pic_iv.setImageResource(R.drawable.diary_photo);
											haspic = false;
											headimg = null;
											break;
										case 1:
											try {
												// 调用android自带的照相机
												Intent intent = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												// 存储照片文件
												File phFile = new File(
														Environment
																.getExternalStorageDirectory(),
														"camera.png");

												Uri uri = Uri
														.fromFile(phFile);
												intent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														uri);
												intent.putExtra(
														"android.intent.extra.screenOrientation",
														true);
												startActivityForResult(intent,
														TAKE_PICTURE);
											} catch (Exception e) {
												Util.unConfirmMsg(PublishDiary.this, "无法启动相机");
											}
											break;
										case 2:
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
			}
			break;
		case R.id.iconkeybord:// 选择表情
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View textEntryView = inflater.inflate(R.layout.emos_alert_dialog,
					null);
			// Light grey background behind the emoticon grid.
			textEntryView.setBackgroundColor(Color.parseColor("#F2F2F2"));
			final GridView emogv = (GridView) textEntryView
					.findViewById(R.id.gradview);
			ImageAdapter myImageViewAdapter = new ImageAdapter(this);
			emogv.setAdapter(myImageViewAdapter);
			dlg.setView(textEntryView, 0, 0, 0, 0);
			dlg.setTitle("选择表情");
			dlg.show();
			// The adapter is set again after show, with the same adapter object.
			emogv.setAdapter(myImageViewAdapter);
			emogv.setSelector(R.drawable.emotion_selected);
			emogv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					try {
						// The code is inserted at the cursor of whichever view has focus; any
						// exception, such as a focused view that is not an EditText, is caught and
						// the dialog stays open.
						EditText editor = (EditText) getCurrentFocus();
						int cursor = editor.getSelectionStart();
						editor.getText()
								.insert(cursor,
										getResources().getStringArray(
												R.array.emo_code_array)[pos]);
						dlg.dismiss();
					} catch (Exception e) {

					}
				}
			});
			// Does the same insertion when an item is chosen by selection rather than a tap.
			emogv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					EditText editor = (EditText) getCurrentFocus();
					int cursor = editor.getSelectionStart();
					editor.getText().insert(
							cursor,
							getResources().getStringArray(R.array.emo_code_array)[pos]);
					dlg.dismiss();
				}

				public void onNothingSelected(AdapterView<?> arg0) {
					dlg.dismiss();
				}
			});
			break;
		}
	}


	// 图像处理后返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Non-OK results, such as a cancelled picker, change nothing.
			if (resultCode == RESULT_OK) {
				if (requestCode == SELECT_PICTURE) {
					// A gallery result already has a content URI, so it goes straight to cropping.
					Uri uriorg = data.getData();
					startPhotoZoom(data.getData());
					return;
				} else if (requestCode == TAKE_PICTURE) {
					// The camera photo file is added to the media store, and the URI string it
					// returns is parsed and passed to the crop screen.
					Uri uriorg = Uri
							.parse(android.provider.MediaStore.Images.Media
									.insertImage(getContentResolver(),
											new File(Environment.getExternalStorageDirectory(), "camera.png").getPath(), null, null));
					startPhotoZoom(uriorg);
					return;
				} else if (requestCode != CROP_PICTURE) {
					return;
				}
				// Only crop results get this far; the crop screen returns a Pic under "img" in the
				// "bundle" extra, and its local large path is loaded.
				Pic pic = data.getBundleExtra("bundle").getParcelable("img");
				Bitmap b = Util.getLocalPic(pic.getUrl_large_local(), false, "");
				// The upload copy goes through Util.comp twice, while the preview is scaled from
				// the uncompressed bitmap.
				headimg = Util.comp(b);
				headimg = Util.comp(headimg);
				// The preview is 160 dp wide.
				b = scale(b, 160);// 预览
				pic_iv.setImageBitmap(b);
				haspic = true;
			}
		} catch (Exception e) {
			// On any failure haspic and the preview keep their previous state.
			e.printStackTrace();
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(this, CropImage.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("imguri", uri);
		intent.putExtra("bundle", bundle);
		// Passes type 1 to the crop screen along with the image URI.
		intent.putExtra("type", 1);
		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * 按指定宽度(dp)缩放图片
	 * 
	 * @param bitmap
	 * @param width
	 * @return 缩放后的图片，失败时返回原图
	 */
	private Bitmap scale(Bitmap bitmap, int width) {
		Bitmap resizeBmp = bitmap;
		try {
			float density = getResources().getDisplayMetrics().density;
			// The same factor on both axes keeps the aspect ratio; a 640 px wide bitmap at 160 dp
			// and density 2 gives a factor of 0.5, so 320 px wide.
			float scale = width * density / bitmap.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}

	private class GetDataTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Set on the UI thread in onPreExecute and read later by doInBackground and onPostExecute.
		 */
		boolean netcan;

		// 开启配置
		@Override
		protected void onPreExecute() {
			// Without a network the dialog is not shown and doInBackground returns the message at
			// once.
			netcan = Util.CheckNetwork(PublishDiary.this);
			if (netcan) {
				creatingProgress.show();
			}
			super.onPreExecute();
		}

		// 回复主进程，更新信息
		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is a percentage that drives both the label and the bar.
			progress.setText(values[0] + "%");
			bar.setProgress(values[0]);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The return value is "1" for success; any other string is a message shown to the
			// user.
			String err = "";
			if (!netcan) {
				err = "当前网络不可用,请设置";
				return err;
			}
			this.publishProgress(10);// 进度
			int imgflag = 1;
			// These static fields are shared state set before the request; imgflag tells the
			// server whether postData holds an image (1) or is empty (0).
			NetConnection.isget = false;
			if (headimg == null) {
				imgflag = 0;
				NetConnection.postData = new byte[0];
			} else {
				NetConnection.postData = Util.bitmap2Bytes(headimg);
			}
			this.publishProgress(50);// 进度
			// The reply comes back as a Hashtable, and a "status" of 1 means success.
			Hashtable ha = Info.getDirectData(NetConn.publish_diary(
					content_tv.getText().toString(), ifbind, imgflag),
					PublishDiary.this);
			int st = Util.toInt(ha.get("status"));
			this.publishProgress(70);// 进度
			if (st == 1) {
				String id = Util.getUnNull(ha.get("id"));
				String userid = Util.getUnNull(ha.get("user_id"));
				String user_name = Util.getUnNull(ha.get("user_name"));
				String portrait_id = Util.getUnNull(ha.get("portrait_id"));
				String portrait_url = Util.getUnNull(ha.get("portrait_url"));

				// Local cache names are built from the user id plus the portrait or photo id;
				// BackPicThread is queued to download the portrait, preview and source images to
				// those names.
				String portrait_url_local = Util.getPicName_local_small(
						PublishDiary.this, userid, portrait_id);
				BackPicThread.getInstance().add(portrait_url,
						portrait_url_local, PublishDiary.this, "1", portrait_id);
				String age = Util.getUnNull(ha.get("age"));
				int sex = Util.toInt(ha.get("sex"));
				String thirdparty_mark = Util.getUnNull(ha
						.get("thirdparty_mark"));
				int group_flag = Util.toInt(ha.get("group_flag"));
				String message = Util.getUnNull(ha.get("message"));
				String photo_id = Util.getUnNull(ha.get("photo_id"));
				String preview_url = Util.getUnNull(ha.get("preview_url"));
				String source_url = Util.getUnNull(ha.get("source_url"));
				String preview_url_local = Util.getPicName_local_small(
						PublishDiary.this, userid, photo_id);
				String source_url_local = Util.getPicName_local_large(
						PublishDiary.this, userid, photo_id);
				BackPicThread.getInstance().add(preview_url,
						preview_url_local, PublishDiary.this, "1", photo_id);
				BackPicThread.getInstance().add(source_url,
						source_url_local, PublishDiary.this, "1", photo_id);
				int freeze = Util.toInt(ha.get("freeze"));
				String distance = Util.getUnNull(ha.get("distance"));
				int comment_count = Util.toInt(ha.get("comment_count"));
				String insert_time = Util.getUnNull(ha.get("insert_time"));

				diary.setDiary_id(id);
				diary.setUser_id(userid);
				diary.setUser_name(user_name);
				diary.setPortrait_id(portrait_id);
				diary.setPortrait_url(portrait_url);
				diary.setPortrait_url_local(portrait_url_local);
				diary.setAge(age);
				diary.setSex(sex);
				diary.setThirdparty_mark(thirdparty_mark);
				diary.setGroup_flag(group_flag);
				diary.setMessage(message);
				diary.setPic_id(photo_id);
				diary.setPreview_url(preview_url);
				diary.setPreview_url_local(preview_url_local);
				diary.setSource_url(source_url);
				diary.setSource_url_local(source_url_local);
				diary.setFreeze(freeze);
				diary.setDistance(distance);
				diary.setComment_count(comment_count);
				diary.setInsert_time(insert_time);

				// A marker that onPostExecute checks to decide on success.
				err = "1";
			} else {
				// The server's error text is used, or Constants.NETERROR when it is empty.
				err = Util.getUnNull(ha.get("error"));
				if (Util.isNull(err)) {
					err = Constants.NETERROR;
				}
			}
			this.publishProgress(90);// 进度
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (netcan) {
				// 100% is shown only when the network check passed; the dialog is dismissed in
				// every case.
				this.publishProgress(100);// 进度
			}
			if (result.equals("1")) {
				Util.unConfirmMsg(PublishDiary.this, "发表分享成功");
				Bundle b = new Bundle();
				b.putParcelable("diary", diary);
				// diary is attached to the launching intent so the caller gets the new post with
				// RESULT_OK.
				setResult(RESULT_OK, getIntent().putExtras(b));
				finish();
			} else {
				Util.unConfirmMsg(PublishDiary.this, result);
			}
			creatingProgress.dismiss();
			super.onPostExecute(result);
		}
	}
}
