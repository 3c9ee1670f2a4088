/*
 * Static helpers that build the dialogs' views in code and load images from assets. content turns
 * a Dialog into a titled, non-cancelable window and returns the body, which callers fill with
 * rows, text, inputs and buttons. Sizes are converted from dp through DensityUtil.dip2px.
 */
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.PhoneInfoTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * 代码布局的小工具：标题栏、按钮、文字、输入框与assets图片
 */
final class SdkViews {

	static Drawable asset(Context context, String path) {
		try {
			// The path doubles as the drawable name. A failed open is printed and null is
			// returned, so button then sets a null background.
			return asset(context, path, path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** assets里的图片，读完即关流 */
	static Drawable asset(Context context, String path, String name) throws IOException {
		InputStream in = context.getAssets().open(path);
		try {
			return Drawable.createFromStream(in, name);
		} finally {
			in.close();
		}
	}

	static Button button(Context context, String text, String asset) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(asset(context, asset));
		return button;
	}

	static TextView text(Context context, CharSequence text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.rgb(100, 100, 100));
		view.setPadding(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5));
		return view;
	}

	static EditText input(Context context, String hint, int inputType) {
		EditText edit = new EditText(context);
		edit.setHint(hint);
		edit.setInputType(inputType);
		// Single-line mode keeps each input to one line, so Enter never adds a newline.
		edit.setSingleLine(true);
		return edit;
	}

	/** 一行横排的控件 */
	static LinearLayout row(Context context, View... views) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		for (View v : views)
			row.addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}

	/** 红色标题栏，左边可有返回按钮，右边可有关闭按钮 */
	static RelativeLayout titleBar(Context context, String title, Button back, Button close) {
		RelativeLayout bar = new RelativeLayout(context);
		// Back and close buttons are squares of 30 dp. Either may be null and is then left out,
		// while the title stays centred.
		int size = DensityUtil.dip2px(30);
		bar.setPadding(DensityUtil.dip2px(5), DensityUtil.dip2px(3), DensityUtil.dip2px(5), DensityUtil.dip2px(3));
		PhoneInfoTools.toCornerTop(bar, 10);
		TextView tv = new TextView(context);
		tv.setText(title);
		tv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(tv, lp);
		if (back != null) {
			lp = new RelativeLayout.LayoutParams(size, size);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			bar.addView(back, lp);
		}
		if (close != null) {
			lp = new RelativeLayout.LayoutParams(size, size);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bar.addView(close, lp);
		}
		return bar;
	}

	/** 无标题、圆角背景的竖排内容，返回内容区 */
	static LinearLayout content(Dialog dialog, RelativeLayout titleBar) {
		Context context = dialog.getContext();
		// Android requires window features to be requested before content is set, so this must
		// come before setContentView below.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(PhoneInfoTools.GetCorner(10, Color.rgb(240, 240, 240)));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(titleBar);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		int pad = DensityUtil.dip2px(10);
		body.setPadding(pad, pad, pad, pad);
		root.addView(body);
		dialog.setContentView(root);
		// Not cancelable, so the back key and outside touches do not cancel the dialog.
		dialog.setCancelable(false);
		return body;
	}
}
