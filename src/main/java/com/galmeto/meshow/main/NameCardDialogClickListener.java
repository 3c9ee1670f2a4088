/*
 * Handles the camera-or-gallery choice dialog. After dismissing it, the handler checks for a
 * mounted SD card, a login token and a network, in that order. It shows a toast and stops at the
 * first check that fails. Otherwise it sets pickPurpose to 2 and opens the camera for item 0 or
 * the gallery for item 1.
 */
package com.galmeto.meshow.main;

import android.content.DialogInterface;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * 选择拍照或相册的对话框点击事件监听器
 */
final class NameCardDialogClickListener implements DialogInterface.OnClickListener {
	
	private NameCard nameCard;
	
	NameCardDialogClickListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		if (!MeshowUtils.isSdCardMounted()) {
			MeshowUtils.showToast(nameCard, R.string.kk_no_sdcard);
			return;
		}

		if (UserSession.getInstance().getToken() == null) {
			MeshowUtils.showToast(nameCard, R.string.kk_login_not_yet);
			return;
		}
		
		// Only a network type of exactly zero counts as offline here.
		if(MeshowUtils.getNetworkType(nameCard) == 0){
			MeshowUtils.showToast(nameCard, R.string.kk_error_no_network);
			return;
		}
		
		// 保存选择的目的
		nameCard.pickPurpose = 2;

		switch (which) {
			case 0: // 选择相机
				NameCard.openCamera(nameCard);
				break;
			case 1: // 选择相册
				NameCard.openGallery(nameCard);
				break;
			default:
				break;
		}

	}

}
