/*
 * Shows nearby users as either a pull-to-refresh list or a picture grid, and both adapters read
 * the same static IndexHashMap surroundlist. onCreate first fills that map from the local database
 * when it is empty, then either runs LoginTask (when not online) or starts a refresh. Each refresh
 * runs GetDataTask, whose background step getData waits for a location fix, fetches one page of
 * XML, parses it into UserFriend entries and posts progress codes to mHandler; onPostExecute then
 * merges the page into surroundlist on the UI thread. The popup radio listener and the filter
 * screen change the filter fields sex and prior_time, and getData resets them to presex and
 * preprior_time whenever a fetch fails. readXML parses the login response into Constants.myInfo.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.service.MiduService;
import com.ralvifen.mala.ui.MyView.RefreshableGridView;
import com.ralvifen.mala.ui.MyView.RefreshableGridView.GridRefreshListener;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.MyView.RefreshableListView.RefreshListener;
import com.ralvifen.mala.ui.adapter.PicAdapter;
import com.ralvifen.mala.ui.adapter.SurroundAdapter;
import com.ralvifen.mala.ui.baidumap.LocationBaidu;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.Rotate3dAnimation;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.group.SurroundingGroupMain;
import com.ralvifen.mala.ui.register.Register2;
import com.ralvifen.mala.ui.task.WriteWbTask;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One onClick handles taps from the title buttons, the retry button and the rows inside whichever
 * popup is showing, because each of those views registers this activity as its click listener.
 */
public class Surrounding extends BaseActivity implements OnClickListener {

	private MainSocketClient socketClient;

	ImageView titleiv;
	private ViewGroup mContainer;
	Button setbt, groupbt;

	/**
	 * Set in onCreate when the map was filled only from the database, and cleared after a
	 * GetDataTask run that had network. LoginTask refreshes on success only while this is still
	 * true.
	 */
	boolean firstrefresh;

	/**
	 * Holds the popup shown most recently. The popup row handlers in onClick call dismiss on it,
	 * so they only work after the settitle or titlerl branch has created it.
	 */
	PopupWindow popwindow;

	/**
	 * Index into filter_values. 0, 1 and 2 match the all, male and female radio buttons.
	 */
	int sex;
	/**
	 * Index into prior_times, the time filter values loaded from resources.
	 */
	int prior_time;
	/**
	 * presex and preprior_time hold the filter that last gave a successful first page. getData
	 * copies them back into sex and prior_time when a fetch fails.
	 */
	int presex;
	int[] prior_times;
	int preprior_time;

	/**
	 * Request code for the filter screen. onClick passes the literal 2, which equals this value,
	 * so onActivityResult recognises the result.
	 */
	private final byte DEFFILTER = 2;

	SurroundAdapter adapter;
	private PicAdapter picAdapter;
	private RelativeLayout rl_pic;

	Button retrybt;
	LinearLayout retryll;

	/**
	 * While true, onCreate forces a refresh even when cached data exists. getData sets it back to
	 * false as soon as a network fetch starts.
	 */
	public static boolean installfirstin = false;

	/**
	 * Static, so the loaded users outlive this activity instance. onCreate reloads from the
	 * database only when the map is empty.
	 */
	public static IndexHashMap surroundlist = new IndexHashMap();
	/**
	 * True while the grid is the visible view. It decides which refreshable view is refreshed,
	 * finished and has portraits queued.
	 */
	boolean pic_mode;

	RefreshableListView rv;
	private RefreshableGridView rg;

	/**
	 * Message codes that getData posts from its background thread through Util.setMsg and that
	 * mHandler handles on the UI thread. Each value must stay distinct.
	 */
	private final byte TYPE_REFRESH = 0;
	private final byte GET_LOCATION_FAIL = 4;
	private final byte GET_LOCATION = 5;
	private final byte GET_START_GETNETDATA = 7;
	private final byte GET_LAST_LOCATION = 6;
	private final byte GET_NETDATA_FAIL = 2;

	/**
	 * Page count from the last successful fetch, or -1 before any fetch. mHandler removes the list
	 * footer only once this is 0 or more.
	 */
	public static int maxPage = -1;

	/**
	 * One Page object is given to both rv and rg, so list and grid page in step. getData reads and
	 * moves the paging through rv.getPage(), which is this same object.
	 */
	Page page = new Page();

	/**
	 * Filter values sent to the server, indexed by sex.
	 */
	String[] filter_values;

	private LocationBaidu mLocationBaidu = null;
	
	/**
	 * Gives a pressed row a highlight background on touch down and clears it on touch up.
	 * Returning false lets the row's click listener still fire.
	 */
	public OnTouchListener fotlistener=new OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.fj_sx_jd);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(0);
				
			}
			return false;
		}
	   };

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registers once, so each create is paired with one
		// destroy.
		super.onDestroy();
		//注销刷新图片广播
		unregisterReceiver(refreshReceiver);
	}
	
	/**
	 * Handles the "picrefresh" broadcast by repainting both adapters, so portraits that finish
	 * downloading show up in either view.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			//刷新图片
			picAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("附近", this, R.layout.surrounding_title, R.layout.surrounding);
		menudeal(this);
		retrybt = (Button) findViewById(R.id.retry);
		retrybt.setOnClickListener(this);

		retryll = (LinearLayout) findViewById(R.id.retry_ll);

		this.titleiv = (ImageView) findViewById(R.id.titlerl);
		this.titleiv.setOnClickListener(this);

		// Singleton location helper and socket client, shared with the rest of the app.
		mLocationBaidu = LocationBaidu.getLocationbadu();
		socketClient = MainSocketClient.getInstance();

		// 初始化数据
		filter_values = this.getResources().getStringArray(R.array.sourrounding_filter_value_array);
		prior_times = this.getResources().getIntArray(R.array.filter_time_value_array);
		
		
		// 是否安装首页快捷方式
		String install = DBShared.getDbshare(this).getDBShareString("install",null);
		MalaLog.e("have a    enter in chat  the install is[" + install + "]");
		// The "install" preference is written before the shortcut screen opens, so the prompt
		// appears at most once even if the user declines.
		if (!Util.isInstallShortcut(this) && install == null) {
			DBShared.getDbshare(this).setDBShareString("install", "1");
			this.startActivity(new Intent(this, ShortCutActivity.class));
			MalaLog.e("have a com.android.launcher.action.UNINSTALL_SHORTCUT============");
		}
		this.setbt = (Button) this.findViewById(R.id.settitle);
		this.setbt.setOnClickListener(this);
		
		this.groupbt=(Button)this.findViewById(R.id.group);
		this.groupbt.setOnClickListener(this);

		this.rv = (RefreshableListView) this.findViewById(R.id.refresh_root);
		// Seeds the shared page with the static page count, so a recreated activity still knows
		// how many pages exist.
		this.page.setMaxpage(maxPage);
		this.rv.setPage(page);
		this.adapter = new SurroundAdapter(this, surroundlist, false);
		this.rv.setListview((ListView) this.findViewById(R.id.def_list),
				adapter, true);
		this.rv.setRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh(RefreshableListView rl) {
				new GetDataTask().execute(false);

			}
		});
		this.rv.getListview().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long arg3) {
						// The tapped position indexes the shared map directly. Row 0 passes true
						// to Util.toUserInfo and every other row passes false.
						UserFriend item = (UserFriend) surroundlist.get(pos);
						if (pos == 0) {
							Util.toUserInfo(Surrounding.this, item, true);
						} else {

							Util.toUserInfo(Surrounding.this, item, false);
						}

					}
				});

		// The grid gets the same Page and the same map as the list, so switching modes does not
		// change the data or the paging.
		this.rg = (RefreshableGridView) this.findViewById(R.id.refresh_root_pic);
		rg.setPage(page);
		this.picAdapter = new PicAdapter(this, surroundlist);
		this.rg.setGridview((GridView) this.findViewById(R.id.def_list_pic),
				(LinearLayout) this.findViewById(R.id.loading_ll), picAdapter);
		this.rg.setRefreshListener(new GridRefreshListener() {

			@Override
			public void onRefresh(RefreshableGridView rl) {
				new GetDataTask().execute(false);

			}
		});

		this.rg.getGridview().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long arg3) {
				UserFriend item = (UserFriend) surroundlist.get(pos);
				if (pos == 0) {
					Util.toUserInfo(Surrounding.this, item, true);
				} else {
					Util.toUserInfo(Surrounding.this, item, false);
				}
			}
		});


		mContainer = (ViewGroup) findViewById(R.id.container);
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		rl_pic = (RelativeLayout)findViewById(R.id.relative_pic);

		// Every new instance starts in list mode with the grid hidden, whatever mode was used
		// before.
		toListMode();
		rl_pic.setVisibility(View.GONE);
		rv.setVisibility(View.VISIBLE);
		rv.requestFocus();

		// Empty map: load cached users from the database and queue portraits for at most the first
		// eight. For example, 20 cached users give 8 downloads. firstrefresh then asks for a
		// network refresh.
		if (surroundlist.size() == 0) {
			DBUtils.getSurrounding(this,surroundlist);
			int len = surroundlist.size();
			if (len > 8)
				len = 8;
			for (int i = 0; i < len; i++) {
				UserFriend item = (UserFriend) surroundlist.get(i);
				String url = item.getPortrait_url();
				String url_local = item.getPortrait_url_local();
				if (!Util.isNull(url)) {
					BackPicThread.getInstance().add(url, url_local, this, "1",
							item.getPortrait());
				}

			}
			firstrefresh = true;
		}

		//注册广播, 只注册一次, onDestroy注销
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		registerReceiver(refreshReceiver, filter);

		// Restores the saved filter, defaulting to sex 0 and time index 4. The pre* copies start
		// equal to it so that a failed fetch has a value to fall back to.
		presex = sex = DBShared.getDbshare(this).getDBShareInt("filter_sex",0);
		preprior_time = prior_time = DBShared.getDbshare(this).getDBShareInt("filter_time",4);

		// Not online: log in first, and LoginTask starts the refresh if firstrefresh is set.
		// Online: show any freeze notice, then refresh if the map is empty, this is a first
		// install, or only cached data is shown.
		if (!Common.online) {
			new LoginTask().execute(Constants.myInfo.getLoginname(),
					Constants.myInfo.getPassword());

		} else {
			if (Constants.myInfo.getFreeze() == 1) {
				// 账户被冻结
				Util.unConfirmMsg(this, Constants.myInfo.getFreeze_detail());
			}

			if (surroundlist.size() == 0 || installfirstin || firstrefresh)
				this.rv.actRefresh(true);

		}

	}

	/**
	 * Reads sex and prior_time returned by the filter screen, jumps to page one and refreshes the
	 * visible view. getData saves the values to preferences only after page one loads
	 * successfully. Without extras the old values stay in place but the refresh still runs.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK && requestCode == DEFFILTER) {

				Bundle bd = data.getExtras();
				if (bd != null) {
					this.sex = bd.getInt("sex");
					this.prior_time = bd.getInt("prior_time");
				}
				if (this.pic_mode) {
					this.rg.getPage().toFirstPage();
					this.rg.actRefresh(true);
				} else {
					this.rv.getPage().toFirstPage();
					this.rv.actRefresh(true);
				}

			}
		} catch (Exception e) {

		}

	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Opens the forum page in a browser activity. The address comes from a system property
		// with a built-in default, plus the user's forum id and the password encoded by
		// Util.toUTFEncode.
		case R.id.group:
			Intent intent1 = new Intent(this, Luntan_browser.class);
			Bundle bd1 = new Bundle();
			bd1.putString("title", "麻辣论坛");
			bd1.putString("url", System.getProperty("mala.luntan", "http://im.example/code/im.php") + "?action=synlogin2&username="
								 + Constants.myInfo.getMalaluntan_id()
					             + "&password="
								 + Util.toUTFEncode(Constants.myInfo.getPassword()));
			intent1.putExtras(bd1);
			startActivity(intent1);
			break;
			
		// A radio button toggles its checked state before it calls its click listener, so the
		// group listener below has already written sex. This branch closes the popup and reloads
		// page one of the visible view.
		case R.id.male:
		case R.id.female:
		case R.id.all:
			popwindow.dismiss();
			if (pic_mode) {
				rg.getPage().toFirstPage();
				rg.actRefresh(true);
			} else {
				rv.getPage().toFirstPage();
				rv.actRefresh(true);
			}

			break;
		case R.id.group_ll:
			popwindow.dismiss();
			this.startActivity(new Intent(this, SurroundingGroupMain.class));
			break;

		// Hides the retry panel and refreshes through the list view.
		case R.id.retry:
			retryll.setVisibility(View.GONE);
			this.rv.actRefresh(true);
			break;
		// Passes the current filter to the filter screen. The result arrives in onActivityResult
		// under request code 2.
		case R.id.define:
			popwindow.dismiss();
			Intent intent2 = new Intent(this, Surrounding_filter_define.class);
			Bundle bd = new Bundle();
			bd.putInt("sex", sex);
			bd.putInt("prior_time", prior_time);
			intent2.putExtras(bd);
			startActivityForResult(intent2, 2);
			break;
		// pic_mode is flipped before applyRotation, so the animation carries the new mode and
		// SwapViews shows the matching view. Going from list to grid turns 0 to -90 degrees and
		// then 90 to 0; going from grid to list turns 0 to 90 and then -90 to 0.
		case R.id.gridmode_ll:
			popwindow.dismiss();
			if (this.pic_mode) {
				MalaLog.e("pic_mode 2 list");
				
				toListMode();
				applyRotation(pic_mode, 0, 90);
			} else {
				MalaLog.e("list_mode 2 pic");
				toPicMode();
				applyRotation(pic_mode, 0, -90);
			}
			break;
			
		case R.id.settitle:
			// The filter popup is built again on every tap and shown 150 px down from the top-left
			// corner. The existing comment notes that the background drawable is what makes
			// outside touches close it.
			View contentView1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.surrounding_filter_new, null);
			popwindow = new PopupWindow(contentView1, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, true);
			popwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.fj_sxdt));
			//只有设置了setBackgroundDrawable setOutsideTouchable(true)方有作用
			popwindow.showAtLocation((View) findViewById(R.id.settitle),Gravity.LEFT | Gravity.TOP, 0, 150);
			popwindow.setFocusable(true);
			popwindow.setOutsideTouchable(true);// 设置此项后才能点中popupwindow以外的区域关闭popwindow
			popwindow.setOnDismissListener(new OnDismissListener() {// popwindow消失监听
						public void onDismiss() {
						}
					});
			RadioGroup sexrg=(RadioGroup)contentView1.findViewById(R.id.radioGroup);
			RadioButton all_Radio2=(RadioButton)contentView1.findViewById(R.id.all);
			RadioButton male_Radio1=(RadioButton)contentView1.findViewById(R.id.male);
			RadioButton female_Radio2=(RadioButton)contentView1.findViewById(R.id.female);
			RadioButton define_Radio2=(RadioButton)contentView1.findViewById(R.id.define);
			
			all_Radio2.setOnClickListener(this);
			all_Radio2.setOnTouchListener(this.fotlistener);
			male_Radio1.setOnClickListener(this);
			male_Radio1.setOnTouchListener(this.fotlistener);
			female_Radio2.setOnClickListener(this);
			female_Radio2.setOnTouchListener(this.fotlistener);
			define_Radio2.setOnClickListener(this);
			define_Radio2.setOnTouchListener(this.fotlistener);
			
			// Marks the current sex as checked before the change listener is attached, so this
			// setup does not change sex. The selected row gets the check icon on the right, and
			// male and female keep their gender icons on the left. Values above 3 leave the
			// layout's own drawables.
			switch(sex){
				case 0:
				    all_Radio2.setChecked(true);
				    all_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.seleceted), null); 
				    male_Radio1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_boy), null,null, null);
				    female_Radio2.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.sx_girl), null,null, null);
				    define_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null); 
					break;
				case 1:
					male_Radio1.setChecked(true);
					male_Radio1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_boy), null,getResources().getDrawable(R.drawable.seleceted), null);
					all_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					female_Radio2.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.sx_girl), null,null, null);
					define_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null); 
					
					break;
				case 2:
					female_Radio2.setChecked(true);
					female_Radio2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_girl), null,getResources().getDrawable(R.drawable.seleceted), null);
					all_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					male_Radio1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_boy), null,null, null);
					define_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null); 
					break;
				case 3:
					define_Radio2.setChecked(true);
					female_Radio2.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.sx_girl), null,null, null);
					all_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					male_Radio1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_boy), null,null, null);
					define_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.seleceted),null); 
					break;
				default:
					break;
			}
			// Writes sex at once for all (0), male (1) and female (2). The custom option only
			// moves the check icon; its values come back later from the filter screen.
			sexrg.setOnCheckedChangeListener(new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == all_Radio2.getId()) {
						sex=0;
						all_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.seleceted), null); 
					    male_Radio1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_boy), null,null, null);
					    female_Radio2.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.sx_girl), null,null, null);
					    define_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null); 
					}else if(checkedId == male_Radio1.getId()){
						sex=1;
						male_Radio1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_boy), null,getResources().getDrawable(R.drawable.seleceted), null);
						all_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						female_Radio2.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.sx_girl), null,null, null);
						define_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null); 
					}else if(checkedId == female_Radio2.getId()){
						sex=2;
						female_Radio2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_girl), null,getResources().getDrawable(R.drawable.seleceted), null);
						all_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						male_Radio1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_boy), null,null, null);
						define_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null); 
					}else if(checkedId == define_Radio2.getId()){
						female_Radio2.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.sx_girl), null,null, null);
						all_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						male_Radio1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sx_boy), null,null, null);
						define_Radio2.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.seleceted),null); 
					}
					
				}});
			break;
			
			
		case R.id.titlerl:
			// 加载popupwindow布局文件
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.surrounding_showmode, null);
			popwindow = new PopupWindow(contentView, 200,300, true);
			popwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.fj_sxdt));
			//只有设置了setBackgroundDrawable setOutsideTouchable(true)方有作用
			popwindow.showAtLocation((View) findViewById(R.id.titlerl),Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 140);
			popwindow.setFocusable(true);
			popwindow.setOutsideTouchable(true);// 设置此项后才能点中popupwindow以外的区域关闭popwindow
			popwindow.setOnDismissListener(new OnDismissListener() {// popwindow消失监听
						public void onDismiss() {
						
						}
					});
			
			//LinearLayout单击事件初始化 
			LinearLayout list_ll = (LinearLayout)contentView.findViewById(R.id.gridmode_ll); 
			list_ll.setOnClickListener(this);
			list_ll.setOnTouchListener(this.fotlistener);
			
			TextView mode_tv = (TextView)contentView.findViewById(R.id.mode_tv);
			if(this.pic_mode){
				mode_tv.setText("列表");
			}else {
				mode_tv.setText("宫格");
			}
			
			LinearLayout pic_ll = (LinearLayout)contentView.findViewById(R.id.group_ll);
			pic_ll.setOnClickListener(this);
			pic_ll.setOnTouchListener(this.fotlistener);

			break;

		}

	}

	/**
	 * First half of the flip. It rotates mContainer about its centre with depth 310 and the
	 * reverse flag set, for example centre (240, 400) for a 480x800 container, accelerating over
	 * 300 ms. When it ends, DisplayNextView queues SwapViews.
	 */
	private void applyRotation(boolean pic_mode, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX,
				centerY, 310.0f, true);
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(pic_mode));

		mContainer.startAnimation(rotation);
	}

	/**
	 * Carries the mode chosen when the flip started, so the swap uses that value even if pic_mode
	 * changes later.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final boolean pic_mode;

		private DisplayNextView(boolean pm) {
			pic_mode = pm;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting defers the view swap to a later pass of the UI thread's message loop, after
			// the animation callback returns.
			mContainer.post(new SwapViews(pic_mode));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * The grid shows every portrait, so entering grid mode queues a download for each entry that
	 * has a remote URL, not just the first eight.
	 */
	private void toPicMode() {
		pic_mode = true;
		for (int i = 0; i < surroundlist.size(); i++) {
			UserFriend item = (UserFriend) surroundlist.get(i);
			String url = item.getPortrait_url();
			String url_local = item.getPortrait_url_local();
			if (!Util.isNull(url))
				BackPicThread.getInstance().add(url, url_local, this, "1",
						item.getPortrait());
		}
	}

	/**
	 * List mode only flips the flag and queues no downloads.
	 */
	private void toListMode() {
		pic_mode = false;

	}

	/**
	 * Second half of the flip. It swaps which view is visible, then rotates from 90 or -90 degrees
	 * back to 0 with the reverse flag off, decelerating over 300 ms, for 600 ms of animation in
	 * all.
	 */
	private final class SwapViews implements Runnable {
		private final boolean pic_mode;

		public SwapViews(boolean pm) {
			pic_mode = pm;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			if (pic_mode) {
				MalaLog.e("pic_mode");
				rv.setVisibility(View.GONE);
				rl_pic.setVisibility(View.VISIBLE);
				rl_pic.requestFocus();
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			} else {
				MalaLog.e("listmode");
				rl_pic.setVisibility(View.GONE);
				rv.setVisibility(View.VISIBLE);
				rv.requestFocus();
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * Runs on GetDataTask's background thread and talks to the UI only through mHandler messages.
	 * It returns an empty map when location fails, when either view has stopped refreshing, or
	 * when the fetch or parse fails, and it returns one page of users on success.
	 */
	private IndexHashMap getData(boolean firstin) {
		IndexHashMap slist = new IndexHashMap();
		// Asks the UI thread to show the locating state and start the location request, because
		// mHandler is what calls getLocation.
		Util.setMsg(mHandler, "info", null, GET_LOCATION);

		// Waits only when Contact.count is 1. It polls every 100 ms, up to 300 times (about 30 s),
		// until there is a fix or a view stops refreshing. Once the loop body has run, the count
		// is 0, so later calls skip the wait.
		if (Contact.count == 1) {
			int waiting = 300;
			while (!mLocationBaidu.isGetjwsuc() && !rv.isStoprefresh()
					&& !rg.isStoprefresh()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				waiting--;
				Contact.count = 0;
				if (waiting == 0) {
					break;
				}
			}

			// waiting reaches 0 only on timeout. The last known location is then used if both
			// coordinates are non-zero; a stored fix of (0.0, 30.5) is rejected because its
			// longitude is zero.
			if (waiting == 0) {

				boolean suc = false;
				if (mLocationBaidu.getmLastLocation() != null) {
					if (mLocationBaidu.getmLastLocation().getLongitude() != 0.0
							&& mLocationBaidu.getmLastLocation().getLatitude() != 0.0) {
						Common.longtitude = mLocationBaidu.getmLastLocation()
								.getLongitude();
						Common.latitude = mLocationBaidu.getmLastLocation()
								.getLatitude();
						Util.setMsg(mHandler, "info", null, GET_LAST_LOCATION);
						suc = true;
					}
				}
				// 定位超时且没有可用的上次位置
				if (!suc) {
					Util.setMsg(mHandler, "info", null, GET_LOCATION_FAIL);
					mLocationBaidu.stopgetLocation();
					return slist;
				}
			}

			mLocationBaidu.stopgetLocation();
		}

		// 定位完成，开始获取数据

		if (rv.isStoprefresh() || rg.isStoprefresh())
			return slist;

		Info.updateJw(this);

		if (rv.isStoprefresh() || rg.isStoprefresh())
			return slist;

		// Switches both views from the locating state to the loading state.
		Util.setMsg(mHandler, "info", null, GET_START_GETNETDATA);

		installfirstin = false;
		// Builds the request from the selected filter value, the shared page number, the page size
		// and the time value. For example, sex 2 and prior_time 4 send filter_values[2] and
		// prior_times[4].
		String url = NetConn.getSurroundinglist(filter_values[sex], rv
				.getPage().getPage(), rv.getPage().getPagesize(),
				prior_times[prior_time]);

		String xml = NetConnection.getHtml(url, "utf-8");

		// An empty first response gets exactly one more attempt.
		if (Util.isNull(xml)) {
			xml = NetConnection.getHtml(url, "utf-8");

		}

		if (!Util.isNull(xml)) {
			try {
				InputStream inStream = new ByteArrayInputStream(xml.getBytes());
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Refuses DOCTYPE declarations when the parser supports that feature. If it does
				// not, the exception is ignored and parsing goes on with the default settings.
				try {
					// 禁止DOCTYPE，避免解析外部实体
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(inStream);
				Element root = dom.getDocumentElement();

				int st = Util.toInt(Util.getValue(root, "status"));
				// Status 1 means the server accepted the request. Any other status falls through
				// to the rollback in the else branch.
				if (st == 1) {

					MalaLog.e("start get net data success-----------");

					// Only a successful first page saves the filter to preferences and makes it
					// the new fallback, so later pages never rewrite the saved filter.
					if (rv.getPage().getPage() == 1) {

						DBShared.getDbshare(this).setDBShareInt("filter_sex", sex);
						DBShared.getDbshare(this).setDBShareInt("filter_time", prior_time);

						presex = sex;
						preprior_time = prior_time;

					}

					// Stored both in the shared Page and in the static field, so the footer check
					// and a recreated activity see the same page count.
					int maxpage = Util.toInt(Util.getValue(root, "maxpage"));
					rv.getPage().setMaxpage(maxpage);
					Surrounding.maxPage = maxpage;

					NodeList nodeList = root.getElementsByTagName("item");
					if (nodeList != null) {

						for (int i = 0; i < nodeList.getLength(); i++) {

							// Cancelling partway through throws away the items parsed so far, so
							// onPostExecute never merges half a page.
							if (rv.isStoprefresh() || rg.isStoprefresh()) {
								slist = new IndexHashMap();
								return slist;
							}

							Element node = (Element) nodeList.item(i);
							UserFriend uf = new UserFriend();
							String userid = Util.getValue(node, "user_id");// 用户id

							int type = Util
									.toInt(Util.getValue(node, "type"));// 状态

							String name = Util.getValue(node, "name");// 名字

							int sex = Util.toInt(Util
									.getValue(node, "sex"));// 性别

							String birthday = Util.getValue(node, "birthday");// 生日

							String signature = Util.getValue(node, "signature");// 签名

							double longitude = Util.toDouble(Util
									.getValue(node, "longitude"));
							double latitude = Util
									.toDouble(Util
											.getValue(node, "latitude"));

							String place_distance = Util
									.getValue(node, "place_distance");// 距离

							String place_time = Util.getValue(node, "place_time");// 时间

							String login_time = Util.getValue(node, "login_time");



							String portrait = Util.getValue(node, "portrait");

							String portrait_url = Util.getValue(
									node, "portrait_url");// 头像图片路径

							// The local file name for the portrait is built from the user id and
							// the portrait value.
							String portrait_url_local = Util
									.getPicName_local_small(this,
											userid, portrait);

							Util.getValue(node,
									"photo_num");//照片数量

							boolean relation=Util.toBoolean(Util.getValue(node,
									"mutual_attention"));//是否相互关注
							
	                       
							// Portraits of the first eight items of the page, indexes 0 to 7, go
							// to the front of the download queue through add2first.
							if(i>=0&&i<8){
	                    	 BackPicThread.getInstance().add2first(portrait_url,
									portrait_url_local, this, "1", portrait);
	                       }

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

							// Mutual following sets infollow and innotice to 1 and relation to 5.
							if(relation){
								uf.setInfollow(1);
								uf.setInnotice(1);
								uf.setRelation(5);
							}
							
							uf.setCatalog((byte) 1);
							
							slist.put(userid, uf);

						}
					}

				} else {
					// Server refused: restore the last good filter, step the shared page back and
					// show the parse error message.
					sex = presex;
					prior_time = preprior_time;
					rv.getPage().prePage();
					Util.setMsg(mHandler, "info", null, GET_NETDATA_FAIL);
				}
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A parse or IO failure throws away partial results and does the same rollback as
				// a refused request.
				slist = new IndexHashMap();
				sex = presex;
				prior_time = preprior_time;
				rv.getPage().prePage();
				Util.setMsg(mHandler, "info", null, GET_NETDATA_FAIL);

			}
		} else {
			sex = presex;
			prior_time = preprior_time;
			rv.getPage().prePage();
			Util.setMsg(mHandler, "info", null, GET_NETDATA_FAIL);
		}
		// Writes the page to the database at offset pagesize * (page - 1). For example, page 3
		// with 20 per page starts at 40.
		if (slist.size() != 0) {
			Util.writeSurrounding2db(this, slist, (rv.getPage()
					.getPagesize())
					* (rv.getPage().getPage() - 1));
		}

		// 播放刷新完成提示音
		Util.playMusic(R.raw.refreshfinish, this);

		return slist;
	}

	/**
	 * Runs one refresh. The Boolean parameter is passed on to getData, and the result is merged
	 * into the shared map in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap> {
		boolean netcan;

		@Override
		protected IndexHashMap doInBackground(Boolean... params) {
			Util.getSerial(Surrounding.this);
			// Clears both stop flags so that an earlier cancel does not abort this run.
			rv.setStoprefresh(false);
			rg.setStoprefresh(false);

			// Without network, getData is skipped and firstrefresh keeps its value, so a later
			// login can still trigger the refresh.
			netcan = Util.CheckNetwork(Surrounding.this);
			IndexHashMap slist;
			if (!netcan) {
				slist = new IndexHashMap();
			} else {
				slist = getData(params[0]);
				firstrefresh = false;
			}
				
			// Polls every 50 ms until the visible view stops scrolling, so the shared map never
			// changes while the user is scrolling.
			boolean scrolling = false;
			if(pic_mode){
				scrolling=rg.isScrolling();
			}else{
				scrolling=rv.isScrolling();
			}
			
			// 等待列表滚动结束
			while (scrolling) {
				
			    try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    
			    if(pic_mode){
					scrolling=rg.isScrolling();
				}else{
					scrolling=rv.isScrolling();
				}
			}
			
			return slist;
		}

		@Override
		protected void onPostExecute(IndexHashMap slist) {
			if (!netcan) {
				Util.unConfirmMsg(Surrounding.this, "当前网络不可用,请设置");
				// The retry panel appears only when there is nothing, not even cached data, to
				// show.
				if (surroundlist.size() == 0)
					retryll.setVisibility(View.VISIBLE);
			} else {

				int len = slist.size();

				if (slist.size() != 0) {

					// Page one replaces the map and scrolls to the top; later pages are added to
					// it. Entries are stored by user id.
					if (rv.getPage().getPage() == 1 && !rv.isStoprefresh()
							&& !rg.isStoprefresh()) {
						surroundlist.clear();
						rv.getListview().setSelection(0);
					}
					for (int i = 0; i < len; i++) {
						if (rv.isStoprefresh() || rg.isStoprefresh())
							break;
						UserFriend item = (UserFriend) slist.get(i);
						surroundlist.put(item.getUser_id(), item);

					}

					// Only grid mode queues portraits for the new entries here.
					for (int i = 0; i < len; i++) {

						if (rv.isStoprefresh() || rg.isStoprefresh())
							break;

						if (pic_mode) {
							UserFriend item = (UserFriend) slist.get(i);
							String url = item.getPortrait_url();
							String url_local = item.getPortrait_url_local();
							if (!Util.isNull(url)) {
								BackPicThread.getInstance().add(url, url_local,
										Surrounding.this, "1",
										item.getPortrait());
							}
						}
					}
				}

				// Posted even for an empty page, so the adapters repaint and the footer check
				// runs.
				Util.setMsg(mHandler, "info", null, TYPE_REFRESH);
			}

			MalaLog.e("refresh finish======================>");
			// Ends the refresh on whichever view is visible.
			if (pic_mode) {
				rg.finishRefresh();
			} else {
				rv.finishRefresh();
			}

			super.onPostExecute(slist);
		}

	}

	/**
	 * Logs in with the saved name and password. The result is "1" on success or an error message
	 * that onPostExecute broadcasts.
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			// Checks the network on the UI thread, so the progress dialog is shown, and later
			// dismissed, only when a request will be made.
			netcan = Util.CheckNetwork(Surrounding.this);
			if (netcan) {
				mProgressDlg.setContentView(Util.getProgressDialogView(Surrounding.this,
								"正在登录..."));
				mProgressDlg.show();
			}
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String loginname = params[0];
			String pw = params[1];
			if (!netcan)
				return "当前网络不可用,请设置";
			else {
				Util.getSerial(Surrounding.this);
				String url = NetConn.login(loginname, pw);
				String xml = NetConnection.getHtml(url, "utf-8");
				return readXML(xml, pw);
			}

		}

		@Override
		protected void onPostExecute(String result) {

			if (netcan)
				mProgressDlg.dismiss();
			// On success readXML has already filled Constants.myInfo, so the freeze flag and
			// profile fields checked below are current.
			if (result.equals("1")) {

				if (Constants.myInfo.getFreeze() == 1) {
					// 账户被冻结
					Util.unConfirmMsg(Surrounding.this, Constants.myInfo.getFreeze_detail());
				}
				// Tells the socket server that the app is running in the foreground.
				MainSocketClient.getInstance().sendMsg(IMRequestFactory.createForegroundRunRequestMessage());
				
				if (Constants.login_midu == 0) {
					Intent intent = new Intent(Surrounding.this, MiduService.class);
					startService(intent);
				}

				// An account with source 1, no birthday and no photos is sent to the second
				// registration screen.
				if (Constants.myInfo.getSource() == 1
						&& Util.isNull(Constants.myInfo.getBirthday())
						&& Constants.myInfo.getPicids().size() == 0) {
					Intent it = new Intent(Surrounding.this, Register2.class);
					startActivity(it);
				}

				// Updates the unread badge from the database count and hides it when the count is
				// 0.
				Common.unreadnum = DBUtils.getUnReadCount(Surrounding.this);
				TextView unreadnum = (TextView) findViewById(R.id.unreadnum);
				if (Common.unreadnum > 0) {
					unreadnum.setBackgroundResource(R.drawable.unread_column_backgroud);
					unreadnum.setText("" + Common.unreadnum);
					unreadnum.setVisibility(View.VISIBLE);
				} else {
					unreadnum.setVisibility(View.GONE);
				}

				// Common.updated makes the profile update broadcast go out once per process.
				if (!Common.updated) {
					// 更新自身信息
					Intent it = new Intent();
					it.setAction("update");
					sendBroadcast(it);
					Common.updated = true;
				}

				// Loads network data only when the list shows cached entries.
				if (firstrefresh)
					rv.actRefresh(true);

			} else {

				// An empty result, from a parse exception, gets a default message before it goes
				// out in the "Unlogin" broadcast under the key loginerror.
				if (Util.isNull(result))
					result="登录失败!请检查网络设置或稍后再试";

				Intent it = new Intent();
				it.setAction("Unlogin");
				Bundle bd = new Bundle();
				bd.putString("loginerror", result);
				it.putExtras(bd);
				Surrounding.this.sendBroadcast(it);

			}

			super.onPostExecute(result);
		}

	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so it's becomes it''s; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns Constants.NETERROR for empty content, "1" when the status is 1, the server's error
	 * text for any other status, and "" when parsing throws. On success it also sets
	 * Common.online, fills Constants.myInfo and queues picture downloads.
	 */
	public String readXML(String content, String pw) {
		String result = "";
		if (Util.isNull(content))
			result = Constants.NETERROR;
		else {
			InputStream inStream = new ByteArrayInputStream(content.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				try {
					// 禁止DOCTYPE，避免解析外部实体
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(inStream);
				Element root = dom.getDocumentElement();
				int st = Util.toInt(Util.getValue(
						root, "status"));
				if (st == 1) {
					Common.online = true;// 已登陆
					

					int source = Util.toInt(Util
							.getValue(root, "source"));

					String userid = Util.getValue(
							root, "user_id");// 用户id
					String name = Util.getValue(
							root, "name");// 名字

					String luntanname = Util.getValue(
							root, "username");// 名字
					String malaluntan_id = Util
							.getValue(root, "mala_uid");

					String email = Util.getValue(
							root, "email");// 邮箱

					String signature = Util
							.getValue(root, "signature");// 签名

					String sex = Util.getValue(root,
							"sex");// 性别

					String birthday = Util.getValue(
							root, "birthday");// 生日

					String reg_time = Util.getValue(
							root, "reg_time");

					String favor = Util.getValue(
							root, "favor");
					String job = Util.getValue(root, "job");

					String company = Util.getValue(
							root, "company");

					String school = Util.getValue(
							root, "school");

					String perennial_place = Util
							.getValue(root, "perennial_place");
					String person_web = Util.getValue(
							root, "person_web");

					
					// 相册背景

					String background_id = Util
							.getValue(root, "background_id");

					String background_url = Util.getValue(
							root, "background_url");
					// The album background is stored and downloaded only when both its id and its
					// URL are present.
					if (!Util.isNull(background_id)
							&& !Util.isNull(background_url)) {

						String backgroud_url_local = Util
								.getBackgroundPicName_local_small(
										this, userid, background_id);

						Constants.myInfo
								.setBackground_id(background_id);
						Constants.myInfo
								.setBackgroud_url(background_url);
						Constants.myInfo
								.setBackgroud_url_local(backgroud_url_local);

						BackPicThread.getInstance()
								.add(background_url,
										backgroud_url_local, this, "0",
										background_id);
					}
					
					String portrait_id = Util.getValue(
							root, "portrait_id");
					String portrait_url = Util.getValue(
							root, "portrait_url");
					Util.getValue(
							root, "photo_num");
					int user_status = Util
							.toInt(Util.getValue(root,
									"user_status"));
					// A user_status of 0 is stored as 1.
					if (user_status == 0)
						user_status = 1;
					int freeze = Util.toInt(Util.getValue(
							root, "freeze"));// 1是冻结0是正常
					String freeze_detail = Util.getValue(
							root, "freeze_detail");

					int thirdparty_id = Util.toInt(Util
							.getValue(root, "thirdparty_id"));
					String thirdparty_uid = Util.getValue(
							root, "thirdparty_uid");

					String access_token = Util.getValue(
							root, "access_token");
					boolean expires = Util.toBoolean(Util
							.getValue(root, "expires"));// 是否过期，true是false否
					String expires_in = Util.getValue(
							root, "expires_in");

					String recommend_users_num = Util
							.getValue(root, "recommend_users_num");
					boolean newusermsgon = Util
							.toBoolean(Util.getValue(root,
									"new_users_remind_on"));

					BaseFriend.follownum = Util.toInt(Util
							.getValue(root, "fans_count"));// 粉丝数

					BaseFriend.friendnum = Util.toInt(Util
							.getValue(root, "attention_count"));// 关注数

					Contact.groupnum = Util.toInt(Util
							.getValue(root, "group_num"));// 圈子数

					Calendar.getInstance();
					// Quiet-hours settings come from preferences, defaulting to 23:00 until 7:00
					// with the sound switch off.
					boolean soundoff = DBShared.getDbshare(this)
							.getDBShareBoolean("SOUNDSWITCH", false);
					int curh_start = DBShared.getDbshare(this)
							.getDBShareInt("HSTART", 23);
					int curm_start = DBShared.getDbshare(this)
							.getDBShareInt("MSTART", 0);
					int curh_end = DBShared.getDbshare(this)
							.getDBShareInt("HEND", 7);
					int curm_end = DBShared.getDbshare(this)
							.getDBShareInt("MEND", 0);

					Constants.myInfo.setSoundoff(soundoff);
					Constants.myInfo.setNosoundhour_start(curh_start);
					Constants.myInfo.setNosoundminute_start(curm_start);
					Constants.myInfo.setNosoundhour_end(curh_end);
					Constants.myInfo.setNosoundminute_end(curm_end);

					Constants.myInfo.setNewusermsgon(newusermsgon);

					Constants.myInfo.setUser_id(userid);
					Constants.myInfo.setNickname(name);
					Constants.myInfo.setMalaluntan_name(luntanname);
					Constants.myInfo.setMalaluntan_id(malaluntan_id);
					Constants.myInfo.setEmail(email);
					Constants.myInfo.setSignature(signature);
					Constants.myInfo.setSex(Util.toInt(sex));

					Constants.myInfo.setBirthday(birthday);

					Constants.myInfo.setReg_time(reg_time);

					Constants.myInfo.setFavor(favor);
					Constants.myInfo.setJob(job);
					Constants.myInfo.setCompany(company);
					Constants.myInfo.setSchool(school);
					Constants.myInfo
							.setPerennial_place(perennial_place);
					Constants.myInfo.setPerson_web(person_web);

					Constants.myInfo.setStatus(user_status);
					Constants.myInfo.setFreeze(freeze);
					Constants.myInfo.setFreeze_detail(freeze_detail);

					Constants.myInfo.setThirdparty_id(thirdparty_id);
					Constants.myInfo.setThirdparty_uid(thirdparty_uid);
					Constants.myInfo.setAccess_token(access_token);
					Constants.myInfo.setExpires(expires);
					Constants.myInfo.setExpires_in(expires_in);

					Constants.myInfo
							.setRecommend_count(recommend_users_num);

					Constants.myInfo.setPortrait_url(portrait_url);

					Constants.myInfo.setSource(source);

					new WriteWbTask().execute(this);

					// 照片列表
					Constants.myInfo.getPicids().clear();// 重新登录时不重复添加照片
					NodeList nodeList = root
							.getElementsByTagName("photo");
					// Each photo is queued twice: the small one under its id and the large one
					// under id plus "b", so the two downloads use different keys.
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element node = (Element) nodeList.item(i);
						String id = Util.getValue(node, "photo_id");
						String smallurl = Util.getValue(node, "link");
						String bigurl = Util.getValue(node, "source_url");
						String filename_small = Util
								.getPicName_local_small(this,
										Constants.myInfo.getUser_id(), id);
						String filename_big = Util
								.getPicName_local_large(this,
										Constants.myInfo.getUser_id(), id);

						Pic pic = new Pic();
						pic.setId(id);
						pic.setUrl_large_local(filename_big);
						pic.setUrl_large_remote(bigurl);
						pic.setUrl_local(filename_small);
						pic.setUrl_remote(smallurl);

						BackPicThread.getInstance().add(smallurl,
								filename_small, Surrounding.this, "1", id);

						BackPicThread.getInstance().add(bigurl,
								filename_big, Surrounding.this, "0", id + "b");

						// The photo whose id matches portrait_id goes to index 0; the others
						// follow in response order.
						if (id.equals(portrait_id)) {

							Constants.myInfo.getPicids().add(0,
									pic);

						} else {
							Constants.myInfo.getPicids().add(
									pic);

						}
					}

					result = "1";// 登录成功

					// Stores the returned user id, the password and the login name in the user
					// table, with single quotes doubled by escapeSql.
					String sqld = "update user set user_id='" + escapeSql(userid)
							+ "',password='" + escapeSql(pw) + "',loginname='"
							+ escapeSql(Constants.myInfo.getLoginname()) + "'";
					DBUtils.operateSql(sqld, this, false);

				} else {
					result = Util.getValue(root, "error");
				}
				inStream.close();

			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}

		return result;
	}

	private String getFiltershow(int filter) {
		String show = "筛选";
		switch (filter) {
		case 1:
			show = "(男)";
			break;
		case 2:
			show = "(女)";
			break;
		default:
			break;
		}

		return show;
	}


	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views for messages posted by getData.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case TYPE_REFRESH:
				adapter.notifyDataSetChanged();
				picAdapter.notifyDataSetChanged();

				// Removes the load-more footer once the current page reaches the known maximum;
				// for example page 5 of 5 removes it. It stays while maxPage is still -1.
				if (rv.getPage().getPage() >= rv.getPage().getMaxpage()
						&& maxPage >= 0)
					rv.removeFootView();
				break;

			case GET_NETDATA_FAIL:
				Util.unConfirmMsg(Surrounding.this, "数据解析出错");
				break;

			case GET_LOCATION_FAIL:
				Util.unConfirmMsg(
								Surrounding.this,
								"暂时无法定位!请检查网络和定位设置，或稍后再试");

				if (surroundlist.size() == 0) {
					retryll.setVisibility(View.VISIBLE);
				}
				break;
			case GET_LOCATION:
				// Both views show the locating state, and the location request is started from the
				// UI thread.
				rv.prelocation();
				rg.prelocation();

				mLocationBaidu.getLocation(Surrounding.this);
				break;
			case GET_START_GETNETDATA:
				rv.prerefresh();
				rg.prerefresh();
				break;
			default:
				break;

			}

			super.handleMessage(msg);
		}

	};

}
