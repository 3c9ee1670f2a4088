/*
 * Checks a nickname typed into a dialog before copying it to the edit screen. Empty names, names
 * under three characters, names that match the reserved pattern or contain filtered words, and
 * names flagged by containsEnoughDigits each get a toast and stop the update.
 */
package com.galmeto.meshow.main.mynamecard;

import alex.zhrenjie04.wordfilter.WordFilterUtil;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.IOException;

final class NameConfirmListener implements DialogInterface.OnClickListener {

	private EditText input;
	private MyNameCardEdit edit;

	NameConfirmListener(MyNameCardEdit edit, EditText et) {
		this.edit = edit;
		this.input = et;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// Lowercased here, so every check and the shown nickname use lowercase, while draftUser
		// later gets the typed casing.
		String name = input.getText().toString().toLowerCase();
		if (name == null || "".equals(name.trim())) {
			MeshowUtils.showToast(edit, R.string.kk_name_cant_null);
			dialog.dismiss();
			return;
		}

		int nameLength = name.trim().length();
		if(nameLength< 3){
			 MeshowUtils.showToast(edit,edit.getString(R.string.kk_nick_name_length_min_tip,3));
			 return;
		}
		final char substitute = '*';
		// The word dictionary loads from the app assets on first use; if reading fails, the error
		// is only printed and filtering still runs.
		if(!WordFilterUtil.isInited()){
			try {
				WordFilterUtil.init(edit.getAssets().open("kktv/words.dict"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String bw = WordFilterUtil.filterText(name, substitute).getBadWords();
		
		if(edit.reservedNamePattern.matcher(name).find()||(bw != null && bw.length() > 0)){
			MeshowUtils.showToast(edit, R.string.kk_user_register_account_has_sensitive_sre);
			return;
		}
		if ( MeshowUtils.containsEnoughDigits(name)) {
			MeshowUtils.showToast(edit,edit.getString(R.string.kk_name_series_number));
			return;
		}
		edit.nickNameView.setText(name.trim());
		edit.draftUser.setNickName(input.getText().toString().trim());
	}

}
