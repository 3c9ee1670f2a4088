/*
 * A Runnable that applies one progress percentage to whichever widget was bound. A TextView gets
 * the loading text followed by the number and a percent sign, a ProgressBar or ProgressDialog gets
 * its progress set, and any other object is ignored.
 */
package com.galmeto.meshow.transfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;

public final class ProgressUpdater implements Runnable{
	
	private Context context;
	
	private int percent = 0;
	
	private Object view;

	public ProgressUpdater(Context context, int percent, Object view) {
		this.context = context;
		this.percent = percent;
		this.view = view;
	}
	
	@Override
	public final void run() {
		String runMessage = "runnable==>" + percent + ", percentView=" + view;
		
		if (view != null) {
			if (view instanceof TextView) {
				// Without a Context the label string cannot be loaded, so the TextView is left
				// unchanged.
				if (context != null) {
					((TextView) view).setText(context.getString(R.string.kk_loading) + percent + "%");
				}
				
			} else if (view instanceof ProgressBar) {
				((ProgressBar) view).setProgress(percent);
			} else if (view instanceof ProgressDialog) {
				// Only values strictly between 0 and 100 reach the dialog, so 0 and 100 leave its
				// current progress as it is.
				if (percent > 0 && percent < 100) {
					((ProgressDialog) view).setProgress(percent);
				}
				
			}
		}
		
	}

}
