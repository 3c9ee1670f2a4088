/*
 * Callback that receives the previous and new page index.
 */
package com.galmeto.meshow.imageviewer;

public interface OnPageChangeListener {
	void onPageSelected(int from, int to);
}
