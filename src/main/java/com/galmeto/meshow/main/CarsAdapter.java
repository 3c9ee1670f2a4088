/*
 * Backs the cars list. UserCars passes each reply's car list to addItems, which appends the cars
 * and refreshes the list, and getView binds each Car to a recycled row through CarViewHolder. The
 * row count comes from a separate count field set in addItems, not from the list itself.
 * Thumbnails load through an ImageLoader that the adapter owns. release must run only after the
 * ListView has dropped the adapter, since it sets items to null.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.shop.Car;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * 座驾列表的适配器
 */
final class CarsAdapter extends BaseAdapter {
	private UserCars cars;
	private Context context;
	private ArrayList items;
	private ImageLoader imageLoader;
	/**
	 * Row count returned by getCount; only addItems updates it.
	 */
	private int count;

	CarsAdapter(UserCars cars, Context c) {
		this.cars = cars;
		this.context = c;
		this.items = new ArrayList();
		// The thumbnail target is 87 by 64 density-independent units, which is 174 by 128 pixels
		// at density 2.0.
		this.imageLoader = new ImageLoader(this.context, (int) (87f * AppConfig.density),
				(int) (64f * AppConfig.density));
	}

	final void addItems(ArrayList list) {
		if (list != null && list.size() != 0) {
			if (this.items.contains(list))
				return;

			this.items.addAll(list);
			this.count = this.items.size();
			this.notifyDataSetChanged();
		}
	}

	final void release() {
		this.context = null;
		this.items.clear();
		this.items = null;
	}

	static void requestProp(int id) {
		HttpService.getInstance().requestUpdateCar(id, -1);
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View cv, ViewGroup arg2) {
		CarViewHolder vh = null;

		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// is stored as the tag; recycled rows reuse that tag.
		if (cv == null) {
			vh = new CarViewHolder(this);
			LayoutInflater inflater = LayoutInflater.from(this.context);
			cv = inflater.inflate(R.layout.kk_my_props_item, null);
			vh.leftTime = (TextView) cv.findViewById(R.id.prop_lefttime);
			vh.thumb = (ImageView) cv.findViewById(R.id.prop_thumb);
			vh.name = (TextView) cv.findViewById(R.id.prop_name);
			vh.price = (TextView) cv.findViewById(R.id.prop_price);
			cv.setTag(vh);
		} else
			vh = (CarViewHolder) cv.getTag();

		Car prop = (Car) this.items.get(position);

		vh.name.setText(prop.name);
		// nowPrice feeds the price text. Zero hides that line.
		if (prop.nowPrice != 0) {
			vh.price.setVisibility(View.VISIBLE);
			vh.price.setText(this.cars.getString(R.string.kk_prop_price,
					prop.nowPrice));
		} else
			vh.price.setVisibility(View.GONE);

		String leftTime = null;
		// -1 and 0 are checked before the day math so that each gets its own text.
		if (prop.leftTime == -1)
			leftTime = this.cars.getString(R.string.kk_prop_lefttime_forever);
		else if (prop.leftTime == 0)
			leftTime = this.cars.getString(R.string.kk_prop_lefttime_none);
		else {
			// leftTime is divided by 86,400,000 milliseconds per day. 172,800,000 gives 2 days,
			// while 3,600,000 gives 0 and falls to the else branch, which still shows 1 day.
			int day = (int) (prop.leftTime / (1000 * 60 * 60 * 24));
			if (day > 0)
				leftTime = this.context.getString(
						R.string.kk_prop_lefttime_day, day);
			else
				leftTime = this.context.getString(
						R.string.kk_prop_lefttime_day, 1);
		}

		vh.leftTime.setText(leftTime);
		this.imageLoader.loadImage(prop.thumb, vh.thumb);

		return cv;
	}

}
