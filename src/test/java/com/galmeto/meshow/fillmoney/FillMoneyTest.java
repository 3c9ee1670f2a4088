package com.galmeto.meshow.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;
import com.galmeto.meshow.KKLive;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.room.videoplayer.PlayerEngine;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.stub.LiveServer;
import com.galmeto.stub.UserFunctions;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.ralvifen.mala.AppTest;
import com.ralvifen.stub.StubServers;
import com.teltavik.stub.PayServer;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.unipay_sdk.UniPay;
import com.teltavik.unipay_sdk.UniPayTest;
import com.unionpay.uppay.PayActivity;

/** Top up: each payment method runs to its billing stand-in, is answered unpaid, and the live balance stays. */
public class FillMoneyTest extends AppTest {
	static final String UID = "k15-payer", IMSI = "460011234567890", PHONE = "13012345678";
	/**
	 * The starting balance, restored before every test, so that a top-up in one test cannot change
	 * the balance the next test expects.
	 */
	static final long COINS = 300;
	/**
	 * Holds the stub instance the user was created on; when StubServers.live becomes a different
	 * instance, the user is created again on it.
	 */
	static LiveServer live;
	static PayServer payServer;
	static int userId;
	/**
	 * Every controller built by open(); close() destroys them so that screens from one test do not
	 * receive another test's messages.
	 */
	final List<ActivityController<?>> opened = new ArrayList<>();

	/** the live session logs in as a room entry does (KKlive's init, HttpService login by the open-platform uid), with COINS coins */
	@Before
	public void login() throws Exception {
		// Creates the payer only once per stub server instance, so tests that share a server keep
		// using one user id.
		if (live != StubServers.live) {
			live = StubServers.live;
			userId = live.addUser(PlayerEngine.EncodeUserNameAndPassword("uuid=" + UID), "充值者", 1);
		}
		payServer = StubServers.pay;
		live.user(userId).money = COINS;
		KKLive.init(RuntimeEnvironment.getApplication());
		MeshowUtils.setAppContext(RuntimeEnvironment.getApplication());
		// The 17 here is the same number open() passes as PaymentMethods.roomid and that the card
		// test expects as referrerId.
		HttpService.getInstance().requestLogin(17, UID);
		// Waits until the session reports COINS, so no test starts before the login answer has
		// arrived.
		assertTrue(waitFor(() -> UserSession.getInstance().getMoney() == COINS, 10000));
	}

	/** screens left open would answer the next test's messages */
	@After
	public void close() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
	}

	<T extends Activity> T open(Class<T> cls, Intent intent) {
		// Sets the component on the given intent, so callers may pass an intent without a target;
		// setup() runs the activity's lifecycle up to resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
		opened.add(c);
		return c.get();
	}

	<T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent().putExtra("PaymentMethods.roomid", 17));
	}

	/** the user's latest order of this mode at the live stand-in */
	static UserFunctions.Order order(String mode) {
		// Scans all orders and keeps overwriting the match, so it returns the last order of this
		// user and mode, or null if there is none.
		UserFunctions.Order last = null;
		for (UserFunctions.Order o : live.userFunctions.orders())
			if (o.userId == userId && o.mode.equals(mode))
				last = o;
		return last;
	}

	/** an order of this mode and amount was asked for, left unpaid, and the balance stayed */
	static UserFunctions.Order unpaid(String mode, int fen) {
		UserFunctions.Order o = order(mode);
		assertNotNull(o);
		assertEquals(fen, o.fen);
		assertFalse(o.paid);
		assertEquals(COINS, live.user(userId).money);
		// Checks the balance on both sides, because a screen could change the session's balance
		// without the server's changing, or the reverse.
		assertEquals(COINS, UserSession.getInstance().getMoney());
		return o;
	}

	static void pick(Activity a, int grid, int position) {
		GridView g = (GridView) a.findViewById(grid);
		// Clicks the grid item at this position, passing the position again as the item id.
		g.performItemClick(g.getChildAt(position), position, position);
	}

	/** the not-paid answer came back: no success, the screen stays for another try */
	static void notPaid(Activity a) {
		// The absence of a success toast, together with an unfinished screen, is how "answered
		// unpaid" is recognised.
		assertFalse(toastShown("充值成功"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void methodsOpenEachChannelWithRoomAndCloseOnlyOnPaid() throws Exception {
		PaymentMethods m = open(PaymentMethods.class);
		// On the default SIM the Unicom button stays hidden.
		assertEquals(View.GONE, m.findViewById(R.id.unicompay_btn).getVisibility());
		String[] labels = { "充值卡充值", "支付宝充值", "银联充值", "易联充值" };
		Class<?>[] screens = { FillMoney.class, AlipayActivity.class, PaymentUnionPay.class, PayecoActivity.class };
		// The channel buttons are siblings of the Unicom button; the loop reads children from
		// index 1, so child 0 is not checked.
		ViewGroup buttons = (ViewGroup) m.findViewById(R.id.unicompay_btn).getParent();
		for (int i = 0; i < labels.length; i++) {
			Button b = (Button) buttons.getChildAt(i + 1);
			assertEquals(labels[i], b.getText().toString());
			b.performClick();
			Intent started = shadowOf(m).getNextStartedActivityForResult().intent;
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Each channel screen is started for a result and receives the chooser's room id
			// unchanged.
			assertEquals(17, started.getIntExtra("PaymentMethods.roomid", 0));
		}
		// a cancelled channel leaves the chooser open, a paid one closes it
		shadowOf(m).receiveResult(new Intent(m, FillMoney.class), Activity.RESULT_CANCELED, null);
		assertFalse(m.isFinishing());
		shadowOf(m).receiveResult(new Intent(m, FillMoney.class), Activity.RESULT_OK, null);
		assertTrue(m.isFinishing());
		// the Unicom button shows on a Unicom SIM only
		shadowOf((TelephonyManager) m.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		assertEquals(View.VISIBLE, open(PaymentMethods.class).findViewById(R.id.unicompay_btn).getVisibility());
	}

	@Test
	public void carrierCardIsRefusedAndBalanceStays() throws Exception {
		FillMoney f = open(FillMoney.class);
		// Waits for the offer text, which arrives after the amounts have loaded.
		assertTrue(waitFor(() -> text(f, R.id.fill_preferential).contains("多送"), 10000));
		assertEquals("300" + "金币", text(f, R.id.left_money));
		// the carrier decides the amounts: China Unicom offers 20..500
		DrawDownView carrier = (DrawDownView) f.findViewById(R.id.set_card_type);
		((View) carrier.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView carriers = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Item 1 of the carrier popup is China Unicom, whose amount grid has 6 entries; item 0 of
		// that grid gives payMoney 20 and payType 1.
		carriers.performItemClick(carriers.getChildAt(1), 1, 1);
		assertEquals("中国联通", carrier.getText().toString());
		GridView grid = (GridView) f.findViewById(R.id.set_money_number_fillmoney);
		assertEquals(6, grid.getAdapter().getCount());
		pick(f, R.id.set_money_number_fillmoney, 0);
		click(f, R.id.right_bt);
		Intent toCard = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals(20, toCard.getIntExtra("payMoney", 0));
		assertEquals(1, toCard.getIntExtra("payType", -1));
		FillMoney2 f2 = open(FillMoney2.class, toCard);
		((TextView) f2.findViewById(R.id.card_account_edit)).setText("1234567890123");
		((TextView) f2.findViewById(R.id.card_account_pwd)).setText("654321");
		click(f2, R.id.right_bt);
		Intent confirm = shadowOf(f2).getNextStartedActivityForResult().intent;
		assertEquals("1234567890123", confirm.getStringExtra("cardAccount"));
		assertEquals(20, confirm.getIntExtra("cardMoney", 0));
		FillMoney3 f3 = open(FillMoney3.class, confirm);
		assertEquals("中国联通", text(f3, R.id.account_from));
		click(f3, R.id.right_bt);
		assertTrue(waitFor(() -> toastShown("卡号或密码错误"), 10000));
		unpaid("card", 2000);
		// Checks the raw request body, to prove that the typed card number and password and
		// referrer 17 were sent to the server.
		assertTrue(live.received().stream().anyMatch(r -> r.contains("\"cardCode\":\"1234567890123\"") && r.contains("\"cardPwd\":\"654321\"") && r.contains("\"referrerId\":17")));
		notPaid(f3);
	}

	@Test
	public void emptyAmountAndCardFieldsShowTheCodesMessages() throws Exception {
		// The number of orders before the test; at the end it must be unchanged, which shows that
		// no empty input created an order.
		int orders = live.userFunctions.orders().size();
		FillMoney f = open(FillMoney.class);
		click(f, R.id.right_bt);
		assertTrue(toastShown("请选择充值金额"));
		assertNull(shadowOf(f).getNextStartedActivity());
		// FillMoney2 is opened with a hand-built intent, so the card screens can be checked
		// without choosing an amount first.
		Intent toCard = new Intent().putExtra("payMoney", 50).putExtra("payType", 0);
		FillMoney2 f2 = open(FillMoney2.class, toCard);
		click(f2, R.id.right_bt);
		assertTrue(toastShown("请输入卡号"));
		((TextView) f2.findViewById(R.id.card_account_edit)).setText("1234567890123");
		click(f2, R.id.right_bt);
		assertTrue(toastShown("请输入密码"));
		assertNull(shadowOf(f2).getNextStartedActivity());
		// the card number is kept for the next visit
		opened.remove(opened.size() - 1).pause().stop().destroy();
		assertEquals("1234567890123", text(open(FillMoney2.class, toCard), R.id.card_account_edit));
		// Alipay, UnionPay and Payeco: no amount, no order
		for (Class<? extends Activity> cls : List.of(AlipayActivity.class, PaymentUnionPay.class, PayecoActivity.class)) {
			// Installs the plugins before each screen, so the plugin check passes and only the
			// missing amount is reported.
			installPlugins();
			// Clears earlier toasts, so that toastShown matches only the toast from this screen;
			// the class name labels the assertion when it fails.
			ShadowToast.reset();
			click(open(cls), R.id.right_bt);
			assertTrue(cls.getSimpleName(), toastShown("请输入充值金额"));
		}
		ChinaUnicomPay u = open(ChinaUnicomPay.class);
		click(u, R.id.right_bt);
		assertTrue(toastShown("请输入充值金额"));
		assertEquals(orders, live.userFunctions.orders().size());
	}

	/**
	 * Registers the Alipay and UnionPay packages with the package manager, with version codes 1
	 * and 33, so the screens' plugin checks find them.
	 */
	static void installPlugins() {
		for (String[] p : new String[][] { { "com.alipay.android.app", "1" }, { "com.unionpay.uppay", "33" } }) {
			PackageInfo info = new PackageInfo();
			info.packageName = p[0];
			info.versionCode = Integer.parseInt(p[1]);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
	}

	@Test
	public void alipayServiceAnswersCancelled() throws Exception {
		// without the Alipay app the plugin check fails and no order is asked
		int orders = live.userFunctions.orders().size();
		AlipayActivity none = open(AlipayActivity.class);
		pick(none, R.id.set_money_number_pay, 0);
		click(none, R.id.right_bt);
		// Without the package, the screen shows a second toast, and that latest toast must be the
		// plugin-check failure.
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2, 10000));
		assertEquals("检查支付宝插件失败", ShadowToast.getTextOfLatestToast());
		assertEquals(orders, live.userFunctions.orders().size());
		installPlugins();
		Application app = RuntimeEnvironment.getApplication();
		// Maps the IAlixPay bind intent to an in-process AlixPayService, so the activity's
		// bindService reaches the stub, which records the order strings.
		Intent bind = new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.alipay.android.app", AlixPayService.class.getName()),
				Robolectric.setupService(AlixPayService.class).onBind(bind));
		AlixPayService.orders.clear();
		AlipayActivity a = open(AlipayActivity.class);
		pick(a, R.id.set_money_number_pay, 2);
		// Item 2 fills the custom amount field with "50", which becomes a 5000-fen order.
		assertEquals("50", text(a, R.id.custom_pay_edit));
		click(a, R.id.right_bt);
		// The stub service answers with code 6001, and the activity logs it under its TAG before
		// handling it as not paid.
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag(AlipayActivity.TAG).stream().anyMatch(l -> l.msg.equals("errorCode=6001")), 10000));
		UserFunctions.Order o = unpaid("alipay", 5000);
		// The order string passed to the service carries the server order id as out_trade_no,
		// which ties the two sides together.
		assertTrue(AlixPayService.orders.get(0).contains("out_trade_no=\"" + o.id + "\""));
		notPaid(a);
	}

	@Test
	public void failedPluginDownloadClosesItsProgress() throws Exception {
		// the update check offers the plugin, and its download is not there
		AlipayActivity a = open(AlipayActivity.class);
		AlipayPluginUpdater updater = new AlipayPluginUpdater(a);
		updater.showUpdateDialog(a, live.base() + "/file/no-such-plugin.apk", false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> toastShown("下载支付宝插件失败"), 10000));
		// After the failure toast, the updater's progress dialog must be closed.
		assertFalse(updater.progressDialog.isShowing());
	}

	@Test
	public void unionPayNeedsItsPluginAndAnswersCancel() throws Exception {
		int orders = live.userFunctions.orders().size();
		PaymentUnionPay p = open(PaymentUnionPay.class);
		pick(p, R.id.set_money_number, 1);
		click(p, R.id.right_bt);
		// Without the package, the screen shows a dialog asking to install the plugin and creates
		// no order.
		assertTrue(dialogText().contains("[需要安装银联支付插件]"));
		assertEquals(orders, live.userFunctions.orders().size());
		installPlugins();
		click(p, R.id.right_bt);
		Intent plugin = nextStarted(p, 10000);
		// The plugin activity is built from the started intent, and its result is handed back to
		// the screen by hand.
		PayActivity answer = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
		shadowOf(p).receiveResult(plugin, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		// The plugin gets the server order id with a "TN" prefix; item 1 of the grid is a 2000-fen
		// order.
		assertEquals("TN" + unpaid("unionpay", 2000).id, plugin.getStringExtra("tn"));
		notPaid(p);
	}

	@Test
	public void pluginSuccessCountsOnlyWhenTheServerBalanceRises() throws Exception {
		installPlugins();
		PaymentUnionPay p = open(PaymentUnionPay.class);
		pick(p, R.id.set_money_number, 0);
		click(p, R.id.right_bt);
		Intent plugin = nextStarted(p, 10000);
		// the plugin says success, but the order is still unpaid at the server
		shadowOf(p).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		assertTrue(waitFor(() -> dialogText().contains("[重新查询]"), 10000));
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		UserFunctions.Order o = unpaid("unionpay", 1000);
		// once the test pays the order, the re-query shows the higher balance
		live.userFunctions.pay(o.id);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> toastShown("充值成功"), 10000));
		assertEquals(COINS + 1000, UserSession.getInstance().getMoney());
		// Only after a confirmed rise does the screen return RESULT_OK and finish.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
	}

	@Test
	public void payecoPluginBroadcastsUnpaid() throws Exception {
		PayecoActivity p = open(PayecoActivity.class);
		pick(p, R.id.set_money_number_payeco, 0);
		click(p, R.id.right_bt);
		Intent plugin = nextStarted(p, 10000);
		// Building the Payeco loading activity from the started intent is enough for the plugin to
		// answer "用户未支付".
		Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).setup();
		assertTrue(waitFor(() -> toastShown("用户未支付"), 10000));
		// The plugin's XML request carries the server order id in its orderId element; item 0 of
		// the grid is a 1000-fen order.
		assertTrue(plugin.getStringExtra("upPay.Req").contains("<orderId>" + unpaid("payeco", 1000).id + "</orderId>"));
		notPaid(p);
	}

	@Test
	public void chinaUnicomSdkCallbackComesBackNotPaid() throws Exception {
		payServer.bindImsi(IMSI, PHONE);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		// UniPay and MultimodeConfig hold state across tests, so it is reset here before the flow
		// starts.
		UniPay.getInstance().setUsertype(2);
		UniPay.getInstance().setLoginRsp(null);
		UniPay.getInstance().setOtherPay(false);
		MultimodeConfig.setHandphone("");
		MultimodeConfig.setPhone("");
		ChinaUnicomPay u = open(ChinaUnicomPay.class);
		pick(u, R.id.set_money_number_chinau, 3);
		click(u, R.id.right_bt);
		assertTrue(waitFor(() -> dialogText().contains("确认话费支付"), 10000));
		UniPayTest.touch(ShadowDialog.getLatestDialog(), "确认话费支付");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertTrue(waitFor(() -> sms.getLastSentTextMessageParams() != null, 10000));
		// Fires the SMS sent intent with RESULT_OK, as if the message had gone out, so the SDK
		// continues to show the number.
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		assertTrue(waitFor(() -> dialogText().contains("您的手机号码:" + PHONE), 10000));
		// The button label is matched exactly, including its surrounding spaces.
		UniPayTest.find(ShadowDialog.getLatestDialog(), "  确定  ").performClick();
		assertTrue(waitFor(() -> dialogText().contains("返回应用"), 10000));
		UniPayTest.touch(ShadowDialog.getLatestDialog(), "返回应用");
		assertTrue(waitFor(() -> toastShown("返回游戏"), 10000));
		assertEquals(unpaid("unicom", 1000).id, payServer.last("/vac").get("orderid"));
		notPaid(u);
	}

	/** the shown texts of the latest dialog, each in [] */
	static String dialogText() {
		// Returns an empty string when no dialog is showing, so callers' contains checks simply
		// fail instead of throwing.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? UniPayTest.texts(d) : "";
	}
}
