/*
 * Builds an exit confirmation dialog in code: a title bar, a message, a row of two asset images
 * and a row with the exit and cancel buttons. Each of the four views gets its own touch listener,
 * which reaches the dialog's context and ExitListener through the static accessors. The images are
 * read from the unicom_base asset folder.
 */
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

/**
 * 退出确认，附沃商店与游戏的入口
 */
public class CuccExitPortraitDialog extends Dialog {

	public interface ExitListener {
		public void onConfirmExit();

		public void onCancleExit();
	}

	private Context context;
	private ExitListener listener;

	/** listener 可为 null */
	public CuccExitPortraitDialog(Context context, ExitListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = listener;
		LinearLayout body = SdkViews.content(this, SdkViews.titleBar(context, "退出提示", null, null));
		body.addView(SdkViews.text(context, "确定要退出吗？更多精彩游戏尽在沃商店"));
		ImageView game = new ImageView(context);
		// When the asset cannot be read, getBitMapDrawable returns null and the ImageView is left
		// without an image.
		game.setImageBitmap(getBitMapDrawable("wo_game.png"));
		ImageView store = new ImageView(context);
		store.setImageBitmap(getBitMapDrawable("client_link.png"));
		body.addView(SdkViews.row(context, game, store));
		Button exit = SdkViews.button(context, "退出", "unicom_base/exit_button.png");
		Button cancel = SdkViews.button(context, "取消", "unicom_base/exit_close.png");
		body.addView(SdkViews.row(context, exit, cancel));
		game.setOnTouchListener(new GameLaunchTouchListener(this, game));
		store.setOnTouchListener(new ExitPortraitGameTouchListener(this, store));
		exit.setOnTouchListener(new ExitButtonTouchListener(this, exit));
		cancel.setOnTouchListener(new ExitCloseTouchListener(this, cancel));
	}

	/** unicom_base 下的图片，读不到时为 null */
	public Bitmap getBitMapDrawable(String name) {
		try {
			InputStream is = context.getAssets().open("unicom_base/" + name);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * These static accessors let the package-private listener classes read the private fields
	 * without making them public.
	 */
	static Context getContext(CuccExitPortraitDialog dialog) {
		return dialog.context;
	}

	static ExitListener getListener(CuccExitPortraitDialog dialog) {
		return dialog.listener;
	}
}
