/*
 * Full-screen viewer for one remote picture that is cached at a local path; both paths come from
 * the "fileurl" and "url_local" extras, and tapping the picture closes the screen. onCreate shows
 * the local copy if getLocalPic returns one, and otherwise starts GetDataTask. The task reads the
 * whole remote body into memory with percentage and kilobyte progress, writes it to the local
 * path, then onPostExecute reloads from disk to show the result. A write that fails partway
 * deletes the local file so a broken copy is not shown on a later open.
 */
package com.ralvifen.mala.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowRemotePic extends BaseActivity{
	ImageView pic;
	String url_remote;
	String url_local;
	TextView progress_tv;
	TextView progressdetail_tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showpic);
		pic = (ImageView) findViewById(R.id.pic);
		pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		progress_tv = (TextView)findViewById(R.id.progress);
		progressdetail_tv = (TextView)findViewById(R.id.progress_detail);
		
		Bundle bd = this.getIntent().getExtras();
		url_remote = bd.getString("fileurl");
		url_local = bd.getString("url_local");
		
		Bitmap bm = Util.getLocalPic(url_local, false, url_remote);
		if(bm != null){
			pic.setImageBitmap(bm);
		}else{
			// The task ignores its parameters, so an empty array is passed.
			new GetDataTask().execute(new Integer[0]);
		}
		
	}
	
	private class GetDataTask extends AsyncTask<Integer, Integer, Void> {
		int totalbytes;
		int progressbytes;
		
		@Override
		protected void onPreExecute() {
			progress_tv.setVisibility(View.VISIBLE);
			progressdetail_tv.setVisibility(View.VISIBLE);
			progress_tv.setText("0%" + 100);
			totalbytes = 0;
			progressbytes = 0;
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			if (!Util.isNull(url_local)) {
				File picFile = new File(url_local);
				if (picFile.exists()) {
				}
			}
			byte[] picbytes = null;
			HttpURLConnection connection = null;
			DataInputStream in = null;
			DataOutputStream out = null;
			try {
				// A null local path or one without "/" throws here and is logged by the generic
				// catch; no file is written.
				int index = url_local.lastIndexOf("/");
				File picFilefolder = new File(url_local.substring(0, index));
				if(!picFilefolder.exists())
					picFilefolder.mkdirs();
				// download the picture, reporting progress, then store it locally
				URL url = new URL(url_remote);
				connection = (HttpURLConnection) url
						.openConnection();
				in = new DataInputStream(connection
						.getInputStream());
				int length = connection.getContentLength();
				// An unknown length (-1) leaves totalbytes at 0, so only the byte count advances
				// and no percentage is published.
				totalbytes = length > 0 ? length : 0;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] temp = new byte[8192];
				int count;
				int total = 0;
				while ((count = in.read(temp)) > 0) {
					buffer.write(temp, 0, count);
					total += count;
					progressbytes = total;
					if (totalbytes > 0) {
						int per = Util.perCent(total, totalbytes);
						publishProgress(per);
					}
				}
				in.close();
				picbytes = buffer.toByteArray();
				out = new DataOutputStream(new FileOutputStream(
						url_local));
				out.write(picbytes, 0, picbytes.length);
				out.close();
				// Clearing out marks a completed write; the finally block treats a non-null out as
				// a failure after the file was opened.
				out = null;
			} catch (FileNotFoundException e) {
				MalaLog.e("FileNotFoundException");
			}catch(Exception e){				
				MalaLog.e("Picture download failed: " + e);
			} finally {
				Util.closeQuietly(in);
				// Example: if writing throws halfway, out is still set, so the stream is closed
				// and the partial file at url_local is deleted before onPostExecute reads it back.
				if (out != null) {
					Util.closeQuietly(out);
					new File(url_local).delete();
				}
				if (connection != null)
					connection.disconnect();
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The text is the percentage, "%", then 100, for example "42%100", with kilobytes done
			// and total shown below it when the size is known.
			progress_tv.setText(values[0] + "%" + 100);
			if(totalbytes != 0){
				progressdetail_tv.setText(progressbytes/1024 + "k/" + totalbytes/1024 + "k");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// The image is re-read from disk whether or not the download succeeded. Whatever
			// getLocalPic returns, including null, is shown; null also gets a failure message.
			Bitmap pic_large = Util.getLocalPic(url_local, false, url_remote);
			pic.setImageBitmap(pic_large);
			if (pic_large == null)
				Util.unConfirmMsg(ShowRemotePic.this, "图片下载失败");
			
			progress_tv.setVisibility(View.GONE);
			progressdetail_tv.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
		
	}
}
