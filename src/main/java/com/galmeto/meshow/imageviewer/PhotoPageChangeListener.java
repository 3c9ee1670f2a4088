/*
 * Frees the bitmap two pages behind the direction of travel, then loads the new page and records
 * it as current.
 */
package com.galmeto.meshow.imageviewer;

final class PhotoPageChangeListener implements OnPageChangeListener {
	private PhotoViewer viewer;

	PhotoPageChangeListener(PhotoViewer viewer) {
        this.viewer = viewer;
    }

	@Override
	public final void onPageSelected(int from, int to) {
		String log = "onPageSelected:" + from + "->" + to;
		if (to != viewer.curPhotoIdx) {
			int pageCount = viewer.photos.size();
			// With more than three pages, moving 4→5 releases page 2, and moving 4→3 releases page
			// 6 if it exists.
			if (pageCount > 3) {
				if (to > from) {
					if (from - 2 >= 0) {
						viewer.releaseItem(from - 2);
					}
				} else if (to < from) {
					if (from + 2 < pageCount) {
						viewer.releaseItem(from + 2);
					}
				}
			}
			viewer.updateItem(to);
			viewer.curPhotoIdx = to;
		}
	}
}
