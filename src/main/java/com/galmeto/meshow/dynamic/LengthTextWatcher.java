/*
 * Keeps the activity's content input at 140 characters or fewer and shows the length in its
 * counter label as " n/140 ".
 */
package com.galmeto.meshow.dynamic;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.galmeto.meshow.R;

final class LengthTextWatcher implements TextWatcher {
	
	private UserDynamicNew activity;
	
	private String previousText;
	
	LengthTextWatcher(UserDynamicNew activity) {
		this.activity = activity;
	}

	@Override
	public final void onTextChanged(CharSequence s, int cursor, int before, int number) {
		
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int cursor, int before, int number) {
		// Keeps the text as it was before each edit, so an edit that runs past the limit can be
		// cut back.
		previousText = s.toString();
	}

	@Override
	public final void afterTextChanged(Editable s) {
		
		activity.wordCountText.setText(" " + s.toString().length()+"/140" + " ");
		
		if (s.toString().length() > 140) {
			// Keeps the old text plus the new characters up to index 140. If 5 characters are
			// pasted at the end of 138, the result is the old 138 plus 2, 140 in all. The setText
			// call runs this watcher again, but 140 is not over the limit, so it does not loop.
			activity.contentInput.setText(previousText + s.toString().substring(previousText.length(), 140));
			
			
			activity.wordCountText.setText(" " + 140 + "/140 ");
			
			activity.contentInput.setSelection(140);
			
			Toast.makeText(activity, R.string.kk_dynamic_news_length, Toast.LENGTH_SHORT).show();
		}
	}

}
