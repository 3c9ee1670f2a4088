/*
 * Shows cars for sale in a grid fed by CarListAdapter and reacts to MessageDispatcher messages.
 * onCreate registers with the dispatcher, shows the loading view and builds an image loader. Car
 * pages arrive as message 10005011 and are appended to the adapter, while message 10005012 reports
 * a purchase result. An empty or failed first page turns the loading text into a retry link,
 * handled by CarRetrySpan through this activity's package-private views. onDestroy unregisters,
 * clears the image cache and releases the adapter.
 */
package com.galmeto.meshow.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.KKLive;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.poplayout.PopLayoutManager;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.FirstPaymentDialog;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;

public class CarShop extends Activity implements MessageListener {

	private String sessionKey;
	GridView carGrid;
	CarListAdapter carAdapter;

	View loadingView;
	ProgressBar loadingProgress;
	TextView loadingInfo;
	ProgressDialog progressDialog;

	ImageLoader imageLoader;
	private ImageCache imageCache;

	int roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_shop_car);

		if (!UserSession.isInitialized()) {
			KKLive.init(this);
		}

		Intent intent = this.getIntent();
		// The room id defaults to 0 when the extra is absent. It is later handed to
		// FirstPaymentDialog and, through GivePaymentListener, to the payment screen.
		roomId = intent.getIntExtra("PaymentMethods.roomid", 0);

		// The returned key is kept only so onDestroy can unregister this listener.
		sessionKey = MessageDispatcher.getInstance().register(this);

		progressDialog = new ProgressDialog(this);

		carGrid = (GridView) findViewById(R.id.car_grid);

		carAdapter = new CarListAdapter(this, this);

		carGrid.setAdapter(carAdapter);
		// The grid stays hidden until the first non-empty page arrives, and onMessage reads its
		// visibility to tell the first page from later ones.
		carGrid.setVisibility(View.GONE);

		loadingView = findViewById(R.id.loading_view);
		loadingInfo = (TextView)loadingView.findViewById(R.id.loading_info);
		loadingProgress = (ProgressBar)loadingView.findViewById(R.id.loading_progress);

		new PopLayoutManager(this.findViewById(R.id.rootview));

		loadingView.setVisibility(View.VISIBLE);
		loadingInfo.setVisibility(View.VISIBLE);
		// A network type of 0 or less shows the no-network text without a spinner.
		if (MeshowUtils.getNetworkType(this) > 0) {
			loadingProgress.setVisibility(View.VISIBLE);
			loadingInfo.setText(R.string.kk_loading);
		} else {
			loadingProgress.setVisibility(View.GONE);
			loadingInfo.setText(R.string.kk_error_no_network);
		}

		MeshowUtils.setAppContext(this);
        imageCache = new ImageCache("picture");
        imageCache.memoryCacheSize = ApiRequests.getMemoryCacheSize(this);
		// Thumbnail size is 93 by 61 dp converted to pixels, so a density of 2 gives 186 by 122.
		imageLoader = new ImageLoader(this.getApplicationContext(), (int)(93 * AppConfig.density), (int)(61 * AppConfig.density));
		imageLoader.setCache(ImageBindings.create(this, imageCache));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MessageDispatcher.getInstance().unregister(sessionKey);
		imageLoader.getCache().clear();
		imageLoader = null;
		sessionKey = null;

		carGrid.setAdapter(null);
		carAdapter.release();
	}

	final void setCarAdapter(CarListAdapter adapter) {
		carAdapter = adapter;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// When hosted inside a parent activity, such as a tab host, key-up events are left
		// unhandled here so the parent can handle them.
		if( this.getParent() != null )
		 return false;
		else
		 return super.onKeyUp(keyCode, event);
	}

	@Override
	public final void onMessage(AppMessage msg) {
		String logMsg = "onMsg->" + msg.messageType;
		// The invalid-token code is checked before the message type, so any message carrying it
		// shows the confirm dialog and nothing else.
		if (msg.resultCode == 30001005) {
			if (!isFinishing()) {
                MeshowUtils.showConfirmDialog(this,
                        getString(R.string.app_name),
                        getString(R.string.kk_error_http_invalid_token), false);
			}
		} else if (msg.messageType == 10005011) {
			ArrayList<Car> cars = (ArrayList<Car>) msg.data;
			int size = cars.size();
			String carsLog = "get cars->" + cars.size();
			int rc = msg.resultCode;

			if (carGrid.getVisibility() != View.VISIBLE) {
				// On the first page, a page with no cars or a non-zero result code keeps the grid
				// hidden and shows the error text followed by the retry link.
				if (size == 0 || rc != 0) {
					loadingView.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
					loadingInfo.setVisibility(View.VISIBLE);
					CharSequence retry = getString(R.string.kk_please_retry);
					CharSequence errorText = getString(ApiRequests.getErrorStringRes(rc));
					CharSequence msgContent = errorText + "," + retry;
					SpannableString content = new SpannableString(msgContent);
					// the last three characters are the clickable retry link
					content.setSpan(new CarRetrySpan(this),
							content.length() - 3,
							content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					loadingInfo.setText(content);
					// LinkMovementMethod is what lets the CarRetrySpan inside the text receive
					// taps.
					loadingInfo.setMovementMethod(LinkMovementMethod
							.getInstance());
				} else {
					carGrid.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					carAdapter.appendCars(cars, msg.intParam);
				}
			} else {
					// Once the grid is visible, later pages are appended even when empty or
					// failed.
					carAdapter.appendCars(cars, msg.intParam);
			}
			// The message's list is emptied right after it is handed over, so whatever appendCars
			// keeps must be copied during that call.
			cars.clear();
		}
		else if (msg.messageType == 10005012) {
			int rc = msg.resultCode;
			int idx = msg.intParam;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (rc != 0) {
				// Code 5120101 leads to the first-payment dialog when the user's first-fill state
				// is 0. Otherwise it leads to a not-enough-money alert whose positive button opens
				// payments.
				if(rc == 5120101) {
					boolean isShowFirstDialog = false;
					if(UserSession.getInstance().getFirstFillMoney() == 0){
						isShowFirstDialog = true;
						if (!isFinishing()) {
							FirstPaymentDialog dialog = new FirstPaymentDialog(this, -1, roomId);
							dialog.show();
						}
					}
					if (!isShowFirstDialog) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.app_name);
						builder.setMessage(R.string.kk_not_enough_money);
						builder.setPositiveButton(R.string.kk_give_money, new GivePaymentListener(this));
						builder.setNegativeButton(R.string.kk_cancel, null);
						builder.create().show();
					}
				}
				else {
					MeshowUtils.showToast(this,
                            getString(ApiRequests.getErrorStringRes(rc))+":"+rc);
				}
			} else {
				MeshowUtils.showToast(this, R.string.kk_buy_success);
				// On success, intParam is passed on as the index of the bought item.
				carAdapter.adjustBalance(idx);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// The grid is redrawn on every resume, for example after returning from the payment
		// screen.
		carAdapter.notifyDataSetChanged();
	}

	final String tag = CarShop.class.getSimpleName();

}
