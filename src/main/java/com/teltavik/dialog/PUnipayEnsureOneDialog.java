/*
 * Builds a modal payment confirmation dialog for one charge point, with its whole view tree made
 * in code: a header with a title and close button, two logos, a price sentence, pay buttons, a
 * first-use hint and a service phone line. The constructor stores the context, the result listener
 * and the disable flag, then initLayout sizes every block from the screen's pixel metrics.
 * initLayout also picks labels from the fee point type, decides which buttons appear from the
 * UniPay singleton's capability flags, and attaches listener objects that each receive this
 * dialog. The back key reports CANCEL to the listener and dismisses the dialog. Logo bitmaps are
 * read from assets and downsampled by getBitMapDrawable.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import android.widget.TextView;

import com.teltavik.crypt.CryptUtil;
import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;
import com.teltavik.unipay_sdk.UniPay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PUnipayEnsureOneDialog extends Dialog {

	/**
	 * Result codes handed to PUniPayOneSureListener.OneSure; inside this class only CANCEL is
	 * sent, from onKeyDown.
	 */
	public static final int ENSURE = 1;
	public static final int CANCEL = 2;
	public static final int OTHER = 3;

	public static final int EXCHANGECODE = 6;

	private Context context;
	private DensityUtil du;
	/**
	 * Must be non-null, since onKeyDown calls it without a check.
	 */
	private PUniPayOneSureListener oneSureListener;
	// 为 true 时不显示话费支付按钮
	private boolean payDisabled = false;

	/*
	 * 针对计费点的界面
	 */
	public PUnipayEnsureOneDialog(Context context, String name,
			String feePointType, String exchangePrice, String servicePhone,
			Boolean vac,
			PUniPayOneSureListener oneSureListener) {
		// Theme_Dialog gives a floating window; the later width override and transparent
		// background reshape it.
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.oneSureListener = oneSureListener;
		du = new DensityUtil(this.context);
		// Assigned before initLayout because initLayout reads it when deciding the button labels;
		// a null Boolean here throws NullPointerException on unboxing.
		payDisabled = vac;
		initLayout(name, exchangePrice, servicePhone, feePointType);
	}

	/**
	 * Package-private static accessor so same-package code holding a dialog reference can reach
	 * its context without a public getter.
	 */
	static Context getDialogContext(PUnipayEnsureOneDialog dialog) {
		return dialog.context;
	}

	/**
	 * Reads from a private preferences file and returns "" when the key is absent, so callers test
	 * for "" rather than null.
	 */
	private String readPreference(Context context, String localinfoName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(localinfoName, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	private void initLayout(String name, String exchangePrice,
			String servicePhone, String feePointType) {
		// Has to run before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/*
		 * 设置边框的高度
		 */
		int divider = DensityUtil.dip2px(1);
		int divider_big = DensityUtil.dip2px(2);
		int divider_small = DensityUtil.dip2px(3);
		int divider_suppersmall = DensityUtil.dip2px(5);
		int divider_padding = DensityUtil.dip2px(20);
		int size30 = DensityUtil.dip2px(30);
		int top_height = DensityUtil.dip2px(40);
		int divider_ten = DensityUtil.dip2px(10);
		int divider_go_height = DensityUtil.dip2px(50);

		int logo_high = DensityUtil.dip2px(70);
		int logo_wostore_high = DensityUtil.dip2px(70);
		int logo_mm_height = DensityUtil.dip2px(110);
		int logo_migu_height = DensityUtil.dip2px(150);
		int logo_y7_height = DensityUtil.dip2px(200);

		// Attributes are fetched here, but only their width is changed and written back after
		// setContentView.
		WindowManager.LayoutParams wmParams = this.getWindow().getAttributes(); // 获得窗体属性
		// The context is cast to Activity to reach its WindowManager, so constructing the dialog
		// from a non-Activity context throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率显示类
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);// 获取分辨率
		// On a 1080x1920 screen this gives width 972 and height 1152; the height is never applied
		// to the window and only scales padding and logos.
		final int dialogWidth = (int) (dm.widthPixels * 0.9);
		final int dialogHeight = (int) (dm.heightPixels * 0.6);
		// Vertical spacing in 1/40ths of dialogHeight with integer division: for 1152 the three
		// values are 28, 57 and 86 pixels.
		final int layoutScore = dialogHeight / 40;
		final int layoutScoreTwo = dialogHeight * 2 / 40;
		final int layoutScoreThree = dialogHeight * 3 / 40;
		Log.v("xyf",
				"dm.widthPixels =" + dm.widthPixels + ";dm.heightPixels = "
						+ dm.heightPixels);
		// The zero-alpha color makes the window background invisible, so only layoutall's rounded
		// grey background shows.
		getWindow().setBackgroundDrawable(
				PhoneInfoTools.GetCorner(0.1f, Color.argb(0, 255, 255, 255)));
		ScrollView sl = new ScrollView(context);
		sl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		sl.setPadding(0, layoutScoreThree, 0, 0);
		LinearLayout layoutall = new LinearLayout(context);
		layoutall.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		layoutall.setOrientation(LinearLayout.VERTICAL);
		layoutall.setBackgroundDrawable(PhoneInfoTools.GetCorner(10,
				Color.rgb(240, 240, 240)));
		RelativeLayout layout0 = new RelativeLayout(context);
		layout0.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				top_height));
		layout0.setPadding(0, divider_small, divider_suppersmall, divider_small);
		PhoneInfoTools.toCornerTop(layout0, 10); // 设置上面的圆角
		RelativeLayout.LayoutParams imageviewparms = new RelativeLayout.LayoutParams(
				size30, size30);
		imageviewparms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageviewparms.addRule(RelativeLayout.CENTER_VERTICAL);
		/*
		 * 标题文字
		 */
		RelativeLayout.LayoutParams textviewparms = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textviewparms.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView productorNameText = new TextView(context);
		productorNameText.setText("中国联通沃商店统一支付");
		productorNameText.setTextColor(Color.WHITE);
		productorNameText.setLayoutParams(textviewparms);
		// The close control is a Button whose background is the close image; if loading it throws
		// IOException it keeps the default button look.
		Button imageview = new Button(context); 
		try {
			imageview.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/close.png", "close.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageview.setLayoutParams(imageviewparms);
		imageview.setPadding(divider_ten, divider_ten, divider_ten, divider_ten);
		layout0.addView(productorNameText);
		layout0.addView(imageview);

		/*
		 * 第一层的布局
		 */
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setGravity(Gravity.CENTER_HORIZONTAL); // 设置居中
		layout1.setBackgroundColor(Color.rgb(255, 240, 240));
		layout1.setPadding(0, layoutScoreTwo, 0, layoutScoreTwo);
		LinearLayout layout11 = new LinearLayout(context);
		layout11.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		layout11.setOrientation(LinearLayout.VERTICAL);
		layout11.setGravity(Gravity.CENTER_HORIZONTAL); // 设置居中
		layout11.setPadding(0, 0, divider_ten, 0);
		ImageView logo_iv = new ImageView(context);
		// Logo height is a fifth of dialogHeight (230 px for 1152); with adjustViewBounds the
		// width follows the image's aspect ratio.
		logo_iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				dialogHeight * 8 / 40));
		logo_iv.setImageBitmap(getBitMapDrawable("chinaunicom.png"));
		logo_iv.setAdjustViewBounds(true);
		layout11.addView(logo_iv);
		/*
		 * 分界线
		 */
		View view1 = new View(context);
		view1.setLayoutParams(new LayoutParams(divider, LayoutParams.MATCH_PARENT));
		view1.setBackgroundColor(Color.rgb(255, 240, 240));
		view1.setPadding(layoutScore, 0, layoutScore, 0);
		LinearLayout layout12 = new LinearLayout(context);
		layout12.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		layout12.setOrientation(LinearLayout.VERTICAL);
		layout12.setGravity(Gravity.CENTER_HORIZONTAL); // 设置居中
		layout12.setPadding(divider_ten, 0, 0, 0);
		ImageView logo_mm = new ImageView(context);
		logo_mm.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				dialogHeight * 8 / 40));
		logo_mm.setAdjustViewBounds(true);
		logo_mm.setImageBitmap(getBitMapDrawable("wostore_logo.png"));
		layout12.addView(logo_mm);
		/*
		 * layout1中添加view
		 */
		layout1.addView(layout11);
		layout1.addView(view1);
		layout1.addView(layout12);

		/*
		 * 界面中间分界线
		 */
		View view2 = new View(context);
		view2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				divider));
		view2.setBackgroundColor(Color.rgb(116, 116, 116));

		/*
		 * 中间的信息显示
		 */
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout2.setPadding(layoutScoreTwo, divider_small, layoutScoreTwo,
				divider_small);
		TextView message = new TextView(context);
		message.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		/*
		 * string处理
		 */
		String str = "您将选择使用『" + name + "』业务\t共需花费人民币 ";
		// feePointType must be non-null; "0" selects the monthly wording, "1" the monthly-cancel
		// wording, anything else the one-time wording.
		if (feePointType.equals("0")) {
			str = "您将选择使用包月『" + name + "』业务\t   每月共需花费人民币 ";
		} else if (feePointType.equals("1")) {
			str = "您将选择使用退订包月『" + name + "』业务  每月取消支付人民币 ";
		}
		SpannableString s = new SpannableString(str + exchangePrice + " 元");
		// The grey span covers the sentence and the red span stops two characters before the end,
		// so only exchangePrice is red; with price "2.00" exactly those four characters are red
		// and " 元" uses the default color.
		s.setSpan(new ForegroundColorSpan(Color.rgb(100, 100, 100)), 0,
				str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), str.length(),
				s.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		message.setText(s);
		message.setTextSize(12);
		message.setGravity(Gravity.CENTER);
		layout2.addView(message);
		/*
		 * 底部按钮
		 */
		LinearLayout layoutbutton = new LinearLayout(context);
		layoutbutton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layoutbutton.setOrientation(LinearLayout.VERTICAL);
		layoutbutton.setPadding(0, layoutScoreTwo, 0, layoutScore);
		layoutbutton.setGravity(Gravity.CENTER_HORIZONTAL); // 设置居中

		Button ensure_btn = new Button(context);
		ensure_btn.setLayoutParams(new LayoutParams(dialogWidth / 2,
				divider_go_height));
		ensure_btn.setText("确认话费支付");
		// Same feePointType mapping as the message: "0" and "1" get monthly labels, other values
		// keep the one-time label.
		if (feePointType.equals("0")) {
			ensure_btn.setText("确认订购包月");
		} else if (feePointType.equals("1")) {
			ensure_btn.setText("确认取消包月");
		}
		ensure_btn.setTextColor(Color.WHITE);
		try {
			ensure_btn.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/btn_ac.png", "btn_ac.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		View height_view = new View(context);
		height_view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				divider_padding));
		Button ensure_mono = new Button(context);
		
		ensure_mono.setLayoutParams(new LayoutParams(dialogWidth / 3,
				divider_go_height));
		ensure_mono.setText("其他支付方式");
		ensure_mono.setTextColor(Color.rgb(100, 100, 100));
		try {
			// 控制其他支付是否可以跳转
			if (!UniPay.getInstance().isSupportOtherPay()) { 
				ensure_mono.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/btn_an.jpg", "btn_an.jpg"));
				ensure_mono.setEnabled(false);
			}
			else {
				ensure_mono.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/btn_an.png", "btn_an.png"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (UniPay.getInstance().isVacCode()) {
			ensure_mono.setTextSize(12);
			// && binds tighter than ||, so this reads payDisabled || (no SMS && no VAC pay); then
			// ensure_btn is never added and ensure_mono is relabelled as the sole confirm,
			// otherwise ensure_btn goes first in the column.
			if (payDisabled || !UniPay.getInstance().isSupportSms() && !UniPay.getInstance().isSupportVacPay()) {
				ensure_mono.setText("确认支付");
			} else {
				layoutbutton.addView(ensure_btn);
			}
		}
		// Overrides the grey set earlier, so ensure_mono text always ends up white.
		ensure_mono.setTextColor(Color.WHITE);
		// Column order is ensure_btn (if added), a 20dp spacer, then ensure_mono (if added).
		layoutbutton.addView(height_view);
		// ensure_mono appears only for customer codes, and when VAC pay is supported it is further
		// hidden for points isVacMonth reports as monthly.
		if(UniPay.getInstance().isCustomerCode()){
			if(UniPay.getInstance().isSupportVacPay()){
				if (!UniPay.getInstance().isVacMonth(feePointType)) {
					layoutbutton.addView(ensure_mono);
				}
			}else {
				layoutbutton.addView(ensure_mono);
			}
			
		}
		/*
		 * 分界线的显示
		 */
		LinearLayout layout3 = new LinearLayout(context);
		layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout3.setGravity(Gravity.CENTER_HORIZONTAL); // 设置居中
		layout3.setOrientation(LinearLayout.VERTICAL);
		layout3.setPadding(0, layoutScore, 0, 0);
		View view3 = new View(context);
		view3.setLayoutParams(new LayoutParams((int) (dialogWidth * 0.8),
				divider));
		view3.setBackgroundColor(Color.rgb(150, 150, 150));
		layout3.addView(view3);

		LinearLayout layout4 = new LinearLayout(context);
		layout4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout4.setOrientation(LinearLayout.VERTICAL);
		layout4.setPadding(0, layoutScore, 0, layoutScore);
		RelativeLayout layout41 = new RelativeLayout(context);
		layout41.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams text1Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Right margin is an eighth of the dialog width, e.g. 972/4/2 = 121 px.
		textParams.rightMargin = dialogWidth/4/2;
		TextView thisTextView = new TextView(context);
		thisTextView.setLayoutParams(text1Params);
		thisTextView.setGravity(Gravity.CENTER);
		/*
		 * 比对保存的加密 IMSI 与当前 IMSI，决定提示文字
		 */
		String vacImsi = readPreference(context, "vacmsg", "i");
		String payFlag = readPreference(context, "vacmsg", "p");
		// Short-circuit keeps an empty stored value from being decrypted; the stored value is
		// decrypted with the configured key and compared to the current IMSI, and any mismatch
		// shows the first-use SMS notice.
		if (vacImsi.equals("") || !(CryptUtil.decryptBy3DesAndBase64(vacImsi, MultimodeConfig.getAuthKeyStr()).equals(PhoneInfoTools.getIMSI(context)))) {
			thisTextView.setText("感谢支持正版游戏及应用(首次使用需0.1元短信费)");
		} else {
			// Saved value matches this SIM: the "p" flag being non-empty selects the
			// returning-user text, otherwise the first-use notice still shows.
			if (!payFlag.equals("")) {
				thisTextView.setText("感谢支持正版游戏及应用，轻松点击获得更多乐趣！");
			} else {
				thisTextView.setText("感谢支持正版游戏及应用(首次使用需0.1元短信费)");
			}
		}
		TextView tv_exchangeCode = new TextView(context);
		tv_exchangeCode.setLayoutParams(textParams);
		tv_exchangeCode.setText("兑换码");
		// setFlags replaces the paint's whole flag set with just the underline flag rather than
		// adding it.
		tv_exchangeCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_exchangeCode.setTextColor(Color.RED);
		tv_exchangeCode.setTextSize(9);
		
		

		thisTextView.setTextSize(8);
		thisTextView.setTextColor(Color.rgb(100, 100, 100));
		TextView messageserver = new TextView(context);
		messageserver.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		messageserver.setGravity(Gravity.CENTER);
		// The prefix length splits the spans: prefix grey, phone number blue; a null servicePhone
		// shows as the text "null".
		SpannableString sms = new SpannableString("客服电话:" + servicePhone);
		sms.setSpan(new ForegroundColorSpan(Color.rgb(100, 100, 100)), 0,
				"客服电话:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sms.setSpan(new ForegroundColorSpan(Color.rgb(14, 36, 241)), "客服电话:"
				.length(), sms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageserver.setText(sms);
		messageserver.setTextSize(12);
		layout41.addView(thisTextView);
		// The exchange-code link is shown only when SMS is supported, though its click listener is
		// attached regardless.
		if (UniPay.getInstance().isSupportSms()) {
			layout41.addView(tv_exchangeCode);
		}

		layout4.addView(layout41);
		layout4.addView(messageserver);
		// Children are added in on-screen order, top to bottom: header, logos, divider, price,
		// buttons, divider line, hint and phone.
		layoutall.addView(layout0);
		layoutall.addView(layout1);
		layoutall.addView(view2);
		layoutall.addView(layout2);
		layoutall.addView(layoutbutton);
		
		layoutall.addView(layout3);
		layoutall.addView(layout4);
		sl.addView(layoutall);

		// Each listener receives this dialog and its view; they are attached even to buttons that
		// were not added to the layout.
		tv_exchangeCode.setOnClickListener(new ExchangeCodeClickListener(this, tv_exchangeCode));
		ensure_btn.setOnTouchListener(new EnsureOneButtonTouchListener(this,ensure_btn));
		imageview.setOnTouchListener(new EnsureOneCloseTouchListener(this,imageview));
		ensure_mono.setOnTouchListener(new OtherPayButtonTouchListener(this, ensure_mono));
		
		this.setContentView(sl);
		// Only width is overridden after the content is set; height stays as the window computes
		// it from content, with the ScrollView handling overflow.
		wmParams.width = dialogWidth;
		this.getWindow().setAttributes(wmParams);
		// Taps outside do not close the dialog, so closing goes through the back key or the
		// dialog's own controls.
		this.setCanceledOnTouchOutside(false); // 设置窗口以外部分不予响应
	}

	static PUniPayOneSureListener getOneSureListener(PUnipayEnsureOneDialog dialog) {
		return dialog.oneSureListener;
	}

	/**
	 * Two-pass decode: the first pass reads only the image bounds, the second decodes with a
	 * sample size aiming near 200 px height; returns null if the asset cannot be read.
	 */
	public Bitmap getBitMapDrawable(String filePath) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = context.getAssets().open("unicom_base/" + filePath);
			byte[] bytes = readInputStream(is);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			opts.inJustDecodeBounds = false;
			// Integer truncation: height 450 gives 2, height 150 gives 0 which is raised to 1 (no
			// downsampling); BitmapFactory rounds other values down to a power of two, so 650
			// gives 3 but decodes at 2.
			int i = (int) (opts.outHeight / 200.0f);
			if (i <= 0)
				i = 1;
			opts.inSampleSize = i;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
					opts);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Reports the width in pixels of the given activity's default display, independent of this
	 * dialog's own context.
	 */
	public int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 监听对话框的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键时通知取消
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Repeat count 0 limits this to the first press of a held key; the listener hears
			// CANCEL before the dialog is dismissed.
			oneSureListener.OneSure(CANCEL);
			// 关闭dialog
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 支付响应接口，会在关闭对话框的时候触发
	 */
	public interface PUniPayOneSureListener {
		/*
		 * 类型：1-确认支付 2-取消 3-其他支付方式 6-兑换码
		 */
		void OneSure(int type);
	}


	/**
	 * InputStream转byte[]
	 * 
	 * @param is
	 * @return byte[]
	 */
	public byte[] readInputStream(InputStream is) {

		// Copies the stream in 1 KB chunks; a read error is printed and the bytes read so far are
		// returned.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] b = new byte[1024];

		int len = 0;

		try {

			while ((len = is.read(b)) != -1) {

				bos.write(b, 0, len);

			}

			bos.flush();

		} catch (IOException e) {

			e.printStackTrace();

		}

		byte[] res = bos.toByteArray();

		try {

			// The input stream is closed here, so the caller's stream is already closed when this
			// returns.
			is.close();

			bos.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

		return res;

	}
}
