/*
 * Second step of the top-up: the user enters card account and password, and the next button passes
 * them with the card value and the forwarded step-one data to FillMoney3. The card value is not
 * picked by the user but derived from payMoney by a fixed switch, and the amount check compares
 * the two. Account and password are restored from this activity's preferences on create and saved
 * back in onDestroy.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * 充值，充话费第二步
 */
public class FillMoney2 extends Activity {

	/**
	 * Prefilled from saved preferences and saved again when the activity is destroyed.
	 */
	EditText cardAccountEdit;
	EditText cardPwdEdit;
	
	DrawDownView cardMoneyView ;
	
	/**
	 * Set only by the switch in onCreate, from payMoney.
	 */
	int cardMoney;
	
	int payType;
	int payMoney;
	int roomId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_fill_money2);

		Intent intent = getIntent();
		// Values from FillMoney; missing extras default to 0, and payType also indexes
		// pay_money_type for the title.
		payMoney = intent.getIntExtra("payMoney",0) ;		
		payType = intent.getIntExtra("payType",0) ;
		roomId = intent.getIntExtra("PaymentMethods.roomid",0) ;
		
		((TextView)findViewById(R.id.kk_title_text)).setText(getResources().getStringArray(R.array.pay_money_type)[payType]);
		
		ImageView view=(ImageView)findViewById(R.id.left_bt);
		view.setImageResource(R.drawable.kk_title_back);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FillMoney2.this.finish();
			}
		});
		
		Button button=(Button)findViewById(R.id.right_bt);
		button.setBackgroundResource(R.drawable.kk_menu_title_btn);
		button.setWidth((int)(51*AppConfig.density));
		button.setText(getString(R.string.kk_next));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account = cardAccountEdit.getText().toString();
				// Account is checked before password, so one toast at a time names the first empty
				// field.
				if(TextUtils.isEmpty(account)) {
					MeshowUtils.showToast(FillMoney2.this, R.string.kk_card_account);
					return;
				}
				String pwd = cardPwdEdit.getText().toString();
				if(TextUtils.isEmpty(pwd)) {
					MeshowUtils.showToast(FillMoney2.this, R.string.kk_card_pwd);
					return;
				}
				// Both keyboards close before the amount check, so they close even when that check
				// fails.
				MeshowUtils.hideKeyboard(FillMoney2.this, cardPwdEdit);
				MeshowUtils.hideKeyboard(FillMoney2.this, cardAccountEdit);
				// Fails only when payMoney is not a listed card value and exceeds 10, e.g.
				// payMoney 15 maps to cardMoney 10 and stops here; payMoney 5 also maps to 10 and
				// passes.
				if(payMoney > cardMoney) {
					MeshowUtils.showToast(FillMoney2.this, R.string.kk_card_money_not_enough);
					return;
				}
				
				Intent i=new Intent(FillMoney2.this, FillMoney3.class);   
				i.putExtra("cardAccount", account);
				i.putExtra("cardPwd", pwd);
				i.putExtra("cardMoney", cardMoney);
				i.putExtra("payMoney", payMoney);
				i.putExtra("payType", payType);
				i.putExtra("PaymentMethods.roomid", roomId);
				// Same request code as step one, so a successful FillMoney3 closes this screen in
				// onActivityResult.
				startActivityForResult(i, 0x100);
			}
		});
		
				
		cardAccountEdit = (EditText)findViewById(R.id.card_account_edit);
		cardPwdEdit = (EditText)findViewById(R.id.card_account_pwd);


		// Mode 0 is private, per-activity preferences; empty defaults leave the fields blank on
		// first use.
		SharedPreferences savedPrefs = getPreferences(0);
		cardAccountEdit.setText(savedPrefs.getString("account", ""));
		cardPwdEdit.setText(savedPrefs.getString("pwd", ""));
		
		cardMoneyView = (DrawDownView) findViewById(R.id.card_money_edit);
		// This text is replaced at the end of the switch by the matching list entry.
		cardMoneyView.setText(payMoney+getString(R.string.kk_rmb));   //卡内金额设成payMoney数额
		String[] cardMoneyList = getResources().getStringArray(R.array.card_money_list);  
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, cardMoneyList);
		// sel ranges 0 to 6, so card_money_list needs at least seven entries in the same order as
		// the cases.
		int sel=0;
		switch (payMoney) {  //判断卡内金额
		case 10:
			cardMoney=10;
			sel=0;
			break;
		case 20:
			cardMoney=20;
			sel=1;
			break;
		case 30:
			cardMoney=30;
			sel=2;
			break;
		case 50:
			cardMoney=50;
			sel=3;
			break;
		case 100:
			cardMoney=100;
			sel=4;
			break;
		case 300:
			cardMoney=300;
			sel=5;
			break;
		case 500:
			cardMoney=500;
			sel=6;
			break;
		default:
			// Any other payMoney falls back to a 10 card and the first list entry.
			cardMoney=10;
			sel=0;
			break;
		}

		cardMoneyView.setText(cardMoneyList[sel]);
		cardMoneyView.setAdapter(adapter);
		// The listener leaves cardMoney as the switch set it.
		cardMoneyView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// The card value row and its hint are hidden, so the user cannot see or change the derived
		// value.
		findViewById(R.id.card_money_layout).setVisibility(View.GONE);
		findViewById(R.id.card_moeny_hint).setVisibility(View.GONE);
		
		MeshowUtils.setAppContext(this);
	}
	
	@Override
	protected void onDestroy() {
		// Saved before super.onDestroy, with commit writing synchronously, so the next onCreate
		// sees the latest text.
		SharedPreferences.Editor editor = this.getPreferences(0).edit();
		editor.putString("account", cardAccountEdit.getText().toString());
		editor.putString("pwd", cardPwdEdit.getText().toString());
		editor.commit();

		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only closes an open dropdown.
		if(cardMoneyView.isPopupShowing()) {
			cardMoneyView.dismissDropDown();
			
		}
		else {
			super.onBackPressed();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success from step three closes this screen and hands RESULT_OK to FillMoney.
		if(requestCode == 0x100 && resultCode == Activity.RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Opens the card value dropdown only if it is not already open.
	 */
	public void cardMoneyClick(View v) {
		if(!cardMoneyView.isPopupShowing()) {
			cardMoneyView.showDropDown();
		}
	}

}
