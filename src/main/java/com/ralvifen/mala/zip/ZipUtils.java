/*
 * Packs the large local picture files of photos that have no server id yet into an in-memory zip
 * for upload. compress skips any picture that has an id, has no local path, or whose path is not a
 * regular file, and copies each remaining file into its own entry in 4096-byte chunks. It returns
 * the zip bytes, or an empty array when nothing was added or an I/O error occurred.
 */
package com.ralvifen.mala.zip;

import android.content.Context;

import com.ralvifen.mala.ui.common.Pic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 上传照片用的zip
 */
public class ZipUtils {

	/**
	 * 把新照片(无id, 有本地大图)的大图文件打包, 条目名为文件名,
	 * 与请求参数photos中的"2:文件名"对应。返回zip字节, 没有新照片时为空数组。
	 */
	public static byte[] compress(ArrayList<Pic> pics, Context ctx) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ZipOutputStream zos = new ZipOutputStream(bos);
			byte[] buf = new byte[4096];
			int count = 0;
			for (Pic pic : pics) {
				String path = pic.getUrl_large_local();
				if (path == null || path.length() == 0 || (pic.getId() != null && pic.getId().length() > 0)) {
					continue;
				}
				File file = new File(path);
				if (!file.isFile()) {
					continue;
				}
				// Entry names are bare file names, so two files with the same name in different
				// folders make ZipOutputStream throw, which ends in the empty-array result.
				zos.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream in = new FileInputStream(file);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						zos.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				zos.closeEntry();
				count++;
			}
			if (count == 0) {
				return new byte[0];
			}
			// Closing writes the archive's central directory; the bytes read from bos before this
			// would not form a complete zip.
			zos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
		return bos.toByteArray();
	}
}
