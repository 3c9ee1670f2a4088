/*
 * Shows one picture decoded from a local file path passed in the "fileurl" extra, with a left
 * button that closes the screen and a right button labelled for saving. Saving runs SavePicTask,
 * which decodes the file again off the UI thread and hands the bitmap to Util.save2Camera under a
 * name built from the current millisecond time plus ".png". The inherited progress dialog is shown
 * before the save and dismissed once the result message has been shown.
 */
package com.ralvifen.mala.ui;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.Util;

public class ShowPic extends BaseActivity implements OnClickListener{
	private ImageView pic;
	private String file = "";
	private Button left_tv;
	private Button right_tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("图片浏览", this, R.layout.common_bt_left_right_title, R.layout.showpic);
		
		pic = (ImageView) findViewById(R.id.pic);
		// The launching intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		file = this.getIntent().getExtras().getString("fileurl");
		pic.setImageBitmap(BitmapFactory.decodeFile(file));
		
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("保存");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			new SavePicTask().execute();
			break;
		default:
			break;
		}
	}
	

	private class SavePicTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// "1" marks success only when save2Camera returns true; an exception, including a
			// decode or write failure, is swallowed and leaves the empty string, which
			// onPostExecute reports as failure.
			String result = "";
			try {
				boolean re = Util.save2Camera(
						ShowPic.this,
						BitmapFactory
								.decodeFile(file),
						System.currentTimeMillis() + ".png");
				if(re)
					result = "1";
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("1")){
				Util.unConfirmMsg(ShowPic.this, "保存成功");
			}else{
				Util.unConfirmMsg(ShowPic.this, "保存失败");
			}
			mProgressDlg.dismiss();
			super.onPostExecute(result);
		}

	}
}
