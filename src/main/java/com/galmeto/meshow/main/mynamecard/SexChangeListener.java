/*
 * Confirms a sex choice from a dialog: copies draftSex into draftUser, updates the sex icon and
 * label, reloads the draft avatar, then dismisses the dialog.
 */
package com.galmeto.meshow.main.mynamecard;

import android.app.Dialog;
import android.view.View;

import com.galmeto.meshow.R;

final class SexChangeListener implements View.OnClickListener {
	private MyNameCardEdit edit;
	private Dialog dialog;

	SexChangeListener(MyNameCardEdit edit, Dialog dialog) {
		this.edit = edit;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		edit.draftUser.setSex(edit.draftSex);
		// A draftSex of 1 selects the man icon and text; any other value selects the women icon
		// and woman text.
		int resSex = edit.draftSex == 1 ? R.drawable.kk_sex_icon_man
				: R.drawable.kk_sex_icon_women;
		edit.sexIcon.setImageResource(resSex);
		int sexText = edit.draftSex == 1 ? R.string.kk_sex_man
				: R.string.kk_sex_woman;
		edit.sexText.setText(sexText);
		MyNameCardEdit.loadDraftAvatar(edit, true);
		dialog.dismiss();
	}
}
