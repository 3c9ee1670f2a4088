/*
 * Hosts two tabs in a TabActivity: "service" runs ServerServiceCenter and "user" runs
 * UserServiceCenter. The text views serviceTab and userTab act as headers, pink when selected and
 * gray otherwise, and an indicator view slides under the chosen one. serviceClick and userClick
 * switch tabs through selectTab, animate from lastTab and then update lastTab, so the next slide
 * starts from the current position.
 */
package com.galmeto.meshow.room;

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
import com.galmeto.meshow.R;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;

public class ServiceCenter extends TabActivity{
	
	private int selectedTab;
	
	private TextView titleText, userTab, serviceTab;
	
	private static int pinkColor = Color.parseColor("#ff2c75");
	private static int grayColor = Color.parseColor("#626262");
	
	private RelativeLayout.LayoutParams indicatorParams;
	private View indicatorView;
	
	/**
	 * Left margin that centres an indicator 60 density units wide within half the screen width;
	 * with screenWidth 720 and density 2 it is (360 - 120) / 2 = 120. It is computed when the
	 * activity is constructed, so AppConfig must already hold the screen values.
	 */
	private final int indicatorLeftMargin = (int) ((AppConfig.screenWidth / 2 - 60 * AppConfig.density) / 2);
	int lastTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_service_center);
		titleText = (TextView) findViewById(R.id.kk_title_text);
		titleText.setText(getString(R.string.kk_customer_service_center_title));
		
		indicatorView = findViewById(R.id.tab_service_idx_view);
		
		ImageView btClose = (ImageView) findViewById(R.id.left_bt);
		btClose.setImageResource(R.drawable.kk_title_back);
		btClose.setOnClickListener(new ServiceCloseClickListener(this));
		
		View rightView = findViewById(R.id.right_bt);
		rightView.setVisibility(View.INVISIBLE);
		
		serviceTab = (TextView) findViewById(R.id.tab_service);
		userTab = (TextView) findViewById(R.id.tab_user);
		
		TabHost tabHost = getTabHost();
		
		// Empty views serve as tab indicators; the visible headers are serviceTab and userTab.
		View serversTab = new View(this);
		Intent servers = new Intent(this, ServerServiceCenter.class);
		tabHost.addTab(tabHost.newTabSpec("service")
				.setIndicator(serversTab).setContent(servers));
		
		
		View userTab = new View(this);
		Intent users = new Intent(this, UserServiceCenter.class);
		tabHost.addTab(tabHost.newTabSpec("user")
				.setIndicator(userTab).setContent(users));
		
		// selectedTab starts at 0, so the service tab opens first and the first animation runs
		// from 0 to 0, which leaves the indicator in place.
		selectTab(selectedTab);
		moveIndicator(selectedTab);
		lastTab = selectedTab;
		indicatorParams = (android.widget.RelativeLayout.LayoutParams) indicatorView.getLayoutParams(); 
		indicatorParams.leftMargin = indicatorLeftMargin;
		indicatorView.setLayoutParams(indicatorParams);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!isFinishing()) {
			AppMessage msg = new AppMessage(2000,
					0, 0, null, null, null);
			MessageDispatcher.getInstance().dispatch(msg);
		}
	}

	private void moveIndicator(int selectedTab){
		// A move while the previous animation is still running replaces it, starting from lastTab.
		indicatorView.clearAnimation();
		if(indicatorView.getAnimation() == null || indicatorView.getAnimation().hasEnded()){
			// Offsets step by half the screen width per tab; with screenWidth 720, a move from tab
			// 0 to tab 1 slides from 0 to 360 over 250 ms, and setFillAfter keeps the indicator
			// there.
			int fromY = AppConfig.screenWidth * lastTab / 2;
			int toY = AppConfig.screenWidth * selectedTab / 2;
			TranslateAnimation tAnimation = new TranslateAnimation(fromY, toY, 0, 0);
			tAnimation.setDuration(250);
			tAnimation.setFillAfter(true);
			tAnimation.setFillEnabled(true);
			indicatorView.startAnimation(tAnimation);
		}
	}
	
	public void serviceClick(View view){
		// Does nothing when the tab is already selected, so repeated taps start no animation.
		if(this.selectedTab != 0){
			selectTab(0);
			moveIndicator(selectedTab);
			lastTab = selectedTab;
		}
	}
	
	public void userClick(View view){
		if(this.selectedTab != 1){
			selectTab(1);
			moveIndicator(selectedTab);
			lastTab = selectedTab;
		}
	}
	
	private void selectTab(int idx){
		TabHost tabHost = getTabHost();
		String tag = null;
		// Only 0 and 1 are handled; any other index leaves the tab and the colours unchanged.
		switch (idx) {
			case 0:
				this.selectedTab = 0;
				tag = "service";
				this.userTab.setTextColor(grayColor);
				serviceTab.setTextColor(pinkColor);
				break;
			case 1:
				this.selectedTab = 1;
				tag = "user";
				this.userTab.setTextColor(pinkColor);
				serviceTab.setTextColor(grayColor);
				break;
			default:
				break;
		}
		
		if(tag != null)
			tabHost.setCurrentTabByTag(tag);
	}
}
