/*
 * Builds a full-screen, scrollable payment-failure screen in code and reports how the user leaves
 * through a VacPayFailListener. The constructor stores the Activity context, listener and
 * ErrorMsgBean, then runs initView. initView sizes views with DensityUtil.dip2px and the screen
 * metrics, fills the notice and suggestion lines from the bean, and sets a scroll view as content.
 * Logos are read whole by readInputStream and downsampled in getBitMapDrawable. Button and icon
 * images come from SdkViews.asset. Static accessors expose the private listener and context to
 * same-package code such as the return button's touch listener.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltavik.errormsg.ErrorMsgBean;
import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.PhoneInfoTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VacPayFailDialog extends Dialog{

	/**
	 * Must be an Activity: the constructor and initView both cast it to reach the owner and the
	 * window manager.
	 */
	private Context context;
	private VacPayFailListener listener;
	private ErrorMsgBean bean;
	private DensityUtil densityUtil;
	/**
	 * Result codes passed to VacFailOperation; the back key sends CANCEL.
	 */
	public static final int OTHER=0;
	public static final int REPAY=1;
	public static final int CANCEL=2;
	
	/**
	 * The view is built here, so the dialog already has its content before show is called; a
	 * non-Activity context throws ClassCastException at the cast.
	 */
	public VacPayFailDialog(Context context,ErrorMsgBean bean, VacPayFailListener listener) {
		super(context,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.setOwnerActivity((Activity)context);
		this.context = context;
		this.listener = listener;
		this.bean = bean;
		// Created before initView, whose sizes all come from DensityUtil.dip2px.
		densityUtil = new DensityUtil(context);
		initView();
	}
	
	static VacPayFailListener getListener(VacPayFailDialog dialog) {
		return dialog.listener;
	}
	
	/**
	 * Builds the tree bottom-up: each child is configured and added to its row, the rows are added
	 * to the vertical layout in display order, and the whole tree is attached last.
	 */
	private void initView(){

		// Sizes are given in dp and converted to pixels once, so spacing scales with screen
		// density.
		int space=DensityUtil.dip2px(1);
		int onlyEm=DensityUtil.dip2px(2);
		int padding=DensityUtil.dip2px(3);
		int padding2=DensityUtil.dip2px(5);
		int bottom=DensityUtil.dip2px(20);
		int padding4=DensityUtil.dip2px(30);
		int padding5=DensityUtil.dip2px(10);
		int widthcolume=DensityUtil.dip2px(40);
		int height3=DensityUtil.dip2px(60);
		int width1=DensityUtil.dip2px(120);
		int width2=DensityUtil.dip2px(200);
		
		// Actual screen pixels drive the divider width, the button width and the portrait check
		// below.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		ScrollView baseScrollView=new ScrollView(context);//基本scrollview
		baseScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		baseScrollView.setBackgroundColor(Color.WHITE);
		
		LinearLayout line=new LinearLayout(context);//基本布局
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		line.setOrientation(LinearLayout.VERTICAL);
		line.setGravity(Gravity.CENTER);
		
		RelativeLayout titleLayout=new RelativeLayout(context);
		titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleLayout.setPadding(0, padding, 0, padding);
		PhoneInfoTools.toCornerTop(titleLayout, 0);
		
		RelativeLayout.LayoutParams relateParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relateParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView tv1=new TextView(context);
		tv1.setText("手机话费支付");
		tv1.setTextColor(Color.WHITE);
		tv1.setTextSize(20);
		tv1.setLayoutParams(relateParams);
		
		titleLayout.addView(tv1);
		
		LinearLayout logoLayout=new LinearLayout(context);
		logoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		logoLayout.setOrientation(LinearLayout.HORIZONTAL);
		logoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		logoLayout.setPadding(0, padding5, 0, padding5);
		
		LinearLayout logoLayout_unicom=new LinearLayout(context);
		logoLayout_unicom.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		logoLayout_unicom.setOrientation(LinearLayout.VERTICAL);
		logoLayout_unicom.setGravity(Gravity.CENTER_HORIZONTAL);
		logoLayout_unicom.setPadding(0, 0, padding5, 0);
		
		ImageView unicomLogo=new ImageView(context);
		unicomLogo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height3));
		unicomLogo.setImageBitmap(getBitMapDrawable("unicom_base/chinaunicom.png"));
		   
		logoLayout_unicom.addView(unicomLogo);
		
		// A 1dp-wide, logo-high view with alpha 0, so it acts as an invisible gap between the two
		// logo columns.
		View spacing=new View(context);
		spacing.setLayoutParams(new ViewGroup.LayoutParams(space, height3));
		spacing.setBackgroundColor(Color.argb(0, 255, 240, 240));
		spacing.setPadding(padding4, 0, padding4, 0);
		
		LinearLayout logoLayout_chinawostore=new LinearLayout(context);
		logoLayout_chinawostore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		logoLayout_chinawostore.setOrientation(LinearLayout.VERTICAL);
		logoLayout_chinawostore.setGravity(Gravity.CENTER_HORIZONTAL);
		logoLayout_chinawostore.setPadding(padding5, 0, 0, 0);
		
		ImageView chinawostoreLogo=new ImageView(context);
		chinawostoreLogo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height3));
		chinawostoreLogo.setImageBitmap(getBitMapDrawable("unicom_base/wostore_logo.png"));
		   
		logoLayout_chinawostore.addView(chinawostoreLogo);
		
		logoLayout.addView(logoLayout_unicom);
		logoLayout.addView(spacing);
		logoLayout.addView(logoLayout_chinawostore);
		
		View line1=new View(context);
		// The divider spans 90% of the screen width, truncated; for example, 1080 px gives 972 px,
		// and it is 2dp thick.
		line1.setLayoutParams(new ViewGroup.LayoutParams((int) (metrics.widthPixels*0.9), onlyEm));
		line1.setBackgroundColor(Color.GRAY);
		
		LinearLayout tip1=new LinearLayout(context);
		tip1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tip1.setGravity(Gravity.CENTER);
		
		tip1.setPadding(0, padding2, 0, padding2);
		
		ImageView glo_icon_errorCross=new ImageView(context);
		glo_icon_errorCross.setLayoutParams(new ViewGroup.LayoutParams(widthcolume, widthcolume));
		// If the icon fails to load, the stack trace is printed and the icon slot stays empty at
		// its fixed 40dp size.
		try {
			glo_icon_errorCross.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/chahao.jpg", "chahao.jpg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		TextView tipText=new TextView(context);
		tipText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tipText.setGravity(Gravity.CENTER_VERTICAL);
		
		tipText.setText("啊哦，支付失败了……");
		tipText.setTextColor(Color.RED);
		tipText.setTextSize(20);
		
		tip1.addView(glo_icon_errorCross);
		tip1.addView(tipText);
		
		LinearLayout tip2=new LinearLayout(context);
		tip2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tip2.setOrientation(LinearLayout.VERTICAL);
		
		tip2.setGravity(Gravity.CENTER);
		tip2.setPadding(0, padding5, 0,0);
		
		TextView tipText21=new TextView(context);
		tipText21.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// First message line is the bean's notice; the two lines below hold the suggestions.
		tipText21.setText(bean.getNotice());
		tipText21.setGravity(Gravity.CENTER);
		tipText21.setPadding(0, 0, 0,padding5);
		
		TextView tipText22=new TextView(context);
		tipText22.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tipText22.setGravity(Gravity.CENTER);
		
		TextView tipText23=new TextView(context);
		tipText23.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tipText23.setGravity(Gravity.CENTER);
		
		tip2.addView(tipText21);
		tip2.addView(tipText22);
		tip2.addView(tipText23);
		
		// Suggestions are separated by ";:;". For example, "A;:;B" fills both lines as "1.A" and
		// "2.B", and any third part is not shown. "A;:;" splits to just ["A"] because trailing
		// empty parts are dropped, so it takes the single-suggestion form.
		String[] tips = bean.getAdv().split(";:;");
		if(tips.length>1){
			tipText22.setText("建议您:1."+tips[0]);
			tipText23.setText("      2."+tips[1]);
		}else{
			tipText22.setText("建议您:"+tips[0]);
		}
		
		TableLayout buttonLayout=new TableLayout(context);
		buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonLayout.setPadding(0, padding5, 0, 0);
		
		TableRow buttonrow=new TableRow(context);
		buttonrow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Each button has weight 1 out of a sum of 4, with a starting width of one fifth of the
		// screen: 216 px on a 1080 px screen.
		buttonrow.setWeightSum(4);
		buttonrow.setGravity(Gravity.CENTER);
		
		TableRow.LayoutParams btnsParams=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		btnsParams.weight=1;
		btnsParams.width=metrics.widthPixels/5;
		btnsParams.setMargins(padding5, 0, padding5, 0);
		
		Button btn4=new Button(context);
		btn4.setLayoutParams(btnsParams);
		// In portrait (narrower than tall), the label breaks onto two lines to fit the narrower
		// button.
		if(metrics.widthPixels<metrics.heightPixels){
			btn4.setText("其它\r\n支付方式");
		}else{
			btn4.setText("其它支付方式");
		}
		
		btn4.setTextColor(Color.rgb(100, 100, 100));
		try {
			btn4.setBackgroundDrawable(SdkViews.asset(context, "unicom_extend/btn_an.jpg", "btn_an.jpg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Button btn5=new Button(context);
		btn5.setLayoutParams(btnsParams);
		if(metrics.widthPixels<metrics.heightPixels){
			btn5.setText("返回应用");
		}else{
			btn5.setText("返回应用");
		}
		btn5.setTextColor(Color.WHITE);
		try {
			btn5.setBackgroundDrawable(SdkViews.asset(context, "unicom_base/vac_back.png", "vac_back.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The touch listener receives both this dialog and the button, so it can reach the
		// listener through getListener.
		btn5.setOnTouchListener(new VacPayFailButtonTouchListener(this, btn5));
		
		buttonrow.addView(btn5);
		
		buttonLayout.addView(buttonrow);
		
		line.addView(titleLayout);
		line.addView(logoLayout);
		line.addView(line1);
		line.addView(tip1);
		line.addView(tip2);
		line.addView(buttonLayout);
		
		baseScrollView.addView(line);
		
		// Wrapping everything in the scroll view keeps the lower rows reachable on short or
		// landscape screens.
		this.setContentView(baseScrollView);
	}
	
	/**
	 * Same-package accessor for the private context, used alongside getListener.
	 */
	static Context getDialogContext(VacPayFailDialog dialog) {
		return dialog.context;
	}
	
	/**
	 * Returns the asset decoded at reduced size, or null if the asset cannot be opened or read.
	 * The first decode reads only the image bounds; the second decodes pixels with a sample size
	 * based on the height.
	 */
	public Bitmap getBitMapDrawable(String fName)
	{		
		Bitmap bitMap= null;
		BitmapFactory.Options options;		
		InputStream inputStreamBitMap = null;
		try
		{	
			inputStreamBitMap = context.getAssets().open(fName);
			byte[] b= readInputStream(inputStreamBitMap);
			
			options=new BitmapFactory.Options();			
			// With inJustDecodeBounds set, decodeByteArray fills only outWidth and outHeight and
			// allocates no pixels.
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeByteArray(b, 0, b.length, options);			
			options.inJustDecodeBounds=false;
			// Integer ratio of the height to 200, at least 1. For example, 450 px gives 2 (each
			// side halved to about 225), and 150 px gives 0, which becomes 1 (full size). The
			// decoder rounds non-power-of-two values down, so 600 px (ratio 3) also samples by 2.
			int rate = (int)(options.outHeight / (float)200);
			if(rate<=0)
				rate = 1;
			options.inSampleSize=rate;
			bitMap=BitmapFactory.decodeByteArray(b, 0,b.length, options);			
			
			return bitMap;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// bitMap is still null here, so a read failure gives the caller null rather than an
			// exception.
			return bitMap;
		}
		finally
		{
			// Closing here also covers the failure path; readInputStream has usually closed the
			// stream already.
			if (inputStreamBitMap != null) {
				try {
					inputStreamBitMap.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Only the first back-key event (repeat count 0) reports CANCEL and dismisses, so holding the
	 * key does not report again. super.onKeyDown still runs afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			listener.VacFailOperation(CANCEL);
			this.dismiss();
		}
			
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Receives one of OTHER, REPAY or CANCEL from this dialog or its helpers.
	 */
	public static interface VacPayFailListener{
		void VacFailOperation(int position);
	}
	
	/**
	 * Copies the whole stream into memory in 1024-byte chunks and closes the stream before
	 * returning.
	 */
	public byte[] readInputStream(InputStream inputStream) {   
       byte[] buffer = new byte[1024];   
       int len = 0;
       ByteArrayOutputStream bos = new ByteArrayOutputStream();
       try {		
		// read returns -1 at end of stream; each chunk writes only the len bytes actually read.
		while((len=inputStream.read(buffer)) != -1){   
		bos.write(buffer, 0, len);   
		}
		bos.flush();  
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] data = bos.toByteArray();  
		try {
			// Closes the caller's stream, so it cannot be used after this call.
			inputStream.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}				
		return data;       
	}
}
