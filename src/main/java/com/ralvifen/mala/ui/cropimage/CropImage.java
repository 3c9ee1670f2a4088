/*
 * Activity whose onCreate decodes the image once and keeps it in bm, which onClick later
 * compresses. Both output file names come from the user id in Constants.myInfo, so a logged-in
 * profile must be present before confirm. Cancel sets RESULT_CANCELED and finishes without writing
 * any files.
 */
package com.ralvifen.mala.ui.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.io.InputStream;

/**
 * 裁剪图片: 读入 bundle 里的 imguri, 裁成居中的正方形 (type 为 1 时保留整图),
 * 确定后存大小两份, 以 bundle 里的 img (Pic) 返回
 */
public class CropImage extends BaseActivity implements View.OnClickListener {
	Bitmap bm;
	int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("裁剪图片", this, R.layout.common_bt_left_right_title, R.layout.cropimage);
		type = getIntent().getIntExtra("type", 0);
		// The caller must supply the bundle extra; without it getBundleExtra returns null and this
		// line throws.
		Uri uri = getIntent().getBundleExtra("bundle").getParcelable("imguri");
		bm = load(uri);
		// load returns null on any read or decode failure, so the screen reports the error and
		// closes before bm is used.
		if (bm == null) {
			Util.unConfirmMsg(this, "无法读取该图片");
			finish();
			return;
		}
		if (type != 1) {
			// For a centred square, an 800x600 image gives s=600 and offsets (100, 0).
			int s = Math.min(bm.getWidth(), bm.getHeight());
			bm = Bitmap.createBitmap(bm, (bm.getWidth() - s) / 2, (bm.getHeight() - s) / 2, s, s);
		}
		((ImageView) findViewById(R.id.image)).setImageBitmap(bm);
		Button left = (Button) findViewById(R.id.left);
		left.setText("取消");
		left.setOnClickListener(this);
		Button right = (Button) findViewById(R.id.right);
		right.setText("确定");
		right.setOnClickListener(this);
	}

	// 大图按2的倍数缩小读入, 长边不超过1600
	private Bitmap load(Uri uri) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// The first pass only reads the size, so the stream is opened twice: once for the
			// bounds and once for the pixels.
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			o.inSampleSize = 1;
			// For example, a 4000-pixel long side gives 4000 > 1600, so 2; then 2000 > 1600, so 4;
			// then 1000 stops the loop.
			while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1600)
				o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			in.close();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.right:
			String uid = Constants.myInfo.getUser_id();
			String large = Util.getPicName_local_large(this, uid, "crop");
			String small = Util.getPicName_local_small(this, uid, "crop");
			Util.compressImage(bm, large, 800, 200);
			Util.compressImage(bm, small, 120, 30);
			Pic pic = new Pic();
			pic.setUrl_large_local(large);
			pic.setUrl_local(small);
			Bundle bd = new Bundle();
			bd.putParcelable("img", pic);
			setResult(RESULT_OK, new Intent().putExtra("bundle", bd));
			finish();
			break;
		}
	}
}
