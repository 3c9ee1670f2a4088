package com.galmeto.meshow.main;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * view holder for a card list item
 */
final class CardViewHolder {
    ImageView iconView;
    ImageView statusIcon;
    TextView nameText;
    TextView valueText;

    /**
     * The adapter argument is not kept; callers fill the view fields directly.
     */
    CardViewHolder(PropsAdapter adapter) {}
}
