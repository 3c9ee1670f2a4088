/*
 * Shows a paged, pull-to-refresh list of diary entries within a chosen radius (2000 or 5000), with
 * a filter popup, a button to write a new entry, and taps that open an entry's detail screen. Each
 * refresh runs GetDataTask, whose background step calls getData: it may return cached rows from
 * the database, or else wait for a location fix and fetch one page from the network. onPostExecute
 * merges the rows into the static friendList, which the adapter shows, queues image downloads, and
 * posts message 0 to mHandler to redraw. Results from the publish and detail screens insert,
 * remove or update entries in that same list.
 */
package com.ralvifen.mala.ui.diary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.diary.DiaryAdapter;
import com.ralvifen.mala.ui.baidumap.LocationBaidu;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.diary.Diary;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;
import java.util.Vector;

public class DiaryList extends BaseActivity implements View.OnClickListener {
	/**
	 * Static store of displayed entries, keyed by diary id and also readable by position, so it
	 * outlives one instance of this screen; onCreate skips the first refresh when it already holds
	 * entries.
	 */
	public static IndexHashMap friendList = new IndexHashMap();
	/**
	 * Stays -1 until a successful response stores the server's page count; mHandler removes the
	 * footer only once this is 0 or more.
	 */
	public static int maxPage=-1;
	/**
	 * Request codes that tell onActivityResult which screen is answering.
	 */
	private static int PUBLISH = 3;
	public static int DELETE = 4;
	DiaryAdapter adapter;
	Button left_tv,right_tv;
	RefreshableListView rv;
	Page page=new Page();
	/**
	 * Replaced in onCreate by the saved filter, which defaults to 5000 when nothing has been
	 * saved.
	 */
	int radius=2000;
	private LocationBaidu mLocationBaidu=null;

	PopupWindow popwindow;
	/**
	 * Highlights a filter row while pressed and clears it on release; returning false lets the
	 * click listener still fire.
	 */
	public View.OnTouchListener fotlistener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN) 
				v.setBackgroundResource(R.drawable.fj_sx_jd); 
			else if(event.getAction()==MotionEvent.ACTION_UP) 
				v.setBackgroundResource(0);
			return false;
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		// Registered here and unregistered in onPause so the two calls stay paired; a "picrefresh"
		// broadcast only redraws the list.
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		registerReceiver(refreshReceiver, filter);
	}
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mcontext, Intent i) {
			adapter.notifyDataSetChanged();
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("分享", this,R.layout.common_bt_left_right_title, R.layout.diarylist);
		menudeal(this);
		mLocationBaidu=LocationBaidu.getLocationbadu();


		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		// Seeds the pager with the page count kept from an earlier instance.
		page.setMaxpage(maxPage);
		rv.setPage(page);

		adapter = new DiaryAdapter(this, friendList, true,mProgressDlg);
		rv.setListview((ListView)findViewById(R.id.def_list), adapter, true);
		rv.setRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableListView lrv) {
				// Passing false skips the database shortcut in getData, so a pull always asks the
				// network.
				new GetDataTask()
				.execute(false);
			}
		});

		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The clicked position indexes friendList directly; the detail screen is started
				// with DELETE so its result can remove or update this entry.
				Diary item=(Diary)friendList.get(pos);
				Intent intent = new Intent(DiaryList.this,
						DiaryDetail.class);
				intent.putExtra("diary", item);
				startActivityForResult(intent, DELETE);
			}
		});

		rv.getListview().setDividerHeight(0);
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("筛选");
		left_tv.setBackgroundResource(R.drawable.nav_btn_bg1);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("写分享");

		radius=DBShared.getDbshare(this).getDBShareInt("filter_diary", 5000);
		// With cached entries and fewer than one page of them, no further page exists, so the
		// load-more footer is removed; an empty list triggers a refresh instead.
		if(friendList.size()==0)
		{
			rv.actRefresh(true);
		}else{
			if(friendList.size()<page.getPagesize())
				rv.removeFootView();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.left:
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.diary_filter, null);
			popwindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
			popwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.fj_sxdt));
			popwindow.showAtLocation((View) findViewById(R.id.left), Gravity.LEFT | Gravity.TOP, 10, 122);
			popwindow.setFocusable(true);
			popwindow.setOutsideTouchable(true);
			popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			LinearLayout list_ll=(LinearLayout)contentView.findViewById(R.id.km2_ll);
			list_ll.setOnClickListener(this);
			list_ll.setOnTouchListener(fotlistener);
			LinearLayout pic_ll=(LinearLayout)contentView.findViewById(R.id.km5_ll);
			pic_ll.setOnClickListener(this);
			pic_ll.setOnTouchListener(fotlistener);
			// Highlights the option matching the current radius; any other value highlights
			// neither row.
			if(radius==5000)
				pic_ll.setBackgroundResource(R.drawable.fj_sx_jd); 
			else if(radius==2000)
				list_ll.setBackgroundResource(R.drawable.fj_sx_jd); 
			break;
		case R.id.right:
			startActivityForResult(new Intent(this,PublishDiary.class),PUBLISH);
			break;
		case R.id.km2_ll:
			popwindow.dismiss();
			// Only a real change of radius resets to page 1 and reloads; picking the current one
			// just closes the popup.
			if(radius!=2000)
				{
				rv.getPage().toFirstPage();
				radius=2000;
				rv.actRefresh(true);
				}
			break;
		case R.id.km5_ll:
			popwindow.dismiss();
			if(radius!=5000)
				{
				rv.getPage().toFirstPage();
				radius=5000;
				rv.actRefresh(true);
				}
			break;
		
		default:

			break;
		}
	}
	/**
	 * PUBLISH puts the new diary at index 0 so it shows at the top. For DELETE, a false "return"
	 * flag means the entry was deleted and is removed by id, while true means only its comment
	 * count changed. Any exception, such as from null data, is caught and dropped.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try{
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if(requestCode == PUBLISH)
				{
					Diary diary=(Diary)bundle.getParcelable("diary");
					if(diary!=null)
					{
						friendList.put(diary.getDiary_id(), diary,0);
						adapter.notifyDataSetChanged();
					}
				}else if(requestCode == DELETE)
				{
					String diaryid=bundle.getString("diaryid");
					int comment_count=bundle.getInt("comment_count");
					boolean back=bundle.getBoolean("return");
					if(!back)
					{
						if(diaryid!=null)
						{
							friendList.remove(diaryid);
							adapter.notifyDataSetChanged();
						}
					}else{
						Diary diary=(Diary)friendList.get(diaryid);
						diary.setComment_count(comment_count);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}catch(Exception e)
		{

		}
	}
	private class GetDataTask extends
	AsyncTask<Boolean, Void, IndexHashMap> {
		boolean netcan = true;

		@Override
		protected IndexHashMap doInBackground(Boolean... params) {
			IndexHashMap slist;
			// Offline yields an empty map, and netcan false makes onPostExecute show a network
			// message instead of merging.
			netcan = Util.CheckNetwork(DiaryList.this);
			if (!netcan) {
				slist = new IndexHashMap();
			} else {
				slist = getData(params[0]);
			}
			// Polls every 50 ms until the list stops scrolling, so the list data never changes
			// mid-scroll.
			boolean isning = rv.isScrolling();
			while (isning) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isning = rv.isScrolling();
			}
			return slist;
		}

		@Override
		protected void onPostExecute(IndexHashMap slist) {
			if (!netcan) {
				Util.unConfirmMsg(DiaryList.this, "当前网络不可用,请设置");
			} else {
				int len=slist.size();
				if (slist.size() != 0) {
					// Page 1 replaces the list unless the refresh was stopped; later pages keep
					// existing entries, select the last one and append after it.
					if (rv.getPage().getPage() == 1) {
						if (!rv.isStoprefresh()) {
							friendList.clear();
							rv.getListview().setSelection(0);
						}
					} else {
						rv.getListview().setSelection(friendList.size() - 1);
					}
					int i;
					for (i = 0; i < len; i++) {

						// A stop request ends the merge at once, leaving only the rows copied so
						// far.
						if (rv.isStoprefresh()) {
							break;
						}else{
						Diary item=(Diary)slist.get(i);
						friendList.put(item.getDiary_id(),item);
						}
					}
					
					String url, urllocal;
					// Second pass queues portrait and preview downloads for the merged rows; empty
					// URLs are skipped.
					for (i = 0; i < len; i++) {
						if (rv.isStoprefresh()) {
							break;
						}
						Diary item=(Diary)slist.get(i);

						// 请求头像
						url = item.getPortrait_url();
						urllocal = item.getPortrait_url_local();
						if (!Util.isNull(url)) {
							BackPicThread.getInstance().add(url, urllocal,
									DiaryList.this, "1",item.getPortrait_id());
						}
						// 请求图片
						url = item.getPreview_url();
						urllocal = item.getPreview_url_local();
						if (!Util.isNull(url)) {
							BackPicThread.getInstance().add(url, urllocal,
									DiaryList.this, "1",item.getPic_id());
						}
					}

				}
				// What 0 lets mHandler redraw and decide whether to drop the footer.
				Util.setMsg(mHandler, "info", null, 0);
			}
			// Runs in every branch, including offline, so the refresh indicator always ends.
			rv.finishRefresh();
			super.onPostExecute(slist);
		}
	}

	/**
	 * With firstin true and an empty list, rows come from the database and are returned if any
	 * exist; with firstin true and a non-empty list, an empty map is returned and nothing is
	 * fetched. Otherwise it locates the user, then downloads and parses one page.
	 */
	private IndexHashMap getData(boolean firstin) {
		IndexHashMap slist = new IndexHashMap();
		
		if (firstin) {
			boolean todb=false;
			
			if(friendList.size()==0)
			{
				DBUtils.getRelationList(this, 1, slist);
				if(slist.size()>0)
					todb=true;		
			}else
				todb=true;

			if (todb)
				return slist;
		}
		
		
		// 定位
			int waitting = 30 * 5;
		// Location is started through mHandler so getLocation runs on the main thread, not in this
		// background call.
		Util.setMsg(mHandler, "info", null, GET_LOCATION);
		while (!mLocationBaidu.isGetjwsuc())
		{
			if (rv.isStoprefresh()) {
				break;
			};
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			waitting--;
			// On timeout, a last known location with both coordinates nonzero is copied into
			// Common and used; otherwise a failure message is shown and the fetch still goes on.
			if (waitting == 0) {
				boolean can = false;
				if (mLocationBaidu.getmLastLocation() != null
						&& mLocationBaidu.getmLastLocation().getLongitude() != 0
						&& mLocationBaidu.getmLastLocation().getLatitude() != 0) {
					Common.longtitude = mLocationBaidu.getmLastLocation().getLongitude();
					Common.latitude = mLocationBaidu.getmLastLocation().getLatitude();
					Util.setMsg(mHandler, "info", null, GET_LAST_LOCATION);
					can = true;
				}
				if (!can)
					Util.setMsg(mHandler, "info", null, GET_LOCATION_FAIL);
				break;
			}
		}
		
		mLocationBaidu.stopgetLocation();
		// 定位结束
		
		if (rv.isStoprefresh()) {
			slist =new IndexHashMap();
			return slist;
		}
		
		
		Info.updateJw(this);
		
		if (rv.isStoprefresh()) {
			slist =new IndexHashMap();
			return slist;
		}
		
		Hashtable htb;
		int status;
		// The request carries the radius, the current page number and the page size.
		String url= NetConn.getDiaryList(radius,rv.getPage()
				.getPage(), rv.getPage().getPagesize());

		htb = Info.getDirectData(url, this);
		status = Util.toInt(htb.get("status"));

		// Status 1 is success; only a page 1 success saves the radius as the next start's filter.
		// Any other status calls prePage on the pager and returns an empty map.
		if (status == 1) {
			if (rv.getPage().getPage() == 1) {
				DBShared.getDbshare(this).setDBShareInt("filter_diary", radius);
			}
			int maxpage = Util.toInt(Util.getUnNull(htb.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			
				maxPage=maxpage;

			Vector itemlist = (Vector) htb.get("itemlist");
			if (itemlist != null && itemlist.size() > 0) {
				int len = itemlist.size();
				for (int i = 0; i < len; i++) {
					// A stop during parsing throws away every row parsed so far.
					if (rv.isStoprefresh()) {
						slist =new IndexHashMap();
						break;
					}

						// Missing fields become empty strings or toInt results; local file names
						// come from the user id plus the portrait or photo id, small for portrait
						// and preview, large for the source image.
						Hashtable row = (Hashtable) itemlist.elementAt(i);
						Diary diary=new Diary();
						String id=Util.getUnNull(row.get("id"));
						String userid=Util.getUnNull(row.get("user_id"));
						String user_name=Util.getUnNull(row.get("user_name"));
						String portrait_id=Util.getUnNull(row.get("portrait_id"));

						String portrait_url=Util.getUnNull(row.get("portrait_url"));
						String portrait_url_local=Util.getPicName_local_small(this,userid,portrait_id);
						BackPicThread.getInstance().add(portrait_url, portrait_url_local,
								this, "1", portrait_id);
						String age=Util.getUnNull(row.get("age"));
						int sex=Util.toInt(row.get("sex"));
						String thirdparty_mark=Util.getUnNull(row.get("thirdparty_mark"));

						int group_flag=Util.toInt(row.get("group_flag"));
						String message=Util.getUnNull(row.get("message"));
						String photo_id=Util.getUnNull(row.get("photo_id"));
						String preview_url=Util.getUnNull(row.get("preview_url"));
						String source_url=Util.getUnNull(row.get("source_url"));

						String preview_url_local=Util.getPicName_local_small(this,userid,photo_id);
						String source_url_local=Util.getPicName_local_large(this,userid,photo_id);
						BackPicThread.getInstance().add(preview_url, preview_url_local,
								this, "1", photo_id);

						int freeze=Util.toInt(row.get("freeze"));
						String distance=Util.getUnNull(row.get("distance"));
						int comment_count=Util.toInt(row.get("comment_count"));
						String insert_time=Util.getUnNull(row.get("insert_time"));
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

						slist.put(id,diary);
				}
			}

		} else {
			rv.getPage().prePage();
		}

		return slist;
	}

	/**
	 * Message codes for mHandler; case 0 in handleMessage is the value of TYPE_REFRESH.
	 */
	private final byte TYPE_REFRESH = 0;
	private final byte GET_LOCATION_FAIL = 4;
	private final byte GET_LOCATION = 5;
	private final byte GET_LAST_LOCATION = 6;
	private final byte GET_NETDATA_FAIL = 2;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				// The footer goes only when the current page has reached the maximum and that
				// maximum has been learned from the server.
				if (rv.getPage().getPage() >= rv.getPage().getMaxpage()) {
					if (maxPage >= 0) {
						rv.removeFootView();
					}
				}
				break;
			case GET_LOCATION_FAIL:
				Util.unConfirmMsg(DiaryList.this,
						"暂时无法定位!请检查网络和定位设置，或稍后再试");
				break;
			case GET_LOCATION:
				mLocationBaidu.getLocation(DiaryList.this);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
