/*
 * Shows forum posts from an IndexHashMap as rows with a bracketed category and title, author,
 * publish time and reply and view counts, reusing recycled rows through ViewHolder tags. Titles of
 * posts flagged as having a picture go through Util.getluntantitle to become a Spannable; the rest
 * are set as plain text.
 */
package com.ralvifen.mala.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.LuntanNews;
import com.ralvifen.mala.utils.Util;

public class LuntanNewsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	IndexHashMap list = new IndexHashMap();
	/**
	 * Category names indexed by the post's type, so a type outside 0 to 2 makes the title lookup
	 * throw ArrayIndexOutOfBoundsException.
	 */
	String[] types = { "麻辣杂谈", "麻辣摄影", "绝色美女" };
	private Context myContext;

	public LuntanNewsAdapter(Context context, IndexHashMap data) {
		myContext = context;
		mInflater = LayoutInflater.from(myContext);
		list = data;
	}

	@Override
	public int getCount() {

		return list.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.luntan_newsitem, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.publish_time = (TextView) convertView
					.findViewById(R.id.publish_time);
			holder.reply_view = (TextView) convertView
					.findViewById(R.id.reply_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.color.luntanlistfill);

		// Every entry of the map must be a LuntanNews, or this cast fails.
		final LuntanNews item = (LuntanNews) list.get(position);

		// For example, type 1 with title "X" gives the second category name in brackets followed
		// by "X".
		StringBuffer text = new StringBuffer();
		text.append("[");
		text.append(types[item.getType()]);
		text.append("]");
		text.append(item.getTitle());

		// A haspic value of 0 means plain text; any other value goes through the spannable path.
		if (item.getHaspic() == 0)
			holder.title.setText(text);
		else {
			Spannable ss = Util.getluntantitle(myContext, text.toString());
			holder.title.setText(ss);
		}

		holder.author.setText(item.getAuthor());
		holder.publish_time.setText(item.getPublish_time());
		// Shows replies then views separated by a slash, e.g. 3 replies and 40 views give "3/40".
		holder.reply_view.setText(item.getReply_count() + "/"
				+ item.getView_count());

		int type = item.getType();
		switch (type) {
		case 0:

			break;
		case 1:

			break;
		}

		return convertView;

	}

	private class ViewHolder {
		TextView type, reply_view, title, author, publish_time;
		ImageView haspic;
	}
}
