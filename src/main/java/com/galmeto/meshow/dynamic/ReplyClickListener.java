/*
 * Readies the comment box to reply to one comment row. It clears the input, labels the send button
 * as a reply, and sets the hint to the reply text plus that comment's name. It then focuses the
 * input with the cursor at the end and toggles the keyboard. position is an adapter row, so the
 * comment is at position - 1.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.UpdateInfo;
import com.galmeto.meshow.util.MeshowUtils;

final class ReplyClickListener implements View.OnClickListener {

	private int position;
	
	private DynamicCommentAdapter adapter;

	ReplyClickListener(DynamicCommentAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {

		adapter.commentInput.setText("");
		MessageDetailed.initialized = true;
		adapter.sendButton.setText(R.string.kk_dynamic_reply);
		adapter.commentInput.setHint(adapter.context.getResources().getString(R.string.kk_dynamic_reply)
				+ ((UpdateInfo) adapter.dynamicList.get(position - 1)).version + ":");
		adapter.commentInput.requestFocus();
		adapter.commentInput.setSelection(adapter.commentInput.getText().toString().length());
		MeshowUtils.toggleKeyboard(adapter.context);
	}

}
