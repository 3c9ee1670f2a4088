/*
 * Holds the views of one fans row; the holder is stored in the row's tag so recycled rows skip
 * findViewById.
 */
package com.galmeto.meshow.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class FansViewHolder {
    ImageView   avatarView;
    ImageView   levelView;
    ImageView   arrowView;
    TextView    nameView;
    TextView    luckIdView;
	ImageView   rLevelView;

	
	View loadingMoreLayout; //load more
	ProgressBar loadingProgress;
	TextView loadingInfo;

	FansViewHolder(FansAdapter adapter) {
	}
   
}
