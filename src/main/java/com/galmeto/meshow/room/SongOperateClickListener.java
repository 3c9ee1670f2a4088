/*
 * Shared by the row buttons of SongListAdapter; it reads the song id that getView put in the
 * button's tag and hands it to the adapter's callback.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class SongOperateClickListener implements View.OnClickListener {

    private SongListAdapter adapter;

    SongOperateClickListener(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        adapter.listener.onItemClick(v.getTag().toString());
    }
}
