/*
 * Describes one download by URL and destination path, and optionally binds a progress widget and a
 * Context through bindTarget. Equality depends on the URL alone.
 */
package com.galmeto.meshow.transfer;

import android.content.Context;

/**
 * 下载任务
 */
public final class DownloadTask {
	public String url = "";

	public String path = "";
	
	Object target = null;
	
	Context context = null;
	
	private boolean finished = false;
	
	public DownloadTask(String url, String path) {
		this.url = url;
		this.path = path;
		finished = false;
	}

	public final void bindTarget(Object target, Context context) {
		this.target = target;
		this.context = context;
	}
	
	@Override
	public final boolean equals(Object o) {
		// A task whose url is null equals nothing, not even itself.
		return (o instanceof DownloadTask) && url != null && url.equals(((DownloadTask) o).url);
	}
}
