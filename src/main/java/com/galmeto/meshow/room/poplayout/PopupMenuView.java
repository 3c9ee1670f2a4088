package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.meshow.R;

/**
 * The name card's bottom menu for one's own card: camera, album, cancel. The buttons
 * (functionone, functiontwo, functionthree) go to listener.
 */
public class PopupMenuView extends PopLayout {

	public View.OnClickListener listener;
	final Context context;
	View view;

	public PopupMenuView(Context context) {
		this.context = context;
	}

	@Override
	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.kk_namecard_menu, null);
			view.findViewById(R.id.functionone).setOnClickListener(listener);
			view.findViewById(R.id.functiontwo).setOnClickListener(listener);
			view.findViewById(R.id.functionthree).setOnClickListener(listener);
		}
		return view;
	}
}
