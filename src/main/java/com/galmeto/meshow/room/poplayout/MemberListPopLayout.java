/*
 * Shows a vertical list of names, one 30dp row each, anchored top-left at offsets x and y over the
 * parent and 180dp wide. The view is built once, on the first getView, and a tapped row hands its
 * array index to the OnMemberSelectListener. PopLayoutManager reads the offsets each time it shows
 * the window, so setPositionX and setPositionY take effect at the next show.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;

/**
 * The chat target list: one 30dp row per name at the given screen position.
 */
public final class MemberListPopLayout extends PopLayout implements View.OnClickListener {

	private Context context;
	private String[] names;
	private int x, y;
	private OnMemberSelectListener listener;
	private LinearLayout view;

	public MemberListPopLayout(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	public final void setPositionX(int x) {
		this.x = x;
	}

	public final void setPositionY(int y) {
		this.y = y;
	}

	public final void setOnMemberSelectListener(OnMemberSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView() {
		if (view == null) {
			view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			view.setBackgroundResource(R.drawable.kk_pop_bg);
			// Each row's tag is its index in names, the value onClick passes on; at density 2 a
			// row is 60px tall with 16px of left padding.
			for (int i = 0; i < names.length; i++) {
				TextView row = new TextView(context);
				row.setText(names[i]);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding((int) (8 * AppConfig.density), 0, 0, 0);
				row.setTag(i);
				row.setOnClickListener(this);
				view.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, (int) (30 * AppConfig.density));
			}
		}
		return view;
	}

	@Override
	public int getGravity() {
		return Gravity.TOP | Gravity.LEFT;
	}

	@Override
	public int getOffsetX() {
		return x;
	}

	@Override
	public int getOffsetY() {
		return y;
	}

	@Override
	public int getWidth() {
		return (int) (180 * AppConfig.density);
	}

	@Override
	public final void onClick(View v) {
		// With no listener set, taps are ignored; the tag is always the Integer set in getView.
		if (listener != null)
			listener.onMemberSelected((Integer) v.getTag());
	}
}
