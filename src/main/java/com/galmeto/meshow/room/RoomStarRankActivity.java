/*
 * Shows a rank list for the room user id passed in the launch intent. onCreate registers with
 * MessageDispatcher and builds the image loader, adapter and loading view. loadRank then shows a
 * loading text through the handler and asks HttpService for the data. The answer arrives as an
 * AppMessage in onMessage: a non-empty list is stored and handed to the handler as message 2, an
 * empty one shows a none text, and an error code is shown through message 3.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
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
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;

public class RoomStarRankActivity extends Activity implements MessageListener {
	
	static final String TAG = RoomStarRankActivity.class.getSimpleName();
	
	private StarRankAdapter adapter;
	
	ListView rankListView;
	
	ImageLoader imageLoader;
	private ImageCache imageRequest;
	
	private String pageKey;
	private int roomUserId;
	
	ArrayList rankList;
	
	View loadingView;
	ProgressBar progressBar;
	TextView infoText;
	
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_room_star_rank);
		pageKey = MessageDispatcher.getInstance().register(this);
		
		TextView title = (TextView) findViewById(R.id.kk_title_text);
		title.setText(R.string.kk_room_week_start_rank_title);
		
		ImageView btClose = (ImageView) findViewById(R.id.left_bt);
		btClose.setImageResource(R.drawable.kk_title_back);
		btClose.setOnClickListener(new StarRankCloseListener(this));
		
		View rightView = findViewById(R.id.right_bt);
		rightView.setVisibility(View.INVISIBLE);
		
		Intent intent = getIntent();
		
		roomUserId = intent.getIntExtra("com.galmeto.meshow.room.RoomStarRankActivity.roomUserId", -1);
		
		// The extra is required; when it is missing it defaults to -1 and onCreate throws.
		if(roomUserId < 0)
			throw new NullPointerException();
		
		// Image size is 50 scaled by AppConfig.density, and the memory cache size comes from
		// ApiRequests.
		imageLoader = new ImageLoader(this, (int) (50 * AppConfig.density));
		
		imageRequest = new ImageCache("picture");
		
		imageRequest.memoryCacheSize = ApiRequests.getMemoryCacheSize(this);
		imageLoader.setCache(ImageBindings.create(this, imageRequest));
		
		rankList = new ArrayList();
		
		rankListView = (ListView) findViewById(R.id.room_star_list);
		
		adapter = new StarRankAdapter(this, (byte) 0);
		
		rankListView.setAdapter(adapter);
		rankListView.setVisibility(View.GONE);
		
		loadingView = findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		
		progressBar = (ProgressBar) loadingView.findViewById(R.id.loading_progress);
		infoText = (TextView) loadingView.findViewById(R.id.loading_info);
		
		handler = new RoomStarRankHandler(this);
		loadRank();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// App message 2000 is dispatched only when the activity pauses without finishing.
		if (!isFinishing()) {
			AppMessage msg = new AppMessage(2000, 0, 0, null, null, null);
			MessageDispatcher.getInstance().dispatch(msg);
		}
	}

	final void loadRank(){
		// Without a network (type 0 or below), the error text shows at once and no request is
		// made; otherwise message 1 carries the loading text resource in arg1 before the request
		// starts.
		if(MeshowUtils.getNetworkType(this) > 0){
			Message msg = handler.obtainMessage(1);
			msg.arg1 = R.string.kk_room_star_rank_loading;
			handler.sendMessage(msg);
			HttpService.getInstance().requestTaskReward(roomUserId);
		}else{
			showErrorMessage(R.string.kk_error_no_network);
		}
	}
	
	private void showErrorMessage(int errorMessage){
		Message msg = handler.obtainMessage(3);
		msg.what = 3;
		msg.arg1 = errorMessage;
		// dispatchMessage runs the handler on the calling thread right away instead of queuing, so
		// the error is shown before this method returns.
		handler.dispatchMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the page key taken in onCreate, then drops the views and clears pending handler
		// messages 1 to 3.
		MessageDispatcher.getInstance().unregister(pageKey);
		pageKey = null;
		if(rankListView!=null)rankListView.setAdapter(null);
		rankList = null;
		rankListView = null;
		adapter = null;
		loadingView = null;
		progressBar = null;
		infoText = null;
		if(handler!=null){
			handler.removeMessages(1);
			handler.removeMessages(3);
			handler.removeMessages(2);
			handler = null;
		}
	}
	
	@Override
	public final void onMessage(AppMessage message) {
		
		if (message.resultCode == 30001005) { // token失效时提示
				if (!isFinishing())
					MeshowUtils.showConfirmDialog(RoomStarRankActivity.this,
							getString(R.string.app_name),
							getString(R.string.kk_error_http_invalid_token),
							true);
		}
		else if(message.messageType == 10005025){
			// Only resultCode 0 counts as success; rankList takes the message data as it is, and
			// null or empty data both lead to the none text.
			int result = message.resultCode;
			
			if(result == 0){
				rankList = (ArrayList) message.data;
				if(rankList != null && rankList.size() > 0){
					handler.sendEmptyMessage(2);
				}else{
					rankListView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					infoText.setVisibility(View.VISIBLE);
					
					infoText.setText(R.string.kk_room_week_start_rank_none);
				}
			}else{
				// Any other code is turned into a string resource by ApiRequests and shown through
				// message 3.
				String logMsg = "load mGiftList error->" + result;
				showErrorMessage(ApiRequests.getErrorStringRes(result));
			}
		}
	}

}
