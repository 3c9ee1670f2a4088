/*
 * Lists places by name so the user can pick a location. It reads Place entries by position from an
 * IndexHashMap, and rows are inflated once and then reused.
 */
package com.ralvifen.mala.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Place;

/**
 * 地点列表(建圈子时选择地点)
 */
public class ArrayAdapter extends BaseAdapter {
	IndexHashMap list = new IndexHashMap();
	private LayoutInflater mInflater;
	private Context myContext;

	// showtype: 调用处为false, 行里只显示地名
	public ArrayAdapter(Context context, IndexHashMap list, boolean showtype) {
		this.myContext = context;
		mInflater = LayoutInflater.from(this.myContext);
		// The caller's map replaces the empty one from the field initializer, so later changes to
		// it show after notifyDataSetChanged.
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.place_item, null);
		}
		// Every entry must be a Place, or this cast throws.
		Place item = (Place) list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
		return convertView;
	}
}
