/*
 * Holds the views of one comment row; contentView and loadingMoreLayout are swapped in turn so the
 * same layout also serves as the load-more footer.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ReplyViewHolder {
	
	ImageView avatarView;
	TextView nameView;
	ImageView gradeView;
	TextView replyView;
	ImageView replyButton;
	
	View contentView;
	View loadingMoreLayout;
	TextView loadingInfo;
	ProgressBar loadingProgress;

}
