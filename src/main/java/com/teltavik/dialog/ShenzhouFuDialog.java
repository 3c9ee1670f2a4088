/*
 * Builds and shows a full-screen recharge-card payment dialog entirely in code, with no layout
 * resources. The constructor stores the amount, card face value and callback, then `buildLayout`
 * creates the title bar, three card-type buttons, the amount notice, card number and password
 * fields, a confirm button and footer tips, and sizes most of them from the screen's pixel
 * metrics. Touch handling lives in separate listener classes; each receives the dialog and the
 * views it must change. They read the dialog's private state through the package-private static
 * accessors at the bottom. The Back key reports `BACK` to the caller's listener with a null bean
 * and then dismisses.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltavik.beans.ShenzhouParamsBean;
import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.PhoneInfoTools;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Dialog whose whole view tree is created in the constructor; the context passed in must be an
 * `Activity`, because layout code casts it to read display metrics and requested orientation.
 */
public class ShenzhouFuDialog extends Dialog {
	private Context context;
	private ShenzhouParamsBean paramsBean;
	private DensityUtil densityUtil;
	/**
	 * Operation codes handed to `ShenzhouFuListener.opearation`; within this class only `BACK` is
	 * sent, from `onKeyDown`.
	 */
	public static final int CANCEL = 1;
	public static final int BACK = 2;
	public static final int COMMIT = 3;
	/**
	 * Amount to be charged, kept as display text and inserted verbatim into the red-highlighted
	 * notice.
	 */
	private String rechargeAmount;

	/**
	 * Caller's callback; it must be non-null, since `onKeyDown` calls it without a check.
	 */
	private ShenzhouFuListener listener;

	public interface ShenzhouFuListener {
		/**
		 * Receives one of `CANCEL`, `BACK` or `COMMIT` together with the collected parameters,
		 * which are null for `BACK`.
		 */
		void opearation(int opearationType, ShenzhouParamsBean paramsBean);
	}

	/**
	 * `cardMoney` must be non-null, because `buildLayout` takes its length to place a colour span;
	 * the whole view tree exists once the constructor returns.
	 */
	public ShenzhouFuDialog(Context context, String rechargeAmount,
			String cardMoney, ShenzhouFuListener listener) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.context = context;
		this.densityUtil = new DensityUtil(context);
		this.rechargeAmount = rechargeAmount;
		this.listener = listener;
		// The bean is created here and exposed only through `getParamsBean`, so listeners fill in
		// the same instance the dialog created.
		paramsBean = new ShenzhouParamsBean();
		paramsBean.setCardMoney(cardMoney);
		// Runs last so that `rechargeAmount` and the card money are already set when the notice
		// text is built.
		buildLayout();
	}

	private void buildLayout() {
		// Window features must be requested before any content is set, so this call has to stay
		// ahead of `setContentView` at the end of the method.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		DensityUtil.dip2px(1.0F);
		DensityUtil.dip2px(2.0F);
		int vPadding = DensityUtil.dip2px(3.0F);
		int bigPadding = DensityUtil.dip2px(5.0F);

		DensityUtil.dip2px(20.0F);
		DensityUtil.dip2px(30.0F);
		DensityUtil.dip2px(40.0F);
		int borderMd2 = DensityUtil.dip2px(10.0F);
		DensityUtil.dip2px(60.0F);
		DensityUtil.dip2px(50.0F);
		DensityUtil.dip2px(70.0F);
		DensityUtil.dip2px(70.0F);
		DensityUtil.dip2px(110.0F);
		DensityUtil.dip2px(150.0F);

		DensityUtil.dip2px(200.0F);
		getWindow().getAttributes();
		// Real screen size in pixels; nearly every height below is a fraction of `heightPixels`,
		// so the dialog scales with the display instead of using fixed dp sizes.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int dip = DensityUtil.dip2px(dm.widthPixels);
		DensityUtil.dip2px(dm.heightPixels);

		int locationX = dm.widthPixels;
		int locationY = dm.heightPixels;
		Log.v("xyf", "dm.widthPixels =" + dm.widthPixels + ";dm.heightPixels = "
				+ dm.heightPixels);

		System.out.println("dipwith = " + dip);
		LinearLayout centerLayout_tmp = new LinearLayout(context);
		centerLayout_tmp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		centerLayout_tmp.setOrientation(LinearLayout.VERTICAL);
		// These defaults are overwritten by one of the two branches below; only
		// `supportRechargeButtonHeight` keeps its value of 5/88 of the height.
		int titleBarHeight = dm.heightPixels * 10 / 88;
		int closeButtonHeight = dm.heightPixels * 8 / 88;
		int parentLayerHeight = dm.heightPixels * 68 / 88;
		int fromToHeight = dm.heightPixels * 8 / 88;
		int splitterHeight = dm.heightPixels / 88;
		int contentLinearHeight = dm.heightPixels * 12 / 88;
		int linkColorButtonHeight = dm.heightPixels * 8 / 88;
		int confirmMessageHeight = dm.heightPixels * 3 / 88;
		int supportRechargeButtonHeight = dm.heightPixels * 5 / 88;
		// Only an explicitly requested landscape orientation takes this branch; portrait,
		// unspecified and any other value use the `else` sizes.
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

			titleBarHeight = dm.heightPixels * 10 / 88;
			closeButtonHeight = dm.heightPixels * 8 / 88;
			parentLayerHeight = dm.heightPixels * 68 / 88;
			fromToHeight = dm.heightPixels * 8 / 88;
			splitterHeight = dm.heightPixels / 88;
			contentLinearHeight = dm.heightPixels * 12 / 88;
			linkColorButtonHeight = dm.heightPixels * 10 / 88;
			confirmMessageHeight = dm.heightPixels * 2 / 88;
		} else {

			// Worked case for a 1760-pixel-high screen: title bar 1760*6/88 = 120, close and back
			// buttons 80, centre frame 1460, splitter 20. Integer division truncates each result.
			titleBarHeight = dm.heightPixels * 6 / 88;
			closeButtonHeight = dm.heightPixels * 4 / 88;
			parentLayerHeight = dm.heightPixels * 73 / 88;
			fromToHeight = dm.heightPixels * 6 / 88;
			splitterHeight = dm.heightPixels / 88;
			contentLinearHeight = dm.heightPixels * 12 / 88;
			linkColorButtonHeight = dm.heightPixels * 12 / 88;
			// 1760*2/150 = 3520/150 truncates to 23 pixels, the height of the small indicator
			// images under the card buttons.
			confirmMessageHeight = dm.heightPixels * 2 / 150;

		}
		// Hierarchy from outside in: ScrollView > `centerLayout_tmp` (title bar, `centerLayout`);
		// `centerLayout` holds `parentLayer` > `centerFrameLayout` (rows) and the help/phone
		// strip.
		LinearLayout centerLayout = new LinearLayout(context);
		centerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		centerLayout.setOrientation(LinearLayout.VERTICAL);
		// 标题栏
		RelativeLayout titleBar = new RelativeLayout(context);
		titleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight));
		// The right padding uses the splitter height, 1/88 of the screen height, so the close
		// button's margin grows with the display.
		titleBar.setPadding(0, 0, splitterHeight, 0);
		// Static helper called on the title bar itself; its effect on the bar is set inside
		// `PhoneInfoTools`.
		PhoneInfoTools.FullScreenCornerTop(titleBar);
		// 标题栏上的按钮
		RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(
				closeButtonHeight, closeButtonHeight);
		closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButtonLayoutParams.rightMargin = bigPadding;

		// 标题栏上的标题文本
		RelativeLayout.LayoutParams titleTextViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// 标题栏上返回按钮
		RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(
				closeButtonHeight, closeButtonHeight);
		backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonLayoutParams.leftMargin = bigPadding;

		// 动态创建控件
		TextView titleTextView = new TextView(context);
		titleTextView.setText("中国联通沃商店统一支付—手机充值卡");
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setLayoutParams(titleTextViewLayoutParams);
		titleTextView.getPaint().setFakeBoldText(true);
		Button closeButton = new Button(context);
		try {
			// If the asset cannot be loaded, the exception is only printed and the button keeps
			// its default background, so the dialog still opens.
			closeButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/close.png", "close.png"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		closeButton.setLayoutParams(closeButtonLayoutParams);
		closeButton.setPadding(borderMd2, borderMd2, borderMd2, borderMd2);

		Button backButton = new Button(context);
		backButton.setLayoutParams(backButtonLayoutParams);
		try {
			backButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/back.png", "back.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		titleBar.addView(backButton);// 标题栏添加返回按钮
		titleBar.addView(titleTextView);// 标题栏添加文本
		titleBar.addView(closeButton); // 标题栏添加关闭按钮

		// Close and back behaviour is delegated to listener classes that get the dialog, which
		// lets them reach its callback through the static accessors.
		closeButton.setOnTouchListener(new ShenzhouFuDialogCloseTouchListener(this,
				closeButton));
		backButton.setOnTouchListener(new ShenzhouFuBackTouchListener(this,
				backButton));
		// 父容器
		ScrollView parentLayerScrollview = new ScrollView(context);
		// The whole content scrolls, so short screens can still reach the confirm button and the
		// footer.
		parentLayerScrollview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 中框的外层容器
		LinearLayout parentLayer = new LinearLayout(context);
		parentLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		parentLayer.setOrientation(LinearLayout.VERTICAL);
		parentLayer.setPadding(borderMd2, splitterHeight * 2, borderMd2, 0);
		// Making the outer container focusable in touch mode lets it take initial focus, so the
		// card number field does not start focused.
		parentLayer.setFocusable(true);
		parentLayer.setFocusableInTouchMode(true);
		// 中框
		LinearLayout centerFrameLayout = new LinearLayout(context);
		// The centre frame has a fixed pixel height (73/88 of the screen outside landscape) rather
		// than wrapping its rows.
		centerFrameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, parentLayerHeight));
		centerFrameLayout.setOrientation(LinearLayout.VERTICAL);
		centerFrameLayout.setBackgroundDrawable(PhoneInfoTools.GetCorner(10.0F,
				Color.rgb(255, 240, 240)));
		centerFrameLayout.setPadding(0, splitterHeight, 0, 0);

		// One params object is shared by all three columns; changing it later changes all of them.
		TableRow.LayoutParams tableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tableLayoutParams.weight = 1;
		// Each column starts at a quarter of the screen width, and weight 1 shares any remaining
		// row width equally among the three.
		tableLayoutParams.width = dm.widthPixels / 4;
		// 创建行绑定容器
		TableRow tableRow = new TableRow(context);
		tableRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tableRow.setOrientation(TableRow.HORIZONTAL);
		// 第一列容器
		LinearLayout firstColumn = new LinearLayout(context);
		firstColumn.setLayoutParams(tableLayoutParams);
		firstColumn.setOrientation(LinearLayout.VERTICAL);
		firstColumn.setPadding(borderMd2, 0, 0, 0);
		firstColumn.setGravity(Gravity.CENTER_HORIZONTAL);

		// 第一例启动按钮
		Button firstColumnButton = new Button(context);
		// Each card-type button's default height is `linkColorButtonHeight`; in portrait the
		// height is replaced by `supportRechargeButtonHeight`, and the text shrinks to 12sp.
		firstColumnButton
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, linkColorButtonHeight));
		firstColumnButton.setText("联通充值卡");
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			firstColumnButton.setTextSize(12);
			firstColumnButton
					.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, supportRechargeButtonHeight));
		}
		try {
			firstColumnButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info_unclick.png", "bt_info_unclick.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 第一列图片
		ImageView firstColumnImageView = new ImageView(context);
		firstColumnImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, confirmMessageHeight));
		firstColumnImageView.setAdjustViewBounds(true);
		try {
			firstColumnImageView
					.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/card_btn_down.png", "card_btn_down.png"));
			// Visibility is set inside the `try`, so if loading the image throws, this line is
			// skipped and the indicator stays visible.
			firstColumnImageView.setVisibility(View.INVISIBLE);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each column stacks a button above its indicator image; the three listeners below receive
		// these images to show or hide them.
		firstColumn.addView(firstColumnButton);
		firstColumn.addView(firstColumnImageView);

		// 第二列框
		LinearLayout secondColumn = new LinearLayout(context);
		secondColumn.setLayoutParams(tableLayoutParams);
		secondColumn.setOrientation(LinearLayout.VERTICAL);
		secondColumn.setPadding(borderMd2, 0, 0, 0);
		secondColumn.setGravity(Gravity.CENTER_HORIZONTAL);

		Button secondColumnButton = new Button(context);
		secondColumnButton
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, linkColorButtonHeight));
		secondColumnButton.setText("移动充值卡");
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			secondColumnButton.setTextSize(12);
			secondColumnButton
					.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, supportRechargeButtonHeight));
		}
		try {
			secondColumnButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info_unclick.png", "bt_info_unclick.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		ImageView secondColumnImageView = new ImageView(context);
		secondColumnImageView
				.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, confirmMessageHeight));
		secondColumnImageView.setAdjustViewBounds(true);
		secondColumnImageView.setPadding(0, vPadding, 0, 0);
		try {
			secondColumnImageView
					.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/card_btn_down.png", "card_btn_down.png"));
			secondColumnImageView.setVisibility(View.INVISIBLE);
		} catch (IOException e) {
			e.printStackTrace();
		}

		secondColumn.addView(secondColumnButton);
		secondColumn.addView(secondColumnImageView);

		// 第三列框
		LinearLayout thirdColumn = new LinearLayout(context);
		thirdColumn.setLayoutParams(tableLayoutParams);
		thirdColumn.setOrientation(LinearLayout.VERTICAL);
		thirdColumn.setPadding(borderMd2, 0, borderMd2, 0);
		thirdColumn.setGravity(Gravity.CENTER_HORIZONTAL);

		// 第三例启动按钮
		Button thirdColumnButton = new Button(context);
		thirdColumnButton
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, linkColorButtonHeight));
		thirdColumnButton.setText("电信充值卡");
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			thirdColumnButton.setTextSize(12);
			thirdColumnButton
					.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, supportRechargeButtonHeight));
		}
		try {
			thirdColumnButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_info_unclick.png", "bt_info_unclick.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 第三列图片
		ImageView thirdColumnImageView = new ImageView(context);
		thirdColumnImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, confirmMessageHeight));
		thirdColumnImageView.setAdjustViewBounds(true);
		try {
			thirdColumnImageView
					.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/card_btn_down.png", "card_btn_down.png"));
			thirdColumnImageView.setVisibility(View.INVISIBLE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		thirdColumn.addView(thirdColumnButton);
		thirdColumn.addView(thirdColumnImageView);

		// Columns are added left to right in first, second, third order; this fixes their
		// on-screen position regardless of listener wiring.
		tableRow.addView(firstColumn);
		tableRow.addView(secondColumn);
		tableRow.addView(thirdColumn);

		// 提示 充值金额
		LinearLayout rechargeAmountLayout = new LinearLayout(context);
		rechargeAmountLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rechargeAmountLayout.setOrientation(LinearLayout.VERTICAL);
		rechargeAmountLayout.setPadding(borderMd2, splitterHeight, 0, 0);
		TextView tisTextView = new TextView(context);
		tisTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tisTextView.setText("注:请确认您的充值卡金额不低于所需充值的数目");

		LinearLayout tis2 = new LinearLayout(context);
		tis2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tis2.setOrientation(LinearLayout.HORIZONTAL);
		TextView tis2TextView = new TextView(context);
		// Single line with middle ellipsis keeps the highlighted amounts at both ends readable
		// when the notice is wider than the screen.
		tis2TextView.setSingleLine();
		tis2TextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		tis2TextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		SpannableString sp = new SpannableString("您选择" + paramsBean.getCardMoney()
				+ "元面额的充值卡，将充值" + rechargeAmount + "元");
		// The first red span covers just the card value. With cardMoney "50", the prefix has
		// length 3, so the span runs from 3 to 5.
		sp.setSpan(new ForegroundColorSpan(Color.RED), "您选择".length(), "您选择"
				.length() + paramsBean.getCardMoney().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second span starts after the prefix, the value and the 11-character middle text, and
		// ends before the final character. With "50" and rechargeAmount "30", it runs from 16 to
		// 18 of the 19 characters, so only "30" is red.
		sp.setSpan(new ForegroundColorSpan(Color.RED),
				"您选择".length() + paramsBean.getCardMoney().length()
						+ "元面额的充值卡，将充值".length(), sp.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tis2TextView.setText(sp);
		// `tis1TextView` starts empty and sits left of the notice; every card-type listener and
		// the confirm listener get a reference to it.
		TextView tis1TextView = new TextView(context);
		tis1TextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		tis1TextView.setGravity(Gravity.CENTER_VERTICAL);
		tis2.addView(tis1TextView);
		tis2.addView(tis2TextView);

		rechargeAmountLayout.addView(tisTextView);
		rechargeAmountLayout.addView(tis2);

		// 中间行框
		LinearLayout middleLineLayout = new LinearLayout(context);
		middleLineLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		middleLineLayout.setOrientation(LinearLayout.VERTICAL);
		middleLineLayout.setPadding(borderMd2, splitterHeight, 0, 0);

		// 卡号框
		LinearLayout cardNumberLayout = new LinearLayout(context);

		cardNumberLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		cardNumberLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView cardNumberTextView = new TextView(context);
		cardNumberTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		cardNumberTextView.setText("卡号:");
		cardNumberTextView.setPadding(bigPadding, 0, 0, 0);

		EditText cardNumberEditText = new EditText(context);
		// Both input fields are two thirds of the screen width; for example, a 1080-pixel-wide
		// display gives 720 pixels.
		cardNumberEditText
				.setLayoutParams(new LayoutParams(locationX * 2 / 3, LayoutParams.WRAP_CONTENT));
		cardNumberEditText.setHint("请输入充值卡卡号");
		// The number input type limits the keyboard to digits but does not validate the content;
		// any checking happens in the confirm listener.
		cardNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		cardNumberLayout.addView(cardNumberTextView);
		cardNumberLayout.addView(cardNumberEditText);

		// 密码框
		LinearLayout passwordLayout = new LinearLayout(context);

		passwordLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		passwordLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView passwordTextView = new TextView(context);
		passwordTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		passwordTextView.setText("密码:");
		passwordTextView.setPadding(bigPadding, 0, 0, 0);

		EditText passwordEditText = new EditText(context);
		passwordEditText
				.setLayoutParams(new LayoutParams(locationX * 2 / 3, LayoutParams.WRAP_CONTENT));
		passwordEditText.setHint("请输入充值卡密码");
		// The password variation masks the typed characters; it must be combined with
		// `TYPE_CLASS_TEXT` for the mask to apply.
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		passwordLayout.addView(passwordTextView);
		passwordLayout.addView(passwordEditText);

		middleLineLayout.addView(cardNumberLayout);
		middleLineLayout.addView(passwordLayout);

		// 底部确认框
		LinearLayout confirmLayout = new LinearLayout(context);
		// The confirm row has a fixed height of 12/88 of the screen height; outside portrait the
		// button fills that height through `MATCH_PARENT`.
		confirmLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				contentLinearHeight));
		confirmLayout.setOrientation(LinearLayout.HORIZONTAL);
		confirmLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		confirmLayout.setPadding(0, splitterHeight, 0, splitterHeight);
		// 底部确认按钮
		Button confirmButton = new Button(context);
		// Exact portrait check: only portrait gets the smaller fixed button height, while every
		// other orientation stretches the button to the row.
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			confirmButton.setLayoutParams(new LayoutParams(
					(dm.widthPixels / 3), supportRechargeButtonHeight));
		} else {
			confirmButton.setLayoutParams(new LayoutParams(
					(dm.widthPixels / 3), LayoutParams.MATCH_PARENT));
		}
		confirmButton.setText("确认充值");
		confirmButton.setTextColor(Color.WHITE);
		try {
			confirmButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_sure_normal.9.png", "bt_sure_normal.9.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		confirmLayout.addView(confirmButton);
		// 联通充值卡、移动充值卡和电信充值卡的三个监听事件
			secondColumnButton.setOnTouchListener(new PaymentTypeTouchListener(this, 
					secondColumnButton, firstColumnButton, thirdColumnButton, secondColumnImageView, thirdColumnImageView,
					firstColumnImageView,tis1TextView));

		// Each card-type listener receives its own button and image first, then the other two of
		// each, plus `tis1TextView`. The argument order differs per listener: the second column
		// passes first then third, the third column passes first then second, and the first column
		// passes third then second.
		thirdColumnButton
				.setOnTouchListener(new CardTypeTouchListener(this,thirdColumnButton,firstColumnButton,secondColumnButton,thirdColumnImageView,secondColumnImageView,firstColumnImageView,tis1TextView));
		firstColumnButton.setOnTouchListener(new ShenzhouFuTabTouchListener(this,
				firstColumnButton, thirdColumnButton, secondColumnButton,
				firstColumnImageView, secondColumnImageView, thirdColumnImageView,tis1TextView));

		// The confirm listener gets both input fields and the notice view, so reading the card
		// number and password happens there, not in this class.
		confirmButton.setOnTouchListener(new ConfirmTouchListener(this,
				confirmButton,tis1TextView,cardNumberEditText,passwordEditText));
		// 底部提示
		LinearLayout bottomTipsLayout = new LinearLayout(context);
		bottomTipsLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bottomTipsLayout.setOrientation(LinearLayout.VERTICAL);
		bottomTipsLayout.setPadding(borderMd2, 0, 0, 0);

		TextView realNameTextView = new TextView(context);
		realNameTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		SpannableString sp2 = new SpannableString(
				"1.请您选择正确的充值卡面额，以免造成损失。由此所造成的损失由用户自行承担，本公司不承担任何责任！");
		// Only the part between the two measured prefixes is red: characters 6 to 14 of the first
		// tip, found by measuring the two prefix strings.
		sp2.setSpan(new ForegroundColorSpan(Color.RED), "1.请您选择".length(),
				"1.请您选择正确的充值卡面额".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		realNameTextView.setText(sp2);
		realNameTextView.setTextSize(12);
		TextView ageLimitTextView = new TextView(context);
		ageLimitTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ageLimitTextView.setText("2.支持中国联通发行的手机话费充值卡，中国移动发行的手机话费充值卡，中国电信发行的手机话费充值卡。");
		ageLimitTextView.setTextSize(12);
		bottomTipsLayout.addView(realNameTextView);
		bottomTipsLayout.addView(ageLimitTextView);

		// 底部操作按钮容器（帮助和客服电话）
		LinearLayout supportRechargeButtonLayout = new LinearLayout(
				context);
		supportRechargeButtonLayout
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						fromToHeight));
		supportRechargeButtonLayout.setGravity(Gravity.CENTER_VERTICAL);
		Button RegistButton = new Button(context);

		LinearLayout.LayoutParams re = null;
		// Help button size is derived from the screen. In portrait, on a 1080x1760 screen, the
		// width is 1080*15/66 = 245 and the height is 1760*27/66/6 = 120 (truncated at each step).
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			re = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(dm.widthPixels * 15 / 66,
							dm.heightPixels * 27 / 66 / 6));

		} else {
			// Outside portrait, the height is heightPixels*7/2/38; a 1080-pixel-high landscape
			// screen gives 7560/2/38 = 99 pixels.
			re = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(dm.widthPixels * 10 / 66,
							dm.heightPixels * 7 / 2 / 38));
		}
		re.leftMargin = borderMd2;
		RegistButton.setLayoutParams(re);
		RegistButton.setText("帮助");
		try {
			RegistButton.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/bt_help.9.png", "bt_help.9.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		TextView teltextview = new TextView(context);
		teltextview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		teltextview.setText("客服电话:000 000 000");
		teltextview.setGravity(Gravity.RIGHT);
		teltextview.setPadding(0, 0, borderMd2, 0);

		supportRechargeButtonLayout.addView(RegistButton);
		supportRechargeButtonLayout.addView(teltextview);

		// The order in which rows are added sets their top-to-bottom order: card types, amount
		// notice, inputs, confirm, tips.
		centerFrameLayout.addView(tableRow);
		centerFrameLayout.addView(rechargeAmountLayout);
		centerFrameLayout.addView(middleLineLayout);
		centerFrameLayout.addView(confirmLayout);
		centerFrameLayout.addView(bottomTipsLayout);
		parentLayer.addView(centerFrameLayout);

		centerLayout.addView(parentLayer);
		// The help and phone strip sits below the centre frame, outside its rounded background,
		// inside the same scrolling column.
		centerLayout.addView(supportRechargeButtonLayout);
		centerLayout_tmp.addView(titleBar);// 标题栏
		centerLayout_tmp.addView(centerLayout);
		parentLayerScrollview.addView(centerLayout_tmp);
		// The ScrollView becomes the dialog's only content view; any view created above that is
		// not attached under it is never shown.
		this.setContentView(parentLayerScrollview);
	}

	// 判断字符串是否为数字
	static boolean isNumeric(String str) {
		// Accepts an optional sign followed by digits with an optional fraction, or a bare
		// fraction: "12", "-3.5", "+.5" match, while "5.", "1e3" and the empty string do not. The
		// pattern is compiled again on every call.
		Pattern pattern = Pattern
				.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
		return pattern.matcher(str).matches();
	}

	/**
	 * Package-private static accessors give the listener classes in this package access to private
	 * fields without making them public; each returns the live field, not a copy.
	 */
	static ShenzhouParamsBean getParamsBean(ShenzhouFuDialog shenzhouFuDialog) {
		return shenzhouFuDialog.paramsBean;
	}
	
	static ShenzhouFuListener getListener(ShenzhouFuDialog shenzhouFuDialog) {
		
		return shenzhouFuDialog.listener;
	}
	static Context getContext(ShenzhouFuDialog shenzhouFuDialog) {
		
		return shenzhouFuDialog.context;
	}

	static String getRechargeAmount(ShenzhouFuDialog shenzhouFuDialog) {
		
		return shenzhouFuDialog.rechargeAmount;
	}
	
	// 监听用户是否按返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check fires the callback only on the first down event, so holding Back
		// does not report `BACK` several times.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// A null bean is passed because backing out carries no card data; `dismiss` runs only
			// after the listener returns.
			listener.opearation(BACK, null);
			dismiss();
		}
		// Back and escape are consumed, so the default cancel never closes the dialog without
		// telling the listener; other keys go to the default Dialog handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || super.onKeyDown(keyCode, event);
	}
}
