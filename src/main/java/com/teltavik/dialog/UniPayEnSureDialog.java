/*
 * Builds a payment confirmation dialog entirely in code and reports the user's choice through a
 * callback. The constructor stores the caller's context and listener, then buildDialogLayout
 * stacks a title bar, a logo row, the price notice, the action buttons, a divider and service
 * notes inside a scroll view sized from the screen metrics. Which buttons appear, and their widths
 * and labels, depend on flags from the UniPay singleton, the skipOtherPay argument and the
 * vacTypeString code. Touch and click handling goes to separate listener objects that receive this
 * dialog and read its private fields through the package-level static accessors.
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

/**
 * Dialog window whose content is assembled once, in the constructor, and never rebuilt.
 */
public class UniPayEnSureDialog extends Dialog {

	/**
	 * Result codes handed to UniPayEnsureListenr.UniPayEnSureResult; within this class only CANCEL
	 * is sent, from onKeyDown.
	 */
	public final static int ENSURE = 1;
	public final static int CANCEL = 2;
	public final static int OTHER = 3;
	public final static int EXCHANGECODE = 6;
	private Context ownerContext;
	private UniPayEnsureListenr listener;
	/**
	 * When true, the confirm button is left out and the other-pay button takes its wider "confirm
	 * payment" form.
	 */
	private boolean skipOtherPay = false;
	private Button ensureButton;
	private DensityUtil density;

	/**
	 * Callback through which the dialog reports the user's choice as one of the int codes above.
	 */
	public interface UniPayEnsureListenr {
		public void UniPayEnSureResult(int result);
	}

	/**
	 * Static package-level accessors let the listener classes, which are given this dialog, reach
	 * its private context, listener and confirm button.
	 */
	static Context getOwnerContext(UniPayEnSureDialog dialog) {
		return dialog.ownerContext;
	}

	static UniPayEnsureListenr getListener(UniPayEnSureDialog dialog) {
		return dialog.listener;
	}

	static Button getEnsureButton(UniPayEnSureDialog dialog) {
		return dialog.ensureButton;
	}

	/**
	 * Returns "" rather than null when the key is missing, so callers compare with equals("").
	 */
	private String readPreference(Context ctx, String priName, String key) {
		SharedPreferences sp = ctx.getSharedPreferences(priName,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");

	}

	/**
	 * The context must be an Activity, because the layout code casts it to read display metrics.
	 * vacTypeString must be non-null, since equals is called on it. "0" selects the
	 * monthly-subscribe wording, "1" the monthly-cancel wording, and any other value the one-time
	 * wording.
	 */
	public UniPayEnSureDialog(Context context, String productName,
			String vacTypeString, String PriceNum, String servicePhone,
			boolean skipOtherPay, UniPayEnsureListenr lisener) {
		super(context, android.R.style.Theme_Dialog);
		this.ownerContext = context;
		this.listener = lisener;
		density = new DensityUtil(ownerContext);
		this.skipOtherPay = skipOtherPay;

		// Built last because the layout reads ownerContext, listener-free fields and skipOtherPay,
		// all assigned just above.
		buildDialogLayout(productName, PriceNum, servicePhone, vacTypeString);
	}

	/**
	 * Creates every view, wires its listeners and sizes the window. Pixel sizes come from
	 * DensityUtil.dip2px or from fractions of the screen size, so the dialog scales with the
	 * display.
	 */
	private void buildDialogLayout(String productName, String PriceNum,
			String servicePhone, String vacTypeString) {
		
	    int dippadding=DensityUtil.dip2px(1);
		int dipxpadding = DensityUtil.dip2px(2);
		int dipheight = DensityUtil.dip2px(3);
		
		
		int fourpadding = DensityUtil.dip2px(5);
		int sectionPad = DensityUtil.dip2px(20);
		int bottomPad = DensityUtil.dip2px(30);
		int txtHeader = DensityUtil.dip2px(40);
		int txtLabel = DensityUtil.dip2px(10);
		int txtContent = DensityUtil.dip2px(50);
		int edWidth = DensityUtil.dip2px(70);
		int btnHeight = DensityUtil.dip2px(70);
		int pw = DensityUtil.dip2px(110);
		int hm = DensityUtil.dip2px(150);
		int px = DensityUtil.dip2px(200);
		// Must run before setContentView at the end of this method; Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		
		 DisplayMetrics dm = new DisplayMetrics();   
         ((Activity) ownerContext).getWindowManager().getDefaultDisplay().getMetrics(dm);  
          // Worked example for a 720x1280 screen: dipwith 576, dipheight1 32, dipheight22 64,
          // dipheight3 96. The scroll view and the window both use the full screen height.
          int dipwith=(int) (dm.widthPixels*0.8);
          int dipheight2=dm.heightPixels;
          int dipheight1=dm.heightPixels/40;
          int dipheight22=dm.heightPixels*2/40;
          int dipheight3=dm.heightPixels*3/40;
          Log.v("UniPayEnSureDialog","dm.widthPixels ="+dm.widthPixels+";dm.heightPixels = "+dm.heightPixels);
         
         
         System.out.println("dipwith = "+dipwith); //得到宽度
		
		// A fully transparent window background, so only the rounded grey card below is visible.
		this.getWindow().setBackgroundDrawable(
				PhoneInfoTools.GetCorner(0.1f, Color.argb(0, 255, 255, 255)));

		// 布局
		ScrollView scPanel = new ScrollView(ownerContext);
		scPanel.setLayoutParams(new LayoutParams(dipwith, dipheight2));
		// The top padding of 3/40 of the screen height pushes the card down inside the full-height
		// scroll view.
		scPanel.setPadding(0, dipheight3, 0, 0);
		// LinearLayout
		LinearLayout contentLayoutView = new LinearLayout(ownerContext);
		contentLayoutView
				.setLayoutParams(new LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT));
		contentLayoutView.setOrientation(LinearLayout.VERTICAL);
		contentLayoutView.setBackgroundDrawable(PhoneInfoTools.GetCorner(10,
				Color.rgb(240, 240, 240)));

		// 标题
		RelativeLayout rl = new RelativeLayout(ownerContext);
		rl.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, txtHeader));
		rl.setPadding(0, dipheight, fourpadding, dipheight);
		PhoneInfoTools.toCornerTop(rl, 10);
		// The close button is a 30dp square pinned to the right edge and centred vertically in the
		// 40dp title bar.
		RelativeLayout.LayoutParams lp_btn = new RelativeLayout.LayoutParams(
				bottomPad, bottomPad);
		lp_btn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_btn.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams lp_lab = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_lab.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView tx = new TextView(ownerContext);
		tx.setText("中国联通沃商店统一支付");
		tx.setTextColor(Color.WHITE);
		tx.setLayoutParams(lp_lab);

		Button btn = new Button(ownerContext);
		try {
			// If the asset fails to load, the trace is printed and the button keeps its default
			// background but stays in place and clickable.
			btn.setBackgroundDrawable(SdkViews.asset(ownerContext, "unicom_base/close.png", "close.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		btn.setLayoutParams(lp_btn);
		btn.setPadding(txtLabel, txtLabel, txtLabel, txtLabel);

		rl.addView(tx);
		rl.addView(btn);

		// 图片
		LinearLayout btpanel = new LinearLayout(ownerContext);
		LinearLayout.LayoutParams lp_btpanel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		btpanel.setLayoutParams(lp_btpanel);
		btpanel.setOrientation(LinearLayout.HORIZONTAL);
		btpanel.setGravity(Gravity.CENTER_HORIZONTAL);
		btpanel.setBackgroundColor(Color.rgb(0xff, 0xf0, 0xf0));
		btpanel.setPadding(0, dipheight1, 0, dipheight1);

		LinearLayout btpnlm = new LinearLayout(ownerContext);
		LinearLayout.LayoutParams lp_btpnlm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btpnlm.setLayoutParams(lp_btpnlm);
		btpnlm.setOrientation(LinearLayout.VERTICAL);
		btpnlm.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView liantong = new ImageView(ownerContext);
		// Each logo is one fifth of the screen height tall (1280 gives 256 px). adjustViewBounds
		// lets the width follow the image's aspect ratio.
		LinearLayout.LayoutParams lp_liantong = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				dm.heightPixels*8/40);
		liantong.setLayoutParams(lp_liantong);
		liantong.setImageBitmap(getBitMapDrawable("chinaunicom.png"));
		liantong.setAdjustViewBounds(true);

		btpnlm.addView(liantong);

		// A 1dp-wide vertical gap between the two logos, painted the same colour as the panel.
		View vrx = new View(ownerContext);
		LinearLayout.LayoutParams lp_vrx = new LinearLayout.LayoutParams(
				dippadding, LinearLayout.LayoutParams.FILL_PARENT);
		vrx.setLayoutParams(lp_vrx);
		vrx.setBackgroundColor(Color.rgb(0xff, 0xf0, 0xf0));
		vrx.setPadding(bottomPad, 0, bottomPad, 0);

		LinearLayout btpnlr = new LinearLayout(ownerContext);
		LinearLayout.LayoutParams lp_btpnlr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btpnlr.setLayoutParams(lp_btpnlr);
		btpnlr.setOrientation(LinearLayout.VERTICAL);
		btpnlr.setGravity(Gravity.CENTER_HORIZONTAL);
		btpnlr.setPadding(txtLabel, 0, 0, 0);

		ImageView wostore = new ImageView(ownerContext);
		LinearLayout.LayoutParams lp_wostore = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				dm.heightPixels*8/40);
		wostore.setLayoutParams(lp_wostore);
		wostore.setImageBitmap(getBitMapDrawable("wostore_logo.png"));
		wostore.setAdjustViewBounds(true);

		btpnlr.addView(wostore);

		btpanel.addView(btpnlm);
		btpanel.addView(vrx);
		btpanel.addView(btpnlr);
		
		// 横线
		View hline2 = new View(ownerContext);
		LinearLayout.LayoutParams lp_hline2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, dippadding);
		hline2.setLayoutParams(lp_hline2);
		hline2.setBackgroundColor(Color.rgb(116, 116, 116));

		// 提示
		LinearLayout tipPanel = new LinearLayout(ownerContext);
		LinearLayout.LayoutParams lp_tip = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tipPanel.setLayoutParams(lp_tip);
		tipPanel.setPadding(dipheight, dipheight1, dipheight, dipheight22);
		
		TextView line2 = new TextView(ownerContext);
		LinearLayout.LayoutParams lp_line2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		line2.setLayoutParams(lp_line2);
		// Default one-time wording; the two vacTypeString cases below replace it with monthly
		// wording.
		String contentStr1 = "您将选择使用『" + productName + "』业务\t共需花费人民币 ";
		if (vacTypeString.equals("0")) {
			contentStr1 = "您将选择使用包月『" + productName + "』业务\t   每月共需花费人民币 ";
		} else if (vacTypeString.equals("1")) {
			contentStr1 = "您将选择使用退订包月『" + productName + "』业务  每月取消支付人民币";
		}

		// The span bounds depend on the fixed two-character suffix " 元". For PriceNum "2",
		// characters 0..len(contentStr1) are grey, the single "2" is red, and the last two
		// characters are grey again.
		SpannableString contentStr2 = new SpannableString(contentStr1 + PriceNum
				+ " 元");
		contentStr2.setSpan(
				new ForegroundColorSpan(Color.rgb(0x64, 0x64, 0x64)), 0,
				contentStr1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentStr2.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)),
				contentStr1.length(), contentStr2.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentStr2.setSpan(
				new ForegroundColorSpan(Color.rgb(0x64, 0x64, 0x64)),
				contentStr2.length()-2, contentStr2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		line2.setText(contentStr2);
		line2.setTextSize(12);
		line2.setGravity(Gravity.CENTER);
		tipPanel.addView(line2);

		// 合作方按钮
		LinearLayout btnPanel = new LinearLayout(ownerContext);
		LinearLayout.LayoutParams lp_btnPanel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnPanel.setLayoutParams(lp_btnPanel);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setPadding(0, dipheight1, 0, dipheight1);
		btnPanel.setGravity(Gravity.CENTER);
		// 确认
		ensureButton = new Button(ownerContext);
		// The confirm button is 4/10 of the dialog width: 576 gives 230 px.
		LinearLayout.LayoutParams lp_en = new LinearLayout.LayoutParams(
				dipwith*4/10, txtContent);
		ensureButton.setLayoutParams(lp_en);
		ensureButton.setText("确认话费支付");
		if (vacTypeString.equals("0")) {
			ensureButton.setText("确认订购包月");
		} else if (vacTypeString.equals("1")) {
			ensureButton.setText("确认取消包月");
		}

		ensureButton.setTextColor(Color.WHITE);
		try {
			ensureButton.setBackgroundDrawable(SdkViews.asset(ownerContext, "unicom_base/btn_ac.png", "btn_ac.png"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// 添加间隔
		View vl = new View(ownerContext);
		LinearLayout.LayoutParams lp_vl = new LinearLayout.LayoutParams(bottomPad,
				txtContent);
		vl.setLayoutParams(lp_vl);

		Button otherPayButton = new Button(ownerContext);
		// This condition is the one under which the confirm button is not added below, so the
		// other-pay button becomes the main action. It is then wider, 5/13 of the width (576 gives
		// 221), and labelled as a confirmation. Otherwise it is 3/13 wide (132) with smaller text
		// offering other payment methods.
		if (skipOtherPay || !(UniPay.getInstance().isSupportVacPay() || UniPay
				.getInstance().isSupportSms())) {
			LinearLayout.LayoutParams lp_en1 = new LinearLayout.LayoutParams(
					dipwith*5/13, txtContent);
			otherPayButton.setLayoutParams(lp_en1);
			otherPayButton.setText("确认支付");
		} else {
			LinearLayout.LayoutParams lp_en1 = new LinearLayout.LayoutParams(
					dipwith*3/13, txtContent);
			otherPayButton.setLayoutParams(lp_en1);
			otherPayButton.setText("其他支付方式");
			otherPayButton.setTextSize(11);
		}
		otherPayButton.setTextColor(Color.WHITE);
		try {
			// Without other-pay support the button gets a different image and is disabled, yet it
			// can still be added to the panel by the check below.
			if (!UniPay.getInstance().isSupportOtherPay()) {
				otherPayButton.setBackgroundDrawable(SdkViews.asset(ownerContext, "unicom_base/btn_an.jpg", "btn_an.jpg"));
				otherPayButton.setEnabled(false);
			} else
				otherPayButton.setBackgroundDrawable(SdkViews.asset(ownerContext, "unicom_base/btn_an.png", "btn_an.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The confirm button and its 30dp spacer are added together, so the spacer never appears
		// alone.
		if (UniPay.getInstance().isVacCode()
				&& (UniPay.getInstance().isSupportVacPay() || UniPay
						.getInstance().isSupportSms()) && !skipOtherPay) {
			btnPanel.addView(ensureButton);
			btnPanel.addView(vl);
		}
		// For monthly types, as judged by isVacMonth, the other-pay button is omitted. The button
		// row can therefore end up empty.
		if (UniPay.getInstance().isCustomerCode()
				&& !UniPay.getInstance().isVacMonth(vacTypeString)) {
			btnPanel.addView(otherPayButton);
		}

		// 联系方式的布局
		LinearLayout contactPanel = new LinearLayout(ownerContext);
		LinearLayout.LayoutParams lp_contact = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contactPanel.setLayoutParams(lp_contact);
		contactPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		contactPanel.setOrientation(LinearLayout.VERTICAL);
		contactPanel.setPadding(0, dipheight1, 0, 0);
		
		View vl2 = new View(ownerContext);
		// A 1dp rule at 80% of the dialog width: 576 gives 460 px.
		LinearLayout.LayoutParams lp_vl2 = new LinearLayout.LayoutParams((int)(dipwith*0.8), dippadding);
		vl2.setLayoutParams(lp_vl2);
		vl2.setBackgroundColor(Color.rgb(150, 150, 150));
		contactPanel.addView(vl2);

		LinearLayout ServicePanel = new LinearLayout(ownerContext);

		LinearLayout.LayoutParams lp_ch = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ServicePanel.setLayoutParams(lp_ch);
		ServicePanel.setOrientation(LinearLayout.VERTICAL);
		ServicePanel.setPadding(0, dipheight1, 0,dipheight1);

		RelativeLayout rl2 = new RelativeLayout(ownerContext);
		LinearLayout.LayoutParams lp_rl2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rl2.setLayoutParams(lp_rl2);

		RelativeLayout.LayoutParams lp_lab2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_lab2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView tx2 = new TextView(ownerContext);
		tx2.setLayoutParams(lp_lab2);
		tx2.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams lp_lab7 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_lab7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The right margin is one eighth of the dialog width: 576 gives 72 px.
		lp_lab7.rightMargin = dipwith/4/2;
		TextView tx7 = new TextView(ownerContext);
		tx7.setLayoutParams(lp_lab7);
		tx7.setText("兑换码");
		tx7.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tx7.setTextColor(Color.RED);
		tx7.setTextSize(10);
		tx7.setGravity(Gravity.RIGHT);

		// Both values come from the "vacmsg" preferences file and read as "" when never stored.
		final String i = readPreference(ownerContext, "vacmsg", "i");
		final String p = readPreference(ownerContext, "vacmsg", "p");
		tx2.setTextColor(Color.rgb(100, 100, 100));
		tx2.setTextSize(10);
		// the stored value must decrypt to this SIM's IMSI
		if (i.equals("") || !CryptUtil.decryptBy3DesAndBase64(i,
				MultimodeConfig.getAuthKeyStr()).equals(
				PhoneInfoTools.getIMSI(ownerContext))) {
			// The first-use notice with the SMS fee is shown when nothing is stored or the
			// decrypted value differs.
			tx2.setText("感谢支持正版应用(首次使用需0.1元短信费)");
		} else {
			// Even with a matching IMSI, the first-use notice remains until p holds a value.
			if (p.equals("")) {
				tx2.setText("感谢支持正版应用(首次使用需0.1元短信费)");
			} else {
				tx2.setText("感谢支持正版应用，轻松点击获得更多乐趣！");
			}
		}

		TextView tx3 = new TextView(ownerContext);
		LinearLayout.LayoutParams lp_lab3 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tx3.setLayoutParams(lp_lab3);
		tx3.setGravity(Gravity.CENTER);
		// The label part of the service line is grey and the phone number blue; the split is the
		// label's length.
		SpannableString kefu = new SpannableString("客服电话:" + servicePhone);
		kefu.setSpan(new ForegroundColorSpan(Color.rgb(100, 100, 100)), 0,
				"客服电话:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		kefu.setSpan(new ForegroundColorSpan(Color.rgb(0x0e, 0x24, 0xf1)),
				"客服电话:".length(), kefu.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tx3.setText(kefu);
		tx3.setTextSize(10);

		ServicePanel.addView(rl2);
		ServicePanel.addView(tx3);
		rl2.addView(tx2);
		// The exchange-code link appears only with SMS support. The click listener set later has
		// no visible effect when the link is not added.
		if (UniPay.getInstance().isSupportSms()) {
			rl2.addView(tx7);
		}

		// 添加到主布局文件
		contentLayoutView.addView(rl);
		contentLayoutView.addView(btpanel);
		contentLayoutView.addView(hline2);
		contentLayoutView.addView(tipPanel);
		contentLayoutView.addView(btnPanel);
		contentLayoutView.addView(contactPanel);
		contentLayoutView.addView(ServicePanel);
		scPanel.addView(contentLayoutView);
		// Listeners are attached after all views exist, and each receives this dialog so it can
		// reach the shared state.
		tx7.setOnClickListener(new ExchangeCodeClickListener(this, tx7));
		ensureButton
				.setOnTouchListener(new UniPayEnSureButtonTouchListener(this));
		btn.setOnTouchListener(new EnSureCloseTouchListener(this, btn));
		otherPayButton
				.setOnTouchListener(new UniPayEnSureOtherPayTouchListener(this, otherPayButton));
		setContentView(scPanel);// 显示对话框

		// lp is the same attributes object read before the content was built. Reapplying it sets
		// the window to 80% of the screen width and the full screen height.
		lp.width = dipwith;
		lp.height = dipheight2;
		this.getWindow().setAttributes(lp);

		// Touches outside do not dismiss the dialog, so the back key handled in onKeyDown is the
		// dismissal path within this class.
		setCanceledOnTouchOutside(false);

	}
	
	/**
	 * Loads unicom_base/ImgName from the assets and decodes it downsampled toward a height near
	 * 200 px. It returns null if the asset cannot be opened or read.
	 */
	public Bitmap getBitMapDrawable(String ImgName){

        Bitmap bitMapDrawableResult = null;
        InputStream iStream=null;
       
        try
        {
            iStream = ownerContext.getAssets().open("unicom_base/"+ImgName);
            byte[] temp = readInputStream(iStream);

            BitmapFactory.Options opts = new BitmapFactory.Options();

            opts.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and
            // allocates no pixels; the flag is cleared before the real decode.
            BitmapFactory.decodeByteArray(temp, 0, temp.length, opts);
            
            opts.inJustDecodeBounds = false;

            // The truncated height ratio becomes the sample size. A 450 px image gives 2.25, so 2;
            // a 150 px image gives 0, so the else branch keeps it at 1.
            float fff= opts.outHeight/200.0f;
            int scale = (int) fff;

            if (scale > 0)

                opts.inSampleSize = scale;
            else
                opts.inSampleSize = 1;         

            // decodeByteArray itself returns null for undecodable data, which then reaches the
            // ImageView unchanged.
            bitMapDrawableResult = BitmapFactory.decodeByteArray(temp, 0, temp.length, opts);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (iStream != null)
            {
                try
                {
                    iStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return bitMapDrawableResult;
    }
	
	  /**
	   * Reports the current display width in pixels for the given activity; it does not depend on
	   * this dialog's state.
	   */
	  public int getScreenWidth(Activity context)

	    {

	       DisplayMetrics displayMetrics = new DisplayMetrics();

	       context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

	       return displayMetrics.widthPixels;

	    }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        // A repeat count of 0 means only the first event of a held back key notifies the
	        // listener, so CANCEL is sent once per press. The listener must be non-null here.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	listener.UniPayEnSureResult(CANCEL);
	        	dismiss();
        
	        }

	        // The event is still passed on to Dialog's handling after the dismiss.
	        return super.onKeyDown(keyCode, event);

	    }
	    /**
	     * Copies the whole stream into a byte array in 1 KB chunks and then closes the stream, so
	     * callers get back an already closed stream.
	     */
	    public byte[] readInputStream(InputStream inStream) {
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			try {
				while ((len = inStream.read(buffer)) != -1) {
					outSteam.write(buffer, 0, len);
				}
				outSteam.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If a read fails, the bytes gathered before the failure are returned instead of an
			// exception being thrown.
			byte[] data = outSteam.toByteArray();
			try {
				inStream.close();
				outSteam.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}
}
