/*
 * Builds the phone login form: a phone field, a masked password field next to a get-password
 * button, a login button, and a close button in the title bar. Each button gets its own touch
 * listener, and those listeners reach this dialog's private state through the static accessors.
 * The phone number for a password request is stored with setPhoneNumber and then read by
 * getRequestHeaders.
 */
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teltavik.net.AsyncMultimode;
import com.teltavik.net.HttpNet;
import com.teltavik.net.Parameters;

/**
 * 手机号登录。操作 1 登录(手机号, MD5密码)，2 关闭
 */
public class LoadDialog extends Dialog {

	public interface LoadDialogListener {
		public void opearation(int type, String account, String pwd);
	}

	private Context context;
	private LoadDialogListener listener;
	private Button passwdButton;
	private String phoneNumber;
	/**
	 * One requester and one Parameters object per dialog are reused for every password request.
	 */
	private AsyncMultimode requester = new AsyncMultimode(new HttpNet());
	private Parameters params = new Parameters();

	public LoadDialog(Context context, LoadDialogListener listener) {
		// Delegates with an empty prefill, so the phone field starts blank.
		this(context, listener, "");
	}

	public LoadDialog(Context context, LoadDialogListener listener, String phone) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = listener;
		Button close = SdkViews.button(context, "", "unicom_base/close.png");
		LinearLayout body = SdkViews.content(this, SdkViews.titleBar(context, "登录", null, close));
		EditText phoneEdit = SdkViews.input(context, "请输入11位手机号", InputType.TYPE_CLASS_PHONE);
		phoneEdit.setText(phone);
		// The text class combined with the password variation makes the field mask what is typed.
		EditText password = SdkViews.input(context, "密码(6-18位)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwdButton = SdkViews.button(context, "获取密码", "unicom_extend/passwd.png");
		Button sure = SdkViews.button(context, "登录", "unicom_extend/bt_sure_normal.9.png");
		body.addView(phoneEdit);
		body.addView(SdkViews.row(context, password, passwdButton));
		body.addView(sure);
		// The close, get-password and login buttons each get a separate listener holding this
		// dialog.
		close.setOnTouchListener(new LoadDialogCloseListener(this, close));
		passwdButton.setOnTouchListener(new PasswordPhoneTouchListener(this, phoneEdit));
		sure.setOnTouchListener(new PhoneLoginTouchListener(this, sure, phoneEdit, password));
	}

	static Context getContext(LoadDialog dialog) {
		return dialog.context;
	}

	static LoadDialogListener getListener(LoadDialog dialog) {
		return dialog.listener;
	}

	static Button getPasswdButton(LoadDialog dialog) {
		return dialog.passwdButton;
	}

	static AsyncMultimode getRequester(LoadDialog dialog) {
		return dialog.requester;
	}

	/** 获取密码的参数：手机号 */
	static Parameters getRequestHeaders(LoadDialog dialog) {
		// Cleared first because the same Parameters object is reused on every call, so only the
		// current phonenumber goes out.
		dialog.params.clear();
		// setPhoneNumber must run before this, otherwise the field is still null.
		dialog.params.add("phonenumber", dialog.phoneNumber);
		return dialog.params;
	}

	static void setPhoneNumber(LoadDialog dialog, String phoneNumber) {
		dialog.phoneNumber = phoneNumber;
	}
}
