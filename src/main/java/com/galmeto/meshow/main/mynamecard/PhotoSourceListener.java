/*
 * Handles the choice made in a photo-source dialog. It dismisses the dialog, then checks for a
 * mounted SD card, a login token and a network connection, in that order. It shows a toast for the
 * first check that fails, and otherwise starts taking or picking a photo.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.DialogInterface;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.MeshowUtils;

final class PhotoSourceListener implements DialogInterface.OnClickListener {
	private MyNameCardEdit edit;

	PhotoSourceListener(MyNameCardEdit edit) {
		this.edit = edit;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// The checks are exclusive, so with no SD card the token and the network are never
		// examined.
		if (!MeshowUtils.isSdCardMounted()) {
			MeshowUtils.showToast(edit, R.string.kk_no_sdcard);
		} else if (UserSession.getInstance().getToken() == null) {
			MeshowUtils.showToast(edit, R.string.kk_login_not_yet);
		} else if (MeshowUtils.getNetworkType(edit) == 0) {
			// no network
			MeshowUtils.showToast(edit, R.string.kk_error_no_network);
		} else {
			// Index 0 takes a photo and index 1 picks one; any other index does nothing.
			switch (which) {
			case 0: // 照相
				MyNameCardEdit.takePhoto(edit);
				break;
			case 1: // 相册
				MyNameCardEdit.pickPhoto(edit);
				break;
			}
		}
	}
}
