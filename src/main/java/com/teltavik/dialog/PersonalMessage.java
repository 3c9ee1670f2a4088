/*
 * Builds the phone-registration dialog in code and picks landscape or portrait touch listeners for
 * sending the code, scoring the password and submitting. Those listeners reach the dialog's state
 * only through the static accessors below. The send flow must call setCountDownTimer before
 * startCountDown and setPhoneNumber before getRequestHeaders, because each reads the field the
 * other writes. One HTTP client and one Parameters object are kept per dialog and reused for every
 * request.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavik.net.AsyncMultimode;
import com.teltavik.net.HttpNet;
import com.teltavik.net.Parameters;

/**
 * 完善资料：手机号注册，先获取短信验证码。
 * 操作 1 提交(手机号, MD5密码, 验证码)，2 关闭，3 已是网店用户转登录(手机号)
 */
public class PersonalMessage extends Dialog {

	public interface PersonalRegisterLister {
		public void operation(int op, String phoneNumber, String password, String verifyCode);
	}

	private Context context;
	private PersonalRegisterLister listener;
	private EditText phoneEdit;
	private Button sureButton;
	private Button sendButton;
	private VerifyCodeCountDownTimer countDownTimer;
	private String phoneNumber;
	/**
	 * Created with the dialog and reused by every verification-code request it sends.
	 */
	private AsyncMultimode httpClient = new AsyncMultimode(new HttpNet());
	private Parameters params = new Parameters();

	public PersonalMessage(Context context, PersonalRegisterLister listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = listener;
		Button close = SdkViews.button(context, "", "unicom_base/close.png");
		LinearLayout body = SdkViews.content(this, SdkViews.titleBar(context, "完善资料", null, close));
		phoneEdit = SdkViews.input(context, "请输入11位手机号", InputType.TYPE_CLASS_PHONE);
		Button send = SdkViews.button(context, "获取验证码", "unicom_extend/bt_info.png");
		TextView countDown = SdkViews.text(context, "");
		body.addView(SdkViews.row(context, phoneEdit, send));
		body.addView(countDown);
		EditText code = SdkViews.input(context, "短信验证码", InputType.TYPE_CLASS_NUMBER);
		EditText password = SdkViews.input(context, "密码(6-18位)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		EditText confirm = SdkViews.input(context, "确认密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ImageView strength = new ImageView(context);
		TextView weak = SdkViews.text(context, "弱");
		TextView mid = SdkViews.text(context, "中");
		TextView strong = SdkViews.text(context, "强");
		body.addView(code);
		body.addView(password);
		body.addView(SdkViews.row(context, strength, weak, mid, strong));
		body.addView(confirm);
		sureButton = SdkViews.button(context, "提交", "unicom_extend/bt_sure_normal.9.png");
		// 收到验证码回复后才能提交
		sureButton.setEnabled(false);
		body.addView(sureButton);
		strength.setBackgroundColor(Color.LTGRAY);
		close.setOnTouchListener(new PersonalMessageCloseTouchListener(this, close));
		// context must be an Activity or this cast throws. Only the exact landscape value picks
		// the landscape listeners; portrait, unspecified and every other value pick the portrait
		// set.
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			send.setOnTouchListener(new SendVerifyCodeTouchListener(this, send, countDown));
			password.addTextChangedListener(new PasswordStrengthWatcher(this, password, strength, weak, mid, strong));
			sureButton.setOnTouchListener(new PersonalSureTouchListener(this, sureButton, code, password, confirm));
		} else {
			send.setOnTouchListener(new PortraitSendVerifyCodeTouchListener(this, send, countDown));
			password.addTextChangedListener(new PortraitPasswordStrengthWatcher(this, password, strength, weak, mid, strong));
			sureButton.setOnTouchListener(new PersonalMessageSureTouchListener(this, sureButton, code, password, confirm));
		}
	}

	/** 密码强度：长度与字符种类各记一分 */
	static int getPasswordStrength(PersonalMessage message, String password) {
		// Scores range from 0 to 6: one point for at least 6 characters, one for at least 10, then
		// one for each character class present anywhere in the text. For example abc123 gets 1 + 0
		// + 1 + 1 = 3, and Abc123!xyz gets 2 + 4 = 6. A null password throws.
		int score = (password.length() >= 6 ? 1 : 0) + (password.length() >= 10 ? 1 : 0);
		for (String regex : new String[] { ".*[0-9].*", ".*[a-z].*", ".*[A-Z].*", ".*[^0-9a-zA-Z].*" })
			score += password.matches(regex) ? 1 : 0;
		return score;
	}

	static Context getContext(PersonalMessage message) {
		return message.context;
	}

	static PersonalRegisterLister getListener(PersonalMessage message) {
		return message.listener;
	}

	static EditText getPhoneEdit(PersonalMessage message) {
		return message.phoneEdit;
	}

	static Button getSureButton(PersonalMessage message) {
		return message.sureButton;
	}

	static Button getSendButton(PersonalMessage message) {
		return message.sendButton;
	}

	static AsyncMultimode getHttpClient(PersonalMessage message) {
		return message.httpClient;
	}

	/** 获取验证码的参数：手机号 */
	static Parameters getRequestHeaders(PersonalMessage message) {
		// The same Parameters object is cleared and refilled on each call, so earlier values never
		// carry into the next request. phoneNumber is null unless setPhoneNumber ran first.
		message.params.clear();
		message.params.add("phonenumber", message.phoneNumber);
		return message.params;
	}

	static void setCountDownTimer(PersonalMessage message, VerifyCodeCountDownTimer timer) {
		message.countDownTimer = timer;
	}

	static void startCountDown(PersonalMessage message, Button button) {
		// sendButton is only assigned here, so getSendButton returns null until the first
		// countdown starts. countDownTimer must already be set by setCountDownTimer, or start
		// throws.
		message.sendButton = button;
		message.countDownTimer.start();
	}

	static void setPhoneNumber(PersonalMessage message, String phoneNumber) {
		message.phoneNumber = phoneNumber;
	}
}
