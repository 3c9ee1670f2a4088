/*
 * List adapter that shows a room's adventure songs, one row per SongInfo, each with a name label
 * and an operate button. setSongs replaces the whole list and refreshes the view, and getView
 * reads rows by position from that copy. A click on a row's button goes through
 * AdventureItemClickListener to the callback set with setListener, carrying the song id stored in
 * the button's tag. clear drops the context and empties the list, and getView inflates from that
 * context, so rows are only drawn while a context is held.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.SongInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间中冒险内容的列表.
 * 
 */
public class AdventureAdapter extends BaseAdapter {

	private static final String TAG = AdventureAdapter.class.getSimpleName();

	/**
	 * Package-visible so AdventureItemClickListener can reach it; it must be set before any row
	 * button is clicked.
	 */
	AdventureCallback listener;

	private Context context;

	/**
	 * The adapter's own copy of the songs, refilled in place by setSongs and emptied by clear.
	 */
	private List songs = new ArrayList();

	/**
	 * Mirrors songs.size() as of the last setSongs or clear, and is what getCount reports.
	 */
	private int count;

	public AdventureAdapter(Context context) {
		super();
		this.context = context;
	}

	public final void setListener(AdventureCallback listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return count;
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
		AdventureViewHolder viewHolder = null;
		// Rows are inflated once and then recycled; the holder kept in the tag avoids repeated
		// view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kk_adventure_item, null);
			viewHolder = new AdventureViewHolder(AdventureAdapter.this);
			viewHolder.operateButton = (Button) convertView
					.findViewById(R.id.adventure_operate);
			viewHolder.lastView = (TextView) convertView
					.findViewById(R.id.last_view);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.adventure_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AdventureViewHolder) convertView.getTag();
		}
		SongInfo song = (SongInfo) songs.get(position);
		if (song != null) {
			// Both an empty name and the literal text "null" hide the label.
			if (!TextUtils.isEmpty(song.songName)
					&& !song.songName.equals("null")) {
				viewHolder.nameText.setText(song.songName);
				viewHolder.nameText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.nameText.setVisibility(View.GONE);
			}
			// The button gets a tag and listener only for a usable id; otherwise both are cleared
			// so a recycled row does not keep the previous song's action.
			if (!TextUtils.isEmpty(song.songId)
					&& !song.songId.equals("null")) {
				viewHolder.operateButton.setTag(song.songId);
				viewHolder.operateButton
						.setOnClickListener(new AdventureItemClickListener(
								AdventureAdapter.this));
			} else {
				viewHolder.operateButton.setTag(null);
				viewHolder.operateButton.setOnClickListener(null);
			}
		}
		// The footer view appears only on the last row and only with more than six songs; e.g.
		// seven songs show it on row 6, six songs never show it.
		if (position == count - 1) {
			if (songs.size() > 6) {
				viewHolder.lastView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.lastView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.lastView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final void clear() {
		context = null;
		count = 0;
		if (songs != null) {
			songs.clear();
		}
	}

	public final void setSongs(List songList) {
		if (songList == null) {
			// A null list is rejected before the current songs are cleared, so a bad call leaves
			// the adapter unchanged.
			throw new NullPointerException("can not add null songList");
		}
		if (songs != null) {
			songs.clear();
		}
		songs.addAll(songList);
		// count is updated before notifyDataSetChanged so the list asks for the new number of
		// rows.
		count = songs.size();
		String countInfo = "setSongList count==" + count;
		notifyDataSetChanged();
	}

}
