/*
 * Shows a registration message for the PersonalMessage held by a MessageDialog, and desc must be
 * non-null. When desc contains "网店用户" (online-store user), the form is closed, the user is told to
 * log in directly, and operation 3 is sent with only the trimmed phone. Any other desc is just
 * toasted, with the sure button re-enabled.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class ShopUserNoticeRunnable implements Runnable {
	final MessageDialog owner;
	final String desc;

	ShopUserNoticeRunnable(MessageDialog owner, String desc) {
		this.owner = owner;
		this.desc = desc;
	}

	@Override
	public void run() {
		PersonalMessage.getSureButton(this.owner.personalMessage).setEnabled(true);
		if (-1 != this.desc.indexOf("网店用户")) {
			PersonalMessage.getSureButton(this.owner.personalMessage).setEnabled(false);
			this.owner.personalMessage.dismiss();
			Toast.makeText(PersonalMessage.getContext(this.owner.personalMessage),
					this.desc + "，请直接登录", 1000).show();
			PersonalMessage
					.getListener(this.owner.personalMessage)
					.operation(
							3,
							PersonalMessage.getPhoneEdit(this.owner.personalMessage)
									.getText().toString().trim(), null, null);
			return;
		}
		Toast.makeText(PersonalMessage.getContext(this.owner.personalMessage),
				this.desc, 1000).show();
	}
}
