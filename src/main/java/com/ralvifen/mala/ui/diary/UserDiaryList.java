/*
 * Shows one user's shared diary entries, loaded page by page from the server into a
 * pull-to-refresh list. A refresh from RefreshableListView starts GetDataTask. Its background step
 * calls getData, which requests the current page, turns each entry into a Diary and queues its
 * pictures on BackPicThread. onPostExecute then merges the results into friendList, which
 * DiaryAdapter reads, and signals mHandler to redraw and drop the footer on the last page. Results
 * from the publish and detail screens edit friendList in place, and the static maxPage carries the
 * last known page count into later instances.
 */
package com.ralvifen.mala.ui.diary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.diary.DiaryAdapter;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.diary.Diary;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;
import java.util.Vector;

public class UserDiaryList extends BaseActivity implements View.OnClickListener
{
	RefreshableListView rv;
	DiaryAdapter adapter;
	String viewuid;
	/**
	 * Last page count the server reported, shared by every instance; it stays -1 until a response
	 * arrives, which keeps mHandler from removing the footer.
	 */
	public static int maxPage = -1;
	/**
	 * Request codes for onActivityResult: PUBLISH for the publish screen, DELETE for the detail
	 * screen, whose result reports either a deletion or an updated comment count.
	 */
	private static int PUBLISH = 3;
	public static int DELETE = 4;

	TextView title_tv;
	Button left_tv, right_tv;
	/**
	 * Diaries shown by the adapter, keyed by diary id and also read by position when an item is
	 * clicked.
	 */
	public IndexHashMap friendList = new IndexHashMap();
	Page page = new Page();

	/**
	 * Highlights a view while it is pressed and clears the background on release; returning false
	 * lets click handling still run.
	 */
	public View.OnTouchListener fotlistener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.fj_sx_jd);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundResource(0);
			}
			return false;
		}
	};

	/**
	 * Redraws the list when a "picrefresh" broadcast arrives, so pictures finished by the
	 * downloader appear.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		adapter.notifyDataSetChanged();
		// Registered here and unregistered in onPause, so the two calls stay paired and a paused
		// screen gets no broadcasts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("分享", this, R.layout.common_bt_left_right_title, R.layout.userdiarylist);

		// The starting intent must carry extras; viewuid is compared with the signed-in user's id
		// below and also selects whose diaries are requested.
		Bundle bd = getIntent().getExtras();
		viewuid = bd.getString("viewuid");
		String viewuname = bd.getString("viewuname");

		title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText(new StringBuilder(String.valueOf(viewuname)).append("的动态").toString());

		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);

		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		// Only the owner of the list sees the write button; for anyone else it is hidden.
		if (viewuid.equals(Constants.myInfo.getUser_id()))
			right_tv.setText("写分享");
		else
			right_tv.setVisibility(View.GONE);

		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		// Seeds the pager with the page count from the last load, so the footer logic has a limit
		// before the first response.
		page.setMaxpage(maxPage);
		rv.setPage(page);
		adapter = new DiaryAdapter(this, friendList, true, mProgressDlg);
		rv.setListview((ListView) findViewById(R.id.def_list), adapter, true);

		rv.setRefreshListener(new RefreshableListView.RefreshListener()
		{
			public void onRefresh(RefreshableListView v)
			{
				// Each pull runs a new task, because an AsyncTask can execute only once; false
				// arrives in getData as firstin.
				new GetDataTask().execute(false);
			}
		});
		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Diary item = (Diary) friendList.get(position);
				Intent intent = new Intent(UserDiaryList.this, DiaryDetail.class);
				intent.putExtra("diary", item);
				// Opens the detail screen under DELETE so its result can remove this entry or
				// update its comment count.
				startActivityForResult(intent, DELETE);
			}
		});

		rv.getListview().setDividerHeight(0);

		// With nothing loaded yet, a load is started; with fewer entries than one page there is
		// nothing more to fetch, so the footer is dropped.
		if (friendList.size() == 0)
			rv.actRefresh(true);
		else if (friendList.size() < page.getPagesize())
			rv.removeFootView();

	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left:
		{
			this.finish();
		}
			break;
		case R.id.right:
		{

			Intent intent = new Intent(this, PublishDiary.class);
			startActivityForResult(intent, PUBLISH);
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any exception, for example from null result data or an id not in friendList, is caught
		// and the list is left as it was.
		try
		{
			if (resultCode == BaseActivity.RESULT_OK)
			{

				Bundle bd = data.getExtras();
				if (requestCode == PUBLISH)
				{

					Diary diary = (Diary) bd.getParcelable("diary");
					if (diary != null)
					{
						// A newly published diary is inserted with index 0 so it shows first.
						friendList.put(diary.getDiary_id(), diary, 0);
						adapter.notifyDataSetChanged();
					}
				}
				else if (requestCode == DELETE)
				{
					String diaryid = bd.getString("diaryid");
					int comment_count = bd.getInt("comment_count");
					boolean back = bd.getBoolean("return");
					// A false "return" flag means the diary was deleted; true means only its
					// comment count may have changed.
					if (!back)
					{
						if (diaryid != null)
						{
							friendList.remove(diaryid);
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Diary diary = (Diary) friendList.get(diaryid);
						diary.setComment_count(comment_count);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Runs on the background thread, blocks on the network request and fills a fresh map, leaving
	 * friendList untouched. It returns an empty map on a failed status, on a stop request or when
	 * the page has no items.
	 */
	private IndexHashMap getData(boolean firstin)
	{
		IndexHashMap slist = new IndexHashMap();

		String url = NetConn.getUserDiaryList(viewuid, rv.getPage().getPage(), rv.getPage().getPagesize());
		Hashtable response = Info.getDirectData(url, this);
		int status = Util.toInt(response.get("status"));

		if (status == 1)
		{
			rv.getPage().getPage();
			int maxpage = Util.toInt(Util.getUnNull(response.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			// Also stored statically so a later instance starts with the same page limit.
			maxPage = maxpage;
			Vector list = (Vector) response.get("itemlist");

			if (list != null && list.size() > 0)
			{
				int len = list.size();
				for (int i = 0; i < len; i++)
				{
					// If the list view flags a stop while parsing, the partial page is dropped and
					// an empty map returned.
					if (rv.isStoprefresh())
					{
						slist = new IndexHashMap();
						return slist;
					}

					Hashtable item = (Hashtable) list.elementAt(i);
					Diary diary = new Diary();

					String id = Util.getUnNull(item.get("id"));
					String userid = Util.getUnNull(item.get("user_id"));
					String user_name = Util.getUnNull(item.get("user_name"));
					String portrait_id = Util.getUnNull(item.get("portrait_id"));
					String portrait_url = Util.getUnNull(item.get("portrait_url"));
					// The local file name is built from the user id and picture id, so the same
					// picture maps to the same cache path; its download is queued at once.
					String portrait_url_local = Util.getPicName_local_small(UserDiaryList.this, userid, portrait_id);
					BackPicThread.getInstance().add(portrait_url, portrait_url_local, UserDiaryList.this, "1",
							portrait_id);

					String age = Util.getUnNull(item.get("age"));
					int sex = Util.toInt(item.get("sex"));
					String thirdparty_mark = Util.getUnNull(item.get("thirdparty_mark"));
					int group_flag = Util.toInt(item.get("group_flag"));
					String message = Util.getUnNull(item.get("message"));

					String photo_id = Util.getUnNull(item.get("photo_id"));
					String preview_url = Util.getUnNull(item.get("preview_url"));
					String source_url = Util.getUnNull(item.get("source_url"));
					String preview_url_local = Util.getPicName_local_small(UserDiaryList.this, userid, photo_id);
					String source_url_local = Util.getPicName_local_large(UserDiaryList.this, userid, photo_id);
					BackPicThread.getInstance().add(preview_url, preview_url_local, UserDiaryList.this, "1", photo_id);

					int freeze = Util.toInt(item.get("freeze"));
					String distance = Util.getUnNull(item.get("distance"));
					int comment_count = Util.toInt(item.get("comment_count"));
					String insert_time = Util.getUnNull(item.get("insert_time"));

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

					slist.put(id, diary);
				}
			}
		}
		else
		{
			// On any status other than 1 the page counter is stepped back one and an empty map is
			// returned.
			rv.getPage().prePage();
		}

		return slist;
	}

	/**
	 * Message codes for mHandler; onPostExecute sends 0 through Util.setMsg, which matches
	 * TYPE_REFRESH.
	 */
	private final byte TYPE_REFRESH = 0;
	private final byte GET_NETDATA_FAIL = 2;
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case TYPE_REFRESH:
			{
				adapter.notifyDataSetChanged();
				// The footer goes once the last page is loaded: page 3 with maxpage 3 removes it,
				// page 2 keeps it. The maxPage >= 0 check keeps it while no page count has
				// arrived.
				if (rv.getPage().getPage() >= rv.getPage().getMaxpage() && maxPage >= 0)
				{
					rv.removeFootView();
				}
			}
				break;
			case GET_NETDATA_FAIL:
				break;
			}

			super.handleMessage(msg);
		}
	};

	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap>
	{
		boolean netcan;

		@Override
		protected IndexHashMap doInBackground(Boolean... params)
		{
			IndexHashMap slist;
			// netcan is kept on the task so onPostExecute can choose between the offline notice
			// and merging.
			netcan = Util.CheckNetwork(UserDiaryList.this);
			if (!netcan)
			{
				slist = new IndexHashMap();
			}
			else
			{
				slist = getData(params[0]);
			}
			// Polls every 50 ms until the list stops scrolling, so the data does not change under
			// a moving list.
			boolean scrolling = rv.isScrolling();
			while (scrolling)
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				scrolling = rv.isScrolling();
			}
			return slist;
		}

		@Override
		protected void onPostExecute(IndexHashMap slist)
		{
			if (!netcan)
			{
				Util.unConfirmMsg(UserDiaryList.this, "当前网络不可用,请设置");
			}
			else
			{
				int len = slist.size();
				if (slist.size() == 0)
				{
				}
				else
				{
					// Page 1 replaces the list and jumps to the top unless a stop was flagged;
					// later pages keep existing entries and select the last old row before
					// appending.
					if (rv.getPage().getPage() == 1)
					{
						if (!rv.isStoprefresh())
						{
							friendList.clear();
							rv.getListview().setSelection(0);
						}
					}
					else
					{
						rv.getListview().setSelection(friendList.size() - 1);
					}
					for (int i = 0; i < len; i++)
					{
						if (rv.isStoprefresh())
							break;
						Diary item = (Diary) slist.get(i);
						friendList.put(item.getDiary_id(), item);
					}

					// Queues both thumbnails again, skipping empty URLs; getData already queued
					// them once.
					for (int i = 0; i < len; i++)
					{
						if (rv.isStoprefresh())
							break;
						Diary item = (Diary) slist.get(i);

						// 加载头像缩略图
						String url = item.getPortrait_url();
						String url_local = item.getPortrait_url_local();
						if (!Util.isNull(url))
							BackPicThread.getInstance().add(url, url_local, UserDiaryList.this, "1",
									item.getPortrait_id());

						String pic_url = item.getPreview_url();

						// 加载内容图片缩略图
						String pic_url_local = item.getPreview_url_local();
						if (!Util.isNull(pic_url))
							BackPicThread.getInstance().add(pic_url, pic_url_local, UserDiaryList.this, "1",
									item.getPic_id());
					}

				}

				// Even an empty page reaches mHandler, so the footer check runs after every load
				// made while the network is up.
				Util.setMsg(mHandler, "info", null, 0);
			}

			// Reached on every path, offline included, so the refresh indicator is stopped after
			// each task.
			rv.finishRefresh();
			super.onPostExecute(slist);
		}
	}

}
