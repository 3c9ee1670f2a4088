/*
 * Form for creating a group: the user picks a place type from a popup, picks a place in
 * CreateGroupPlaceList, and enters a title and an introduction. Clicks from the form buttons, the
 * popup rows and the popup's cancel button all go through one onClick. The chosen row passes
 * "addrtype" to the place list, which returns the name, type, longitude and latitude to
 * onActivityResult. Submit checks the fields in order and runs GetDataTask, which sends them with
 * the coordinates; on success a dialog confirms, and its OK button returns RESULT_OK to the
 * caller.
 */
package com.ralvifen.mala.ui.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class CreateGroup2 extends BaseActivity implements View.OnClickListener {

	Button left_tv, right_tv;

	TextView placetype_tv, place_tv;

	RelativeLayout placetype_rl, place_rl;

	String address_type, address;

	String theme, introduction;

	/**
	 * Set only from the place list's result and sent unchanged with the creation request; they
	 * stay 0.0 until a place is returned.
	 */
	double longi, lati;

	private EditText title_et;

	private EditText intro_et;

	/**
	 * Request code that lets onActivityResult recognise the place list's result.
	 */
	private static int ADDRESS = 3;

	PopupWindow pw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("创建圈子", this, R.layout.common_bt_left_right_title,
				R.layout.create_group2);
		title_et = (EditText) findViewById(R.id.grouptitle);
		intro_et = (EditText) findViewById(R.id.groupintro);
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("提交");

		placetype_tv = (TextView) findViewById(R.id.placetype_tv);
		place_tv = (TextView) findViewById(R.id.place_tv);
		placetype_rl = (RelativeLayout) findViewById(R.id.placetype_rl);
		placetype_rl.setOnClickListener(this);
		place_rl = (RelativeLayout) findViewById(R.id.place_rl);
		place_rl.setOnClickListener(this);
		// ADJUST_RESIZE shrinks the layout when the keyboard appears so the inputs stay reachable,
		// and STATE_HIDDEN keeps the keyboard closed when the screen opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// 与服务器交互，创建圈子
			try {
				// The place values are read back from the TextViews that onActivityResult fills;
				// no other state holds them.
				address_type = placetype_tv.getText().toString();
				address = place_tv.getText().toString();
				theme = title_et.getText().toString();
				introduction = intro_et.getText().toString();
				// The checks run in order and stop at the first failure, so only one prompt
				// appears. Example: a 14-character introduction passes the empty check but fails
				// the length check.
				if (Util.isNull(address_type)) {// 先判断输入项是否填写正确
					Util.unConfirmMsg(this, "请选择地点类型" + "\n");
				} else if (Util.isNull(address)) {
					Util.unConfirmMsg(this, "请选择地点" + "\n");
				} else if (Util.isNull(theme)) {
					Util.unConfirmMsg(this, "请输入主题" + "\n");
				} else if (Util.isNull(introduction)) {
					Util.unConfirmMsg(this, "请输入圈子介绍" + "\n");
				} else if (introduction.length() < 15) {
					Util.unConfirmMsg(this, "圈子介绍不得少于15字" + "\n");
				} else {
					new GetDataTask().execute();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.placetype_rl:
		case R.id.place_rl:
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			View contentView = inflater.inflate(R.layout.placetype, null);

			// The final true makes the popup focusable, so it takes touches and the back key away
			// from the form.
			pw = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pw.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gnl_dt));

			// The anchor view only supplies the window; both rows open the popup at the bottom
			// centre of the screen.
			pw.showAtLocation((View) findViewById(R.id.placetype_rl),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			// 设置pw获得焦点
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);
			RelativeLayout squar = (RelativeLayout) contentView
					.findViewById(R.id.squar);
			// The popup rows use this activity as their listener, so their ids reach this same
			// switch.
			squar.setOnClickListener(this);
			RelativeLayout building = (RelativeLayout) contentView
					.findViewById(R.id.building);
			building.setOnClickListener(this);
			RelativeLayout school = (RelativeLayout) contentView
					.findViewById(R.id.school);
			school.setOnClickListener(this);
			Button cancel = (Button) contentView.findViewById(R.id.cancel);
			cancel.setOnClickListener(this);
			break;
		case R.id.cancel:
			// pw is always set here, because the cancel and row ids come only from views inside a
			// popup that has been opened.
			pw.dismiss();
			break;
		case R.id.squar:
		case R.id.building:
		case R.id.school:
			pw.dismiss();
			Intent intentn = new Intent(this, CreateGroupPlaceList.class);
			Bundle bd = new Bundle();
			// Each row supplies the place-type label sent as "addrtype"; the list returns it, and
			// it becomes the text of placetype_tv.
			if (v.getId() == R.id.school) {
				bd.putString("addrtype", "学校");
			} else if (v.getId() == R.id.building) {
				bd.putString("addrtype", "写字楼");
			} else if (v.getId() == R.id.squar) {
				bd.putString("addrtype", "小区");
			}
			intentn.putExtras(bd);
			startActivityForResult(intentn, ADDRESS);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				// A null data throws NullPointerException, which the empty catch swallows, leaving
				// the place fields unchanged.
				Bundle bd = data.getExtras();
				if (requestCode == ADDRESS) {

					String addname = bd.getString("addrname");
					String addtype = bd.getString("addrtype");
					// Bundle.getDouble returns 0.0 when the key is absent, so a result without
					// coordinates resets them to 0.0.
					longi = bd.getDouble("longi");
					lati = bd.getDouble("lati");
					placetype_tv.setText(addtype);
					place_tv.setText(addname);

				}
			} catch (Exception e) {

			}
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(CreateGroup2.this);
			if (netcan)
				mProgressDlg.show();
			right_tv.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				Hashtable ha = Info.getDirectData(NetConn.creategroup(address,
						address_type, theme, introduction, longi, lati),
						CreateGroup2.this);
				// As on the other screens, only status 1 succeeds; otherwise the server's "error"
				// text or Constants.NETERROR is returned.
				int st = Util.toInt(ha.get("status"));
				if (st == 1) {
					err = "1";
				} else {
					err = Util.getUnNull(ha.get("error"));
					if (Util.isNull(err)) {
						err = Constants.NETERROR;
					}
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				TextView tv = new TextView(CreateGroup2.this);
				tv.setText("成功创建圈子");
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				// The result is set only when OK is pressed; dismissing the dialog with the back
				// key leaves the screen open with no result.
				new AlertDialog.Builder(CreateGroup2.this)
						.setTitle("麻辣")
						.setView(tv)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CreateGroup2.this.setResult(RESULT_OK);
										CreateGroup2.this.finish();
									}
								}).show();
			} else {
				Util.unConfirmMsg(CreateGroup2.this, result);
			}
			// Re-enabled on both paths; after a success the screen stays open until the dialog's
			// OK is pressed.
			right_tv.setEnabled(true);
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
}
