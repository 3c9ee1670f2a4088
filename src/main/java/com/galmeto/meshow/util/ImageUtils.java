/*
 * Re-encodes photos as JPEG quality 60 in AppConfig.pictureCacheDir under random UUID names.
 * compressImage first reads only the bounds, keeps images within 960 on both sides at their size
 * and shrinks larger ones so the long side is 960. In both cases it rotates by the EXIF angle from
 * readExifRotation and writes the result through saveBitmap. getThumbnailPath shrinks the same way
 * to a 144 long side without rotating.
 */
package com.galmeto.meshow.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.galmeto.meshow.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class ImageUtils {
	private static final String logTag = ImageUtils.class.getSimpleName();

	/**
	 * 压缩图片
	 * 
	 * @param imagePath
	 *            devicePath
	 * @return ImageResult if compress failed 图片路径将为空
	 */
	public static ImageResult compressImage(String imagePath) {
		ImageResult imageResult = new ImageResult();
		// An empty path throws instead of returning a result.
		if (TextUtils.isEmpty(imagePath)) {
			throw new IllegalArgumentException("please give me imagepath");
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);

			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;
			// Unreadable files leave the bounds at zero or below and are reported as INVALID_FILE.
			if (originalWidth <= 0 || originalHeight <= 0) {
				imageResult.status = ImageProcessStatus.INVALID_FILE;
				return imageResult;
			}

			String msg = "originalWidth=" + originalWidth + ",originalHeight=" + originalHeight;

			final int MAXIMAGELENGTH = 960;
			// 原图的长宽小于960 ，直接存储 不做压缩处理
			if (originalWidth <= MAXIMAGELENGTH && originalHeight <= MAXIMAGELENGTH) {
				msg = "直接存储 不做压缩处理";

				// 读取图片方向 旋转图片
				int degree = readExifRotation(imagePath);

				Matrix postMatrix = new Matrix();
				if (degree != 0) {
					msg = "postRotate the picture==>degree=" + degree;
					postMatrix.postRotate(degree);
				}
				// Fresh default options are used because the shared options still request bounds
				// only.
				Bitmap oldBitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
				if (oldBitmap == null) {
					imageResult.status = ImageProcessStatus.INVALID_FILE;
					return imageResult;
				}
				saveBitmap(oldBitmap, postMatrix, imageResult);
			} else {
				// 原图的太大需要缩放
				msg = "原图的太大需要缩放";

				int newWidth;
				int newHeight;
				// The long side becomes 960 and the short side keeps the ratio with integer
				// division. For 3000x2000 that gives 960x640; for 1200x1600 it gives 720x960.
				if (originalWidth < originalHeight) {
					newWidth = MAXIMAGELENGTH * originalWidth / originalHeight;
					newHeight = MAXIMAGELENGTH;
				} else {
					newHeight = MAXIMAGELENGTH * originalHeight / originalWidth;
					newWidth = MAXIMAGELENGTH;
				}

				// 计算inSampleSize
				options.inJustDecodeBounds = false;
				// A rough power-of-width factor cuts memory while decoding: 3000/960 = 3, 1200/720
				// = 1. The decoder may shrink by a different amount, so the scale factors below
				// use the decoded size.
				options.inSampleSize = originalWidth / newWidth;
				Bitmap oldBitmap = BitmapFactory.decodeFile(imagePath, options);
				if (oldBitmap == null) {
					msg = "有问题，图片没解析出来";
					imageResult.status = ImageProcessStatus.INVALID_FILE;
					return imageResult;
				}

				// Dividing by the decoded size makes the final bitmap exactly newWidth x newHeight
				// whatever inSampleSize produced; 1500 wide decoded to 960 gives 0.64.
				float scaleWidth = ((float) newWidth) / oldBitmap.getWidth();
				float scaleHeight = ((float) newHeight) / oldBitmap.getHeight();
				msg = "newWidth==" + scaleWidth + ",newHeight==" + scaleHeight;

				// 读取图片方向 旋转图片
				int degree = readExifRotation(imagePath);

				// 缩放图片
				Matrix postMatrix = new Matrix();
				// Scaling is applied before rotation, so newWidth and newHeight refer to the
				// unrotated image.
				postMatrix.postScale(scaleWidth, scaleHeight);
				if (degree != 0) {
					msg = "postRotate the picture==>degree=" + degree;
					postMatrix.postRotate(degree);
				}
				saveBitmap(oldBitmap, postMatrix, imageResult);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			imageResult.status = ImageProcessStatus.OUT_OF_MEMORY;
		}
		return imageResult;
	}

	private static void saveBitmap(Bitmap oldBitmap, Matrix postMatrix, ImageResult imageResult) {
		// Builds the filtered, transformed copy that is written out; both bitmaps are recycled
		// after saving, so callers must not reuse oldBitmap.
		Bitmap newbitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), postMatrix, true);

		String imagePath = AppConfig.pictureCacheDir + UUID.randomUUID().toString() + ".jpg";
		boolean success = MeshowUtils.saveBitmap(newbitmap, imagePath,
				Bitmap.CompressFormat.JPEG, 60);
		oldBitmap.recycle();
		newbitmap.recycle();

		// A failed save leaves filePath null and sets FAILED.
		if(!success){
			imageResult.status = ImageProcessStatus.FAILED;
		}else{
			imageResult.filePath = imagePath;
			imageResult.status = ImageProcessStatus.SUCCESS;
		}
	}

	/**
	 * Maps EXIF orientation to clockwise degrees 90, 180 or 270. Unreadable EXIF and every other
	 * orientation, including mirrored ones, give 0.
	 */
	private static int readExifRotation(String imagePath) {
		int degree = 0;
		if (imagePath == null) {
			throw new IllegalArgumentException("please give me imagepath");
		}

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imagePath);
		} catch (IOException ex) {
			final String msg = "cannot read exif";
		}

		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		}
		return degree;
	}

	/**
	 * 获取缩略图的路径
	 * 
	 * @param devicePath
	 *            ,thumbSize
	 * @return 文件路径 ,只压缩 不旋转
	 */
	public static String getThumbnailPath(String devicePath, int thumbSize) {
		// Empty input returns null; every other path returns the generated thumbPath.
		if (TextUtils.isEmpty(devicePath)) {
			return null;
		}
		
		String thumbPath = null;

		String msg = "getThumbPath ->" + devicePath;
		final int MAXIMAGELENGTH = 144;
		// The name comes from a random UUID; an existing file with that name is returned
		// untouched.
		thumbPath = AppConfig.pictureCacheDir + "thumb_" + UUID.randomUUID().toString() + ".jpg";
		if (new File(thumbPath).exists()) {
			return thumbPath;
		}
		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(devicePath)) {
			if (!new File(devicePath).exists()) {
				msg = devicePath + "is not exists";

			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(devicePath, options);

				int originalWidth = options.outWidth;
				int originalHeight = options.outHeight;
				if (originalWidth <= 0 || originalHeight <= 0) {
				} else {

					int newWidth;
					int newHeight;
					// Same ratio rule as compressImage with a 144 limit: 600x400 gives 144x96 and
					// inSampleSize 600/144 = 4.
					if (originalWidth < originalHeight) {
						newWidth = MAXIMAGELENGTH * originalWidth / originalHeight;
						newHeight = MAXIMAGELENGTH;
					} else {
						newHeight = MAXIMAGELENGTH * originalHeight / originalWidth;
						newWidth = MAXIMAGELENGTH;
					}

					// 计算inSampleSize
					options.inJustDecodeBounds = false;
					options.inSampleSize = originalWidth / newWidth;
					Bitmap oldBitmap = BitmapFactory.decodeFile(devicePath, options);
					if (oldBitmap == null) {
						msg = "有问题，图片没解析出来";
					} else {
						float scaleWidth = ((float) newWidth) / oldBitmap.getWidth();
						float scaleHeight = ((float) newHeight) / oldBitmap.getHeight();
						// Matrix对象,用来对Bitmap进行移动,放缩,旋转等操作
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeight);
						// Bitmap.createBitmap方法用来创建新的缩略图,将原来的缩为指定大小
						bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

						// createBitmap can hand back the source itself when nothing changes.
						// Recycling it then would recycle the result too, so only a distinct
						// source is recycled.
						if (!bitmap.equals(oldBitmap)) {
							oldBitmap.recycle();
						}
					}
				}
			}
		}
		// The file is written only when a bitmap was produced; the path is returned either way.
		if (bitmap != null) {
			msg = "直接读取图片";
			MeshowUtils.saveBitmap(bitmap, thumbPath, Bitmap.CompressFormat.JPEG, 60);
			bitmap.recycle();
		} else {
			msg = "图片读取失败";
		}
		msg = "thumbpath==" + thumbPath;

		return thumbPath;
	}
}
