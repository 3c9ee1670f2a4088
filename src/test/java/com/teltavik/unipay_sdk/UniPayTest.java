/*
 * Robolectric tests of the payment SDK, driven the way a game calls it (UniPay.getInstance().init,
 * then pay) and through its MainActivity test screen, against the PayServer from StubServers.
 * Every flow runs through dialogs found by their text: views walks a window's view tree depth
 * first, texts joins the shown texts in brackets, find picks a view by exact text and touch sends
 * it a down and an up. The pay callback appends "code:msg" to results, which result() waits on,
 * while server.last(path) shows the parameters of the last request to a path. UniPay and
 * MultimodeConfig are static and are reset in setUp; tests that point the SDK at a dead address
 * restore the real URL.
 */
package com.teltavik.unipay_sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltavik.beans.GameBaseBean;
import com.teltavik.beans.PayValueBean;
import com.ralvifen.stub.StubServers;
import com.teltavik.stub.PayServer;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The payment SDK through UniPay.init/pay (as ChinaUnicomPay calls it) and its test screen, against PayServer. */
@RunWith(RobolectricTestRunner.class)
public class UniPayTest {
	/**
	 * The SIM's subscriber id, set in setUp; server.bindImsi links it to PHONE where a test needs
	 * the number known.
	 */
	static final String IMSI = "460011234567890", PHONE = "13012345678";
	PayServer server;
	MainActivity act;
	/**
	 * Synchronized, since the callback may add from another thread while waitFor polls.
	 */
	final List<String> results = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The assertions read 1000 back as the money and "77001" as the order id; the first field is
	 * the one the SMS text at smsPayBehindFourDigitCheck starts with.
	 */
	final PayValueBean bean = new PayValueBean("130201102", "90234616120120921431100001", "金币40", 1000, "77001");

	@Before
	public void setUp() throws Exception {
		StubServers.startAll();
		server = StubServers.pay;
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
		// setup() runs the activity through create, start and resume.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// UniPay and MultimodeConfig outlive a test: start each as a new session, not logged in
		UniPay.getInstance().setUsertype(2);
		UniPay.getInstance().setLoginRsp(null);
		UniPay.getInstance().setOtherPay(false);
		MultimodeConfig.setHandphone("");
		MultimodeConfig.setPhone("");
	}

	@After
	public void tearDown() {
		// Closes a progress dialog a test may have left, then runs what that posts.
		UniPay.getInstance().DismissProgressDialog();
		idle();
	}

	/** as ChinaUnicomPay: init, callback url, flags, pay */
	void pay(boolean vac, boolean sms) {
		UniPay.getInstance().init(act, new GameBaseBean("app1", "cp1", "cpid1", "测试公司", "4000000000", "测试游戏"));
		MultimodeConfig.setCallbackUrl("http://cp.example/notify");
		UniPay.getInstance().setCpOtherPay(false);
		UniPay.getInstance().setPaySelected(vac, sms);
		// Each callback is recorded as code, colon, message.
		UniPay.getInstance().pay(act, bean, (code, msg) -> results.add(code + ":" + msg));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 30 ms for up to 10 s, idling the main looper before each check so posted
	 * callbacks and dialogs happen, and fails naming what it waited for.
	 */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(30);
		} while (System.currentTimeMillis() < end);
		fail("timed out waiting for " + what);
	}

	/** waits for the callback and returns "code:msg" */
	String result() throws InterruptedException {
		waitFor("callback", () -> !results.isEmpty());
		// Exactly one callback per payment; a second would fail here.
		assertEquals(1, results.size());
		return results.remove(0);
	}

	static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	/** waits until the latest dialog shows this text and returns it */
	static Dialog await(String text) throws InterruptedException {
		// The brackets make the text match a whole view: "[兑换]" does not match a view reading
		// "兑换码".
		waitFor(text, () -> latest() != null && latest().isShowing() && texts(latest()).contains("[" + text + "]"));
		return latest();
	}

	/**
	 * Pre-order, depth first, so indexes follow layout order.
	 */
	static List<View> views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static List<View> views(Dialog d) {
		return views(d.getWindow().getDecorView(), new ArrayList<View>());
	}

	public static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		for (View v : views(d))
			if (v instanceof TextView && v.isShown())
				sb.append('[').append(((TextView) v).getText()).append(']');
		return sb.toString();
	}

	/** a button with this text, else any text view */
	public static TextView find(Dialog d, String text) {
		// Buttons first: a title with the same word as a button, such as "兑换", would otherwise be
		// found before it.
		for (Class<?> c : new Class<?>[] { Button.class, TextView.class })
			for (View v : views(d))
				if (c.isInstance(v) && text.equals(((TextView) v).getText().toString()))
					return (TextView) v;
		throw new AssertionError("no " + text + " in " + texts(d));
	}

	/** a button of the test screen */
	TextView screenButton(String text) {
		for (View v : views(act.getWindow().getDecorView(), new ArrayList<View>()))
			if (v instanceof Button && text.equals(((TextView) v).getText().toString()))
				return (TextView) v;
		throw new AssertionError("no " + text);
	}

	static EditText edit(Dialog d, int n) {
		List<EditText> out = new ArrayList<EditText>();
		for (View v : views(d))
			if (v instanceof EditText)
				out.add((EditText) v);
		// n counts EditTexts in layout order; too few throws IndexOutOfBoundsException.
		return out.get(n);
	}

	/** the SDK's buttons are touch listeners */
	static void touch(View v) {
		// A down and an up at (1, 1) with zero times complete one touch, which the SDK's listeners
		// react to; idling then runs what they posted.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	public static void touch(Dialog d, String text) {
		touch(find(d, text));
	}

	static boolean toast(String text) {
		return ShadowToast.showedToast(text);
	}

	/** the SMS the SDK handed to SmsManager, reported sent */
	static ShadowSmsManager.TextSmsParams smsSent() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Waits until the shadow records a text message.
		waitFor("sms", () -> sms.getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
		// Cleared, so the next call waits for a new message instead of reading this one again.
		sms.clearLastSentTextMessageParams();
		// Reports the send as done to the SDK's sent intent, as the radio would.
		p.getSentIntent().send(Activity.RESULT_OK);
		return p;
	}

	/** confirm dialog → other pay → the chooser (SIM not on the pay list) */
	Dialog chooser() throws Exception {
		// Call-charge only, so the confirm dialog offers other payment ways.
		pay(true, false);
		touch(latest(), "其他支付方式");
		return await("请选择支付方式:");
	}

	/** a word shown whole at a readable size (12sp and up) */
	static boolean readable(TextView v) {
		// 12sp in pixels is 12 × scaledDensity: at density 1.5, 18 px. The second test needs the
		// laid-out text no taller than the view minus its vertical padding, so no line is cut;
		// real measuring needs the NATIVE graphics mode.
		return v.getTextSize() >= 12 * v.getResources().getDisplayMetrics().scaledDensity
				&& v.getLayout().getHeight() <= v.getHeight() - v.getTotalPaddingTop() - v.getTotalPaddingBottom();
	}

	@Test
	public void vacPayChecksUserThenRefused() throws Exception {
		server.bindImsi(IMSI, PHONE);
		pay(true, false);
		touch(latest(), "确认话费支付");
		ShadowSmsManager.TextSmsParams auth = smsSent();
		// The first SMS goes to this number with "YZ" followed by the subscriber id.
		assertEquals("10655198000", auth.getDestinationAddress());
		assertEquals("YZ" + IMSI, auth.getText());
		Dialog vac = await("您的手机号码:" + PHONE);
		// The button's text has two spaces on each side, and find matches exactly.
		find(vac, "  确定  ").performClick();
		touch(await("返回应用"), "返回应用");
		assertEquals("3:返回游戏", result());
		// The call-charge request carries the number known for the SIM and the order id.
		assertEquals(PHONE, server.last("/vac").get("phonenumber"));
		assertEquals("77001", server.last("/vac").get("orderid"));
	}

	@Test
	public void smsPayBehindFourDigitCheck() throws Exception {
		server.bindImsi(IMSI, PHONE);
		pay(false, true);
		touch(latest(), "确认话费支付");
		smsSent();
		Dialog exceed = await("短信支付验证");
		String t = texts(exceed);
		// The four characters after "验证码：": for "[验证码：4821]" that is "4821".
		String code = t.substring(t.indexOf("验证码：") + 4, t.indexOf("验证码：") + 8);
		// A wrong code that can never equal the right one.
		edit(exceed, 0).setText(code.equals("1111") ? "2222" : "1111");
		touch(exceed, "确定");
		assertTrue(toast("输入验证码错误，请重新输入"));
		// A wrong code leaves the dialog open for another try.
		assertTrue(exceed.isShowing());
		edit(exceed, 0).setText(code);
		touch(exceed, "确定");
		find(await("确认支付"), "确认支付").performClick();
		ShadowSmsManager.TextSmsParams paySms = smsSent();
		// Bean's first field and the order id, joined by #.
		assertEquals("130201102#77001", paySms.getText());
		touch(await("返回应用"), "返回应用");
		assertEquals("3:返回游戏", result());
		assertEquals("77001", server.last("smscheck").get("orderid"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as a phone does
	public void otherPayAlipayAndCardRefused() throws Exception {
		// each way to pay, each account button and help show their word
		Dialog chooser = chooser();
		for (String w : new String[] { "支付宝快捷", "支付宝网页", "充值卡", "完善资料", "登录", "帮助" })
			assertTrue(w, readable(find(chooser, w)));
		// Alipay plugin missing: install prompt, cancel
		touch(chooser, "支付宝快捷");
		((AlertDialog) latest()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("3:用户取消支付", result());
		// plugin there: the order is refused
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.alipay.android.app";
		// Installing a package of that name makes the SDK take the order request path.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
		touch(chooser(), "支付宝快捷");
		assertEquals("3:获取订单号失败", result());
		assertEquals("77001", server.last("alipay").get("orderid"));
		// Alipay web
		touch(chooser(), "支付宝网页");
		assertEquals("3:支付宝url获取失败", result());
		// The web request carries the bean's 1000 as money.
		assertEquals("1000", server.last("alipayweb").get("money"));
		// card: face value, card type, number and password
		touch(chooser(), "充值卡");
		Dialog money = await("请选择充值卡面额(元)：");
		touch(money, "50");
		// This button reacts to a click, not to the touch helper.
		find(money, "下一步").performClick();
		Dialog card = await("确认充值");
		assertTrue(readable(find(card, "帮助")));
		touch(card, "联通充值卡");
		edit(card, 0).setText("1234567890");
		edit(card, 1).setText("987654");
		touch(card, "确认充值");
		assertEquals("3:充值卡支付未成功", result());
		assertEquals("50", server.last("shenzhoufu").get("cardmoney"));
		assertEquals("1234567890", server.last("shenzhoufu").get("cardno"));
	}

	@Test
	public void chooserLeavesVolumeKeysToThePhone() throws Exception {
		Dialog chooser = chooser();
		// Volume keys are not consumed, so the phone handles them and the chooser stays; back is
		// consumed and closes it.
		assertFalse(chooser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(chooser.isShowing());
		assertTrue(chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(chooser.isShowing());
	}

	@Test
	public void redeemCodeRefused() throws Exception {
		pay(true, true); // the redeem link shows with SMS pay
		find(latest(), "兑换码").performClick();
		Dialog ex = await("兑换");
		edit(ex, 0).setText("12345");
		touch(ex, "兑换");
		touch(await("您兑换失败"), "确定");
		assertEquals("3:兑换失败", result());
		assertEquals("12345", server.last("redeem").get("code"));
	}

	@Test
	public void registerByPhoneWithVerifyCode() throws Exception {
		Dialog chooser = chooser();
		touch(chooser, "完善资料");
		Dialog pm = await("获取验证码");
		edit(pm, 0).setText("13099998888");
		touch(pm, "获取验证码");
		waitFor("verify code", () -> toast("验证码已发送到13099998888"));
		// The code the server issued for this number.
		String code = server.codeFor("13099998888");
		edit(pm, 1).setText(code.equals("111111") ? "222222" : "111111");
		edit(pm, 2).setText("abc12345");
		edit(pm, 3).setText("abc12345");
		// Kept to prove, with assertSame, that a refused registration sends no login.
		Map<String, String> login = server.last("login");
		touch(pm, "提交");
		waitFor("refusal", () -> toast("注册失败！"));
		assertSame(login, server.last("login"));
		edit(pm, 1).setText(code);
		touch(pm, "提交");
		waitFor("login", () -> toast("登录成功！"));
		assertEquals(code, server.last("register").get("verifycode"));
		assertEquals("13099998888", server.last("login").get("handphone"));
		// The password is sent as its MD5, not as typed.
		assertEquals(PhoneInfoTools.Md5("abc12345"), server.last("login").get("password"));
		// After login the chooser shows the account.
		waitFor("account", () -> texts(chooser).contains("[当前账户：13099998888]"));
	}

	@Test
	public void unreachableServerEndsEachRequest() throws Exception {
		// MultimodeConfig is static, so finally restores the server even if an assertion fails.
		try {
			server.bindImsi(IMSI, PHONE);
			pay(true, false);
			touch(latest(), "确认话费支付");
			unreachable();
			smsSent(); // the phone query follows the auth SMS
			assertEquals("3:获取数据失败", result());
			// Restored before the next payment, so only the step under test hits the dead address.
			MultimodeConfig.setServer(server.url());
			pay(true, true);
			find(latest(), "兑换码").performClick();
			Dialog ex = await("兑换");
			edit(ex, 0).setText("12345");
			unreachable();
			touch(ex, "兑换");
			touch(await("您兑换失败"), "确定");
			assertEquals("3:兑换失败", result());
			MultimodeConfig.setServer(server.url());
			Dialog chooser = chooser();
			touch(chooser, "完善资料");
			Dialog pm = await("获取验证码");
			edit(pm, 0).setText("13099996666");
			touch(pm, "获取验证码");
			waitFor("verify code", () -> toast("验证码已发送到13099996666"));
			edit(pm, 1).setText(server.codeFor("13099996666"));
			edit(pm, 2).setText("abc12345");
			edit(pm, 3).setText("abc12345");
			unreachable();
			touch(pm, "提交");
			waitFor("failure", () -> toast("注册失败！"));
			pm.dismiss();
			touch(chooser, "登录");
			Dialog login = await("获取密码");
			// The login is tried against the dead address too.
			edit(login, 0).setText(PHONE);
			edit(login, 1).setText("secret1");
			touch(login, "登录");
			waitFor("login failure", () -> toast("登录失败!"));
			assertTrue(find(chooser, "登录").isEnabled()); // the user can try again
			touch(chooser, "充值卡");
			Dialog money = await("请选择充值卡面额(元)：");
			touch(money, "50");
			find(money, "下一步").performClick();
			Dialog card = await("确认充值");
			touch(card, "联通充值卡");
			edit(card, 0).setText("1234567890");
			edit(card, 1).setText("987654");
			touch(card, "确认充值");
			assertEquals("3:请求服务器失败", result());
		} finally {
			MultimodeConfig.setServer(server.url());
		}
	}

	static void unreachable() {
		MultimodeConfig.setServer("http://127.0.0.1:1"); // nothing listens there
	}

	@Test
	public void helpAndExitDialogsOpenAndClose() throws Exception {
		Dialog chooser = chooser();
		touch(chooser, "帮助");
		Dialog help = await("1.话费支付的金额将计入您的手机账单");
		// The help dialog's buttons in layout order; the first is in the title bar.
		List<View> buttons = new ArrayList<View>();
		for (View v : views(help))
			if (v instanceof Button)
				buttons.add(v);
		touch(buttons.get(0)); // the close button of the title bar
		assertFalse(help.isShowing());
		touch(chooser, "帮助");
		help = await("1.话费支付的金额将计入您的手机账单");
		find(help, "返回").performClick(); // the button under the text
		assertFalse(help.isShowing());
		// The exit button on the test screen shows a confirm dialog.
		screenButton("退出").performClick();
		idle();
		Dialog exit = await("确定要退出吗？更多精彩游戏尽在沃商店");
		touch(exit, "取消");
		assertFalse(exit.isShowing());
		assertFalse(act.isFinishing());
		screenButton("退出").performClick();
		idle();
		touch(latest(), "退出");
		assertTrue(act.isFinishing());
	}

	@Test
	public void testScreenButtonsStartPayments() throws Exception {
		// Each button must start a payment whose newest dialog states the price.
		String[] pays = { "话费或短信支付", "只用话费支付", "只用短信支付", "不用话费与短信", "只有话费的计费点", "只有其他支付的计费点", "1元话费或短信",
				"1元短信", "测试计费点", "测试计费点40元", "占位计费点", "占位计费点2", "占位计费点3" };
		for (String p : pays) {
			Dialog before = latest();
			screenButton(p).performClick();
			idle();
			// assertNotSame proves each click opened a new dialog, not the one before.
			assertNotSame(p, before, latest());
			assertTrue(p, texts(latest()).contains("共需花费人民币"));
		}
		assertTrue(texts(latest()).contains("『金币40』"));
		// The first button with no text in the last dialog; touching it cancels the payment.
		for (View v : views(latest()))
			if (v instanceof Button && ((Button) v).getText().length() == 0) {
				touch(v);
				break;
			}
		assertTrue(toast("用户取消支付"));
	}

	@Test
	public void emptyFieldsAndRefusalsShowMessages() throws Exception {
		pay(true, true); // the redeem link shows with SMS pay
		find(latest(), "兑换码").performClick();
		Dialog ex = await("兑换");
		// Kept to prove, with assertSame, that an empty code sends nothing.
		Map<String, String> redeem = server.last("redeem");
		touch(ex, "兑换");
		assertTrue(toast("请输入兑换码"));
		assertSame(redeem, server.last("redeem"));
		ex.dismiss();
		Dialog chooser = chooser();
		touch(chooser, "完善资料");
		Dialog pm = await("获取验证码");
		touch(pm, "获取验证码");
		// An empty number is refused before any request.
		assertTrue(toast("手机号码不正确!"));
		edit(pm, 0).setText("13099997777");
		touch(pm, "获取验证码");
		waitFor("verify code", () -> toast("验证码已发送到13099997777"));
		Map<String, String> register = server.last("register");
		touch(pm, "提交");
		assertTrue(toast("验证码不能为空!"));
		assertSame(register, server.last("register"));
		pm.dismiss();
		touch(chooser, "登录");
		Dialog login = await("获取密码");
		touch(login, "登录");
		assertTrue(toast("请输入手机号"));
		// The server now has the user, with the password stored as MD5.
		server.addUser(PHONE, PhoneInfoTools.Md5("secret1"));
		edit(login, 0).setText(PHONE);
		edit(login, 1).setText("secret2");
		touch(login, "登录");
		waitFor("refusal", () -> toast("登录失败!"));
		// The wrong password reaches the server as its MD5.
		assertEquals(PhoneInfoTools.Md5("secret2"), server.last("login").get("password"));
		edit(login, 1).setText("secret1");
		touch(login, "登录");
		waitFor("login", () -> toast("登录成功！"));
	}
}
