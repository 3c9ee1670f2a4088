/*
 * Builds a full-screen dialog that shows a web payment page under a title bar with back and close
 * buttons, and reports when the user leaves to a listener supplied by the caller. The constructor
 * stores the host context and the listener, then buildLayout creates the whole view tree, starts
 * loading the URL and sizes the window to the screen. The title bar's height and button sizes are
 * scaled from the screen height, with one ratio when the host activity requests landscape and
 * another otherwise. Button icons come through createAssetDrawable, and logo bitmaps come through
 * getBitMapDrawable, which loads bytes with readInputStream. A back key press sends CANCEL to the
 * listener and dismisses the dialog.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.PhoneInfoTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 支付宝
 *
 */
public class AlipayWebViewDialog extends Dialog {

    /**
     * The constructor and buildLayout cast this context to Activity, so a context that is not an
     * Activity fails with ClassCastException.
     */
    private Context context;
    /**
     * Receives the result codes below. onKeyDown calls it without a null check, so a listener must
     * be supplied.
     */
    private AilpayWebListener listener;
    private DensityUtil densityUtil;

    /**
     * Result codes passed to the listener's opearation; within this class only CANCEL is sent,
     * from onKeyDown.
     */
    public static final int CANCEL = 1;
    public static final int BACK = 2;
    public static final int COMMIT = 3;

    /**
     * Requires an Activity context because of the cast that sets the owner activity. The whole
     * layout is built and the URL starts loading here, before show is called.
     */
    public AlipayWebViewDialog(Context context, String url, AilpayWebListener listener) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.setOwnerActivity((Activity) context);
        this.context = context;
        this.listener = listener;
        densityUtil = new DensityUtil(this.context);
        buildLayout(url);

    }

    /**
     * Static package-level accessors that let other code in the same package read a given dialog's
     * private listener and host context.
     */
    static AilpayWebListener getListener(AlipayWebViewDialog dialog) {
        return dialog.listener;
    }

    static Context getHostContext(AlipayWebViewDialog dialog) {
        return dialog.context;
    }

    /**
     * 不同分辨率处理
     *
     * @param url
     */
    private void buildLayout(final String url) {
        // Must run before setContentView below, because the platform rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
        int FILL_PARENT = ViewGroup.LayoutParams.FILL_PARENT;

        // 定义一些常用的尺寸
        int margin = DensityUtil.dip2px(1.0f);
        int padding = DensityUtil.dip2px(2.0f);
        int space = DensityUtil.dip2px(3.0f);
        int frameSpace = DensityUtil.dip2px(5.0f);

        int textFontSize16 = DensityUtil.dip2px(20.0f);
        int textFontSize15 = DensityUtil.dip2px(30.0f);
        int textFontSize14 = DensityUtil.dip2px(40.0f);
        int textFontSize12 = DensityUtil.dip2px(50.0f);
        int textFontSize10 = DensityUtil.dip2px(10.0f);
        int btnSize = DensityUtil.dip2px(50.0f);
        int btnSizeBig = DensityUtil.dip2px(70.0f);
        int imgViewSize = DensityUtil.dip2px(70.0f);
        int imgButtonBit = DensityUtil.dip2px(110.0f);
        int titleBarButtonHeight = DensityUtil.dip2px(150.0f);
        int titleBarButtonWidth = DensityUtil.dip2px(200.0f);

        // The window attributes are read here and written back at the end, after the content is
        // set, to size the window to the screen.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Despite the name, both values are physical pixels of the default display, not dip.
        int dipwith = dm.widthPixels;
        int dipheight = dm.heightPixels;

        int default_margin = DensityUtil.dip2px(2.0f);
        int default_textFontSize = DensityUtil.dip2px(5.0f);
        int default_textBtnHeight = DensityUtil.dip2px(8.0f);
        int default_textPadding = dipwith / 5;
        Log.v("payweb", "dm.widthPixels =" + dm.widthPixels + ";dm.heightPixels = "
                + dm.heightPixels);
        System.out.println("dipwith = " + dipwith);

        LinearLayout mainContainerL = new LinearLayout(context);
        mainContainerL.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));
        mainContainerL.setOrientation(LinearLayout.VERTICAL);

        // 可以滚动的层
        ScrollView SV = new ScrollView(context);
        SV.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));

        // 支付容器(LinearLayout)
        LinearLayout dialogContainerL = new LinearLayout(context);
        dialogContainerL.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));
        dialogContainerL.setOrientation(LinearLayout.VERTICAL);
        dialogContainerL.setGravity(Gravity.CENTER_HORIZONTAL);

        // 关闭按钮(Button)
        Button closeBtn = null;
        // title栏(RelativeLayout)
        RelativeLayout relativeContainerL = new RelativeLayout(context);
        // getRequestedOrientation returns 0 for SCREEN_ORIENTATION_LANDSCAPE; every other value,
        // including portrait and unspecified, takes the else branch.
        int isScreenOri = ((Activity) context).getRequestedOrientation();
        if (isScreenOri == 0) {
            // The title bar height is 7/66 of the screen height in integer math; a 720-pixel-tall
            // screen gives 5040/66 = 76 pixels.
            relativeContainerL.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, dm.heightPixels * 7 / 66));
            // 全面屏适配
            PhoneInfoTools.FullScreenCornerTop(relativeContainerL);

            // The close and back buttons are square at 6/66 of the screen height, which is 65
            // pixels on a 720-pixel screen, so they fit inside the 76-pixel bar.
            RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(dm.heightPixels * 6 / 66,
                    dm.heightPixels * 6 / 66);
            closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeBtnLP.addRule(RelativeLayout.CENTER_VERTICAL);
            closeBtnLP.rightMargin = frameSpace;

            RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(WRAP_CONTENT, FILL_PARENT);
            titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);

            //左上角的回退按钮
            RelativeLayout.LayoutParams backBtnLP = new RelativeLayout.LayoutParams(dm.heightPixels * 6 / 66,
                    dm.heightPixels * 6 / 66);
            backBtnLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backBtnLP.addRule(RelativeLayout.CENTER_VERTICAL);
            backBtnLP.leftMargin = frameSpace;

            LinearLayout titleTextLayout = new LinearLayout(context);
            titleTextLayout.setLayoutParams(titleLP);
            titleTextLayout.setOrientation(LinearLayout.HORIZONTAL);

            TableRow imageLayout = new TableRow(context);
            imageLayout.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, FILL_PARENT));
            imageLayout.setGravity(Gravity.CENTER);
            imageLayout.setOrientation(LinearLayout.HORIZONTAL);
            imageLayout.setWeightSum(2);
            imageLayout.setPadding(0, space, 0, space);
            TableRow.LayoutParams tbLayoutLP = new TableRow.LayoutParams(WRAP_CONTENT, FILL_PARENT);
            tbLayoutLP.weight = 1;
            ImageView imageHead = new ImageView(context);
            imageHead.setLayoutParams(tbLayoutLP);
            imageHead.setImageBitmap(getBitMapDrawable("chinaunicom.png"));
            imageHead.setAdjustViewBounds(true);
            imageHead.setPadding(0, 0, space, 0);
            ImageView imageRing = new ImageView(context);
            imageRing.setLayoutParams(tbLayoutLP);
            Bitmap titleWostoreBmp = getBitMapDrawable("wostore_logo.png");
            imageRing.setImageBitmap(titleWostoreBmp);
            imageRing.setAdjustViewBounds(true);
            imageLayout.addView(imageHead);
            imageLayout.addView(imageRing);

            TextView titleText = new TextView(context);
            titleText.setText("中国联通沃商店统一支付-支付宝");
            titleText.setTextColor(Color.WHITE);
            ViewGroup.LayoutParams titleTextLP = new ViewGroup.LayoutParams(WRAP_CONTENT, FILL_PARENT);
            titleText.setLayoutParams(titleTextLP);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            titleText.setPadding(frameSpace, 0, 0, 0);
            titleText.getPaint().setFakeBoldText(true);
            titleTextLayout.addView(titleText);
            closeBtn = new Button(context);
            try {
                // If the icon cannot be loaded, the stack trace is printed and the button keeps
                // its default background.
                closeBtn.setBackgroundDrawable(createAssetDrawable("unicom_base/close.png", "close.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            closeBtn.setLayoutParams(closeBtnLP);
            closeBtn.setPadding(textFontSize10, textFontSize10, textFontSize10, textFontSize10);
            Button backBtn = new Button(context);
            backBtn.setLayoutParams(backBtnLP);
            try {
                backBtn.setBackgroundDrawable(createAssetDrawable("unicom_extend/back.png", "back.png"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            relativeContainerL.addView(backBtn);
            relativeContainerL.addView(titleTextLayout);
            relativeContainerL.addView(closeBtn);
            // This branch attaches CloseButtonTouchListener and AlipayBackButtonTouchListener,
            // which are different classes from those in the other branch, so a change to button
            // behaviour must cover both branches.
            closeBtn.setOnTouchListener(new CloseButtonTouchListener(AlipayWebViewDialog.this, (Button) closeBtn));
            backBtn.setOnTouchListener(new AlipayBackButtonTouchListener(AlipayWebViewDialog.this, (Button) backBtn));
        } else {
            // Here the bar is 7/110 of the screen height, so a 1920-pixel-tall screen gives
            // 13440/110 = 122 pixels, and the buttons are 6/110 of it, which is 104 pixels.
            relativeContainerL.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, dm.heightPixels * 7 / 110));
            // 全面屏适配
            PhoneInfoTools.FullScreenCornerTop(relativeContainerL);

            RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(dm.heightPixels * 6 / 110,
                    dm.heightPixels * 6 / 110);
            closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeBtnLP.addRule(RelativeLayout.CENTER_VERTICAL);
            closeBtnLP.rightMargin = frameSpace;

            // 展示标题
            RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(WRAP_CONTENT, FILL_PARENT);
            titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);

            //设置在标题栏的左上角返回按钮
            RelativeLayout.LayoutParams backBtnLP = new RelativeLayout.LayoutParams(dm.heightPixels * 6 / 110,
                    dm.heightPixels * 6 / 110);
            backBtnLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backBtnLP.addRule(RelativeLayout.CENTER_VERTICAL);
            backBtnLP.leftMargin = frameSpace;

            LinearLayout titleTextLayout = new LinearLayout(context);
            titleTextLayout.setLayoutParams(titleLP);
            titleTextLayout.setOrientation(LinearLayout.HORIZONTAL);

            TableRow imageLayout = new TableRow(context);
            imageLayout.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, FILL_PARENT));
            imageLayout.setGravity(Gravity.CENTER);
            imageLayout.setOrientation(LinearLayout.HORIZONTAL);
            imageLayout.setWeightSum(2);
            imageLayout.setPadding(0, space, 0, space);
            TableRow.LayoutParams tbLayoutLP = new TableRow.LayoutParams(WRAP_CONTENT, FILL_PARENT);
            tbLayoutLP.weight = 1;
            //联通图
            ImageView imageHead = new ImageView(context);
            imageHead.setLayoutParams(tbLayoutLP);
            imageHead.setImageBitmap(getBitMapDrawable("chinaunicom.png"));
            imageHead.setAdjustViewBounds(true);
            imageHead.setPadding(0, 0, space, 0);
            //沃图标
            ImageView imageRing = new ImageView(context);
            imageRing.setLayoutParams(tbLayoutLP);

            Bitmap titleWostoreBmp = getBitMapDrawable("wostore_logo.png");
            imageRing.setImageBitmap(titleWostoreBmp);
            imageRing.setAdjustViewBounds(true);
            //把联通图和沃图标添加到图片行
            imageLayout.addView(imageHead);
            imageLayout.addView(imageRing);
            //标题栏的显示的文字
            TextView titleText = new TextView(context);
            titleText.setText("中国联通沃商店统一支付-支付宝");
            titleText.setTextColor(Color.WHITE);
            ViewGroup.LayoutParams titleTextLP = new ViewGroup.LayoutParams(WRAP_CONTENT, FILL_PARENT);
            titleText.setLayoutParams(titleTextLP);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            titleText.setPadding(frameSpace, 0, 0, 0);
            titleText.getPaint().setFakeBoldText(true);
            titleTextLayout.addView(titleText);
            closeBtn = new Button(context);
            try {
                closeBtn.setBackgroundDrawable(createAssetDrawable("unicom_base/close.png", "close.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            closeBtn.setLayoutParams(closeBtnLP);
            closeBtn.setPadding(textFontSize10, textFontSize10, textFontSize10, textFontSize10);

            Button backBtn = new Button(context);
            backBtn.setLayoutParams(backBtnLP);
            // Any failure to load the back icon is ignored without a trace, and the button keeps
            // its default background.
            try {
                backBtn.setBackgroundDrawable(createAssetDrawable("unicom_extend/back.png", "back.png"));
            } catch (Exception e) {

            }

            relativeContainerL.addView(backBtn);
            relativeContainerL.addView(titleTextLayout);
            relativeContainerL.addView(closeBtn);
            // The touch listeners here are AlipayCloseTouchListener and AlipayBackTouchListener,
            // not the classes used in the landscape branch.
            closeBtn.setOnTouchListener(new AlipayCloseTouchListener(AlipayWebViewDialog.this, closeBtn));
            backBtn.setOnTouchListener(new AlipayBackTouchListener(AlipayWebViewDialog.this, backBtn));
        }

        LinearLayout alipayLinearLayout = new LinearLayout(context);
        alipayLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));
        alipayLinearLayout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));
        // JavaScript and file access are both enabled, and the client objects set below are
        // constructed with this dialog.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.setWebViewClient(new AlipayWebViewClient(AlipayWebViewDialog.this));
        webView.setWebChromeClient(new AlipayWebChromeClient(AlipayWebViewDialog.this));

        // Loading starts during construction, while the dialog may not be shown yet.
        webView.loadUrl(url);
        alipayLinearLayout.addView(webView);

        // A ScrollView accepts only one direct child, so the WebView is wrapped in a LinearLayout.
        // The title bar is added before the scroll area so that it sits on top.
        SV.addView(alipayLinearLayout);
        dialogContainerL.addView(relativeContainerL);
        dialogContainerL.addView(SV);
        this.setContentView(dialogContainerL);

        // Sets the window to the full display size in pixels, as measured earlier in this method.
        wl.width = dipwith;
        wl.height = dipheight;

        getWindow().setAttributes(wl);

    }

    /**
     * Delegates to SdkViews.asset with the host context. An IOException propagates to buildLayout,
     * which catches it.
     */
    private Drawable createAssetDrawable(String path, String srcName) throws IOException {
        return SdkViews.asset(context, path, srcName);
    }

    /**
     * Decodes an asset image in two passes: the first reads only the bounds to get its height, and
     * the second decodes with inSampleSize set to that height divided by 200, truncated and at
     * least 1. A 450-pixel-tall image gives 2, so the output is about half size; a 150-pixel image
     * gives 0, which is raised to 1. Returns null if the asset cannot be opened.
     */
    public Bitmap getBitMapDrawable(String fileName) {
        InputStream inputStream = null;
        try {

            inputStream = context.getAssets().open(
                    "unicom_base/" + fileName);
            // The whole asset is buffered as bytes so that both decode passes can read the same
            // data. readInputStream also closes the stream, so the close in finally repeats that
            // close.
            byte[] databytes = readInputStream(inputStream);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(databytes, 0, databytes.length, options);
            options.inJustDecodeBounds = false;
            int h = options.outHeight;
            int beHeight = (int) ((float) h / 200);
            if (beHeight <= 0)
                beHeight = 1;
            options.inSampleSize = beHeight;

            return BitmapFactory.decodeByteArray(databytes, 0, databytes.length, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 点击物理后退键处理方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press notifies the listener with CANCEL and dismisses the dialog; repeats
        // do nothing. Escape stays consumed, since the default handling would close the dialog
        // without telling the listener; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            listener.opearation(CANCEL);
            this.dismiss();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1. A read error is
     * printed, and whatever was copied up to that point is returned. It closes the input stream it
     * is given, so callers cannot reuse that stream.
     */
    public byte[] readInputStream(InputStream inStream) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        //Transform the InputStream to the Byte
        try {
            while ((len = inStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }

            bout.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = bout.toByteArray();
        try {
            inStream.close();
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 自定义支付宝监听
     *
     */
    public interface AilpayWebListener {
        public void opearation(int what);
    }

}
