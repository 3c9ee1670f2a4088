/*
 * Inserts the chosen emoticon's tag at the cursor and re-renders the box so the tags show as
 * images.
 */
package com.galmeto.meshow.dynamic;

import com.galmeto.meshow.room.EmoSelectListener;

/**
 * 评论和回复编辑框中的表情选择监听器
 *
 */
final class EmoticonSelectedListener implements EmoSelectListener {

	private MessageDetailed activity;

	EmoticonSelectedListener(final MessageDetailed activity) {
		this.activity = activity;
	}

	@Override
	public final void onEmoSelected(final String name) {
		String str = activity.inputText.getText().toString();
		int start = activity.inputText.getSelectionStart();
		String str1 = str.substring(0, start);
		String str2 = str.substring(start, str.length());

		// With text ab, the cursor at 1 and name 05smile.gif, str becomes a[smile]b and the cursor
		// is set to 8, just after the tag.
		str = str1 + EmoticonParser.toEmoTag(name) + str2; 

		// The whole text is re-rendered at the box's current height, so earlier tags also become
		// images.
		activity.inputText.setText(activity.listAdapter.toSpannedText(activity.inputText.getHeight(), str));

		activity.inputText.setSelection((str1 + EmoticonParser.toEmoTag(name)).length());			// 光标位置
	}
}
