/*
 * Last, confirming step of the top-up: it shows nickname, amount and card type, and the OK button
 * sends requestFillMoney with all data carried from the earlier steps. The result comes back
 * through onMessage as message type 10005017. On success it returns RESULT_OK so FillMoney2 and
 * FillMoney close in turn; on failure it stays open with an error toast.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * 确认界面，充话费第三步
 */
public class FillMoney3 extends Activity implements MessageListener {

	/**
	 * Card credentials from step two; cleared in onDestroy.
	 */
	String cardAccount;
	String cardPwd;

	int cardMoney;

	int payType;
	int payMoney;

	int roomId;

	/**
	 * Created once in onCreate and reused for each submit.
	 */
	ProgressDialog progressDialog;

	private String sessionKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_fill_money3);

		Intent intent = getIntent();
		// Extras from FillMoney2; missing ints default to 0.
		cardAccount = intent.getStringExtra("cardAccount");
		cardPwd = intent.getStringExtra("cardPwd");
		cardMoney = intent.getIntExtra("cardMoney", 0);
		payMoney = intent.getIntExtra("payMoney", 0);
		payType = intent.getIntExtra("payType", 0);
		roomId = intent.getIntExtra("PaymentMethods.roomid", 0);


		// 设置title中的内容
		((TextView) findViewById(R.id.kk_title_text))
				.setText(getResources().getStringArray(R.array.pay_money_type)[payType]);

		ImageView view = (ImageView) findViewById(R.id.left_bt);
		view.setImageResource(R.drawable.kk_title_back);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FillMoney3.this.finish();
			}
		});

		Button button = (Button) findViewById(R.id.right_bt);
		button.setBackgroundResource(R.drawable.kk_menu_title_btn);
		button.setWidth((int) (51 * AppConfig.density));
		button.setText(getString(R.string.kk_ok));
		// 发送充值指令
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog exists by now because onCreate ends before any click can be
				// delivered.
				progressDialog.setTitle(R.string.app_name);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getString(R.string.kk_paying));
				progressDialog.show();
				// No result is returned here; the reply reaches onMessage once it arrives.
				HttpService.getInstance().requestFillMoney(payMoney, cardMoney, cardAccount, cardPwd, payType, roomId);
			}
		});

		((TextView) findViewById(R.id.nickname)).setText(UserSession.getInstance().getNickName());
		((TextView) findViewById(R.id.pay_money)).setText(payMoney + getString(R.string.kk_rmb));
		((TextView) findViewById(R.id.account_from)).setText(
				getResources().getStringArray(R.array.pay_money_type)[payType]);

		progressDialog = new ProgressDialog(FillMoney3.this);

		// Registered so replies to the request reach onMessage; the key is released in onDestroy.
		sessionKey = MessageDispatcher.getInstance().register(this);

		MeshowUtils.setAppContext(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageDispatcher.getInstance().unregister(sessionKey);
		sessionKey = null;
		// Drops the card credentials held by this activity.
		cardAccount = null;
		cardPwd = null;
	}

	@Override
	public final void onMessage(AppMessage msg) {
		// invalid session
		if (msg.resultCode == 30001005) {
			// Skipped when finishing, since a dialog cannot be shown for a closing activity.
			if (!isFinishing()) {
				MeshowUtils.showConfirmDialog(this, getString(R.string.app_name),
						getString(R.string.kk_error_http_invalid_token), false);
			}
		} else if (msg.messageType == 10005017) {
			// Closed only if showing, so a reply without a prior submit does no harm.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			final int status = msg.resultCode;
			// Status 0 returns RESULT_OK, which makes the earlier steps finish too.
			if (status == 0) {
				MeshowUtils.showToast(FillMoney3.this, R.string.kk_fill_money_success);
				setResult(RESULT_OK);
				finish();
			} else {
				// Status 91 has its own timeout text; other codes are mapped to a string resource
				// by ApiRequests, and the screen stays open for another try.
				if (status == 91) {
					MeshowUtils.showToast(this, getString(R.string.kk_error_payment_timeout));
				} else {
					MeshowUtils.showToast(this, getString(ApiRequests.getErrorStringRes(status)));
				}
			}
		}
	}

}
