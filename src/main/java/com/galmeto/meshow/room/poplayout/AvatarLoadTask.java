package com.galmeto.meshow.room.poplayout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * Loads a seat avatar through the avatar cache (file named by the url's hash) and shows it.
 * The orientation flag does not change the picture.
 */
final class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {

	private RoomSeatAvatar avatar;

	AvatarLoadTask(RoomSeatAvatar avatar, boolean isVertical) {
		this.avatar = avatar;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String path = AppConfig.avatarCacheDir + urls[0].hashCode();
		if (MeshowUtils.downloadFile(urls[0], path) != 0)
			return null;
		return BitmapFactory.decodeFile(path);
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		if (bmp != null && !isCancelled())
			avatar.setImageBitmap(bmp);
	}
}
