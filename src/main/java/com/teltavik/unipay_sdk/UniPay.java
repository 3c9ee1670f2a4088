/*
 * Drives one payment at a time through a single shared instance. init stores the app info, IMSI
 * and error-message database; pay stores the activity, billing item and callback, then shows a
 * landscape or portrait confirm dialog. The static helpers are called by listener and runnable
 * classes in the same package, which pass the instance in and use the get/set accessors to share
 * state such as the latest responses, timers and request parameters. Network calls go through
 * AsyncMultimode and complete on worker threads, so UI work is posted with ui onto the stored
 * activity. Results reach the caller through report, which dismisses the progress dialog and calls
 * PayResult.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Base64;

import com.teltavik.Alipay.MobileSecurePayHelper;
import com.teltavik.Alipay.PartnerConfig;
import com.teltavik.beans.CheckPayReg;
import com.teltavik.beans.GameBaseBean;
import com.teltavik.beans.LoginRsp;
import com.teltavik.beans.PayValueBean;
import com.teltavik.beans.PayviaVACRsp;
import com.teltavik.beans.UniPay3rdRsp;
import com.teltavik.crypt.CryptUtil;
import com.teltavik.dialog.CuccExitPortraitDialog;
import com.teltavik.dialog.ExceedDialog;
import com.teltavik.dialog.PExceedDialog;
import com.teltavik.dialog.PUnipayEnsureOneDialog;
import com.teltavik.dialog.UniPayEnSureDialog;
import com.teltavik.errormsg.ErrorMsgDB;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.net.HttpNet;
import com.teltavik.net.Parameters;
import com.teltavik.tools.CheckRedeemRsp;
import com.teltavik.tools.DensityUtil;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;
import com.teltavik.wostore.tabledata.DataAdapter;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 联通统一支付SDK的入口：init 记下应用信息，pay 弹出支付确认框，
 * 各种支付方式的结果都经 UniPayCallBack.PayResult 返回。
 */
public class UniPay {

	/**
	 * Receives one of the PAY_ codes below along with a display message.
	 */
	public interface UniPayCallBack {
		public void PayResult(int code, String msg);
	}

	/** PayResult 的结果码 */
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_SUBMITTED = 2;
	public static final int PAY_FAIL = 3;
	public static final int PAY_OTHER = 6;

	/**
	 * SmsAuthHolder treats a broadcast with this action as the auth SMS result, and any other
	 * action as a payment SMS result.
	 */
	static final String ACTION_AUTH = "com.teltavik.sms_auth";
	// 首次使用的鉴权短信(0.1元)发往的号码
	static final String AUTH_NUMBER = "10655198000";

	/**
	 * Created once at class load. pay and init overwrite the shared fields, so a second payment
	 * started mid-flow replaces the first one's context, item and callback.
	 */
	private static UniPay instance = new UniPay();
	/**
	 * Sent by startExchange through String.valueOf, e.g. 1234 becomes the parameter code=1234.
	 */
	public static int echangeCode;
	// 0、1 为已登录的用户，其他为未登录
	public int usertype = 2;

	private Context context;
	private GameBaseBean appInfo;
	private PayValueBean payValue;
	private UniPayCallBack callback;
	/**
	 * Both default to true, so the phone-bill button is shown until setPaySelected(false, false)
	 * is called.
	 */
	private boolean vacSelected = true;
	private boolean smsSelected = true;
	private boolean cpOtherPay;
	private boolean otherPay;
	/**
	 * True when authentication starts without VAC support; clearPayState resets it.
	 */
	private boolean verifyMode;
	private boolean exchanging;
	private String checkPayFlag;
	private String payPrice;
	private String orderId;
	private LoginRsp loginRsp;
	/**
	 * Built lazily on the UI thread and nulled on dismiss, so the next show binds a new dialog to
	 * the current context.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Runs for 60 seconds during authentication; clearPayState cancels it.
	 */
	private AuthCountDownTimer countDownTimer;
	/**
	 * Timeout for the SMS sent-result broadcast; SmsAuthHolder cancels it when the result arrives.
	 */
	private CountDownTimer timer;
	private BroadcastReceiver receiver;
	private UniPay3rdRsp thirdRsp;
	private PayviaVACRsp vacRsp;
	private CheckRedeemRsp redeemRsp;
	private CheckPayReg checkPayReg;
	private Parameters vacParams;
	private ErrorMsgDB errorMsgDb;
	private AsyncMultimode asyncMultimode = new AsyncMultimode(new HttpNet());
	/**
	 * Bound to the main looper, so its messages are handled on the UI thread whichever thread
	 * sends them.
	 */
	private Handler payHandler;

	public static UniPay getInstance() {
		return instance;
	}

	public void init(Context context, GameBaseBean appInfo) {
		this.context = context;
		this.appInfo = appInfo;
		// Stores the screen density in DensityUtil's static scale; the instance itself is not
		// kept.
		new DensityUtil(context);
		MultimodeConfig.setImsi(PhoneInfoTools.getIMSI(context));
		// Opened with the application context, so the helper does not hold the activity passed in.
		errorMsgDb = new ErrorMsgDB(context.getApplicationContext());
		payHandler = new AlipayResultHandler(this, Looper.getMainLooper());
	}

	/** 弹出支付确认框(横屏、竖屏各一种)，话费与短信都不用时不显示话费支付按钮；context 须是 Activity */
	public void pay(Context context, PayValueBean payValue, UniPayCallBack callback) {
		this.context = context;
		this.payValue = payValue;
		this.callback = callback;
		// The IMSI is re-read on each payment, so a SIM change since init is seen by
		// isSupportVacPay and checkStatus.
		MultimodeConfig.setImsi(PhoneInfoTools.getIMSI(context));
		// Money is divided by 100 as a double, e.g. 1000 gives "10.0" and 100 gives "1.0".
		String price = String.valueOf(payValue.getMoney() / 100.0);
		// Only an explicitly requested landscape orientation picks the landscape dialog; any other
		// value, including unspecified, shows the portrait one. The last argument is true only
		// when both phone-bill and SMS payment are deselected.
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			new UniPayEnSureDialog(context, payValue.getProps(), payValue.getVac_mode(), price, appInfo.getTelephone(),
					!(vacSelected || smsSelected), new UniPayConfirmListener(this)).show();
		else
			new PUnipayEnsureOneDialog(context, payValue.getProps(), payValue.getVac_mode(), price, appInfo.getTelephone(),
					!(vacSelected || smsSelected), new PayConfirmListener(this)).show();
	}

	/** 退出确认；activity 实现了退出监听时通知它 */
	public void exit(Activity activity) {
		// An activity that is not a listener gets a dialog with a null listener.
		new CuccExitPortraitDialog(activity, activity instanceof CuccExitPortraitDialog.ExitListener
				? (CuccExitPortraitDialog.ExitListener) activity : null).show();
	}

	/** 选择服务器：地址以 http 开头时改用该地址 */
	public void selectedsrv(Activity activity, String server, String address) {
		// Logged before the address check, so a selection is logged even when the address is
		// ignored.
		LogUtils.writeLog_pay(activity, "", "0", "选择服务器" + server, "true");
		// Any address starting with http, https included, replaces all four server URLs.
		if (address.startsWith("http"))
			MultimodeConfig.setServer(address);
	}

	/** vacPay 话费(VAC)支付，smsPay 短信支付 */
	public void setPaySelected(boolean vacPay, boolean smsPay) {
		vacSelected = vacPay;
		smsSelected = smsPay;
	}

	public void setCpOtherPay(boolean cpOtherPay) {
		this.cpOtherPay = cpOtherPay;
	}

	public boolean isCpOtherPay() {
		return cpOtherPay;
	}

	public void setOtherPay(boolean otherPay) {
		this.otherPay = otherPay;
	}

	public boolean isOtherPay() {
		return otherPay;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public void setLoginRsp(LoginRsp loginRsp) {
		this.loginRsp = loginRsp;
	}

	public boolean isSupportVacPay() {
		// Needs the selection flag and a Unicom IMSI prefix from the last init or pay.
		return vacSelected && PhoneInfoTools.isUnicomCard(MultimodeConfig.getImsi());
	}

	public boolean isSupportSms() {
		return smsSelected && PhoneInfoTools.isUnicomCard(MultimodeConfig.getImsi());
	}

	public boolean isSupportOtherPay() {
		return PhoneInfoTools.isNetAvailable(context);
	}

	public boolean isVacCode() {
		// Null or empty codes give false.
		return payValue.getVacCode() != null && payValue.getVacCode().length() > 0;
	}

	public boolean isCustomerCode() {
		return payValue.getCustomerCode() != null && payValue.getCustomerCode().length() > 0;
	}

	public boolean isVacMonth(String vacMode) {
		// Only the strings "0" and "1" match; null gives false.
		return "0".equals(vacMode) || "1".equals(vacMode);
	}

	/** 网络可用且有SIM卡 */
	public boolean checkStatus() {
		// An empty IMSI, which getIMSI returns when no SIM is readable, fails the check.
		return PhoneInfoTools.isNetAvailable(context) && MultimodeConfig.getImsi().length() > 0;
	}

	public void showProgressDialog(final String msg) {
		// Posted to the UI thread so it can be called from any thread; an existing dialog is
		// reused and only its message changes.
		ui(this, new Runnable() {
			public void run() {
				if (progressDialog == null)
					progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		});
	}

	public void DismissProgressDialog() {
		ui(this, new Runnable() {
			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();
				// Cleared even when already null, so showProgressDialog always builds a fresh
				// dialog next time.
				progressDialog = null;
			}
		});
	}

	/** 表格响应，解析不了时返回null */
	public DataAdapter getDataFromInputStream(InputStream is) {
		try {
			// Any exception from parsing gives null, so callers must check for it.
			return new DataAdapter(is);
		} catch (Exception e) {
			return null;
		}
	}

	/** 其他支付方式：先检查支付名单 */
	public void otherPayChoice() {
		Parameters params = new Parameters();
		params.add("serviceid", "checkPayReg");
		// Sent with the IMSI and login-number headers; CheckPayRegListener handles the reply.
		asyncMultimode.requestWithHead(MultimodeConfig.CLIENT_URL, "GET", params, new CheckPayRegListener(this));
	}

	/**
	 * Requires context to be an Activity. runOnUiThread runs the task at once when already on the
	 * UI thread and posts it otherwise.
	 */
	private static void ui(UniPay p, Runnable r) {
		((Activity) p.context).runOnUiThread(r);
	}

	/** 结束本次支付：关掉进度框并回调 */
	private static void report(UniPay p, int code, String msg) {
		// The progress dialog is dismissed even when there is no callback, as before the first
		// pay.
		p.DismissProgressDialog();
		if (p.callback != null)
			p.callback.PayResult(code, msg);
	}

	static void payFail(UniPay p, String msg) {
		report(p, PAY_FAIL, msg);
	}

	static void showSuccess(UniPay p, String msg) {
		report(p, PAY_SUCCESS, msg);
	}

	static void paySuccess(UniPay p) {
		showSuccess(p, "支付成功");
	}

	static void showPaySubmitted(UniPay p, String msg) {
		report(p, PAY_SUBMITTED, msg);
	}

	static void finishPay(UniPay p) {
		// Reported as PAY_SUBMITTED rather than as a failure, because the outcome is not known.
		showPaySubmitted(p, "未知支付结果");
	}

	static void showExchangeMessage(UniPay p, String msg) {
		// Redeem results share PAY_SUCCESS with normal payments; only the message differs.
		report(p, PAY_SUCCESS, msg);
	}

	/** 合作方自己的其他支付 */
	static void otherPay(UniPay p) {
		report(p, PAY_OTHER, "其他第三方支付");
	}

	static void handlePayException(UniPay p) {
		ui(p, new PayFailRunnable(p));
	}

	/** 一次支付的公共参数 */
	private static Parameters orderParams(UniPay p, String serviceid) {
		// Parameters keep this order in the query, with serviceid first and any caller additions
		// after callbackurl. Both init and pay must have run, since appInfo and payValue are read
		// here.
		Parameters params = new Parameters();
		params.add("serviceid", serviceid);
		params.add("appid", p.appInfo.getAppId());
		params.add("cpid", p.appInfo.getCpId());
		params.add("vaccode", p.payValue.getVacCode());
		params.add("customercode", p.payValue.getCustomerCode());
		params.add("orderid", p.payValue.getOrderId());
		params.add("money", String.valueOf(p.payValue.getMoney()));
		params.add("props", p.payValue.getProps());
		params.add("callbackurl", MultimodeConfig.getCallbackUrl());
		return params;
	}

	/** 话费支付：首次使用先发鉴权短信，再查询本机号码 */
	static void authenticate(UniPay p) {
		// Without network or a SIM, a toast is posted and the payment fails at once.
		if (!p.checkStatus()) {
			ui(p, new InsertCardToastTask(p));
			payFail(p, "手机网络或者配置错误");
			return;
		}
		p.verifyMode = !p.isSupportVacPay();
		// Counts down 60 seconds in 1-second ticks while authentication is under way.
		p.countDownTimer = new AuthCountDownTimer(p, 60000, 1000);
		p.countDownTimer.start();
		// An encrypted value stored under i in vacmsg. When it decrypts to the current IMSI, the
		// SIM counts as authenticated and the auth SMS is skipped; otherwise YZ plus the IMSI is
		// sent to AUTH_NUMBER.
		String i = p.context.getSharedPreferences("vacmsg", Context.MODE_PRIVATE).getString("i", "");
		if (CryptUtil.decryptBy3DesAndBase64(i, MultimodeConfig.getAuthKeyStr()).equals(MultimodeConfig.getImsi()))
			startPhoneQuery(p, "");
		else
			sendSms(p, "YZ" + MultimodeConfig.getImsi(), AUTH_NUMBER, ACTION_AUTH);
	}

	static void startPhoneQuery(UniPay p, String phone) {
		Parameters params = new Parameters();
		params.add("serviceid", "phonequery");
		params.add("phonenumber", phone);
		// Both callers here pass an empty number; PhoneQueryListener receives the reply.
		p.asyncMultimode.requestWithHead(MultimodeConfig.CLIENT_URL, "GET", params, new PhoneQueryListener(p));
	}

	/** 号码已知：VAC支付确认 */
	static void proceedPay(UniPay p) {
		p.DismissProgressDialog();
		ui(p, new ShowVacEnsureDialogTask(p));
	}

	/** 短信支付：先输入随机验证码 */
	static void onPhoneOk(final UniPay p) {
		p.DismissProgressDialog();
		ui(p, new Runnable() {
			public void run() {
				// Same orientation rule as pay: only a requested landscape orientation picks
				// ExceedDialog.
				if (((Activity) p.context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					new ExceedDialog(p.context, new ExceedResultListener(p)).show();
				else
					new PExceedDialog(p.context, new ExceedResultListener(p)).show();
			}
		});
	}

	/** 关掉验证码框后回到支付确认 */
	static void continuePay(UniPay p) {
		// Reshows the confirm dialog with the stored item and callback, so init must have run and
		// pay must have been called before.
		p.pay(p.context, p.payValue, p.callback);
	}

	static void prepareVacRequest(UniPay p) {
		p.vacParams = orderParams(p, "vac");
		// Stored for later reads through getVacParams; the phone number is the one set by an
		// earlier number query.
		p.vacParams.add("phonenumber", MultimodeConfig.getPhone());
	}

	/** 发短信，发送结果由 SmsAuthHolder 接收，超时由 ReceiverTimeoutTimer 处理 */
	static void sendSms(UniPay p, String body, String dest, String action) {
		// The receiver is registered before sending, so the sent-result broadcast cannot arrive
		// unheard.
		p.receiver = new SmsAuthHolder(p);
		p.context.registerReceiver(p.receiver, new IntentFilter(action));
		// CountDownTimer.start returns the timer itself, so the running timer is what gets stored.
		p.timer = new ReceiverTimeoutTimer(p, 60000, 1000).start();
		// Only a sent intent is given, with no delivery intent, so SmsAuthHolder learns whether
		// the SMS left the phone, not whether it arrived.
		SmsManager.getDefault().sendTextMessage(dest, null, body,
				PendingIntent.getBroadcast(p.context, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE), null);
	}

	static String buildSmsContent(UniPay p, String vacCode) {
		// Joins the code and the order id with #, e.g. code A and order B give A#B.
		return vacCode + "#" + p.payValue.getOrderId();
	}

	/** 支付短信已发出，向服务器查询支付结果 */
	static void checkSmsPay(UniPay p) {
		p.vacParams = orderParams(p, "smscheck");
		// Uses request without the headers, unlike the client-URL calls, and replaces any earlier
		// vacParams.
		p.asyncMultimode.request(MultimodeConfig.VAC_URL, "GET", p.vacParams, new VacPayRequestListener(p));
	}

	static void cancelSmsPay(UniPay p) {
		// Logged with code 12 before the failure is reported.
		LogUtils.writeLog_pay(p.context, "", "12", "用户取消支付", "true");
		payFail(p, "用户取消支付");
	}

	/** 名单内的用户用保存的号码密码登录，并进入支付方式选择 */
	static void checkPayReg(UniPay p, String mdn, String passwd) {
		// checkPayReg must already be set. The login number goes into MultimodeConfig before the
		// login request, so that request's header carries it.
		p.loginRsp = new LoginRsp(mdn, p.checkPayReg.getUsertype());
		MultimodeConfig.setHandphone(mdn);
		Parameters params = new Parameters();
		params.add("serviceid", "login");
		params.add("password", passwd);
		p.asyncMultimode.requestWithHead(MultimodeConfig.CLIENT_URL, "GET", params, new LoginRequestListener(p));
		// The choice dialog is shown at once, without waiting for the login reply that
		// LoginRequestListener handles.
		loginWithUsertype(p, p.checkPayReg.getUsertype());
	}

	static void showOtherPayChoice(UniPay p) {
		loginWithUsertype(p, p.usertype);
	}

	/** 按用户类型显示支付方式选择 */
	static void loginWithUsertype(UniPay p, int usertype) {
		p.DismissProgressDialog();
		ui(p, new OtherPayDialogRunnable(p, usertype));
	}

	static void startAlipayQuickPay(UniPay p) {
		// When the check returns false, the flow stops here without any PayResult.
		if (!new MobileSecurePayHelper(p.context, new PayCancelListener(p)).detectMobile_sp())
			return;
		p.showProgressDialog("正在获取订单号...");
		p.asyncMultimode.requestWithHead(MultimodeConfig.CLIENT_URL, "GET", orderParams(p, "alipay"), new OrderNumberListener(p));
	}

	static void startAlipayWebPay(UniPay p) {
		p.showProgressDialog("正在请求数据...");
		p.asyncMultimode.requestWithHead(MultimodeConfig.CLIENT_URL, "GET", orderParams(p, "alipayweb"), new PayUrlRequestListener(p));
	}

	static boolean hasAlipayAccount(UniPay p) {
		// Both partner and seller must be non-empty.
		return PartnerConfig.PARTNER.length() > 0 && PartnerConfig.SELLER.length() > 0;
	}

	/** 支付宝快捷支付的订单信息 */
	static String getSignContent(UniPay p) {
		// orderId and payPrice must be set beforehand. Each value is wrapped in double quotes and
		// the pairs are joined by &, e.g. partner="P"&seller="S".
		return "partner=\"" + PartnerConfig.PARTNER + "\"&seller=\"" + PartnerConfig.SELLER + "\"&out_trade_no=\"" + p.orderId
				+ "\"&subject=\"" + p.payValue.getProps() + "\"&body=\"" + p.appInfo.getGame() + "\"&total_fee=\"" + p.payPrice
				+ "\"&notify_url=\"" + PartnerConfig.getNotify_url() + "\"";
	}

	static String getSignType(UniPay p) {
		return "sign_type=\"RSA\"";
	}

	/** 用商户私钥做RSA签名，没有私钥时为空 */
	static String signParams(UniPay p, String signType, String content) {
		try {
			// Signs the UTF-8 bytes with SHA-1 RSA using a Base64 PKCS#8 private key, and returns
			// the signature as unwrapped Base64; any failure gives an empty string.
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(PartnerConfig.RSA_PRIVATE, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	static void startShenzhoufuPay(UniPay p) {
		ui(p, new ShowMoneyDialogRunnable(p));
	}

	static void payWithCard(UniPay p, String type, String no, String password, String money) {
		p.showProgressDialog("正在支付...");
		// Card fields follow the common order parameters in the query.
		Parameters params = orderParams(p, "shenzhoufu");
		params.add("cardtype", type);
		params.add("cardno", no);
		params.add("cardpwd", password);
		params.add("cardmoney", money);
		p.asyncMultimode.requestWithHead(MultimodeConfig.CLIENT_URL, "GET", params, new Pay3rdResponseListener(p));
	}

	static void startExchange(UniPay p) {
		Parameters params = orderParams(p, "redeem");
		// echangeCode must be set before this call.
		params.add("code", String.valueOf(echangeCode));
		p.asyncMultimode.requestWithHead(MultimodeConfig.CLIENT_URL, "GET", params, new RedeemCheckListener(p));
	}

	/** 重新支付前清掉上一次的状态 */
	static void clearPayState(UniPay p) {
		// The auth countdown is stopped if it exists. The stored responses and the verify flag are
		// cleared so a new attempt starts without them.
		if (p.countDownTimer != null)
			p.countDownTimer.cancel();
		p.thirdRsp = null;
		p.vacRsp = null;
		p.redeemRsp = null;
		p.verifyMode = false;
	}

	/** 号码查询的 desc 不是有效号码 */
	static boolean isBlockedDesc(String desc) {
		// Null, empty and the eleven-zero string all count as no valid number.
		return desc == null || desc.length() == 0 || desc.equals("00000000000");
	}

	static void saveVacMsg(UniPay p, Context context, String prefs, String key, String value) {
		// commit writes synchronously before returning.
		context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * The static accessors below give package classes read and write access to the private
	 * per-payment state; each one only returns or assigns its field.
	 */
	static Context getContext(UniPay p) {
		return p.context;
	}

	static GameBaseBean getAppInfo(UniPay p) {
		return p.appInfo;
	}

	static PayValueBean getPayValue(UniPay p) {
		return p.payValue;
	}

	static UniPayCallBack getPayCallback(UniPay p) {
		return p.callback;
	}

	static LoginRsp getLoginRsp(UniPay p) {
		return p.loginRsp;
	}

	static void setLoginRsp(UniPay p, LoginRsp loginRsp) {
		p.loginRsp = loginRsp;
	}

	static String getLoginType(UniPay p) {
		return String.valueOf(p.usertype);
	}

	static UniPay3rdRsp getThirdRsp(UniPay p) {
		return p.thirdRsp;
	}

	static void setThirdRsp(UniPay p, UniPay3rdRsp rsp) {
		p.thirdRsp = rsp;
	}

	static PayviaVACRsp getVacRsp(UniPay p) {
		return p.vacRsp;
	}

	static void setVacRsp(UniPay p, PayviaVACRsp rsp) {
		p.vacRsp = rsp;
	}

	static CheckRedeemRsp getRedeemRsp(UniPay p) {
		return p.redeemRsp;
	}

	static void setRedeemRsp(UniPay p, CheckRedeemRsp rsp) {
		p.redeemRsp = rsp;
	}

	static CheckPayReg getCheckPayReg(UniPay p) {
		return p.checkPayReg;
	}

	static void setCheckPayReg(UniPay p, CheckPayReg reg) {
		p.checkPayReg = reg;
	}

	static void setCheckPayFlag(UniPay p, String flag) {
		p.checkPayFlag = flag;
	}

	static void setExchanging(UniPay p, boolean exchanging) {
		p.exchanging = exchanging;
	}

	static void setPayPrice(UniPay p, String price) {
		p.payPrice = price;
	}

	static void setOrderId(UniPay p, String orderId) {
		p.orderId = orderId;
	}

	static boolean isVerifyMode(UniPay p) {
		return p.verifyMode;
	}

	static ErrorMsgDB getErrorMsgDb(UniPay p) {
		return p.errorMsgDb;
	}

	static AsyncMultimode getAsyncMultimode(UniPay p) {
		return p.asyncMultimode;
	}

	static Parameters getVacParams(UniPay p) {
		return p.vacParams;
	}

	static AuthCountDownTimer getCountDownTimer(UniPay p) {
		return p.countDownTimer;
	}

	static void setCountDownTimer(UniPay p, AuthCountDownTimer timer) {
		p.countDownTimer = timer;
	}

	static CountDownTimer getTimer(UniPay p) {
		return p.timer;
	}

	static BroadcastReceiver getReceiver(UniPay p) {
		return p.receiver;
	}

	static ProgressDialog getProgressDialog(UniPay p) {
		return p.progressDialog;
	}

	static boolean isProgressShowing(UniPay p) {
		// A progress dialog must exist, since the field is null after DismissProgressDialog runs.
		return p.progressDialog.isShowing();
	}

	static Handler getPayHandler(UniPay p) {
		return p.payHandler;
	}
}
