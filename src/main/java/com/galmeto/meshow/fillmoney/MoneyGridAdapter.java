/*
 * Wraps SimpleAdapter for the amount grid and keeps the state fields its listeners share. Each
 * row's text view gets a MoneyItemTouchListener as it is drawn. The custom-amount box, when one is
 * given, gets a TouchResetListener and a MoneyTextWatcher once, at construction.
 */
package com.galmeto.meshow.fillmoney;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 *<p> 金额栅格的适配器：被触摸的金额项显示为选中，手动改写自定义金额时还原。
 *<p> 监听器直接读写这里的状态字段。
 */
public final class MoneyGridAdapter extends SimpleAdapter {

	/** 输入框的改动是否由点选金额项引起 */
	boolean itemTouched;
	/** 当前选中的金额项 */
	TextView selectedView;
	Context context;
	/** 改动前的自定义金额 */
	String previousText = "";
	/** 自定义金额输入框，可为 null */
	EditText customEdit;
	/** 与栅格各项对应的金额 */
	String[] values;

	private int textId;

	public MoneyGridAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			EditText customEdit, String[] values) {
		super(context, data, resource, from, to);
		this.context = context;
		this.customEdit = customEdit;
		this.values = values;
		// Only the first target view id is kept, and getView finds that view in every row.
		this.textId = to[0];
		if (customEdit != null) {
			customEdit.setOnTouchListener(new TouchResetListener(this));
			customEdit.addTextChangedListener(new MoneyTextWatcher(this));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView) view.findViewById(textId);
		// A fresh listener is attached on every getView call, recycled rows included, so it points
		// at this row's text view.
		textView.setOnTouchListener(new MoneyItemTouchListener(this, textView));
		return view;
	}
}
