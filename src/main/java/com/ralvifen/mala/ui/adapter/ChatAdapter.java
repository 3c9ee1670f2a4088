/*
 * Builds one row per chat session from a TalkSession list that the caller shares. Each row shows a
 * head picture, a title, the last message, its time and an unread badge. The title and head come
 * from the linked friend first, then the linked group, then a fixed name for talk type 3. If none
 * of these gives a title, the row uses the session's own name, or its target id when that name is
 * missing too.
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
import com.ralvifen.mala.ui.common.TalkSession;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;

/**
 * 会话列表: 头像, 名字, 最后一条消息和时间, 未读数
 */
public class ChatAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<TalkSession> chatlist;

	public ChatAdapter(Context context, ArrayList<TalkSession> chatlist) {
		mInflater = LayoutInflater.from(context);
		this.chatlist = chatlist;
	}

	@Override
	public int getCount() {
		return chatlist.size();
	}

	@Override
	public Object getItem(int position) {
		return chatlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.chat_item, null);
		ImageView head = (ImageView) convertView.findViewById(R.id.head);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView unread = (TextView) convertView.findViewById(R.id.unread);

		TalkSession ts = chatlist.get(position);
		String title = ts.getName();
		Bitmap bm = null;
		UserFriend uf = ts.getFriend();
		MyGroup group = ts.getMygroup();
		// 单聊取好友资料, 群聊取圈子资料; 圈子助手的会话名是最后的发送者, 标题用助手名
		if (uf != null) {
			if (!Util.isNull(uf.getName()))
				title = uf.getName();
			if (!Util.isNull(uf.getPortrait_url_local()))
				bm = Util.getLocalPic(uf.getPortrait_url_local(), false, uf.getPortrait_url());
		} else if (group != null) {
			if (!Util.isNull(group.getTheme()))
				title = group.getTheme();
			if (!Util.isNull(group.getHead_url_local()))
				bm = Util.getLocalPic(group.getHead_url_local(), false, group.getHead_url());
		} else if (ts.getTalk_type() == 3) {
			title = "圈子助手";
		}
		// Both branches set the image, so a reused row never keeps the previous session's head.
		if (bm != null)
			head.setImageBitmap(bm);
		else
			head.setImageResource(R.drawable.friend_normal);
		// Example: a friend session where neither the friend nor the session has a name shows
		// getTo_id().
		name.setText(Util.isNull(title) ? ts.getTo_id() : title);
		content.setText(ts.getLast_content());
		time.setText(ts.getLast_time());
		// For zero unread the badge is hidden explicitly, because a reused row may still show an
		// old count.
		if (ts.getUnread() > 0) {
			unread.setText("" + ts.getUnread());
			unread.setVisibility(View.VISIBLE);
		} else {
			unread.setVisibility(View.GONE);
		}
		return convertView;
	}
}
