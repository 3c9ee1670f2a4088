/*
 * Shows the about screen with a version label, a back button that closes it and a contact button
 * that opens a mail composer. Each lifecycle override logs its name. The start, restart and resume
 * hooks clear the shared Constants.IS_HIDDEN flag and pause sets it, so code reading the flag can
 * tell whether this screen is in front.
 */
package com.ralvifen.mala.ui.option;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;

/**
 * 关于我们
 *
 */
public class About extends BaseActivity  implements View.OnClickListener  {

	Button ct;
	TextView tv;
	Button left_tv;
	Button right_tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("关于我们", this, R.layout.common_bt_left_right_title, R.layout.about);
		ct=(Button)findViewById(R.id.contc);
		ct.setOnClickListener(this);
		tv=(TextView)findViewById(R.id.version);
		tv.setText("版本号:2.4.0");
		LinearLayout aboutll=(LinearLayout)findViewById(R.id.about_ll);
		if (""
				.equals("003")) {
			aboutll.setVisibility(View.GONE);
		}
		
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("返回");

		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		// Only the left title button is used on this screen; the right one is hidden.
		right_tv.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left:
			finish();
			break;
		// Any click other than the back button, in practice the contact button, launches
		// ACTION_SENDTO with a mailto URI. If no app can handle it, startActivity throws and the
		// user sees a message instead.
		default:
			try{
				Uri uri = Uri.parse("mailto:contact@mail.example");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			}catch(Exception e){
				Util.unConfirmMsg(this, "无法调用邮件发送!");
			}
			break;
		}

	}

	@Override
	protected void onStart() {
		Constants.IS_HIDDEN = false;
		MalaLog.e("base ------------------onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Constants.IS_HIDDEN = false;

		MalaLog.e("base ------------------onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.IS_HIDDEN = false;
		MalaLog.e("base ------------------onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MalaLog.e("base ------------------onPause");
		// Set after logging and before the superclass call; onStop leaves the flag as pause set
		// it.
		Constants.IS_HIDDEN = true;
		super.onPause();
	}

	
	@Override
	protected void onStop() {
		MalaLog.e("base ------------------onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MalaLog.e("base ------------------onDestroy");
		
		
		super.onDestroy();
	}
	
	
}
