/*
 * Shows a paged list of a user's fans or follows, chosen by the functionTag and userid extras,
 * with the title picked from that tag and the mine extra. Loading starts when WHAT_GET_LIST is
 * sent to FansOrFollowsHandler, which issues the request. Replies reach onMessage from
 * MessageDispatcher and go into FansAdapter, and the handler then switches between the list,
 * loading, empty and failure views. userId and functionTag are static so the handler and
 * FansRetrySpan can read them directly, which means the newest instance's values win.
 */
package com.galmeto.meshow.main;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * 粉丝或关注列表界面
 */
public class FansOrFollows extends ListActivity implements MessageListener{
	/** 用户的id */
	static int userId;
	private Handler handler;
	/** ListView */
	ListView list;
	/** 进度 */
	ProgressBar progress;
	/** 错误信息 */
	TextView errorInfo;
	/** 粉丝、关注适配器 */
	FansAdapter adapter;
	/** 销毁时是否要恢复AppConfig.flagTwo */
	private boolean pendingRestore = false;
	/** 界面是否隐藏 */
	private boolean paused = false;

	/**
	 * 10003004 selects the fans titles and requestFriendState, 10003003 selects the follows titles
	 * and requestFriendFlag, and -1 means the extra was missing.
	 */
	static int functionTag;
	
	private TextView title;

	/**
	 * Returned by MessageDispatcher.register; onDestroy needs it to unregister.
	 */
	private String listenerToken;

	/**
	 * Shared by all instances. initPictureLoader creates it, setImageLoader replaces it, and
	 * onDestroy clears and nulls it.
	 */
	static ImageLoader imageLoader;

	private static ImageCache pictureCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.setContentView(R.layout.kk_my_fans);
        //设置标题和左右两个按钮
        this.title = (TextView) findViewById(R.id.kk_title_text);
        ImageView leftBt = (ImageView) findViewById(R.id.left_bt);
        leftBt.setImageResource(R.drawable.kk_title_back);
        leftBt.setOnClickListener(new FansBackListener(this));
        
        View settings = findViewById(R.id.right_bt);
        settings.setVisibility(View.INVISIBLE);
        list = getListView();
        adapter = new FansAdapter(this);
		
        list.setAdapter(adapter);
		progress = (ProgressBar) findViewById(R.id.progress);
		errorInfo = (TextView) findViewById(R.id.error_info);
		// AppConfig.flagTwo stays off while this screen is alive; pendingRestore records that
		// onDestroy must switch it back on.
		if (AppConfig.flagTwo) {
			this.pendingRestore = true;
			AppConfig.flagTwo = false;
		}
		this.listenerToken = MessageDispatcher.getInstance().register(this);
        
		this.handler = new FansOrFollowsHandler(this);
        functionTag = getIntent().getIntExtra("functionTag", -1);
        userId = getIntent().getIntExtra("userid", -1);
        // If either extra is missing, nothing is requested and a no-such-user dialog is shown
        // instead.
        if(userId!=-1 && functionTag != -1){

            boolean mine = getIntent().getBooleanExtra("mine", false);
        	if (functionTag == 10003004) {
    			if(mine)
    				title.setText(R.string.kk_my_fans_title);
    			else
    				title.setText(R.string.kk_friend_fans);
    		} else if (functionTag == 10003003) {
    			if(mine)
    			title.setText(R.string.kk_my_follows_title);
    			else
    			title.setText(R.string.kk_friend_follows);
    		}
        	
        	
        	
    		// A network type of 0 shows the no-network text in place of the list and skips the
    		// request.
    		int error = -1;
    		int state = MeshowUtils.getNetworkType(this);
    		if (state == 0)
    			error = R.string.kk_error_no_network;
    		if (error != -1) {
    			this.list.setVisibility(View.GONE);
    			this.progress.setVisibility(View.GONE);
    			this.errorInfo.setVisibility(View.VISIBLE);
    			this.errorInfo.setText(error);
    		} else
    			this.handler.sendEmptyMessage(FansOrFollowsHandler.WHAT_GET_LIST);
        }else MeshowUtils.showMessageDialogRes(this, R.string.kk_no_this_user);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing paused lets onMessage accept list replies again.
		this.paused = false;

		if (adapter != null)
			adapter.refresh();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (adapter != null)
			adapter.refreshUi();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.paused = false;
		functionTag = 0;

		if (adapter != null)
			adapter.reset();
		// Repeats the onCreate checks for the new intent and overwrites the static userId and
		// functionTag.
		functionTag = intent.getIntExtra("functionTag", -1);
		userId = intent.getIntExtra("userid", -1);
        if(userId!=-1 && functionTag != -1){

            boolean mine = intent.getBooleanExtra("mine", false);
        	if (functionTag == 10003004) {
    			if(mine)
    				title.setText(R.string.kk_my_fans_title);
    			else
    				title.setText(R.string.kk_friend_fans);
    		} else if (functionTag == 10003003) {
    			if(mine)
    			title.setText(R.string.kk_my_follows_title);
    			else
    			title.setText(R.string.kk_friend_follows);
    		}
        	
        	
        	
    		int error = -1;
    		int state = MeshowUtils.getNetworkType(this);
    		if (state == 0)
    			error = R.string.kk_error_no_network;
    		if (error != -1) {
    			list.setVisibility(View.GONE);
    			progress.setVisibility(View.GONE);
    			errorInfo.setVisibility(View.VISIBLE);
    			errorInfo.setText(error);
    		} else
    			handler.sendEmptyMessage(FansOrFollowsHandler.WHAT_GET_LIST);
        }else MeshowUtils.showMessageDialogRes(this, R.string.kk_no_this_user);

	}

	@Override
	protected void onPause() {
		// While paused, onMessage drops list replies. The flag is cleared in onResume and
		// onNewIntent.
		this.paused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Switches back on the flag that onCreate turned off.
		if (this.pendingRestore)
			AppConfig.flagTwo = true;

		// Empties the image bindings cache and drops the shared loader, so a later instance must
		// call initPictureLoader or setImageLoader before using imageLoader.
		if (imageLoader != null){
			imageLoader.getImageBindings().clearCache();
			imageLoader = null;
		} 
		MessageDispatcher.getInstance().unregister(this.listenerToken);
		this.listenerToken = null;

		if (this.adapter != null)
			this.adapter.release();
		this.adapter = null;
		if (this.list != null)
			this.list.setAdapter(null);
		this.list = null;
		this.progress = null;
		this.errorInfo = null;
		this.handler = null;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Clicks on the footer row are ignored; any other row opens NameCard with that row's user
		// id.
		if (adapter.isFooterPosition(position))
			return;

		int pos = this.adapter.getUserId(position);
		Intent intent = new Intent(this,NameCard.class);
		// Unless AppConfig.flagOne is set, an existing NameCard activity is brought to the front
		// instead of a new one being stacked on top.
		if (!AppConfig.flagOne)
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("userid", pos);
		startActivity(intent);

	}

	@Override
	public void onMessage(AppMessage msg) {
		// A result code of 30001005 shows the invalid-token dialog for any message type, even
		// while the screen is paused, and ends handling there.
		if (msg.resultCode == 30001005) {
			if (!isFinishing())
				MeshowUtils.showConfirmDialog(this,
						getString(R.string.app_name),
						getString(R.string.kk_error_http_invalid_token),
						false);
			return;
		}

		if (this.paused)
			return;

		// A 10003004 reply passes only when the screen shows fans; it then falls through into the
		// shared handling below.
		switch (msg.messageType) {
		case 10003004:
			if(functionTag!=10003004){
				return;
			}
		case 10003003:
			// Follows replies are ignored while this screen shows fans.
			if (msg.messageType == 10003003 && functionTag == 10003004)
				return;
			if (msg.stringParamH != null)
				return;
			int rc = msg.resultCode;
			if (rc == 0) {
				ArrayList l = (ArrayList) msg.data;
				// A non-empty page, or any page while the adapter is in its loading state, sets
				// the max page from intParam and is appended before the list is shown. Otherwise
				// an empty reply shows the no-fans or no-follows text, chosen by functionTag.
				if (l != null && l.size() != 0 || this.adapter.isLoading()) {
					this.adapter.setMaxPage(msg.intParam);
					this.adapter.addPage(l);
					if (this.handler != null)
						this.handler
								.sendEmptyMessage(FansOrFollowsHandler.WHAT_SHOW_LIST);
				} else {
					Message newMsg = this.handler
							.obtainMessage(FansOrFollowsHandler.WHAT_ERROR);
					newMsg.what = FansOrFollowsHandler.WHAT_ERROR;
					if(functionTag== 10003004)
						newMsg.arg1 = R.string.kk_no_fans;
					else if(functionTag== 10003003)
						newMsg.arg1 = R.string.kk_no_follows;
					if (this.handler != null)
						this.handler.sendMessage(newMsg);
				}
			} else {
				// A failure while the adapter is loading only stops loading and shows the error as
				// a toast, keeping the current rows. Otherwise the failure view with its retry
				// link replaces the list.
				int id = ApiRequests.getErrorStringRes(rc);
				if (this.adapter.isLoading()) {
					this.adapter.stopLoading();
					MeshowUtils.showToast(this, getString(id));
				} else {
					Message newMsg = this.handler
							.obtainMessage(FansOrFollowsHandler.WHAT_LOAD_FAILED);
					newMsg.what = FansOrFollowsHandler.WHAT_LOAD_FAILED;
					newMsg.arg1 = id;
					if (this.handler != null)
						this.handler.sendMessage(newMsg);
				}
			}
			break;
		case 202:
			// Type 202 with result 0 only redraws the current rows.
			if (this.adapter != null && msg.resultCode == 0)
				this.adapter.notifyDataSetChanged();
			break;
		}
	}
	
	static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	public static void initPictureLoader(Context context) {
		// A single size of 50 units scaled by density, for example 100 pixels at density 2.0. It
		// is backed by a picture cache whose memory size ApiRequests picks for this context.
		imageLoader = new ImageLoader(context,
				(int) (50f * AppConfig.density));
		pictureCache = new ImageCache("picture");
		pictureCache.memCacheSize = ApiRequests.getMemoryCacheSize(context);
		imageLoader.setImageBindings(ImageBindings.create(context, pictureCache));
	}
}
