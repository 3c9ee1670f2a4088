/*
 * Shows the forum sections as a grid. Each cell has a name from the luntan_array string resource,
 * with its icon drawn above it.
 */
package com.ralvifen.mala.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvifen.mala.R;

/**
 * 论坛版块宫格: 9个版块, 顺序与Luntan_main的urls一致
 */
public class LuntanAdapter extends BaseAdapter {
	private Context myContext;
	private String[] names;
	private int[] pics = { R.drawable.luntan_1, R.drawable.luntan_2, R.drawable.luntan_3,
			R.drawable.luntan_4, R.drawable.luntan_5, R.drawable.luntan_6, R.drawable.luntan_7,
			R.drawable.luntan_8, R.drawable.luntan_9 };

	public LuntanAdapter(Context context) {
		myContext = context;
		names = myContext.getResources().getStringArray(R.array.luntan_array);
	}

	@Override
	public int getCount() {
		// The count comes from the nine icons. The string array must therefore hold at least nine
		// names, or getView throws for the missing positions.
		return pics.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position, which a caller can use as the section index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(myContext).inflate(R.layout.luntan_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		tv.setText(names[position]);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, pics[position], 0, 0);
		return convertView;
	}
}
