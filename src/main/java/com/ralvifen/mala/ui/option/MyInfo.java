/*
 * Shows the current user's profile from Constants.myInfo: nickname, sex icon, age, signature,
 * photo grid and count, portrait and background image. onCreate binds the views and the photo
 * adapter and calls setInfo. On each resume, onResume registers a receiver for the "picrefresh"
 * broadcast, picks the background, clears headinit and calls setInfo again; onPause unregisters
 * the receiver. refresh turns a background notice into that broadcast, so the receiver redraws the
 * grid and portrait on the main thread. The right title button opens MyInfoEdit unless the account
 * is frozen, and the left image switches to MyInfo2.
 */
package com.ralvifen.mala.ui.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.MyGridView;
import com.ralvifen.mala.ui.MyView.SquarBackGroud;
import com.ralvifen.mala.ui.adapter.HeadAdapter;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

public class MyInfo extends  BaseActivity implements View.OnClickListener {
	TextView name_tv,age_tv,signature_tv,picnum_tv,title_tv;
	ImageView headiv,sexiv,infobgiv,leftiv;
	HeadAdapter picAdapter;
	Button left_tv,right_tv;
	MyGridView pics_gv;
	ScrollView scroll;
	/**
	 * True once the portrait has been drawn from the first photo; while it is false, setInfo and
	 * the receiver keep retrying, so a photo that is stored locally later still appears.
	 */
	boolean headinit;
	int relation,action;
	GestureDetector mGestureDetector;
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			picAdapter.notifyDataSetChanged();
			// headinit becomes true only when a bitmap was decoded, so a photo not yet on disk is
			// tried again on the next broadcast.
			if (!headinit && Constants.myInfo.getPicids().size()>0){
				Pic pic=Constants.myInfo.getPicids().get(0);
				Bitmap bm=Util.getLocalPic(pic.getUrl_local(),false,"");
				headiv.setBackgroundDrawable( new BitmapDrawable(bm));
				headinit=bm!=null;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
	    filter.addAction("picrefresh");
	    // The receiver is registered here and unregistered in onPause, so it runs only while the
	    // screen is in the foreground; the two calls must stay paired, because unregisterReceiver
	    // throws for a receiver that is not registered.
	    registerReceiver(refreshReceiver,filter);
		
		// Without a background id or URL, a bundled default is used: the first character of the
		// user id goes through Util.toInt and then mod 6, so if toInt yields 8, 8 % 6 = 2 picks
		// drawable zl_dt_2.
		if(Util.isNull(Constants.myInfo.getBackground_id()) || Util.isNull(Constants.myInfo.getBackgroud_url()) ){
			int resId=getResources().getIdentifier("zl_dt_"+Util.toInt(Constants.myInfo.getUser_id().substring(0,1))%6, "drawable", getPackageName());
			infobgiv.setImageResource(resId);
		}else { 
			Bitmap bm=Util.getLocalPic(Constants.myInfo.getBackgroud_url_local(),false,Constants.myInfo.getBackgroud_url());
			if (bm!=null) {
				infobgiv.setImageBitmap(bm);
			}else {
				// The same default is used when the stored background file cannot be loaded.
				int resId=getResources().getIdentifier("zl_dt_"+Util.toInt(Constants.myInfo.getUser_id().substring(0,1))%6, "drawable", getPackageName());
				infobgiv.setImageResource(resId);
			}
		}
		
		
		headinit=false;// the portrait may have changed meanwhile
		setInfo();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(refreshReceiver);
	}
	
	@Override
	public void refresh(byte rtype) {
		// BackPicThread下载完照片时在后台线程调用, 交给picrefresh广播在主线程重画
		if (rtype == 11)
			sendBroadcast(new Intent("picrefresh"));
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的资料", MyInfo.this, R.layout.common_bt_left_right_title, R.layout.myinfor1);
		headiv=(ImageView) findViewById(R.id.headpic);
		sexiv=(ImageView) findViewById(R.id.sex);
		
		leftiv=(ImageView) findViewById(R.id.leftiv);
		leftiv.setOnClickListener(MyInfo.this);
		
		title_tv=(TextView) findViewById(R.id.title);
		name_tv=(TextView) findViewById(R.id.name);
		signature_tv=(TextView) findViewById(R.id.signature);
		age_tv=(TextView) findViewById(R.id.age);
		picnum_tv=(TextView) findViewById(R.id.picnum);
		
		infobgiv=(ImageView) findViewById(R.id.infobg);
		

		left_tv  = (Button)findViewById(R.id.left);
		left_tv.setOnClickListener(MyInfo.this);
		right_tv  = (Button)findViewById(R.id.right);
		right_tv.setOnClickListener(MyInfo.this);
		right_tv.setText("编辑");
		
		pics_gv=(MyGridView) findViewById(R.id.pics);
		// The adapter gets the picture list from Constants.myInfo, and the item click passes that
		// same list and the tapped position to Util.showPic.
		picAdapter= new HeadAdapter(MyInfo.this,Constants.myInfo.getPicids(),false);
		pics_gv.setAdapter(picAdapter);
		pics_gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int pos, long arg3) { 
				Util.showPic(MyInfo.this, Constants.myInfo.getPicids(),  pos);
			}
		});
		setInfo();
		
		FrameLayout fm_l=(FrameLayout) findViewById(R.id.framl);
		fm_l.setLongClickable(true); 
		
		
		scroll=(ScrollView) findViewById(R.id.scroll);
		
		SquarBackGroud squarBackGroud=(SquarBackGroud) findViewById(R.id.father);
		squarBackGroud.setView(findViewById(R.id.overview),findViewById(R.id.infobg));
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.left:
			 finish(); 
			break;
		 case R.id.right:
			// When freeze is 1, editing is blocked and the freeze detail is shown instead.
			if (Constants.myInfo.getFreeze()==1) {
				 Util.unConfirmMsg(MyInfo.this, Constants.myInfo.getFreeze_detail());
			 }else {
				 Intent it=new Intent(MyInfo.this, MyInfoEdit.class);
				 startActivity(it);
			 }
			break;
		 case R.id.leftiv:  
			 Intent intent = new Intent(MyInfo.this,MyInfo2.class);
			 startActivity(intent);
			 overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out); 
			 // Calling finish after starting MyInfo2 replaces this screen instead of stacking a
			 // new one on top of it.
			 finish();
			 break;
		}
	}
	
	
	
	/**
	 * 设置资料
	*/
	private void setInfo() {
 
		 title_tv.setText(Constants.myInfo.getNickname());
		
		//性别 
		 sexiv.setVisibility(View.VISIBLE);
		 // The icon is made visible first because setInfo runs again on every resume, so an
		 // earlier GONE must not stick. Sex 0 hides the icon, and 1 or 2 picks the boy or girl
		 // image; any other value leaves the icon visible with its previous image.
		 if ( Constants.myInfo.getSex()==0 ) {
			 sexiv.setVisibility(View.GONE);
		 }else if (Constants.myInfo.getSex()==1 ) {
			 sexiv.setImageResource(R.drawable.zl_boy);
		 }else if (Constants.myInfo.getSex()==2 ) {
			 sexiv.setImageResource(R.drawable.zl_girl);
		 }

		//图片
		 picAdapter.notifyDataSetChanged();
		 if (!headinit && Constants.myInfo.getPicids().size()>0){
			Pic pic=Constants.myInfo.getPicids().get(0);
			Bitmap bm=Util.getLocalPic(pic.getUrl_local(),false,"");
			if (bm!=null) headiv.setBackgroundDrawable( new BitmapDrawable(bm));
			headinit=bm!=null;
		 }
		 title_tv.setText(Constants.myInfo.getNickname());
		 age_tv.setText(Util.getAge(Constants.myInfo.getBirthday())+"岁");
		 name_tv.setText(Constants.myInfo.getNickname());
		 if (Util.isNull(Constants.myInfo.getSignature())) signature_tv.setText("Ta还没有添加签名档");
		 else signature_tv.setText(Constants.myInfo.getSignature());
		
		 // The count is shown in brackets, e.g. (3) for three photos, from the same list the grid
		 // displays.
		 picnum_tv.setText("("+Constants.myInfo.getPicids().size()+")");
		
	}
	
}
