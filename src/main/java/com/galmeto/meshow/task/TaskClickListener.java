package com.galmeto.meshow.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.model.TaskItem;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.FirstPaymentDialog;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * Handles clicks on to-do rows by dispatching on the task's numeric type, with a separate branch
 * for each type. Most branches first require a session token and otherwise call the activity's
 * login check. The handled actions are: open an edit-name dialog, load recommended rooms behind
 * the shared progress dialog, open the first-payment dialog, or show a "wait" toast for any
 * unlisted type.
 */
final class TaskClickListener implements View.OnClickListener{
	private TaskAdapter adapter;
	private TaskItem item;
	private int position;
	TaskClickListener(TaskAdapter adapter, TaskItem node, int position) {
		this.adapter = adapter;
		this.item = node;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		switch (item.type) {
		// Type 10000001 has no action on click.
		case 10000001:
			break;
		case 10000002:
			if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						adapter.activity);
				dialog.setTitle(R.string.kk_edit_name);
				EditText edt = new EditText(adapter.activity);
				edt.setText(UserSession.getInstance().getNickName());
				edt.setSelectAllOnFocus(true);
				edt.setHint(R.string.kk_edit_name_hint);
				edt.setSingleLine(true);
				edt.setLines(1);
				edt.setHintTextColor(Color.parseColor("#FF9D9D9D"));
				// Input is capped at 10 characters. NameEditListener still enforces the minimum of
				// 3 after trimming.
				InputFilter filter = new InputFilter.LengthFilter(10);
				InputFilter[] filters = {filter};
				edt.setFilters(filters);
				dialog.setView(edt);
				// The positive button reads the same EditText when clicked, so validation sees
				// whatever was typed.
				dialog.setPositiveButton(R.string.kk_ok,
						new NameEditListener(adapter, edt));
				dialog.setNegativeButton(R.string.kk_cancel,
						new CancelDialogListener(adapter));
				dialog.create().show();

			} else {
				adapter.activity.rootHelper.checkLogin();
			}

			break;
		case 10000003:
			if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
				if (adapter.activity.progressDialog == null) {
					adapter.activity.progressDialog = new ProgressDialog(
							adapter.activity);
				}
				adapter.activity.progressDialog.setTitle(R.string.app_name);
				adapter.activity.progressDialog
						.setMessage(adapter.activity.getString(R.string.kk_loading));
				adapter.activity.progressDialog.show();
				// The progress dialog is shown before the request is sent; the code that closes it
				// is not in these listeners.
				HttpService.getInstance().requestRecommendRooms();
			} else {
				adapter.activity.rootHelper.checkLogin();
			}
			break;
		case 10000006:
			// The payment screen opened from here stops the list, so its next resume sends the
			// 10000006 completion request.
			adapter.activity.resumeState = 1;
			// falls through to the first-payment dialog
		case 10000007:
			if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
				// The dialog is opened with argument 0 here, while the claim button in
				// TaskGetMoneyListener passes 1.
				FirstPaymentDialog dialogFirstPayment = new FirstPaymentDialog(adapter.activity, 0);
				dialogFirstPayment.show();
			} else {
				adapter.activity.rootHelper.checkLogin();
			}
			break;
		default: {
			// Types not listed above give a "please wait" toast to logged-in users.
			if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
				MeshowUtils.showToast(adapter.activity.getApplicationContext(),
						R.string.kk_task_wait);
			} else {
				adapter.activity.rootHelper.checkLogin();
			}

		}
			break;
		}
	
	}
}
