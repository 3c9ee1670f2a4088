/*
 * Holds one task row's child views; TaskAdapter stores it as the row's tag.
 */
package com.galmeto.meshow.task;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class TaskViewHolder {
	ImageView arrowImage;
	TextView contextText;
	TextView goldText;
	TextView completeText;
	Button getMoneyButton;
	TextView lastText;
}
