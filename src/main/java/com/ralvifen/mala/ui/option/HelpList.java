/*
 * Lists the help questions and opens HelpDetail for the tapped one. The row position becomes a
 * string "id" extra, which HelpDetail turns back into an index into its answer array, so that
 * array must line up with mTitles entry for entry. EfficientAdapter inflates help_item rows,
 * caches each row's TextView in a ViewHolder tag, and picks a top, middle or bottom background by
 * position.
 */
package com.ralvifen.mala.ui.option;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;

public class HelpList extends BaseActivity {
	ListView list;
	EfficientAdapter adp;
	/**
	 * Static so the static EfficientAdapter can read it without an activity reference; getCount
	 * and the bottom-row check both follow its length.
	 */
	private static final String mTitles[] = new String[] {
			"1、如何删除与单个人的聊天记录？",
			"2、遇到不良用户，如何举报？",
			"3、如何找到活跃的用户聊天？",
			"4、收不到麻辣好友的消息提示？",
			"5、找不到附近的用户？",
			"6、和好友还能发送什么？",
			"7、如何查找更早前的聊天记录呢？",
			"8、如何更换用户头像？",
			"9、如何创建圈子？",
			"10、如何退出圈子",
			"11、如何发布圈子活动"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("使用帮助", this, -1,
				R.layout.help);
		list = (ListView) findViewById(R.id.hlist);
		adp = new EfficientAdapter(this);
		list.setDivider(getResources().getDrawable(R.color.transparent));
		list.setAdapter(adp);
		list.setScrollingCacheEnabled(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Bundle bd = new Bundle();
				// Position 0 sends "0", which HelpDetail maps back to mDialogue[0], the answer to
				// question "1、".
				bd.putString("id", pos + "");
				Intent it = new Intent(HelpList.this, HelpDetail.class);
				it.putExtras(bd);
				startActivity(it);
			}
		});
	}

	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflating only when no recycled view is given and reusing the tagged ViewHolder
			// otherwise avoids calling findViewById for every row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.help_item, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(mTitles[position]);
			// The background is set on every call because a recycled row may still carry another
			// position's drawable. With 11 titles, row 0 gets wzdt_s, row 10 gets wzdt_x, and rows
			// 1 to 9 get wzdt_z.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.wzdt_s);
			} else if (position == mTitles.length - 1) {
				convertView.setBackgroundResource(R.drawable.wzdt_x);
			} else {
				convertView.setBackgroundResource(R.drawable.wzdt_z);
			}
			return convertView;
		}

		static class ViewHolder {
			TextView text;
		}
	}
}
