/*
 * Hosts one of two child activities inside a container, switched by two title tabs:
 * SurroundingGroupList, or MyGroupList opened with "hastitle" set to false. switchActivity
 * highlights the chosen tab through setSelect, then starts the child under the fixed id
 * "subActivity" and puts its window's decor view into the container. The title bar buttons open
 * SearchGroup or replace this screen with Surrounding.
 */
package com.ralvifen.mala.ui.group;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.utils.Util;

public class SurroundingGroupMain extends ActivityGroup implements
		View.OnClickListener {
	private LinearLayout container;
	Button left_tv, right_tv;

	// 主状态
	TextView surroundinggroup_tv, mygroup_tv;
	/**
	 * Index of the shown tab, 0 or 1; -1 until onCreate shows tab 0, and clicking the tab already
	 * shown does nothing.
	 */
	int select = -1;

	private final byte surroundinggroup = 0, mygroup = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTitle requests the custom title and sets the content view, which must happen before
		// the findViewById calls below.
		setTitle("附近圈子", SurroundingGroupMain.this,
				R.layout.surrounding_group_title, R.layout.surroundinggroup_main);
		container = (LinearLayout) findViewById(R.id.container);

		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);

		// maintitle
		surroundinggroup_tv = (TextView) findViewById(R.id.surroundinggroup);
		surroundinggroup_tv.setOnClickListener(this);
		mygroup_tv = (TextView) findViewById(R.id.mygroup);
		mygroup_tv.setOnClickListener(this);

		switchActivity(0);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.left:
			it = new Intent(SurroundingGroupMain.this, SearchGroup.class);
			startActivity(it);
			break;
		case R.id.right:
			startActivity(new Intent(SurroundingGroupMain.this, Surrounding.class));
			// Finishes this screen after starting Surrounding, so going back does not return here.
			finish();
			break;
		case R.id.surroundinggroup:
			if (select != 0) {
				switchActivity(0);
			}
			break;
		case R.id.mygroup:
			if (select != 1) {
				switchActivity(1);
			}
			break;
		default:
			break;
		}
	}

	private void switchActivity(int sid) {
		getLocalActivityManager().getCurrentId();
		Intent intent = null;
		setSelect(sid);
		switch (sid) {
		case surroundinggroup:
			intent = new Intent(SurroundingGroupMain.this,
					SurroundingGroupList.class);
			break;
		case mygroup:
			Bundle bd = new Bundle();
			bd.putBoolean("hastitle", false);
			intent = new Intent(SurroundingGroupMain.this, MyGroupList.class);
			intent.putExtras(bd);
			break;
		default:
			break;
		}

		// The old child view is removed first; every child is started under the single id
		// "subActivity", with FLAG_ACTIVITY_CLEAR_TOP added.
		container.removeAllViews();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity", intent);
		container.addView(subActivity.getDecorView(),
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}

	private void setSelect(int id) {
		// Stores the tab and swaps the two tab backgrounds so the selected one uses its _s
		// drawable.
		select = id;
		switch (id) {
		case surroundinggroup:
			surroundinggroup_tv.setBackgroundResource(R.drawable.leftgbt_s);
			mygroup_tv.setBackgroundResource(R.drawable.rightgbt);
			break;
		case mygroup:
			surroundinggroup_tv.setBackgroundResource(R.drawable.leftgbt);
			mygroup_tv.setBackgroundResource(R.drawable.rightgbt_s);
			break;
		default:
			break;
		}
	}

	public void setTitle(String title, Activity act, int titleid, int viewid) {
		// requestWindowFeature has to run before setContentView, which is why the content view is
		// set here rather than by the caller.
		act.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// A viewid of -1 leaves the content view unset; a titleid of -1 falls back to
		// common_title.
		if (viewid != -1) {
			act.setContentView(viewid);
		}
		if (titleid == -1) {
			act.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.common_title);
		} else {
			act.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleid);
		}
		// 设置标题
		if (!Util.isNull(title)) {
			// The text is set only when the title passes Util.isNull and the title layout holds an
			// R.id.title view.
			TextView t = (TextView) act.findViewById(R.id.title);
			if (t != null) {
				t.setText(title);
				t.setTextSize(20);
			}
		}
	}
}
