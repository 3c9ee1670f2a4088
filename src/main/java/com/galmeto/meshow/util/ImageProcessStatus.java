package com.galmeto.meshow.util;

/**
 * compressImage sets INVALID_FILE for unreadable bounds or failed decodes.
 */
public enum ImageProcessStatus {
	/**
	 * 未知的失败
	 */
	FAILED,
	/**
	 * 文件不是图片
	 */
	INVALID_FILE,
	/**
	 * 内存不足
	 */
	OUT_OF_MEMORY,
	/**
	 * 成功
	 */
	SUCCESS
}
