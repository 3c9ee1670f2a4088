/*
 * Click handler for photo cells: a cell with no tag is the add-photo cell, and any other cell's
 * tag is a PhotoInfo that is opened for viewing.
 */
package com.galmeto.meshow.main;

import android.view.View;

import com.galmeto.meshow.model.PhotoInfo;

/**
 * 照片列表中的点击事件监听器
 */
final class PhotoClickListener implements View.OnClickListener {

	private NameCard nameCard;
	
	PhotoClickListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final void onClick(View v) {
		String clickMessage = "photo-" + v.getTag() + " click";
		
		if (v.getTag() == null) { // 加号镜头
			NameCard.addPhoto(nameCard);
		} else { // 查看照片
			PhotoInfo photo = (PhotoInfo) v.getTag();
			// Viewing goes by index in the card's current photo list; a photo no longer in that
			// list is ignored.
			int position = nameCard.cardInfo.getPhotoList().indexOf(photo);
			if (position < 0) {
				String errorMessage = "can't find " + photo + " in photoList";
				return;
			}
			String positionMessage = "photo-" + position+ " click";
			NameCard.viewPhoto(nameCard, position);
		}
	}

}
