/*
 * Drives publishing a post from its message code. Code 1 carries a PhotoInfo and sends the input
 * text with that photo's URL and id. Code 2 means success: it shows a toast, opens UserDynamicList
 * for the current session's profile, and closes this screen. Any other code means failure: it
 * re-enables the input and shows a toast. As with the list handler, dispatchMessage replaces the
 * default routing, so posted Runnables are not run.
 */
package com.galmeto.meshow.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.model.PhotoInfo;

final class UserDynamicNewHandler extends Handler {

	private UserDynamicNew activity;

	UserDynamicNewHandler(UserDynamicNew activity) {
		this.activity = activity;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		if (msg.what == 1) {
			PhotoInfo photo = (PhotoInfo) msg.obj;
			com.galmeto.meshow.task2.HttpService.getInstance().requestReportUser(
					activity.contentInput.getText().toString(),
					photo.getPhotoUrl(),
					photo.getPhotoId());
		} else if (msg.what == 2) {
			// 发表成功
			activity.progressDialog.dismiss();
			Toast.makeText(activity, R.string.kk_dynaic_news_sucess,
					Toast.LENGTH_SHORT).show();
			// The profile is passed as a Serializable under the "userinfo" key.
			Bundle bundle = new Bundle();
			Intent intent = new Intent(activity, UserDynamicList.class);
			bundle.putSerializable("userinfo", UserSession.getInstance()
					.getProfile());
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.finish();
		} else {

			// 发表失败
			activity.progressDialog.dismiss();
			activity.contentInput.setEnabled(true);

			// If the input still holds the default text put in by SubmitClickListener for an empty
			// post, it is cleared so the user does not go on editing it.
			if (activity.contentInput.getText().toString().trim()
					.equals(activity.getString(R.string.kk_comment_context))) {
				activity.contentInput.setText("");
			}
			Toast.makeText(activity, R.string.kk_dynaic_news_filed,
					Toast.LENGTH_SHORT).show();
		}
	}
}
