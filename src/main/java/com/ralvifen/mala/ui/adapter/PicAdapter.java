/*
 * Fills a grid of nearby people from an IndexHashMap of UserFriend entries, one cell per person
 * with a head picture and a name. Cells are reused through a ViewHolder kept in the view tag.
 */
package com.ralvifen.mala.ui.adapter;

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
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.Util;

/**
 * 附近的人宫格: 每格一个头像和名字; 空的UserFriend只显示默认头像
 */
public class PicAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	IndexHashMap list;

	public PicAdapter(Context myContext, IndexHashMap list) {
		this.mInflater = LayoutInflater.from(myContext);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.surrounding_pic_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every entry must be a UserFriend. The raw map returns Object, so an entry of another
		// type fails this cast.
		UserFriend uf = (UserFriend) list.get(position);
		Bitmap bm = null;
		// 头像已下载到本地才显示, 否则用默认头像
		if (!Util.isNull(uf.getPortrait_url_local()))
			bm = Util.getLocalPic(uf.getPortrait_url_local(), false, uf.getPortrait_url());
		// The picture goes on the view's background. Setting the default when nothing loads keeps
		// a reused cell from showing the previous person.
		if (bm == null)
			holder.head.setBackgroundResource(R.drawable.friend_normal);
		else
			holder.head.setBackgroundDrawable(new BitmapDrawable(bm));
		// The name passes through Util.getUnNull before it is shown.
		holder.name.setText(Util.getUnNull(uf.getName()));
		return convertView;
	}

	private class ViewHolder {
		ImageView head;
		TextView name;
	}
}
