/*
 * Builds a full-screen confirmation dialog entirely in code, showing purchase details (product,
 * phone number, fee, app, provider, service number), a prompt, confirm and cancel buttons, two
 * logos decoded from assets, and a version label. The constructor stores every display value and
 * then calls initViews once, so the text is fixed when the dialog is created. initViews nests the
 * views and installs the root with setContentView. It then hands the two buttons to
 * ConfirmClickListener and CancelClickListener. The outcome goes to a PVacEnSureResultListener as
 * ENSURE or CANCEL, and the back key reports CANCEL and dismisses the dialog.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.MyApplication;
import com.teltavik.unipay_sdk.UniPay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uses the full-screen android.R.style.Theme rather than a floating dialog style, so the white
 * scrolling layout fills the window.
 */
public class PVacEnSureDialog extends Dialog {

	/**
	 * Must be an Activity: the constructor and initViews cast it, and a plain Context fails with
	 * ClassCastException before any view is built.
	 */
	private Context context;
	/**
	 * Display values read only by initViews during construction; changing them afterwards does not
	 * update the shown text.
	 */
	private String phoneNumber;
	private String providerName;
	private String serviceTel;
	private String appName;
	private String productName;
	private String fee;
	private String orderType;

	/**
	 * Result codes passed to PVacEnSureResultListener.VacResult; onKeyDown sends CANCEL on the
	 * back key.
	 */
	public static final int ENSURE = 1;
	public static final int CANCEL = 2;

	/**
	 * Receives the result code; onKeyDown calls it without a null check, so a listener must be
	 * supplied.
	 */
	private PVacEnSureResultListener resultListener;
	private DensityUtil densityUtil;

	public PVacEnSureDialog(Context context, String phoneNumber,
			String providerName, String serviceTel, String appName,
			String productName,String orderType, String fee, PVacEnSureResultListener listener) {
		super(context, android.R.style.Theme);
		// The cast makes an Activity a precondition for this constructor.
		this.setOwnerActivity((Activity) context);
		this.context = context;
		this.phoneNumber = phoneNumber;
		this.providerName = providerName;
		this.serviceTel = serviceTel;
		this.appName = appName;
		this.productName = productName;
		this.fee = fee;
		this.orderType = orderType;
		this.resultListener = listener;
		this.densityUtil = new DensityUtil(context);
		// Runs last, because initViews reads every field assigned above; moving it earlier would
		// render null values as the text "null".
		this.initViews();
	}

	private void initViews() {
		// Android requires window features to be requested before setContentView, which initViews
		// calls at its end.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		/** 分辨率适应 */
		int screenWidth = getScreenWidth((Activity) this.context);
		int screenHeight = getScreenHeight((Activity) this.context);
		getMode(screenWidth, screenHeight);

		/** 公共密度 */
		int interval = DensityUtil.dip2px(1); // 间隔
		int diff = DensityUtil.dip2px(3); // 分割线差
		int padding = DensityUtil.dip2px(8); // 公共内边距
		int paddingBig = DensityUtil.dip2px(15);
		int paddingSmall = DensityUtil.dip2px(10);

		/** logo密度 */
		int minPaddingTop = DensityUtil.dip2px(40);
		int maxPaddingTop = DensityUtil.dip2px(50);
		int minLogoHeight = DensityUtil.dip2px(90);
		int maxLogoHeight = DensityUtil.dip2px(110);
		int nameDiff = DensityUtil.dip2px(20);

		// 最外部包屏幕布局
		ScrollView scrollView = new ScrollView(this.context);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.setBackgroundColor(Color.WHITE);

		// 最外部segment布局
		LinearLayout outSegmentLayout = new LinearLayout(this.context);
		outSegmentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		outSegmentLayout.setOrientation(LinearLayout.VERTICAL);
		outSegmentLayout.setBackgroundColor(Color.WHITE);

		// 中部信息布局
		LinearLayout middleInfoLayout = new LinearLayout(this.context);
		middleInfoLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		middleInfoLayout.setOrientation(LinearLayout.VERTICAL);
		middleInfoLayout.setBackgroundColor(Color.LTGRAY);
		// The light gray background plus padding shows around the white content card as a frame.
		middleInfoLayout.setPadding(padding, paddingBig, padding, padding);

		// 中部内容布局
		LinearLayout middleInfoContentLayout = new LinearLayout(this.context);
		middleInfoContentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		middleInfoContentLayout.setOrientation(LinearLayout.VERTICAL);
		middleInfoContentLayout.setBackgroundColor(Color.WHITE);

		/** 中部各项属性控件 */
		// productName

		TextView productNameTextView = new TextView(this.context);
		productNameTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Heading prefix defaults to the purchase wording. Only when isVacMonth accepts orderType
		// does "1" switch it to the unsubscribe wording and "0" to the subscribe wording; any
		// other code keeps the default.
		String fff = "您即将购买：";
		if(UniPay.getInstance().isVacMonth(orderType)){
			if(orderType.equals("1")){//退订
				fff = "您即将退订：";
			}else if(orderType.equals("0")){
				fff = "您即将订购：";
			}
		}
		// Span bounds are taken from fff.length(), so the gray prefix and black product name stay
		// aligned whichever heading was chosen.
		SpannableString productNameSpanStr = new SpannableString(fff+productName);
		productNameSpanStr.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				fff.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		productNameSpanStr.setSpan(new ForegroundColorSpan(Color.BLACK),
				fff.length(), productNameSpanStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		productNameTextView.setText(productNameSpanStr);
		productNameTextView.setPadding(padding, padding, 0, padding);
		productNameTextView.setSingleLine();
		
		// Divider between rows, as tall as interval and stretched to the card width; itemView2 to
		// itemView5 repeat it.
		View itemView1=new View(this.context);
		itemView1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, interval));
		itemView1.setBackgroundColor(Color.GRAY);

		// phoneNumber
		TextView phoneNumberTextView = new TextView(this.context);
		phoneNumberTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		String phoneNumberStr = "您的手机号码:";
		SpannableString phoneNumberSpanStr = new SpannableString(phoneNumberStr
				+ this.phoneNumber);
		phoneNumberSpanStr.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				phoneNumberStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		phoneNumberSpanStr.setSpan(new ForegroundColorSpan(Color.RED),
				phoneNumberStr.length(), phoneNumberSpanStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		phoneNumberTextView.setText(phoneNumberSpanStr);
		phoneNumberTextView.setPadding(padding, padding, 0, padding);
		phoneNumberTextView.setSingleLine();

		View itemView2 = new View(this.context);
		itemView2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, interval));
		itemView2.setBackgroundColor(Color.GRAY);

		// fee
		TextView feeTextView = new TextView(this.context);
		feeTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Fee label follows the same orderType rule as the heading: unsubscribe wording for "1",
		// monthly wording for "0", otherwise the one-off default.
		String amountStr = "共需支付话费：";
		if(UniPay.getInstance().isVacMonth(orderType)){
			if(orderType.equals("1")){//退订
				amountStr="每月取消支付话费：";
			}else if(orderType.equals("0")){
				amountStr="每月共需支付话费：";
			}
		}
		SpannableString feeSpanStr = new SpannableString(amountStr + this.fee
				+ "元");
		feeSpanStr.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				amountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Only the amount is red. With the default seven-character label and fee "2.00" the red
		// span covers 7 to 11, and the black span below covers the trailing currency character at
		// 11 to 12. fee must be non-null because its length is read here.
		feeSpanStr.setSpan(new ForegroundColorSpan(Color.RED),
				amountStr.length(), amountStr.length() + this.fee.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		feeSpanStr.setSpan(new ForegroundColorSpan(Color.BLACK),
				amountStr.length() + this.fee.length(), feeSpanStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		feeTextView.setText(feeSpanStr);
		feeTextView.setPadding(padding, padding, 0, padding);
		feeTextView.setSingleLine();

		View itemView3 = new View(this.context);
		itemView3.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, interval));
		itemView3.setBackgroundColor(Color.GRAY);

		// appName
		TextView appNameTextView = new TextView(this.context);
		appNameTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		String appNameStr = "应用名称：";
		SpannableString appNameSpanStr = new SpannableString(appNameStr
				+ this.appName);
		appNameSpanStr.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				appNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		appNameSpanStr.setSpan(new ForegroundColorSpan(Color.BLACK),
				appNameStr.length(), appNameSpanStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		appNameTextView.setText(appNameSpanStr);
		appNameTextView.setPadding(padding, padding, 0, padding);
		appNameTextView.setSingleLine();

		View itemView4 = new View(this.context);
		itemView4.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, interval));
		itemView4.setBackgroundColor(Color.GRAY);

		// providerName
		TextView providerNameTextView = new TextView(this.context);
		providerNameTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		String providerNameStr = "应用提供商：";
		SpannableString providerNameSpanStr = new SpannableString(providerNameStr
				+ this.providerName);
		providerNameSpanStr.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				providerNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		providerNameSpanStr.setSpan(new ForegroundColorSpan(Color.BLACK),
				providerNameStr.length(), providerNameSpanStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		providerNameTextView.setText(providerNameSpanStr);
		providerNameTextView.setPadding(padding, padding, 0, padding);
		providerNameTextView.setSingleLine();

		View itemView5 = new View(this.context);
		itemView5.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, interval));
		itemView5.setBackgroundColor(Color.GRAY);

		TextView serviceTelTextView = new TextView(this.context);
		serviceTelTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		String serviceTelStr = "客服电话：";
		SpannableString serviceTelSpanStr = new SpannableString(serviceTelStr + this.serviceTel);
		serviceTelSpanStr.setSpan(new ForegroundColorSpan(Color.GRAY), 0, serviceTelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		serviceTelSpanStr.setSpan(new ForegroundColorSpan(Color.BLACK), serviceTelStr.length(), serviceTelSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		serviceTelTextView.setText(serviceTelSpanStr);
		serviceTelTextView.setPadding(padding, padding, 0, padding);
		serviceTelTextView.setSingleLine();

		// space2
		View itemSpace1 = new View(this.context);
		itemSpace1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, padding));
		itemSpace1.setBackgroundColor(Color.LTGRAY);

		// textinfo
		LinearLayout infoTextLayout = new LinearLayout(this.context);
		infoTextLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		infoTextLayout.setOrientation(LinearLayout.VERTICAL);
		infoTextLayout.setBackgroundColor(Color.WHITE);

		// info-text
		TextView infoText = new TextView(this.context);
		infoText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Fixed two-line prompt, centred horizontally and the same for every orderType.
		infoText.setText("请点击《确定》发送短信确认购买\n（本次支付不含通信费）");
		infoText.setTextColor(Color.BLACK);
		infoText.setPadding(padding, paddingSmall, 0, padding);
		infoText.setGravity(Gravity.CENTER_HORIZONTAL);

		/** 控件布局 */
		// middleLayout
		middleInfoContentLayout.addView(productNameTextView);
		middleInfoContentLayout.addView(itemView1);
		middleInfoContentLayout.addView(phoneNumberTextView);
		middleInfoContentLayout.addView(itemView2);
		middleInfoContentLayout.addView(feeTextView);
		middleInfoContentLayout.addView(itemView3);
		middleInfoContentLayout.addView(appNameTextView);
		middleInfoContentLayout.addView(itemView4);
		middleInfoContentLayout.addView(providerNameTextView);
		middleInfoContentLayout.addView(itemView5);
		middleInfoContentLayout.addView(serviceTelTextView);

		// infolayout
		infoTextLayout.addView(infoText);

		// Horizontal, centred row: confirm button, a light gray spacer paddingBig wide, then
		// cancel.
		LinearLayout buttonLayout = new LinearLayout(this.context);
		buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonLayout.setPadding(0, paddingBig, 0, 0);

		final Button ensureButton = new Button(this.context);
		ensureButton.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ensureButton.setText("  确定  ");

		View tempView = new View(this.context);
		tempView.setLayoutParams(new ViewGroup.LayoutParams(paddingBig,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tempView.setBackgroundColor(Color.LTGRAY);

		final Button cancelButton = new Button(this.context);
		cancelButton.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		cancelButton.setText("  取消  ");

		buttonLayout.addView(ensureButton);
		buttonLayout.addView(tempView);
		buttonLayout.addView(cancelButton);

		// Insertion order sets the vertical order inside the gray frame: details card, gap,
		// prompt, buttons.
		middleInfoLayout.addView(middleInfoContentLayout);
		middleInfoLayout.addView(itemSpace1);
		middleInfoLayout.addView(infoTextLayout); // infolayout
		middleInfoLayout.addView(buttonLayout);

		// logoLayout
		LinearLayout logoLayout = new LinearLayout(this.context);
		logoLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		logoLayout.setOrientation(LinearLayout.VERTICAL);
		// Only the minimum top padding and minimum logo height are applied, whatever the screen
		// size.
		logoLayout.setPadding(padding, minPaddingTop, padding, padding);
		logoLayout.setGravity(Gravity.CENTER);
		logoLayout.setBackgroundColor(Color.WHITE);

		// unionLayout
		LinearLayout unionLayout = new LinearLayout(this.context);
		unionLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		unionLayout.setOrientation(LinearLayout.HORIZONTAL);
		unionLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// chinaUninoLayout
		LinearLayout chinaUninoLayout = new LinearLayout(this.context);
		chinaUninoLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		chinaUninoLayout.setOrientation(LinearLayout.VERTICAL);
		chinaUninoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		chinaUninoLayout.setPadding(0, 0, padding, 0);

		/** 设置各项属性 */
		// china-union

		ImageView chinaUnionImageView = new ImageView(this.context);
		// Height is fixed at minLogoHeight; with adjustViewBounds the wrap-content width follows
		// the bitmap's aspect ratio.
		chinaUnionImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,minLogoHeight));
		// If the asset cannot be read, getBitMapDrawable returns null and this view shows no
		// image.
		chinaUnionImageView.setImageBitmap(getBitMapDrawable("chinaunicom.png"));
		chinaUnionImageView.setAdjustViewBounds(true);

		chinaUninoLayout.addView(chinaUnionImageView);

		// compart-line
		View compartLinegView = new View(this.context);
		// One-unit-wide light gray vertical line, as tall as the logos, drawn between the two
		// images.
		compartLinegView.setLayoutParams(new ViewGroup.LayoutParams(interval, minLogoHeight));
		compartLinegView.setBackgroundColor(Color.LTGRAY);
		compartLinegView.setPadding(padding, 0, padding, 0);

		// wostoreLayout
		LinearLayout wostoreLayout = new LinearLayout(this.context);
		wostoreLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		wostoreLayout.setOrientation(LinearLayout.VERTICAL);
		wostoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		wostoreLayout.setPadding(padding, 0, 0, 0);

		ImageView wostoreImageView = new ImageView(this.context);
		wostoreImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,minLogoHeight));
		wostoreImageView.setAdjustViewBounds(true);
		wostoreImageView.setImageBitmap(getBitMapDrawable("wostore_logo.png"));

		wostoreLayout.addView(wostoreImageView);

		unionLayout.addView(chinaUninoLayout);
		unionLayout.addView(compartLinegView);
		unionLayout.addView(wostoreLayout);

		// unionNameLayout
		LinearLayout nameLayout = new LinearLayout(this.context);
		nameLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		nameLayout.setOrientation(LinearLayout.VERTICAL);
		nameLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView nameTextCn = new TextView(this.context);
		nameTextCn.setPadding(0, padding, 0, 0);
		nameTextCn.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		nameTextCn.setText("中国联通");
		nameTextCn.setTextColor(Color.BLACK);
		nameTextCn.setTextSize(22);

		TextView nameTextEn = new TextView(this.context);
		nameTextEn.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		nameTextEn.setText("China Unicom");
		nameTextEn.setTextColor(Color.BLACK);
		nameTextEn.setTextSize(13);

		nameLayout.addView(nameTextCn);
		nameLayout.addView(nameTextEn);

		logoLayout.addView(unionLayout);
		logoLayout.addView(nameLayout);

		// versionLayout
		LinearLayout versionLayout = new LinearLayout(this.context);
		versionLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		versionLayout.setPadding(0, nameDiff, paddingBig, 0);

		TextView SDKVersion = new TextView(this.context);
		SDKVersion.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Shows "V" followed by MyApplication.version, aligned to the bottom right of its row.
		SDKVersion.setText("V" + MyApplication.version);
		SDKVersion.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		versionLayout.addView(SDKVersion);

		// Final top-to-bottom order of the page: purchase details, logos and names, version label.
		outSegmentLayout.addView(middleInfoLayout);
		outSegmentLayout.addView(logoLayout);
		outSegmentLayout.addView(versionLayout);

		scrollView.addView(outSegmentLayout);

		/** 完成 */
		this.setContentView(scrollView);

		/** 监听事件 */
		ensureButton.setOnClickListener(new ConfirmClickListener(this,
				ensureButton));
		// Listeners are attached after the content is set. The confirm listener is given the
		// button itself as well as the dialog.
		cancelButton.setOnClickListener(new CancelClickListener(this));

	}

	/**
	 * Loads an image from the assets folder "unicom_base/" and returns it downsampled, or null
	 * when the asset cannot be opened or the bytes do not decode as an image.
	 */
	public Bitmap getBitMapDrawable(String resourceName) {
		InputStream inStream = null;
		Bitmap bitmap = null;
		try {
			inStream = this.context.getAssets().open(
					"unicom_base/" + resourceName);
			byte[] inputStreamBytes = this.readInputStream(inStream);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass reads only the image size into opts.outHeight without allocating pixels;
			// the second pass below does the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(inputStreamBytes, 0,
					inputStreamBytes.length, opts);

			opts.inJustDecodeBounds = false;
			// Sample size is the height divided by 200, truncated. A 450-pixel image gives 2.25,
			// so 2, decoding at about 225 pixels. The decoder rounds other values down to a power
			// of two, so 650 gives 3 and is decoded with 2.
			float scaleHeight = ((float) opts.outHeight / 200);
			opts.inSampleSize = (int) scaleHeight;
			// Images under 200 pixels give 0, and an undecodable image reports height -1, giving 0
			// as well. Both are raised to 1, meaning full size.
			if (opts.inSampleSize <= 0) {
				opts.inSampleSize = 1;
			}
			bitmap = BitmapFactory.decodeByteArray(inputStreamBytes, 0,
					inputStreamBytes.length, opts);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the asset stream even when reading or decoding failed; readInputStream has
			// already closed it on the normal path.
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;

	}

	/**
	 * Sorts the screen into a size class by exact pixel match, accepting either orientation.
	 * 480x800 gives 2, 640x960 gives 4, 1080x1776 gives 6, and any size not listed, such as
	 * 1440x2560, gives 3.
	 */
	public int getMode(int screenWidth, int screenHeight) {
		// This starting 5 is always overwritten, because every branch below, including the final
		// else, assigns mode.
		int mode = 5;
		if ((screenWidth == 320 && screenHeight == 480)
				|| (screenWidth == 480 && screenHeight == 320)) {
			mode = 1;
		} else if ((screenWidth == 480 && screenHeight == 800)
				|| (screenWidth == 800 && screenHeight == 480)) {
			mode = 2;
		} else if ((screenWidth == 540 && screenHeight == 960)
				|| (screenWidth == 960 && screenHeight == 540)) {
			mode = 2;
		} else if ((screenWidth == 640 && screenHeight == 960)
				|| (screenWidth == 960 && screenHeight == 640)) {
			mode = 4;
		} else if ((screenWidth == 720 && screenHeight == 1280)
				|| (screenWidth == 1280 && screenHeight == 720)) {
			mode = 5;
		} else if ((screenWidth == 800 && screenHeight == 1280)
				|| (screenWidth == 1280 && screenHeight == 800)) {
			mode = 5;
		} else if ((screenWidth == 768 && screenHeight == 1280)
				|| (screenWidth == 1280 && screenHeight == 768)) {
			mode = 5;
		} else if ((screenWidth == 1080 && screenHeight == 1776)
				|| (screenWidth == 1776 && screenHeight == 1080)) {
			mode = 6;
		} else {
			mode = 3;
		}
		return mode;
	}

	/**
	 * Height in pixels of the default display in its current orientation, so width and height swap
	 * when the device rotates.
	 */
	public int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * The super call still runs for every key, but its return value is discarded and this method
	 * always returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Reacts only to the first back-key event, not to auto-repeats while the key is held. It
		// reports CANCEL before dismissing, so the listener runs while the dialog is still
		// showing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.resultListener.VacResult(PVacEnSureDialog.CANCEL);
			this.dismiss();
		}
		return false;
	}

	/**
	 * Copies the whole stream into a byte array in 1024-byte chunks, then closes both streams. The
	 * caller gives up ownership of inStream.
	 */
	public byte[] readInputStream(InputStream inStream) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int readLength = 0;
		try {
			// read returns -1 at end of stream; only the readLength bytes actually filled are
			// copied from the buffer.
			while ((readLength = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, readLength);
			}
			outStream.flush();
		} catch (IOException e) {
			// A read error is only printed, so the caller gets whatever bytes arrived before it,
			// possibly none.
			e.printStackTrace();
		}
		byte[] outBytes = outStream.toByteArray();
		try {
			inStream.close();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outBytes;
	}

	/**
	 * Callback for the dialog's outcome; resultCode is ENSURE or CANCEL.
	 */
	public interface PVacEnSureResultListener {
		void VacResult(int resultCode);
	}

	/**
	 * Package-level accessor giving classes in this package the private listener of a given
	 * dialog.
	 */
	static PVacEnSureResultListener getResultListener(PVacEnSureDialog dialog) {
		return dialog.resultListener;
	}

}
