/*
 * Hosts VipShop and CarShop as two tabs, each given the room id under the extra
 * "PaymentMethods.roomid". The tab labels are plain TextViews whose click handlers call selectTab,
 * which recolours the labels and switches the TabHost. moveIndicator then slides an underline view
 * across half the screen width. tabIndex holds the selected tab and currentTab the indicator's
 * last position, which is the start of the next slide. Dispatcher messages set RESULT_OK after
 * successful purchases and can show a first-payment dialog.
 */
package com.galmeto.meshow.shop;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.KKLive;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.FirstPaymentDialog;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;

public class Shop extends TabActivity implements MessageListener {

	private TextView vipTab;
	private TextView carTab;
	private RelativeLayout.LayoutParams lp;
	private int inactiveColor = Color.parseColor("#626262");
	private int activeColor;
	private int tabIndex;
	private int currentTab;
	/**
	 * Centres a 60 dp indicator within one half-screen tab. For example, a width of 720 and a
	 * density of 2 give (360 - 120) / 2 = 120 px.
	 */
	private int indicatorOffset = (int) ((AppConfig.screenWidth/2 - 60 * AppConfig.density)/2);
	private TextView titleText;
	 private View tabIndicator;
	private String sessionKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sessionKey = MessageDispatcher.getInstance().register(this);

		if (!UserSession.isInitialized()) {
			KKLive.init(this);
		}

		setContentView(R.layout.kk_shop);
		activeColor = getResources().getColor(R.color.kk_room_light_color);
		Intent intent = getIntent();
		// This activity reads the extra "roomId" but passes the value to its tabs under
		// "PaymentMethods.roomid".
		roomId = intent.getIntExtra("roomId", 0);

		tabIndex = intent.getIntExtra("tabIdx", 0);
		titleText = (TextView) findViewById(R.id.kk_title_text);
		 tabIndicator = findViewById(R.id.tab_shop_idx_view);

		titleText.setText(getString(R.string.kk_kktv_shop));

		ImageView backButton = (ImageView) findViewById(R.id.left_bt);
		backButton.setImageResource(R.drawable.kk_title_back);
		backButton.setOnClickListener(new FinishClickListener(this));
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

		 vipTab = (TextView) findViewById(R.id.tab_buy_vip);
		carTab = (TextView) findViewById(R.id.tab_buy_car);

		TabHost tabHost = getTabHost();

		View vipIndicator = new View(this);
		Intent vipIntent = new Intent(this, VipShop.class); // 用于定义每个Tab中显示的内容
		vipIntent.putExtra("PaymentMethods.roomid",this.roomId);
		tabHost.addTab(tabHost.newTabSpec("vip").setIndicator(vipIndicator)
				.setContent(vipIntent));

		View carIndicator = new View(this);
		Intent carIntent = new Intent(this, CarShop.class);
		carIntent.putExtra("PaymentMethods.roomid",this.roomId);
		tabHost.addTab(tabHost.newTabSpec("car").setIndicator(carIndicator)
				.setContent(carIntent));
		// currentTab is still 0 here, so the first slide runs from the left tab to the requested
		// tab before currentTab catches up.
		selectTab(tabIndex);
		moveIndicator(tabIndex);
		currentTab = tabIndex;
		 lp = (RelativeLayout.LayoutParams)
		 tabIndicator.getLayoutParams();
		 lp.leftMargin = indicatorOffset;
		 tabIndicator.setLayoutParams(lp);
	}

	private void moveIndicator(int targetTab) {

	     // A new slide starts only when no animation is running. A click during the 250 ms slide
	     // still switches the tab and updates currentTab, but the indicator does not move again.
	     if(this.tabIndicator.getAnimation() == null || this.tabIndicator.getAnimation().hasEnded())
	     {
	          // With a screen width of 720, going from tab 0 to tab 1 gives startX 0 and endX 360.
	          int startX = this.currentTab * AppConfig.screenWidth / 2;
	          int endX = AppConfig.screenWidth * targetTab / 2;
	          TranslateAnimation anim = new TranslateAnimation(startX, endX, 0, 0);
	          anim.setDuration(250);
	          // The animation does not move the view's layout, so fill-after keeps the indicator
	          // drawn at its end position.
	          anim.setFillAfter(true);
	          anim.setFillEnabled(true);
	          tabIndicator.startAnimation(anim);
	     }
	}

	public void buyVipClick(View v) {
		// Nothing happens when this tab is already selected. selectTab updates tabIndex before
		// moveIndicator reads it.
		if (this.tabIndex != 0) {
			selectTab(0);
			moveIndicator(tabIndex);
			this.currentTab = tabIndex;
		}
	}

	private int roomId;

	public void buyCarClick(View v) {
		if (this.tabIndex != 1) {
			selectTab(1);
			moveIndicator(tabIndex);
			this.currentTab = tabIndex;
		}
	}

	private void selectTab(int type) {
		TabHost tabHost = getTabHost();
		String tabTag = null;

		// Only 0 and 1 set a tag. Any other value leaves the colours, tabIndex and the current tab
		// unchanged.
		switch (type) {
		default:
			break;
		case 0:
			tabIndex = 0;
			tabTag = "vip";
			vipTab.setTextColor(this.activeColor);
			carTab.setTextColor(this.inactiveColor);
			break;
		case 1:
			tabIndex = 1;
			tabTag = "car";
			vipTab.setTextColor(this.inactiveColor);
			carTab.setTextColor(this.activeColor);
			break;
		}

		if (tabTag != null)
			tabHost.setCurrentTabByTag(tabTag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sessionKey != null){
			MessageDispatcher.getInstance().unregister(sessionKey);
		}
		sessionKey = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unless the activity is finishing, pausing dispatches a type-2000 message with zero codes
		// and no data.
		if(!isFinishing()){
			AppMessage msg = new AppMessage(2000, 0, 0, null, null, null);
			MessageDispatcher.getInstance().dispatch(msg);
		}
	}

	@Override
	public final void onMessage(AppMessage msg) {
		// Message 10005010 is the VIP buy result and 10005012 the car buy result. A zero result
		// code for either marks this activity's result as OK.
		if (10005010 == msg.messageType) {
			if(msg.resultCode == 0){
				this.setResult(RESULT_OK);
			}
		} else
		if(msg.messageType == 10005012){
			if(msg.resultCode == 0){
				this.setResult(RESULT_OK);
			}
		} else
		if(msg.messageType == 10005017 || msg.messageType == 10005030){
			// For messages 10005017 and 10005030, a success with a positive intParam, while the
			// first-fill state is not 2, sets that state to 1 and shows the first-payment dialog.
			if(msg.resultCode == 0 && msg.intParam > 0 && UserSession.getInstance().getFirstFillMoney() != 2){
				UserSession.getInstance().setFirstFillMoney(1);
				if (!isFinishing()) {
					FirstPaymentDialog dialog = new FirstPaymentDialog(this, 1);
					dialog.show();
				}
			}
		}
	}
}
