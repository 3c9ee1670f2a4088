/*
 * Shows the user's mutual followers on Sina Weibo (thirdparty_id 1) or Tencent Weibo
 * (thirdparty_id 2) that the app server sends back, and lets the user post an invitation to one of
 * them. onCreate wires up the list and starts a refresh, which runs GetFrindTask. Its background
 * step calls getweiboinfo, which puts the platform's relation list into tempwbfriendlist and an
 * encoded id string into sb; getData then sends that string to the app server and keeps only the
 * ids it returns. onPostExecute copies the result into the platform's static map, queues avatar
 * downloads and posts TYPE_REFRESH to mHandler, which redraws the list and its count. Tapping a
 * row asks for confirmation and runs PubWeiboTask, whose outcome also reaches the user through
 * mHandler.
 */
package com.ralvifen.mala.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvifen.kk.BaseApiListener;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.AddFriendAdapter;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.login.SinaRelationInfos;
import com.ralvifen.mala.ui.login.SinaUserInfo;
import com.ralvifen.mala.ui.login.ThirdpartyLoading;
import com.ralvifen.mala.ui.login.ThirdpartyUserInfo;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.HttpManager;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ThirdpartyFriend extends BaseActivity implements View.OnClickListener{

	/**
	 * Static, so the last loaded friends for each platform outlive a single instance of this
	 * screen; the adapter and the item-click handler read the map chosen by thirdparty_id, and
	 * onPostExecute clears and refills it.
	 */
	public static IndexHashMap sinawbfriendlist = new IndexHashMap();
	public static IndexHashMap qqwbfriendlist = new IndexHashMap();

	/**
	 * 1 selects the Sina branches and 2 the Tencent branches everywhere in this class.
	 */
	int thirdparty_id;
	String thirdparty_uid;
	String access_token;
	String expires_in;
	AddFriendAdapter adapter_wbfriend;
	
	Button lefttv;
	Button righttv;
	TextView wbfriendtv;
	RefreshableListView rv_wbfriend;
	int pagesize = 50;
	
	//maxPage初始值=1
	
	Page page = new Page();
	public int maxPage = 1;
	
	Button retrybt;
	LinearLayout retryll;

	private Tencent mTencent;

	/**
	 * Caller code read from the "fromLogin" extra, -1 when no extras were passed; it is compared
	 * against the ThirdpartyLoading constants to choose the right button's label and action and
	 * the back-key behaviour.
	 */
	byte fromLogin;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of onCreate so the receiver is removed
		// together with the activity.
		unregisterReceiver(refreshReceiver);
	}
	
	 /**
	  * Any "picrefresh" broadcast just redraws the current adapter.
	  */
	 private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		 
	        @Override
	        public void onReceive(final Context context, Intent intent) {
	        	adapter_wbfriend.notifyDataSetChanged();
	        }
	 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setTitle("添加好友",this,R.layout.common_bt_left_right_title,R.layout.thirdpartyfriend);
		lefttv = (Button) findViewById(R.id.left);
		lefttv.setOnClickListener(this);
		righttv = (Button) findViewById(R.id.right);
		righttv.setOnClickListener(this);
		retrybt = (Button) findViewById(R.id.retry);
		retrybt.setOnClickListener(this);
		retryll = (LinearLayout) findViewById(R.id.retry_ll);
		
		fromLogin = -1;
		Bundle bd = this.getIntent().getExtras(); 
        if(bd!=null)  fromLogin = bd.getByte("fromLogin");
        // Coming from login or share settings, there is no back-to-AddFriend button; the right
        // button finishes. From anywhere else it becomes "switch account".
        if(fromLogin == ThirdpartyLoading.THIRDPARTY_FROM_LOAGIN 
        		|| fromLogin == ThirdpartyLoading.THIRDPARTY_FROM_SHARESET){
        	lefttv.setVisibility(View.GONE);
        	righttv.setText("完成");
        }else{
        	righttv.setText("切换");
        }
        // These four extras go to the adapter and to every platform request below: the account's
        // platform, its user id there, and the OAuth token with its expiry.
        thirdparty_id = bd.getInt("thirdparty_id"); 
        thirdparty_uid = bd.getString("thirdparty_uid"); 
        access_token = bd.getString("access_token"); 
        expires_in = bd.getString("expires_in"); 
        
        wbfriendtv = (TextView) findViewById(R.id.wbfriend);
        if(thirdparty_id == 1){
        	wbfriendtv.setText("新浪微博互粉好友");
        }else if(thirdparty_id == 2){
        	wbfriendtv.setText("腾讯微博互粉好友");
        }
        rv_wbfriend = (RefreshableListView) findViewById(R.id.refresh_root_wbfriend);
    	// The list view gets a Page limited to maxPage.
    	page.setMaxpage(maxPage);
		rv_wbfriend.setPage(page);
    	// The adapter is bound to the same static map that onPostExecute refills, so a later
    	// notifyDataSetChanged shows the new rows without rebinding.
    	if(thirdparty_id == 1){
    		adapter_wbfriend = new AddFriendAdapter(this, sinawbfriendlist, mProgressDlg,thirdparty_id,thirdparty_uid,access_token,expires_in);
    	}else if(thirdparty_id == 2){
    		adapter_wbfriend = new AddFriendAdapter(this, qqwbfriendlist, mProgressDlg,thirdparty_id,thirdparty_uid,access_token,expires_in);
    	}
		rv_wbfriend.setListview((ListView)findViewById(R.id.def_list_wbfriend), adapter_wbfriend, true);
		
		// Each refresh starts a new GetFrindTask; doInBackground never reads its boolean argument.
		rv_wbfriend.setRefreshListener(new RefreshableListView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableListView view) {
				new GetFrindTask().execute(true);
			}
		});
		// The tapped position is used directly as an index into the current platform's static map.
		rv_wbfriend.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				ThirdpartyUserInfo item = null;
				if(thirdparty_id == 1){
					item = (ThirdpartyUserInfo) sinawbfriendlist.get(pos);
				}else if(thirdparty_id == 2){
					item = (ThirdpartyUserInfo) qqwbfriendlist.get(pos);
				}
				// Captured as a final local so the dialog's button listener can pass it to
				// PubWeiboTask, which puts "@" before it in the posted text.
				final String name = item.getName();
				new AlertDialog.Builder(ThirdpartyFriend.this)
						.setMessage("\n"+"是否发布微博，邀请"+item.getName()+"使用麻辣巧遇？"+"\n")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								new PubWeiboTask().execute(name);
							}
						}).
						setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).
						show();		
			}
			
		});
		
		// Asks the list view for a refresh once the screen is built.
		rv_wbfriend.actRefresh(true);
		
		// The "picrefresh" broadcast makes the list redraw once an avatar download has finished.
		// Registered once here and removed in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		registerReceiver(refreshReceiver, filter);
	}
	
	@Override
	public void onClick(View v) {
		Intent it = null;
		// The left button returns to AddFriend and closes this screen; the retry button hides the
		// retry bar before reloading, and mHandler shows it again on ERROR.
		switch(v.getId()){
			case R.id.left:
				it = new Intent(this,AddFriend.class);
				this.startActivity(it);
				finish();
				break;
			case R.id.right:
				// From login the right button goes on to Surrounding. From share settings it
				// returns RESULT_OK with the platform id to the caller. From AddFriend it opens
				// ThirdpartyLoading for the same platform to switch accounts and leaves this
				// screen open. Any other fromLogin value does nothing.
				if(fromLogin == ThirdpartyLoading.THIRDPARTY_FROM_LOAGIN){
					it = new Intent(this,Surrounding.class);
					this.startActivity(it);
					finish();
				}else if(fromLogin == ThirdpartyLoading.THIRDPARTY_FROM_SHARESET){
					Intent intent =new Intent();  
					intent.putExtra("thirdparty_id", thirdparty_id);  
		            setResult(RESULT_OK,intent);
					finish();
				}else if(fromLogin == ThirdpartyLoading.THIRDPARTY_FROM_ADDFRIEND){
					Intent ittl = new Intent(this,ThirdpartyLoading.class);
					Bundle bds = new Bundle();
					bds.putInt("thirdparty_id", thirdparty_id);
					bds.putByte("fromLogin", fromLogin);
					ittl.putExtras(bds);
					startActivity(ittl);
				}
				break;
			case R.id.retry:
				retryll.setVisibility(View.GONE);
				new GetFrindTask().execute(true);
				break;
		}
	}
	
	 /**
	  * Back from the login flow goes on to Surrounding instead of returning into login; in every
	  * other case the screen just finishes. In both branches the event is still passed to the
	  * superclass.
	  */
	 @Override  
     public boolean onKeyDown(int keyCode, KeyEvent event) {  
         if(keyCode == KeyEvent.KEYCODE_BACK){  
			 if(fromLogin == ThirdpartyLoading.THIRDPARTY_FROM_LOAGIN){
				 Intent it = new Intent(this,Surrounding.class);
				 this.startActivity(it);
				 finish();
			 }else{
				 finish();
			 }
			 return super.onKeyDown(keyCode, event);
         }else{
             return super.onKeyDown(keyCode, event);
         }
     }
	
	/**
	 * Loads the platform's friends off the UI thread and publishes them to the static maps; netcan
	 * is set on the UI thread in onPreExecute and read in the two later steps.
	 */
	private class GetFrindTask extends AsyncTask<Boolean, Void, IndexHashMap> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			// With no network the progress dialog is never shown, doInBackground returns an empty
			// map, and onPostExecute skips the dismiss for the same reason.
			netcan = Util.CheckNetwork(ThirdpartyFriend.this);
			if(netcan){
				if(thirdparty_id == 1){
					mProgressDlg.setContentView(Util.getProgressDialogView(ThirdpartyFriend.this, "正在导入新浪微博好友…"));
				}else if(thirdparty_id == 2){
					mProgressDlg.setContentView(Util.getProgressDialogView(ThirdpartyFriend.this, "正在导入腾讯微博好友…"));
				}
				mProgressDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected IndexHashMap doInBackground(
				Boolean... params) {
			IndexHashMap slist;
			if(!netcan){
				slist = new IndexHashMap();
				return slist;
			}
			
			slist = getweiboinfo();
			return slist;
		}
		

		@Override
		protected void onPostExecute(IndexHashMap slist) {
			int j=0,i=0;
			int len = slist.size();
			
			// An empty result leaves the static map's previous contents in place; only the list
			// and the title count are refreshed.
			if(slist.size()!=0){
				if(thirdparty_id == 1){
					// Rebuilt keyed by friend id, so when slist repeats an id the last entry wins.
					sinawbfriendlist.clear();
					for(j=0;j<len;j++){
						ThirdpartyUserInfo item = (ThirdpartyUserInfo) slist.get(j);
						sinawbfriendlist.put(item.getId(), item);
					}
				}else if(thirdparty_id == 2){
					qqwbfriendlist.clear();
					for(i = 0; i < len;i++){
						ThirdpartyUserInfo item = (ThirdpartyUserInfo) slist.get(i);
						qqwbfriendlist.put(item.getId(), item);
					}
				}
				
				// Every friend with a non-empty avatar URL is queued for download to its local
				// path, tagged with its id.
				for(i = 0; i < len;i++){
					ThirdpartyUserInfo item = (ThirdpartyUserInfo) slist.get(i);
					String url = item.getHead();
					String url_local = item.getHead_local();
					if(!Util.isNull(url)){
						BackPicThread.getInstance().add(url,url_local, ThirdpartyFriend.this, "1", item.getId());
					}
				}	
				
			}
			
			// Posted even when nothing was loaded, so the title always shows the current count,
			// for example "新浪微博互粉好友(0)".
			Util.setMsg(mHandler, "info", null, TYPE_REFRESH);
			rv_wbfriend.finishRefresh();
			super.onPostExecute(slist);
			
			// Dismissed only when onPreExecute showed it, using the same netcan flag.
			if(netcan){
				mProgressDlg.dismiss();
			}
		}

	}
	
	/**
	 * Message codes for mHandler; they are bytes compared against the int msg.what, so BEGIN's -4
	 * matches a what of -4.
	 */
	private final byte TYPE_REFRESH = 5;
	private final byte ERROR = 6;
	private final byte BEGIN = -4;
	private final byte FAIL = 7;
	private final byte SUC = 8;
	private final byte REPEATE = 9;
	
	/**
	 * Created with the activity on the UI thread, so background code and SDK callbacks post these
	 * codes through Util.setMsg instead of touching views directly.
	 */
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case BEGIN:
            		Util.unConfirmMsg(ThirdpartyFriend.this, "邀请发布中");
            		break;
            	case ERROR:
            		retryll.setVisibility(View.VISIBLE);
            		break;
                case TYPE_REFRESH:
                	adapter_wbfriend.notifyDataSetChanged();
                	if(thirdparty_id == 1){
                		wbfriendtv.setText("新浪微博互粉好友("+sinawbfriendlist.size()+")");
                	}else if(thirdparty_id == 2){
                		wbfriendtv.setText("腾讯微博互粉好友("+qqwbfriendlist.size()+")");
                	}
                	break;
                case FAIL:
                	Util.unConfirmMsg(ThirdpartyFriend.this, "发布失败");
                	break;
                case SUC:
                	Util.unConfirmMsg(ThirdpartyFriend.this, "发布成功");
                	break;
                case REPEATE:
                	Util.unConfirmMsg(ThirdpartyFriend.this, "已经邀请过该好友");
                	break;
                default:
                	break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Encoded friend list for the app server, built as "$(id),$(code);" per friend with the final
     * ";" removed; two Sina friends a and b give "$(a),$(5);$(b),$(5)".
     */
    private StringBuffer sb;
    /**
     * Tencent paging flag taken from each response; "0" keeps the paging loops fetching further
     * pages.
     */
    String hasnext = "0";
    /**
     * Tencent page counter; startindex is qqpage*reqnum, so with reqnum 30 the third request
     * starts at 60.
     */
    int qqpage = 0;
    
    int reqnum = 30;
    /**
     * Set when a fetch path has finished; the wait loop in getweiboinfo polls it for the
     * asynchronous Sina callback.
     */
    boolean getsuc = false;
    /**
     * -1 until a page is parsed. 0 marks an empty relation list and makes getweiboinfo return an
     * empty map; 1 means the last Tencent page parsed successfully.
     */
    int result = -1;
    /**
     * Counts failed Tencent requests; two failures end the current paging loop.
     */
    int neterror = 0;
    /**
     * Resets every shared fetch field first because each refresh reuses them. It then fills sb and
     * tempwbfriendlist from the platform and finally asks getData for the server-filtered subset.
     */
    private IndexHashMap getweiboinfo() {
		sb = new StringBuffer();
		hasnext = "0";
		qqpage = 0;
		getsuc = false;
		result = -1;
		neterror = 0;
		
		if(thirdparty_id == 1){
			// Sina first tries a direct GET of the bilateral (mutual follow) list, up to 200 users
			// from page 1; the weibo.api system property can override the base URL.
			String url = System.getProperty("weibo.api", "https://api.weibo.com") + "/2/friendships/friends/bilateral.json"
					+ "?access_token=" + access_token+"&uid="+thirdparty_uid+"&count=200&page=1";
			String response = NetConnection.getHtml(url, "utf-8");
			if(!Util.isNull(response)){
				Gson gson = new Gson();
				SinaRelationInfos suibeen = gson.fromJson(response, SinaRelationInfos.class);
				// Each mutual friend is encoded with relation code 5 and also stored by id in
				// tempwbfriendlist, so getData can map returned ids back to names and avatars.
				for(int i=0;i<suibeen.getUsers().length;i++){
					sb.append("$(" + suibeen.getUsers()[i].getId()+ "),$("+5+");");
					
					ThirdpartyUserInfo tui = new ThirdpartyUserInfo();
					SinaUserInfo sui = suibeen.getUsers()[i];
					tui.setId(sui.getId());
					tui.setName(sui.getName());
					tui.setHead(sui.getAvatar_large());
					tui.setDescription(sui.getDescription());	
					
					tempwbfriendlist.put(tui.getId(), tui);
				}
				// Drops the trailing ";" so the string ends with the last friend's ")".
				if(sb.length()>0)
					sb.deleteCharAt(sb.length()-1);

				// A total of "0" marks an empty relation list, which skips the server request.
				if(suibeen.getTotal_number().equals("0"))
					result = 0;
				
				getsuc = true;
			}else{
				// When the direct GET returns nothing, the same list is requested through the SDK
				// asynchronously. Its onComplete repeats the parsing above and sets getsuc, which
				// the wait loop below waits for. The error callbacks only log, so in that case
				// getsuc stays false and the wait runs to its limit.
				FriendshipsAPI fp = new FriendshipsAPI(new Oauth2AccessToken(access_token,expires_in));
				fp.bilateral(Util.toLong(thirdparty_uid), 200, 1, new RequestListener(){

					@Override
					public void onIOException(IOException e) {
						e.printStackTrace();
						MalaLog.e("mala","response bilaterals="+e);
					}

					@Override
					public void onError(WeiboException e) {
						e.printStackTrace();
						MalaLog.e("mala","response bilaterals="+e);
					}

					@Override
					public void onComplete(String response) {
						Gson gson = new Gson();
						SinaRelationInfos suibeen = gson.fromJson(response, SinaRelationInfos.class);
						MalaLog.e("mala","response bilaterals="+response);
						for(int i=0;i<suibeen.getUsers().length;i++){
							sb.append("$(" + suibeen.getUsers()[i].getId()+ "),$("+5+");");
							
							ThirdpartyUserInfo tui = new ThirdpartyUserInfo();
							SinaUserInfo sui = suibeen.getUsers()[i];
							tui.setId(sui.getId());
							tui.setName(sui.getName());
							tui.setHead(sui.getAvatar_large());
							tui.setDescription(sui.getDescription());	
							
							tempwbfriendlist.put(tui.getId(), tui);
						}
						if(sb.length()>0)
							sb.deleteCharAt(sb.length()-1);

						if(suibeen.getTotal_number().equals("0"))
							result = 0;
						
						getsuc = true;
					}
					
				});
			}
		}else if(thirdparty_id == 2){
			String mAppid = Constants.mAppid;
			// Tencent first pages through the fans list, with tempCommon null so every entry lands
			// in tempwbfriendlist. The loop stops when hasnext is not "0", when Constants.exit is
			// set, after two failed requests, or when a page parses to anything but 1.
			while(hasnext.equals("0") && !Constants.exit && neterror<2){
				WeiboParameters wparams = new WeiboParameters(); 
				wparams.add("access_token", access_token);
				wparams.add("oauth_consumer_key", mAppid);
				wparams.add("openid", thirdparty_uid);
				wparams.add("format", "xml");
				wparams.add("reqnum", reqnum);
				wparams.add("startindex", qqpage*reqnum);
				wparams.add("mode", 1);
				try {
					// The qq.graph system property can override the base URL.
					String xml = HttpManager.openUrl(System.getProperty("qq.graph", "https://graph.qq.com") + "/relation/get_fanslist", "GET", wparams, null);
					if(Util.isNull(xml)){
						neterror++;
					}else{
						result = parseQQRelations(xml,3,null);
						if(result == 1){
							qqpage++;
						}else{
							break;
						}
					}
				} catch (WeiboException e) {
					e.printStackTrace();
					neterror++;
				}
			}
			
			//获取的是我关注的数据
			if(result == 1){
			    hasnext = "0";
			    qqpage=0;
				IndexHashMap tempCommon = new IndexHashMap();
				neterror = 0;
				while(hasnext.equals("0") && !Constants.exit && neterror < 2){
					WeiboParameters wparams = new WeiboParameters(); 
					wparams.add("access_token", access_token);
					wparams.add("oauth_consumer_key", mAppid);
					wparams.add("openid", thirdparty_uid);
					wparams.add("format", "xml");
					wparams.add("reqnum", reqnum);
					wparams.add("startindex", qqpage*reqnum);
					wparams.add("mode", 1);
					try {
						String xml = HttpManager.openUrl(System.getProperty("qq.graph", "https://graph.qq.com") + "/relation/get_idollist", "GET", wparams, null);
						if(Util.isNull(xml)){
							neterror++;
						}else{
							result = parseQQRelations(xml,2,tempCommon);
							if(result == 1){
								qqpage++;
							}else{
								break;
							}
						}
					} catch (WeiboException e) {
						e.printStackTrace();
						neterror++;
					}
				}
				
	    		if(sb.length()>0)
	    			sb.deleteCharAt(sb.length()-1);
	    		
	    		// After both passes tempwbfriendlist holds only the mutual friends, so getData's
	    		// lookups find just those.
	    		tempwbfriendlist.clear();
	    		tempwbfriendlist.putAll(tempCommon);
	    		
	    		getsuc = true;
			}else{
				// The fans pass adds nothing to sb, so when the second pass is skipped sb stays
				// empty and, unless result is 0, the ERROR message below shows the retry bar.
				getsuc = true;
			}
		}
		
		// Waits up to 600 × 50 ms, about 30 seconds, for getsuc. Every path except the SDK
		// fallback for Sina has already set it, so only that fallback actually waits here.
		int i=600;
		while(!getsuc&&i>0){
			try{
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i--;
		}
		IndexHashMap slist;
		// Result 0 gives an empty list without the retry bar; in any other case an empty sb posts
		// ERROR so the user can retry.
		if(result == 0){
			slist = new IndexHashMap();
		}else{
			if(sb.toString().length()>0){
				Util.getSerial(this);
				slist = getData(sb.toString());
			}else{
				Util.setMsg(mHandler,"info",null,ERROR);
				slist = new IndexHashMap();
			}
			
		}
		return slist;
	}
	
	/**
	 * Sends the encoded friend string, with the user's id and platform, to the app server and
	 * builds the returned map from tempwbfriendlist entries, so it must run after getweiboinfo has
	 * filled that map. Any exception, including an XML parse failure, returns whatever entries
	 * were added so far.
	 */
	private IndexHashMap getData(String friends) {
		IndexHashMap slist = new IndexHashMap();
		String url = NetConn.inloadthirdpartyFriends(Constants.myInfo.getUser_id(), thirdparty_id, friends);
		String xml = NetConnection.getHtml(url, "utf-8");
		boolean empty = Util.isNull(xml);
		try {
			if(!empty){
				InputStream inStream = new ByteArrayInputStream(xml.getBytes());
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// 禁止DOCTYPE，防止外部实体注入
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(inStream);
				Element root = dom.getDocumentElement();
				
				// Only status 1 is processed; any other status gives an empty map.
				int st = Util.toInt(Util.getValue(root, "status"));
				
				if(st == 1){		
					String nomatch_relation_tuids = Util.getValue(root,"nomatch_relation_tuids");
					String[] fids = null;
					if(!Util.isNull(nomatch_relation_tuids)){
						fids = Util.split(nomatch_relation_tuids,";");
					}
					
					if(fids != null && fids.length > 0){
						int len = fids.length;
						for(int i=0;i<len;i++){
							// substring(2, length-1) strips the first two characters and the last
							// one, so "$(123)" becomes "123"; ids not found in tempwbfriendlist
							// are skipped.
							String id = fids[i].substring(2,fids[i].length()-1);
							ThirdpartyUserInfo si = (ThirdpartyUserInfo) tempwbfriendlist.get(id);
							if(si != null){
								slist.put(id, si);
								// Each kept friend gets a local small avatar path for this
								// platform and id, which onPostExecute passes to BackPicThread.
								String head_local = Util.getPicName_local_small(this,String.valueOf(thirdparty_id),id);
								si.setHead_local(head_local);
							}
						}
					}
				}
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return slist;
	}
	
	
	/**
	 * Per-load staging map keyed by platform id: it holds raw relation entries while fetching,
	 * then serves as getData's lookup source.
	 */
	private IndexHashMap tempwbfriendlist = new IndexHashMap();
	/**
	 * Parses one page of a Tencent relation list. Returns 1 to continue paging. Returns 0 for
	 * ret 5 with ret1 80036, and -1 for any other ret or when parsing throws. When
	 * tempCommon is null, each entry is added to tempwbfriendlist. Otherwise only ids already
	 * there are added to tempCommon and sb, using the given relation code.
	 */
	public int parseQQRelations(String content,int relation,IndexHashMap tempCommon) {
		InputStream inStream = new ByteArrayInputStream(content.getBytes());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 禁止DOCTYPE，防止外部实体注入
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			String ret = Util.getValue(root, "ret");
			if(ret.equals("0")){
				// ret "0" is the only case that parses entries; hasnext goes into the shared field
				// so the caller's loop knows whether more pages follow.
				hasnext = Util.getValue(root, "hasnext");
			    NodeList stopnotes = root.getElementsByTagName("info");
			    
			    for (int i = 0; i < stopnotes.getLength(); i++) {
				    Element stopNode = (Element) stopnotes.item(i);
				    String id = Util.getValue(stopNode, "openid");
				    String nick = Util.getValue(stopNode, "nick");
				    String head = Util.getValue(stopNode, "head");
				    // Non-empty avatar URLs get "/100" appended; empty ones stay empty, so
				    // onPostExecute queues no download for them.
				    if(!Util.isNull(head)){
				    	head = head+"/100";
				    }
				    ThirdpartyUserInfo tui = new ThirdpartyUserInfo();
				    tui.setId(id);
				    tui.setName(nick);
				    tui.setHead(head);
				    
				    //获取的是我关注的数据，并且与粉丝有相同项
				    if(tempCommon != null && tempwbfriendlist.containsKey(id)){
				    	tempCommon.put(id, tui);
				    	sb.append("$("+id+"),$("+relation+");");
				    }else{
				    	tempwbfriendlist.put(tui.getId(), tui);
				    }
				}
			}else if(ret.equals("5")){
				String ret1 = Util.getValue(root, "ret1");
				if(ret1.equals("80036")){
					return 0;
				}
				return -1;
			}else{
				return -1;
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 1;
	}
	
	/**
	 * Reads the image at uri fully into memory, then posts it with the text to Tencent's
	 * t/add_pic_t API asynchronously; the listener reports the outcome to mHandler.
	 */
	private void doAddPicT(Uri uri, String content) {
		mTencent = Tencent.createInstance(Constants.mAppid,getApplicationContext());
		Bundle params = new Bundle();
		byte[] buff = null;
		try {
			InputStream is = this.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream(); 
			byte[] buffer = new byte[1024]; 
			int len = 0; 
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while( (len = is.read(buffer)) != -1 ){ 
			    outSteam.write(buffer, 0, len); 
			} 
			outSteam.close(); 
			is.close();
			buff = outSteam.toByteArray();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		params.putString("access_token",this.access_token);
		params.putString("oauth_consumer_key", Constants.mAppid);
		params.putString("openid",this.thirdparty_uid);
		params.putString("content", content);
		params.putByteArray("pic", buff);
		// The client IP comes from getUserIp and may be an empty string.
		params.putString("clientip", getUserIp());
		
		// onComplete posts SUC and each error callback posts FAIL, so every outcome ends in a
		// message through mHandler.
		IRequestListener listener = new BaseApiListener() {

			@Override
			protected void doComplete(JSONObject response, Object state) {
				
			}

			@Override
			public void onComplete(JSONObject response, Object state) {
				Util.setMsg(mHandler, "info", null, SUC);
				doComplete(response, state);
			}

			@Override
			public void onConnectTimeoutException(
					ConnectTimeoutException e, Object state) {
				Util.setMsg(mHandler, "info", null, FAIL);
			}

			@Override
			public void onHttpStatusException(HttpStatusException e,
					Object state) {
				Util.setMsg(mHandler, "info", null, FAIL);
			}

			@Override
			public void onIOException(IOException e, Object state) {
				Util.setMsg(mHandler, "info", null, FAIL);
			}

			@Override
			public void onJSONException(JSONException e, Object state) {
				Util.setMsg(mHandler, "info", null, FAIL);
			}

			@Override
			public void onMalformedURLException(
					MalformedURLException e, Object state) {
				Util.setMsg(mHandler, "info", null, FAIL);
			}

			@Override
			public void onNetworkUnavailableException(
					NetworkUnavailableException e, Object state) {
				Util.setMsg(mHandler, "info", null, FAIL);
			}

			@Override
			public void onSocketTimeoutException(
					SocketTimeoutException e, Object state) {
				Util.setMsg(mHandler, "info", null, FAIL);
			}

			@Override
			public void onUnknowException(Exception e, Object state) {
				Util.setMsg(mHandler, "info", null, FAIL);
			}

		};
		if(mTencent!= null){
			mTencent.requestAsync("t/add_pic_t", params, "POST", listener, null);
		}
	}
	
	/**
	 * Returns the first non-loopback address across all interfaces, which may be IPv4 or IPv6. It
	 * returns an empty string when there is none or the interfaces cannot be listed.
	 */
	private String getUserIp(){
	    try{
	        for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();){
	          NetworkInterface intf = en.nextElement();
	          for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();){
	            InetAddress inetAddress = enumIpAddr.nextElement();
	            if(!inetAddress.isLoopbackAddress()){
	              return inetAddress.getHostAddress().toString();
	            }
	          }
	        }
	      } catch (SocketException e){
	    		
	      }
	      return "";
	}
	
	/**
	 * Posts the invitation for the friend name passed as its only argument. BEGIN is shown before
	 * the background step, and the result arrives later through the platform callbacks, not
	 * through the return value, which is always null.
	 */
	private class PubWeiboTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			Util.setMsg(mHandler,"info",null,BEGIN);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... k) {
			String suc = null;
			// The text is "@", the friend's name, a space, and the invite message built from
			// getMalaluntan_id().
			String invatemsg = "@"+k[0]+" "+Util.getinvatemsg(Constants.myInfo.getMalaluntan_id());
			String picpath = Util.getWbPicName(ThirdpartyFriend.this);
			if(thirdparty_id == 1){
				StatusesAPI sapi = new StatusesAPI(new Oauth2AccessToken(access_token,expires_in));
				// Sina uploads the text with the picture at picpath and the current coordinates
				// from Common. onError reports only errors whose text contains "20019", shown as
				// already invited; other errors are logged without a message to the user.
				sapi.upload(invatemsg, 
						picpath, String.valueOf(Common.latitude), String.valueOf(Common.longtitude), 
						new RequestListener() {
							
							@Override
							public void onIOException(IOException e) {
								e.printStackTrace();
								MalaLog.e("mala","response bilaterals="+e);
								Util.setMsg(mHandler,"info",null,FAIL);
							}
							
							@Override
							public void onError(WeiboException e) {
								e.printStackTrace();
								MalaLog.e("mala","response bilaterals="+e);
								if(e.toString().contains("20019")){
									Util.setMsg(mHandler,"info",null,REPEATE);
								}
							}
							
							@Override
							public void onComplete(String listResult) {
								Util.setMsg(mHandler,"info",null,SUC);
							}
						});
			}else if(thirdparty_id == 2){
				// Tencent gets the same picture through a file Uri that doAddPicT reads.
				File photo = new File(picpath);
				doAddPicT(Uri.fromFile(photo),invatemsg);
			}
			return suc;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
    
}
