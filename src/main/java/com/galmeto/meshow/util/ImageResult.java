/*
 * Result of ImageUtils.compressImage: the saved file path on success and a status that starts as
 * FAILED.
 */
package com.galmeto.meshow.util;

public final class ImageResult {
	public String filePath;
	public ImageProcessStatus status = ImageProcessStatus.FAILED;
}
