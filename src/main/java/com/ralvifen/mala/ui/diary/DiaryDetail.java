/*
 * Shows one shared diary post, passed in as the "diary" Parcelable extra, with its author, text,
 * picture and a paged list of comments, and lets the user comment, reply, delete or report. init()
 * fills the header from the Diary, binds the list to DiaryCommondAdapter over chatlist, and starts
 * the first load. Each load runs GetDataTask, whose getData() fetches one page off the main thread
 * and whose onPostExecute merges the rows into chatlist and posts to mHandler to redraw. Send
 * picks PublishTask or ReplyTask from commondtype and commondid, which the comment menu sets. The
 * diary id and current comment count go back to the caller through setResult when the screen is
 * left.
 */
package com.ralvifen.mala.ui.diary;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.MyListView;
import com.ralvifen.mala.ui.MyView.MyListView.RefreshListener;
import com.ralvifen.mala.ui.adapter.ImageAdapter;
import com.ralvifen.mala.ui.adapter.diary.DiaryCommondAdapter;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.diary.Diary;
import com.ralvifen.mala.ui.common.diary.DiaryCommond;
import com.ralvifen.mala.ui.task.ReportDiaryTask;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;
import java.util.Vector;

public class DiaryDetail extends BaseActivity implements OnClickListener{
	/** 父视图*/
	LinearLayout diarydetail_ll;
	/** 本Activity主视图*/
	ImageView head;
	TextView name_tv;
	TextView insert_time;
	TextView sextv;
	ImageView group;
	ImageView bindsina;
	ImageView bindqq;
	ImageView piciv;
	ImageView cmenu;
	TextView content;
	TextView distance;
	TextView commond_count;
	Button left_tv;
	Button right_tv;
	
	/**
	 * The post being shown, read from the launching intent in init(); its comment count is updated
	 * after loads and deletions so the exit result carries the latest value.
	 */
	Diary diary;
	Page page = new Page();
	/**
	 * Static, so it is shared by every instance of this screen; it starts at -1 and takes the
	 * server's maxpage on each successful load, and while it is -1 mHandler never removes the list
	 * footer.
	 */
	public static int maxPage = -1;
	byte pagesize = 10;
	/**
	 * 1 means send posts a new comment; 2 means send replies to the comment whose id is in
	 * commondid. The comment menu sets it to 2, and each send resets it to 1.
	 */
	int commondtype = 1;
	/**
	 * Comment total from the last successful page load; GetDataTask shows it in the count label.
	 */
	int total;
	MyListView rv;
	String commondid;
	DiaryCommondAdapter dcommondAdaper;
	/**
	 * Backing store of the adapter, keyed by comment id and also read by position; GetDataTask
	 * fills it and DeleteDiaryCommondTask removes from it.
	 */
	IndexHashMap chatlist = new IndexHashMap();
	
	ImageButton emobt;
	EditText msg_et;
	ImageButton sendbt;
	
	/**
	 * Message code that mHandler treats as "redraw the comment list".
	 */
	private final byte TYPE_REFRESH=0;
	/**
	 * Runs on the main thread, so the adapter is notified there. After the redraw it removes the
	 * list footer once the current page has reached the max page and a real max page is known.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case TYPE_REFRESH:
				dcommondAdaper.notifyDataSetChanged();
				if(rv.getPage().getPage() >= rv.getPage().getMaxpage() && maxPage>=0)
					rv.removeFootView();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Redraws the comment list whenever a "picrefresh" broadcast arrives; it is registered only
	 * while the screen is resumed.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context arg0, Intent arg1) {
			dcommondAdaper.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		dcommondAdaper.notifyDataSetChanged();
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle("分享详情",this,R.layout.common_bt_left_right_title,R.layout.diarydetail);
		init();
	}

	/**
	 * On back, puts the diary id, the current comment count and a "return" flag into the result
	 * before finishing, so the caller can update its copy of the post. Other keys go straight to
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ifreturn=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Bundle b=new Bundle();
			b.putString("diaryid", diary.getDiary_id());
			b.putInt("comment_count", diary.getComment_count());
			b.putBoolean("return",true);
			setResult(RESULT_OK,getIntent().putExtras(b));
			finish();
			ifreturn = super.onKeyDown(keyCode,event);
		}else 
			ifreturn = super.onKeyDown(keyCode, event);
		return ifreturn;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).isActive()) {
			View focus = DiaryDetail.this.getCurrentFocus();
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	
	public void onClick(View v){
		int id = v.getId();
		switch(id){
		// The left title button leaves the same way the back key does, with the diary id, comment
		// count and "return" flag.
		case R.id.left:
			Bundle b=new Bundle();
			b.putString("diaryid", diary.getDiary_id());
			b.putInt("comment_count", diary.getComment_count());
			b.putBoolean("return",true);
			setResult(RESULT_OK,getIntent().putExtras(b));
			finish();
			break;
		// Emoji picker: a grid of images in a dialog. Picking cell pos inserts emo_code_array[pos]
		// at the cursor of the focused EditText, so adapter positions must line up with that
		// array's indexes.
		case R.id.emo:
			final AlertDialog dlg = new AlertDialog.Builder(this).create();  
	        LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
	        View textEntryView = factory.inflate(R.layout.emos_alert_dialog,null); 
	        textEntryView.setBackgroundColor(Color.parseColor("#F2F2F2"));
	        GridView emogv = (GridView) textEntryView.findViewById(R.id.gradview);
	        final ImageAdapter	myImageViewAdapter =new ImageAdapter(this);
	        emogv.setAdapter(myImageViewAdapter); 
	        dlg.setView(textEntryView,0,0,0,0);   
	        dlg.setTitle("选择表情");  
	        dlg.show();
	        
	        emogv.setAdapter(myImageViewAdapter); 
	        emogv.setSelector(R.drawable.emotion_selected);
	        emogv.setOnItemClickListener( new OnItemClickListener(){
	        	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3){
	        		try {
	        			EditText editor = (EditText) getCurrentFocus();
	        			int cursor = editor.getSelectionStart();   //得到当前光标
	        			editor.getText().insert(cursor, getResources().getStringArray(R.array.emo_code_array)[pos] );  
	        			dlg.dismiss();
	        		}catch(Exception e){
	        			
	        		}
	        	} 
			} );
	        emogv.setOnItemSelectedListener( new OnItemSelectedListener(){
	    		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,long arg3){  
	    			EditText editor = (EditText) getCurrentFocus();   
	    			int cursor = editor.getSelectionStart();   //得到当前光标
	        		editor.getText().insert(cursor, getResources().getStringArray(R.array.emo_code_array)[pos]);
	    			dlg.dismiss();
	    		}  
	    		public void onNothingSelected(AdapterView<?> arg0){  
	    			dlg.dismiss();
	    		}  
	    	});  
			break;
		// Text that Util.isNull rejects sends nothing. Mode 1 publishes the text as a new comment.
		// Otherwise it replies with commondid first and the text second, which ReplyTask reads as
		// params[0] and params[1].
		case R.id.send_bt:
			String content = msg_et.getText().toString();
			if(!Util.isNull(content)){
				if(commondtype==1)
					new PublishTask().execute(content);
				else
					new ReplyTask().execute(commondid,content);
				// The box is cleared and reset to new-comment mode as soon as the task starts,
				// before the server answers.
				if (msg_et != null){
					msg_et.setText("");
					msg_et.setHint("发布评论");
					commondtype=1;
				}
			}
			break;
		}
	}
	
	/**
	 * Must run after setTitle has inflated the layout, since every lookup here depends on it. It
	 * reads the diary extra before any listener that uses it can fire, and ends by starting the
	 * first page load.
	 */
	private void init(){
		diarydetail_ll=(LinearLayout) findViewById(R.id.diarydetail);
		diarydetail_ll.setOnClickListener(this);
		// Touching the body hides the keyboard; returning false lets the touch go on to other
		// handlers.
		diarydetail_ll.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).isActive()) {
					View focus = DiaryDetail.this.getCurrentFocus();
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((focus != null ? focus : v).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		
		left_tv=(Button)findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		
		right_tv=(Button)findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setVisibility(View.GONE);
		
		// Every later view fill and network call reads from this Diary.
		diary=(Diary)getIntent().getParcelableExtra("diary");
		
		head=(ImageView) findViewById(R.id.head);
		head.setOnClickListener(this);
		// Tapping the avatar opens the author's profile, built from the author's user id alone.
		head.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				UserFriend uf = new UserFriend();
				uf.setUser_id(diary.getUser_id());
				Util.toUserInfo(DiaryDetail.this, uf);
			}
		});
		
		name_tv = (TextView) findViewById(R.id.name);
		insert_time = (TextView) findViewById(R.id.inserttime);
		sextv = (TextView) findViewById(R.id.sex);
		group = (ImageView) findViewById(R.id.group);
		bindsina = (ImageView) findViewById(R.id.sinawb);
		bindqq = (ImageView) findViewById(R.id.txwb);
		piciv = (ImageView) findViewById(R.id.pic);
		piciv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Util.showPicRemote(DiaryDetail.this, diary.getSource_url(), diary.getSource_url_local());
			}
		});
		cmenu = (ImageView) findViewById(R.id.cmenu);
		// The post menu offers "删除" (delete) when the current user wrote the post and "举报"
		// (report) otherwise. Ownership is checked again on click, so index 0 either deletes the
		// post or opens the report reasons. Index 1 ("取消") has no case and just closes the menu.
		cmenu.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String black = "举报";
				if(diary.getUser_id().equals(Constants.myInfo.getUser_id()))
					black = "删除";
				new AlertDialog.Builder(DiaryDetail.this).setTitle("提示").setItems(new String[]{black,"取消"},new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case 0:
							if (diary.getUser_id().equals(Constants.myInfo.getUser_id())) {
								DeleteDiaryTask ddt = new DeleteDiaryTask();
								ddt.execute(diary.getDiary_id());
							}
							else
							new AlertDialog.Builder(DiaryDetail.this).setTitle("举报该分享").setItems(R.array.report_diary_array,new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									// The reasons are shown from report_diary_array, but the value
									// sent comes from report_dirary_value_array at the same index,
									// so both arrays must keep the same order. "1" goes with a
									// post id here, while the comment menus send "2" with a
									// comment id.
									String[] items = getResources().getStringArray(R.array.report_dirary_value_array);
									ReportDiaryTask rut = new ReportDiaryTask();
									rut.setCtx(DiaryDetail.this);
									rut.setmProgressDlg(mProgressDlg);
									rut.execute("1", diary.getDiary_id(), items[which]);
								}
							}).show();
							break;
						}
					}
				}).show();
			}
		});
		content = (TextView) findViewById(R.id.content);
		distance = (TextView) findViewById(R.id.distance);
		commond_count = (TextView) findViewById(R.id.commentcount);
		
		//填值
		String headdyt = diary.getPortrait_url_local();
		if (!Util.isNull(headdyt)) {
			Bitmap bm = Util.getLocalPic(headdyt, false, diary.getPortrait_url());
			if (bm != null)
				head.setBackgroundDrawable(new BitmapDrawable(bm));
			else 
				head.setBackgroundResource(R.drawable.friend_normal);
		} else 
			head.setBackgroundResource(R.drawable.friend_normal);
		
		name_tv.setText(diary.getUser_name());
		insert_time.setText(Util.getTimepre(diary.getInsert_time(),diary.getUser_name()));
		
		// Any sex value other than 1 takes the second branch.
		int sex = diary.getSex();
		if (sex == 1) {
			sextv.setBackgroundResource(R.drawable.female_backgroud);
			sextv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.male), null);
		} else {
			sextv.setBackgroundResource(R.drawable.male_backgroud);
			sextv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.female), null);
		}
		
		// A group flag of 0 hides the group badge; any other value shows it.
		if (diary.getGroup_flag() == 0) group.setVisibility(View.GONE);
			else group.setVisibility(View.VISIBLE);
		
		content.setText(Util.replaceWithpic(DiaryDetail.this, diary.getMessage(), 45, 45));
		distance.setText(diary.getDistance());
		commond_count.setText(diary.getComment_count() + "");
		
		// The preview picture loads the same way as the avatar and is then scaled to 160 dp wide
		// by scale().
		String pic = diary.getPreview_url_local();
		if (!Util.isNull(pic)) {
			Bitmap bm = Util.getLocalPic(pic, false, diary.getPreview_url());
			if (bm == null) piciv.setBackgroundResource(R.drawable.friend_normal);
			else {
				bm = scale(bm, 160);
				piciv.setBackgroundDrawable(new BitmapDrawable(bm));
			}
		} else 
			piciv.setBackgroundResource(R.drawable.friend_normal);
		
		// The list owns this Page; getData reads the page number and size 10 from it. Its max page
		// starts from the static maxPage, which may come from an earlier visit.
		rv = (MyListView) findViewById(R.id.paopaolist);
		page.setMaxpage(maxPage);
		page.setPagesize(pagesize);
		rv.setPage(page);
		dcommondAdaper= new DiaryCommondAdapter(this, chatlist);
		rv.setListview(dcommondAdaper, true, (LinearLayout) findViewById(R.id.loading_ll));
		// Each refresh request from the list starts a GetDataTask, which loads whatever page the
		// list's Page points to.
		rv.setRefreshListener(new RefreshListener() {
			public void onRefresh(MyListView listView) {
				new GetDataTask().execute(false);
			}
		});
		// Remembers the tapped comment's id in commondid for delete, reply and report. Your own
		// comments get "删除" first, so each action's index is one higher than in the other menu,
		// and each switch must match its own list.
		rv.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
				commondid = ((DiaryCommond) chatlist.get(pos)).getComond_id();
				final DiaryCommond dc = (DiaryCommond) chatlist.get(pos);
				if (((DiaryCommond) chatlist.get(pos)).getFrom_id().equals(Constants.myInfo.getUser_id())) {
					new AlertDialog.Builder(DiaryDetail.this).setTitle("提示").setItems(new String[]{"删除","回复","举报","取消"},new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							switch (whichButton){
							case 0:
								DeleteDiaryCommondTask ddt = new DeleteDiaryCommondTask();
								ddt.execute(commondid);
								break;
							case 1:
								// Switches send to reply mode, shows the reply target in the hint,
								// and forces the keyboard open on msg_et (flag 2 is SHOW_FORCED).
								commondtype = 2;
								msg_et.setHint("回复" + dc.getFrom_name());
								InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
								inputMethodManager.showSoftInput(msg_et, 2);
								break;
							case 2:
								new AlertDialog.Builder(DiaryDetail.this).setTitle("举报该评论").setItems(R.array.report_diary_array,new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										String[] items = getResources().getStringArray(R.array.report_dirary_value_array);
										ReportDiaryTask rut = new ReportDiaryTask();
										rut.setCtx(DiaryDetail.this);
										rut.setmProgressDlg(mProgressDlg);
										rut.execute("2", commondid, items[which]);
									}
								}).show();
								break;
							}
						}
					}).show();
					
				}else{
					new AlertDialog.Builder(DiaryDetail.this).setTitle("提示").setItems(new String[]{"回复","举报","取消"},new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							switch (whichButton){
							case 0:
								commondtype = 2;
								msg_et.setHint("回复" + dc.getFrom_name());
								InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
								inputMethodManager.showSoftInput(msg_et, 2);
								break;
							case 1:
								new AlertDialog.Builder(DiaryDetail.this).setTitle("举报该评论").setItems(R.array.report_diary_array,new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										String[] items = getResources().getStringArray(R.array.report_dirary_value_array);
										ReportDiaryTask rut = new ReportDiaryTask();
										rut.setCtx(DiaryDetail.this);
										rut.setmProgressDlg(mProgressDlg);
										rut.execute("2", commondid, items[which]);
									}
								}).show();
								break;
							}
						}
					}).show();
				}
			}
		});
		
		emobt= (ImageButton) findViewById(R.id.emo);
		emobt.setOnClickListener(this);
		
		msg_et = (EditText) findViewById(R.id.msg_ev);
		msg_et.requestFocus();
		// The keyboard's action key sends the same way the send button does. sendbt is read only
		// when the action fires, after init has assigned it. Returning false lets the default
		// action run too.
		msg_et.setOnEditorActionListener(new OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				onClick(sendbt);
				Log.d("WEI", "Receive ime : IME_ACTION_SEND ");
				return false;
			}
		});
		// textLen holds the length before each change. When the length changes, replaceWithpic
		// re-renders the text in place. The send icon turns blue when text goes from empty to
		// non-empty and back to plain when the box is emptied.
		msg_et.addTextChangedListener(new TextWatcher(){
			int textLen = 0;
			long time;   
			public void afterTextChanged(Editable s){
				time = System.currentTimeMillis();
				
				if (s.length() != textLen){
					Util.replaceWithpic(DiaryDetail.this,msg_et.getText().toString(),55,55, s);
				}
				
				if( s.length() ==0 && textLen !=0 ){
					sendbt.setImageResource(R.drawable.send);
				}else if( s.length() != 0 && textLen ==0 ){
					sendbt.setImageResource(R.drawable.send_blue);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after){
				textLen = s.length();
			}
			public void onTextChanged(CharSequence s, int start, int before,int count){
				
			}
		});
		
		sendbt = (ImageButton) findViewById(R.id.send_bt);
		sendbt.setOnClickListener(this);
		
		// Starts the first page load, and keeps the keyboard hidden on entry while letting the
		// layout resize when it opens.
		rv.actRefresh(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Runs on the background thread. It requests the list's current page for this diary. On status
	 * 1 it stores maxpage in both the Page and the static maxPage, stores total, and maps each
	 * itemlist entry to a DiaryCommond keyed by id. On any other status it steps the page back
	 * with prePage. An empty map comes back on failure or when no rows come back.
	 */
	private IndexHashMap getData() {
		IndexHashMap slist=new IndexHashMap();
		String url = NetConn.getDiaryCommondList(diary.getDiary_id(),rv.getPage().getPage(), rv.getPage().getPagesize());
		Hashtable ha = Info.getDirectData(url, this);
		int st = Util.toInt(ha.get("status"));
		if (st == 1) {
			int maxpage = Util.toInt(Util.getUnNull(ha.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			maxPage=maxpage;
			total = Util.toInt(Util.getUnNull(ha.get("total")));
			@SuppressWarnings("unchecked")
			Vector<Hashtable> list = (Vector<Hashtable>) ha.get("itemlist");
			if (list != null && list.size() > 0) {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					Hashtable ha1 = list.elementAt(i);
					DiaryCommond uf = new DiaryCommond();
					String id=Util.getUnNull(ha1.get("id"));
					int type = Util.toInt(ha1.get("type"));
					String from_id = Util.getUnNull(ha1.get("from_id"));
					String from_name = Util.getUnNull(ha1.get("from_name"));
					String portrait_id = Util.getUnNull(ha1.get("portrait_id"));
					String preview_url = Util.getUnNull(ha1.get("preview_url"));
					// The avatar's local cache path comes from the commenter's id and portrait id,
					// and the download is queued at once.
					String preview_url_local = Util.getPicName_local_small(this, from_id, portrait_id);
					BackPicThread.getInstance().add(preview_url, preview_url_local, this, "1", portrait_id);
					String to_id = Util.getUnNull(ha1.get("to_id"));
					String to_name = Util.getUnNull(ha1.get("to_name"));
					String message = Util.getUnNull(ha1.get("message"));
					int freeze = Util.toInt(ha1.get("freeze"));
					String insert_time=Util.getUnNull(ha1.get("insert_time"));
					
					// Type 2 rows are replies, so the target is prefixed: to_name "A" and message
					// "ok" become "回复A:ok".
					if(type==2)
						 message = "回复"+to_name+":"+message;
						
					uf.setComond_id(id);
					uf.setType(type);
					uf.setFrom_id(from_id);
					uf.setFrom_name(from_name);
					uf.setPortrait_id(portrait_id);
					uf.setPreview_url(preview_url);
					uf.setPreview_url_local(preview_url_local);
					uf.setTo_id(to_id);
					uf.setTo_name(to_name);
					uf.setMessage(message);
					uf.setFreeze(freeze);
					uf.setInsert_time(insert_time);
					slist.put(id, uf);
				}
				return slist;
			}
		} else
			rv.getPage().prePage();
		return slist;
	}
	
	/**
	 * Scales evenly so the width becomes width dp in pixels. With density 2.0 and a 400-pixel
	 * bitmap, scale = 2.0*160/400 = 0.8, which gives 320 pixels, and the height shrinks by the
	 * same factor. On any exception the input bitmap is returned unchanged.
	 */
	private Bitmap scale(Bitmap bitmap, int width) {
		Bitmap resizeBmp = bitmap;
		try {
			float density = getResources().getDisplayMetrics().density; //屏幕密度
			
			float scale = (density * width) / bitmap.getWidth();
			
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}
	
	/**
	 * The network check runs in doInBackground. When offline it returns an empty map, and
	 * onPostExecute shows a message instead of touching the list.
	 */
	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap> {
		boolean netcan;
		protected IndexHashMap doInBackground(Boolean... params) {
			IndexHashMap slist = null;
			netcan = Util.CheckNetwork(DiaryDetail.this);
			if (!netcan) {
				slist = new IndexHashMap();
				return slist;
			}
			slist = getData();
			return slist;
		}

		protected void onPostExecute(IndexHashMap slist) {
			if (!netcan)
				Util.unConfirmMsg(DiaryDetail.this, "当前网络不可用,请设置");
			else {
				int len = slist.size();
				if (slist.size() != 0) {
					// Page 1 replaces the whole list and scrolls to the top. Later pages are
					// appended after selecting the last item already loaded, so the view stays
					// near where loading began.
					if (rv.getPage().getPage() == 1) {
						chatlist.clear();
						rv.setSelection(0);
					} else {
						rv.setSelection(chatlist.size() -1);
					}
					for (int i = 0; i < len; i++) {
						DiaryCommond item = (DiaryCommond)slist.get(i);
						chatlist.put(item.getComond_id(), item);
					}
					// Queues an avatar download for each row with a non-empty preview URL.
					for (int i = 0; i < len; i++) {
						DiaryCommond item = (DiaryCommond)slist.get(i);
						String url = item.getPreview_url();
						String url_local = item.getPreview_url_local();
						if (!Util.isNull(url)) BackPicThread.getInstance().add(url, url_local, DiaryDetail.this, "1", item.getPortrait_id());
					}
					// The label and the diary both take the server's total, so the exit result
					// matches the server.
					commond_count.setText(total + "");
					diary.setComment_count(total);
				}
				//handler主要负责刷新listview 使数据显示出来
				Util.setMsg(mHandler, "info", null, 0);
			}
				
			// The list's refresh state ends on every path, offline included.
			rv.finishRefresh();
			super.onPostExecute(slist);
		}
	}
	
	/**
	 * Checks the network in onPreExecute on the main thread and shows the progress dialog only
	 * when online. The same flag decides dismissal in onPostExecute, so each show has one dismiss.
	 * A result of "1" means success; any other string is shown as the message.
	 */
	private class DeleteDiaryCommondTask extends AsyncTask<String,Void,String>{
		String commondid;
		boolean netcan;

		protected void onPreExecute() {
			netcan=Util.CheckNetwork(DiaryDetail.this);
			if(netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}
		
		protected String doInBackground(String... params) {
			String err="";
			if(!netcan)
				err="当前网络不可用,请设置";
			else{
				// Stored in the task's own field, which shadows the activity's, so a later item
				// tap cannot change which entry is removed.
				commondid=params[0];
				try{
					String url=NetConn.delete_diarycommond(diary.getDiary_id(),commondid);
					Hashtable ha=Info.getDirectData(url, DiaryDetail.this);
					String status=(String)ha.get("status");
					if(!Util.isNull(status)&&status.equals("1")){
						err="1";
					}else{
						err=Util.getUnNull(ha.get("error"));
						if(Util.isNull(err))err="删除失败，请重试！";
					}
				}catch(Exception e){
					err="删除失败，请重试！";
				}
			}
			return err;
		}
		
		protected void onPostExecute(String result){
			if(result.equals("1")){
				Util.unConfirmMsg(DiaryDetail.this, "删除成功");
				// On success the row leaves chatlist and the count drops by one locally, without
				// reloading the page.
				chatlist.remove(commondid);
				diary.setComment_count(diary.getComment_count()-1);
				commond_count.setText(diary.getComment_count() + "");
				dcommondAdaper.notifyDataSetChanged();
			}else{
				Util.unConfirmMsg(DiaryDetail.this, result);
			}
			
			if(netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Deletes the whole post. On success it finishes with the diary id in the result, without the
	 * "return" flag and comment count that the back path sets.
	 */
	private class DeleteDiaryTask extends AsyncTask<String,Void,String>{
		boolean netcan;

		protected void onPreExecute() {
			netcan=Util.CheckNetwork(DiaryDetail.this);
			if(netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}
		
		protected String doInBackground(String... params) {
			String err="";
			if(!netcan)
				err="当前网络不可用,请设置";
			else{
				try{
					String url=NetConn.delete_diary(params[0]);
					Hashtable ha=Info.getDirectData(url, DiaryDetail.this);
					String status=(String)ha.get("status");
					if(!Util.isNull(status)&&status.equals("1")){
						err="1";
					}else{
						err=Util.getUnNull(ha.get("error"));
						if(Util.isNull(err))err="删除失败，请重试！";
					}
				}catch(Exception e){
					err="删除失败，请重试！";
				}
			}
			return err;
		}
		
		protected void onPostExecute(String result){
			if(result.equals("1")){
				Util.unConfirmMsg(DiaryDetail.this, "删除成功");
				Bundle b=new Bundle();
				b.putString("diaryid", diary.getDiary_id());
				setResult(RESULT_OK,getIntent().putExtras(b));
				finish();
			}else{
				Util.unConfirmMsg(DiaryDetail.this, result);
			}
			
			if(netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Same network check, progress dialog and "1"-means-success pattern, sending params[0] and
	 * params[1] through NetConn.report.
	 */
	private class ReportTask extends AsyncTask<String,Void,String>{
		boolean netcan;

		protected void onPreExecute() {
			netcan=Util.CheckNetwork(DiaryDetail.this);
			if(netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}
		
		protected String doInBackground(String... params) {
			String err="";
			if(!netcan)
				err="当前网络不可用,请设置";
			else{
				try{
					String url=NetConn.report(params[0], params[1]);
					Hashtable ha=Info.getDirectData(url, DiaryDetail.this);
					String status=(String)ha.get("status");
					if(!Util.isNull(status)&&status.equals("1")){
						err="1";
					}else{
						err=Util.getUnNull(ha.get("error"));
						if(Util.isNull(err))err="举报失败，请重试！";
					}
				}catch(Exception e){
					err="举报失败，请重试！";
				}
			}
			return err;
		}
		
		protected void onPostExecute(String result){
			if(result.equals("1")){
				Util.unConfirmMsg(DiaryDetail.this, "举报成功");
			}else{
				Util.unConfirmMsg(DiaryDetail.this, result);
			}
			
			if(netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Posts params[0] as a new comment on this diary. On success it reloads through
	 * actRefresh(true) instead of adding the comment locally.
	 */
	private class PublishTask extends AsyncTask<String,Void,String>{
		boolean netcan;

		protected void onPreExecute() {
			netcan=Util.CheckNetwork(DiaryDetail.this);
			if(netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}
		
		protected String doInBackground(String... params) {
			String err="";
			if(!netcan)
				err="当前网络不可用,请设置";
			else{
				try{
					String url=NetConn.publishDiaryCommond(diary.getDiary_id(),params[0]);
					Hashtable ha=Info.getDirectData(url, DiaryDetail.this);
					String status=(String)ha.get("status");
					if(!Util.isNull(status)&&status.equals("1")){
						err="1";
					}else{
						err=Util.getUnNull(ha.get("error"));
						if(Util.isNull(err))err="操作失败，请重试！";
					}
				}catch(Exception e){
					err="操作失败，请重试！";
				}
			}
			return err;
		}
		
		protected void onPostExecute(String result){
			if(result.equals("1")){
				rv.actRefresh(true);
			}else{
				Util.unConfirmMsg(DiaryDetail.this, result);
			}
			
			if(netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * params[0] is the target comment id and params[1] the text; the diary id is not part of the
	 * request. On success it reloads the list.
	 */
	private class ReplyTask extends AsyncTask<String,Void,String>{
		boolean netcan;

		protected void onPreExecute() {
			netcan=Util.CheckNetwork(DiaryDetail.this);
			if(netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}
		
		protected String doInBackground(String... params) {
			String err="";
			if(!netcan)
				err="当前网络不可用,请设置";
			else{
				try{
					String url=NetConn.replyDiaryCommond(params[0],params[1]);
					Hashtable ha=Info.getDirectData(url, DiaryDetail.this);
					String status=(String)ha.get("status");
					if(!Util.isNull(status)&&status.equals("1")){
						err="1";
					}else{
						err=Util.getUnNull(ha.get("error"));
						if(Util.isNull(err))err="操作失败，请重试！";
					}
				}catch(Exception e){
					err="操作失败，请重试！";
				}
			}
			return err;
		}
		
		protected void onPostExecute(String result){
			if(result.equals("1")){
				rv.actRefresh(true);
			}else{
				Util.unConfirmMsg(DiaryDetail.this, result);
			}
			
			if(netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}

}
