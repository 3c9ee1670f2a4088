/*
 * Validates a new nickname typed into the edit-name dialog and, if it passes, sends a profile
 * update. Checks run in order: empty, shorter than 3 characters after trimming, same as the
 * current session nickname, then blocked pattern or dictionary bad word; the first failure shows a
 * toast and stops. Only a name passing every check shows the activity's shared progress dialog and
 * calls HttpService.
 */
package com.galmeto.meshow.task;

import alex.zhrenjie04.wordfilter.WordFilterUtil;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.IOException;

final class NameEditListener implements DialogInterface.OnClickListener{
	private TaskAdapter adapter;
	private EditText edit;

	NameEditListener(TaskAdapter adapter, EditText edit) {
		this.adapter = adapter;
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface v, int which) {
		String nickName = edit.getText().toString();
		// A name of only spaces trims to empty and is treated as missing.
		if (null == nickName || "".equals(nickName.trim())) {
			MeshowUtils.showToast(adapter.activity, R.string.kk_name_cant_null);
			v.dismiss();
		} else {
			// Length is measured after trimming, so " ab " counts as 2 and is rejected.
			if (nickName.trim().length() < 3) {
				MeshowUtils.showToast(adapter.activity, adapter.activity.getString(
								R.string.kk_nick_name_length_min_tip,
								3));
			} else if (nickName.trim().equals(
					UserSession.getInstance().getNickName())) {
				MeshowUtils.showToast(adapter.activity,
						R.string.kk_task_name_diferent);
			} else {
				// The word dictionary loads lazily, once per process; if opening the asset fails,
				// the error is only printed and filtering still runs.
				if (!WordFilterUtil.isInited()) { 
					try {
						WordFilterUtil.init(adapter.activity.getAssets().open("kktv/words.dict"));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
				String badWord = WordFilterUtil.filterText(nickName, '*').getBadWords();
				
				// A name is rejected if the activity's blocked pattern matches anywhere in it or
				// the filter reports any bad word.
				if (adapter.activity.blockedNamePattern.matcher(nickName).find() || (badWord != null && badWord.length() > 0)) {
					MeshowUtils.showToast(adapter.activity, R.string.kk_user_register_account_has_sensitive_sre);
				} else {
					// The progress dialog lives on the activity and is shared with
					// TaskClickListener, so it is created once and then reused.
					if (adapter.activity.progressDialog == null) {
						adapter.activity.progressDialog = new ProgressDialog(adapter.activity);
					}
					adapter.activity.progressDialog.setTitle(R.string.app_name);
					adapter.activity.progressDialog.setMessage(adapter.activity.getString(R.string.kk_uploading));
					adapter.activity.progressDialog.show();
					// Sex and city are copied from the session so that the request carries the
					// current values alongside the trimmed name.
					UserInfo info = new UserInfo();
					info.setNickName(nickName.trim());
					info.setSex(UserSession.getInstance().getSex());
					info.setCityId(UserSession.getInstance().getCityId());
					HttpService.getInstance().requestUpdateProfile(info);
				}
			}
		}
	}
}
