/*
 * Clearing the key listener in the layout constructor blocks typing, while picks from the
 * completion list still fill the text.
 */
package com.galmeto.meshow.fillmoney;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 只能从下拉列表中选择的文本框：不能输入，点选的项填入文本。
 */
public class DrawDownView extends AutoCompleteTextView {

	public DrawDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeyListener(null);
	}
}
