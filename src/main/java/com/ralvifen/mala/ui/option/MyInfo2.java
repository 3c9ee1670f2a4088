/*
 * Shows the signed-in user's own profile from the shared Constants.myInfo object and refreshes its
 * latest-diary part from the server. onCreate binds the views, starts GetUserInfoTask and calls
 * setInfo at once with the cached data. When the task succeeds it writes the diary fields back
 * into Constants.myInfo and calls setInfo again. The diary picture is loaded from a local file in
 * onResume, and again whenever a "picrefresh" broadcast arrives while the screen is resumed. A
 * left-to-right swipe or the right arrow replaces this page with MyInfo, using a slide animation.
 */
package com.ralvifen.mala.ui.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.diary.UserDiaryList;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One object serves as click listener, gesture listener and touch listener, so the buttons and
 * swipe detection are all handled by these methods.
 */
public class MyInfo2 extends BaseActivity implements View.OnClickListener,GestureDetector.OnGestureListener,View.OnTouchListener{
	TextView username_tv;
	TextView name_tv;
	TextView xingzuo_tv;
	Button xzbt;
	ImageView xziv;
	ImageView rightiv;
	TextView regtime_tv;
	TextView malaid_tv;
	TextView signature_tv;
	TextView sex_tv;
	TextView age_tv;
	TextView namexz_tv;
	ImageView diaryimg_iv;
	TextView diary_published_date;
	TextView recommend_tv;
	Button left_tv;
	Button right_tv;
	TextView diarycontent_tv;
	TextView diarydist_tv;
	LinearLayout diary_ll;
	TextView title_tv;
	/**
	 * Built in onCreate with this activity as its listener, and fed events from both onTouch and
	 * dispatchTouchEvent.
	 */
	GestureDetector mGestureDetector;
	public GestureDetector getmGestureDetector() {
		return mGestureDetector;
	}

	public void setmGestureDetector(GestureDetector mGestureDetector) {
		this.mGestureDetector = mGestureDetector;
	}
	ScrollView scroll;
	/**
	 * Repeats the image loading done in onResume, so a picture that becomes available while the
	 * page is open replaces the friend_normal placeholder; an empty path or a null decode keeps
	 * the placeholder.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pic = Constants.myInfo.getDiary_image_local();
			if(!Util.isNull(pic)){
				Bitmap bm = Util.getLocalPic(pic,false,Constants.myInfo.getDiary_image());
				if(bm == null){
					diaryimg_iv.setBackgroundResource(R.drawable.friend_normal);
				}else{
					diaryimg_iv.setBackgroundDrawable(new BitmapDrawable(bm));
				}
			}else{
				diaryimg_iv.setBackgroundResource(R.drawable.friend_normal);
			}
		};
    };
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume means an image file that was written while another screen was
		// in front shows up on return.
		String pic = Constants.myInfo.getDiary_image_local();
		if (!Util.isNull(pic)) {
			Bitmap bm = Util.getLocalPic(pic,false,Constants.myInfo.getDiary_image());
			if (bm == null) {
				diaryimg_iv.setBackgroundResource(R.drawable.friend_normal);
			} else {
				diaryimg_iv.setBackgroundDrawable(new BitmapDrawable(bm));
			}
		} else {
			diaryimg_iv.setBackgroundResource(R.drawable.friend_normal);
		}
		//注册广播 
	    IntentFilter filter = new IntentFilter(); 
	    // Only broadcasts sent with exactly this action string reach refreshReceiver.
	    filter.addAction("picrefresh"); 
	    // Registered on each resume and unregistered in onPause.
	    registerReceiver(refreshReceiver, filter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with registerReceiver in onResume, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(refreshReceiver);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("我的资料", this,R.layout.common_bt_left_right_title,R.layout.myinfor2);
		diary_ll = (LinearLayout)findViewById(R.id.diary_ll);
		diary_ll.setOnClickListener(this);
		diarycontent_tv = (TextView)findViewById(R.id.dcontent);
		diarydist_tv = (TextView)findViewById(R.id.dtdist);
		diary_published_date = (TextView)findViewById(R.id.ddate);
		diaryimg_iv = (ImageView)findViewById(R.id.dtpic);
		xziv = (ImageView)findViewById(R.id.xziv);
		rightiv = (ImageView)findViewById(R.id.rightiv);
		rightiv.setOnClickListener(this);
		xzbt = (Button)findViewById(R.id.xzbt);
		left_tv = (Button)findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button)findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("编辑");
		namexz_tv = (TextView)findViewById(R.id.namexz);
		title_tv = (TextView)findViewById(R.id.title);
		username_tv = (TextView)findViewById(R.id.username);
		name_tv = (TextView)findViewById(R.id.name);
		malaid_tv = (TextView)findViewById(R.id.uid);
		signature_tv = (TextView)findViewById(R.id.signature);
		recommend_tv = (TextView)findViewById(R.id.recommendnum);
		sex_tv = (TextView)findViewById(R.id.sex);
		age_tv = (TextView)findViewById(R.id.age);
		xingzuo_tv = (TextView)findViewById(R.id.xingzuo);
		regtime_tv = (TextView)findViewById(R.id.regtime);
		// The task runs in the background, so setInfo first fills the page from cached data;
		// onPostExecute calls setInfo a second time with the fresh diary fields.
		new GetUserInfoTask().execute();
		setInfo();
		mGestureDetector = new GestureDetector(this);
		FrameLayout viewSnsLayout = (FrameLayout) findViewById(R.id.father);
		viewSnsLayout.setOnTouchListener(this);
		viewSnsLayout.setLongClickable(true);
		scroll = (ScrollView)findViewById(R.id.scroll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:{
			finish();
			break;
		}
		case R.id.right:{
			// An account with freeze equal to 1 gets a message holding its freeze detail instead
			// of the edit screen.
			if(Constants.myInfo.getFreeze() == 1){
				Util.unConfirmMsg(this, Constants.myInfo.getFreeze_detail());
				break;
			}
			Intent it = new Intent(this,MyInfoEdit.class);
			startActivity(it);
			break;
		}
		case R.id.diary_ll:{
			Bundle bd = new Bundle();
			Intent intent = new Intent(this, UserDiaryList.class);
			// UserDiaryList receives the user id and nickname under the keys viewuid and
			// viewuname.
			bd.putString("viewuid", Constants.myInfo.getUser_id());
			bd.putString("viewuname", Constants.myInfo.getNickname());
			intent.putExtras(bd);
			startActivity(intent);
			break;
		}
		case R.id.rightiv:{
			Intent intent = new Intent(this, MyInfo.class);
			startActivity(intent);
			// finish makes MyInfo replace this page instead of stacking on it, and
			// overridePendingTransition then applies the slide animation to that switch.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		}
	}
	/**
	 * Fills every view from Constants.myInfo; it can run twice, once from onCreate and once after
	 * a successful GetUserInfoTask.
	 */
	private void setInfo(){
		// The diary section is shown only when a diary id exists, and its image view only when an
		// image id exists as well.
		if(!Util.isNull(Constants.myInfo.getDiary_id())){
			diary_ll.setVisibility(View.VISIBLE);
			diarycontent_tv.setText(Util.replaceWithpic(MyInfo2.this,Constants.myInfo.getDiary_content(), 45, 45));
			diarydist_tv.setText(Constants.myInfo.getDiary_distance());
			diary_published_date.setText(Constants.myInfo.getDiary_published_date());
			if(Util.isNull(Constants.myInfo.getImage_id())){
				diaryimg_iv.setVisibility(View.GONE);
			}else{
				diaryimg_iv.setVisibility(View.VISIBLE);
			}
		}else{
			diary_ll.setVisibility(View.GONE);
		}
		title_tv.setText(Constants.myInfo.getNickname());
		namexz_tv.setText(Constants.myInfo.getNickname());
		username_tv.setText(Constants.myInfo.getMalaluntan_name());
		name_tv.setText(Constants.myInfo.getNickname());
		malaid_tv.setText(Constants.myInfo.getMalaluntan_id());
		signature_tv.setText(Constants.myInfo.getSignature());
		getResources().getStringArray(R.array.relation_array);
		recommend_tv.setText(Constants.myInfo.getRecommend_count());
		String[] sexs = getResources().getStringArray(R.array.sex_array);
		// The stored sex value is used directly as the index into sex_array.
		sex_tv.setText(sexs[Constants.myInfo.getSex()]);
		age_tv.setText(Util.getAge(Constants.myInfo.getBirthday()) + "岁");
		String xztxt = Util.date2Constellation(Constants.myInfo.getBirthday());
		xingzuo_tv.setText(xztxt);
		xzbt.setText(xztxt);
		// Returns a drawable resource id chosen from the birthday, used as the star-sign icon.
		int resid = Util.date2ConstellationPic(Constants.myInfo.getBirthday());
		xziv.setBackgroundResource(resid);
		regtime_tv.setText(Constants.myInfo.getReg_time());
		LinearLayout pinfoll = (LinearLayout)findViewById(R.id.pinfo_ll);
		LinearLayout favorll  = (LinearLayout)findViewById(R.id.favor_ll);
		LinearLayout jobll  = (LinearLayout)findViewById(R.id.job_ll);
		LinearLayout companyll  = (LinearLayout)findViewById(R.id.company_ll);
		LinearLayout schollll = (LinearLayout)findViewById(R.id.school_ll);
		LinearLayout alwaystayll = (LinearLayout)findViewById(R.id.alwaysstay_ll);
		LinearLayout pwebll = (LinearLayout)findViewById(R.id.pweb_ll);
		// Collects the optional rows that stay visible, in display order: favor, job, company,
		// school, perennial place, personal web.
		ArrayList<View> list = new ArrayList<View>();
		if(Util.isNull(Constants.myInfo.getFavor())){
			// After a row is removed from the layout, findViewById can no longer find it, so on
			// the second call of setInfo this variable is null and the check skips the removal.
			if(favorll != null){
				pinfoll.removeView(favorll);
				favorll.setVisibility(View.GONE);
			}
		}else{
			TextView favortv = (TextView)findViewById(R.id.favor);
			favortv.setText(Constants.myInfo.getFavor());
			list.add(favorll);
		}
		if(Util.isNull(Constants.myInfo.getJob())){
			if(jobll != null){
				pinfoll.removeView(jobll);
				jobll.setVisibility(View.GONE);
			}
		}else{
			TextView jobtv = (TextView)findViewById(R.id.job);
			jobtv.setText(Constants.myInfo.getJob());
			list.add(jobll);
		}
		if(Util.isNull(Constants.myInfo.getCompany())){
			if(companyll != null){
				pinfoll.removeView(companyll);
				companyll.setVisibility(View.GONE);
			}
			
		}else{
			TextView companytv = (TextView)findViewById(R.id.company);
			companytv.setText(Constants.myInfo.getCompany());
			list.add(companyll);
		}
		if(Util.isNull(Constants.myInfo.getSchool())){
			if(schollll != null){
				pinfoll.removeView(schollll);
				schollll.setVisibility(View.GONE);
			}
		}else{
			TextView schooltv = (TextView)findViewById(R.id.school);
			schooltv.setText(Constants.myInfo.getSchool());
			list.add(schollll);
		}
		if(Util.isNull(Constants.myInfo.getPerennial_place())){
			if(alwaystayll != null){
				pinfoll.removeView(alwaystayll);
				alwaystayll.setVisibility(View.GONE);
			}
		}else{
			TextView alwaystaytv = (TextView)findViewById(R.id.alwaysstay);
			alwaystaytv.setText(Constants.myInfo.getPerennial_place());
			list.add(alwaystayll);
		}
		if(Util.isNull(Constants.myInfo.getPerson_web())){
			if(pwebll != null){
				pinfoll.removeView(pwebll);
				pwebll.setVisibility(View.GONE);
			}
		}else{
			TextView pwebtv = (TextView)findViewById(R.id.personalweb);
			pwebtv.setText(Constants.myInfo.getPerson_web());
			list.add(pwebll);
		}
		// Backgrounds depend on how many rows are left: one row gets wzdt; two rows get wzdt_s and
		// wzdt_x; with more rows the first is wzdt_s, the last wzdt_x and the rest wzdt_z. For
		// example, four rows give s, z, z, x.
		int len = list.size();
		if(len == 0){
			// With no optional field filled, the whole personal-info block is taken out of
			// outer_ll.
			LinearLayout outerll = (LinearLayout)findViewById(R.id.outer_ll);
			outerll.removeView(pinfoll);
		}else{
			if(len == 1){
				View ll = list.get(0);
				ll.setBackgroundResource(R.drawable.wzdt);
			}else if(len == 2){
				View ll1 = list.get(0);
				ll1.setBackgroundResource(R.drawable.wzdt_s);
				View ll2 = list.get(1);
				ll2.setBackgroundResource(R.drawable.wzdt_x);
			}else{
				for(int i = 0;i < len;i++){
					if(i == 0){
						View ll1 = list.get(i);
						ll1.setBackgroundResource(R.drawable.wzdt_s);
					}else if(i == len-1){
						View ll2 = list.get(i);
						ll2.setBackgroundResource(R.drawable.wzdt_x);
					}else{
						View ll2 = list.get(i);
						ll2.setBackgroundResource(R.drawable.wzdt_z);
					}
				}
			}
		}
	}
	//异步获取我的详细资料
	private class GetUserInfoTask extends AsyncTask<Void, Void, String> {
		/**
		 * Checked on the UI thread in onPreExecute, before doInBackground runs.
		 */
		boolean netcan;
		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(MyInfo2.this);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			// The result string carries the outcome: "1" means success, and any other value is a
			// message that onPostExecute shows to the user.
			String s = "";
			if(!netcan){
				s = "当前网络不可用,请设置";
			}else{
				String url = NetConn.getUserInfo(Constants.myInfo.getUser_id(),0);
				String xml = null;
				xml = NetConnection.getHtml(url, "utf-8");
				// An empty reply is reported as Constants.NETERROR without being parsed.
				if(Util.isNull(xml)){
					return Constants.NETERROR;
				}
				InputStream inStream = new ByteArrayInputStream(xml.getBytes());
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder;
				try {
					builder = factory.newDocumentBuilder();
					Document doc = builder.parse(inStream);
					Element root = doc.getDocumentElement();
					// The root's status element decides the result: 1 stores the diary fields, and
					// anything else returns the text of the error element.
					int st = Util.toInt(Util.getValue(root, "status"));
					if(st == 1){
						s = "1";
						String diary_id = Util.getValue(root, "diary_id");
						String diary_content = Util.getValue(root, "diary_content");
						String diary_distance = Util.getValue(root, "diary_distance");
						String image_id = Util.getValue(root, "image_id");
						String diary_image = Util.getValue(root, "diary_image");
						String diary_published_date = Util.getValue(root, "diary_published_date");
						// Built from this reply's image id and diary image
						String preview_url_local = Util.getPicName_local_small(
								MyInfo2.this, Constants.myInfo.getUser_id(),
								image_id);
						// The picture download is queued only when a local file name was produced,
						// yet that name is stored in myInfo even when it is empty.
						if (!Util.isNull(preview_url_local)) {
							BackPicThread.getInstance().add(
									diary_image,
									preview_url_local,
									MyInfo2.this, "1",
									image_id);
						}
						// These shared fields are read later by setInfo in onPostExecute and by
						// the image loading in onResume and refreshReceiver.
						Constants.myInfo.setDiary_id(diary_id);
						Constants.myInfo.setDiary_content(diary_content);
						Constants.myInfo.setDiary_distance(diary_distance);
						Constants.myInfo.setImage_id(image_id);
						Constants.myInfo.setDiary_image(diary_image);
						Constants.myInfo.setDiary_image_local(preview_url_local);
						Constants.myInfo.setDiary_published_date(diary_published_date);
					}else{
						s = Util.getValue(root, "error");
					}
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while parsing or reading the XML becomes Constants.NETERROR.
					s = Constants.NETERROR;
				}
			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			// Success redraws the page from the updated myInfo; any other result is shown as a
			// message.
			if(result.equals("1")){
				setInfo();
			}else{
				Util.unConfirmMsg(MyInfo2.this, result);
			}
			 super.onPostExecute(result);
		}
		
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown keeps GestureDetector tracking the gesture, which it needs
		// before it will report onFling.
		return true;
	}
	@Override
    public boolean onTouch(View v, MotionEvent event) {
      // Touches on the father layout go only to the gesture detector, and its answer decides
      // whether the touch is consumed.
      return mGestureDetector.onTouchEvent(event);
    }
	/**
	 * The swipe threshold is in pixels: a drag from x=100 to x=300 covers 200, which passes 150. A
	 * minVelocity of 0 accepts any nonzero horizontal speed.
	 */
	private int verticalMinDistance = 150;
	private int minVelocity         = 0;
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// a left-to-right swipe goes back to the first info page
		if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {  
            Intent intent = new Intent(this,MyInfo.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {  

        }
		  // These vertical tests have no effect on the return value, which is always false.
		  if (e1.getY() - e2.getY() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {

	        } else if (e2.getY() - e1.getY() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {

	        }

		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // feed every event to the gesture detector and the scroll view as well
        mGestureDetector.onTouchEvent(ev);
        scroll.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
       // Returns true for every event after the detector, the scroll view and the normal dispatch
       // have each been given it.
       return true;
    }
}
