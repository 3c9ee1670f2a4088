/*
 * Lists the cars of the user given by the userId extra. onCreate starts loading by sending
 * WHAT_GET_LIST to CarsHandler, which shows the loading view, and by calling
 * CarsAdapter.requestProp. The 10005013 reply reaches onMessage through MessageDispatcher.
 * onMessage either fills the adapter and shows the list directly, or sends WHAT_LOAD_FAILED to
 * CarsHandler for the retry text. A null session token skips the request and shows the no-network
 * text instead.
 */
package com.galmeto.meshow.main;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;

import java.util.ArrayList;

public class UserCars extends ListActivity implements MessageListener{
	/** 用户的id */
	int userId;
	final String tag = UserCars.class.getSimpleName();
	
	private String listenerToken;
	
	CarsAdapter adapter;
	private Handler handler;
	/** ListView */
	ListView list;
	/** 进度 */
	ProgressBar progress;
	/** 错误信息 */
	TextView errorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.kk_my_props);

        //设置标题和左右两个按钮
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(R.string.kk_room_grab_park_view_cars);

        ImageView leftBt = (ImageView) findViewById(R.id.left_bt);
        leftBt.setImageResource(R.drawable.kk_title_back);
        leftBt.setOnClickListener(new CarsBackListener(this));
        View right = findViewById(R.id.right_bt);
        right.setVisibility(View.INVISIBLE);
        
        // The extra key here is userId. A missing extra gives -1, which shows the no-data dialog
        // but still goes on to register and request.
        this.userId = this.getIntent().getIntExtra("userId", -1);
 		if(this.userId == -1)
 			MeshowUtils.showMessageDialogRes(this, R.string.kk_no_data);

 		this.listenerToken = MessageDispatcher.getInstance().register(this);
    	this.handler = new CarsHandler(this);
        this.list = getListView();
        this.adapter = new CarsAdapter(this, this);
		this.list.setAdapter(this.adapter);
		
		this.progress = (ProgressBar) this.findViewById(R.id.progress);
		this.errorInfo = (TextView) this.findViewById(R.id.error_info);

		if(UserSession.getInstance().getToken() == null){
			this.list.setVisibility(View.GONE);
			this.progress.setVisibility(View.GONE);
			this.errorInfo.setVisibility(View.VISIBLE);
			this.errorInfo.setText(R.string.kk_error_no_network);	
 		}else{
			this.handler.sendEmptyMessage(UserCars.WHAT_GET_LIST);
			CarsAdapter.requestProp(this.userId);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (!this.isFinishing()) {
			// Unless the activity is finishing, pausing dispatches an AppMessage of type 2000 with
			// result 0 and no payload.
			AppMessage msg = new AppMessage(2000, 0, 0, null, null, null);
			MessageDispatcher.getInstance().dispatch(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MessageDispatcher.getInstance().unregister(this.listenerToken);
		this.listenerToken = null;
		// The list drops the adapter before release sets its items to null, because getView reads
		// items.
		this.list.setAdapter(null);
		this.progress = null;
		this.errorInfo = null;
		this.adapter.release();
		// Pending loading or failure messages are removed so that none runs after the views are
		// nulled.
		this.handler.removeMessages(UserCars.WHAT_GET_LIST);
		this.handler.removeMessages(UserCars.WHAT_LOAD_FAILED);
		this.handler = null;
	}

	static final int WHAT_GET_LIST = 1;
	static final int WHAT_LOAD_FAILED = 3;
	
	@Override
	public void onMessage(AppMessage msg) {
		// 30001005 shows the invalid-token dialog and ends handling for any message type.
		if (msg.resultCode == 30001005) {
			if (!this.isFinishing())
				MeshowUtils.showConfirmDialog(this,
						this.getString(R.string.app_name),
						this.getString(R.string.kk_error_http_invalid_token),
						false);
			return;
		}

		// Only 10005013 replies are handled; all other types are ignored.
		if (msg.messageType == 10005013) {
			Message newMsg = null;
			int resultCode = msg.resultCode;
			
			if(resultCode==0){
					if (msg.data != null && msg.data instanceof ArrayList) {
						ArrayList props = (ArrayList) msg.data;
						// An empty list shows the no-car text and leaves the adapter unchanged.
						if(props.size() == 0){
							this.list.setVisibility(View.GONE);
							this.progress.setVisibility(View.GONE);
							this.errorInfo.setVisibility(View.VISIBLE);
							this.errorInfo.setText(R.string.kk_room_grab_park_view_cars_no_car);	
						}else{
							this.list.setVisibility(View.VISIBLE);
							this.progress.setVisibility(View.GONE);
							this.errorInfo.setVisibility(View.GONE);
							// addItems copies the elements with addAll, so clearing props
							// afterwards leaves the adapter's items intact.
							this.adapter.addItems(props);
							props.clear();
							props = null;
						}						
					} else {
						// A success without an ArrayList payload is treated as a load failure and
						// shows the generic load-failed text.
						newMsg = this.handler.obtainMessage(UserCars.WHAT_LOAD_FAILED);
						newMsg.arg1 = R.string.kk_load_failed;
						this.handler.sendMessage(newMsg);
					}
			}else{
				// Any other result code maps to an error string, which CarsHandler shows with its
				// retry link.
				int id = ApiRequests.getErrorStringRes(resultCode);
				newMsg = this.handler.obtainMessage(UserCars.WHAT_LOAD_FAILED);
				newMsg.arg1 = id;
				this.handler.sendMessage(newMsg);
			}
		}
	}
}
