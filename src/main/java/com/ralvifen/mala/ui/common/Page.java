/*
 * Holds a paging cursor. page starts at 1 and moves with nextPage, prePage and toFirstPage, while
 * pagesize (default 20) and maxpage are plain values that callers set and read.
 */
package com.ralvifen.mala.ui.common;

/**
 * 分页: 页码从1开始, maxpage为-1时总页数未知
 */
public class Page {

	int page = 1;
	int pagesize = 20;
	int maxpage = -1;

	public int getPage() {
		return page;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getMaxpage() {
		return maxpage;
	}

	public void setMaxpage(int maxpage) {
		this.maxpage = maxpage;
	}

	public void nextPage() {
		page++;
	}

	/**
	 * 请求失败时退回上一页, 不小于1
	 */
	public void prePage() {
		if (page > 1) {
			page--;
		}
	}

	public void toFirstPage() {
		page = 1;
	}
}
