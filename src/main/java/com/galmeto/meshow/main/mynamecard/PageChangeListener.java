package com.galmeto.meshow.main.mynamecard;

/**
 * Told when BitmapCache drops the bitmap of an item, so the item can show its default image.
 */
interface PageChangeListener {

	void onPageSelected(int idx);
}
