/*
 * Activity where the user types or picks a top-up amount and pays through the UnionPay plugin. The
 * Next button checks the plugin, then sends requestBindAccount with the amount and roomId. Replies
 * arrive through MessageDispatcher in onMessage, where the branch carrying a UnionPay order number
 * stores tradeNo and calls UPPayAssistEx.startPay. The plugin's answer returns in
 * onActivityResult, which on success requests a money refresh. The balance branches of onMessage
 * then compare the returned money with the session's. One progressDialog field is shown before
 * each request and dismissed as replies arrive.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.unionpay.UPPayAssistEx;

public class PaymentUnionPay extends Activity implements MessageListener {
	
	static final String TAG = PaymentUnionPay.class.getSimpleName();
	/**
	 * Key returned by MessageDispatcher.register in onCreate; onDestroy unregisters with it and
	 * then nulls it.
	 */
	private String callbackKey;
	
	/**
	 * 充值方式信息
	 */
			
	int payAmount;
	/**
	 * Room id from the launching intent, 0 when the extra is absent; it is sent with order and
	 * refresh requests.
	 */
	int roomId;
	/**
	 * Trade number from the last order reply that carried both numbers; it stays null until such a
	 * reply arrives.
	 */
	String tradeNo;
	
	/**
	 * 充值金额输入框
	 */
	EditText customMoneyEdit;
	
	/**
	 * 充值选项辅助类
	 */
	private MoneyOptions optionsHelper;
	
	
	/**
	 * 金额选择栅格视图
	 */
	private GridView moneyGrid;
	
	/**
	 * 优惠提醒文本框
	 */
	private TextView preferentialText;

	/**
	 * 进度框
	 */
	private ProgressDialog progressDialog;

	/**
	 * 银联支付模式
	 */
	private String payMode = "00";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_payment_unionpay);
		// Registration happens before any request is sent, so onMessage can receive the replies.
		callbackKey = MessageDispatcher.getInstance().register(this);
		
		Intent intent = getIntent();
		roomId = intent.getIntExtra("PaymentMethods.roomid", 0);
		
		TextView title = (TextView) findViewById(R.id.kk_title_text);
		title.setText(R.string.kk_select_payment_cup);
		ImageView backBtn = (ImageView) findViewById(R.id.left_bt);
		backBtn.setImageResource(R.drawable.kk_title_back);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 下一步按钮
		Button payBtn = (Button) findViewById(R.id.right_bt);
		payBtn.setBackgroundResource(R.drawable.kk_menu_title_btn);
		// Width in pixels for 51 density-independent units: a density of 2.0 gives 102.
		payBtn.setWidth((int) (AppConfig.density * 51.0F));
		payBtn.setText(getString(R.string.kk_next));
		payBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// A true result leads to the install prompt; only false goes on to check the
				// amount and request an order.
				if (isPluginInstalled(PaymentUnionPay.this)) {
					// 未安装插件，提醒安装
					showInstallPluginDialog();
				} else {
					String inputText = customMoneyEdit.getText().toString();
					if (TextUtils.isEmpty(inputText)) {
						// 空输入，提示输入
						MeshowUtils.showToast(PaymentUnionPay.this, R.string.kk_set_money_else_hint);
					} else {
						int inputAmount = Integer.parseInt(inputText);
						// Zero and negative amounts get the same hint as empty input; "50" passes
						// and becomes payAmount 50.
						if (inputAmount <= 0) {
							// 无效的输入，提示输入
							MeshowUtils.showToast(PaymentUnionPay.this, R.string.kk_set_money_else_hint);
						} else {
							payAmount = inputAmount;
							Log.d(TAG, "referID: " + roomId);
							HttpService.getInstance().requestBindAccount(payAmount, roomId);
							// The progress dialog stays up until onMessage handles a reply and
							// dismisses it.
							showProgressDialog(R.string.payment_getting_order);
						}
					}
				}
			}
		});
		
		// 初始化金额输入框和金额选择栅格视图
		customMoneyEdit = (EditText)findViewById(R.id.custom_pay_edit);
		
		// 显示用户昵称
		TextView accountText = (TextView)findViewById(R.id.account);
		accountText.setText(UserSession.getInstance().getNickName());
		// 显示华币余额
		TextView currentMoneyText = (TextView)findViewById(R.id.left_money);
		// Balance text is the session money passed through formatNumber, followed by the kk_money
		// string.
		currentMoneyText.setText(MeshowUtils.formatNumber(UserSession.getInstance().getMoney()) 
				+ getString(R.string.kk_money));
		preferentialText = (TextView)findViewById(R.id.fill_preferential);
		
		// 生成充值选项数字
		optionsHelper = new MoneyOptions(this);
		moneyGrid = (GridView) findViewById(R.id.set_money_number);
		// options supplies the text copied into the field on a tap and is indexed by grid
		// position, so it needs an entry for each option MoneyOptions provides.
		final String[] options = this.getResources().getStringArray(R.array.pay_unionpay_option_values);
		moneyGrid.setAdapter(new MoneyGridAdapter(this,
				optionsHelper.getOptions(),
				R.layout.kk_fillmoney_number_item,
				new String[] {"number"},
				new int[] {R.id.numberitem},
				customMoneyEdit, options));

		// 设置金额选择栅格视图选项点击监听
		moneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View view, int index, long id) {
				// 将输入框失焦，隐藏键盘
				customMoneyEdit.clearFocus();
				customMoneyEdit.setText(options[index]);
			}
			
		});
		
		// The request and its progress dialog are skipped when getNetworkType returns 0 or less.
		if (MeshowUtils.getNetworkType(this) > 0) {
			// 异步请求优惠信息
			HttpService.getInstance().requestLogoutRoom(-1);
			showProgressDialog(R.string.payment_getting_promotion);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the registration made in onCreate; nulling the key makes a repeated call skip
		// it.
		if (callbackKey != null) {
			MessageDispatcher.getInstance().unregister(callbackKey);
			callbackKey = null;
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without result data there is nothing to read, and super is not called on this path.
		if (data == null) {
			return;
		}
		String msg = ""; 
		/*
		 * 支付控件返回字符串:success、fail、cancel
		 * 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result"); 		
		// Comparisons ignore case; any value other than the three known ones only reaches the
		// super call.
		if (str.equalsIgnoreCase("success")) {
			// 支付成功，显示进度对话框
			msg = "Success";
			Log.d(TAG, msg);
			// The dialog stays up until onMessage next dismisses it.
			showProgressDialog(R.string.unionpay_is_success_get_meshow_money);
			HttpService.getInstance().requestRefreshMoney(roomId);
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "Fail";
			Log.d(TAG, msg);
			// 支付过程出错
			MeshowUtils.showToast(this, getString(R.string.payment_unknown_error));
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "Cancled";// 返回键取消
			Log.d(TAG, msg);
		}
		// 用户退出控件回到原客户端时，
		// 客户端直接查询服务端，获取交易状态
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	@Override
	public final void onMessage(AppMessage msg) {
		// The expired-token check comes first and is chained with else, so a message with this
		// resultCode gets only the dialog, whatever its type.
		if (msg.resultCode == 30001005) {
			// token过期
			if (!isFinishing()) {
				MeshowUtils.showConfirmDialog(this, getString(R.string.app_name), getString(R.string.kk_error_http_invalid_token), false);
			}
		}
		else if (msg.messageType == 10005014) {
			// Progress is dismissed for any result code; the text is shown only on success with
			// non-empty data.
			dismissProgressDialog();
			if (msg.resultCode == 0) {
				String promotionText = (String)msg.data;
				if (!TextUtils.isEmpty(promotionText) && preferentialText != null) {
					// 显示优惠信息文本
					preferentialText.setText(promotionText);
				}
			}
		}
		else if (msg.messageType == 10005026) {
			dismissProgressDialog();
			if (msg.resultCode == 0) {
				// stringParamH carries the UnionPay order number and stringParamL the trade
				// number; both must be non-empty before tradeNo is stored and payment starts.
				String unionPayTn = msg.stringParamH;
				String tradeNoStr = msg.stringParamL;
				if (!TextUtils.isEmpty(unionPayTn) && !TextUtils.isEmpty(tradeNoStr)) {
					tradeNo = tradeNoStr;
					// 调用银联sdk
					String msgssssss ;
					int ret = UPPayAssistEx.startPay(this, null, null, unionPayTn, payMode);
					// Any other return value is only logged.
					if (ret == 2 || ret == -1) {
						// 插件未安装或者版本不匹配，提示安装
						Log.w(TAG, " plugin not found or need upgrade!!!");
						showInstallPluginDialog();
					}
					msgssssss = Integer.toString(ret);
					Log.d(TAG, "UPPayAssistEx.startPay ret: " + msgssssss);
				} else {
					// 空trade号码或订单ID
					Log.e(TAG, "empty trade number or order id!");
					MeshowUtils.showToast(this, R.string.payment_get_order_failed);
				}
			} else if (msg.resultCode == 103) {
				// 充值金额异常，超过上限或者低于下限
				MeshowUtils.showToast(this, R.string.payment_get_order_failed);
			} else {
				// Every other non-zero result code gets the network-failure toast.
				MeshowUtils.showToast(this, R.string.payment_get_order_failed_network);
			}
		}
		else if (msg.messageType == 10005030) {
			// updateSuccess becomes true only when the returned balance parses and is strictly
			// above the session's. With a balance of 100, "150" sets 150 and finishes; "100", a
			// lower value or non-numeric text falls through to a dialog.
			boolean updateSuccess = false;
			dismissProgressDialog();
			if (msg.resultCode == 0) {
				String newMoney = msg.stringParamH;
				Log.d(TAG, "New money=" + newMoney);
				if (!TextUtils.isEmpty(newMoney)) {
					try {
						long newMoneyInt = Long.parseLong(newMoney);
						if (UserSession.getInstance().getMoney() < newMoneyInt) {
							// 充值成功，更新华币
							updateSuccess = true;
							UserSession.getInstance().setMoney(newMoneyInt);
							MeshowUtils.showToast(this, R.string.kk_fill_money_success);
							this.setResult(RESULT_OK);
							finish();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			if (!updateSuccess) {
				// An empty tradeNo means no reply with both numbers reached this screen, so the
				// dialog only closes it. Otherwise a non-cancelable dialog offers a query by
				// tradeNo, which shows progress again and waits for another reply.
				if (TextUtils.isEmpty(tradeNo)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage(getString(R.string.unionpay_is_success_get_meshow_money_failed));
					builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Even though no new balance was seen, the screen closes with
							// RESULT_OK.
							PaymentUnionPay.this.setResult(RESULT_OK);
							finish();
						}
					});
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage(getString(R.string.kk_fill_money_success));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.unionpay_is_success_get_meshow_money_refresh,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HttpService.getInstance().requestUnionPayQuery(tradeNo);
							showProgressDialog(R.string.unionpay_is_success_get_meshow_money);
						}
					});
					builder.show();
				}
			}
		}
		else if (msg.messageType == 10005027) {
			// Same balance check as above, but a failure always ends in the plain closing dialog,
			// and no query is offered.
			boolean updateSuccess = false;
			dismissProgressDialog();
			if (msg.resultCode == 0) {
				String newMoney = msg.stringParamH;
				Log.d(TAG, "New money=" + newMoney);
				if (!TextUtils.isEmpty(newMoney)) {
					try {
						long newMoneyInt = Long.parseLong(newMoney);
						if (UserSession.getInstance().getMoney() < newMoneyInt) {
							// 充值成功，更新华币
							updateSuccess = true;
							UserSession.getInstance().setMoney(newMoneyInt);
							MeshowUtils.showToast(this, R.string.kk_fill_money_success);
							setResult(RESULT_OK);
							finish();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			if (!updateSuccess) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage(getString(R.string.unionpay_is_success_get_meshow_money_failed));
				builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PaymentUnionPay.this.setResult(RESULT_OK);
						finish();
					}
				});
				builder.show();
			}
		}
	}
	
	
	/**
	 * 显示进度对话框
	 * @param resId  提示消息资源ID
	 */
	private void showProgressDialog(int resId) {
		// Each call builds a new dialog and stores it in the field; back cancels it, a touch
		// outside does not.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(resId));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 * 取消进度对话框
	 */
	private void dismissProgressDialog() {
		// The null check and reset make repeated dismissals harmless when several replies arrive.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
    /**
     * 插件未安装或版本低于33时返回true
     */
    private static boolean isPluginInstalled(Activity context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // A missing package throws NameNotFoundException; the empty catch lets it reach the
            // final return true. Only versionCode 33 or higher returns false.
            pi = pm.getPackageInfo("com.unionpay.uppay", PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
            if (pi.versionCode >= 33) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return true;
    }
    
    final void showInstallPluginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentUnionPay.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.unionpay_need_plugin));
        // The kk_ok button is set as the negative button and starts the plugin install; the
        // kk_cancel button is set as positive and only dismisses.
        builder.setNegativeButton(R.string.kk_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UPPayAssistEx.installUPPayPlugin(PaymentUnionPay.this);
            }
        });
        builder.setPositiveButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
   

}
