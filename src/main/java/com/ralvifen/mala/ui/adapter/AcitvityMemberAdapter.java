/*
 * Binds a list of group members to rows that show each member's name and a small local avatar. The
 * adapter reads the caller's list directly, so changes to it show after notifyDataSetChanged. Row
 * views are reused through a ViewHolder kept in the view tag.
 */
package com.ralvifen.mala.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.group.GroupMember;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;

/**
 * 圈子活动的参加成员: 头像和名字
 */
public class AcitvityMemberAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context myContext;
	ArrayList<GroupMember> list = new ArrayList<GroupMember>();

	public AcitvityMemberAdapter(Context ctx, ArrayList<GroupMember> list) {
		this.myContext = ctx;
		// Replaces the empty list from the field initializer; the reference is kept, not copied.
		this.list = list;
		mInflater = LayoutInflater.from(this.myContext);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_member_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.cpic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupMember item = list.get(position);
		holder.name.setText(item.getUser_name());
		// 本地头像, 没有时用默认头像
		Bitmap bm = Util.isNull(item.getUrl_local()) ? null : Util.getLocalPic(item.getUrl_local(), 50, 50);
		if (bm == null) {
			holder.pic.setImageResource(R.drawable.friend_normal);
		} else {
			holder.pic.setImageBitmap(bm);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView pic;
		TextView name;
	}
}
