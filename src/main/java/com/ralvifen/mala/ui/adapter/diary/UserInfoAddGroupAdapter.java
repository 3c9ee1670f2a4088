/*
 * Lists the user's groups in activity_member_item rows, each showing "address | theme" and a
 * picture loaded from its local file path, with a default image when the path is empty or loading
 * returns null.
 */
package com.ralvifen.mala.ui.adapter.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;

/**
 * 我的群组
 * 
 *  
 */
public class UserInfoAddGroupAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context myContext;
	ArrayList<MyGroup> list = new ArrayList<MyGroup>();

	public UserInfoAddGroupAdapter(Context ctx, ArrayList<MyGroup> list) {
		this.myContext = ctx;
		// Keeps the caller's list itself, so getCount reflects the list's current size.
		this.list = list;
		mInflater = LayoutInflater.from(this.myContext);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the MyGroup, so callers must index the list themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_member_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.cpic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyGroup item = list.get(position);
		// An address "A" and a theme "B" display as "A | B".
		holder.name.setText(item.getAddress() + " | " + item.getTheme());
		// 本地
		String head = item.getHead_url_local();
		// Every branch sets an image, so a recycled row never keeps the previous group's picture.
		if (!Util.isNull(head)) {
			Bitmap bm = Util.getLocalPic(head, false, item.getHead_url());
			if (bm == null) {
				holder.pic.setImageResource(R.drawable.qz_xx);
			} else {
				holder.pic.setImageDrawable(new BitmapDrawable(bm));
			}
		} else {
			holder.pic.setImageResource(R.drawable.qz_xx);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views, and it is stored on the row with setTag.
	 */
	private class ViewHolder {
		ImageView pic;
		TextView status;
		TextView name;
	}
}
