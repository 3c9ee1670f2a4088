/*
 * Shows imported third-party friends, one row each with a head picture, name and description, read
 * by position from an IndexHashMap. Rows are inflated once and reused, but the child views are
 * looked up again on every bind.
 */
package com.ralvifen.mala.ui.adapter;

import android.app.Dialog;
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
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.login.ThirdpartyUserInfo;
import com.ralvifen.mala.utils.Util;

/**
 * 导入的微博好友列表: 头像, 名字, 简介. 点一行邀请由 ThirdpartyFriend 处理
 */
public class AddFriendAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	IndexHashMap list;

	public AddFriendAdapter(Context ctx, IndexHashMap list, Dialog dialog, int thirdparty_id,
			String uid, String access_token, String expires_in) {
		this.mInflater = LayoutInflater.from(ctx);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.addfriend_item, null);
		ImageView head = (ImageView) convertView.findViewById(R.id.head);
		// Every entry must be a ThirdpartyUserInfo. The raw IndexHashMap returns Object, so an
		// entry of any other type fails this cast.
		ThirdpartyUserInfo item = (ThirdpartyUserInfo) list.get(position);
		// The picture is set as the view's background, not its image. When nothing loads, the
		// default is set so that a reused row does not keep the previous person's head.
		Bitmap bm = Util.getLocalPic(item.getHead_local(), false, item.getHead());
		if (bm == null)
			head.setBackgroundResource(R.drawable.friend_normal);
		else
			head.setBackgroundDrawable(new BitmapDrawable(bm));
		((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.description)).setText(Util.getUnNull(item.getDescription()));
		return convertView;
	}
}
