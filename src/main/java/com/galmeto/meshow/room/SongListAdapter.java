/*
 * Backs the ChoiceSong list with SongInfo rows. setSongs replaces the adapter's own list and row
 * count and notifies the view. getView fills a recycled row from the song at that position. Each
 * row's button passes the song id to the AdventureCallback through SongOperateClickListener. clear
 * empties the rows and drops the context without notifying; refresh is what notifies.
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
 * Adapter for ChoiceSong activity,
 * adapt song item view of ChoiceSong
 */
public class SongListAdapter extends BaseAdapter {

    private static final String TAG = SongListAdapter.class.getSimpleName();

    private Context context;
    /**
     * Holds its own copy of the song references, so later changes to the caller's list are not
     * seen until setSongs is called again.
     */
    private ArrayList songs;
    /**
     * Row count reported by getCount; only setSongs and clear set it, and both keep it equal to
     * songs.size().
     */
    private int count;
    /**
     * Receives the song id tag of a clicked button; it must be set before any row button is
     * clicked.
     */
    AdventureCallback listener;

    public SongListAdapter(ChoiceSong context) {
        super();
        this.context = context;
        songs = new ArrayList();
    }

    public final void setListener(AdventureCallback callback) {
        listener = callback;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the SongInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holder;
        // Recycled rows carry their SongViewHolder as tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView != null) {
            holder = (SongViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_choice_song_item, null);
            holder = new SongViewHolder();
            holder.operateButton = (Button) convertView.findViewById(R.id.song_operate);
            holder.lastView = (TextView) convertView.findViewById(R.id.last_view);
            holder.singer = (TextView) convertView.findViewById(R.id.song_singer);
            holder.songName = (TextView) convertView.findViewById(R.id.song_name);
            convertView.setTag(holder);
        }

        SongInfo song = (SongInfo) songs.get(position);
        if (song != null) {
            // The literal string "null" counts as empty, so such a field hides its view instead of
            // printing null.
            if (!TextUtils.isEmpty(song.singer) && !song.singer.equals("null")) {
                holder.singer.setText(song.singer);
                holder.singer.setVisibility(View.VISIBLE);
            } else {
                holder.singer.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(song.songName) && !song.songName.equals("null")) {
                holder.songName.setText(song.songName);
                holder.songName.setVisibility(View.VISIBLE);
            } else {
                holder.songName.setVisibility(View.GONE);
            }
            // Without a usable songId, the button's tag and listener are cleared.
            if (!TextUtils.isEmpty(song.songId) && !song.songId.equals("null")) {
                holder.operateButton.setTag(song.songId);
                holder.operateButton.setOnClickListener(new SongOperateClickListener(this));
            } else {
                // Both are cleared because the row may be recycled from a song that had an id, and
                // its old listener would still fire.
                holder.operateButton.setTag(null);
                holder.operateButton.setOnClickListener(null);
            }
        }

        // last line of the list
        if (position == count - 1 && songs.size() > 6) {
            holder.lastView.setVisibility(View.VISIBLE);
        } else {
            holder.lastView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public final void refresh() {
        this.notifyDataSetChanged();
    }

    public final void clear() {
        context = null;
        count = 0;
        if (songs != null) {
            songs.clear();
        }
    }

    public final void setSongs(List songList) {
        // A null list throws at once; an empty one leaves zero rows.
        if (songList == null) {
            throw new NullPointerException("can not add null songList");
        }
        if (songs != null) {
            songs.clear();
        }
        songs.addAll(songList);
        count = songs.size();
        notifyDataSetChanged();
    }
}
