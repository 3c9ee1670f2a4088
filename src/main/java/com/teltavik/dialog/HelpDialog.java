/*
 * Builds a help dialog entirely in code: a header with two logo images, a bold title and image
 * close/back buttons, then a scrollable list of up to five numbered tips, then a text back button.
 * The constructor runs buildLayout once. buildLayout reads the host Activity's screen metrics and
 * requested orientation and sizes every part as a fraction of the screen. Header images come from
 * getBitMapDrawable, which reads the whole asset through readInputStream and then downsamples it
 * by height. Tips come from MultimodeConfig.getHelpMsg(), split on ":;:". The dialog closes
 * through the back key, either back button or the header listeners, and not by tapping outside it.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 *@Title:HelpDialog
 *@Description: 帮助窗体
 */
public class HelpDialog extends Dialog {

	/** 上下文 */
	private Context context;

	private DensityUtil densityUtil;

	/**
	 * The whole layout is built during construction, so the context must be an Activity:
	 * buildLayout casts it to read display metrics and orientation, and any other Context type
	 * throws ClassCastException here.
	 */
	public HelpDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		densityUtil = new DensityUtil(context);

		buildLayout();
	}

	// 供触摸监听器取得上下文
	static Context getHostContext(HelpDialog dialog) {
		// Package-level static accessor so touch listeners in this package can reach the context
		// given to the constructor.
		return dialog.context;
	}

	// 构建外观

	private void buildLayout() {
		// A window feature must be requested before setContentView adds content, so this has to
		// stay ahead of the setContentView call near the end of buildLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 窗口弹性尺寸
		int p1 = DensityUtil.dip2px(1);
		int p2 = DensityUtil.dip2px(2);
		int p3 = DensityUtil.dip2px(3);
		int p5 = DensityUtil.dip2px(5);
		DensityUtil.dip2px(20);
		DensityUtil.dip2px(30);
		DensityUtil.dip2px(40);
		DensityUtil.dip2px(50);
		int p10= DensityUtil.dip2px(10);
		DensityUtil.dip2px(50);
		DensityUtil.dip2px(70);
		DensityUtil.dip2px(70);
		DensityUtil.dip2px(110);
		DensityUtil.dip2px(150);
		DensityUtil.dip2px(200);

		// This attributes object is changed only at the end, once the window size is computed, and
		// is applied back with setAttributes.
		WindowManager.LayoutParams lps = this.getWindow()
				.getAttributes();

		// Full-screen pixel sizes; every header, scroll and window size below is a fraction of
		// these values.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// 屏幕的宽度和高度
		int dipwith = dm.widthPixels;
		int dipheight = dm.heightPixels;

		// 默认边距
		int defaultSize = DensityUtil.dip2px(2);
		int marginSize = DensityUtil.dip2px(5);
		int marginSize2 = DensityUtil.dip2px(8);
		int miniWidth = dipwith / 5;

		Log.v("xyf", "dm.widthPixels =" + dm.widthPixels + ";dm.heightPixels = " + dm.heightPixels);
		System.out.println("dipwith = " + dipwith);
		
		// 按屏幕方向计算的控件尺寸
		int bt_height = dm.heightPixels * 50 / 88;
		int bt_width = dm.widthPixels * 22 / 33;
		int tv_width = dm.heightPixels * 10 / 88;
		int close_bt_width = dm.widthPixels * 30 / 120;
		int back_bt_width = dm.widthPixels * 15 / 120;
		int back_bt_height = dm.widthPixels * 30 / 120;
			if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				bt_height = dm.heightPixels * 50 / 88;
				bt_width = dm.widthPixels * 22 / 33;
				tv_width = dm.heightPixels * 10 / 88;
				
				close_bt_width = dm.widthPixels * 30 / 120;
				back_bt_width = dm.widthPixels * 15 / 120;
				back_bt_height = dm.widthPixels * 30 / 120;
			} else {
				bt_height = dm.heightPixels * 60 / 88;
				bt_width = dm.widthPixels * 25 / 33;
				tv_width = dm.heightPixels * 10 / 88;
				
				close_bt_width = dm.widthPixels * 35 / 120;
				back_bt_width = dm.widthPixels * 20 / 120;
				back_bt_height = dm.widthPixels * 40 / 120;
			}

		//窗口背景//////
		getWindow().setBackgroundDrawable(
				PhoneInfoTools.getWindowsBackGround(0));

		// 窗口主布局//////
		LinearLayout lostPersonalLayout = new LinearLayout(context);
		lostPersonalLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lostPersonalLayout.setOrientation(LinearLayout.VERTICAL);
		lostPersonalLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout layout1 = new RelativeLayout(context);
		// Only an exact request of SCREEN_ORIENTATION_LANDSCAPE takes this branch; unspecified,
		// sensor or reverse-landscape requests fall through to the portrait branch. The two
		// branches are near copies that differ in proportions and listener classes, so a change
		// usually has to be made in both. Example: a 720 px high screen gives a header of 720*7/66
		// = 76 px and square buttons of 720*6/66 = 65 px.
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			layout1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					(dm.heightPixels) * 7 / 66));
			PhoneInfoTools.toCornerTop(layout1, 10);

			RelativeLayout.LayoutParams paramsbutton = new RelativeLayout.LayoutParams(
					(dm.heightPixels) * 6 / 66, (dm.heightPixels) * 6 / 66);
			// The close button sits on the right edge and the back button (paramsbutton2) on the
			// left, both centred vertically, and the title group is centred between them.
			paramsbutton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsbutton.rightMargin = p5;
			
			RelativeLayout.LayoutParams paramsiv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			paramsiv.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout.LayoutParams paramsbutton2 = new RelativeLayout.LayoutParams(
					(dm.heightPixels) * 6 / 66, (dm.heightPixels) * 6 / 66);
			paramsbutton2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramsbutton2.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsbutton2.leftMargin = p5;

			///////////////提示图片文字///////////////
			LinearLayout titleLayout = new LinearLayout(context);
			titleLayout.setLayoutParams(paramsiv);
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);

			TableRow tablerow = new TableRow(context);
			tablerow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			tablerow.setGravity(Gravity.CENTER);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);
			// Each logo has weight 1 out of a sum of 2, so the two images share the row width
			// equally.
			tablerow.setWeightSum(2f);
			tablerow.setPadding(0, p3, 0, p3);

			TableRow.LayoutParams iparamsMianmain = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			iparamsMianmain.weight = 1.0f;

			// 填充到row:图片和logo
			ImageView imageView_logo = new ImageView(context);
			imageView_logo.setLayoutParams(iparamsMianmain);
			imageView_logo.setImageBitmap(getBitMapDrawable("chinaunicom.png"));
			imageView_logo.setAdjustViewBounds(true);
			imageView_logo.setPadding(0, 0, p3, 0);

			ImageView imageView_wostore = new ImageView(context);
			imageView_wostore.setLayoutParams(iparamsMianmain);
			imageView_wostore.setImageBitmap(getBitMapDrawable("wostore_logo.png"));
			imageView_wostore.setAdjustViewBounds(true);

			tablerow.addView(imageView_logo);
			tablerow.addView(imageView_wostore);

			TextView Title_TextView = new TextView(context);
			Title_TextView.setText("帮助");
			Title_TextView.setTextColor(Color.BLACK);
			Title_TextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			Title_TextView.setGravity(Gravity.CENTER_VERTICAL);
			Title_TextView.setPadding(p5, 0, 0, 0);
			Title_TextView.getPaint().setFakeBoldText(true);
			titleLayout.addView(tablerow);
			titleLayout.addView(Title_TextView);

			// 关闭按钮
			Button close_button = new Button(context);
			// If the asset cannot be read, the stack trace is printed and the button keeps its
			// default background; the back button below catches any Exception the same way.
			try {
				close_button.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			close_button.setLayoutParams(paramsbutton);
			close_button.setPadding(p10, p10, p10, p10);
			
			//返回按钮
			Button back_button = new Button(context);
			back_button.setLayoutParams(paramsbutton2);
			try {
				back_button.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/back.png", "back.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			layout1.addView(titleLayout);
			layout1.addView(close_button);
			// The listeners attached below are landscape-specific classes; the portrait branch
			// attaches different classes for the same two buttons.
			layout1.addView(back_button);
			//关闭按钮
			close_button.setOnTouchListener(new HelpCloseTouchListener(this ,close_button));
			//返回按钮监听
			back_button.setOnTouchListener(new HelpDialogBackTouchListener(this, back_button));
		}else {
			// Portrait uses a smaller fraction of the taller screen height. Example: 1280 px gives
			// a header of 1280*7/110 = 81 px and buttons of 1280*6/110 = 69 px.
			layout1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					(dm.heightPixels) * 7 / 110));
			PhoneInfoTools.toCornerTop(layout1, 10);

			RelativeLayout.LayoutParams paramsbutton = new RelativeLayout.LayoutParams(
					(dm.heightPixels) * 6 / 110, (dm.heightPixels) * 6 / 110);
			paramsbutton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsbutton.rightMargin = p5;
			
			RelativeLayout.LayoutParams paramsiv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			paramsiv.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout.LayoutParams paramsbutton2 = new RelativeLayout.LayoutParams(
					(dm.heightPixels) * 6 / 110, (dm.heightPixels) * 6 / 110);
			paramsbutton2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramsbutton2.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsbutton2.leftMargin = p5;

			///////////////提示图片文字///////////////
			LinearLayout titleLayout = new LinearLayout(context);
			titleLayout.setLayoutParams(paramsiv);
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);

			TableRow tablerow = new TableRow(context);
			tablerow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			tablerow.setGravity(Gravity.CENTER);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);
			tablerow.setWeightSum(2f);
			tablerow.setPadding(0, p3, 0, p3);

			TableRow.LayoutParams iparamsMianmain = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			iparamsMianmain.weight = 1.0f;

			// 填充到row:图片和logo
			ImageView imageView_logo = new ImageView(context);
			imageView_logo.setLayoutParams(iparamsMianmain);
			imageView_logo.setImageBitmap(getBitMapDrawable("chinaunicom.png"));
			imageView_logo.setAdjustViewBounds(true);
			imageView_logo.setPadding(0, 0, p3, 0);

			ImageView imageView_wostore = new ImageView(context);
			imageView_wostore.setLayoutParams(iparamsMianmain);
			imageView_wostore.setImageBitmap(getBitMapDrawable("wostore_logo.png"));
			imageView_wostore.setAdjustViewBounds(true);

			tablerow.addView(imageView_logo);
			tablerow.addView(imageView_wostore);

			TextView Title_TextView = new TextView(context);
			Title_TextView.setText("帮助");
			Title_TextView.setTextColor(Color.BLACK);
			Title_TextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			Title_TextView.setGravity(Gravity.CENTER_VERTICAL);
			Title_TextView.setPadding(p5, 0, 0, 0);
			Title_TextView.getPaint().setFakeBoldText(true);
			titleLayout.addView(tablerow);
			titleLayout.addView(Title_TextView);

			// 关闭按钮
			Button close_button = new Button(context);
			try {
				close_button.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			close_button.setLayoutParams(paramsbutton);
			close_button.setPadding(p10, p10, p10, p10);
			
			//返回按钮
			Button back_button = new Button(context);
			back_button.setLayoutParams(paramsbutton2);
			try {
				back_button.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/back.png", "back.png"));
			} catch (Exception e) {
				// 图片读取失败时不设置背景
			}
			
			layout1.addView(titleLayout);
			layout1.addView(close_button);
			layout1.addView(back_button);
			//关闭按钮
			close_button.setOnTouchListener(new HelpPortraitCloseTouchListener(this ,close_button));
			//返回按钮监听
			back_button.setOnTouchListener(new HelpBackTouchListener(this, back_button));
		}

		// 温馨提示语
		String[] array = MultimodeConfig.getHelpMsg().split(":;:");

		final LinearLayout paydetailLayout = new LinearLayout(context);
		paydetailLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		paydetailLayout.setOrientation(LinearLayout.VERTICAL);
		PhoneInfoTools.toCorner(paydetailLayout, 10);

		// The window is 0.9 of the screen height, so the tip area takes 70% of it. Example: 1280
		// px gives (int)(1280*0.9*0.7) = 806 px.
		final ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (dm.heightPixels * 0.9 * 0.7)));

		// ScrollView的子类，必须为ViewGroup
		LinearLayout mLinearLayout = new LinearLayout(context);
		mLinearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView mTextView1 = new TextView(context);
		mTextView1.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTextView1.setPadding(p5, p5, p5, p5);
		// The five tip views start hidden and are shown only when the split message supplies a
		// matching segment.
		mTextView1.setVisibility(View.GONE);

		TextView mTextView2 = new TextView(context);
		mTextView2.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTextView2.setPadding(p5, p5, p5, p5);
		mTextView2.setVisibility(View.GONE);

		TextView mTextView3 = new TextView(context);
		mTextView3.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTextView3.setPadding(p5, p5, p5, p5);
		mTextView3.setVisibility(View.GONE);

		TextView mTextView4 = new TextView(context);
		mTextView4.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTextView4.setPadding(p5, p5, p5, p5);
		mTextView4.setVisibility(View.GONE);

		TextView mTextView5 = new TextView(context);
		mTextView5.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTextView5.setPadding(p5, p5, p5, p5);
		mTextView5.setVisibility(View.GONE);
		
		mLinearLayout.addView(mTextView1);
		mLinearLayout.addView(mTextView2);
		mLinearLayout.addView(mTextView3);
		mLinearLayout.addView(mTextView4);
		mLinearLayout.addView(mTextView5);
		scrollView.addView(mLinearLayout);

		LinearLayout personalButtonLayout = new LinearLayout(context);
		personalButtonLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		personalButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		personalButtonLayout.setGravity(Gravity.CENTER);

		Button backButton = new Button(context);
		backButton.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		backButton.setText("返回");
		// Unlike the header image buttons, this one uses a plain click listener and simply
		// dismisses.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		personalButtonLayout.addView(backButton);

		paydetailLayout.addView(scrollView);
		paydetailLayout.addView(personalButtonLayout);
		
		// Segments fill the views in order with a "1." to "5." prefix, and any beyond the fifth
		// are ignored. Example: "a:;:b:;:c" shows three lines. String.split drops trailing empty
		// segments, and an empty message still yields one empty element, so the first view then
		// shows only "1.".
		if(array.length>0)
		{
			mTextView1.setText("1."+array[0]);
			mTextView1.setVisibility(View.VISIBLE);
		}
		if(array.length>1)
		{
			mTextView2.setText("2."+array[1]);
			mTextView2.setVisibility(View.VISIBLE);
		}
		if(array.length>2)
		{
			mTextView3.setText("3."+array[2]);
			mTextView3.setVisibility(View.VISIBLE);
		}
		if(array.length>3)
		{
			mTextView4.setText("4."+array[3]);
			mTextView4.setVisibility(View.VISIBLE);
		}
		if(array.length>4)
		{
			mTextView5.setText("5."+array[4]);
			mTextView5.setVisibility(View.VISIBLE);
		}
		lostPersonalLayout.addView(layout1);
		lostPersonalLayout.addView(paydetailLayout);
		
		setContentView(lostPersonalLayout);
		// Taps outside the window do not close it; only the key handler and the buttons do.
		setCanceledOnTouchOutside(false);

		// Example: on a 720x1280 screen the window becomes 576x1152 px.
		lps.width = (int) (dm.widthPixels * 0.8);
		lps.height = (int) (dm.heightPixels * 0.9);
		this.getWindow().setAttributes(lps);
	}

	/**
	 * 读取asset中的图片文件
	 * 
	 * @param type
	 *            文件名称
	 * @return 解码后的图片
	 */
	public Bitmap getBitMapDrawable(String type) {
		// 定义返回值
		Bitmap bitmap = null;
		// Reads the named file from the base asset folder. The method returns null if opening or
		// reading throws IOException, or if decoding fails.
		InputStream is = null;
		try {
			is = context.getAssets().open("unicom_base/" + type);
			byte[] data = readInputStream(is);
			// 解决图片过大用此方法读取
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 只去读取图片的宽 高 信息
			options.inJustDecodeBounds = true;
			// This first pass only reads the image dimensions, without allocating pixels. The
			// sample size is then outHeight/200, truncated, with a minimum of 1. Example: a 450 px
			// tall image gives 2, so it is decoded at about half size; a 150 px image gives 0,
			// which is raised to 1 (full size).
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// 重新回复解码选项
			options.inJustDecodeBounds = false;
			// 获取图片的高
			int srcHeight = options.outHeight;
			// 推算出来一个压缩值 这个地方要按照那个图片初始大小去推算，这个地方是以高度,越大压缩比例越大值越大
			int inSampleSize = (int) (srcHeight / 200f);
			// 压缩
			options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
			// 读取出压缩过后的图片
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the asset stream in every case, including when decoding throws after reading
			// has finished.
			if (null != is) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Back dismisses only on its first event, so holding the key does not repeat the dismiss.
	 * Back is consumed; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			HelpDialog.this.dismiss();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Copies the stream in 1 KB chunks until read returns -1. If a read throws, the bytes gathered
	 * so far are returned, possibly none. Both streams are closed before returning, so the
	 * caller's stream can't be read again afterwards.
	 */
	public byte[] readInputStream(InputStream inStream) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			bout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] data = bout.toByteArray();
		try {
			inStream.close();
			bout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
}
