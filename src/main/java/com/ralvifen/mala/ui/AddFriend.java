/*
 * Screen offering ways to add friends or groups; onClick sends each row to another activity. The
 * three search rows all open SearchFriend and differ only in the "type" extra: "0" for
 * searchmalaid, "1" for searchnick, "2" for searchemail. The two third-party rows read a stored
 * "|"-separated auth string. With exactly four parts, they open ThirdpartyFriend with the token,
 * uid and expiry. Otherwise they open ThirdpartyLoading to sign in first, with thirdparty_id 1 for
 * the sina row and 2 for the qq row.
 */
package com.ralvifen.mala.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.group.SearchGroup;
import com.ralvifen.mala.ui.login.ThirdpartyLoading;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;

public class AddFriend extends BaseActivity implements View.OnClickListener {
	
	
	Button left_tv;
	Button right_tv;
	LinearLayout searchgroup_ll;
	RelativeLayout searchmalaid_ll;
	RelativeLayout searchnick_ll;
	RelativeLayout searchemail_ll;
	RelativeLayout invatesina_ll;
	RelativeLayout invateqq_ll;
	RelativeLayout maladr_tv;
	RelativeLayout invatesmsll;
	public static boolean opStop = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title layout supplies the left and right buttons found below.
		setTitle("添加好友或圈子", this, R.layout.common_bt_left_right_title,
				R.layout.addfriend);
		
		searchgroup_ll = (LinearLayout) findViewById(R.id.searchgroup_ll);
		searchgroup_ll.setOnClickListener(this);
		
		searchmalaid_ll = (RelativeLayout) findViewById(R.id.searchmalaid);
		searchmalaid_ll.setOnClickListener(this);
		
		searchnick_ll = (RelativeLayout) findViewById(R.id.searchnick);
		searchnick_ll.setOnClickListener(this);
		
		searchemail_ll =(RelativeLayout) findViewById(R.id.searchemail);
		searchemail_ll.setOnClickListener(this);
		
		invatesina_ll = (RelativeLayout) findViewById(R.id.invatesina);
		invatesina_ll.setOnClickListener(this);
		
		invateqq_ll = (RelativeLayout) findViewById(R.id.invateqq);
		invateqq_ll.setOnClickListener(this);
		
		invatesmsll = (RelativeLayout) findViewById(R.id.invatesms);
		invatesmsll.setOnClickListener(this);
		
		maladr_tv = (RelativeLayout) findViewById(R.id.maladr);
		maladr_tv.setOnClickListener(this);
		
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		// Hidden, and its click case below does nothing.
		right_tv.setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Dispatch is by view id, so each case must match the id of a view registered in onCreate.
		case R.id.maladr:
			Intent i = new Intent(this, MalaDrList.class);
			startActivity(i);
			break;
		case R.id.searchgroup_ll:
			Intent itg = new Intent(this, SearchGroup.class);
			startActivity(itg);
			break;
		case R.id.searchemail:  
			Intent itf = new Intent(this, SearchFriend.class);
			Bundle bdf = new Bundle();
			// SearchFriend receives the search mode only through this "type" string.
			bdf.putString("type", "2");
			itf.putExtras(bdf);
			startActivity(itf);
			break;
		case R.id.searchnick:
			Intent itfs = new Intent(this, SearchFriend.class);
			Bundle bdfs = new Bundle();
			bdfs.putString("type", "1");
			itfs.putExtras(bdfs);
			startActivity(itfs);
			break;
		case R.id.searchmalaid:
			Intent itfss = new Intent(this, SearchFriend.class);
			Bundle bdfss = new Bundle();
			bdfss.putString("type", "0");
			itfss.putExtras(bdfss);
			startActivity(itfss);
			break;
			
		case R.id.right:
			break;
		case R.id.left:
			this.finish();
			break;
		case R.id.invatesms:
			Util.invate(this, "");
			break;
		case R.id.invatesina:
			// For example, a stored "tok|uid|exp|x" splits into four parts; parts 0 to 2 are
			// passed on and the fourth is not used here.
			String[] sinaauth = Util.split(DBShared.getDbshare(this).getDBShareString(
					"sinaauth", ""),"|");
			// Any other part count, or a null result, falls back to the sign-in screen.
			if(sinaauth!=null&&sinaauth.length==4){
				Intent ittf = new Intent(this, ThirdpartyFriend.class);
				Bundle bdtf = new Bundle();
				// The fromLogin byte tells the target screen it was opened from this add-friend
				// flow.
				bdtf.putByte("fromLogin", ThirdpartyLoading.THIRDPARTY_FROM_ADDFRIEND);
				bdtf.putInt("thirdparty_id", 1);
				bdtf.putString("access_token", sinaauth[0]);
				bdtf.putString("thirdparty_uid", sinaauth[1]);
				bdtf.putString("expires_in", sinaauth[2]);
				ittf.putExtras(bdtf);
				startActivity(ittf);
			}else{
				Intent ittl = new Intent(this, ThirdpartyLoading.class);
				Bundle bds = new Bundle();
				bds.putInt("thirdparty_id", 1);
				bds.putByte("fromLogin", ThirdpartyLoading.THIRDPARTY_FROM_ADDFRIEND);
				ittl.putExtras(bds);
				startActivity(ittl);
			}
			
			break;
		case R.id.invateqq:
			// Same scheme as the sina row, using the "qqauth" key and thirdparty_id 2.
			String[] qqauth = Util.split(DBShared.getDbshare(this).getDBShareString(
					"qqauth", ""),"|");
			if(qqauth!=null&&qqauth.length==4){
				Intent ittf = new Intent(this, ThirdpartyFriend.class);
				Bundle bdtf = new Bundle();
				bdtf.putByte("fromLogin", ThirdpartyLoading.THIRDPARTY_FROM_ADDFRIEND);
				bdtf.putInt("thirdparty_id", 2);
				bdtf.putString("access_token", qqauth[0]);
				bdtf.putString("thirdparty_uid", qqauth[1]);
				bdtf.putString("expires_in", qqauth[2]);
				ittf.putExtras(bdtf);
				startActivity(ittf);
			}else{
				Intent ittl = new Intent(this, ThirdpartyLoading.class);
				Bundle bds = new Bundle();
				bds.putInt("thirdparty_id", 2);
				bds.putByte("fromLogin", ThirdpartyLoading.THIRDPARTY_FROM_ADDFRIEND);
				ittl.putExtras(bds);
				startActivity(ittl);
			}
			break;
		}
		
	}
}
