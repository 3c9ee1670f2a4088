/*
 * China Unicom top-up screen: the user picks an amount from the grid, submitOrder asks HttpService
 * for an order, and onMessage hands the returned order to the UniPay SDK and then checks the new
 * balance. UniPay is initialised in onCreate with a GameBaseBean. Message 409 carries the order
 * id, callback URL and price, and 10005030 carries the balance that decides whether the top-up is
 * done. The activity stays registered with MessageDispatcher from onCreate to onDestroy, and the
 * promotion and order steps share progressDialog.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.MeshowUtils;
import com.teltavik.beans.GameBaseBean;
import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.unipay_sdk.UniPay;

/**
 *        
 *<p> 中国联通充值页面
 *<p> {@link android.app.Activity}
 */
public class ChinaUnicomPay extends Activity implements MessageListener {

	static final String TAG = ChinaUnicomPay.class.getSimpleName();

	/**
	 * <p>支付商品编码与名称
	 */
	String productCode;
	String productName;

	ProgressDialog progressDialog = null;
	private String listenerToken;
	private String orderId;

	private TextView preferentialView;
	private MoneyOptions moneyData;
	/**
	 * <p>用户充值金额
	 */
	int money;
	/**
	 * <p>应用来源房间ID
	 */
	int roomId;

	// 软件标识
	private GameBaseBean gameBean;

	/** 处理弹出框的分布 发送请求后 只处理 更新money的结果信息 */
	private int dialogStep = 119;

	private GridView moneyGrid;
	private String callbackUrl;

	/**
	 * <p>校验金额后请求生成订单
	 */
	static void submitOrder(ChinaUnicomPay pay) {
		// money is not read from a text field here and must already hold a positive amount; zero
		// or negative shows the hint toast and sends nothing.
		pay.dismissProgress();
		if (pay.money <= 0) {
			MeshowUtils.showToast(pay, R.string.kk_set_money_else_hint);
		} else {
			if (!pay.isFinishing()) {
				pay.progressDialog = MeshowUtils.showProgressDialog(pay, null,
						pay.getString(R.string.payment_getting_order), false, true);
				pay.progressDialog.setCanceledOnTouchOutside(false);
			}
			// Sends the amount multiplied by 100, e.g. 20 becomes 2000, together with roomId.
			HttpService.getInstance().requestUnicomOrder(pay.money * 100, pay.roomId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_chinaunicom);

		listenerToken = MessageDispatcher.getInstance().register(this);

		roomId = getIntent().getIntExtra("PaymentMethods.roomid", 0);
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_fill_money_chinaunicom);

		// 初始化标题栏
		ImageView backView = (ImageView) findViewById(R.id.left_bt);
		backView.setImageResource(R.drawable.kk_title_back);
		backView.setOnClickListener(new ChinaUnicomBackListener(this));
		Button nextBtn = (Button) findViewById(R.id.right_bt);
		nextBtn.setBackgroundResource(R.drawable.kk_menu_title_btn);
		nextBtn.setWidth((int) (51f * AppConfig.density));
		nextBtn.setText(getString(R.string.kk_next));
		nextBtn.setOnClickListener(new ChinaUnicomSubmitListener(this));

		// 初始化控件
		((TextView) findViewById(R.id.account)).setText(UserSession.getInstance().getNickName());
		((TextView) findViewById(R.id.left_money)).setText(MeshowUtils.formatNumber(UserSession.getInstance().getMoney())
				+ getString(R.string.kk_money));
		preferentialView = (TextView) findViewById(R.id.fill_preferential);

		moneyData = new MoneyOptions(this);
		moneyGrid = (GridView) findViewById(R.id.set_money_number_chinau);
		final String[] values = getResources().getStringArray(R.array.pay_unioncom_option_values);

		// Passes null where the Alipay screen passes its custom amount field.
		moneyGrid.setAdapter(new MoneyGridAdapter(this, moneyData.getUnicomItems(), R.layout.kk_fillmoney_number_item,
				new String[] { "number" }, new int[] { R.id.numberitem }, null, values));

		moneyGrid.setOnItemClickListener(new ChinaUnicomItemClickListener(this));

		// Unlike the Alipay screen, the request is sent only if the activity is also not
		// finishing.
		if (MeshowUtils.getNetworkType(this) > 0 && !this.isFinishing()) {
			progressDialog = MeshowUtils.showProgressDialog(this, null, getString(R.string.payment_getting_promotion), false, false);
			progressDialog.setCanceledOnTouchOutside(false);
			HttpService.getInstance().requestLogoutRoom(-1);
		}

		// 初始化软件标识
		String company_name = getString(R.string.kk_company_name);
		String game_name = getString(R.string.app_name);
		String company_telephone = getString(R.string.kk_company_phone);
		gameBean = new GameBaseBean("YOUR_UNIPAY_APP_ID", "YOUR_UNIPAY_CP_CODE", "YOUR_UNIPAY_CP_ID", company_name, company_telephone, game_name);
		// UniPay is initialised here, before any pay call in onMessage, with company name, phone
		// and app name taken from resources.
		UniPay.getInstance().init(this, gameBean);

	}

	/**
	 * Unlike the Alipay version, exceptions from dismiss are not caught here.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();				

		if (listenerToken != null) {
			MessageDispatcher.getInstance().unregister(listenerToken);
			listenerToken = null;
		}
	}

	@Override
	public final void onMessage(AppMessage msg) {
		int resultCode = msg.resultCode;
		// An invalid token stops handling for every message type.
		if (resultCode == 30001005) {
			if (!this.isFinishing()) {
				MeshowUtils.showConfirmDialog(this, getString(R.string.app_name),
						getString(R.string.kk_error_http_invalid_token), false);
			}
			return;
		} else if (resultCode == 5040126) {
			Toast.makeText(this, R.string.kk_fill_money_chinaunicom_quota, Toast.LENGTH_SHORT).show();
		}
		
		if (msg.messageType == 10005014){
			dismissProgress();
			if(msg.resultCode == 0){
				String content = (String)msg.data;
				if(!TextUtils.isEmpty(content) && preferentialView != null){
					preferentialView.setText(content);
				}
			}
			return;
		}

		// 服务器生成订单后调起联通支付
		if (msg.messageType == 409) {
			dismissProgress();
			if (msg.resultCode == 0) {
				try {
					orderId = msg.stringParamH;
					callbackUrl = msg.stringParamL;
					int price = (Integer) (msg.data);
					
					// Sets the callback URL in MultimodeConfig before the payment is built.
					MultimodeConfig.setCallbackUrl(callbackUrl);
					String ms = getString(R.string.kk_money);
					// The display text is the kk_money string followed by price times 6, e.g.
					// price 5 gives that string plus "30"; productCode and productName are passed
					// as they stand.
					PayValueBean payValueBean = new PayValueBean(productCode, productName,
							ms + String.valueOf(price * 6), price, orderId);
					// Both selection flags are set again for every order before pay, and
					// UniPayResultCallback receives the outcome.
					UniPay.getInstance().setCpOtherPay(false);
					UniPay.getInstance().setPaySelected(true, false);
					UniPay.getInstance().pay(this, payValueBean, new UniPayResultCallback(this));
				} catch (Exception e) {
					e.printStackTrace();
					MeshowUtils.showToast(ChinaUnicomPay.this, R.string.payment_unknown_error);
				}
			} else if (msg.resultCode == 103) {
				MeshowUtils.showToast(ChinaUnicomPay.this, R.string.payment_get_order_failed);
			} else {
				MeshowUtils.showToast(ChinaUnicomPay.this, R.string.payment_get_order_failed_network);
			}
			return;
		}

		if (msg.messageType == 10005030) {
			dismissProgress();
			boolean hasfill = false;
			// The balance is examined only after an order id has arrived through 409; without one,
			// or on an error code, the message falls through to the dialogs below. A null or
			// non-numeric balance throws NumberFormatException and is treated as not credited.
			if (msg.resultCode == 0 && !TextUtils.isEmpty(orderId)) {
				try {
					long tempcoins = Long.parseLong(msg.stringParamH);
					Log.i(TAG, "new money: " + String.valueOf(tempcoins) + " old: "
							+ String.valueOf(UserSession.getInstance().getMoney()));
					// The top-up counts as credited only if the new balance exceeds the session
					// balance, e.g. 200 held and 800 received sets 800 and finishes with
					// RESULT_OK.
					if (UserSession.getInstance().getMoney() < tempcoins) {
						UserSession.getInstance().setMoney(tempcoins);
						MeshowUtils.showToast(ChinaUnicomPay.this, R.string.kk_fill_money_success);
						hasfill = true;
						setResult(Activity.RESULT_OK);
						finish();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} 
			
			if (!hasfill) {				
								
				// The first unconfirmed balance shows a non-cancelable dialog with
				// ChinaUnicomRefreshListener and moves dialogStep to 120; every later one shows
				// the failure dialog.
				if(dialogStep == 119){
					dialogStep = 120;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(getResources().getString(R.string.kk_fill_money_success));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.kk_get_meshow_money_refresh, new ChinaUnicomRefreshListener(ChinaUnicomPay.this));
					builder.show();
				}else if(dialogStep == 120){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(getResources().getString(R.string.kk_get_meshow_money_failed));

					builder.setPositiveButton(R.string.kk_ok, new ChinaUnicomEmptyDialogListener(ChinaUnicomPay.this));
					builder.show();
				}	
			}
			
			return;
		}
		
	}

	
}
