/*
 * Lists nearby users, held as UserFriend entries of an IndexHashMap, and reuses rows through
 * ViewHolder tags. Each row shows the head picture, name, an age badge styled by sex, distance, a
 * relative time and the signature. While the scrolling flag set through setScrolling is true,
 * getView skips decoding local head pictures and shows the default head. When showtype is true, an
 * icon chosen by the user's relation source is shown.
 */
package com.ralvifen.mala.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.Util;

public class SurroundAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	IndexHashMap list = new IndexHashMap();

	/**
	 * Fixed at construction; when false, getView leaves the relation icon's visibility untouched.
	 */
	boolean showtype;
    boolean scrolling;
    
	private Context myContext;
	private int selectedPosition = -1;

	public SurroundAdapter(Context myContext, IndexHashMap list, boolean showtype) {
		this.myContext=myContext;
		this.mInflater = LayoutInflater.from(this.myContext);
		this.list = list;
		this.showtype=showtype;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the stored element itself.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.surrounding_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (TextView) convertView.findViewById(R.id.sex);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.pretime = (TextView) convertView.findViewById(R.id.pretime);
			holder.signature = (TextView) convertView
					.findViewById(R.id.signature);
			holder.friendtype=(ImageView)convertView.findViewById(R.id.friendtype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every entry must be a UserFriend for this cast to succeed.
		UserFriend uf = (UserFriend) list.get(position);
		String head = uf.getPortrait_url_local();
		// A picture is decoded from disk only when a local path exists and the list is not
		// scrolling; a null bitmap or either condition failing gives the default head.
		if (!Util.isNull(head)&&!scrolling) {
			Bitmap bm = Util.getLocalPic(head, false, uf.getPortrait_url());
			if (bm == null) {
				holder.head.setBackgroundResource(R.drawable.friend_normal);
			} else {
				holder.head.setBackgroundDrawable(new BitmapDrawable(bm));
			}
		} else {
			holder.head.setBackgroundResource(R.drawable.friend_normal);
		}
		holder.name.setText(uf.getName());
		int sex = uf.getSex();
		// The sex view's text is the age computed from the birthday, and the sex only picks its
		// background and icon.
		holder.sex.setText(String.valueOf(Util.getAge(uf.getBirthday())));
		// A sex of 1 takes the female background; 0 or any other value takes the male background.
		if (sex == 1) {// 女
			holder.sex.setBackgroundResource(R.drawable.female_backgroud);
			Drawable drawable = myContext.getResources().getDrawable(
					R.drawable.male);
			holder.sex.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
		} else {// 男
			holder.sex.setBackgroundResource(R.drawable.male_backgroud);
			Drawable drawable = myContext.getResources().getDrawable(
					R.drawable.female);
			holder.sex.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
		}
		holder.distance.setText(uf.getPlace_distance());
		// The relative time comes from Util.getTimepre, given the place time and the user's name.
		holder.pretime.setText(Util.getTimepre(uf.getPlace_time(),uf.getName()));
		holder.signature.setText(uf.getSignature());
		if(showtype)
		{
			// Relation sources 1, 11 and 12 each show their own icon; any other source hides it.
			switch(uf.getRelation_source())
			{
			case 1:
				holder.friendtype.setVisibility(View.VISIBLE);
				holder.friendtype.setImageResource(R.drawable.icon);
				break;
			case 11:
				holder.friendtype.setVisibility(View.VISIBLE);
				holder.friendtype.setImageResource(R.drawable.icon_xl);
				break;
			case 12:
				holder.friendtype.setVisibility(View.VISIBLE);
				holder.friendtype.setImageResource(R.drawable.icon_tx);
				break;
			default:
				holder.friendtype.setVisibility(View.GONE);
				break;
			}
		}
		return convertView;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	private class ViewHolder {
		ImageView head,friendtype;
		TextView distance, name, sex, pretime, signature;
	}

	public Context getMyContext() {
		return myContext;
	}

	/**
	 * A new context affects later resource lookups in getView, but the inflater stays bound to the
	 * constructor's context.
	 */
	public void setMyContext(Context myContext) {
		this.myContext = myContext;
	}
}
