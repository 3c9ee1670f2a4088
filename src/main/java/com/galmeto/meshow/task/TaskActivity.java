/*
 * Shows the user's task list. onCreate builds the views and calls loadTasks, which shows loading
 * through TaskHandler and sends a request. Results arrive as AppMessage objects through the
 * MessageDispatcher registration, and onMessage routes them by messageType. Each list, reward or
 * completion response replaces taskList, drops tasks whose height exceeds the app version code and
 * refreshes the adapter; only the list response switches from loading to the list. Errors go
 * through showError to TaskHandler, which offers a retry link.
 */
package com.galmeto.meshow.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.main.NameCard;
import com.galmeto.meshow.model.TaskItem;
import com.galmeto.meshow.model.RoomNode;
import com.galmeto.meshow.model.RoomState;
import com.galmeto.meshow.room.poplayout.PopLayoutManager;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.FirstPaymentDialog;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.MeshowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class TaskActivity extends Activity implements MessageListener {

	/**
	 * Log tag shared with TaskHandler and RetrySpan.
	 */
	static final String TAG = TaskActivity.class.getSimpleName();

	private Handler handler;
	private String sessionKey;
	private TaskAdapter adapter;
	ListView listView;
	View loadingView;
	ProgressBar loadingProgress;
	TextView loadingInfo;
	PopLayoutManager rootHelper;
	ProgressDialog progressDialog;
	/**
	 * Latest task data from the server; each successful list, reward or completion response
	 * replaces it with version-filtered items.
	 */
	RoomState taskList;
	HashMap rewardMap;
	int taskCount;
	Pattern blockedNamePattern;

	private int appVersionCode;

	/**
	 * A 1 becomes 2 when the screen stops; on resume a 2 sends requestDropProp(10000006), and any
	 * other value is reset to 0.
	 */
	int resumeState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_task_activity);

		// Appends each comma-separated name plus '|', then swaps the trailing '|' for ')', giving
		// a pattern of the form (a|b|c).
		StringBuilder names = new StringBuilder("(");
		for (String n : "KK\u5531\u54cd,\u5b98\u65b9,\u8fd0\u8425,\u4ee3\u7406,\u5ba2\u670d,\u7c73\u79c0,\u5c0f\u7c73,\u5de1\u7ba1,\u7ba1\u7406,kktv,kktv1,kktv2,kktv3,kktv4,kktv5,kktv6,kktv7,kktv8,kktv9,kk\u5531\u54cd"
				.split(",")) {
			names.append(n + "|");
		}
		names.replace(names.length() - 1, names.length(), ")");
		this.blockedNamePattern = Pattern.compile(names.toString());

		// The returned key is needed to unregister in onDestroy; until then onMessage receives
		// dispatched messages.
		sessionKey = MessageDispatcher.getInstance().register(this);

		ImageView back = (ImageView) this.findViewById(R.id.left_bt);
		back.setImageResource(R.drawable.kk_title_back);
		back.setOnClickListener(new CloseTaskListener(this));
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
		TextView title = (TextView) this.findViewById(R.id.kk_title_text);
		title.setText(R.string.kk_task_title);

		taskList = new RoomState();

		getApplicationContext();
		this.appVersionCode = MeshowUtils.getVersionCode();

		listView = (ListView) this.findViewById(R.id.task_list);
		// The list stays hidden behind the loading view until a list response arrives.
		adapter = new TaskAdapter(this);
		listView.setAdapter(adapter);
		listView.setVisibility(View.GONE);
		loadingView = this.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		loadingProgress = (ProgressBar) loadingView.findViewById(R.id.loading_progress);
		loadingInfo = (TextView) loadingView.findViewById(R.id.loading_info);
		rootHelper = new PopLayoutManager(findViewById(R.id.root_view));
		// The handler must exist before loadTasks, which posts to it.
		handler = new TaskHandler(this);

		loadTasks();
	}
	
	@Override
	protected void onStop() {
		if(this.resumeState == 1){
			resumeState = 2;
		}
		super.onStop();
	}
	
	/**
	 * Also the retry link's target; without a network it shows the error view at once instead of
	 * sending a request.
	 */
	final void loadTasks(){
		if (MeshowUtils.getNetworkType(this) > 0) {
			// 1: show loading
			Message msg = handler.obtainMessage(1);
			msg.arg1 = R.string.kk_task_loading;
			handler.sendMessage(msg);
			HttpService.getInstance().requestUseProp(0);			
		}else {
			showError( R.string.kk_error_no_network);
		}
	}

	/**
	 * Called directly rather than queued, so the error view is set before showError returns.
	 */
	private void showError(int errorId) {
		// 3: show error with retry link
		Message msg = handler.obtainMessage(3);
		msg.what = 3;
		msg.arg1 = errorId;
		handler.dispatchMessage(msg);
	}

	@Override
	protected void onResume() {
		// Redraws rows from the current taskList on every return to the screen.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// A 2 is not cleared here, so each later resume sends the request again until resumeState
		// changes elsewhere.
		if (resumeState == 2) {
			HttpService.getInstance().requestDropProp(10000006);
		} else {
			resumeState = 0;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters so no further messages reach this activity, then drops the views and data.
		super.onDestroy();
		MessageDispatcher.getInstance().unregister(sessionKey);
		sessionKey = null;
		if (listView != null) {
			listView.setAdapter(null);
		}
		if (rewardMap != null) {
			rewardMap.clear();
			rewardMap = null;
		}
		if (taskList != null) {
			if (taskList.items != null) {
				taskList.items.clear();
			}
			taskList = null;
		}
		this.listView = null;
		this.adapter = null;
		this.loadingView = null;
		this.loadingProgress = null;
		this.loadingInfo = null;
		// Pending messages are removed before the views they would touch are gone and the handler
		// is dropped.
		if (this.handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(3);
			handler.removeMessages(2);
			handler = null;
		}
	}

	@Override
	public final void onMessage(AppMessage msg) {
		List resultList;
		// Checked before messageType, so this result code shows the invalid-token dialog for any
		// type and nothing else is handled.
		if (msg.resultCode == 30001005) {
			if (!isFinishing()) {
				MeshowUtils.showConfirmDialog(this, this.getString(R.string.app_name),
						this.getString(R.string.kk_error_http_invalid_token), false);
			}
		} else if (msg.messageType == 10005020) {
			// task list loaded; tasks needing a newer app version are left out
			if (msg.resultCode == 0) {
				if (msg.data != null) {
					taskList = (RoomState) msg.data;
					resultList = new ArrayList();
					for (int i = 0; i < taskList.items.size(); i++) {
						// Example: with version code 120, a task of height 100 is kept and one of
						// height 130 is dropped and logged.
						if (this.appVersionCode >= ((TaskItem) taskList.items.get(i)).height) {
							resultList.add(taskList.items.get(i));
							// For type 10000007 the task's state is copied to the session, and
							// history is stored too unless that state is 2.
							if(((TaskItem) taskList.items.get(i)).type == 10000007){
								UserSession.getInstance().setFirstFillMoney(((TaskItem) taskList.items.get(i)).state);
								if(((TaskItem) taskList.items.get(i)).state != 2){
									UserSession.getInstance().setFillMoneyList(taskList.history);
								}
							}
						} else {
							Log.d(TAG, "get version code ==" + ((TaskItem) taskList.items.get(i)).height);
						}
					}
					taskList.items = resultList;
					// rewardMap and taskCount are refreshed only by this list response, not by
					// reward or completion responses.
					rewardMap = taskList.index;
					this.taskCount = taskList.total;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// 2: hide loading, show the list
					Message renderCompleteMsg = handler.obtainMessage(2);
					handler.sendMessage(renderCompleteMsg);
				} else {
					showError(R.string.kk_error_socket);
				}
			} else {
				showError(ApiRequests.getErrorStringRes(msg.resultCode));
			}
		} else if (msg.messageType == 10005022) {
			// reward collected
			if (msg.resultCode == 0) {
				if (msg.data != null) {
					taskList = (RoomState) msg.data;
					resultList = new ArrayList();
					long proSeq = 0;
					for (int i = 0; i < taskList.items.size(); i++) {
						// proSeq takes the width of the last task whose type matches msg.intParam;
						// if none matches it stays 0 and the balance is left alone.
						if (((TaskItem) taskList.items.get(i)).type == msg.intParam) {
							proSeq = ((TaskItem) taskList.items.get(i)).width;
						}
						if (this.appVersionCode >= ((TaskItem) taskList.items.get(i)).height) {
							resultList.add(taskList.items.get(i));
						} else {
							Log.d(TAG, "get version code ==" + ((TaskItem) taskList.items.get(i)).height);
						}
					}
					taskList.items = resultList;
					// Adds the width to the current money. For example, 100 plus 50 stores 150. Type
					// 10000007 instead sets the first-fill state to 2 and shows no toast.
					if (proSeq > 0 && msg.intParam != 10000007) {
						proSeq = UserSession.getInstance().getMoney() + proSeq;
						UserSession.getInstance().setMoney(proSeq);
					}
					if(msg.intParam == 10000007){
						UserSession.getInstance().setFirstFillMoney(2);	
					}else {
						MeshowUtils.showToast(this.getApplicationContext(), R.string.kk_task_getmoney_success);	
					}				
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					MeshowUtils.showToast(this.getApplicationContext(), ApiRequests.getErrorStringRes(msg.resultCode));
				}
			} else if(msg.intParam != 10000007){
				MeshowUtils.showToast(this.getApplicationContext(), ApiRequests.getErrorStringRes(msg.resultCode));
			}
		} else if (msg.messageType == 10005002) {
			if (msg.resultCode == 0) {
				// On success a follow-up requestDropProp(10000002) is sent; failures only show a
				// toast.
				HttpService.getInstance().requestDropProp(10000002);
			} else {
				MeshowUtils.showToast(this.getApplicationContext(), ApiRequests.getErrorStringRes(msg.resultCode));
			}
		} else if (msg.messageType == 10005021) {
			// task completed
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (msg.resultCode == 0) {
				if (msg.data != null) {
					taskList = (RoomState) msg.data;


					resultList = new ArrayList();
					for (int i = 0; i < taskList.items.size(); i++) {
						if (this.appVersionCode >= ((TaskItem) taskList.items.get(i)).height) {
							resultList.add(taskList.items.get(i));
						} else {
							Log.d(TAG, "get version code ==" + ((TaskItem) taskList.items.get(i)).height);
						}
					}
					taskList.items = resultList;
					// Type 10000006 completions refresh silently: both the success toast and the
					// error toasts are suppressed for it.
					if (10000006 != msg.intParam) {
						MeshowUtils.showToast(this.getApplicationContext(), R.string.kk_task_complete_hint);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if (10000006 != msg.intParam) {
					MeshowUtils.showToast(this.getApplicationContext(), ApiRequests.getErrorStringRes(msg.resultCode));
				}
			} else if (10000006 != msg.intParam) {
				MeshowUtils.showToast(this.getApplicationContext(), ApiRequests.getErrorStringRes(msg.resultCode));
			}
		} else if (msg.messageType == 10003015) {
			// pick a random user from the list and open the name card
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (msg.resultCode == 0) {
				if (msg.data != null) {
					List<RoomNode> roomList = (List<RoomNode>) msg.data;
					if (roomList != null && roomList.size() > 0) {
						Random rd = new Random();
						// Example: 5 rooms give an index from 0 to 4.
						int index = rd.nextInt(roomList.size());
						while (index >= roomList.size()) {
							index = rd.nextInt(roomList.size());
						}
						int aimId = roomList.get(index).getUserId();
						Intent intent = new Intent(this, NameCard.class);
						// Without AppConfig.flagOne, an existing NameCard instance is brought to
						// the front instead of a new one being stacked.
						if(!AppConfig.flagOne){
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						}
						intent.putExtra("istask", true);
						intent.putExtra("userid", aimId);
						startActivity(intent);
					} else {
						MeshowUtils.showToast(this.getApplicationContext(), R.string.kk_task_follow_none);
					}
				} else {
					MeshowUtils.showToast(this.getApplicationContext(), ApiRequests.getErrorStringRes(msg.resultCode));
				}
			} else {
				MeshowUtils.showToast(this.getApplicationContext(), ApiRequests.getErrorStringRes(msg.resultCode));
			}
		} else if ((msg.messageType == 10005030 || msg.messageType == 10005017) && taskList != null && taskList.items != null) {
			// Only a success while the first-fill state is 0 acts; it moves the state to 1, so
			// repeats do nothing while it stays 1.
			if (msg.resultCode == 0 && UserSession.getInstance().getFirstFillMoney() == 0) {
				UserSession.getInstance().setFirstFillMoney(1);
				if(!this.isFinishing()){
					new FirstPaymentDialog(this, 1).show();
				}			
				int length = taskList.items.size();
				for (int i = 0; i < length; i++) {
					// Marks only the first task of type 10000007, then returns without checking
					// the rest.
					if (((TaskItem) taskList.items.get(i)).type == 10000007) {
						((TaskItem) taskList.items.get(i)).state = 1;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						return;
					}
				}
			}
		}
	}
}
