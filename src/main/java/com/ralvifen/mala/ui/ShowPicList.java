/*
 * Swipeable full-screen gallery over the static picids list, which must be set through setPicids
 * before this activity starts. onCreate adds one ImageView per Pic to a ViewFlipper, showing the
 * large local copy where it loads and the small one otherwise, and records in hasbigpic which
 * children already show the large copy. Each time the displayed index still lacks its large copy,
 * whether at start or after a horizontal fling, GetDataTask downloads it to the large local path
 * and swaps it into that child. The save button decodes the current index's large local file and
 * passes it to Util.save2Camera.
 */
package com.ralvifen.mala.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.Pic;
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
import java.util.ArrayList;

public class ShowPicList extends BaseActivity implements OnGestureListener, OnClickListener {
	/**
	 * Minimum horizontal distance in pixels between the fling's down and up points before it
	 * counts as a page change.
	 */
	static final int FLING_MIN_DISTANCE = 120;
	static final int FLING_MIN_VELOCITY = 200;
	private ViewFlipper flipper;
	private GestureDetector detector;
	/**
	 * Static, so it is shared by every instance and survives between launches; onCreate calls
	 * size() on it, so it must be non-null by then.
	 */
	static ArrayList<Pic> picids;
	Button left_tv;
	Button right_tv;
	
	/**
	 * Entry i becomes true once child i shows the large picture; it is sized to picids in onCreate
	 * and never shrinks, so picids must not change size while the screen is open.
	 */
	boolean[] hasbigpic;
	/**
	 * Index of the displayed child; starts from the "position" extra, which must lie in [0,
	 * picids.size()) or hasbigpic and setDisplayedChild fail.
	 */
	int posshow;
	TextView progress_tv;
	TextView progressdetail_tv;
	
	TextView position_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("图片浏览", this, R.layout.common_bt_left_right_title, R.layout.showpiclist);
		
		Bundle bd = getIntent().getExtras();
		posshow = bd.getInt("position");
		
		progress_tv = (TextView)findViewById(R.id.progress);
		progressdetail_tv = (TextView)findViewById(R.id.progress_detail);
		
		position_tv = (TextView)findViewById(R.id.position_tv);
		
		detector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		
		hasbigpic = new boolean[picids.size()];
		// show the large local picture if present, otherwise the small one
		for (int i = 0; i < picids.size(); i++) {
			ImageView iv = new ImageView(this);
			Pic pic = picids.get(i);
			String url_large = pic.getUrl_large_local();
			String url_small = pic.getUrl_local();
			
			Bitmap showpic = null;
			Bitmap pic_large = Util.getLocalPic(url_large, false, pic.getUrl_large_remote());
			// A null large bitmap means no usable large copy, so the small one is shown and
			// hasbigpic[i] stays false.
			if(pic_large == null){
				Bitmap pic_small = Util.getLocalPic(url_small, false, pic.getUrl_remote());
				showpic = pic_small;
			}else{
				showpic = pic_large;
				hasbigpic[i] = true;
			}
			iv.setImageBitmap(showpic);
			flipper.addView(iv);
		}
		
		flipper.setDisplayedChild(posshow);
		
		// The label is one-based: index 0 of 5 pictures reads "1/5".
		position_tv.setText((posshow + 1) + "/" + picids.size());
		
		// Only the starting picture is fetched here; the others are fetched lazily when swiped to.
		if(!hasbigpic[posshow])
			new GetDataTask().execute(new Integer[]{posshow});
		
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("保存");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			startActivity(new Intent(ShowPicList.this, Login.class));
			break;			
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the gesture detector, whose callbacks below decide what is consumed.
		return this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean b = true;
		// Positive difference means the finger moved right to left: starting at x=400 and ending
		// at x=250 gives 150, which exceeds 120, so the next picture is shown; a difference below
		// -120 shows the previous one, and anything between is not consumed.
		if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE) {
			flipper.setInAnimation(AnimationUtils
					.loadAnimation(this, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			flipper.showNext();
			// The index is read back from the flipper rather than incremented, because the flipper
			// wraps from the last child to the first and vice versa.
			posshow = flipper.indexOfChild(flipper.getCurrentView());
			if(!hasbigpic[posshow])
				new GetDataTask().execute(new Integer[]{posshow});
			
			position_tv.setText((posshow + 1) + "/" + picids.size());
		} else if ((e1.getX() - e2.getX()) < (-FLING_MIN_DISTANCE)) {
			flipper.setInAnimation(AnimationUtils
					.loadAnimation(this, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			flipper.showPrevious();
			posshow = flipper.indexOfChild(flipper.getCurrentView());
			if(!hasbigpic[posshow])
				new GetDataTask().execute(new Integer[]{posshow});
			
			position_tv.setText((posshow + 1) + "/" + picids.size());
		} else {
			b = false;
		}
		return b;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Callers set the list here before starting the activity; the same list object is kept, not
	 * copied.
	 */
	public static void setPicids(ArrayList<Pic> picids) {
		ShowPicList.picids = picids;
	}

	private class GetDataTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Both counters are written by the background thread and read by onProgressUpdate on the
		 * UI thread.
		 */
		int totalbytes;
		int progressbytes;
		@Override
		protected void onPreExecute() {
			progress_tv.setVisibility(View.VISIBLE);
			progressdetail_tv.setVisibility(View.VISIBLE);
			// The progress text is the percentage followed by "%" and the number 100, so it starts
			// as "0%100".
			progress_tv.setText("0%" + 100);
			totalbytes = 0;
			progressbytes = 0;
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Pic pic = picids.get(params[0]);
			String fileName = pic.getUrl_large_local();
			
			if (!Util.isNull(fileName)) {
				File picFile = new File(fileName);
				if (picFile.exists()) {
				}
			}
			byte[] picbytes = null;
			HttpURLConnection connection = null;
			DataInputStream in = null;
			DataOutputStream out = null;
			try {
				// A null path or one without "/" throws here; the generic catch swallows it and
				// nothing is downloaded.
				int index = fileName.lastIndexOf("/");
				File picFilefolder = new File(fileName.substring(0, index));
				if(!picFilefolder.exists())
					picFilefolder.mkdirs();
				// download the large picture, reporting progress, then store it locally
				URL url = new URL(pic.getUrl_large_remote());
				connection = (HttpURLConnection) url
						.openConnection();
				in = new DataInputStream(connection
						.getInputStream());
				int length = connection.getContentLength();
				// getContentLength returns -1 when the size is unknown; totalbytes then stays 0
				// and no percentage is published, though the download continues.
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
						fileName));
				// The file is written only after the whole body is in memory, so an error while
				// reading leaves no file from this attempt.
				out.write(picbytes, 0, picbytes.length);
				out.close();
			} catch (FileNotFoundException e) {
				MalaLog.e("FileNotFoundException");
			}catch(Exception e){				
			} finally {
				// These close the streams again in case an exception skipped the explicit close
				// calls above.
				Util.closeQuietly(in);
				Util.closeQuietly(out);
				if (connection != null)
					connection.disconnect();
			}
			
			// The index is returned whatever happened; onPostExecute judges success by reloading
			// the file from disk.
			return params[0];
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress_tv.setText(values[0] + "%" + 100);
			if(totalbytes != 0){
				progressdetail_tv.setText(progressbytes/1024 + "k/" + totalbytes/1024 + "k");
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// The child for the downloaded index is updated even if the user has since swiped to
			// another picture.
			ImageView view = (ImageView)flipper.getChildAt(result);
			Pic pic = picids.get(result);
			String url_large = pic.getUrl_large_local();
			Bitmap pic_large = Util.getLocalPic(url_large, false, pic.getUrl_large_remote());
			// On failure the small picture stays and hasbigpic stays false, so returning to this
			// index starts another download.
			if(pic_large != null){
				hasbigpic[result] = true;
				view.setImageBitmap(pic_large);
			}
			
			progress_tv.setVisibility(View.GONE);
			progressdetail_tv.setVisibility(View.GONE);
			super.onPostExecute(result);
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
			String result = "";
			try {
				ImageView view = (ImageView)flipper.getChildAt(posshow);
				view.getDrawable();
				
				// Only the large local file of the shown index is decoded;
				// BitmapFactory.decodeFile returns null when that file is absent or cannot be
				// decoded.
				boolean re = Util.save2Camera(
						ShowPicList.this,
						BitmapFactory
								.decodeFile(picids.get(posshow).getUrl_large_local()),
						System.currentTimeMillis() + ".png");
				if(re)
					result = "1";
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact string "1" counts as success; any other result, including the empty
			// default, shows the failure message.
			if(result.equals("1")){
				Util.unConfirmMsg(ShowPicList.this, "保存成功");
			}else{
				Util.unConfirmMsg(ShowPicList.this, "保存失败");
			}
			mProgressDlg.dismiss();
			super.onPostExecute(result);
		}

	}
}
