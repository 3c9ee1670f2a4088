/*
 * Shows the group level explanation picture at full width, with its height sized to keep the
 * aspect ratio. onCreate first tries a cached local copy. Only when there is none does GetDataTask
 * fetch an XML reply, read its status and level_image_url, and have Util.getRemotePic save that
 * picture under the same local name. onPostExecute then reads the cache again, so both display
 * paths depend on that shared file name.
 */
package com.ralvifen.mala.ui.group;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GroupLevelPic extends BaseActivity  implements View.OnClickListener{
	ImageView pospic_iv;
	TextView cname_tv;
	Button playnow_iv, left_tv,
			right_tv;
	
	/**
	 * Paints the touched view with the press color on ACTION_DOWN. Returning false leaves the
	 * event unconsumed, so the view's normal click handling still runs.
	 */
	View.OnTouchListener otlistener = new View.OnTouchListener() {
    	@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(getResources().getColor(R.color.button_click));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(getResources().getColor(R.color.transparent));
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle("等级说明", this, R.layout.common_bt_left_right_title, R.layout.grouplevel);

		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setVisibility(View.GONE);

		pospic_iv = (ImageView) findViewById(R.id.pospic_iv);

		// The background download writes to this same local name and onPostExecute reads it back;
		// a null here means nothing has been cached yet.
		Bitmap pic = Util.getLocalPic(Util
				.getPicLevelName_local(this), false,"");
		if (pic == null) {
			new GetDataTask().execute();
		} else {
			int h = pic.getHeight();
			int w = pic.getWidth();
			// Height is scaled to the screen width: with Common.WIDTH at 720 and a 600 by 900
			// picture, 720 * 900 / 600 gives 1080.
			pospic_iv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,  Common.WIDTH* h / w));
			pospic_iv.setBackgroundDrawable(new BitmapDrawable(pic));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		}
	}
	
	
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String xml = NetConnection.getHtml(NetConn.getLevelPic(), "utf-8");
			if(!Util.isNull(xml)){
				try {
					InputStream inStream = new ByteArrayInputStream(xml.getBytes());
	
					 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					 // no DTDs or external entities from the server response
					 try {
						 factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					 } catch (ParserConfigurationException ignored) {
					 }
					 factory.setExpandEntityReferences(false);
					 DocumentBuilder builder = factory.newDocumentBuilder();
					 Document dom = builder.parse(inStream);
					 //获取dom里面root节点  
					 Element root = dom.getDocumentElement(); 
					 // Only status 1 leads to a download. Any other status leaves the cache empty,
					 // so onPostExecute reports failure.
					 int status = Util.toInt(Util.getValue(root, "status"));
					 if(status == 1){
					 	String level_image_url = Util.getValue(root, "level_image_url");
					 	Util.getRemotePic(level_image_url, Util
									.getPicLevelName_local(GroupLevelPic.this), GroupLevelPic.this,false,0);
					 }
				} catch (Exception e) {
					// Parse and download errors are only printed here; the outcome is judged in
					// onPostExecute by whether the cached file now exists.
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Bitmap pic = Util.getLocalPic(Util
					.getPicLevelName_local(GroupLevelPic.this), false,"");
			if (pic == null) {
				Util.unConfirmMsg(GroupLevelPic.this, "获取图片失败");
			} else {
				int h = pic.getHeight();
				int w = pic.getWidth();
				pospic_iv.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,  Common.WIDTH * h / w));
				pospic_iv.setBackgroundDrawable(new BitmapDrawable(pic));
			}
			// Dismissed on both branches, pairing with the show in onPreExecute.
			mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
}
