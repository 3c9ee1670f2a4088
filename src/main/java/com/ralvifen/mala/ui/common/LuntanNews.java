/*
 * Read-only holder for one forum news item. Its package-private fields have only getters, so
 * values are set from inside this package.
 */
package com.ralvifen.mala.ui.common;

/**
 * 论坛新闻条目
 */
public class LuntanNews {

	int type, haspic, reply_count, view_count;
	String title, author, publish_time;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getHaspic() {
		return haspic;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public int getReply_count() {
		return reply_count;
	}

	public int getView_count() {
		return view_count;
	}

}
