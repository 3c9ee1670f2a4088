/*
 * Describes one image decode job for a list or grid cell. Equality compares only the position, so
 * BackgroundTaskThread treats a second job for the same cell as a duplicate.
 */
package com.galmeto.meshow.util;

import android.widget.ImageView;

/**
 * 异步解码图片任务
 * 
 * @ClassName: DecodeBmpTask
 */
public final class DecodeBmpTask {
    /**
     * 标识该任务所在ListView/GridView的位置
     */
    public int position;

    /**
     * 解码图片路径
     */
    public String path;

    /**
     * 在解码完成之后被设置成对应图片
     */
    public ImageView imageView;

	@Override
	public final String toString() {
		return "DecodeBmpTask[pos=" + position + ",path=" + path + "]";
	}

	@Override
	public final boolean equals(Object o) {
		// Any other type, including null, is not equal.
		if (!(o instanceof DecodeBmpTask)) {
			return false;
		}
		return ((DecodeBmpTask)o).position == position;
	}
}
