/*
 * Shows one group's details from the "mygroup" intent extra, then reloads them from the server
 * each time the activity resumes. onCreate picks a layout by group type, wires the views and
 * paints the cached data through setInfo. GetGroupInfoTask fetches and parses XML in the
 * background, writes every field back into the shared mygroup object and saves it with DBUtils.
 * Its onPostExecute then shows the footer that matches membership and status and repaints. Clicks
 * open other screens or confirm and run DissmissTask, and a "picrefresh" broadcast, registered
 * only between onResume and onPause, redraws member icons and photos.
 */
package com.ralvifen.mala.ui.group;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.MyGridView;
import com.ralvifen.mala.ui.adapter.HeadAdapter;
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
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyGroupInfo extends BaseActivity implements View.OnClickListener{
	LinearLayout surroundingluntan_ll,member_out_ll,activity_ll,member_ll;
	/**
	 * This is the list object held by picAdapter; it is kept as the same instance and refilled in
	 * place, so the adapter sees newly loaded photos.
	 */
	ArrayList<Pic> picids = null;
	TextView member_tv,checkstatus_tv,groupintro_tv,owner_tv,
	 act_tv,joinnum_tv,creattime_tv,groupid_tv,distance_tv,place_tv;
	ImageView grade_iv;
	Button left_tv,right_tv;
	TextView  title_tv;
	MyGroup mygroup;
	MyGridView pics_gv;
	RelativeLayout grade_rl,add_rl,calcel_rl,totalk_rl,groupset_rl;
	HeadAdapter picAdapter;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: INFOEDIT for
	 * the edit screen, GROUPSET for settings and Verify for the join request screen.
	 */
	private final byte INFOEDIT = 3;
	private final byte GROUPSET = 2, Verify = 4;
	@Override
	protected void onResume() {
		super.onResume();

		// Each resume starts a fresh fetch, so coming back from the edit, settings or join screens
		// reloads server data; the member row and photos are also redrawn from whatever local
		// files exist now.
		new GetGroupInfoTask().execute();
		setmember();
		picAdapter.notifyDataSetChanged();
		// Registered here and unregistered in onPause, so the two calls must stay paired; the
		// receiver only runs while the screen is in the foreground.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("picrefresh");
		registerReceiver(refreshReceiver, intentFilter);
	}
	@Override
	protected void onPause() {		
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra falls back to a new MyGroup, so the rest of onCreate still has an object
		// to read.
		mygroup = getIntent().getParcelableExtra("mygroup");
		if(mygroup==null){
			mygroup=new MyGroup();
		}		
		picids = mygroup.getPicids();
		// Type 0 uses the large-group layout and other types use the regular one; place, distance
		// and owner views are looked up only for type 1, so any code touching them must check the
		// type the same way.
		if (mygroup.getType() == 0) {
			setTitle("我的资料", this, R.layout.common_bt_left_right_title,
					R.layout.group_large_infor);
		} else {
			setTitle("我的资料", this, R.layout.common_bt_left_right_title,
					R.layout.groupinfor);
		}
		// Only the owner, matched by user id against Constants.myInfo, gets the right button as an
		// edit button; everyone else has it hidden, while both branches wire the back button the
		// same way.
		if (Util.isNull(mygroup.getOwner_id())
				|| !mygroup.getOwner_id().equals(
						Constants.myInfo.getUser_id())) {
			left_tv = (Button) findViewById(R.id.left);
			left_tv.setOnClickListener(this);
			right_tv = (Button) findViewById(R.id.right);
			right_tv.setVisibility(View.GONE);
		} else {
			left_tv = (Button) findViewById(R.id.left);
			left_tv.setOnClickListener(this);
			right_tv = (Button) findViewById(R.id.right);
			right_tv.setOnClickListener(this);
			right_tv.setText("编辑");
		}

		title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText(mygroup.getTheme());
		act_tv = (TextView) findViewById(R.id.act_tv);
		joinnum_tv = 	 (TextView) findViewById(R.id.joinnum_tv);
		surroundingluntan_ll =(LinearLayout) findViewById(R.id.surroundingluntan_ll);
		surroundingluntan_ll.setOnClickListener(this);
		grade_rl =(RelativeLayout) findViewById(R.id.grade_rl);
		grade_rl.setOnClickListener(this);
		grade_iv=(ImageView) findViewById(R.id.grade_iv);
		groupid_tv = (TextView) findViewById(R.id.groupid_tv);
		if (mygroup.getType() == 1) {
			place_tv = (TextView) findViewById(R.id.place_tv);
			distance_tv = (TextView) findViewById(R.id.distance_tv);
			owner_tv = (TextView) findViewById(R.id.owner_tv);
		}
		groupintro_tv = (TextView) findViewById(R.id.intro_tv);
		
		creattime_tv = (TextView) findViewById(R.id.creattime_tv);
		checkstatus_tv = (TextView) findViewById(R.id.checkstatus);

		member_tv = (TextView) findViewById(R.id.member_tv);
		member_ll = (LinearLayout) findViewById(R.id.member_ll);
		member_ll.setHorizontalScrollBarEnabled(true);
		member_out_ll = (LinearLayout) findViewById(R.id.groupmember_ll);
		member_out_ll.setOnClickListener(this);

		pics_gv = (MyGridView) findViewById(R.id.pics);
		 // The adapter is given picids itself, which is why later updates refill that list instead
		 // of replacing it.
		 picAdapter = new HeadAdapter(this, picids, false);
		pics_gv.setAdapter(picAdapter);
		pics_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Util.showPic(MyGroupInfo.this, mygroup.getPicids(), position);
			}
		});
		Util.getWH(this);
		// Paints the data passed in before any network result arrives.
		setInfo();
	}

	/**
	 * Copies mygroup into the views; it runs from onCreate with the intent data and again after
	 * each successful fetch. Status 0, 3 and 4 show a notice; status 4 also shows a message and
	 * finishes the activity, though the rest of the method still runs.
	 */
	private void setInfo() {
		if(mygroup.getGroupstatus()==0){
			checkstatus_tv.setVisibility(View.VISIBLE);
			checkstatus_tv.setText("该圈子已经冻结");
		}else if(mygroup.getGroupstatus()==3){
			checkstatus_tv.setVisibility(View.VISIBLE);
			checkstatus_tv.setText("该圈子未通过审核，请重新编辑提交");
		}else if(mygroup.getGroupstatus()==4){
			checkstatus_tv.setVisibility(View.VISIBLE);
			checkstatus_tv.setText("该圈子已解散");
			Util.unConfirmMsg(this, "该圈子已解散");
			MyGroupInfo.this.finish();
		}else{
			checkstatus_tv.setVisibility(View.GONE);
		}
		if (!Util.isNull(mygroup.getId())) {
			groupid_tv.setText(mygroup.getId());
		}
		if (mygroup.getType() == 1) {
			if (!Util.isNull(mygroup.getAddress())) {
				place_tv.setText(mygroup.getAddress());
			}
			if (!Util.isNull(mygroup.getDistance())) {
				distance_tv.setText(mygroup.getDistance());
			}

			if (!Util.isNull(mygroup.getOwner_name())) {
				owner_tv.setText(mygroup.getOwner_name());
			}
		}
		if (!Util.isNull(mygroup.getIntroduction())) {
			groupintro_tv.setText(mygroup.getIntroduction());
		}
		if (!Util.isNull(mygroup.getCreate_time())) {
			creattime_tv.setText(mygroup.getCreate_time());
		}

		// Owners and members get a clickable activity row. With an activity id it shows the
		// details and the sign-up count; with none, only owners see a prompt to create one, with
		// the notice icon hidden.
		if(mygroup.getOwn() == 1 || mygroup.getJoin()==1){
			ImageView img;
			activity_ll = (LinearLayout) findViewById(R.id.activity_ll);
			if (!Util.isNull(mygroup.getAid())) {
				act_tv.setText(mygroup.getActivity_detail());
				joinnum_tv.setText("（已有"+mygroup.getJoin_num()+"人报名）");
				activity_ll.setVisibility(View.VISIBLE);
				activity_ll.setOnClickListener(this);
			}else if(mygroup.getOwn() == 1){
				img = (ImageView) findViewById(R.id.anotice_img);
				img.setVisibility(View.GONE);
				act_tv.setText("创建圈子活动");
				joinnum_tv.setText("");
				activity_ll.setVisibility(View.VISIBLE);
				activity_ll.setOnClickListener(this);
			}
		}else{
			// Outsiders see a fixed "signing up" row with the arrow hidden and no click listener,
			// so onClick's activity_ll case is only reachable for members and owners.
			if(!Util.isNull(mygroup.getAid())){
				activity_ll = (LinearLayout) findViewById(R.id.activity_ll);
				activity_ll.setVisibility(View.VISIBLE);
				act_tv.setText("圈子活动正在报名中...");
				ImageView gointv =(ImageView) findViewById(R.id.gointv);
				gointv.setVisibility(View.GONE);
			}
		}
		
		// Level icons apply only to non-zero types; a level outside 1 to 3 keeps the layout's
		// default image.
		if(mygroup.getType()!=0){
			if (mygroup.getLevel() == 1) {
				grade_iv.setImageResource(R.drawable.qz_lv1);
			}else if (mygroup.getLevel() == 2) {
				grade_iv.setImageResource(R.drawable.qz_lv2);
			}else if (mygroup.getLevel() == 3) {
				grade_iv.setImageResource(R.drawable.qz_lv3);
			}
		}

		// For example, 12 members show "(12人)" for type 0, and with a limit of 50 show "(12/50)"
		// for other types.
		if (mygroup.getType() == 0) {
			member_tv.setText("(" + mygroup.getMember_number() + "人)");
		}else{
			member_tv.setText("(" + mygroup.getMember_number() + "/"+mygroup.getAllow_max_member_number()+")");
		}
		setmember();
		picAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the horizontal member row with 80-pixel icons, no more than fit across the screen
	 * width.
	 */
	private void setmember() {
		// With Common.WIDTH 720, (720 - 40 - 8) / 40 = 672 / 40 = 16 by integer division; 5
		// members then give num 5, and 30 members give num 16.
		int pw = (Common.WIDTH - 40 - 8) / 40;
		int num = pw;
		if (mygroup.getMembers().size() < num) {
			num = mygroup.getMembers().size();
		}
		// When the row already has one icon per shown member, only the existing ones are
		// refreshed; otherwise the row is cleared and rebuilt below.
		if (member_ll.getChildCount() == num) {
			for (int i = 0; i < num; i++) {
				ImageView iv = (ImageView) member_ll.getChildAt(i);
				if (iv != null) {
					GroupMember member = mygroup.getMembers().get(i);
					String head = member.getUrl_local();
					// Icons are decoded from the local file at 50x50. A blank path or a failed
					// decode uses the default avatar, which the refresh broadcast later replaces
					// once the file is present.
					if (!Util.isNull(head)) {
						Bitmap bm = Util.getLocalPic(head, 50, 50);
						if (bm == null) {
							iv.setImageResource(R.drawable.friend_normal);
						} else {
							iv.setImageBitmap(bm);
						}
					} else {
						iv.setImageResource(R.drawable.friend_normal);
					}
				}
			}
		} else {
			member_ll.removeAllViews();
			for (int i = 0; i < num; i++) {
				ImageView iv = new ImageView(this);
				iv.setPadding(5, 5, 5, 5);
				iv.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
				GroupMember member = mygroup.getMembers().get(i);
				String head = member.getUrl_local();
				if (!Util.isNull(head)) {
					Bitmap bm = Util.getLocalPic(head, 50, 50);
					if (bm == null) {
						iv.setImageResource(R.drawable.friend_normal);
					} else {
						iv.setImageBitmap(bm);
					}
				} else {
					iv.setImageResource(R.drawable.friend_normal);
				}
				member_ll.addView(iv);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Once the group is marked dissolved (status 4), every click is ignored, including the
		// back button.
		if(mygroup.getGroupstatus()!=4){
			switch (v.getId()) {
			case R.id.left:
				MyGroupInfo.this.finish();
				break;
			case R.id.right:
				Intent intent = new Intent(MyGroupInfo.this, MyGroupInfoEdit.class);
				intent.putExtra("mygroup", mygroup);
				// The edit result only sets the "under review" notice; fresh data comes from the
				// fetch in the next onResume.
				startActivityForResult(intent, INFOEDIT);
				break;
			case R.id.add_rl:
				Intent intent2 = new Intent(MyGroupInfo.this, Add2GroupVerify.class);
				intent2.putExtra("mygroup", mygroup);
				// A RESULT_OK from the join screen finishes this activity with RESULT_OK as well.
				startActivityForResult(intent2, Verify);
				break;
			case R.id.activity_ll:
				if(Util.isNull(mygroup.getAid())){
					Intent ita = new Intent(this,CreateGroupActivity.class);
					ita.putExtra("mygroup", mygroup);
					startActivity(ita);
				}else{
					// An existing activity is opened with a stub holding only its id and an empty
					// member list, passed together with the group.
					Intent ita = new Intent(this,GroupActivity.class);
					GroupActivityBeen groupa = new GroupActivityBeen();
					groupa.setId(mygroup.getAid());
					groupa.setMembers(new ArrayList<GroupMember>());
					ita.putExtra("mygroup", mygroup);
					ita.putExtra("groupa", groupa);
					startActivity(ita);					
				}
				break;
			case R.id.groupmember_ll:// 跳转成员列表
				Intent itg = new Intent(MyGroupInfo.this, GroupMemberList.class);
				itg.putExtra("mygroup", mygroup);
				startActivity(itg);
				break;
			case R.id.surroundingluntan_ll:
				String url,title;
				// An empty wap_url falls back to the "mala.forum" system property, or its built-in
				// default, titled as the community forum; otherwise the group's own page is used,
				// titled as the nearby forum. Any exception while starting the screen is
				// swallowed.
				if (Util.isNull(mygroup.getWap_url())) {
					url = System.getProperty("mala.forum", "http://forum.example/forum.php?");
					title = "麻辣社区";
				} else {
					url = mygroup.getWap_url();
					title = "附近论坛";
				}
				Intent intent1 = new Intent(
						this,
						GroupSurroundingLuntan.class);
				Bundle bd = new Bundle();
				try {
					bd.putString("url", url);
					bd.putString("title", title);
					intent1.putExtras(bd);
					startActivity(intent1);
				} catch (Exception e) {
				}
				break;
			
			case R.id.grade_rl:
				Intent intentg = new Intent(MyGroupInfo.this, GroupLevel.class);
				intentg.putExtra("mygroup", mygroup);
				startActivity(intentg);
				break;
			case R.id.totalk_rl:
				Util.toChat(MyGroupInfo.this, null, false,mygroup);
				break;
			case R.id.groupset_rl:
				Intent it = new Intent(MyGroupInfo.this, GroupSet.class);
				it.putExtra("mygroup", mygroup);
				startActivityForResult(it, GROUPSET);
				break;
			case R.id.cancel_rl:
				String msg = "你确定要取消该圈子?";
				TextView tv = new TextView(MyGroupInfo.this);
				tv.setText(msg);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				// The positive button runs DissmissTask; the neutral button only closes the
				// dialog.
				new AlertDialog.Builder(MyGroupInfo.this).setTitle("确认退出").setView(tv)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new DissmissTask().execute();
							}
						}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				break;
			}
		}
	}

	/**
	 * Returns "1" on success, "2" for a dissolved group, "" when the response is empty, or
	 * otherwise an error text. onPostExecute acts only on "1" and "2", so other results change
	 * nothing on screen.
	 */
	private class GetGroupInfoTask extends
			AsyncTask<Void, Void, String> {
		boolean netcan;
		@Override
		protected void onPreExecute() {
			// Connectivity is checked on the UI thread before the background work starts.
			netcan = Util.CheckNetwork(MyGroupInfo.this);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			/*圈子已解散时延迟后结束*/
			if(mygroup.getGroupstatus()==4){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				err="2";
			}else{
				if (!netcan) {
					err = "当前网络不可用,请设置";
				} else {
					err = "";
					String url = NetConn.groupdetail(mygroup.getId());
					String xml = NetConnection.getHtml(url, "utf-8");
					// An empty response leaves err as "", which onPostExecute ignores.
					if (!Util.isNull(xml)) {
						try {
							InputStream inStream = new ByteArrayInputStream(
									xml.getBytes());
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							// Entity references in the server reply are not expanded while
							// parsing.
							factory.setExpandEntityReferences(false);
							DocumentBuilder builder = factory.newDocumentBuilder();
							Document doc = builder.parse(inStream);
							Element root = doc.getDocumentElement();

							int st = Util.toInt(Util.getValue(root, "status"));
							// Any status other than 1 returns the text of the reply's error
							// element.
							if (st == 1) {
								int join = Util.toInt(Util.getValue(root,
										"join"));
								int own = Util.toInt(Util.getValue(root, "own"));
								String id = Util.getValue(root, "id");
								String theme = Util.getValue(root, "theme");
								String address = Util.getValue(root, "address");
								String address_type = Util.getValue(root,
										"address_type");
								String owner_id = Util.getValue(root,
										"owner_id");
								String owner_name = Util.getValue(root,
										"owner_name");
								String introduction = Util.getValue(root,
										"introduction");

								double longitude = Util.toDouble(Util
										.getValue(root, "longitude"));
								double latitude = Util.toDouble(Util.getValue(
										root, "latitude"));

								int status = Util.toInt(Util.getValue(root,
										"group_status"));
								int modify_status = Util.toInt(Util.getValue(
										root, "modify_status"));
								String create_time = Util.getValue(root,
										"create_time");
								String update_time = Util.getValue(root,
										"update_time");

								int message_switch = Util.toInt(Util.getValue(
										root, "message_switch"));
								int hide_switch = Util.toInt(Util.getValue(
										root, "hide_switch"));

								String city = Util.getValue(root, "city");
								String wap_url = Util.getValue(root, "wap_url");

								String activity_detail = Util.getValue(root,
										"activity_detail");
								int join_num = Util.toInt(Util.getValue(root,
										"join_num"));
								
								String aid = Util.getValue(root, "aid");
								int level = Util.toInt(Util.getValue(root, "level"));
								int active_day_num = Util.toInt(Util.getValue(root, "active_day_num"));
								int rise_need_num = Util.toInt(Util.getValue(root, "rise_need_num"));
								int member_number = Util.toInt(Util.getValue(root, "member_number"));
								int allow_max_member_number = Util.toInt(Util.getValue(root, "allow_max_member_number"));
								String portrait = Util.getValue(root, "portrait_id");
								String portrait_url = Util.getValue(root, "portrait_url");
								// Local file names are built from an owner id plus a picture id:
								// the group id for the portrait and photos, and the user id for
								// each member avatar.
								String portrait_url_local = Util.getPicName_local_small(
										MyGroupInfo.this, id, portrait);
								ArrayList<GroupMember> members = new ArrayList<GroupMember>();
								NodeList stopnotes = root.getElementsByTagName("member");
								for (int i = 0; i < stopnotes.getLength(); i++) {
									Element stopNode = (Element) stopnotes.item(i);
									String user_id = Util.getValue(stopNode,
											"user_id");
									String user_name = Util.getValue(stopNode,
											"user_name");
									String portrait_urli = Util
											.getValue(stopNode, "portrait_url");
									String portrait_id = Util.getValue(
											stopNode, "portrait_id");
									String filename_small = Util.getPicName_local_small(
											MyGroupInfo.this, user_id, portrait_id);
									Pic pic = new Pic();
									pic.setId(user_id);
									pic.setUrl_local(filename_small);
									pic.setUrl_remote(portrait_urli);

									// Each avatar is queued for download into filename_small;
									// setmember draws whatever file already exists.
									BackPicThread.getInstance().add(
											portrait_urli, filename_small,
											MyGroupInfo.this, "1", portrait_id);

									GroupMember member = new GroupMember();
									member.setUser_id(user_id);
									member.setUser_name(user_name);
									member.setPortrait_url(portrait_urli);
									member.setUrl_local(filename_small);

									members.add(member);
								}
								
								// The photos are collected into a new list here; onPostExecute
								// copies them into picids on the UI thread and hands that same
								// list back to mygroup.
								ArrayList<Pic> newPicids = new ArrayList<Pic>();
								NodeList photos = root.getElementsByTagName("photo");
								for (int i = 0; i < photos.getLength(); i++) {
									Element stopNode = (Element) photos.item(i);
									String photo_id = Util.getValue(stopNode,
											"photo_id");
									String link = Util.getValue(stopNode, "link");
									String source_url = Util.getValue(stopNode,
											"source_url");
									String filename_small = Util.getPicName_local_small(
											MyGroupInfo.this, id, photo_id);
									String filename_big = Util.getPicName_local_large(
											MyGroupInfo.this, id, photo_id);
									Pic pic = new Pic();
									pic.setId(photo_id);
									pic.setUrl_local(filename_small);
									pic.setUrl_remote(link);
									pic.setUrl_large_remote(source_url);
									pic.setUrl_large_local(filename_big);
									// Only the small thumbnail is queued here; the large paths are
									// stored on the Pic but not fetched.
									BackPicThread.getInstance().add(link,
											filename_small, MyGroupInfo.this, "1",
											photo_id);
									newPicids.add(pic);
								}
								// All parsed fields are written into the same mygroup object the
								// UI reads, then saved locally by DBUtils.addtoGroup before "1" is
								// returned.
								mygroup.setJoin(join);
								mygroup.setOwn(own);
								mygroup.setId(id);
								mygroup.setTheme(theme);
								mygroup.setAddress(address);
								mygroup.setAddress_type(address_type);
								mygroup.setOwner_id(owner_id);
								mygroup.setOwner_name(owner_name);
								mygroup.setIntroduction(introduction);
								mygroup.setLongitude(longitude);
								mygroup.setLatitude(latitude);
								mygroup.setGroupstatus(status);
								mygroup.setModify_status(modify_status);
								mygroup.setCreate_time(create_time);
								mygroup.setUpdate_time(update_time);
								mygroup.setMessage_switch(message_switch);
								mygroup.setHide_switch(hide_switch);
								mygroup.setMembers(members);
								mygroup.setPicids(newPicids);
								mygroup.setCity(city);
								mygroup.setWap_url(wap_url);
								mygroup.setActivity_detail(activity_detail);
								mygroup.setJoin_num(join_num);
								mygroup.setAid(aid);
								mygroup.setLevel(level);
								mygroup.setRise_need_num(rise_need_num);
								mygroup.setActive_day_num(active_day_num);
								mygroup.setMember_number(member_number);
								mygroup.setAllow_max_member_number(allow_max_member_number);
								mygroup.setHead_url(portrait_url);
								mygroup.setHead_url_local(portrait_url_local);
								DBUtils.addtoGroup(mygroup, MyGroupInfo.this, null);

								err = "1";
							} else {
								err = Util.getValue(root, "error");
							}
							inStream.close();

						} catch (Exception e) {
							err = "出错!";
						}
					}
				}
			}
			return err;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				LinearLayout btll = (LinearLayout) findViewById(R.id.btll);
				btll.setVisibility(View.VISIBLE);
				// Members of a group in status 1 or 3 get the cancel bar, other members get chat
				// and settings, and non-members get the join bar. Click listeners are attached
				// only here, so these buttons do nothing before the first successful fetch.
				if (mygroup.getJoin() == 1) {
					if (mygroup.getGroupstatus() == 1
							|| mygroup.getGroupstatus() == 3) {
						LinearLayout footll = (LinearLayout) findViewById(R.id.checkinggroup_ll);
						footll.setVisibility(View.VISIBLE);
						calcel_rl = (RelativeLayout) findViewById(R.id.cancel_rl);
						calcel_rl.setOnClickListener(MyGroupInfo.this);
					} else {
						LinearLayout footll = (LinearLayout) findViewById(R.id.myjoingroup_ll);
						footll.setVisibility(View.VISIBLE);
						totalk_rl = (RelativeLayout) findViewById(R.id.totalk_rl);
						totalk_rl.setOnClickListener(MyGroupInfo.this);
						groupset_rl = (RelativeLayout) findViewById(R.id.groupset_rl);
						groupset_rl.setOnClickListener(MyGroupInfo.this);
					}
				} else {
					LinearLayout footll = (LinearLayout) findViewById(R.id.unjoingroup_ll);
					footll.setVisibility(View.VISIBLE);
					add_rl = (RelativeLayout) findViewById(R.id.add_rl);
					add_rl.setOnClickListener(MyGroupInfo.this);
				}
				ArrayList<Pic> loaded = mygroup.getPicids();
				// The identity check matters: if both names already point to one list, clear()
				// would empty it before addAll could copy anything.
				if (loaded != picids) {
					picids.clear();
					picids.addAll(loaded);
					mygroup.setPicids(picids);
				}
				// If the refreshed status is 4, setInfo finishes the activity.
				setInfo();
			} else if(result.equals("2")){
				MyGroupInfo.this.finish();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Only RESULT_OK is handled, and any exception thrown here is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if (resultCode == RESULT_OK) {
				if (requestCode == GROUPSET) {
					// Settings returning OK with no data close this screen with RESULT_OK. With
					// data, only the hide and message switches are copied back.
					if (data == null) {
						setResult(RESULT_OK);
						finish();
					} else {
						MyGroup mg = (MyGroup) data.getExtras().getParcelable("mygroup");
						if (mg != null) {
							mygroup.setHide_switch(mg.getHide_switch());
							mygroup.setMessage_switch(mg.getMessage_switch());
						}
					}
				} else if (requestCode == INFOEDIT) {
					checkstatus_tv.setVisibility(View.VISIBLE);
					checkstatus_tv.setText("该圈子资料变更中，审核后方可显示");
				} else if (requestCode == Verify){
					setResult(RESULT_OK);
					finish();
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Sends the dismiss request for mygroup's id, finishing with RESULT_OK on success or showing
	 * the error otherwise. calcel_rl is disabled for the whole request to block repeat taps; it is
	 * set only in GetGroupInfoTask's onPostExecute, and that row's dialog is what starts this
	 * task.
	 */
	private class DissmissTask extends
	AsyncTask<Void, Void, String> {
		boolean netcan;
		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(MyGroupInfo.this);
			// The progress dialog is shown only when the network is available; onPostExecute
			// dismisses it under the same flag.
			if(netcan){
				mProgressDlg.show();
			}
			calcel_rl.setEnabled(false);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {			
				String xml = NetConn.dismissgroup(mygroup.getId());
				// The reply is parsed into a table by Info.getDirectData. Status 1 means success;
				// otherwise the error entry is used, or Constants.NETERROR when that is empty.
				Hashtable ha = Info.getDirectData(xml,MyGroupInfo.this);
				int status = Util.toInt(ha.get("status"));
				if (status == 1) {
					err = "1";					
				} else {
					err = Util.getUnNull(ha.get("error"));
					if (Util.isNull(err))
						err = Constants.NETERROR;
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				Util.unConfirmMsg(MyGroupInfo.this, "你已成功取消该圈子");
				setResult(RESULT_OK);
				finish();
			} else {
				Util.unConfirmMsg(MyGroupInfo.this, result);
			}
			// The row is re-enabled even on success, after finish() has been requested.
			calcel_rl.setEnabled(true);
			if(netcan){
				mProgressDlg.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Redraws only the member icons and the photo grid from local files; text fields are not
	 * touched.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setmember();
			picAdapter.notifyDataSetChanged();
		}
	};
}
