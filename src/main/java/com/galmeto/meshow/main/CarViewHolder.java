/*
 * Caches one list row's four child views so that CarsAdapter.getView skips repeated findViewById
 * lookups.
 */
package com.galmeto.meshow.main;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView的holder
 */
final class CarViewHolder {
	TextView price;
	TextView leftTime;
	TextView name;
	ImageView thumb;

	CarViewHolder(CarsAdapter adapter) {
	}
}
