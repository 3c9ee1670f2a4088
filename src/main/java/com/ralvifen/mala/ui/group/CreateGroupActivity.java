/*
 * Lets the user describe a new group activity (a detail text, a place and a date and time) and
 * submit it to the server. Tapping the time row opens a date picker, and its listener then opens a
 * time picker. The time listener builds the date string and shows it only if the chosen moment is
 * not in the past. The publish button reads the three fields and, when none is empty, runs
 * GetDataTask. That task sends the request, parses the XML reply into the shared groupa field and,
 * on success, shows a dialog that passes groupa and mygroup on to NotifyGroupActivity.
 */
package com.ralvifen.mala.ui.group;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.group.GroupActivityBeen;
import com.ralvifen.mala.ui.common.group.GroupMember;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @ClassName: CreateGroupActivity
 * @Description: 创建圈子活动
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener{
	private static int TIME=2;
	private static int ADDRESS=3;
	// 左button
	Button left_tv;
	// 右button
	Button right_tv;
	
	RelativeLayout time_rl;
	TextView time_tv;
	private EditText detail_et;
	private EditText addr_et;
	PopupWindow pw;
	/**
	 * month holds the 1-based month, as stored by onCreate and dateSetListener, so it is reduced
	 * by one again whenever it is passed to DatePickerDialog.
	 */
	int year;
	int month;
	int day;
	String address_explain="";//地址说明
	String address;
	String detail;
	/**
	 * The chosen time as year-month-day hour:minute:00 with no zero padding, so month 5, day 2 at
	 * 9:05 gives "...-5-2 9:5:00"; onClick reloads it from time_tv before submitting.
	 */
	String date;
	
	private int mHour;
	private int mMinute;
	MyGroup mygroup;
	/**
	 * Filled by GetDataTask on the background thread and read later by the success dialog's
	 * button, which passes it to NotifyGroupActivity.
	 */
	GroupActivityBeen groupa = new GroupActivityBeen();
	
	/**
	 * DatePicker reports a 0-based month, so one is added. The listener then opens a 24-hour time
	 * picker that starts from the last chosen or current hour and minute, so the pickers always
	 * run in the order date then time.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int yearof, int monthOfYear, int dayOfMonth) {
			year = yearof;
			month = monthOfYear + 1;
			day = dayOfMonth;
			
			new TimePickerDialog(CreateGroupActivity.this, mTimeSetListener, mHour, mMinute, true).show();
		}
	};
	/**
	 * Builds the shown date string and checks it against the current clock before writing it to
	 * time_tv.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			date = new StringBuilder().append(year).append("-").append(month).append("-").append(day).append(" ")
			.append(mHour).append(":").append(mMinute).append(":00").toString();
			boolean flag;
			Date nowdate = new Date();
			Date d = Util.getFormateDate2(new StringBuilder().append(year).append("-").append(month).append("-").append(day).append(" ")
					.append(mHour).append(":00:00").toString(),Common.TIME_FORMAT);
			// A rejected time leaves time_tv with its earlier text, so the publish button only
			// ever sees a time that passed this check, or an empty field.
			flag = d.before(nowdate);
			if(flag){
				Util.unConfirmMsg(CreateGroupActivity.this, "活动日期无效，请重新选择！");
			}else{
				time_tv.setText(date);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("创建圈子活动", this, R.layout.common_bt_left_right_title,
				R.layout.createactivity);
		// A missing mygroup extra is replaced by an empty MyGroup, so the later mygroup.getId()
		// call in the task is made on an object, not on null.
		mygroup = getIntent().getParcelableExtra("mygroup");
		if(mygroup == null) mygroup = new MyGroup();
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("发布");
		detail_et = (EditText)findViewById(R.id.adetail_et);
		time_tv = (TextView)findViewById(R.id.atime_tv);
		addr_et = (EditText)findViewById(R.id.aplace_et);
		time_rl = (RelativeLayout)findViewById(R.id.atime_rl);
		time_rl.setOnClickListener(this);
		// Seeds the shared date and time fields from the current clock, so the first picker opens
		// on today and the current time.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			try{
				detail = detail_et.getText().toString();
				address = addr_et.getText().toString();
				date = time_tv.getText().toString();
			
				// Submits only when all three fields are non-empty; otherwise the tap does nothing
				// and shows no message.
				if (!Util.isNull(detail)&&!Util.isNull(date)&&!Util.isNull(address)) {
					new GetDataTask().execute();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			break;
		case R.id.atime_rl:
			new DatePickerDialog(this,dateSetListener,year,month-1,day).show();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a status string to onPostExecute: "1" means the activity was created, and any other
	 * value is shown to the user as a message.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			// The network check runs on the UI thread before the work starts. The progress dialog
			// is shown only when online, which is why onPostExecute dismisses it only in that
			// case.
			netcan = Util.CheckNetwork(CreateGroupActivity.this);
			if (netcan) {
				mProgressDlg.show();
			}
			// The publish button stays disabled until onPostExecute, so a second tap cannot start
			// a parallel request.
			right_tv.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				err = "";
				// The displayed date string is converted through Util.getFormateDate with
				// Common.TIME_FORMAT before it goes into the request URL.
				String url = NetConn.createActivity(mygroup.getId(), address, address_explain, detail, 
						Util.getFormateDate(date, Common.TIME_FORMAT));
				
				String xml = NetConnection.getHtml(url,"utf-8");
				// An empty reply returns the empty string, and onPostExecute passes it to the
				// message dialog.
				if(Util.isNull(xml))return err;
				try {
					InputStream inStream = new ByteArrayInputStream(xml.getBytes());
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						// 禁止DOCTYPE，防止外部实体注入
						documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						// 解析器不支持该特性
					}
					DocumentBuilder documentBuilder = documentBuilderFactory
							.newDocumentBuilder();
					Document dc = documentBuilder.parse(inStream);
					Element root = dc.getDocumentElement();
					// A status of 1 marks success. Every other value takes the error branch.
					int st = Util.toInt(Util.getValue(root, "status"));
					if (st == 1) {
						int join_status = Util.toInt(Util.getValue(root, "join_status"));
						String id = Util.getValue(root, "id");
						String owner_id = Util.getValue(root, "owner_id");
						String detail = Util.getValue(root, "detail");
						String address = Util.getValue(root, "address");
						String add_explain = Util.getValue(root, "add_explain");
						String time = Util.getValue(root, "time");
						int join_num = Util.toInt(Util.getValue(root, "join_num"));
						double longitude = Util.toDouble(Util.getValue(root, "longitude"));
						double latitude = Util.toDouble(Util.getValue(root, "latitude"));
						ArrayList<GroupMember> members = new ArrayList<GroupMember>();
						// Each member element becomes a GroupMember whose local portrait path is
						// derived from its user and portrait ids.
						NodeList stopnotes = root.getElementsByTagName("member");
						for (int i = 0; i < stopnotes.getLength(); i++) {
							Element stopNode = (Element) stopnotes.item(i);
							String user_id = Util.getValue(stopNode, "user_id");
							String user_name = Util.getValue(stopNode, "user_name");
							String portrait_url = Util.getValue(stopNode, "portrait_url");
							String portrait_id = Util.getValue(stopNode, "portrait_id");

							String filename_small = Util.getPicName_local_small(	CreateGroupActivity.this, user_id,portrait_id);
							Pic pic = new Pic();
							pic.setId(user_id);
							pic.setUrl_local(filename_small);
							pic.setUrl_remote(portrait_url);

							// Queues the portrait download to the local file, so it can appear
							// later without blocking this task.
							BackPicThread.getInstance().add(portrait_url,filename_small, CreateGroupActivity.this, "1",portrait_id);

							GroupMember member = new GroupMember();
							member.setUser_id(user_id);
							member.setUser_name(user_name);
							member.setPortrait_url(portrait_url);
							member.setUrl_local(filename_small);
							members.add(member);
						}
						
						groupa.setJoin_status(join_status);
						groupa.setId(id);
						groupa.setOwner_id(owner_id);
						groupa.setDetail(detail);
						groupa.setAddress(address);
						groupa.setAdd_explain(add_explain);
						groupa.setTime(time);
						groupa.setJoin_num(join_num);
						groupa.setLongitude(longitude);
						groupa.setLatitude(latitude);
						groupa.setMembers(members);

						err = "1";
					} else {
						// Uses the server's error text, and falls back to Constants.NETERROR when
						// the reply carries none.
						err = Util.getValue(root, "error");
						if (Util.isNull(err))
							err = Constants.NETERROR;
					}
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					err = Constants.NETERROR;
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(final String result) {
			// On success the confirm button opens NotifyGroupActivity and finishes this screen, so
			// going back does not return to the filled-in form.
			if (result.equals("1")) {//创建成功
				TextView tv = new TextView(CreateGroupActivity.this);
				tv.setText("创建圈子活动成功!");
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				new AlertDialog.Builder(CreateGroupActivity.this).setTitle("麻辣").setView(tv)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialoginterface, int i) {
										Intent intent = new Intent(CreateGroupActivity.this,
												NotifyGroupActivity.class);
										intent.putExtra("groupa", groupa);
										intent.putExtra("mygroup", mygroup);
										startActivity(intent);
										CreateGroupActivity.this.finish();
									}
								}).show();
			} else Util.unConfirmMsg(CreateGroupActivity.this, result);
			// Re-enabled on both success and failure, so the user can retry after an error.
			right_tv.setEnabled(true);
			if (netcan)mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
}
