/*
 * Turns a tap in the emoticon grid into onEmoSelected, passing the asset file name the adapter
 * lists at the tapped position.
 */
package com.galmeto.meshow.room;

import android.view.View;
import android.widget.AdapterView;

final class EmoItemClickListener implements AdapterView.OnItemClickListener {
    private RoomEmoView emoView;

    EmoItemClickListener(RoomEmoView view) {
        emoView = view;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View arg1, int pos,
                            long position) {
        String emoFile = emoView.adapter.getEmoFile(pos);
        // A tap that maps to no file, or that happens while no listener is set, does nothing.
        if (emoFile != null && emoView.emoClickListener != null) {
            emoView.emoClickListener.onEmoSelected(emoFile);
        }
    }
}
