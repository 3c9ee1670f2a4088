/*
 * Supplies emoticon pictures, one per entry of the emo_code_array string resource. Each entry,
 * stripped of its first and last characters, is looked up as a drawable name in the app's package.
 * getView shows that drawable in a recycled row, and getcheckedImageIDPostion returns the same
 * resource id for a position.
 */
package com.ralvifen.mala.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvifen.mala.R;

public class ImageAdapter extends BaseAdapter {
	private Context myContext;

	private String []codes;
	public ImageAdapter(Context context) {
		myContext = context;
		codes=myContext.getResources().getStringArray(R.array.emo_code_array);
	}

	@Override
	public int getCount() {
		return codes.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contertView, ViewGroup parent) {
		String pn=myContext.getPackageName();
		Holder holder;

		if (contertView == null) {
			holder = new Holder();
			contertView = LayoutInflater.from(myContext).inflate(
					R.layout.citem, null);
			holder.pic = (ImageView) contertView.findViewById(R.id.citem_pic);
			contertView.setTag(holder);
		}else {
			holder = (Holder) contertView.getTag();
		}
		// An entry of length n keeps characters 1 to n-2; getIdentifier returns 0 when no drawable
		// has that name.
		int resId = this.myContext.getResources().getIdentifier(codes[position].substring(1, codes[position].length()-1),"drawable", pn);
		holder.pic.setImageResource(resId);
		
		return contertView;
	}
	public Integer getcheckedImageIDPostion(int position){
		String pn=myContext.getPackageName();
		return this.myContext.getResources().getIdentifier(codes[position].substring(1, codes[position].length()-1),"drawable", pn);
	}

	private final class Holder {
		private ImageView pic;
	}
}
