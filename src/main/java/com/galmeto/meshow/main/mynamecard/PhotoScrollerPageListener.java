/*
 * Shows the default photo for each newly selected page.
 */
package com.galmeto.meshow.main.mynamecard;

final class PhotoScrollerPageListener implements PageChangeListener {
	private PhotoScroller scroller;

	PhotoScrollerPageListener(PhotoScroller scroller) {
		this.scroller = scroller;
	}

	@Override
	public final void onPageSelected(int newPage) {
		// When hasAddButton is set, the page equal to photos.size() is skipped; e.g. with 3
		// photos, page 3 gets no showDefaultPhoto call.
		if (!scroller.hasAddButton || newPage != scroller.photos.size()) {
			PhotoScroller.showDefaultPhoto(scroller, newPage);
		}
	}
}
