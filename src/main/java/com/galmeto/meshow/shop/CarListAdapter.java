/*
 * Feeds a three-column car list that loads page by page. loadNextPage asks for page loadedPages +
 * 1. appendCars adds each accepted page to cars, advances loadedPages and sets itemCount. While
 * pages remain, itemCount pads the last data row and adds one extra row whose middle cell is the
 * load-more indicator. When getView binds that indicator it requests the next page, guarded by
 * loadingMore until appendCars clears it, and loadFailed makes the indicator show a failure text
 * once.
 */
package com.galmeto.meshow.shop;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;

import java.util.ArrayList;

final class CarListAdapter extends BaseAdapter {

	ArrayList cars = new ArrayList();

	private int loadedPages;
	private boolean loadingMore;
	private int totalPages;
	/**
	 * Number of positions reported to the list, including blank padding cells and the indicator
	 * row; it stays 0 until the first page is appended.
	 */
	private int itemCount;
	private boolean loadFailed;
	Context context;

	final CarShop shop;

	CarListAdapter(CarShop shop, Context context) {
		this.shop = shop;
		this.context = context;
		if (MeshowUtils.getNetworkType(this.context) > 0) {
			loadNextPage();
		}
	}

	/**
	 * Subtracts nowPrice from the session balance once for each car whose id equals the argument.
	 */
	final void adjustBalance(int position) {
		for (Car car : (ArrayList<Car>) cars) {
			if (car.id == position) {
				// Clamped at zero. For example, a balance of 500 and a nowPrice of 800 give 0, not
				// -300.
				int t = (int) (UserSession.getInstance().getMoney() - car.nowPrice);
				if (t < 0) {
					t = 0;
				}
				UserSession.getInstance().setMoney(t);
			}
		}
	}
	
	/**
	 * Call only when the adapter is no longer shown: cars is left null and the shop's reference to
	 * this adapter is cleared.
	 */
	final void release(){
		this.context = null;
		cars.clear();
		cars = null;
		shop.setCarAdapter(null);
	}

	/**
	 * Without a network nothing is sent and loadedPages stays put, so the same page is asked for
	 * on the next call.
	 */
	public final void loadNextPage() {
		if (MeshowUtils.getNetworkType(this.shop) > 0) {
			this.loadFailed = false;
			HttpService.getInstance().requestBuyCar(loadedPages + 1);
		}
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		// Rows that hold any car are type 0 and later rows are type 1. With 7 cars, positions 0 to
		// 8 are type 0 and positions 9 and up are type 1.
		int i = position / 3;
		int n = (int) Math.ceil(cars.size() / 3.0);
		if (i < 0 || i >= n) {
			return 1;
		}
		return 0;
	}

	@Override
	public final int getCount() {
		return itemCount;
	}

	public final void appendCars(ArrayList newCars, int pages) {
		// A page counts only if it is non-empty and not already wholly contained in cars, so a
		// repeated response does not advance loadedPages.
		if (newCars != null && newCars.size() > 0 && !cars.containsAll(newCars)) {
			// totalPages comes from the first accepted page and is not changed afterwards.
			if (totalPages == 0) {
				totalPages = pages;
			}
			debug("appendCar->" + newCars.size());
			loadedPages++;
			cars.addAll(newCars);
			int c = cars.size();
			debug("page:" + loadedPages + "/" + totalPages);
			// With pages left, the count pads to a full row and adds a row for the indicator: 7
			// cars give 7 + 2 + 3 = 12, and 6 cars give 6 + 3 = 9.
			if (loadedPages < totalPages) {
				int m = c % 3;
				debug("m=" + m);
				// 如果最后一行是满行数据
				if (0 == m) {
					this.itemCount = c + 3;
				} else {
					// 数据数量 + 当前行剩余空余空位 + 一行显示loading more
					this.itemCount = c + (3 - m) + 3;
				}
				debug("mCount = " + this.itemCount);
			} else {
				this.itemCount = c;
			}
		} else {
			debug("appendCar->fail");
			this.loadFailed = true;
			// The count is trimmed to the cars alone only when all pages are loaded; otherwise the
			// indicator row stays so it can show the failure.
			if (loadedPages >= totalPages) {
				this.itemCount = cars.size();
			}
		}
		this.loadingMore = false;
		notifyDataSetChanged();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		CarViewHolder viewHolder = null;
		int type = getItemViewType(position);
		debug("xxxxxx getView" + position + "->type:" + type);
		// The list recycles a view only into a position of the same type, because getViewTypeCount
		// returns 2, so a reused holder matches its layout.
		if (convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_shop_car_item, null);
				viewHolder = new CarViewHolder(this);
				viewHolder.buyButton = (Button) convertView.findViewById(R.id.buy);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.car_name);
				viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.car_thumb);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.car_icon);
				viewHolder.priceView = (TextView) convertView.findViewById(R.id.car_price);
				viewHolder.discountIcon = (ImageView) convertView.findViewById(R.id.discount_icon);
				viewHolder.buyButton.setOnClickListener(new BuyClickListener(this));
			} else if (type == 1) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_carshop_list_loadmore, null);
				viewHolder = new CarViewHolder(this);
				viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
				viewHolder.infoText = (TextView) convertView.findViewById(R.id.loading_more_info);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CarViewHolder) convertView.getTag();
		}
		if (type == 1) { //TYPE_LOADMORE
			int size = cars.size();
			debug("TYPE_LOADMORE:position=" + position + ",size=" + size);
			if (position >= size) {
				// With 7 cars the indicator is position 7 + 2 + 1 = 10, and with 6 cars it is 6 +
				// 1 = 7; the other cells of that row are hidden.
				int m = size % 3;
				debug("m=" + m);
				// the loading item sits in the middle column of the last row
				if (position == size + (3 - m) + 1 || (0 == m && position == size + 1)) {
					convertView.setVisibility(View.VISIBLE);
					debug("loading more item->" + position);
					if (loadFailed) {
						// The failure text shows once; clearing the flag makes the next bind of
						// this cell show loading and request again.
						loadFailed = false;
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.infoText.setVisibility(View.VISIBLE);
						viewHolder.infoText.setText(R.string.kk_load_failed);
					} else {
						viewHolder.progressBar.setVisibility(View.VISIBLE);
						viewHolder.infoText.setVisibility(View.VISIBLE);
						viewHolder.infoText.setText(R.string.kk_loading);
						// loadingMore stops repeated binds of the same cell from sending duplicate
						// page requests.
						if (!loadingMore && MeshowUtils.getNetworkType(shop) > 0) {
							loadingMore = true;
							debug("getNextCars->" + loadedPages);
							loadNextPage();
						}
					}
				} else {
					convertView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			viewHolder.buyButton.setTag(position);
			if (position >= 0 && position < cars.size()) {
				convertView.setVisibility(View.VISIBLE);
				Car car = (Car) cars.get(position);
				debug("xxxxxxx " + position + "===>" + car);
				viewHolder.nameView.setText(car.name);
				viewHolder.priceView.setText(car.nowPrice + shop.getString(R.string.kk_money));
				// The shown price is nowPrice. The discount icon appears whenever it differs
				// from price.
				if (car.nowPrice != car.price) {
					viewHolder.discountIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.discountIcon.setVisibility(View.GONE);
				}
				shop.imageLoader.loadImage(car.iconUrl, viewHolder.iconView);
				shop.imageLoader.loadImage(car.thumb, viewHolder.thumbView);
			} else {
				// Padding cells past the final car in the last data row are kept but hidden.
				convertView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private void debug(String debug) {
		Log.d(shop.tag, debug);
	}
}
