/*
 * Holds the views of the header row that shows the post, so a reused view is bound without looking
 * its views up again.
 */
package com.galmeto.meshow.dynamic;

import android.widget.ImageView;
import android.widget.TextView;

final class TopViewHolder {

	ImageView avatarView;
	TextView nameView;
	ImageView qlGradeView;
	ImageView dwGradeView;
	ImageView photoView;
	TextView contentView;
	TextView dateView;
	TextView commentView;
	
}
