/*
 * Builds, entirely in code, a full-screen confirmation dialog that shows purchase details and
 * reports the user's choice through VacEnSureResultListener. The constructor stores the purchase
 * strings and calls buildLayout. buildLayout lays out a left column, three fifths of the screen
 * width, of labelled single-line rows and a note, and a right column with two logo images, a
 * title, confirm and cancel buttons and a version label. The product and fee wording switch on
 * subscriptionType when UniPay reports isVacMonth for it, and the logos come from
 * getBitMapDrawable, which reads asset bytes with readInputStream and downsamples them by height.
 * The back key reports CANCEL and dismisses the dialog, the buttons hand off to
 * ConfirmClickListener and CancelClickListener, and the static getResultListener exposes the
 * listener to other code in this package.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.MyApplication;
import com.teltavik.unipay_sdk.UniPay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Dialog subclass whose whole view tree is built from the constructor, so every field that
 * buildLayout reads must be assigned before that call.
 */
public class VacEnSureDialog extends Dialog {
	private Context context;
	/**
	 * phoneNumber is filled from the mobile argument and fee from retail, so the field names
	 * differ from the constructor's parameter names.
	 */
	private String phoneNumber;
	private String fee;
	private String productName;
	private String providerName;
	private String serviceHotline;
	private String appName;
	private String subscriptionType;
	private DensityUtil densityUtil;
	/**
	 * Result codes handed to VacResult; the back-key path in onKeyDown sends CANCEL.
	 */
	public static final int ENSUERE = 1;
	public static final int CANCEL = 2;

	/**
	 * Single callback that receives one of the result codes above.
	 */
	public interface VacEnSureResultListener {
		public void VacResult(int result);
	}

	private VacEnSureResultListener resultListener;//定义接口对象

	/**
	 * Package-private static accessor that lets other classes in this package read the private
	 * listener without a public getter.
	 */
	static VacEnSureResultListener getResultListener(VacEnSureDialog dialog) {
		return dialog.resultListener;
	}
	
	
	
	/**
	 * context must be an Activity, because it is cast here for setOwnerActivity and again in
	 * buildLayout for every screen-width lookup; any other Context throws ClassCastException.
	 */
	public VacEnSureDialog(Context context, String mobile, String providerName,
			String serviceHotline, String appName, String productName,String subscriptionType,
			String retail, VacEnSureResultListener resultListener) {
		// The platform light full-screen theme without a title bar makes the dialog cover the
		// whole activity window.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);// 全屏
		this.setOwnerActivity((Activity)context);
		this.context = context;
		phoneNumber = mobile;
		this.providerName = providerName;
		this.serviceHotline = serviceHotline;
		this.appName = appName;
		this.productName = productName;
		this.subscriptionType = subscriptionType;
		fee = retail;
		this.resultListener = resultListener; //赋值接口对象
		densityUtil = new DensityUtil(context);
		// Runs last so that every string field it formats is already set.
		buildLayout();
	}

	/**
	 * Builds a horizontal root holding the left details column, a 1-dp vertical rule and the right
	 * column, attaches it as content, then wires the buttons.
	 */
	private void buildLayout() {
		// Must come before setContentView at the end of this method, because Android throws if a
		// window feature is requested after content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 1dp
		int oneDip = DensityUtil.dip2px(1);
		// 3dp
		int threeDip = DensityUtil.dip2px(3);
		// 8dp
		int diptopxTen = DensityUtil.dip2px(8);
		// 15dp
		int diptopxFiften = DensityUtil.dip2px(15);
		// 10dp
		int diptopxTwenty = DensityUtil.dip2px(10);
		// 50dp
		int diptopxFifty = DensityUtil.dip2px(50);
		// 60dp
		int dipto60px = DensityUtil.dip2px(60);
		// 70dp
		int diptopxSeventy = DensityUtil.dip2px(70);
		// 90dp
		int dipto90px = DensityUtil.dip2px(90);

		// 110dp
		int diptopxOneTen = DensityUtil.dip2px(110);
		// 20dp
		int diptopxTwetyPx = DensityUtil.dip2px(20);
		// 创建根线性布局
		LinearLayout root_layout = new LinearLayout(context);
		// From here on, diptopxTen holds 8 dp and diptopxTwenty holds 10 dp, as their dip2px
		// arguments show; these two values pad nearly every row.
		LayoutParams root_layout_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root_layout.setLayoutParams(root_layout_params);
		root_layout.setOrientation(LinearLayout.HORIZONTAL);
		root_layout.setBackgroundColor(0xffffffff);

		// 创建左边线性布局
		LinearLayout left_layout = new LinearLayout(context);
		// The left column gets 3/5 of the screen width in pixels, so a 1280 px wide screen gives
		// 1280*3/5 = 768 px; the right column's MATCH_PARENT width takes what remains after the
		// rule.
		LayoutParams left_layout_params = new LayoutParams(
				getScreenWidth((Activity) context)*3/5,
				LayoutParams.MATCH_PARENT);
		left_layout.setLayoutParams(left_layout_params);
		left_layout.setOrientation(LinearLayout.VERTICAL);
		// The grey background shows through the 8-dp padding around the white inner blocks,
		// framing them.
		left_layout.setBackgroundColor(0xffcccccc);
		left_layout.setPadding(diptopxTen, diptopxTen, diptopxTen, diptopxTen);

		// 创建左右线性布局--LIST内容
		LinearLayout left_child_list_layout = new LinearLayout(context);
		LayoutParams left_layout_child_list_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		left_child_list_layout.setLayoutParams(left_layout_child_list_params);
		left_child_list_layout.setOrientation(LinearLayout.VERTICAL);
		left_child_list_layout.setBackgroundColor(Color.WHITE);

		// 购买产品
		TextView txt_purchase= new TextView(context);
		LayoutParams  txt_purchase_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		txt_purchase.setLayoutParams(txt_purchase_params);
		//由于产品类型（订购、退订）不同，加if判断
		String str = "您即将购买：";
		// The default label means "about to buy". Only when isVacMonth accepts subscriptionType
		// does "1" switch it to the unsubscribe wording and "0" to the subscribe wording; any
		// other value keeps the default.
		if (UniPay.getInstance().isVacMonth(subscriptionType)) {
			if (subscriptionType.equals("1")) {
				str = "您即将退订：";
			} else if (subscriptionType.equals("0")) {
				str = "您即将订购：";
			}
		}
		
		// Two colour spans split the string at str.length(), with the label in grey and
		// productName in black, so the split follows whichever label was chosen.
		SpannableString left_child_purchase_text = new SpannableString(
				str + productName);
		left_child_purchase_text.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		left_child_purchase_text.setSpan(new ForegroundColorSpan(Color.BLACK),
				str.length(),  left_child_purchase_text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_purchase.setText(left_child_purchase_text);
		txt_purchase.setPadding(diptopxTen, diptopxTen, 0, diptopxTen);
		// Keeps the row one line tall, so long values do not wrap and grow the list.
		txt_purchase.setSingleLine();

		// 分割线
		View devider_one = new View(context);
		LayoutParams devider_one_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, oneDip);
		devider_one.setLayoutParams(devider_one_params);
		devider_one.setBackgroundColor(Color.GRAY);

		// 手机号码
		TextView txt_phonenumber = new TextView(context);
		LayoutParams txt_phonenumber_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		txt_phonenumber.setLayoutParams(txt_phonenumber_params);

		// The phone number after its label is coloured red, which sets it apart from the black
		// values in the other rows.
		SpannableString left_child_phonenumber_text = new SpannableString("您的手机号码:"+phoneNumber
				);
		left_child_phonenumber_text.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				"您的手机号码:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		left_child_phonenumber_text.setSpan(new ForegroundColorSpan(Color.RED),
				"您的手机号码:".length(),  left_child_phonenumber_text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_phonenumber.setText(left_child_phonenumber_text);
		txt_phonenumber.setPadding(diptopxTen, diptopxTen, 0, diptopxTen);
		txt_phonenumber.setSingleLine();

		// 分割线
		View devider_two = new View(context);
		LayoutParams devider_two_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, oneDip);
		devider_two.setLayoutParams(devider_two_params);
		devider_two.setBackgroundColor(Color.GRAY);

		// 需支付话费
		TextView txt_fee = new TextView(context);
		LayoutParams txt_fee_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		txt_fee.setLayoutParams(txt_fee_params);
		String str2 = "共需支付话费：";
		// Uses the same isVacMonth test as the purchase row to pick the monthly unsubscribe or
		// monthly subscribe fee label, and falls back to the one-off total label.
		if (UniPay.getInstance().isVacMonth(subscriptionType)) {
			if (subscriptionType.equals("1")) {
				str2 = "每月取消支付话费：";
			} else if (subscriptionType.equals("0")) {
				str2 = "每月共需支付话费：";
			}
		}
		// Example: str2 "共需支付话费：" has 7 characters and fee "6.00" has 4, so the text is 12
		// characters long with grey over [0,7), red over [7,11) and black over [11,12).
		SpannableString left_child_fee_text = new SpannableString(str2
				+ fee + "元");
				
		left_child_fee_text.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The red span ends at str2.length()+fee.length(), so fee must be non-null: concatenation
		// alone would print "null", but fee.length() throws.
		left_child_fee_text.setSpan(new ForegroundColorSpan(Color.RED),
				str2.length(), str2.length()+fee.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// This span colours only the trailing currency character 元.
		left_child_fee_text.setSpan(new ForegroundColorSpan(Color.BLACK),
				 str2.length()+fee.length(), left_child_fee_text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_fee.setText(left_child_fee_text);
		txt_fee.setPadding(diptopxTen, diptopxTen, 0, diptopxTen);
		txt_fee.setSingleLine();

		// 分割线
		View devider_three = new View(context);
		LayoutParams devider_three_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, oneDip);
		devider_three.setLayoutParams(devider_three_params);
		devider_three.setBackgroundColor(Color.GRAY);

		// 应用名称
		TextView txt_appname = new TextView(context);
		LayoutParams txt_appname_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		txt_appname.setLayoutParams(txt_appname_params);

		SpannableString left_appname_text = new SpannableString("应用名称："+
				appName);
		left_appname_text.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				"应用名称：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		left_appname_text.setSpan(new ForegroundColorSpan(Color.BLACK),
				"应用名称：".length(),  left_appname_text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_appname.setText(left_appname_text);
		txt_appname.setPadding(diptopxTen, diptopxTen, 0, diptopxTen);
		txt_appname.setSingleLine();

		// 分割线
		View devider_four = new View(context);
		LayoutParams devider_four_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, oneDip);
		devider_four.setLayoutParams(devider_four_params);
		devider_four.setBackgroundColor(Color.GRAY);

		// 应用提供商
		TextView txt_provider = new TextView(context);
		LayoutParams txt_provider_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		txt_provider.setLayoutParams(txt_provider_params);
		SpannableString left_provider_text = new SpannableString("应用提供商："+
				providerName );
		left_provider_text.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				"应用提供商：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		left_provider_text.setSpan(new ForegroundColorSpan(Color.BLACK),
				"应用提供商：".length(),  left_provider_text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_provider.setText(left_provider_text);
		txt_provider.setPadding(diptopxTen, diptopxTen, 0, diptopxTen);
		txt_provider.setSingleLine();

		// 分割线
		View divder_five = new View(context);
		LayoutParams divder_five_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, oneDip);
		divder_five.setLayoutParams(divder_five_params);
		divder_five.setBackgroundColor(Color.GRAY);
		// 客服电话
		TextView txt_46008system_phone = new TextView(context);
		LayoutParams txt_46008system_phone_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT );
		txt_46008system_phone.setLayoutParams(txt_46008system_phone_params);
		
		// The hotline row is the last entry in the list, so no 1-dp divider follows it.
		SpannableString left_left_46008system_phone_text = new SpannableString("客服电话："+
				serviceHotline);
		left_left_46008system_phone_text.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
				"客服电话：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		left_left_46008system_phone_text.setSpan(new ForegroundColorSpan(Color.BLACK),
				"客服电话：".length(),  left_left_46008system_phone_text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_46008system_phone.setText(left_left_46008system_phone_text);
		txt_46008system_phone.setPadding(diptopxTen, diptopxTen, 0, diptopxTen);
		txt_46008system_phone.setSingleLine();
		// 分割线
		View divder_left = new View(context);
		// This 8-dp block shares the column's grey background, so it reads as a gap between the
		// white list block and the white note block.
		LayoutParams divder_left_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, diptopxTen);
		divder_left.setLayoutParams(divder_left_params);
		divder_left.setBackgroundColor(0xffcccccc);

		// 创建左右线性布局--说明内容
		LinearLayout left_child_description_layout = new LinearLayout(context);
		// The note block is also sized to 3/5 of the screen width, the same width as the whole
		// left column.
		LayoutParams left_child_description_params = new LayoutParams(
				getScreenWidth((Activity) context)*3/5,LayoutParams.WRAP_CONTENT);
		left_child_description_layout
				.setLayoutParams(left_child_description_params);
		left_child_description_layout.setOrientation(LinearLayout.VERTICAL);
		left_child_description_layout.setBackgroundColor(Color.WHITE);

		// 说明文本内容
		TextView txt_description = new TextView(context);
		LayoutParams txt_description_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		txt_description .setLayoutParams(txt_description_params);
		// Two lines joined by \n: one asks the user to press confirm to send an SMS confirming the
		// purchase, and the other says the payment excludes communication charges.
		txt_description .setText("请点击《确定》" + "发送短信确认购买" + "\n"
				+ "（本次支付不含通信费）");
		txt_description .setTextColor(Color.BLACK);
		txt_description .setPadding(diptopxTen, diptopxTwenty, 0, diptopxTen);

		// Note: 添加线性布局元素到 线性布局
		// 添加 View or Layout 到 listLayout
		left_child_list_layout.addView(txt_purchase);
		// The addView calls set the display order from top to bottom, with each value row followed
		// by a 1-dp grey divider except the last one.
		left_child_list_layout.addView(devider_one);
		left_child_list_layout.addView(txt_phonenumber);
		left_child_list_layout.addView(devider_two);
		left_child_list_layout.addView(txt_fee);
		left_child_list_layout.addView(devider_three);
		left_child_list_layout.addView(txt_appname);
		left_child_list_layout.addView(devider_four);
		left_child_list_layout.addView(txt_provider);
		left_child_list_layout.addView(divder_five);
		left_child_list_layout.addView(txt_46008system_phone);
		
		// 添加 View or Layout 到 left_child_description_layout

		left_child_description_layout.addView(txt_description);

		// 添加 View or Layout 到 left_layout
		left_layout.addView(left_child_list_layout);
		// left_layout stacks the list, the grey gap and the note, in that order.
		left_layout.addView(divder_left);
		left_layout.addView(left_child_description_layout);

		// 分割线
		View divder_right = new View(context);
		// This rule is 1 dp wide and full height, and it separates the two columns.
		LayoutParams divder_right_params = new LayoutParams(oneDip,LayoutParams.MATCH_PARENT);
		divder_right.setLayoutParams(divder_right_params);
		divder_right.setBackgroundColor(Color.GRAY);

		// 创建右边线性布局
		LinearLayout right_layout = new LinearLayout(context);
		LayoutParams right_layout_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		right_layout.setLayoutParams(right_layout_params);
		right_layout.setOrientation(LinearLayout.VERTICAL);
		right_layout.setPadding(diptopxTen, diptopxFiften, diptopxTen,
				diptopxTen);
		// CENTER gravity centres the right column's rows both horizontally and vertically within
		// its space.
		right_layout.setGravity(Gravity.CENTER);
		right_layout.setBackgroundColor(Color.WHITE);

		// 创建左右线性布局（中国联通 和 Wo商店）
		LinearLayout right_child_layout = new LinearLayout(context);
		LayoutParams right_child_layout_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		right_child_layout.setLayoutParams(right_child_layout_params);
		right_child_layout.setOrientation(LinearLayout.HORIZONTAL);
		right_child_layout.setGravity(Gravity.CENTER);

		// 创建中国联通 线性布局

		LinearLayout right_crhild_layout_right = new LinearLayout(context);
		LayoutParams right_crhild_layout_right_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		right_crhild_layout_right
				.setLayoutParams(right_crhild_layout_right_params);
		right_crhild_layout_right.setOrientation(LinearLayout.VERTICAL);
		right_crhild_layout_right.setGravity(Gravity.CENTER_HORIZONTAL);
		right_crhild_layout_right.setPadding(0, 0, diptopxTen, 0);

		// 中国联通图标
		ImageView bridge_icon_bridge_left = new ImageView(context);
		LayoutParams bridge_icon_params_layout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, dipto60px);
		bridge_icon_bridge_left.setLayoutParams(bridge_icon_params_layout);
		// Logos are decoded from assets through getBitMapDrawable, which returns null when the
		// asset is missing or cannot be decoded.
		Bitmap bridge_bitmap = getBitMapDrawable("chinaunicom.png");
		bridge_icon_bridge_left.setImageBitmap(bridge_bitmap);
		right_crhild_layout_right.addView(bridge_icon_bridge_left);
		// With width WRAP_CONTENT and a fixed 60-dp height, adjustViewBounds lets the view's width
		// follow the image's aspect ratio.
		bridge_icon_bridge_left.setAdjustViewBounds(true);

		// 分割线
		View right_devider = new View(context);
		// This 1-dp wide, 90-dp tall rule sits between the two logo blocks.
		LayoutParams right_devider_params = new LayoutParams(oneDip,
				dipto90px);
		right_devider.setLayoutParams(right_devider_params);
		right_devider.setBackgroundColor(Color.LTGRAY);
		right_devider.setPadding(diptopxTen, 0, diptopxTen, 0);

		// Wo商店 线性布局
		LinearLayout right_child_layout_left = new LinearLayout(context);
		LayoutParams right_child_layout_left_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		right_child_layout_left
				.setLayoutParams(right_child_layout_left_params);
		right_child_layout_left.setOrientation(LinearLayout.VERTICAL);
		right_child_layout_left.setGravity(Gravity.CENTER_HORIZONTAL);
		right_child_layout_left.setPadding(diptopxTen, 0, 0, 0);
		// Wo商店图标

		ImageView bridge_bitmap_bridge_left = new ImageView(context);
		// The second logo is 70 dp tall, compared with 60 dp for the first.
		LayoutParams bridge_bitmap_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, diptopxSeventy);
		bridge_bitmap_bridge_left.setLayoutParams(bridge_bitmap_params);

		Bitmap bridge_bitmap_bitmap = getBitMapDrawable("wostore_logo.png");
		bridge_bitmap_bridge_left.setImageBitmap(bridge_bitmap_bitmap);
		right_child_layout_left.addView(bridge_bitmap_bridge_left);
		bridge_bitmap_bridge_left.setAdjustViewBounds(true);
		
		// 添加中国联通和Wo商店标志地组件到right_chilid_layout
		right_child_layout.addView(right_crhild_layout_right);
		// Row order from left to right: first logo block, rule, second logo block.
		right_child_layout.addView(right_devider);
		right_child_layout.addView(right_child_layout_left);

		// 添加右边标题ui组件到线性布局 rigbt_child_title
		
		LinearLayout right_child_title = new LinearLayout(
				context);
		LayoutParams right_child_title_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		right_child_title.setLayoutParams(right_child_title_params);
		right_child_title.setOrientation(LinearLayout.VERTICAL);
		right_child_title.setPadding(0, diptopxTen, 0, diptopxTen);
		right_child_title.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView chinaunicom = new TextView(context);
		LayoutParams chinaunicom_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		chinaunicom.setLayoutParams(chinaunicom_params);
		chinaunicom.setText("中国联通");
		chinaunicom.setTextColor(Color.BLACK);
		// The single-argument setTextSize uses sp units, so both title lines scale with the user's
		// font setting.
		chinaunicom.setTextSize(22);

		TextView chinaunicom_eng = new TextView(context);
		LayoutParams chinaunicom_eng_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		chinaunicom_eng.setLayoutParams(chinaunicom_eng_params);
		chinaunicom_eng.setText("China Unicom");
		chinaunicom_eng.setTextColor(Color.BLACK);
		chinaunicom_eng.setTextSize(13);
		right_child_title.addView(chinaunicom);
		right_child_title.addView(chinaunicom_eng);

		// 添加右边线性布局，用于容纳确认和取消按钮
		LinearLayout right_child_buttn_layout = new LinearLayout(
				context);
		LayoutParams right_child_buttn_layout_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		right_child_buttn_layout
				.setLayoutParams(right_child_buttn_layout_params);
		right_child_buttn_layout.setOrientation(LinearLayout.HORIZONTAL);
		right_child_buttn_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		right_child_buttn_layout.setPadding(0, diptopxTen, 0, 0);

		// 添加按钮确定
		Button btn_serenThousand = new Button(context);
		LayoutParams btn_serenThousand_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btn_serenThousand.setLayoutParams(btn_serenThousand_params);
		btn_serenThousand.setText("确定");
		// Each button is 2/15 of the screen width. Multiplying before dividing keeps more
		// precision: 2*1000/15 gives 133, while 2*(1000/15) would give 132.
		btn_serenThousand.setWidth(2*getScreenWidth((Activity) context)/15);

		// 创建线性空布局，撑开中间空间
		View space_layout = new View(context);
		LayoutParams space_layout_params = new LayoutParams(
				diptopxFiften, LayoutParams.MATCH_PARENT);
		space_layout.setLayoutParams(space_layout_params);
		// This 15-dp spacer separates the two buttons, and its white fill matches the column
		// background.
		space_layout.setBackgroundColor(Color.WHITE);

		// 添加按钮取消
		Button btn_cancel = new Button(context);
		LayoutParams btn_cancel_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btn_cancel.setLayoutParams(btn_cancel_params);
		btn_cancel.setText("取消");
		btn_cancel.setWidth(2*getScreenWidth((Activity) context)/15);

		// 将按钮确定，空布局，按钮取消添加到构建的
		right_child_buttn_layout.addView(btn_serenThousand);
		right_child_buttn_layout.addView(space_layout);
		right_child_buttn_layout.addView(btn_cancel);

		// 创建版本号布局
		LinearLayout right_version_title = new LinearLayout(
				context);
		LayoutParams right_version_title_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// MATCH_PARENT height lets this row take the height left under the buttons, so the
		// BOTTOM|RIGHT gravity below puts the version in that lower-right corner.
		right_version_title.setLayoutParams(right_version_title_params);
		right_version_title.setOrientation(LinearLayout.VERTICAL);
		right_version_title.setPadding(0, diptopxFiften, 0, 0);
		// 创建版本号文本
		TextView txt_version = new TextView(context);
		LayoutParams txt_version_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		txt_version.setLayoutParams(txt_version_params);
		// The text is "V" followed by MyApplication.version.
		txt_version.setText("V" + MyApplication.version);
		txt_version.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		// 将版本号码添加到线性布局中
		right_version_title.addView(txt_version);

		// 添加所有布局到右布局中
		right_layout.addView(right_child_layout);
		// The right column's order from top to bottom is: logos, title, buttons, version.
		right_layout.addView(right_child_title);
		right_layout.addView(right_child_buttn_layout);
		right_layout.addView(right_version_title);

		// 添加左右布局都到根布局中
		root_layout.addView(left_layout);
		root_layout.addView(divder_right);
		root_layout.addView(right_layout);
		// Attaches the finished tree. The listeners are set afterwards on the same button objects,
		// so they still take effect.
		this.setContentView(root_layout);
		// 按钮的监听事件
		btn_serenThousand.setOnClickListener(new ConfirmClickListener(this, btn_serenThousand));
		
		// The cancel listener gets only this dialog, while the confirm listener above also gets
		// its button; what each one does is defined in those classes.
		btn_cancel.setOnClickListener(new CancelClickListener(this));
		
		}

	// 从assets文件夹中获取文件并读取数据
			public Bitmap getBitMapDrawable(String fileName) {
				// Assets are read from the unicom_base folder, so fileName is a path relative to
				// that folder.
				String unicom_base = "unicom_base";		
				Bitmap bitmap = null;
				InputStream fis = null;
				byte[] buffer=null;
				try {
					fis = context.getAssets().open(unicom_base + "/" + fileName);
					// The whole file is copied into memory first because the same bytes are
					// decoded twice below.
					buffer = readInputStream(fis);
					// 先读取尺寸，按高度缩放采样，避免图片过大
					BitmapFactory.Options options = new BitmapFactory.Options();  
			        // The first decode only fills outWidth and outHeight, without allocating
			        // pixels.
			        options.inJustDecodeBounds = true;  
			        BitmapFactory.decodeByteArray(buffer, 0,  
			                buffer.length, options);  
			        options.inJustDecodeBounds = false;  
			        // The sample size is the height divided by 200, truncated. A 450-px-high image
			        // gives 2, roughly halving each side; anything under 200 px gives 0, raised to
			        // 1 below, so it decodes at full size. The decoder rounds sample sizes down to
			        // a power of two, so 3 acts as 2.
			        int scaleX =(int)(options.outHeight/ 200.f );
					options.inSampleSize =scaleX > 0 ?scaleX : 1;   
			        bitmap = BitmapFactory.decodeByteArray(buffer, 0,  
			                buffer.length, options);  
				} catch (IOException e) {
					// Only a failure to open the asset lands here, since readInputStream handles
					// its own read errors; bitmap stays null.
					e.printStackTrace();
				} finally {
					// Closes the asset stream whether or not decoding succeeded; failures to close
					// are only logged.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Null when the asset cannot be opened or its bytes do not decode as an image.
				return bitmap;
			}
	
	/** 取得屏幕高度 */
		public int getScreenHeight(Activity context) {
			// Fills a fresh DisplayMetrics from the activity's default display and returns its
			// height in pixels.
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm.heightPixels;
		}

		/** 取得屏幕宽度 */
		public int getScreenWidth(Activity context) {
			// buildLayout calls this four times, once per width calculation, and each call queries
			// the display afresh.
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm.widthPixels;
		}
 	
	//返回键监听
	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event) {
		// super runs first so the base Dialog still sees every key; its return value is ignored.
		super.onKeyDown(keyCode, event);
		// getRepeatCount() == 0 limits this to the first down event of a press, so holding Back
		// notifies the listener only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The listener is told CANCEL before the dismiss; resultListener must be non-null or
			// this line throws.
			resultListener.VacResult(CANCEL);
			this.dismiss();
		}
		// Always reports the key as unhandled, whatever super returned.
		return false;
	}

		public byte[] readInputStream(InputStream inputStream) {
			byte[] buffer = null;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Copies the stream in 1024-byte chunks until read returns -1. A 2500-byte asset takes
			// at least three reads, for example 1024, 1024 and 452 bytes.
			byte[] tempBuffer = new byte[1024];
			int size;
			try {
				while ((size = inputStream.read(tempBuffer)) != -1) {
					byteArrayOutputStream.write(tempBuffer, 0, size);
				}
				byteArrayOutputStream.flush();
			} catch (IOException e) {
				// A read error stops the copying but keeps the bytes gathered so far, so the
				// caller gets a partial array rather than an exception.
				e.printStackTrace();
			}
			// toByteArray never returns null; an empty stream yields a zero-length array.
			buffer = byteArrayOutputStream.toByteArray();
			try {
				// Closes the caller's stream as well, so the caller must not read from it
				// afterwards.
				inputStream.close();
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return buffer;
		}
	}
