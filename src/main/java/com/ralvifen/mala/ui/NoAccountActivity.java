/*
 * Shows a grid of users returned for the current location to someone with no account, with buttons
 * to log in, register, open the forum page or see the about screen. The shared static surroundlist
 * is filled from the local database, or with 24 blank entries, so the grid has cells to draw at
 * once. GetDataTask then runs getData off the main thread. getData waits for a location fix,
 * downloads page 1 of the list as XML, parses it into UserFriend entries and saves them to the
 * database. Back on the main thread the result replaces surroundlist, portrait downloads are
 * queued, and mHandler updates the count label and the grid.
 */
package com.ralvifen.mala.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.adapter.PicAdapter;
import com.ralvifen.mala.ui.baidumap.LocationBaidu;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.group.GroupSurroundingLuntan;
import com.ralvifen.mala.ui.option.About;
import com.ralvifen.mala.ui.register.Register1;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NoAccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the list outlives this activity and is shared with any other instance; onCreate
	 * reloads it only when it is empty.
	 */
	public static IndexHashMap surroundlist = new IndexHashMap();
	Button luntan;
	Button login;
	Button reg;
	Button left_tv;
	TextView titletv;
	Button right_tv;
	/**
	 * Total count from the last parsed reply; getData writes it on the background thread and
	 * mHandler shows it on TYPE_REFRESH.
	 */
	int total;
	String loginname = "";
	String loginpw = "";
	/**
	 * Number of users asked for per request, and also the number of blank cells added when the
	 * database has no saved list.
	 */
	int pagesize = 24;
	private PicAdapter picAdapter;
	private GridView my_gridview;
	private LocationBaidu mLocationBaidu = null;
	private TextView snum_tv;

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid in case portraits arrived while the activity was paused.
		picAdapter.notifyDataSetChanged();

		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		// Registered here and unregistered in onPause, so broadcasts update the grid only while it
		// is visible; the two calls must stay paired, since unregistering a receiver that is not
		// registered throws.
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Redraws the grid on each picrefresh broadcast, so portraits appear as they are fetched.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			picAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("麻辣巧遇", this, R.layout.common_bt_left_right_title,
				R.layout.noaccount);

		mLocationBaidu = LocationBaidu.getLocationbadu();
		// Only a creation that finds the shared list empty loads from the database; if that also
		// yields nothing, 24 blank UserFriend entries keyed "0" to "23" are added so the grid
		// shows placeholder cells until GetDataTask finishes.
		if (surroundlist.size() == 0) {
			surroundlist = DBUtils.getSurrounding(NoAccountActivity.this,
					surroundlist);
			if (surroundlist.size() == 0) {
				for (int i = 0; i < pagesize; i++) {
					surroundlist.put("" + i, new UserFriend());
				}
			}
		}
		snum_tv = (TextView) findViewById(R.id.suroundingnum);
		my_gridview = (GridView) findViewById(R.id.grid);
		picAdapter = new PicAdapter(this, surroundlist);
		my_gridview.setAdapter(picAdapter);

		my_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The tapped grid position is used as an index into surroundlist, the same map the
				// adapter displays.
				UserFriend item = (UserFriend) surroundlist.get(pos);
				Util.toUserInfo(NoAccountActivity.this, item);
			}
		});
		login = (Button) this.findViewById(R.id.login);
		reg = (Button) this.findViewById(R.id.register);
		luntan = (Button) this.findViewById(R.id.luntan);
		titletv = (TextView) this.findViewById(R.id.title);
		login.setOnClickListener(this);
		reg.setOnClickListener(this);
		luntan.setOnClickListener(this);
		left_tv = (Button) this.findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		// The left title button is hidden; onClick has no case for it.
		left_tv.setVisibility(View.GONE);
		right_tv = (Button) this.findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("关于");
		// Starts the network load; the flag reaches getData as firstin.
		new GetDataTask().execute(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			this.startActivity(new Intent(NoAccountActivity.this, About.class));
			break;
		case R.id.login:
			this.startActivity(new Intent(NoAccountActivity.this, Login.class));
			break;
		case R.id.register:
			this.startActivity(new Intent(NoAccountActivity.this, Register1.class));
			break;
		case R.id.luntan:
			Intent luntanIntent = new Intent(NoAccountActivity.this,
					GroupSurroundingLuntan.class);
			Bundle bd = new Bundle();
			try {
				// The forum address can be overridden with the mala.forum system property; any
				// failure while building or starting the intent is ignored, so the tap then does
				// nothing.
				bd.putString("url", System.getProperty("mala.forum", "http://www.community.example/forum.php?"));
				bd.putString("title", "麻辣社区");
				luntanIntent.putExtras(bd);
				startActivity(luntanIntent);
			} catch (Exception e) {

			}
			break;
		}
	}

	/**
	 * Runs on the AsyncTask's background thread and blocks there, first for a location fix and
	 * then for the network request. It returns an empty map when no location is available, when
	 * both fetch attempts give nothing, or when the reply status is not 1. Entries parsed before
	 * an exception are kept and returned.
	 */
	private IndexHashMap getData(boolean firstin) {
		IndexHashMap slist = new IndexHashMap();
		// Location is started through mHandler because this code runs off the main thread; the
		// GET_LOCATION case calls getLocation on the handler's thread.
		Util.setMsg(mHandler, "info", null, GET_LOCATION);
		// Wait up to 60 s for a location fix, then fall back to the last known location
		int waiting = 600;
		boolean suc = false;
		// Polls every 100 ms, so 600 polls give the 60 s limit; an interrupted sleep is only
		// logged, and the count still drops by one.
		while (!mLocationBaidu.isGetjwsuc()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			waiting--;
			if (waiting != 0)
				continue;
			suc = false;
			// Once the count reaches zero, the last known location is accepted only if it exists
			// and neither coordinate is exactly 0; it then becomes the position stored in Common.
			if (mLocationBaidu.getmLastLocation() != null
					&& mLocationBaidu.getmLastLocation().getLongitude() != 0
					&& mLocationBaidu.getmLastLocation().getLatitude() != 0) {

				Common.longtitude = mLocationBaidu.getmLastLocation()
						.getLongitude();
				Common.latitude = mLocationBaidu.getmLastLocation()
						.getLatitude();
				Util.setMsg(mHandler, "info", null, GET_LAST_LOCATION);
				suc = true;

			}
			if (!suc) {
				Util.setMsg(mHandler, "info", null, GET_LOCATION_FAIL);
				mLocationBaidu.stopgetLocation();
				// Location is stopped before this early return, just as it is on the normal path
				// after the loop.
				return slist;
			} else {
				break;
			}
		}
		mLocationBaidu.stopgetLocation();
		// Asks for page 1 with pagesize entries, so at most 24 users fill the grid.
		String url = NetConn.getSurroundinglist(
				"",
				1,
				pagesize,
				10080);
		String xml = NetConnection.getHtml(url, "utf-8");

		// One retry when the first request returns nothing.
		if (Util.isNull(xml)) {
			xml = NetConnection.getHtml(url, "utf-8");
		}
		if (!Util.isNull(xml)) {
			
  			try {
				InputStream inStream = new ByteArrayInputStream(xml.getBytes());

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// Entity references are kept as reference nodes rather than replaced by their text
				// during parsing.
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(inStream);
				Element root = dom.getDocumentElement();
				// total is read before the status check, so it is updated even when the reply
				// carries no items.
				total = Util.toInt(Util.getValue(root, "total"));
				int st = Util.toInt(Util.getValue(root, "status"));
				// Only status 1 yields items; any other status leaves slist empty.
				if (st == 1) {
					NodeList stopnotes = root.getElementsByTagName("item");
					if (stopnotes != null) {
						
						for (int i = 0; i < stopnotes.getLength(); i++) {
							Element stopNode = (Element) stopnotes.item(i);
							UserFriend uf = new UserFriend();
							String userid = Util.getValue(stopNode, "user_id");
							int type = Util.toInt(Util.getValue(stopNode,
									"type"));

							String name = Util
									.getValue(stopNode, "name");
							int sex = Util.toInt(Util.getValue(stopNode, "sex"));
							String birthday = Util.getValue(stopNode,
									"birthday");

							String signature = Util.getValue(stopNode,
									"signature");
							double longitude = Util.toDouble(Util.getValue(
									stopNode, "longitude"));
							double latitude = Util.toDouble(Util.getValue(
									stopNode, "latitude"));

							String place_distance = Util.getValue(stopNode,
									"place_distance");
							String place_time = Util.getValue(stopNode,
									"place_time");
							String login_time = Util.getValue(stopNode,
									"login_time");
							String portrait = Util.getValue(stopNode,
									"portrait");
							String portrait_url = Util.getValue(stopNode,
									"portrait_url");
							// The local file name for the small portrait is derived from the user
							// id and portrait value, and it becomes the download target in
							// onPostExecute.
							String portrait_url_local = Util
									.getPicName_local_small(
											NoAccountActivity.this, userid,
											portrait);
							Util.getValue(stopNode, "photo_num");
							boolean relation = Util
									.toBoolean(Util
											.getValue(stopNode,
													"mutual_attention"));

							uf.setUser_id(userid);
							uf.setType(type);
							uf.setName(name);
							uf.setSex(sex);
							uf.setBirthday(birthday);
							uf.setSignature(signature);
							uf.setLongtitude(longitude);
							uf.setLatitude(latitude);
							uf.setPlace_distance(place_distance);
							uf.setPlace_time(place_time);
							uf.setLogin_time(login_time);
							uf.setPortrait_url(portrait_url);
							uf.setPortrait_url_local(portrait_url_local);
							uf.setPortrait(portrait);
							// Mutual attention marks the user as both followed and noticed.
							if (relation) {
								uf.setInfollow(1);
								uf.setInnotice(1);
							}

							uf.setCatalog((byte) 1);
							slist.put(userid, uf);
						}
					}
				}
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only a non-empty result is written to the database, so a failed fetch keeps the
		// previously saved list for the next start.
		if (slist.size() != 0)
			Util.writeSurrounding2db(this, slist, 0);
		return slist;
	}

	/**
	 * Loads the list in the background and applies it on the main thread; the Boolean argument is
	 * passed on to getData.
	 */
	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected IndexHashMap doInBackground(Boolean... params) {
			// Util.getSerial runs first, on the same background thread, before the location wait
			// begins.
			Util.getSerial(NoAccountActivity.this);
			return getData(params[0]);
		}

		@Override
		protected void onPostExecute(final IndexHashMap slist) {
			int len = slist.size();
			// An empty result leaves surroundlist untouched, so the database entries or blank
			// cells stay visible.
			if (slist.size() != 0) {
				// picAdapter was given this map object in onCreate, so the map is cleared and
				// refilled in place rather than reassigned.
				surroundlist.clear();
				for (int i = 0; i < len; i++) {
					UserFriend item = (UserFriend) slist.get(i);
					surroundlist.put(item.getUser_id(), item);
				}
				for (int i = 0; i < len; i++) {
					UserFriend item = (UserFriend) slist.get(i);
					String url = item.getPortrait_url();
					String url_local = item.getPortrait_url_local();
					// Only entries with a portrait URL are queued for download into their local
					// file.
					if (!Util.isNull(url)) {
						BackPicThread.getInstance().add(url, url_local,
								NoAccountActivity.this, "1",
								item.getPortrait());
					}
				}
			}
			// Posted even when nothing loaded, so the count label and grid are refreshed in every
			// case.
			Util.setMsg(mHandler, "info", null, TYPE_REFRESH);
			super.onPostExecute(slist);
		}
	}

	private final byte TYPE_REFRESH = 0x00;
	private final byte TYPE_PICREFRESH = 0x01;
	private final byte TYPE_FROM_DB = 2;
	private final byte GET_LOCATION_FAIL = 4;
	private final byte GET_LOCATION = 5;
	private final byte GET_LAST_LOCATION = 6;
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views; background code reaches the UI only through this handler.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_REFRESH:
				// Insert thousands separators into the total count
				StringBuffer ttsb = new StringBuffer();
				String ttstr = String.valueOf(total);
				int k = 0;
				for (int i = ttstr.length() - 1; i >= 0; i--) {
					if (k == 3) {
						k = 0;
						ttsb.append(",");
						ttsb.append(ttstr.charAt(i));
					} else {
						ttsb.append(ttstr.charAt(i));
						k++;
					}
				}
				// The first loop appended digits right to left with a comma after three of them,
				// so this loop reverses the string back; for total 12345 the first loop builds
				// 543,21 and this loop gives 12,345.
				String totalstr = ttsb.toString();
				StringBuffer totalsb = new StringBuffer();
				for (int i = totalstr.length() - 1; i >= 0; i--) {
					totalsb.append(totalstr.charAt(i));
				}

				snum_tv.setText(totalsb.toString());
				picAdapter.notifyDataSetChanged();
				break;
			case TYPE_PICREFRESH:
				picAdapter.notifyDataSetChanged();
				break;
			case TYPE_FROM_DB:
				picAdapter.notifyDataSetChanged();
				break;
			// Starts location updates on the main thread on behalf of getData, which then polls
			// isGetjwsuc.
			case GET_LOCATION:
				mLocationBaidu
						.getLocation(NoAccountActivity.this);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
