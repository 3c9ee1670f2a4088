/*
 * Payment method menu: each button handler starts one payment activity with request code 256,
 * passing on the roomId this screen received under the same extra key. When any of them returns
 * RESULT_OK, onActivityResult finishes this menu too, so a child reporting success closes both
 * screens. The unicompay button is hidden unless isChinaMobileSim returns true.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;

public class PaymentMethods extends Activity {
	private final static String TAG = PaymentMethods.class.getSimpleName();
	private int roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_payment_methods);
		TextView title = (TextView) findViewById(R.id.kk_title_text);
		title.setText(R.string.kk_give_money);
		ImageView left = (ImageView) findViewById(R.id.left_bt);
		left.setImageResource(R.drawable.kk_title_back);
		left.setOnClickListener(new PaymentMethodsBackListener(this));
		View right = findViewById(R.id.right_bt);
		right.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		roomId = intent.getIntExtra("PaymentMethods.roomid", 0);
		
		if (!MeshowUtils.isChinaMobileSim(this)) {
			findViewById(R.id.unicompay_btn).setVisibility(View.GONE);
		}
	}

	/**
	 * Public with a single View parameter, the form Android needs for handlers named in a layout's
	 * onClick attribute.
	 */
	public void onUnionPay(View view) {
		Intent intent = new Intent(this, PaymentUnionPay.class);
		intent.putExtra("PaymentMethods.roomid", roomId);
		startActivityForResult(intent, 256);
	}

	public void onPayecosClick(View view) {
		Intent intent = new Intent(this,PayecoActivity.class);
		intent.putExtra("PaymentMethods.roomid", roomId);
		startActivityForResult(intent, 256);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing while not finishing, such as when a payment screen opens on top, dispatches
		// message 2000 through MessageDispatcher.
		if (!this.isFinishing()) {
			AppMessage msg = new AppMessage(2000, 0, 0, null, null, null);
			MessageDispatcher.getInstance().dispatch(msg);
		}
	}

	public void onShenzhoufu(View view) {
		Intent intent = new Intent(this, FillMoney.class);
		intent.putExtra("PaymentMethods.roomid", roomId);
		startActivityForResult(intent, 256);
	}

	public void onAlipayClick(View view) {
		Intent intent = new Intent(this, AlipayActivity.class);
		intent.putExtra("PaymentMethods.roomid", roomId);
		startActivityForResult(intent, 256);
	}
	
	public void onChinaUnicom(View view) {
		Intent intent = new Intent(this, ChinaUnicomPay.class);
		intent.putExtra("PaymentMethods.roomid", roomId);
		startActivityForResult(intent, 256);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String log = "resultCode=" + requestCode;
		// Cancelled or failed payments leave the menu open.
		if (requestCode == 256 && resultCode == RESULT_OK) {
			finish();
		}
	}

}
