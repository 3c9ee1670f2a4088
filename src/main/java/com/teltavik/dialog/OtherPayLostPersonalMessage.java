/*
 * Builds a full-screen payment dialog entirely in code and reports the user's choices to an
 * OtherPaySelectedListener. The constructor stores the order details and calls initLayout.
 * initLayout measures the display, builds a landscape or portrait view tree based on the
 * activity's requested orientation, renders the details as two-colour text rows, and sets up the
 * payment buttons according to SMS support and payType. Touch handling lives in separate listener
 * classes, which reach this dialog's private state through the package-private static accessors.
 * Login and register requests share one Parameters object and are sent through AsyncMultimode,
 * with the response going to a listener that holds this dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltavik.beans.LoginRsp;
import com.teltavik.beans.RegisterBean;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.net.HttpNet;
import com.teltavik.net.Parameters;
import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;
import com.teltavik.unipay_sdk.UniPay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uses a light, fullscreen, no-title theme, and every view is created in code. The context passed
 * to the full constructor must be an Activity, because both the constructor and initLayout cast it
 * to one.
 */
public class OtherPayLostPersonalMessage extends Dialog {
	/**
	 * Codes passed to OtherPaySelectedListener.OtherPaySelect. Within this class only BACK is ever
	 * sent, from onKeyDown; none of the other values are referenced here.
	 */
	public static final int ALIPAY = 1;
	public static final int BACK = 5;
	public static final int CANCEL = 4;
	public static final int PHONE = 3;
	public static final int SHENZHOU = 2;
	public static final int UPOMP = 6;

	/**
	 * Created in the full constructor, although initLayout only ever calls DensityUtil.dip2px
	 * statically rather than through this instance.
	 */
	private DensityUtil densityUtil; 
	private OtherPaySelectedListener listener;
	
	/**
	 * Order details stored by the full constructor. initLayout shows them in the info rows, and
	 * the listener classes read them back through the static getters.
	 */
	private String provider;
	/**
	 * Written only through setPassword and read only through getPassword, so it holds whatever a
	 * listener class last stored.
	 */
	private String password;
	/**
	 * After initLayout, completeInfoBtn and completeInfoButton hold the same Button, because
	 * initLayout assigns one to the other; each has its own static getter.
	 */
	private Button completeInfoBtn;
	private String appName;
	/**
	 * alipayImage, cardImage and smsImage are recreated on every initLayout call. They always
	 * refer to the views of the most recently built layout.
	 */
	private Button alipayImage;
	private String serviceTelephone;
	private Button cardImage;
	
	private String purchaseItem;
	/**
	 * Decides how the account buttons appear. A value of 0 hides and disables the complete-info
	 * button and hides login. A value of 1 hides both but leaves them enabled. Any other value
	 * shows and enables both.
	 */
	private int payType;
	private ImageView smsImage;
	private String amount;

	private String account;
	/**
	 * The single parameter set shared by login and register. Each build method clears it first, so
	 * keys from one request type never leak into the other.
	 */
	private Parameters requestParams = new Parameters();
	private Button completeInfoButton;
	private RegisterBean registerBean;
	private Button loginButton;
	private Context context;
	/**
	 * Set through setLoginRsp and read back through getLoginRsp; nothing inside this class reads
	 * it directly.
	 */
	private LoginRsp loginRsp;
	/**
	 * Set through setPhoneNumber and read through getPhoneNumber by the listener classes.
	 */
	private String phoneNumber;
	
	/**
	 * Wraps the httpNet instance created next to it in the constructor. Both requestLogin and
	 * requestRegister send through this one object.
	 */
	private AsyncMultimode asyncRequest;
	private HttpNet httpNet;
	
	/**
	 * Callback that receives one of the int codes declared above. onKeyDown calls it with BACK
	 * just before dismissing the dialog.
	 */
	public interface OtherPaySelectedListener{
		public void OtherPaySelect(int selected);
	}
	
	/**
	 * Sets only the theme and the context. It builds no views and creates no listener, network or
	 * density objects; all of that work is done only by the full constructor.
	 */
	public OtherPayLostPersonalMessage(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.context = context;
	}

	public OtherPayLostPersonalMessage(Context context, int payType,String account,String appName,String provider,String purchaseItem,String amount,String serviceTelephone,OtherPaySelectedListener listener) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// Throws ClassCastException if context is not an Activity; the same cast is repeated
		// inside initLayout.
		setOwnerActivity((Activity) context);
		this.context = context;
		this.listener = listener;
		this.payType = payType;
		this.account = account;
		this.appName = appName;
		this.provider = provider;
		this.purchaseItem = purchaseItem;
		this.amount = amount;
		this.serviceTelephone = serviceTelephone;
		densityUtil = new DensityUtil(this.context);
		httpNet = new HttpNet();
		asyncRequest =new AsyncMultimode(httpNet);
		// A window feature must be requested before any content is set. This call therefore has to
		// stay ahead of initLayout, which ends in setContentView; Android throws if a feature is
		// requested after content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The values are passed as arguments even though the fields above already hold them, so
		// initLayoutWith can rebuild the screen with different values.
		initLayout(payType, account, appName, provider, purchaseItem, amount, serviceTelephone);
	}
	
	// static accessors for the dialog's listener classes
	static LoginRsp setLoginRsp(OtherPayLostPersonalMessage message, LoginRsp rsp) {
		// Each static setter returns the value it stored, so a listener class can assign and use
		// the value in one expression.
		message.loginRsp = rsp;
		return rsp;
	}

	static RegisterBean setRegisterBean(OtherPayLostPersonalMessage message, RegisterBean bean) {
		message.registerBean = bean;
		return bean;
	}

	static String getServiceTelephone(OtherPayLostPersonalMessage message) {
		return message.serviceTelephone;
	}

	static String setPhoneNumber(OtherPayLostPersonalMessage message, String phoneNumber) {
		message.phoneNumber = phoneNumber;
		return phoneNumber;
	}

	/**
	 * Rebuilds the whole view tree with new values. Each call creates fresh buttons, replaces the
	 * dialog content and reattaches every touch listener; requestFeature is not called again.
	 */
	static void initLayoutWith(OtherPayLostPersonalMessage message, int payType, String account, String appName,
			String provider, String purchaseItem, String amount, String serviceTelephone) {
		message.initLayout(payType, account, appName, provider, purchaseItem, amount, serviceTelephone);
	}

	/**
	 * doLogin and doRegister give the listener classes access to the private request methods. Both
	 * show a progress dialog and start an asynchronous request.
	 */
	static void doLogin(OtherPayLostPersonalMessage message, String loginname, String password) {
		message.requestLogin(loginname, password);
	}

	static void doRegister(OtherPayLostPersonalMessage message, String phoneNumber, String password, String verifyCode) {
		message.requestRegister(phoneNumber, password, verifyCode);
	}

	static Button getLoginButton(OtherPayLostPersonalMessage message) {
		return message.loginButton;
	}

	/**
	 * Returns the same Button as getCompleteInfoButton, because initLayout stores one reference in
	 * both fields.
	 */
	static Button getCompleteInfoBtn(OtherPayLostPersonalMessage message) {
		return message.completeInfoBtn;
	}

	static ImageView getSmsImage(OtherPayLostPersonalMessage message) {
		return message.smsImage;
	}

	static Button getAlipayImage(OtherPayLostPersonalMessage message) {
		return message.alipayImage;
	}

	static Button getCardImage(OtherPayLostPersonalMessage message) {
		return message.cardImage;
	}

	static OtherPaySelectedListener getListener(OtherPayLostPersonalMessage message) {
		return message.listener;
	}

	/**
	 * Returns the Activity passed to the constructor. This is not the themed wrapper that the
	 * instance method Dialog.getContext() returns; the dialog was built with an explicit theme, so
	 * the two contexts differ.
	 */
	static Context getContext(OtherPayLostPersonalMessage message) {
		return message.context;
	}

	static String getAmount(OtherPayLostPersonalMessage message) {
		return message.amount;
	}

	static String setPassword(OtherPayLostPersonalMessage message, String password) {
		message.password = password;
		return password;
	}

	static String getPurchaseItem(OtherPayLostPersonalMessage message) {
		return message.purchaseItem;
	}

	static String getProvider(OtherPayLostPersonalMessage message) {
		return message.provider;
	}

	static String getAppName(OtherPayLostPersonalMessage message) {
		return message.appName;
	}

	static LoginRsp getLoginRsp(OtherPayLostPersonalMessage message) {
		return message.loginRsp;
	}

	static String getPhoneNumber(OtherPayLostPersonalMessage message) {
		return message.phoneNumber;
	}

	static String getPassword(OtherPayLostPersonalMessage message) {
		return message.password;
	}

	static Button getCompleteInfoButton(OtherPayLostPersonalMessage message) {
		return message.completeInfoButton;
	}
	
	/**
	 * Builds the complete view hierarchy and installs it with setContentView. It first computes
	 * fixed dp sizes and reads the display size. It then builds either the landscape tree (two
	 * info columns side by side) or the portrait tree (one column of six rows) and attaches
	 * orientation-specific touch listeners. Finally it attaches the listeners for completeInfoBtn
	 * and loginButton, which both branches assign. Every proportional size is an integer fraction
	 * of the display size, multiplied before dividing so only the final division truncates.
	 */
	private void initLayout(final int payType,String account,String appName,String provider,String purchaseItem,String amount,String serviceTelephone) {
		//---------------------------------dimen------------------------------------
		this.payType = payType;
		// The numbers in these names do not match the dp values they hold. For example, bt_h60 is
		// 10 dp and is the common side padding, bt_h5 is 5 dp, and bt_h8 is 3 dp. Check the
		// argument, not the name, before reusing one.
		final int bt_h2 = DensityUtil.dip2px(1);
		final int bt_h3 = DensityUtil.dip2px(2);
		final int bt_h8 = DensityUtil.dip2px(3);//头部 线性控件padding
		final int bt_h5 = DensityUtil.dip2px(5);//头部退出图标
		final int bt_h30 = DensityUtil.dip2px(20);
		final int bt_h32 = DensityUtil.dip2px(30);
		final int bt_h40 = DensityUtil.dip2px(40);
		final int bt_h50 = DensityUtil.dip2px(50);
		final int bt_h60 = DensityUtil.dip2px(10);
		final int bt_h70 = DensityUtil.dip2px(50);
		final int bt_h80 = DensityUtil.dip2px(70);
		final int bt_h90 = DensityUtil.dip2px(70); 
		final int bt_h100 = DensityUtil.dip2px(110);
		final int bt_h120 = DensityUtil.dip2px(150);
		final int bt_h140 = DensityUtil.dip2px(200);
		getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();  
		int densityDpi = 0;   
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// densityDpi, and heightPixels copied from it, hold the display width in pixels; the
		// actual display height is only read as dm.heightPixels.
		densityDpi = dm.widthPixels;  //窗口宽度
		final int heightPixels = densityDpi;
		DensityUtil.dip2px(dm.heightPixels); //窗口高度
		final int bt_h145 = DensityUtil.dip2px(2);
		final int bt_h150 = DensityUtil.dip2px(5);
		final int bt_h155 = DensityUtil.dip2px(8);
		
		int one = heightPixels/5;
		Log.v("paylog", "dm.widthPixels ="+dm.widthPixels + ";dm.heightPixels = " + dm.heightPixels);
		System.out.println("dipwith = "+densityDpi);
		
		//--------------------------new-layout------------------------
		final LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// The ScrollView lets the content scroll when the proportional heights add up to more than
		// the screen.
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		//主layout 下面
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		//----------------------头布局--------------
		//头部layout
		RelativeLayout headTiltleIconLayout = new RelativeLayout(context);
		// Only an exact SCREEN_ORIENTATION_LANDSCAPE request selects this branch. Any other
		// requested value, including unspecified or sensor-based orientations, falls through to
		// the portrait branch.
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //横屏
			// With a 720 px high display, the header is 720*7/66 = 76 px tall, and the back and
			// close buttons below are 720*6/66 = 65 px square.
			headTiltleIconLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dm.heightPixels * 7/66));
			headTiltleIconLayout.setPadding(0, bt_h8, bt_h5, bt_h8);
			PhoneInfoTools.FullScreenCornerTop(headTiltleIconLayout);

			RelativeLayout.LayoutParams closeImageLP =  new RelativeLayout.LayoutParams(dm.heightPixels * 6/66,dm.heightPixels * 6/66);
			closeImageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeImageLP.addRule(RelativeLayout.CENTER_VERTICAL);
			
			RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			RelativeLayout.LayoutParams backButtonLP = new RelativeLayout.LayoutParams(dm.heightPixels * 6/66,dm.heightPixels * 6/66);
			backButtonLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backButtonLP.addRule(RelativeLayout.CENTER_VERTICAL);
			backButtonLP.leftMargin = bt_h5;
			
			//title textview line
			TextView tvTitle = new TextView(context);
			tvTitle.setText("中国联通沃商店统一支付");
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setLayoutParams(titleLP);
			tvTitle.getPaint().setFakeBoldText(true); //设置字体为粗体
			
			// If loading the image throws, the exception is printed and the button keeps its
			// default background; the same holds for every asset load below.
			Button closeImage = new Button(context);
			try {
				closeImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/close.png", "close.png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			closeImage.setLayoutParams(closeImageLP);
			closeImage.setPadding(bt_h60, bt_h60, bt_h60, bt_h60);
			// The listener receives both the dialog and the button, so it can act on the dialog
			// and work with that button directly.
			closeImage.setOnTouchListener(new OtherPayCloseTouchListener(this,closeImage));
			
			Button backButton = new Button(context);
			backButton.setLayoutParams(backButtonLP);
			try {
				backButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/back.png", "back.png"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			backButton.setOnTouchListener(new OtherPayLandscapeBackTouchListener(this,backButton));
			
			//加入到头部layout里面
			headTiltleIconLayout.addView(backButton);
			headTiltleIconLayout.addView(tvTitle);
			headTiltleIconLayout.addView(closeImage);
			//-----------------------头部icon--------------
			TableRow tableRowLayout = new TableRow(context);
			tableRowLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
			tableRowLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
			tableRowLayout.setOrientation(TableRow.HORIZONTAL);
			tableRowLayout.setWeightSum(2.0f);
			tableRowLayout.setPadding(0, dm.heightPixels/38, 0, 0);
			
			//-----------logo-------
			TableRow.LayoutParams logoLP = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 5/38);
			logoLP.weight = 1.0f;
			ImageView chinaUnicomLogoImage = new ImageView(context);
			chinaUnicomLogoImage.setLayoutParams(logoLP);
			
			// getBitMapDrawable returns null if the asset cannot be read, which leaves the
			// ImageView empty rather than failing.
			chinaUnicomLogoImage.setImageBitmap(getBitMapDrawable("chinaunicom.png"));
			chinaUnicomLogoImage.setPadding(bt_h60, 0, bt_h5, 0);
			chinaUnicomLogoImage.setAdjustViewBounds(true);
			
			ImageView wostoreImage = new ImageView(context);
			wostoreImage.setLayoutParams(logoLP);
			
			wostoreImage.setImageBitmap(getBitMapDrawable("wostore_logo.png"));
			wostoreImage.setPadding(bt_h5, 0, bt_h60, 0);
			wostoreImage.setAdjustViewBounds(true);
			
			tableRowLayout.addView(chinaUnicomLogoImage);
			tableRowLayout.addView(wostoreImage);
			//------------------------下面内容--------------
			//下面内容layout
			LinearLayout infosLinearlayout = new LinearLayout(context);
			infosLinearlayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			infosLinearlayout.setOrientation(LinearLayout.VERTICAL);
			
			
			//用户信息
			LinearLayout userInfoLinearLayout = new LinearLayout(context);
			// The info panel is fixed at 14/38 of the display height, which is 265 px on a 720 px
			// display. It holds two columns of three rows each.
			userInfoLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dm.heightPixels * 14/38));
			userInfoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			userInfoLinearLayout.setPadding(bt_h60, dm.heightPixels/38, bt_h60, 0);
			
			LinearLayout userInfoLinearLayout2 = new LinearLayout(context);
			userInfoLinearLayout2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			userInfoLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
			// Rounded panel background shared by the info and payment panels, filled with the same
			// colour as the spacer view beside the login button.
			userInfoLinearLayout2.setBackgroundDrawable(PhoneInfoTools.GetCornerWithLine(2, 0xffCCCCCC, 10, Color.rgb(0xff,0xfa,0xec)));
			
			LinearLayout infoLinearLayout = new LinearLayout(context);
			infoLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			infoLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			
			//当前账户布局
			LinearLayout accountLayout = new LinearLayout(context);
			// Row height is height*8/2/38, evaluated left to right: 720*8 = 5760, /2 = 2880, /38 =
			// 75 px.
			accountLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 8/2/38));
			accountLayout.setOrientation(LinearLayout.HORIZONTAL);
			accountLayout.setPadding(bt_h5, 0, bt_h5, 0);
			accountLayout.setGravity(Gravity.CENTER_VERTICAL);
			// Gives the left column at least half the screen width minus the 10 dp side padding,
			// so the vertical divider sits near the middle.
			accountLayout.setMinimumWidth(dm.widthPixels/2 - bt_h60);
			
			//account textview line
			TextView tvAccount = new TextView(context);
			tvAccount.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
			String	tvAccountText = "当前账户：";
			// The label is grey from index 0 to its own length, and the account text after it is
			// black. A null account is appended as the text "null".
			SpannableString msp = new SpannableString(tvAccountText+account);
			msp.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, tvAccountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), tvAccountText.length(),msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvAccount.setText(msp);
			tvAccount.setPadding(0, 0,  bt_h5, 0); 
			
			
			//完善资料 button
			LinearLayout.LayoutParams  completeInfoBLP = new LinearLayout.LayoutParams(dm.widthPixels * 8/65,dm.heightPixels/12);
			completeInfoButton = new Button(context);
			// Wrapping in ViewGroup.LayoutParams copies only the width and height, which is all
			// completeInfoBLP carries in this branch.
			completeInfoButton.setLayoutParams(new LayoutParams(completeInfoBLP));
			completeInfoButton.setText("完善资料");
			completeInfoButton.setTextSize(14);
			completeInfoButton.setPadding(0, 0, 0, 0);
				
			// Keeps the second reference that getCompleteInfoBtn returns and that the final
			// listener setup at the end of initLayout uses.
			completeInfoBtn = completeInfoButton;
			
			//登录按钮
			View view = new View(context);
			view.setLayoutParams(new LayoutParams(bt_h5, dm.heightPixels/12));
			view.setBackgroundColor(Color.rgb(0xff, 0xfa, 0xec));
			
			Button loginButton = new Button(context);
			loginButton.setLayoutParams(new LayoutParams(completeInfoBLP));
			loginButton.setText("登录");
			loginButton.setTextSize(14);
			loginButton.setPadding(0, 0, 0, 0);
			// Stored in the field so the listener attached after the orientation branches, and
			// getLoginButton, can reach this local button.
			this.loginButton = loginButton;
			
			TextView loginedTextView = new TextView(context);
			loginedTextView.setLayoutParams(new LayoutParams(completeInfoBLP));
			loginedTextView.setText("您已登录");
			loginedTextView.setGravity(Gravity.CENTER_VERTICAL);
			loginedTextView.setTextColor(Color.rgb(0x97,0x97,0x97));
			// Hidden here and in every payType case below, so this label never appears in the
			// layout this method builds.
			loginedTextView.setVisibility(View.GONE);
			
			accountLayout.addView(tvAccount);
			accountLayout.addView(completeInfoButton);
			accountLayout.addView(view);
			accountLayout.addView(loginButton);
			accountLayout.addView(loginedTextView);
			
			//-------------line view 
			View lineView = new View(context);
			// Horizontal divider, 2 raw pixels tall rather than 2 dp, so it gets thinner on denser
			// screens.
			lineView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
			lineView.setBackgroundColor(Color.LTGRAY);
			
			//应用名称布局
			LinearLayout appNameLayout = new LinearLayout(context);
			appNameLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 8/2/38));
			appNameLayout.setOrientation(LinearLayout.HORIZONTAL);
			appNameLayout.setPadding(bt_h5, 0, bt_h5, 0);
			appNameLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			//应用名称 textview
			TextView tvAppName = new TextView(context);
			tvAppName.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			SpannableString appNackNameString = new SpannableString("应用名称："+appName);
			// The fixed 5 is the length of the label prefix. The span boundaries must change if
			// the label text changes, because they are not derived from it as they are for the
			// account row.
			appNackNameString.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			appNackNameString.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 5, appNackNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvAppName.setText(appNackNameString);
			appNameLayout.addView(tvAppName);
			
			
			//-------------line view 
			View lineView2 = new View(context);
			lineView2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
			lineView2.setBackgroundColor(Color.LTGRAY);
			
			//应用提供商布局
			LinearLayout appSuppliersLayout = new LinearLayout(context);
			appSuppliersLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 8/2/38));
			appSuppliersLayout.setOrientation(LinearLayout.HORIZONTAL);
			appSuppliersLayout.setPadding(bt_h5, 0, bt_h5, 0);
			appSuppliersLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			//文本行
			TextView tvAppSuppliers = new TextView(context);
			tvAppSuppliers.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			SpannableString appSuppliersString = new SpannableString("应用提供商："+provider);
			appSuppliersString.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			appSuppliersString.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 6, appSuppliersString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvAppSuppliers.setText(appSuppliersString);
			
			appSuppliersLayout.addView(tvAppSuppliers);
			
			infoLinearLayout.addView(accountLayout);
			
			infoLinearLayout.addView(lineView);
			
			infoLinearLayout.addView(appNameLayout);
			
			infoLinearLayout.addView(lineView2);
			
			infoLinearLayout.addView(appSuppliersLayout);
			
			//-------------line 
			View lineView3 = new View(context);
			// Vertical divider, 2 px wide, between the left column (account, app, provider) and
			// the right column (item, amount, service phone).
			lineView3.setLayoutParams(new LayoutParams(2,LayoutParams.FILL_PARENT));
			lineView3.setBackgroundColor(Color.LTGRAY);
			
			LinearLayout infoLinearLayout2 = new LinearLayout(context);
			infoLinearLayout2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			infoLinearLayout2.setOrientation(LinearLayout.VERTICAL);
			
			//当前购买道具
			LinearLayout purchaseItemLayout = new LinearLayout(context);
			purchaseItemLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 8/2/38));
			purchaseItemLayout.setOrientation(LinearLayout.HORIZONTAL);
			purchaseItemLayout.setGravity(Gravity.CENTER_VERTICAL);
			purchaseItemLayout.setPadding(bt_h5, 0, 0, 0);
			
			//文本行
			TextView tvPurchaseItem = new TextView(context);
			tvPurchaseItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			SpannableString purchaseItemAction = new SpannableString("您即将购买："+purchaseItem);
			purchaseItemAction.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			purchaseItemAction.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 6, purchaseItemAction.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvPurchaseItem.setText(purchaseItemAction);
			
			purchaseItemLayout.addView(tvPurchaseItem);
			//-------------
			View lineView7 = new View(context);
			lineView7.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
			lineView7.setBackgroundColor(Color.LTGRAY);
			
			//需要支付人民币
			LinearLayout requestPayLayout = new LinearLayout(context);
			requestPayLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 8/2/38));
			requestPayLayout.setOrientation(LinearLayout.HORIZONTAL);
			requestPayLayout.setGravity(Gravity.CENTER_VERTICAL);
			requestPayLayout.setPadding(bt_h5, 0, 0, 0);
			
			//文本行
			TextView tvRequestPay = new TextView(context);
			tvRequestPay.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			// Three colour spans: the 8-character label in grey, the amount in red, and the
			// trailing unit in black. For amount "6", the string has 10 characters: grey 0-8, red
			// 8-9, black 9-10.
			SpannableString requestPayString = new SpannableString("共需支付人民币："+amount+"元");
			requestPayString.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// amount must be non-null here, because its length() is used to place the red and
			// black spans.
			requestPayString.setSpan(new ForegroundColorSpan(Color.RED), 8, 8 + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			requestPayString.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 8 + amount.length(), requestPayString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvRequestPay.setText(requestPayString);
			
			requestPayLayout.addView(tvRequestPay);
			//-------------
			View lineView4 = new View(context);
			lineView4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
			lineView4.setBackgroundColor(Color.LTGRAY);
			
			//客服电话
			LinearLayout servicePhoneLayout = new LinearLayout(context);
			servicePhoneLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 8/2/38));
			servicePhoneLayout.setOrientation(LinearLayout.HORIZONTAL);
			servicePhoneLayout.setGravity(Gravity.CENTER_VERTICAL);
			servicePhoneLayout.setPadding(bt_h5, 0, 0, 0);
			
			//文本行
			TextView tvServicePhone = new TextView(context);
			tvServicePhone.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			SpannableString serviceTelephoneString = new SpannableString("客服电话："+serviceTelephone);
			serviceTelephoneString.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			serviceTelephoneString.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 5, serviceTelephoneString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvServicePhone.setText(serviceTelephoneString);
			
			servicePhoneLayout.addView(tvServicePhone);
			
			infoLinearLayout2.addView(purchaseItemLayout);
			infoLinearLayout2.addView(lineView7);
			infoLinearLayout2.addView(requestPayLayout);
			infoLinearLayout2.addView(lineView4);
			infoLinearLayout2.addView(servicePhoneLayout);
			
			userInfoLinearLayout2.addView(infoLinearLayout);
			userInfoLinearLayout2.addView(lineView3);
			userInfoLinearLayout2.addView(infoLinearLayout2);
			
			userInfoLinearLayout.addView(userInfoLinearLayout2);
			//pay method
			LinearLayout payMethodLinearlayout = new LinearLayout(context);
			payMethodLinearlayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			payMethodLinearlayout.setOrientation(LinearLayout.VERTICAL);
			payMethodLinearlayout.setPadding(bt_h60, 0, bt_h60,0);
			
			LinearLayout payMethodLinearLayout2= new LinearLayout(context);
			payMethodLinearLayout2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dm.heightPixels * 10/38));
			payMethodLinearLayout2.setOrientation(LinearLayout.VERTICAL);
			payMethodLinearLayout2.setBackgroundDrawable(PhoneInfoTools.GetCornerWithLine(2, 0xffCCCCCC, 10, Color.rgb(0xff,0xfa,0xec)));
			
			TextView tvPayMethod = new TextView(context);
			tvPayMethod.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
			tvPayMethod.setText("请选择支付方式:");
			tvPayMethod.setTextColor(Color.rgb(0x97,0x97,0x97));
			tvPayMethod.setPadding(bt_h60, 0, 0, 0);
			
			TableRow payMethod = new TableRow(context);
			payMethod.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			// The payment row is padded by 14/65 of the width on each side, which is 275 px on a
			// 1280 px wide display, so the buttons crowd toward the centre.
			payMethod.setPadding(dm.widthPixels * 14/65, 0, dm.widthPixels * 14/65, 0);
			
			// Every payment button shares these params with weight 1, so visible and INVISIBLE
			// buttons each take an equal share of the row. The height is 720*8/38 = 151 px on a
			// 720 px display.
			TableRow.LayoutParams lpImage = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 8/38);
			lpImage.weight = 1.0f;
			
			alipayImage = new Button(context);
			alipayImage.setLayoutParams(lpImage);
			alipayImage.setText("支付宝快捷");
			
			cardImage = new Button(context);
			cardImage.setLayoutParams(lpImage);
			try {
				cardImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_card.png", "pic_card.png"));
			} catch (IOException e1) {
    			e1.printStackTrace();
			}
			
			cardImage.setText("充值卡");
			// Turning off clickable affects click handling only. The touch listener set later is
			// still called, because Android delivers touches to a touch listener on any enabled
			// view.
			cardImage.setClickable(false);
			
			final Button toPhoneImage = new Button(context);
			toPhoneImage.setLayoutParams(lpImage);
			toPhoneImage.setText("支付宝网页");
			smsImage = new ImageView(context);
			smsImage.setLayoutParams(lpImage);
			smsImage.setAdjustViewBounds(true);
			
			// When SMS is supported, only alipayImage is visible. The INVISIBLE toPhoneImage and
			// cardImage still occupy their weighted slots, so alipayImage sits in the middle third
			// of the row.
			if(UniPay.getInstance().isSupportSms()) {
				//SMS
				payMethod.addView(toPhoneImage);
				toPhoneImage.setVisibility(View.INVISIBLE);
				payMethod.addView(alipayImage);
				payMethod.addView(cardImage);
				cardImage.setVisibility(View.INVISIBLE);
				payMethod.addView(smsImage);
				// GONE takes no space at all, so the three-slot arrangement is not widened by
				// smsImage.
				smsImage.setVisibility(View.GONE);
			} else {
				// Without SMS support, the three buttons are all visible in this order, and
				// smsImage is never added to the row, although it still receives a touch listener
				// later.
				payMethod.addView(alipayImage);
				payMethod.addView(toPhoneImage);
				payMethod.addView(cardImage);
			}
			
			// Only the account buttons differ between the payType cases. Every case gives the
			// three payment views the same backgrounds and enables them all.
			if (payType == 0) {
				completeInfoButton.setVisibility(View.GONE);
				try {
					// Case 0 is the only one that uses the unclick background and disables the
					// complete-info button.
					completeInfoButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info_unclick.png", "bt_info_unclick.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				completeInfoButton.setEnabled(false);
				
				loginButton.setVisibility(View.GONE);
				
				try {
					alipayImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_alipay.png", "pic_alipay.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					toPhoneImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					smsImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				toPhoneImage.setEnabled(true);
				alipayImage.setEnabled(true);
				smsImage.setEnabled(true);
			}else if (payType == 1) {
				completeInfoButton.setVisibility(View.GONE);
				try {
					completeInfoButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info.png", "bt_info.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				completeInfoButton.setEnabled(true);
				
				loginButton.setVisibility(View.GONE);
				try {
					loginButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info.png", "bt_info.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				loginButton.setEnabled(true);
				loginedTextView.setVisibility(View.GONE);
				
				try {
					alipayImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_alipay.png", "pic_alipay.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					toPhoneImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					smsImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				alipayImage.setEnabled(true);
				toPhoneImage.setEnabled(true);
				smsImage.setEnabled(true);
			}else {
				completeInfoButton.setVisibility(View.VISIBLE);
				try {
					completeInfoButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info.png", "bt_info.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				completeInfoButton.setEnabled(true);
				
				loginButton.setVisibility(View.VISIBLE);
				try {
					loginButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info.png", "bt_info.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				loginButton.setEnabled(true);
				loginedTextView.setVisibility(View.GONE);
				
				try {
					alipayImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_alipay.png", "pic_alipay.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					toPhoneImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					smsImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				alipayImage.setEnabled(true);
				toPhoneImage.setEnabled(true);
				smsImage.setEnabled(true);
			}
			
			payMethodLinearLayout2.addView(tvPayMethod);
			payMethodLinearLayout2.addView(payMethod);
			payMethodLinearlayout.addView(payMethodLinearLayout2);
			
			//下面图片和说明
			LinearLayout imageTextLinearerLayout = new LinearLayout(context);
			imageTextLinearerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			imageTextLinearerLayout.setOrientation(LinearLayout.HORIZONTAL);
			imageTextLinearerLayout.setGravity(Gravity.BOTTOM);
			imageTextLinearerLayout.setPadding(bt_h60, dm.heightPixels/88, 0, 0);
			
			Button helpButton = new Button(context);
			// The help button is 10/66 of the width by 7/2/38 of the height: 193 x 66 px on a
			// 1280x720 display.
			helpButton.setLayoutParams(new LayoutParams(dm.widthPixels * 10/66,dm.heightPixels * 7/2/38));
			helpButton.setText("帮助");
			helpButton.setTextColor(Color.rgb(0, 0, 0));
			
			try {
				helpButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_help.9.png", "bt_help.9.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			TextView customServiceTextView = new TextView(context);
			customServiceTextView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			
			
			
			customServiceTextView.setText("客服电话：000 000 0000");
			customServiceTextView.setGravity(Gravity.RIGHT);
			customServiceTextView.setTextSize(15);
			
			imageTextLinearerLayout.addView(helpButton);
			
			infosLinearlayout.addView(userInfoLinearLayout);
			
			infosLinearlayout.addView(payMethodLinearlayout);
			
			infosLinearlayout.addView(imageTextLinearerLayout);
			
			// The logo row comes before the info block in the content column, under the header bar
			// added in the following lines.
			contentLayout.addView(tableRowLayout);
			contentLayout.addView(infosLinearlayout);
			
			
			layout.addView(headTiltleIconLayout);
			layout.addView(contentLayout);
			scrollView.addView(layout);
			
			// Installs the tree built above; the window feature was already requested in the
			// constructor.
			setContentView(scrollView);
			
			// The landscape branch uses its own listener classes for these views. The portrait
			// branch attaches different classes, so behaviour can differ between orientations.
			cardImage.setOnTouchListener(new OtherPayCardTouchListener(this));
			
			alipayImage.setOnTouchListener(new AlipayPicTouchListener(this));
			
			toPhoneImage.setOnTouchListener(new OtherPayPhoneTouchListener(this,toPhoneImage));
			
			smsImage.setOnTouchListener(new OtherPayLandscapeSmsTouchListener(this));
			
			
		} else { //竖屏
			// With a 1280 px high portrait display, the header is 1280*7/110 = 81 px tall and the
			// icons are 1280*6/110 = 69 px square.
			headTiltleIconLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dm.heightPixels * 7/110));
			headTiltleIconLayout.setPadding(0, bt_h8, bt_h5, bt_h8);
			PhoneInfoTools.FullScreenCornerTop(headTiltleIconLayout);
			
			RelativeLayout.LayoutParams closeImageLP =  new RelativeLayout.LayoutParams(dm.heightPixels * 6/110,dm.heightPixels * 6/110);
			closeImageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeImageLP.addRule(RelativeLayout.CENTER_VERTICAL);
			
			RelativeLayout.LayoutParams backButtonLP = new RelativeLayout.LayoutParams(dm.heightPixels * 6/110,dm.heightPixels * 6/110);
			backButtonLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backButtonLP.addRule(RelativeLayout.CENTER_VERTICAL);
			backButtonLP.leftMargin = bt_h5;
			
			RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			TextView tvTitle = new TextView(context);
			tvTitle.setText("中国联通沃商店统一支付");
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setLayoutParams(titleLP);
			tvTitle.getPaint().setFakeBoldText(true); //设置字体为粗体
			
			Button closeImage = new Button(context);
			try {
				closeImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/close.png", "close.png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			closeImage.setLayoutParams(closeImageLP);
			closeImage.setPadding(bt_h60, bt_h60, bt_h60, bt_h60);
			// The portrait close button gets a separate listener class from the landscape one.
			closeImage.setOnTouchListener(new OtherPayPortraitCloseTouchListener(this,closeImage));
			
			Button backButton = new Button(context);
			backButton.setLayoutParams(backButtonLP);
			try {
				backButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/back.png", "back.png"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The portrait back listener receives the close button as well as the back button.
			backButton.setOnTouchListener(new OtherPayBackTouchListener(this,backButton,closeImage));
			
			headTiltleIconLayout.addView(backButton);
			headTiltleIconLayout.addView(tvTitle);
			headTiltleIconLayout.addView(closeImage);
			//--------------------------头部icon---------------------------
			TableRow tableRowLayout = new TableRow(context);
			tableRowLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
			tableRowLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
			tableRowLayout.setOrientation(TableRow.HORIZONTAL);
			tableRowLayout.setWeightSum(2.0f);
			// The top padding above the logos is 1/66 of the height here, compared with 1/38 in
			// landscape.
			tableRowLayout.setPadding(0, dm.heightPixels/66, 0, 0);
			
			//-----------logo-------
			TableRow.LayoutParams logoLP = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 5/38);
			logoLP.weight = 1.0f;
			ImageView chinaUnicomLogoImage = new ImageView(context);
			chinaUnicomLogoImage.setLayoutParams(logoLP);
			
			chinaUnicomLogoImage.setImageBitmap(getBitMapDrawable("chinaunicom.png"));
			chinaUnicomLogoImage.setPadding(bt_h60, 0, bt_h5, 0);
			chinaUnicomLogoImage.setAdjustViewBounds(true);
			
			ImageView wostoreImage = new ImageView(context);
			wostoreImage.setLayoutParams(logoLP);
			
			wostoreImage.setImageBitmap(getBitMapDrawable("wostore_logo.png"));
			wostoreImage.setPadding(bt_h5, 0, bt_h60, 0);
			wostoreImage.setAdjustViewBounds(true);
			
			tableRowLayout.addView(chinaUnicomLogoImage);
			tableRowLayout.addView(wostoreImage);
			
			//---------------------下面内容---------------------------------------
			//下面内容layout
			LinearLayout infosLinearlayout = new LinearLayout(context);
			infosLinearlayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			infosLinearlayout.setOrientation(LinearLayout.VERTICAL);
			
			
			//用户信息
			LinearLayout userInfoLinearLayout = new LinearLayout(context);
			// Unlike landscape, this panel wraps its content, and the fixed height is set on the
			// inner infoLinearLayout instead.
			userInfoLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			userInfoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			userInfoLinearLayout.setPadding(bt_h60, bt_h5, bt_h60, 0);
			
			LinearLayout infoLinearLayout = new LinearLayout(context);
			// The single-column block is 28/66 of the height, which is 1280*28/66 = 543 px on a
			// 1280 px display.
			infoLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dm.heightPixels * 28/66));
			infoLinearLayout.setOrientation(LinearLayout.VERTICAL);
			infoLinearLayout.setBackgroundDrawable(PhoneInfoTools.GetCornerWithLine(2, 0xffCCCCCC, 10, Color.rgb(0xff,0xfa,0xec)));
			
			//当前账户布局
			LinearLayout accountLayout = new LinearLayout(context);
			// Each row is one sixth of the block: 1280*28 = 35840, /66 = 543, /6 = 90 px. That is
			// six rows plus five 2 px dividers.
			accountLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 28/66/6));
			accountLayout.setOrientation(LinearLayout.HORIZONTAL);
			accountLayout.setPadding(bt_h5, 0, bt_h5, 0);
			accountLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			//account textview line
			TextView tvAccount = new TextView(context);
			tvAccount.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			String	tvAccountText = "当前账户：";
			SpannableString msp = new SpannableString(tvAccountText+account);
			msp.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, tvAccountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), tvAccountText.length(),msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvAccount.setText(msp);
			
			
			//完善资料 button
			LinearLayout.LayoutParams  completeInfoBLP = new LinearLayout.LayoutParams(dm.widthPixels * 7/45,dm.heightPixels *20/66/6);
			completeInfoBLP.leftMargin = bt_h5;
			completeInfoButton = new Button(context);
			completeInfoButton.setLayoutParams(new LayoutParams(dm.widthPixels * 9/45,dm.heightPixels *20/66/6));
			completeInfoButton.setText("完善资料");
			completeInfoButton.setTextSize(14);
			completeInfoButton.setPadding(0, 0, 0, 0);
			
			completeInfoBtn = completeInfoButton;
			
			//登录按钮
			Button loginButton = new Button(context);
			// Assigned directly, so the LinearLayout keeps the left margin that separates the
			// button from complete-info.
			loginButton.setLayoutParams(completeInfoBLP);
			loginButton.setText("登录");
			loginButton.setTextSize(14);
			loginButton.setPadding(0, 0, 0, 0);
			this.loginButton = loginButton;
			
			TextView loginedTextView = new TextView(context);
			// Copying into ViewGroup.LayoutParams drops the left margin. This label is also never
			// added to accountLayout in portrait.
			loginedTextView.setLayoutParams(new LayoutParams(completeInfoBLP));
			loginedTextView.setText("您已登录");
			loginedTextView.setGravity(Gravity.CENTER_VERTICAL);
			loginedTextView.setTextColor(Color.rgb(0x97,0x97,0x97));
			loginedTextView.setVisibility(View.GONE);
			
			
			
			// In portrait, the gap between the two buttons comes from the login button's left
			// margin rather than a spacer view.
			accountLayout.addView(tvAccount);
			accountLayout.addView(completeInfoButton);
			accountLayout.addView(loginButton);
			
			//-------------line view 
			View lineView = new View(context);
			lineView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
			lineView.setBackgroundColor(Color.LTGRAY);
			
			//应用名称布局
			LinearLayout appNameLayout = new LinearLayout(context);
			appNameLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 28/66/6));
			appNameLayout.setOrientation(LinearLayout.HORIZONTAL);
			appNameLayout.setPadding(bt_h5, 0, bt_h5, 0);
			appNameLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			//应用名称 textview
			TextView tvAppName = new TextView(context);
			tvAppName.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			SpannableString appNackNameString = new SpannableString("应用名称："+appName);
			appNackNameString.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			appNackNameString.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 5, appNackNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvAppName.setText(appNackNameString);
			appNameLayout.addView(tvAppName);
			
			
			//-------------line view 
			View lineView2 = new View(context);
			lineView2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
			lineView2.setBackgroundColor(Color.LTGRAY);
			
			//应用提供商布局
			LinearLayout appSuppliersLayout = new LinearLayout(context);
			appSuppliersLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 28/66/6));
			appSuppliersLayout.setOrientation(LinearLayout.HORIZONTAL);
			appSuppliersLayout.setPadding(bt_h5, 0, bt_h5, 0);
			appSuppliersLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			//应用提供商 textview
			TextView tvAppSuppliers = new TextView(context);
			tvAppSuppliers.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			SpannableString appSuppliersString = new SpannableString("应用提供商："+provider);
			appSuppliersString.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			appSuppliersString.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 6, appSuppliersString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvAppSuppliers.setText(appSuppliersString);
			appSuppliersLayout.addView(tvAppSuppliers);
			
			//-------------line view 
			View lineView5 = new View(context);
			lineView5.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
			lineView5.setBackgroundColor(Color.LTGRAY);
			
			//当前购买道具
			LinearLayout purchaseItemLayout = new LinearLayout(context);
			purchaseItemLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 28/66/6));
			purchaseItemLayout.setOrientation(LinearLayout.HORIZONTAL);
			purchaseItemLayout.setGravity(Gravity.CENTER_VERTICAL);
			purchaseItemLayout.setPadding(bt_h5, 0, 0, 0);
			
			//文本行
			TextView tvPurchaseItem = new TextView(context);
			tvPurchaseItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			SpannableString purchaseItemAction = new SpannableString("您即将购买："+purchaseItem);
			purchaseItemAction.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			purchaseItemAction.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 6, purchaseItemAction.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvPurchaseItem.setText(purchaseItemAction);
			
			purchaseItemLayout.addView(tvPurchaseItem);
			//-------------
			View lineView6 = new View(context);
			lineView6.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
			lineView6.setBackgroundColor(Color.LTGRAY);
			
			//需要支付人民币
			LinearLayout requestPayLayout = new LinearLayout(context);
			requestPayLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 28/66/6));
			requestPayLayout.setOrientation(LinearLayout.HORIZONTAL);
			requestPayLayout.setGravity(Gravity.CENTER_VERTICAL);
			requestPayLayout.setPadding(bt_h5, 0, 0, 0);
			
			//文本行
			TextView tvRequestPay = new TextView(context);
			tvRequestPay.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			SpannableString requestPayString = new SpannableString("共需支付人民币："+amount+"元");
			requestPayString.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			requestPayString.setSpan(new ForegroundColorSpan(Color.RED), 8, 8 + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			requestPayString.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 8 + amount.length(), requestPayString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvRequestPay.setText(requestPayString);
			
			requestPayLayout.addView(tvRequestPay);
			//-------------
			View lineView4 = new View(context);
			lineView4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
			lineView4.setBackgroundColor(Color.LTGRAY);
			
			//客服电话
			LinearLayout servicePhoneLayout = new LinearLayout(context);
			servicePhoneLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 28/66/6));
			servicePhoneLayout.setOrientation(LinearLayout.HORIZONTAL);
			servicePhoneLayout.setGravity(Gravity.CENTER_VERTICAL);
			servicePhoneLayout.setPadding(bt_h5, 0, 0, 0);
			
			//文本行
			TextView tvServicePhone = new TextView(context);
			tvServicePhone.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			SpannableString serviceTelephoneString = new SpannableString("客服电话："+serviceTelephone);
			serviceTelephoneString.setSpan(new ForegroundColorSpan(Color.rgb(0x97,0x97,0x97)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			serviceTelephoneString.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 5, serviceTelephoneString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvServicePhone.setText(serviceTelephoneString);
			
			servicePhoneLayout.addView(tvServicePhone);
			
			// Single column order: account, app name, provider, item, amount, service phone, each
			// separated by a divider.
			infoLinearLayout.addView(accountLayout);
			
			infoLinearLayout.addView(lineView);
			
			infoLinearLayout.addView(appNameLayout);
			
			infoLinearLayout.addView(lineView2);
			
			infoLinearLayout.addView(appSuppliersLayout);
			
			infoLinearLayout.addView(lineView5);
			
			infoLinearLayout.addView(purchaseItemLayout);
			
			infoLinearLayout.addView(lineView6);
			
			infoLinearLayout.addView(requestPayLayout);
			
			infoLinearLayout.addView(lineView4);
			
			infoLinearLayout.addView(servicePhoneLayout);
			
			userInfoLinearLayout.addView(infoLinearLayout);
			
			//pay method
			LinearLayout payMethodLinearlayout = new LinearLayout(context);
			payMethodLinearlayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			payMethodLinearlayout.setOrientation(LinearLayout.VERTICAL);
			// The top padding is 1/66 of the height, 19 px on a 1280 px display, and separates the
			// payment panel from the info panel.
			payMethodLinearlayout.setPadding(bt_h60, dm.heightPixels/66, bt_h60,bt_h5);
			
			LinearLayout payMethodLinearLayout2= new LinearLayout(context);
			// The payment panel is 17/66 of the height, which is 329 px on a 1280 px display.
			payMethodLinearLayout2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dm.heightPixels * 17/66));
			payMethodLinearLayout2.setOrientation(LinearLayout.VERTICAL);
			payMethodLinearLayout2.setBackgroundDrawable(PhoneInfoTools.GetCornerWithLine(2, 0xffCCCCCC, 10, Color.rgb(0xff,0xfa,0xec)));
			
			TextView tvPayMethod = new TextView(context);
			tvPayMethod.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			tvPayMethod.setText("请选择支付方式:");
			tvPayMethod.setTextColor(Color.rgb(0x97,0x97,0x97));
			tvPayMethod.setPadding(bt_h60, 0, 0, 0);
			
			TableRow payMethod = new TableRow(context);
			payMethod.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			payMethod.setPadding(bt_h60, 0, bt_h60, 0);
			
			// Payment buttons are 1280*10/66 = 193 px tall and vertically centred in the row; the
			// shared weight works as in landscape.
			TableRow.LayoutParams lpImage = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,dm.heightPixels * 10/66);
			lpImage.weight = 1.0f;
			lpImage.gravity = Gravity.CENTER_VERTICAL;
			
			alipayImage = new Button(context);
			alipayImage.setLayoutParams(lpImage);
			alipayImage.setText("支付宝快捷");
			
			cardImage = new Button(context);
			cardImage.setLayoutParams(lpImage);
			smsImage = new ImageView(context);
			smsImage.setLayoutParams(lpImage);
			smsImage.setAdjustViewBounds(true);
			try {
				cardImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_card.png", "pic_card.png"));
			} catch (IOException e1) {
    			e1.printStackTrace();
			}
			
			cardImage.setText("充值卡");
			cardImage.setClickable(false);
			
			final Button toPhoneImage = new Button(context);
			toPhoneImage.setLayoutParams(lpImage);
			toPhoneImage.setText("支付宝网页");
			
			// Same SMS rule as landscape: only alipayImage is visible, centred between two
			// INVISIBLE placeholders, and smsImage is GONE.
			if(UniPay.getInstance().isSupportSms()) {
				//SMS
				payMethod.addView(toPhoneImage);
				toPhoneImage.setVisibility(View.INVISIBLE);
				payMethod.addView(alipayImage);
				payMethod.addView(cardImage);
				cardImage.setVisibility(View.INVISIBLE);
				payMethod.addView(smsImage);
				smsImage.setVisibility(View.GONE);
			} else {
				payMethod.addView(alipayImage);
				payMethod.addView(toPhoneImage);
				payMethod.addView(cardImage);
			}
			
			// Same payType rules as the landscape branch, applied to this branch's views.
			if (payType == 0) {
				completeInfoButton.setVisibility(View.GONE);
				
				try {
					completeInfoButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info_unclick.png", "bt_info_unclick.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				completeInfoButton.setEnabled(false);
				
				loginButton.setVisibility(View.GONE);
				
				try {
					alipayImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_alipay.png", "pic_alipay.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					toPhoneImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					smsImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			
				toPhoneImage.setEnabled(true);
				alipayImage.setEnabled(true);
				smsImage.setEnabled(true);
			}else if (payType == 1) {
				completeInfoButton.setVisibility(View.GONE);
				try {
					completeInfoButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info.png", "bt_info.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				completeInfoButton.setEnabled(true);
				
				loginButton.setVisibility(View.GONE);
				try {
					loginButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info.png", "bt_info.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				loginButton.setEnabled(true);
				loginedTextView.setVisibility(View.GONE);
				
				try {
					alipayImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_alipay.png", "pic_alipay.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					toPhoneImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					smsImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				alipayImage.setEnabled(true);
				toPhoneImage.setEnabled(true);
				smsImage.setEnabled(true);
			}else {
				completeInfoButton.setVisibility(View.VISIBLE);
				try {
				completeInfoButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info.png", "bt_info.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				completeInfoButton.setEnabled(true);
				
				loginButton.setVisibility(View.VISIBLE);
				try {
					loginButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info.png", "bt_info.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				loginButton.setEnabled(true);
				loginedTextView.setVisibility(View.GONE);
				
				try {
					alipayImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_alipay.png", "pic_alipay.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					toPhoneImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					smsImage.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/pic_phone.png", "pic_phone.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				alipayImage.setEnabled(true);
				toPhoneImage.setEnabled(true);
				smsImage.setEnabled(true);
			}
			
			payMethodLinearLayout2.addView(tvPayMethod);
			payMethodLinearLayout2.addView(payMethod);
			payMethodLinearlayout.addView(payMethodLinearLayout2);
			
			//下面图片和说明
			LinearLayout imageTextLinearerLayout = new LinearLayout(context);
			imageTextLinearerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			imageTextLinearerLayout.setOrientation(LinearLayout.HORIZONTAL);
			imageTextLinearerLayout.setGravity(Gravity.BOTTOM);
			imageTextLinearerLayout.setPadding(bt_h60, 0, 0, 0);
			
			Button helpButton = new Button(context);
			
			// Help button size is 15/66 of the width by 27/66/6 of the height: 163 x 87 px on a
			// 720x1280 display.
			helpButton.setLayoutParams(new LayoutParams(dm.widthPixels * 15/66,dm.heightPixels * 27/66/6));
			
			helpButton.setText("帮助");
			helpButton.setTextColor(Color.rgb(0, 0, 0));
			helpButton.setTextSize(15);
			
			try {
				helpButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_help.9.png", "bt_help.9.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			TextView customServiceTextView = new TextView(context);
			customServiceTextView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			
			customServiceTextView.setText("客服电话：000 000 0000");
			customServiceTextView.setGravity(Gravity.RIGHT);
			customServiceTextView.setTextSize(15);
			
			imageTextLinearerLayout.addView(helpButton);
			
			
			infosLinearlayout.addView(userInfoLinearLayout);
			
			infosLinearlayout.addView(payMethodLinearlayout);
			
			infosLinearlayout.addView(imageTextLinearerLayout);
			
			contentLayout.addView(tableRowLayout);
			contentLayout.addView(infosLinearlayout);
			
			
			layout.addView(headTiltleIconLayout);
			layout.addView(contentLayout);
			
			scrollView.addView(layout);
			setContentView(scrollView);
			
			// In portrait the help button gets a touch listener; the landscape branch attaches
			// none to its help button.
			helpButton.setOnTouchListener(new HelpButtonTouchListener(this,helpButton));
			
			cardImage.setOnTouchListener(new PicCardTouchListener(this));
			
			// The portrait alipayImage listener is handed the back button in addition to the
			// dialog.
			alipayImage.setOnTouchListener(new AlipayButtonTouchListener(this,backButton));
			
			toPhoneImage.setOnTouchListener(new OtherPayPhoneAltTouchListener(this,toPhoneImage));
			
			smsImage.setOnTouchListener(new OtherPayPortraitSmsTouchListener(this));
		}
		
		

		//完善资料按钮点击事件
		completeInfoBtn.setOnTouchListener(new OtherPayTouchListener(this));
		
		// loginButton here is the field, because the local variables of that name ended with their
		// branch. Both branches assign it and completeInfoBtn before this point, so these two
		// listeners are attached whichever orientation was built.
		loginButton.setOnTouchListener(new InfoButtonTouchListener(this));
	}
	
	
	/**
	 * 登录表单
	 * @param password
	 */
	private void buildLoginParams(String password){
		// Clearing first keeps any register keys from a previous request out of the login request.
		requestParams.clear();
		// The login request carries only the service id and the password; the login name is passed
		// separately through MultimodeConfig.
		requestParams.add("serviceid", "login");
		requestParams.add("password", password);
	}
	
	/**
	 * 向服务器发起登录请求
	 * @param loginname
	 * @param password
	 */
	private void requestLogin(String loginname,String password){
		// The progress dialog is shown before sending, and nothing in this method hides it.
		UniPay.getInstance().showProgressDialog("正在登录，请稍后...");
		// Stores the login name in MultimodeConfig rather than in requestParams.
		MultimodeConfig.setHandphone(loginname);
		buildLoginParams(password);
		// Sends a GET to CLIENT_URL with the shared parameters. The response goes to a
		// LoginRequestListener that holds this dialog.
		asyncRequest.requestWithHead(MultimodeConfig.CLIENT_URL, "GET", requestParams,new LoginRequestListener(this));
		
	}
	
	/**
	 * 注册表单
	 * @param phoneNumber
	 * @param password
	 * @param verifyCode
	 */
	private void buildRegisterParams(String phoneNumber,String password,String verifyCode){
		// Clearing first keeps login keys from a previous request out of the register request.
		requestParams.clear();
		requestParams.add("serviceid", "register");
		requestParams.add("phonenumber", phoneNumber);
		requestParams.add("loginpass", password);
		// The same password is sent as both the login and the confirmation value, so the two
		// always match.
		requestParams.add("confirmpass", password);
		requestParams.add("verifycode", verifyCode); 
		// Nickname is always sent as an empty value.
		requestParams.add("nickname", "");
	}
	
	/**
	 * 向服务器发起注册请求
	 * @param phoneNumber
	 * @param password
	 * @param verifyCode
	 */
	private void requestRegister(String phoneNumber,String password, String verifyCode) {
		UniPay.getInstance().showProgressDialog("正在请求数据，请稍后...");
		buildRegisterParams(phoneNumber,password,verifyCode);
		// Same transport as login. The response goes to a RegisterResponseListener that holds this
		// dialog.
		asyncRequest.requestWithHead(MultimodeConfig.CLIENT_URL, "GET", requestParams,new RegisterResponseListener(this));
		
	}

	/**
	 * Loads an image from the unicom_base asset folder and downsamples it by its height. The bytes
	 * are read once, measured without decoding pixels, then decoded with a sample size. Returns
	 * null if the asset cannot be opened or read, and also if decoding yields no bitmap.
	 */
	public Bitmap getBitMapDrawable(String path) {
		InputStream inputStream = null;
		Bitmap drawable = null;

		try {
			inputStream = context.getAssets().open("unicom_base/"+path);
			// Reading the whole asset into memory lets the same bytes be decoded twice: once for
			// bounds, once for pixels.
			byte[] bs = readInputStream(inputStream);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds, the first decode only fills outWidth and outHeight without
			// allocating a bitmap.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bs, 0, bs.length, opts);
			opts.inJustDecodeBounds = false;
			// The sample size is the truncated ratio of height to 200. A 450 px tall image gives
			// 2, so it decodes at about half size; a 150 px image gives 0.
			int scale = (int) (opts.outHeight / (float) 200);
			// Any ratio below 1, meaning images under 200 px tall, falls back to a sample size of
			// 1, which decodes at full size.
			opts.inSampleSize = scale>0?scale:1;
			drawable = BitmapFactory.decodeByteArray(bs, 0, bs.length, opts);
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// readInputStream has already closed this stream, so this is a second close on it.
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}
	
	/**
	 * Back reports BACK to the listener and then dismisses the dialog; the listener is called
	 * first, while the dialog is still showing.
	 */
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
	    	 listener.OtherPaySelect(BACK);
	    	 this.dismiss();
	     } 
		 // Back and escape are consumed, so they never trigger the default cancel, which would not
		 // tell the listener; other keys go to the default handling.
		 return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and returns the bytes. On an IOException it
	 * returns whatever was read before the failure, possibly an empty array. It always closes the
	 * input stream it was given.
	 */
	public byte[] readInputStream(InputStream inputStream) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			// read returns -1 at end of stream, and each chunk writes only the len bytes actually
			// read, so a short final chunk adds no stale buffer bytes.
			while ((len = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			byteArrayOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] data = byteArrayOutputStream.toByteArray();
		try {
			// Closes the caller's stream, so callers must not read from it after this method
			// returns.
			inputStream.close();
			byteArrayOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}
}
