/*
 * Composes a new dynamic from a photo path, given as the "imgpath" extra, plus typed text.
 * onCreate sizes the photo, text and outer layouts from the screen width, decodes a downsampled
 * bitmap to fit the photo box, and attaches the back, photo, text-length and submit listeners.
 * Back with something entered opens a confirm dialog whose buttons go to ConfirmDialogListener and
 * CancelDialogListener; ConfirmDialogListener reads imagePath and progressDialog directly.
 * onMessage turns results of types 204 and 10006002 into resultHandler messages with what 1, 2 or
 * 0.
 */
package com.galmeto.meshow.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.transfer.UploadTask;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;

/**
 * 发表新的动态
 *
 */
public class UserDynamicNew extends Activity implements MessageListener{

    /**
     * Read by ConfirmDialogListener to locate the file to upload; onKeyDown trims it, so it must
     * be non-null when Back is pressed.
     */
    String imagePath;
	/**
	 * Margins in raw pixels, assigned straight to the layout params in onCreate.
	 */
	private static final int[] marginSteps = {0, 5, 10};
	/**
	 * Height ratios over a width of 4 units: the photo box is width/4*3 high and the text box
	 * width/4*2.
	 */
	private static final int[] aspectRatios = {4, 3, 2};

	private Bitmap photoBitmap; // 照片显示的位图
	private String sessionKey;

	// 动态的组件
	EditText contentInput;
	TextView wordCountText; // 输入的字数

	/**
	 * Created in onCreate, but configured and shown by ConfirmDialogListener for action 25.
	 */
	ProgressDialog progressDialog;

	private ImageView backButton;
	private ImageView photoView;
	private Button sendButton;

	@SuppressLint("HandlerLeak")
    private Handler resultHandler = new UserDynamicNewHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_dyname_new);

		sessionKey = MessageDispatcher.getInstance().register(this);
		imagePath = this.getIntent().getStringExtra("imgpath");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dw = dm.widthPixels;
		
		RelativeLayout bigLayout = (RelativeLayout) findViewById(R.id.newlayout);
		RelativeLayout photoLayout = (RelativeLayout) findViewById(R.id.photolayout);
		RelativeLayout msgLayout = (RelativeLayout) findViewById(R.id.msgcontext);
		
		// These casts need each of the three views to sit inside a RelativeLayout parent, since a
		// view's layout params are of its parent's type.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) photoLayout.getLayoutParams();
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) bigLayout.getLayoutParams();

		
		params2.topMargin = marginSteps[2];
		params2.leftMargin = marginSteps[0];
		params2.bottomMargin = marginSteps[1];
		params2.rightMargin = marginSteps[0];
		
		params.topMargin = marginSteps[1];
		params.leftMargin = marginSteps[2];
		params.bottomMargin = marginSteps[2];
		params.rightMargin = marginSteps[2];
	
		// On a 720-pixel screen the photo box is 720 wide and 720/4*3 = 540 high, and the text box
		// is 720 wide and 360 high. The integer division runs first, so a width of 722 also gives
		// 540.
		params2.width = dw - (params2.leftMargin + params2.rightMargin);
		params2.height = params2.width / aspectRatios[0] * aspectRatios[1];
		
		params.width = params2.width;
		params.height = params.width / aspectRatios[0] * aspectRatios[2];

		params3.width = dw;
		// The outer height is both boxes plus their vertical margins: 540+10+5 + 360+5+10 = 930 in
		// the 720-pixel example.
		params3.height = params2.height + params2.topMargin + params2.bottomMargin + params.height + params.topMargin + params.bottomMargin;

		// Decoded to the photo box size; the result is null if the file can't be decoded or memory
		// runs out, and then photoView is left as it is.
		photoBitmap = decodeScaledBitmap(params2.width, params2.height, imagePath);

		
		backButton = (ImageView) findViewById(R.id.left_bt);
		
		contentInput = (EditText) findViewById(R.id.dynamicinfo);
		wordCountText = (TextView) findViewById(R.id.prompt);
		photoView = (ImageView) findViewById(R.id.photo);
		progressDialog = new ProgressDialog(this);
		sendButton = (Button) findViewById(R.id.right_bt);

		if (photoBitmap != null) {
			photoView.setImageBitmap(photoBitmap);
		}
		wordCountText.setText(" 0/140 ");
		backButton.setOnClickListener(new UserDynamicNewBackClickListener(this));
		photoView.setOnClickListener(new KeyboardClickListener(this));
		contentInput.addTextChangedListener(new LengthTextWatcher(this));
		sendButton.setOnClickListener(new SubmitClickListener(this));

	}

	/**
	 * Decodes in two passes. A bounds-only pass reads the image size, then the real decode uses
	 * the larger of the two ceiling ratios as inSampleSize so both sides fit the target. For
	 * example, 3000x2000 into 720x540 gives ceil(4.17)=5 and ceil(3.70)=4, so the sample size is
	 * 5.
	 */
	private static Bitmap decodeScaledBitmap(int dw, int dh, String path) {
		Bitmap newBmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 只查询信息
		BitmapFactory.decodeFile(path, options);// 解析文件
		int originW = options.outWidth;
		int originH = options.outHeight;
		int factorW = (int) Math.ceil((float) originW / (float) dw);
		int factorH = (int) Math.ceil((float) originH / (float) dh);
		// If both sides already fit, no subsampling is done.
		if (factorW <= 1 && factorH <= 1) {
		} else {
			if (factorW > factorH) {
			    options.inSampleSize = factorW;
			} else {
			    options.inSampleSize = factorH;
			}
		}
		// Must be reset, or the second decode would again return only the bounds and no pixels.
		options.inJustDecodeBounds = false;
		try {
			newBmp = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();

			return null;
		}
		return newBmp;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on the first press. With empty trimmed text and an empty trimmed image
		// path it finishes at once; otherwise it asks through the confirm dialog with action 23.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if((contentInput.getText().toString().trim()).equals("") && imagePath.trim().equals("")){
				finish();
			}else{
				showConfirmDialog(UserDynamicNew.this, R.string.kk_dynamic_news_tishi, R.string.kk_dynamic_news_dialog_cancal, R.string.kk_dynamic_news_dialog_true, R.string.kk_dynamic_news_dialog_false, 23);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Not cancelable, so the dialog closes only through one of its two buttons; actionId picks
	 * what the positive button does.
	 */
	final void showConfirmDialog(Context context, int title, int content, int yesBtn, int noBtn, int actionId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(yesBtn, new ConfirmDialogListener(this,actionId));
		builder.setNegativeButton(noBtn, new CancelDialogListener(this));
		builder.setCancelable(false).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sessionKey != null) {
			MessageDispatcher.getInstance().unregister(sessionKey);
			sessionKey = null;
		}
	}

	
    /**
     * 动态listener
     */
    @Override
    public final void onMessage(AppMessage message) {
        // The Message is sent only for the two handled types. A 204 success must carry an
        // UploadTask as data; it sends what 1 with uploadResult and returns early, so the break is
        // reached only after the what 0 failure message.
        Message m = new Message();
        switch(message.messageType)
        {
        case 204:
            if (message.resultCode == 0){
                m.what = 1;
                m.obj = ((UploadTask) message.data).uploadResult;
                resultHandler.sendMessage(m);
                return;
            }else {
                m.what = 0;
                resultHandler.sendMessage(m);
            }
            break;

        case 10006002:
            if (message.resultCode == 0){
                m.what = 2;
                resultHandler.sendMessage(m);
            }

            else {
                m.what = 0;
                resultHandler.sendMessage(m);
            }
            break;


        default:
            break;

        }
    }
}
