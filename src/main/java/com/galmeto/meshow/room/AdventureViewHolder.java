/*
 * Holds one adventure row's views so AdventureAdapter finds them once per inflated row; the
 * adapter argument is not kept.
 */
package com.galmeto.meshow.room;

import android.widget.Button;
import android.widget.TextView;

/**
 * 冒险中的某项.
 * 
 */
final class AdventureViewHolder {

	/**
	 * 名称
	 */
	TextView nameText;

	/**
	 * 是最后一个时所用的视图.
	 */
	TextView lastView;

	/**
	 * 操作按钮
	 */
	Button operateButton;

	AdventureViewHolder(AdventureAdapter adapter) {
	}
}
