/*
 * Shows the user's groups as a pull-to-refresh, paged list loaded from the server. Each refresh
 * runs GetDataTask. Its getData step fetches and parses one page off the UI thread. onPostExecute
 * then merges that page into the static friendList that the adapter displays. A TYPE_REFRESH
 * message to mHandler redraws the list, drops the footer on the last page and switches to the
 * empty view when no groups are loaded. friendList and maxPage are static, so a later instance
 * reuses the groups already loaded instead of fetching them again.
 */
package com.ralvifen.mala.ui.group;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.Contact;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.group.MyGroupAdapter;
import com.ralvifen.mala.ui.baidumap.LocationBaidu;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class MyGroupList extends BaseActivity implements View.OnClickListener {
    RefreshableListView rv;
    /**
     * Shared by every instance and read by the adapter; this class changes it only on the UI
     * thread, which is why getData posts its page-1 clear through runOnUiThread.
     */
    public static IndexHashMap friendList = new IndexHashMap();
    /**
     * Last page number reported by the server; it stays -1 until the first successful load, and
     * the handler removes the footer only once it is 0 or more.
     */
    public static int maxPage = -1;
    /**
     * Paging state handed to rv; getData reads its page and page size from it and steps back with
     * prePage when a request fails.
     */
    Page page = new Page();
    MyGroupAdapter adapter;
    ImageView createimg;
    Button left_tv;
    Button right_tv;
    private LocationBaidu mLocationBaidu = null;
    /**
     * Redraws the list whenever a broadcast with the action picrefresh arrives while the screen is
     * resumed.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws first because the static friendList may have changed while another screen was on
        // top.
        adapter.notifyDataSetChanged();
        IntentFilter filter = new IntentFilter();
        filter.addAction("picrefresh");
        // Registered here and removed in onPause, so each registration has one matching
        // unregister.
        registerReceiver(refreshReceiver, filter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(refreshReceiver);
    }


    /**
     * Request codes for startActivityForResult; onActivityResult reloads the list after an OK
     * result for either one.
     */
    private final byte CREATE = 1;
    private final byte GROUPSET = 2;

    /**
     * Message codes dispatched in mHandler; GET_NETDATA_FAIL and GET_LAST_LOCATION fall through to
     * its default branch.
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
                case GET_LOCATION_FAIL:
                    Util.unConfirmMsg(
                            MyGroupList.this,
                            "暂时无法定位!请检查网络和定位设置，或稍后再试");
                    break;
                case GET_LOCATION:
                    mLocationBaidu.getLocation(MyGroupList.this);
                    break;
                case TYPE_REFRESH://刷新列表
                    adapter.notifyDataSetChanged();
                    // Drops the load-more footer once the current page reaches the server's max
                    // page; the maxPage test keeps the footer while it is still -1, before any
                    // load has succeeded.
                    if (rv.getPage().getPage() >= rv.getPage().getMaxpage()
                            && maxPage >= 0) {
                        rv.removeFootView();
                    }
                    // Swaps the list for the zero_ll empty view when no groups are loaded, and
                    // swaps back otherwise.
                    if (friendList.size() == 0) {
                        rv.setVisibility(View.GONE);
                        LinearLayout zll = (LinearLayout) findViewById(
                                R.id.zero_ll);
                        zll.setVisibility(View.VISIBLE);
                    } else {
                        rv.setVisibility(View.VISIBLE);
                        LinearLayout zll = (LinearLayout) findViewById(
                                R.id.zero_ll);
                        zll.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar with left and right buttons is set up only when the caller passes
        // hastitle. Otherwise, as for an intent without extras, left_tv and right_tv stay null.
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            boolean hastitle = bd.getBoolean("hastitle");
            if (hastitle) {
                setTitle("我的圈子", this,
                        R.layout.common_bt_left_right_title, R.layout.mygroup_main);
                left_tv = (Button) this.findViewById(R.id.left);
                left_tv.setOnClickListener(this);
                right_tv = (Button) this.findViewById(R.id.right);
                right_tv.setOnClickListener(this);
                right_tv.setText("创建");
            } else {
                setContentView(R.layout.mygroup_main);
            }
        } else {
            setContentView(R.layout.mygroup_main);
        }

        mLocationBaidu = LocationBaidu.getLocationbadu();
        rv = (RefreshableListView) findViewById(R.id.refresh_root);

        // Seeds the page with the max page remembered from an earlier instance, so footer handling
        // works without reloading.
        page.setMaxpage(maxPage);
        rv.setPage(page);
        adapter = new MyGroupAdapter(this,
                friendList);
        rv.setListview((ListView) findViewById(R.id.def_list), adapter, true);
        // Each refresh of the list loads one page through a new GetDataTask.
        rv.setRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableListView view) {
                new GetDataTask().execute(false);
            }
        });
        rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The clicked position indexes friendList directly, and the group opens in
                // MyGroupInfo with GROUPSET, so an OK result reloads the list.
                MyGroup item = (MyGroup) friendList.get(pos);
                Intent intent = new Intent(MyGroupList.this, MyGroupInfo.class);
                intent.putExtra("mygroup", item);
                MyGroupList.this.startActivityForResult(intent, GROUPSET);
            }
        });
        createimg = (ImageView) findViewById(R.id.create_img);
        createimg.setOnClickListener(this);
        // When groups are already cached, a count below one page size means there is nothing more
        // to load, so the footer goes; for example, 7 groups with a page size of 10.
        if (friendList.size() == 0) { // 第一次进需要刷新
            rv.actRefresh(true);
        } else {
            if (friendList.size() < page.getPagesize()) {
                rv.removeFootView();
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
            case R.id.create_img:
                intent = new Intent(this, CreateGroup1.class);
                this.startActivityForResult(intent, CREATE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen, or one that fails, leaves the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CREATE || requestCode == GROUPSET) {
            // Any exception thrown while starting the refresh is ignored, and the current list
            // stays on screen.
            try {
                rv.actRefresh(true);
            } catch (Exception es) {
            }
        }
    }

    /**
     * Loads one page in the background and merges it into friendList on the UI thread; netcan
     * carries the network check from doInBackground to onPostExecute.
     */
    private class GetDataTask extends
            AsyncTask<Boolean, Void, IndexHashMap> {
        boolean netcan = false;

        @Override
        protected IndexHashMap doInBackground(Boolean... refreshingParam) {
            netcan = Util.CheckNetwork(MyGroupList.this);
            IndexHashMap slist = new IndexHashMap();
            if (netcan == false) {
            } else {
                slist = getData(refreshingParam[0]);
            }
            // Polls every 50 ms; an interrupt is only logged and the wait continues.
            boolean scrolling = rv.isScrolling();
            while (scrolling) { // 等待刷新动画结束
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
        protected void onPostExecute(IndexHashMap slist) {
            if (netcan == false) {
                Util.unConfirmMsg(MyGroupList.this, "当前网络不可用,请设置");
            } else {
                int len = slist.size();
                // An empty result changes nothing here but still triggers the redraw below. A
                // failed request, a stopped refresh and a page with no items all give an empty
                // result.
                if (slist.size() == 0) {
                } else {
                    // Page 1 replaces the list, unless the refresh was stopped, and scrolls to the
                    // top; later pages are appended after the view jumps to the last old item.
                    if (rv.getPage().getPage() == 1) {
                        if (!rv.isStoprefresh()) {
                            friendList.clear();
                            rv.getListview().setSelection(0);
                        }
                    } else {
                        rv.getListview().setSelection(friendList.size() - 1);
                    }
                    // Groups are put under their id; stopping the refresh halts the merge midway.
                    for (int i = 0; (i < len); i++) {
                        if (rv.isStoprefresh()) {
                            break;
                        }
                        MyGroup item = (MyGroup) slist.get(i);
                        friendList.put(item.getId(), item);
                    }
                    // A second pass queues the first picture of each group for download, skipping
                    // groups that have no picture or no remote URL.
                    for (int i = 0; (i < len); i++) {
                        if (rv.isStoprefresh()) {
                            break;
                        }
                        MyGroup item = (MyGroup) slist.get(i);
                        if (item.getPicids().size() > 0) {
                            Pic pic = item.getPicids().get(0);
                            String url = pic.getUrl_remote();
                            String url_local = pic.getUrl_local();
                            if (!Util.isNull(url)) {
                                BackPicThread.getInstance().add(url, url_local,
                                        MyGroupList.this, "1", "0");
                            }
                        }
                    }
                }
                Util.setMsg(mHandler, "info", null,
                        TYPE_REFRESH); // 刷新列表并切换zero_ll显示
            }
            // Runs on every path, including no network, so the refresh header always closes.
            rv.finishRefresh();
            super.onPostExecute(slist);
        }
    }

    /**
     * Runs on the background thread. It returns the parsed groups of the current page. The result
     * is an empty map when the refresh was stopped, the request failed or the page had no items.
     */
    private IndexHashMap getData(boolean firstin) {

        IndexHashMap slist = new IndexHashMap();
        if (rv.isStoprefresh()) {
            return new IndexHashMap();
        } else {
            String url = NetConn.mygrouplist(
                    rv.getPage().getPage(),
                    rv.getPage().getPagesize());
            Hashtable ha = Info.getDirectData(url, this);
            // Only a status of 1 counts as success.
            int st = Util.toInt(ha.get("status"));
            if (st == 1) {
                if (rv.getPage().getPage() == 1) {
                    // The list shows friendList, so it is emptied on the UI thread together with
                    // the adapter's notice.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            friendList.clear();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                // The server's max page updates both this list's Page and the static copy kept for
                // later instances, and the server's total becomes Contact.groupnum.
                int maxpage = Util.toInt(Util.getUnNull(ha.get("maxpage")));
                rv.getPage().setMaxpage(maxpage);
                MyGroupList.maxPage = maxpage;
                Contact.groupnum = Util.toInt(Util.getUnNull(ha.get("total")));

                Vector list = (Vector) ha.get("itemlist");
                if (list != null && list.size() > 0) {

                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        // A stop during parsing discards the whole page, including items already
                        // built.
                        if (rv.isStoprefresh()) {
                            return new IndexHashMap();
                        }
                        // Each element is one group's field table, copied into a new MyGroup.
                        Hashtable ha1 = (Hashtable) list.elementAt(i);
                        MyGroup uf = new MyGroup();

                        String id = Util.getUnNull(ha1.get("id"));
                        String theme = Util.getUnNull(ha1.get("theme"));
                        int member_number = Util.toInt(ha1.get("member_number"));
                        int allow_max_member_number = Util.toInt(ha1.get("allow_max_member_number"));
                        String introduction = Util.getUnNull(ha1.get("introduction"));
                        String distance = Util.getUnNull(ha1.get("distance"));
                        String owner_id = Util.getUnNull(ha1.get("owner_id"));
                        String address_type = Util.getUnNull(ha1.get("address_type"));
                        int group_status = Util.toInt(ha1.get("group_status"));
                        int type = Util.toInt(ha1.get("type"));
                        int level = Util.toInt(ha1.get("level"));
                        String portrait_id = Util.getUnNull(ha1.get("portrait_id"));
                        String portrait_url = Util.getUnNull(ha1.get("portrait_url"));
                        // With a portrait URL, the local small-picture path is built from the
                        // group id and the portrait id, and the download is queued. The remote and
                        // local pair becomes the group's only Pic, which onPostExecute reads as
                        // the first picid.
                        if (!Util.isNull(portrait_url)) {
                            String head_url_local = Util.getPicName_local_small(
                                    MyGroupList.this, id, portrait_id);
                            BackPicThread.getInstance().add(portrait_url,
                                    head_url_local, MyGroupList.this, "1",
                                    portrait_id);
                            uf.setHead_url(portrait_url);
                            uf.setHead_url_local(head_url_local);
                            Pic pic = new Pic();
                            pic.setUrl_remote(portrait_url);
                            pic.setUrl_local(head_url_local);
                            ArrayList<Pic> picids = new ArrayList<Pic>();
                            picids.add(pic);
                            uf.setPicids(picids);
                        }
                        uf.setId(id);
                        uf.setTheme(theme);
                        uf.setMember_number(member_number);
                        uf.setAllow_max_member_number(allow_max_member_number);
                        uf.setIntroduction(introduction);
                        uf.setDistance(distance);
                        uf.setOwner_id(owner_id);
                        uf.setAddress_type(address_type);
                        uf.setGroupstatus(group_status);
                        uf.setType(type);
                        uf.setLevel(level);

                        // Keyed by group id.
                        slist.put(id, uf);
                    }
                    return slist;
                }
            } else {
                rv.getPage().prePage();// 请求失败时回退页码
            }
        }
        return slist;
    }
}
