/*
 * Reads a search keyword and opens QueryGroupList with it in the "keyword" extra, or shows a
 * prompt when Util.isNull rejects the input. The left button closes the screen and the right
 * button is hidden.
 */
package com.ralvifen.mala.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Util;

public class SearchGroup extends BaseActivity implements View.OnClickListener {
	EditText id_et;
	Button submitbt;
	Button left_tv;
	Button right_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("搜圈子", this, R.layout.common_bt_left_right_title,
				R.layout.searchgroup);
		id_et = (EditText) findViewById(R.id.id);
		submitbt = (Button) findViewById(R.id.submit);
		submitbt.setOnClickListener(this);
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("返回");
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.submit:
			String id = id_et.getText().toString();
			if (!Util.isNull(id)) {
				Intent intent = new Intent(SearchGroup.this,
						QueryGroupList.class);
				Bundle bd = new Bundle();
				// The key must match the one QueryGroupList reads in onCreate; otherwise its
				// keyword stays null.
				bd.putString("keyword", id);
				intent.putExtras(bd);
				startActivity(intent);
			} else {
				Util.unConfirmMsg(this, "请输入搜索内容");
			}
			break;
		}
	}
}
