/*
 * Shows a group's level from the MyGroup extra: a badge image for levels 0 to 3, a bar and labels
 * comparing active days with the days needed to rise, and the next level number. The right button
 * opens GroupLevelPic and the left one closes the screen.
 */
package com.ralvifen.mala.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Util;

public class GroupLevel extends BaseActivity implements View.OnClickListener{

    
	Button left_tv,right_tv;
	
	ImageView grade_iv;
	TextView actday_tv,needactday_tv,tograde_tv;
	ImageView actday_iv;
	MyGroup mygroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("圈子等级",this,R.layout.common_bt_left_right_title,R.layout.groupgrade);
		
		 mygroup=(MyGroup)getIntent().getParcelableExtra("mygroup");
	     if (mygroup==null) {
	    	 mygroup=new MyGroup();
		}
		grade_iv=(ImageView)findViewById(R.id.level_iv);
		actday_iv=(ImageView)findViewById(R.id.actday_iv);
		actday_tv=(TextView)findViewById(R.id.actday_tv);
		needactday_tv=(TextView)findViewById(R.id.needday_tv);
		tograde_tv=(TextView)findViewById(R.id.tolevel_tv);
		
		// Levels outside 0 to 3 set no badge, leaving whatever the layout shows.
		switch (mygroup.getLevel()) {
		case 0:
			grade_iv.setBackgroundResource(R.drawable.level0);
			break;
		case 1:
			grade_iv.setBackgroundResource(R.drawable.level1);
			break;
		case 2:
			grade_iv.setBackgroundResource(R.drawable.level2);
			break;
		case 3:
			grade_iv.setBackgroundResource(R.drawable.level3);
			break;
		}
		
		// The check avoids dividing by zero. Multiplying before dividing keeps the integer ratio
		// from truncating to 0: with Common.WIDTH 480, 5 active days and 20 needed, (480-40)*5/20
		// gives a bar 110 pixels wide. Common.WIDTH is read right after Util.getWH(this).
		if (mygroup.getRise_need_num()>0) {
	        Util.getWH(this);
	        int pw=(Common.WIDTH-40)*mygroup.getActive_day_num()/mygroup.getRise_need_num();
	        // With zero active days the bar is not made visible or resized.
	        if (mygroup.getActive_day_num()>0) {
	        	actday_iv.setVisibility(View.VISIBLE);
	        	actday_iv.setLayoutParams(new LinearLayout.LayoutParams(pw, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		actday_tv.setText(mygroup.getActive_day_num()+"天/"+mygroup.getRise_need_num()+"天");
		// Remaining days are needed minus active, so 20 needed and 5 active shows " 15".
		needactday_tv.setText(" "+(mygroup.getRise_need_num()-mygroup.getActive_day_num()));
		tograde_tv.setText((mygroup.getLevel()+1)+"级");
		 
        left_tv=(Button)findViewById(R.id.left);
        left_tv.setOnClickListener(this);
        right_tv=(Button)findViewById(R.id.right);
        right_tv.setOnClickListener(this);
        right_tv.setText("等级说明");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			Intent it=new Intent(this, GroupLevelPic.class);
			startActivity(it);
			break;
		}
	}
}
