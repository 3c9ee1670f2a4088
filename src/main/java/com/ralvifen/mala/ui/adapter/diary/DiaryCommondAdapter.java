/*
 * Shows the comments on a diary entry, one row per DiaryCommond read by position from an
 * IndexHashMap. Each row has a head picture, the commenter's name, a time and the message, with
 * emoticons drawn as images. Tapping a head opens that commenter's profile. Row views are reused
 * through a ViewHolder kept in the view tag.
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
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.diary.DiaryCommond;
import com.ralvifen.mala.utils.Util;

/**
 * 日记评论adapter: 头像, 名字, 时间, 评论(含表情)
 */
public class DiaryCommondAdapter extends BaseAdapter {
	IndexHashMap list = new IndexHashMap();
	private LayoutInflater mInflater;
	private Context myContext;

	private class ViewHolder {
		ImageView head;
		TextView name;
		TextView insert_time;
		TextView content;
	}

	public DiaryCommondAdapter(Context context, IndexHashMap list) {
		this.myContext = context;
		mInflater = LayoutInflater.from(this.myContext);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.diary_commond_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.insert_time = (TextView) convertView.findViewById(R.id.inserttime);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The comment is final so the click listener below can capture this row's comment.
		final DiaryCommond item = (DiaryCommond) list.get(position);

		// 头像
		Bitmap bm = null;
		if (!Util.isNull(item.getPreview_url_local())) {
			bm = Util.getLocalPic(item.getPreview_url_local(), false, item.getPreview_url());
		}
		// When no picture loads, the default is set, so a reused row never keeps the previous
		// commenter's head.
		if (bm == null) {
			holder.head.setBackgroundResource(R.drawable.friend_normal);
		} else {
			holder.head.setBackgroundDrawable(new BitmapDrawable(bm));
		}
		// A new listener is set on every bind because the head view is reused. It opens the
		// profile of whoever wrote the current row's comment, using a UserFriend that carries only
		// the user id.
		holder.head.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserFriend uf = new UserFriend();
				uf.setUser_id(item.getFrom_id());
				Util.toUserInfo(myContext, uf);
			}
		});

		holder.name.setText(item.getFrom_name());
		// The commenter's name is passed to Util.getTimepre together with the insert time.
		holder.insert_time.setText(Util.getTimepre(item.getInsert_time(), item.getFrom_name()));
		// Emoticon images are drawn at 45 by 45.
		holder.content.setText(Util.replaceWithpic(myContext, item.getMessage(), 45, 45));
		return convertView;
	}
}
