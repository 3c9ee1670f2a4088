/*
 * Caches a cell's child views in the view's tag: car cells fill the first six fields, and
 * load-more cells fill only progressBar and infoText.
 */
package com.galmeto.meshow.shop;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class CarViewHolder {

	Button buyButton;
	TextView nameView;
	ImageView iconView;
	ImageView thumbView;
	TextView priceView;
	ImageView discountIcon;
	ProgressBar progressBar;
	TextView infoText;
	
	CarViewHolder(CarListAdapter adapter){
		
	}
}
