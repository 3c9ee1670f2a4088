/*
 * Shows a searchable list of places for one address type, which arrives as the addrtype extra, and
 * returns the tapped place to the caller. Each refresh runs GetDataTask, which calls getData on a
 * background thread. getData fetches one page from the server, stores it locally and builds a
 * name-keyed IndexHashMap of Place objects. onPostExecute merges that page into friendList, which
 * holds all loaded places, and into friendList_search, which holds the places matching the search
 * text and is what the adapter displays. Typing posts TEXT_SEARCH to mHandler, which rebuilds
 * friendList_search from friendList and turns paging off while a filter is active.
 */
package com.ralvifen.mala.ui.group;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.ArrayAdapter;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.Place;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * @ClassName: CreateGroupPlaceList
 * @Description: 选择地点列表
 */
public class CreateGroupPlaceList extends BaseActivity implements View.OnClickListener {
	public static final byte REFRESH_TYPE_SEARTCH = 3;	
	public static final byte TEXT_SEARCH = 4;// 搜索事件
	/**
	 * Static, so the value is shared across instances. It is -1 until a successful reply sets it,
	 * and the handler removes the footer only once it is 0 or more.
	 */
	public static int maxPage = -1;
	RefreshableListView rv;
	ArrayAdapter adapter;
	public IndexHashMap friendList = new IndexHashMap();
	public IndexHashMap friendList_search = new IndexHashMap();
	Page page = new Page();
	/**
	 * The page size sent with each address-list request.
	 */
	int pagesize = 100;
	private final byte TYPE_REFRESH = 0;
	String address_type;
	Button cancelbt;
	EditText search_et;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("请选择地点", this, -1, R.layout.create_group_placelist);
		
		// 传过来的参数解析
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			address_type = bd.getString("addrtype");
		}
		
		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		page.setMaxpage(maxPage);
		rv.setPage(page);
		adapter = new ArrayAdapter(this, friendList_search, false);		//列表界面
		// 绑定ListView和Adapter
		rv.setListview((ListView) findViewById(R.id.def_list), adapter, true);
		// Each pull-to-refresh or next-page request starts a new GetDataTask.
		rv.setRefreshListener(new RefreshableListView.RefreshListener() {
			public void onRefresh(RefreshableListView refreshview) {
				new GetDataTask().execute(false);
			}
		});
		
		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		        if (imm.isActive()) { 
		            View focus = getCurrentFocus();
		            // The window token comes from the focused view, or from the clicked row when
		            // nothing has focus.
		            imm.hideSoftInputFromWindow((focus != null ? focus : arg1).getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
	        }

				// pos indexes friendList_search, because that is the collection the adapter was
				// built on.
				Place item = (Place) friendList_search.get(pos);
				Bundle b = new Bundle();
				b.putString("addrname", item.getName());
				b.putString("addrtype", address_type);
				b.putDouble("longi", item.getLongitude());
				b.putDouble("lati", item.getLatitude());
				// The result is attached to this activity's own launch intent, which therefore
				// carries the caller's original extras plus the place name, type and coordinates.
				setResult(RESULT_OK, getIntent().putExtras(b));
				finish();
			}
		});// 列表点击事件
		
		// Starts the first page load as soon as the screen opens.
		rv.actRefresh(true);
		
		cancelbt = (Button) findViewById(R.id.cancel);
		cancelbt.setOnClickListener(this);//取消
		
		search_et = (EditText) findViewById(R.id.search_ev);
		search_et.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change posts TEXT_SEARCH, so filtering always runs on the main thread
				// through mHandler.
				Util.setMsg(mHandler, null, null, TEXT_SEARCH);
			}@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			// Clearing the text fires the watcher, which restores the full list and turns paging
			// back on.
			search_et.setText("");
			break;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_REFRESH:
				adapter.notifyDataSetChanged();
				// The footer is removed once the current page reaches the server's maxpage, but
				// only after a reply has set maxPage.
				if (rv.getPage().getPage() >= rv.getPage().getMaxpage()
						&& CreateGroupPlaceList.maxPage >= 0) {
					rv.removeFootView();
				}
				if (friendList_search.size() == 0) {
					Util.unConfirmMsg(CreateGroupPlaceList.this, "无数据");
				}
				break;
			case REFRESH_TYPE_SEARTCH:
				adapter.notifyDataSetChanged();
				break;
				
			case TEXT_SEARCH:
				String str = search_et.getText().toString();
				// Matching is a case-insensitive substring test, so "park" matches "City Park".
				// Paging is turned off while filtering, so new pages are not fetched into a
				// filtered view.
				if (str.length() > 0) {
					rv.setCannextpage(false);
					friendList_search.clear();
					for (int i = 0; i < friendList.size(); i++) {
						Place cb = (Place) friendList.get(i);
						// 全小写
						String str2 = str.toLowerCase();
						if (cb.getName().toLowerCase().indexOf(str2) >= 0) {
							friendList_search.put(cb.getName(), cb);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					rv.setCannextpage(true);
					friendList_search.clear();
					for (int i = 0; i < friendList.size(); i++) {
						Place cb = (Place) friendList.get(i);
						friendList_search.put(cb.getName(), cb);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private IndexHashMap getData(boolean firstin) {
		IndexHashMap slist = new IndexHashMap();

		String url = NetConn.getAddrlist(address_type,
				rv.getPage().getPage(),pagesize);
		Hashtable ha = Info.getDirectData(url, this);
		// On a failed status the page counter steps back, so the next load requests the same page
		// again.
		if (Util.toInt(ha.get("status")) == 1) {
			int maxpage = Util.toInt(Util.getUnNull(ha.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			CreateGroupPlaceList.maxPage = maxpage;

			Vector list = (Vector) ha.get("itemlist");
			if (list != null && list.size() > 0) {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					// If the refresh is stopped part way, an empty map is returned, so nothing
					// from this page is merged or stored.
					if (rv.isStoprefresh()) {
						return slist = new IndexHashMap();
					}
					Hashtable ha1 = (Hashtable) list.elementAt(i);
					Place uf = new Place();
					String name = Util.getUnNull(ha1.get("name"));
					double longitude = Util.toDouble(ha1.get("longitude"));
					double latitude = Util.toDouble(ha1.get("latitude"));

					uf.setName(name);
					uf.setLongitude(longitude);
					uf.setLatitude(latitude);
					
					slist.put(name, uf);
				}
			}
		} else {
			rv.getPage().prePage();
		}
		
		//存查询信息到本地
		if(slist.size()!=0){
			// The local write starts at offset page size × (page − 1), so page 3 with a page size
			// of 100 is stored from position 200.
			Util.writeSurrounding2db(this,slist,rv.getPage().getPagesize()*(rv.getPage().getPage()-1));
		}
		return slist;
	}

	private class GetDataTask extends
			AsyncTask<Boolean, Void, IndexHashMap> {
		boolean netcan;
		@Override
		protected IndexHashMap doInBackground(Boolean... params) {//异步线程中运行
			
			IndexHashMap slist;
			netcan = Util.CheckNetwork(CreateGroupPlaceList.this);
			if (!netcan) {
				slist = new IndexHashMap();
			} else {
				slist = getData(params[0]);
			}
			// The task waits in 50 ms steps while the list is scrolling, so the adapter data is
			// not replaced during a scroll.
			boolean scrolling = rv.isScrolling();
			while (scrolling) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				scrolling = rv.isScrolling();
			}
			return slist;
		}

		@Override
		protected void onPostExecute(IndexHashMap slist) {//网络访问后返回UI主线程
			if (!netcan) {
				Util.unConfirmMsg(CreateGroupPlaceList.this, "当前网络不可用,请设置");
			} else {
				int len = slist.size();
				if (slist.size() != 0) {//有数据，清除原有界面数据，从这一页第一条开始选中
					// Page 1 replaces the old lists and selects the first row. Later pages are
					// appended, and the selection moves to the last previously loaded row.
					if (rv.getPage().getPage() == 1) {
						if (!rv.isStoprefresh()) {
							friendList.clear();
							friendList_search.clear();
							rv.getListview().setSelection(0);
						}
					} else {
						rv.getListview().setSelection(friendList.size() - 1);
					}
					for (int i = 0; i < len; i++) {
						if (rv.isStoprefresh()) {
							break;
						}
						Place item = (Place) slist.get(i);
						friendList.put(item.getName(), item);
						// New places are filtered against the current search text, so
						// friendList_search stays consistent with what the user typed.
						String str = search_et.getText().toString().toLowerCase();
						if (str.length() == 0 || item.getName().toLowerCase().indexOf(str) >= 0) {
							friendList_search.put(item.getName(), item);
						}
					}
				for (int i = 0; i < len; i++) {
					if (rv.isStoprefresh()) {
						break;
					}
				}}
				// TYPE_REFRESH is posted even for an empty page, so an empty list still produces
				// the "no data" message.
				Util.setMsg(mHandler, "info", null, TYPE_REFRESH);
			}
			// The refresh indicator is always finished, whether the load succeeded, returned
			// nothing or found no network.
			rv.finishRefresh();
			super.onPostExecute(slist);
		}

	}
}
