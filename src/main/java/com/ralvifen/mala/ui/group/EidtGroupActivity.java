/*
 * Edits an existing group activity on the server. onCreate fills the detail, time and place fields
 * from the parcelled GroupActivityBeen. Tapping the time row opens a date picker and then a time
 * picker. The publish button copies the three fields into shared fields and starts GetDataTask,
 * which sends them with groupa's id and parses the XML reply back into groupa. On success a dialog
 * opens NotifyGroupActivity with the updated groupa and mygroup; on failure the returned message
 * is shown.
 */
package com.ralvifen.mala.ui.group;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EidtGroupActivity extends BaseActivity implements View.OnClickListener {
	Button left_tv, right_tv;
	private EditText detail_et;
	TextView time_tv;
	RelativeLayout time_rl;
	private EditText addr_et;
    private int mHour, mMinute;
	private static int TIME=2;
	private static int ADDRESS=3;
int year, month, day;
PopupWindow pw;
MyGroup mygroup;
String address_explain = "";
	/**
	 * Replaced in onCreate by the intent extra; a fresh instance is created only when the extra is
	 * absent, so groupa is never null afterwards.
	 */
	GroupActivityBeen groupa = new GroupActivityBeen();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("创建圈子活动", this, R.layout.common_bt_left_right_title, R.layout.createactivity);
		groupa = (GroupActivityBeen) getIntent().getParcelableExtra("groupa");
		if (groupa == null) {
			groupa = new GroupActivityBeen();
		}
		mygroup = (MyGroup) getIntent().getParcelableExtra("mygroup");
		if (mygroup == null) {
			mygroup = new MyGroup();
		}
		left_tv =  (Button)findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv =  (Button)findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("发布");
		
		detail_et =  (EditText)findViewById(R.id.adetail_et);
		time_tv =  (TextView)findViewById(R.id.atime_tv);
		addr_et = (EditText)findViewById(R.id.aplace_et);
		time_rl = (RelativeLayout)findViewById(R.id.atime_rl);
		time_rl.setOnClickListener(this);

        // The pickers start at the current date and time until a stored time is chosen; setInfo
        // only sets the text, not these fields.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
     
		// Must run after the views are bound above, since it writes into detail_et, time_tv and
		// addr_et.
		setInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			try {
				// These fields are written here on the UI thread and read by GetDataTask's
				// background thread, so they are set before execute() is called.
				detail = detail_et.getText().toString();
				address = addr_et.getText().toString();
				date = time_tv.getText().toString();
				
				// The request starts only when detail, time text and address all pass Util.isNull;
				// otherwise the tap does nothing and shows no message.
				if (!Util.isNull(detail) && !Util.isNull(date)
						&& !Util.isNull(address)) {
					new GetDataTask().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.atime_rl:
			// Only the date is picked here; mDateSetListener chains to the time picker, so the
			// time text changes only after both dialogs are confirmed.
			new DatePickerDialog(this, mDateSetListener, year, month, day).show();
			break;
	default:
		break;
		}
	}
	

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
			// month is zero-based from the picker, hence +1, and no part is zero-padded: month
			// index 2 with hour 9 and minute 5 gives "...-3-... 9:5:00".
			date=year+"-"
			+(month+1)+"-"
			+day+" "+mHour+":"+mMinute+":00";
			time_tv.setText(date);
        }
    };
    // After the date is picked, the time picker opens to complete the activity time
    DatePickerDialog.OnDateSetListener mDateSetListener=new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int y, int m, int day) {
			year=y;
			month=m;
			EidtGroupActivity.this.day = day;
			   // The time picker uses 24-hour mode and opens at the last chosen hour and minute,
			   // not the time already shown in time_tv.
			   new TimePickerDialog(EidtGroupActivity.this,mTimeSetListener, mHour, mMinute, true).show();
		}
	};
	
	String detail;
	String address;
	String date;
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		/**
		 * Set on the UI thread in onPreExecute and read later in doInBackground and onPostExecute,
		 * so all three steps see the same network check.
		 */
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(EidtGroupActivity.this);
			if (netcan) {
				// The progress dialog is shown only when the network is up, and onPostExecute
				// dismisses it under the same flag, so show and dismiss stay paired.
				mProgressDlg.show();
			}
			// The publish button is disabled to block a second submission, and onPostExecute
			// re-enables it in both the success and the failure branch.
			right_tv.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err = "";
			if (!netcan) {
				err = "当前网络不可用,请设置";
				return err;
			}
			// address_explain is sent as held in the field, and the text from time_tv is
			// reformatted with Common.TIME_FORMAT before it goes into the URL.
			String url = NetConn.modifyActivity(groupa.getId(), address, address_explain, detail, Util.getFormateDate(date, Common.TIME_FORMAT));
			String statusxml = NetConnection.getHtml(url, "utf-8");

			if (!Util.isNull(statusxml)) {
				InputStream inStream = new ByteArrayInputStream(
						statusxml.getBytes());
				try {
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = builderFactory
							.newDocumentBuilder();
					org.w3c.dom.Document xmldoc = builder.parse(inStream);
					Element root = xmldoc.getDocumentElement();
					// A status of 1 means success; any other value takes the error branch, and an
					// empty error element falls back to Constants.NETERROR.
					int status = Util.toInt(Util.getValue(root, "status"));
					if (status == 1) {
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
						NodeList member_list = root.getElementsByTagName("member");
						// Each member element becomes a GroupMember whose local portrait path
						// comes from user_id and portrait_id. The remote portrait is queued on
						// BackPicThread for download.
						for(int i=0;i<member_list.getLength();i++){
							Element member = (Element) member_list.item(i);
							String user_id = Util.getValue(member, "user_id");
							String user_name = Util.getValue(member, "user_name");
							String portrait_url = Util.getValue(member, "portrait_url");
							String portrait_id = Util.getValue(member, "portrait_id");
							String filename_small = Util.getPicName_local_small(EidtGroupActivity.this, user_id, portrait_id);
							Pic p = new Pic();
							p.setId(user_id);
							p.setUrl_local(filename_small);
							p.setUrl_remote(portrait_url);
							BackPicThread.getInstance().add(portrait_url,filename_small, EidtGroupActivity.this, "1", portrait_id);
							GroupMember gm = new GroupMember();
							gm.setUser_id(user_id);
							gm.setUser_name(user_name);
							gm.setPortrait_url(portrait_url);
							gm.setUrl_local(filename_small);
							members.add(gm);
						}
						// groupa is overwritten with the server's values on the background thread,
						// before onPostExecute reads it on the UI thread to pass it on.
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
						// The string "1" is the success marker that onPostExecute checks; every
						// other return value is treated as a message for the user.
						err="1";
					} else {
						err = Util.getValue(root, "error");
						err = Util.isNull(err) ? Constants.NETERROR : err;
					}
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse or I/O failure becomes Constants.NETERROR, so the result is never
					// null when a response was received.
					err = Constants.NETERROR;
				}
			}
			return err;

		}

		@Override
		protected void onPostExecute(String result) {
			
			if(result.equals("1")){
				TextView tv = new TextView(EidtGroupActivity.this);
				tv.setText("活动资料更新成功!");
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(android.graphics.Color.WHITE);
				new AlertDialog.Builder(EidtGroupActivity.this)
				.setTitle("麻辣").setView(tv).setPositiveButton("确定",  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(EidtGroupActivity.this,
								NotifyGroupActivity.class);
						intent.putExtra("groupa", groupa);
						intent.putExtra("mygroup", mygroup);
						startActivity(intent);
						// This screen is finished after the next one starts, so Back from
						// NotifyGroupActivity does not return to the edit form.
						finish();
					}
				}).show();
			}else {
				Util.unConfirmMsg(EidtGroupActivity.this, result);
			}
			right_tv.setEnabled(true);
			if (netcan) {
				mProgressDlg.dismiss();
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	/**
	 * Only non-empty values are copied, so the fields keep their layout defaults when groupa came
	 * without data.
	 */
	private void setInfo(){
		if(!Util.isNull(groupa.getDetail())){
			detail_et.setText(groupa.getDetail());
		}
		if(!Util.isNull(groupa.getTime())){
			time_tv.setText(groupa.getTime());
		}
		if(!Util.isNull(groupa.getAddress())){
			addr_et.setText(groupa.getAddress());
		}
	}
	
	
}
