/*
 * Runs the action picked in the photo dialog through static NameCard methods: item 0 views the
 * photo at the stored position and item 1 deletes the stored PhotoInfo.
 */
package com.galmeto.meshow.main;

import android.content.DialogInterface;

import com.galmeto.meshow.model.PhotoInfo;

/**
 * 照片操作选择事件监听器
 */
final class PhotoOperationListener implements DialogInterface.OnClickListener {
	
	/**
	 * Gives access to the name card through the long-click listener that built the dialog.
	 */
	private PhotoLongClickListener outer;
	
	/**
	 * 照片在照片列表中的位置
	 */
	private int position;
	
	/**
	 * 照片信息
	 */
	private PhotoInfo photo;
	
	PhotoOperationListener(PhotoLongClickListener outer, int position, PhotoInfo photo) {
		this.outer = outer;
		this.position = position;
		this.photo = photo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
		
		switch (which) {
			case 0: // 查看照片
				NameCard.viewPhoto(outer.nameCard, position);
				break;
			case 1: // 删除照片
				NameCard.deletePhoto(outer.nameCard, photo);
				break;
			default:
				break;
		}
		
	}

}
