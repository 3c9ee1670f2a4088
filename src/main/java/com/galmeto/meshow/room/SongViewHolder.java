package com.galmeto.meshow.room;

import android.widget.Button;
import android.widget.TextView;

/**
 * Caches the child views of a song item
 */
final class SongViewHolder {

    TextView songName;
    TextView singer;
    /**
     * Footer view, shown only on the last row of a list longer than 6.
     */
    TextView lastView;
    Button operateButton;
}
