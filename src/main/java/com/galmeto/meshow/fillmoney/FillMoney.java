/*
 * First step of phone-card top-up: the user picks a carrier, taps an amount in a grid, and the
 * next button sends payMoney, payType and roomId to FillMoney2. loadNumberList rebuilds the grid
 * for a carrier index (0, 1, anything else) and resets the edit box, and payType is the index that
 * the grid click and the carrier dropdown both read. On start it asks HttpService for promotion
 * text under a progress dialog; the reply comes back through onMessage as message type 10005014.
 * When step two reports RESULT_OK, this activity forwards the result and closes.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * 充值，充话费第一步
 */
public class FillMoney extends Activity implements MessageListener {

	/**
	 * Carrier dropdown; its positions are used directly as payType values.
	 */
	DrawDownView cardTypeView;

	/**
	 * Supplies the grid data for each carrier index passed to getNumberList.
	 */
	private MoneyOptions numberProvider;
	private GridView numberGrid;

	/**
	 * Amount strings per carrier, indexed by grid position when a cell is tapped.
	 */
	String[] dianxinValues;
	String[] unicomValues;
	String[] cmccValues;

	private TextView preferentialText;

	/**
	 * Holds the chosen amount; the next button parses its text, so it must stay numeric.
	 */
	EditText customPayEdit;

	private String sessionKey;
	/**
	 * Set to 0 at start; the carrier logic reads payType instead.
	 */
	private int selectedType = 0;
	/**
	 * Non-null only while the promotion request is pending; onMessage dismisses and clears it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Carrier index 0, 1 or other, used both to pick value arrays and as an index into
	 * pay_money_type in later steps.
	 */
	int payType;
	int payMoney;
	int roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_fill_money);
		// Registration returns the key that onDestroy needs to unregister; messages may arrive
		// from here until then.
		sessionKey = MessageDispatcher.getInstance().register(this);

		numberGrid = (GridView) findViewById(R.id.set_money_number_fillmoney);
		numberProvider = new MoneyOptions(this);

		cmccValues = getResources().getStringArray(R.array.pay_card_cmcc_values);
		unicomValues = getResources().getStringArray(R.array.pay_card_unicom_values);
		dianxinValues = getResources().getStringArray(R.array.pay_card_dianxin_values);

		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_select_payment_shenzhoufu);

		// 左上角按钮
		ImageView view = (ImageView) findViewById(R.id.left_bt);
		view.setImageResource(R.drawable.kk_title_back);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 右上角按钮
		Button button = (Button) findViewById(R.id.right_bt);
		button.setBackgroundResource(R.drawable.kk_menu_title_btn);
		// Width is 51 scaled by screen density, e.g. density 2.0 gives 102 pixels.
		button.setWidth((int) (51 * AppConfig.density));
		button.setText(getString(R.string.kk_next));
		// 右上角按钮跳转到充值第二页
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String customValueString = customPayEdit.getText().toString();
				// Empty text and non-positive numbers get the same toast, so nothing is forwarded
				// without an amount above zero.
				if (TextUtils.isEmpty(customValueString)) {
					MeshowUtils.showToast(FillMoney.this, R.string.kk_set_money_no_card_selected);
					return;
				}
				int value = Integer.parseInt(customValueString);
				if (value <= 0) {
					MeshowUtils.showToast(FillMoney.this, R.string.kk_set_money_no_card_selected);
					return;
				}
				payMoney = value;
				Intent intent = new Intent(FillMoney.this, FillMoney2.class);
				intent.putExtra("payMoney", payMoney);
				intent.putExtra("payType", payType);
				intent.putExtra("PaymentMethods.roomid", roomId);
				// Request code 0x100 is matched in onActivityResult to close this screen after a
				// successful chain.
				startActivityForResult(intent, 0x100);
			}
		});

		// Must be found before loadNumberList below, which writes to this field.
		customPayEdit = (EditText) findViewById(R.id.custom_pay_edit);
		preferentialText = (TextView) findViewById(R.id.fill_preferential);

		selectedType = 0; // 默认中国移动
		// Starts on carrier 0, which also sets payType to 0 and clears the edit box.
		loadNumberList(0);

		numberGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选中的金额填入输入框
				String[] values = payType == 0 ? cmccValues : (payType == 1 ? unicomValues : dianxinValues);
				// The array follows payType: 0 uses cmcc, 1 unicom, anything else dianxin; e.g.
				// payType 1 and position 2 writes unicomValues[2].
				customPayEdit.setText(values[position]);
			}
		});

		TextView accountTV = (TextView) findViewById(R.id.account);
		accountTV.setText(UserSession.getInstance().getNickName());

		TextView havePointTV = (TextView) findViewById(R.id.left_money);
		havePointTV.setText(MeshowUtils.formatNumber(UserSession.getInstance().getMoney()) + getString(R.string.kk_money));

		String[] cardTypeStr = getResources().getStringArray(R.array.pay_money_type);
		cardTypeView = (DrawDownView) findViewById(R.id.set_card_type);
		// The first entry matches payType 0 chosen above.
		cardTypeView.setText(cardTypeStr[0]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.kk_fillmoney_type_option_item, cardTypeStr);
		cardTypeView.setAdapter(adapter);
		cardTypeView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking the current carrier again is ignored, so the entered amount is not wiped
				// by loadNumberList.
				if (position == payType)
					return;

				loadNumberList(position);
			}
		});
		// The custom-amount layout stays hidden; customPayEdit still gets grid values and is what
		// the next button reads.
		findViewById(R.id.custom_pay_layout).setVisibility(View.GONE);

		// Defaults to 0 when the caller gave no room id; it is passed on unchanged.
		roomId = getIntent().getIntExtra("PaymentMethods.roomid", 0);

		// Only with a network does it show the dialog and send the request; without one no dialog
		// appears and the promotion text keeps its layout default.
		if (MeshowUtils.getNetworkType(this) > 0) {
			if (!isFinishing()) {
				progressDialog = MeshowUtils.showProgressDialog(FillMoney.this, null,
						getString(R.string.payment_getting_promotion), false, false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			// 获取优惠信息
			HttpService.getInstance().requestLogoutRoom(-1);
		}

		MeshowUtils.setAppContext(this);
	}

	/**
	 * 加载数字列表
	 */
	public void loadNumberList(int type) {
		// Cleared first so an amount from the old carrier is not sent with the new payType.
		customPayEdit.setText("");

		payType = type;

		if (type == 0) { // 中国移动
			// Each branch differs only in the list index and value array, which must match the
			// grid positions of that list.
			MoneyGridAdapter pdfListAdapter = new MoneyGridAdapter(this, numberProvider.getNumberList(0), // 第二个参数是指支付类型为中国联通|中国移动|中国电信
					R.layout.kk_fillmoney_number_item, new String[] { "number" },
					new int[] { R.id.numberitem }, customPayEdit, cmccValues);
			numberGrid.setAdapter(pdfListAdapter);
			pdfListAdapter.notifyDataSetChanged();

		} else {
			if (type == 1) {
				MoneyGridAdapter pdfListAdapter = new MoneyGridAdapter(this, numberProvider.getNumberList(1),
						R.layout.kk_fillmoney_number_item, new String[] { "number" },
						new int[] { R.id.numberitem }, customPayEdit, unicomValues);
				numberGrid.setAdapter(pdfListAdapter);
				pdfListAdapter.notifyDataSetChanged();

			} else {
				MoneyGridAdapter pdfListAdapter = new MoneyGridAdapter(this, numberProvider.getNumberList(2),
						R.layout.kk_fillmoney_number_item, new String[] { "number" },
						new int[] { R.id.numberitem }, customPayEdit, dianxinValues);
				numberGrid.setAdapter(pdfListAdapter);
				pdfListAdapter.notifyDataSetChanged();

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful later step closes this screen too, passing RESULT_OK back to its caller.
		if (requestCode == 0x100 && resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further onMessage calls to a destroyed activity.
		MessageDispatcher.getInstance().unregister(sessionKey);
		sessionKey = null;
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open dropdown.
		if (cardTypeView.isPopupShowing()) {
			cardTypeView.dismissDropDown();
		} else {
			super.onBackPressed();
		}
	}

	public void onSetCardTypeClick(View v) {

		// Opens the carrier dropdown only if it is not already open.
		if (!cardTypeView.isPopupShowing()) {
			cardTypeView.showDropDown();
		}
	}

	@Override
	public final void onMessage(AppMessage msg) {
		// invalid session
		if (msg.resultCode == 30001005) {
			// This result code is checked before the message type, so any message carrying it
			// shows the token dialog.
			if (!isFinishing()) {
				MeshowUtils.showConfirmDialog(this, getString(R.string.app_name),
						getString(R.string.kk_error_http_invalid_token), false);
			}
		} else if (msg.messageType == 10005014) {
			// The dialog is closed whatever the result, and nulled so a repeat message does
			// nothing here.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Only a successful, non-empty reply replaces the promotion text.
			if (msg.resultCode == 0) {
				String fill_preferential = (String) msg.data;
				if (!TextUtils.isEmpty(fill_preferential)) {
					preferentialText.setText(fill_preferential);
				}
			}
		}
	}
}
