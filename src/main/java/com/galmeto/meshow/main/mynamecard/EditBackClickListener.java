/*
 * Holds the MyNameCardEdit screen, and on each tap calls its saveProfileChanges first and its
 * finish second.
 */
package com.galmeto.meshow.main.mynamecard;

import android.view.View;

/**
 * 编辑页的返回按钮：与返回键一样，先发送改动过的资料再关闭
 */
final class EditBackClickListener implements View.OnClickListener {

	private MyNameCardEdit edit;

	EditBackClickListener(MyNameCardEdit edit) {
		this.edit = edit;
	}

	@Override
	public final void onClick(View v) {
		edit.saveProfileChanges();
		edit.finish();
	}
}
