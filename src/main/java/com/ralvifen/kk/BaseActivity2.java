/*
 * Base page for the app's activities: it registers each created page in a shared static list so
 * exit() can finish them all, and wraps findViewById with typed setters and getters for text,
 * buttons, images and ratings. Toast helpers share one reusable Toast and remember the last
 * message in mStr so repeats can be reused or suppressed. Preference helpers read and write
 * strings in one private file named by the app-name resource. back() and onBackPressed close the
 * page with a slide animation, and MapComparator orders lists of maps by a numeric key.
 */
package com.ralvifen.kk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BaseActivity2 extends BaseActivity {

	private Context mContext;
	/**
	 * Text of the last toast shown; showContextTips and showOnceTips treat null as no toast shown
	 * yet and always create a fresh Toast then.
	 */
	private String mStr;
	public Toast mToast;

    public Context context;

	/**
	 * zoomResources reads the screen size into local variables of the same names, not into these
	 * fields.
	 */
	public int sWidth;
	public int sHeight;

	public boolean mFlag;

	/**
	 * Stays null until back() sets it to true.
	 */
	public Boolean endForceFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = this;
		mContext = context;

		// exit() finishes every entry in the list, which all pages share.
		activityList.add(this); // 把每一个启动的页面增加到List

	}

	/**
	 * The pages that are open; each adds itself in onCreate and leaves in onDestroy.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	// 控件可见性标记
	public enum TAG {
		VISIBLE, INVISIBLE, GONE;

		/**
		 * valueOf needs an exact constant name, so "VISIBLE" works but "visible" throws
		 * IllegalArgumentException.
		 */
		public static TAG getAnimal(String tag) {
			return valueOf(tag);
		}
	}

	/**
	 * str picks one of the three TAG names, which map one to one onto the View visibility
	 * constants.
	 */
	public void initVisble(int id, String str) {
		switch (TAG.getAnimal(str)) {
		case VISIBLE:
			this.findViewById(id).setVisibility(View.VISIBLE);
			break;
		case INVISIBLE:
			this.findViewById(id).setVisibility(View.INVISIBLE);
			break;
		case GONE:
			this.findViewById(id).setVisibility(View.GONE);
			break;
		}
	}

	/*
	 * @function setTextview
	 */
	public void setText(int id, String str) {
		// A null string leaves the view's current text untouched instead of clearing it.
		if (str != null) {
			TextView t = (TextView) findViewById(id);
			t.setText(str);
		}
	}

	public void setText(int id, Spanned str) {
		if (str != null) {
			TextView t = (TextView) findViewById(id);
			t.setText(str);
		}
	}

	public void setText(int id, String str, int line) {
		if (str != null) {
			TextView t = (TextView) findViewById(id);
			t.setText(str);
			t.setMaxLines(line);
		}
	}

	public void setText(int id, Spanned str, int line) {
		if (str != null) {
			TextView t = (TextView) findViewById(id);
			t.setText(str);
			t.setMaxLines(line);
		}
	}

	// setTextColorRes
	public void setTextColor(int id, int color) {
		TextView textView = (TextView) findViewById(id);
		textView.setTextColor(this.getResources().getColor(color));
	}

	// setTextDrawableRes
	public void setTextBGResources(int id, int color) {
		TextView textView = (TextView) findViewById(id);
		textView.setBackgroundResource(color);
	}

	// setTextSize
	public void setTextSize(int id, int size) {
		TextView textView = (TextView) findViewById(id);
		textView.setTextSize(size);
	}

	/*
	 * @function EdittextView
	 */
	public void setEditText(int id, String str) {
		if (str != null) {
			EditText t = (EditText) findViewById(id);
			// Sets the text from a char array covering the whole string, offset 0 to length.
			t.setText(str.toCharArray(), 0, str.length());
		}
	}

	public void setEditText(int id, String str, int line) {
		if (str != null) {
			EditText t = (EditText) findViewById(id);
			t.setText(str.toCharArray(), 0, str.length());
			t.setMaxLines(line);
		}
	}

	/*
	 * @function ImageView
	 */
	public void setImage(int id, int str) {
		ImageView it = (ImageView) findViewById(id);
		InputStream is = this.getResources().openRawResource(str);
		Bitmap bitmap;
		try {
			// decodeStream yields null for undecodable data, and the ImageView then gets a null
			// bitmap; the finally closes the stream even if decoding throws.
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			Util.closeQuietly(is);
		}
		it.setImageBitmap(bitmap);
	}
	
	
	public void setImage(int id, Bitmap bm) {
		ImageView it = (ImageView) findViewById(id);
		it.setImageBitmap(bm);
	}

	/*
	 * @function ButtonView
	 */
	public void setBtnText(int id, String str) {
		if (str != null) {
			Button t = (Button) findViewById(id);
			t.setText(str);
		}
	}

	public void setBtnText(int id, String str, int line) {
		if (str != null) {
			Button t = (Button) findViewById(id);
			t.setText(str);
			t.setMaxLines(line);
		}
	}

	// setTextColorRes
	public void setBtnTextColor(int id, int color) {
		Button btn = (Button) findViewById(id);
		btn.setTextColor(this.getResources().getColor(color));
	}

	// setTextDrawableRes
	public void setBtnBGResources(int id, int color) {
		Button btn = (Button) findViewById(id);
		btn.setBackgroundResource(color);
	}

	// setBtnTextTopImage
	public void setBtnTResources(int id, Drawable DrawableTop) {
		Button btn = (Button) findViewById(id);
		btn.setCompoundDrawablesWithIntrinsicBounds(null, DrawableTop, null,
				null);
	}

	/*
	 * @function RatingBar
	 */
	public void setRating(int id, String num) {
		// A missing rating shows as zero stars; non-integer text such as "3.5" makes parseInt
		// throw NumberFormatException.
		if (num == null) {
			num = "0";
		}
		RatingBar rb = (RatingBar) findViewById(id);
		rb.setRating(Integer.parseInt(num));
	}

	/*
	 * @function getTextview
	 */
	public String getTextText(int id) {
		TextView t = (TextView) findViewById(id);
		return t.getText().toString().trim();
	}

	public int getTextLength(int id) {
		TextView t = (TextView) findViewById(id);
		return t.getText().length();
	}

	/*
	 * @function getEdittext
	 */
	public String getEditText(int id) {
		EditText t = (EditText) findViewById(id);
		return t.getText().toString().trim();
	}

	public Map<String, Object> setMap(Map<String, Object> map, String name,
			Object value) {
		// Null values are stored as "", which MapComparator later reads as 0.
		if (value == null) {
			value = "";
		}
		map.put(name, value);
		return map;
	}

	// 插入字符串到EditText当前光标处
	public void insertEditText(int id, String insertText) {
		EditText editText = (EditText) findViewById(id);
		// EditText获取当前光标位置
		int index = editText.getSelectionStart();
		// 获取Editeditable的用户的内容
		Editable editable = editText.getEditableText();
		// A negative index means no cursor, and an index at the end is the same as appending; for
		// text "abc" with the cursor at 1, inserting "X" gives "aXbc".
		if (index < 0 || index >= editable.length()) {
			editable.append(insertText);
		} else {
			editable.insert(index, insertText);
		}
	}

	/*
	 * @function SharedPreferences
	 */
	public SharedPreferences getPreferences() {
		// Every page shares one private preferences file, named from the app_name string resource.
		return this.getSharedPreferences(
				this.getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	public String getPreferences(String name, String value) {
		SharedPreferences sp = getPreferences();
		return sp.getString(name, value);
	}

	public void setPreferences(String name, String value) {
		SharedPreferences sp = getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(name, value);
		// commit writes synchronously; its boolean result is dropped.
		editor.commit();
	}

	/*
	 * @function BitmapDrawable
	 */
	public BitmapDrawable setResources(int id, int a, int b, int c, int d) {
		BitmapDrawable db = (BitmapDrawable) getResources().getDrawable(id);
		if (db != null) {
			// setBounds takes left, top, right, bottom in that order, so a, b, c, d are those
			// edges in pixels.
			db.setBounds(a, b, c, d);
		} else {
			db = null;
		}
		return db;
	}

	/*
	 * @function ScaleDrawable
	 */
	public BitmapDrawable zoomResources(int id, double widthScale,
			double heightScale) {
		InputStream is = getResources().openRawResource(id);
		Bitmap oldbmp;
		try {
			oldbmp = BitmapFactory.decodeStream(is);
		} finally {
			Util.closeQuietly(is);
		}
		BitmapDrawable db = null;
		if (oldbmp != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			float sHeight = dm.heightPixels;
			float sWidth = dm.widthPixels;

			int width = oldbmp.getWidth();
			int height = oldbmp.getHeight();
			Matrix matrix = new Matrix();
			// 按屏幕尺寸缩放
			float scaleWidth = (float) (sWidth * widthScale / width);
			float scaleHeight = (float) (sHeight * heightScale / height);
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
					matrix, true);
			db = new BitmapDrawable(getResources(), newbmp);
		} else {
			db = null;
		}

		return db;
	}

	public void showTips(String msg, int last) {
		mStr = msg;
		// One Toast is created and then reused, so a new message replaces the text on screen
		// instead of queuing a second toast.
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), msg, last);
		} else {
			mToast.setText(msg);
			mToast.setDuration(last);
		}
		mToast.show();
	}

	public void showContextTips(String msg, int last) {
		// After a toast exists, the existing one is updated and shown again; otherwise a new one
		// is made.
		if (mContext != null && mStr != null) {
			if (mToast != null) {
				mStr = msg;
				mToast.setText(msg);
				mToast.setDuration(last);
				mToast.show();
			}
		} else {
			mStr = msg;
			mToast = Toast.makeText(getApplicationContext(), msg, last);
			mToast.show();
		}
	}

	public void showOnceTips(String msg, int last) {
		if (mContext != null && mStr != null) {
			// With different contexts, it compares the part of each toString before '@' and shows
			// the message only when those parts differ.
			if (mContext != context) {
				String activity = context + "";
				activity = activity.substring(0, activity.indexOf("@"));
				String mActivity = mContext + "";
				mActivity = mActivity.substring(0, mActivity.indexOf("@"));
				if (!mActivity.equals(activity)) {
					mStr = msg;
					mToast.setText(msg);
					mToast.setDuration(last);
					mToast.show();
				}
			} else {
				// With the same context, the message is shown only if it differs from the last
				// one, so an identical repeat is suppressed.
				if (!mStr.equals(msg)) {
					mStr = msg;
					mToast.setText(msg);
					mToast.setDuration(last);
					mToast.show();
				}
			}
		} else {
			mStr = msg;
			mToast = Toast.makeText(getApplicationContext(), msg, last);
			mToast.show();
		}
	}

	public void back() {
		if (mToast != null) {
			mToast.cancel();
		}
		mFlag = false;
		// back() is the one place in this class that resets mFlag and sets endForceFlag before the
		// page closes.
		endForceFlag = true;
		finish();// 结束当前页面
		// Must follow finish() so the closing transition uses the right-slide animations.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void exit() {
		if (mToast != null) {
			mToast.cancel();
		}
		// Null entries are skipped; removing each page from the list is left to onDestroy.
		for (int i = 0; i < activityList.size(); i++) {
			if (null != activityList.get(i)) {
				activityList.get(i).finish();
				// 跳转页面动画
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes the page out of the shared list so exit() no longer finishes it.
		activityList.remove(this);
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through back(), so it gets the same toast cancel, flags and
		// animation.
		back();
	}

	// Map比较器
	class MapComparator implements Comparator<Map<String, Object>> {

		public String str;

		/**
		 * Key whose value is compared; a key missing from a map counts as -1 and an empty string
		 * as 0.
		 */
		public void setStr(String str) {
			this.str = str;
		}

		public int orderBy;

		/**
		 * 0 gives ascending order when both maps have the key; any other value gives descending
		 * order.
		 */
		public void setOrderBy(int orderBy) {
			this.orderBy = orderBy;
		}

		@Override
		public int compare(Map<String, Object> lst, Map<String, Object> rst) {
			long a = -1;
			long b = -1;

			if (lst.get(str) != null) {
				if (!lst.get(str).equals("")) {
					// Non-numeric text makes Long.valueOf throw NumberFormatException.
					a = Long.valueOf(lst.get(str) + "");
				} else {
					a = 0;
				}
			}

			if (rst.get(str) != null) {
				if (!rst.get(str).equals("")) {
					b = Long.valueOf(rst.get(str) + "");
				} else {
					b = 0;
				}
			}

			if (orderBy == 0) {
				if (a != -1 && b != -1) {
					return a > b ? 1 : (a < b ? -1 : 0);
				} else {
					// When a key is missing, order is descending, so with a = -1 and b = 5 it
					// returns 1 and the map without the key comes after.
					return a > b ? -1 : (a >= b ? 0 : 1);
				}
			} else {
				return a > b ? -1 : (a >= b ? 0 : 1);
			}
		}
	}

}
