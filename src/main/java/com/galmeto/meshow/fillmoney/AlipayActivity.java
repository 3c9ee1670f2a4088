/*
 * Alipay top-up screen: the user picks a grid amount or types one, submitOrder checks the Alipay
 * plugin and asks HttpService for an order, and onMessage reacts to the replies sent through
 * MessageDispatcher. Message 10005028 carries the order string, which MobilePayer.pay launches
 * with handler. Message 10005030 carries the new coin balance that decides whether the top-up
 * counts as done. Every step shares progressDialog, and each one dismisses the old dialog before
 * or after showing its own. The activity registers with the dispatcher in onCreate and unregisters
 * in onDestroy.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import java.io.File;
import java.util.List;

/**
 *        
 *<p> 支付宝充值页面
 *<p> {@link android.app.Activity}
 */
public class AlipayActivity extends Activity implements MessageListener {
	
	static final String TAG = AlipayActivity.class.getSimpleName();	
	
	/**
	 * <p>应用来源房间ID
	 */
	int roomId;

	ProgressDialog progressDialog = null;
	private String listenerToken;
	private TextView preferentialView;
	private MoneyOptions moneyData;
	/**
	 * 用户充值金额
	 */
	int money;
	/**
	 * 自定义充值金额
	 */
	EditText customMoneyEdit;
	/**
	 * Passed to MobilePayer.pay in onMessage as the target for payment results.
	 */
	private Handler handler = new AlipayResultHandler(this);
	private GridView moneyGrid;
	/** 处理弹出框的分布 发送请求后 只处理 更新money的结果信息*/
	private int dialogStep = 119;

	/**
	 * <p>检测插件后，按自定义金额请求生成订单
	 */
	static void submitOrder(AlipayActivity activity) {
		// checkAlipayInstalled(false) returns false when the plugin is missing, after it has
		// already started the install prompt or the plugin check thread, so no order is requested
		// in that case.
		if (activity.checkAlipayInstalled(false)) {
			String input = activity.customMoneyEdit.getText().toString();
			if (TextUtils.isEmpty(input)) {
				MeshowUtils.showToast(activity, R.string.kk_set_money_else_hint);
			} else {
				int amount = Integer.parseInt(input);
				if (amount <= 0) {
					MeshowUtils.showToast(activity, R.string.kk_set_money_else_hint);
				} else {
					activity.money = amount;
					// Clears any dialog still held in progressDialog before the order dialog is
					// stored there, so the old one is not left showing without a reference.
					activity.dismissProgress();
					if (!activity.isFinishing()) {
						activity.progressDialog = MeshowUtils.showProgressDialog(activity, null,
								activity.getString(R.string.payment_getting_order), false, true);
						activity.progressDialog.setCanceledOnTouchOutside(false);
					}
					// Sends the amount multiplied by 100, so a typed 30 becomes 3000, together
					// with roomId; onMessage handles the order reply under type 10005028.
					HttpService.getInstance().requestAlipayOrder(activity.money * 100, activity.roomId);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_alipay_layout);
		
		listenerToken = MessageDispatcher.getInstance().register(this);
		
		((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_fill_money_alipay);

		// 初始化标题栏
        ImageView backView = (ImageView)findViewById(R.id.left_bt);
        backView.setImageResource(R.drawable.kk_title_back);
        backView.setOnClickListener(new AlipayBackListener(AlipayActivity.this));
        Button nextBtn = (Button)findViewById(R.id.right_bt);
        nextBtn.setBackgroundResource(R.drawable.kk_menu_title_btn);
        // Converts 51 density-independent units to pixels with AppConfig.density, e.g. 102 px at
        // density 2.0.
        nextBtn.setWidth((int)(51f * AppConfig.density));
        nextBtn.setText(getString(R.string.kk_next));
        nextBtn.setOnClickListener(new AlipaySubmitListener(AlipayActivity.this));
		
		// 初始化控件
		customMoneyEdit = (EditText)findViewById(R.id.custom_pay_edit);

		((TextView)findViewById(R.id.account)).setText(UserSession.getInstance().getNickName());
		((TextView)findViewById(R.id.left_money)).setText((MeshowUtils.formatNumber(UserSession.getInstance().getMoney()) + getString(R.string.kk_money)));
		
		preferentialView = (TextView)findViewById(R.id.fill_preferential);		

		moneyData = new MoneyOptions(this);
		moneyGrid = (GridView)findViewById(R.id.set_money_number_pay);
		
		final String[] values = getResources().getStringArray(R.array.pay_alipay_option_value);
		
		// The adapter and AlipayItemClickListener share the same values array from
		// pay_alipay_option_value; the adapter also gets customMoneyEdit, whose text submitOrder
		// later reads as the amount.
		moneyGrid.setAdapter(new MoneyGridAdapter(this, moneyData.getAlipayItems(), 
		        R.layout.kk_fillmoney_number_item, new String[]{"number"}, new int[]{R.id.numberitem}, customMoneyEdit, values));		

		moneyGrid.setOnItemClickListener(new AlipayItemClickListener(this, values));
		
		// Defaults to 0 when the launching intent has no room extra; the id goes with every order
		// request.
		roomId = getIntent().getIntExtra("PaymentMethods.roomid", 0);

		// Runs the plugin check with pay=true and ignores the return value; the check dismisses
		// its own progress dialog before the promotion dialog below takes the field.
		checkAlipayInstalled(true);
		// The promotion progress is shown and the request sent only when getNetworkType is
		// positive; that dialog is not cancelable and stays until a message handler such as type
		// 10005014 dismisses it.
		if(MeshowUtils.getNetworkType(this)>0){
			if(!this.isFinishing()){
				progressDialog = MeshowUtils.showProgressDialog(this, null,
                        getString(R.string.payment_getting_promotion), false, false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			HttpService.getInstance().requestLogoutRoom(-1);
		}
	}

	/**
	 * <p>检测支付宝插件是否已安装，未安装时提示安装或下载
	 * 
	 * @param pay
	 */
	private boolean checkAlipayInstalled(boolean pay) {
		// Shows a check progress dialog in the shared field; both return paths below dismiss it
		// again.
		if(!this.isFinishing()){
			progressDialog = MeshowUtils.showProgressDialog(this, null,
	                getString(R.string.kk_fill_money_alipay_plugin_check), false, true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		AlipayPluginUpdater updater = new AlipayPluginUpdater(this);		

		// Scans every installed package and compares names with ALIPAY_PACKAGENAME, ignoring case;
		// an empty list counts as not installed.
		List<PackageInfo> pakageinfos = updater.context.getPackageManager().getInstalledPackages(0);
				
		boolean installed = false;
		for (int i= 0; i< pakageinfos.size(); i++){
			if (pakageinfos.get(i).packageName.equalsIgnoreCase(AlipayPluginUpdater.ALIPAY_PACKAGENAME)){
				installed = true;
				break;
			}
		}
		if (!installed){
			dismissProgress();
			String apkPath = AppConfig.tempApkPath;
			// A non-empty file at AppConfig.tempApkPath counts as a downloaded plugin, so the user
			// is asked to install it; a missing file has length 0 and leads to
			// AlipayPluginCheckThread instead.
			if (new File(apkPath).length()>0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(getResources().getString(R.string.alipay_plugin_confirm_install_hint));
				builder.setMessage(getResources().getString(R.string.alipay_plugin_confirm_install));
				builder.setPositiveButton(R.string.kk_ok, new ApkInstallClickListener(updater, apkPath, this));
				builder.setNegativeButton(getResources().getString(R.string.kk_cancel), new CancelClickListener(updater));
				builder.show();		
				
				
			}else{
				new AlipayPluginCheckThread(this, updater).start();
			}
			// Returning false tells submitOrder not to request an order.
			return false;
		}else if (pay){			
			
			String apkPath = AppConfig.tempApkPath;
			// When the plugin is installed and pay is true, the downloaded apk at the temp path is
			// read for its package metadata and handed to AlipayPluginPayThread.
			if (new File(apkPath).length()>0){
				PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
				new AlipayPluginPayThread(this, updater, packageInfo).start();
			}	
		}
		dismissProgress();
		return true;
	}
	final void dismissProgress(){		
		 // Catches any exception from dismiss, such as a dialog whose window is no longer
		 // attached; the field is cleared only after a dismiss that succeeds.
		 try {                	 
             if (progressDialog != null) {
                 progressDialog.dismiss();
                 progressDialog = null;
             }
         }
         catch (Exception e) {
             e.printStackTrace();
         }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(listenerToken!=null){
			// Unregistering stops the dispatcher from delivering replies to a destroyed activity.
			MessageDispatcher.getInstance().unregister(listenerToken);
			listenerToken = null;
		}
	}	
	
	@Override
	public final void onMessage(AppMessage msg) {		
		
		int resultCode = msg.resultCode;
		// An invalid-token result ends handling for any message type and shows only the token
		// error dialog.
		if (resultCode == 30001005) {
			if(!this.isFinishing()){
                MeshowUtils.showConfirmDialog(this, getString(R.string.app_name),
                        getString(R.string.kk_error_http_invalid_token), false);
            }
			return;
		} 
		
		// Promotion text arrives as a String in data; empty text leaves the view unchanged.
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
		// 服务器生成订单后调起支付
		if (msg.messageType == 10005028) {
			dismissProgress();
			if (msg.resultCode == 0) {
				try{
					
					MobilePayer mobilePayer = new MobilePayer();
					String info = msg.stringParamH;
					
					// info from stringParamH is the order string built by the server; any
					// exception from MobilePayer shows the unknown-error toast.
					boolean rsa = mobilePayer.pay(info, handler,
							1, this);
					if(rsa){
						dismissProgress();
					}
				}catch (Exception ex) {
					MeshowUtils.showToast(this, R.string.payment_unknown_error);
				}
			} else if (msg.resultCode == 103){
				MeshowUtils.showToast(AlipayActivity.this, R.string.payment_get_order_failed);
			
			} else {
				MeshowUtils.showToast(AlipayActivity.this, R.string.payment_get_order_failed_network);
			}
			return;
		} else if (msg.messageType == 10005030) {
			dismissProgress();
			boolean hasfill = false;
			// stringParamH is read as the new coin balance, and the top-up counts only when it
			// exceeds the session balance. For example, 500 held and 1500 received sets 1500,
			// reports success and finishes with RESULT_OK, while 1500 held and 1500 received does
			// not.
			if (msg.resultCode == 0 && !TextUtils.isEmpty(msg.stringParamH)){			
				try{
					long tempcoins =Long.parseLong(msg.stringParamH);
					if (UserSession.getInstance().getMoney() < tempcoins){
						UserSession.getInstance().setMoney(tempcoins);
						MeshowUtils.showToast(this, R.string.kk_fill_money_success);
						hasfill = true;
						setResult(Activity.RESULT_OK);
						finish();
					}
				}catch(NumberFormatException e){
					// 余额格式不正确时按未到账处理
				}
			}
			if (!hasfill) {				
								
				// The first unconfirmed balance shows a non-cancelable dialog whose button is
				// AlipayRefreshListener and moves dialogStep to 120. Since the step never returns
				// to 119, every later unconfirmed balance shows the failure dialog.
				if(dialogStep == 119){
					dialogStep = 120;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(getResources().getString(R.string.kk_fill_money_success));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.kk_get_meshow_money_refresh, new AlipayRefreshListener(AlipayActivity.this));
					builder.show();
				}else if(dialogStep == 120){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(getResources().getString(R.string.kk_get_meshow_money_failed));

					builder.setPositiveButton(R.string.kk_ok, new AlipayEmptyDialogListener(AlipayActivity.this));
					builder.show();
				}	
			}
			
			return;
		} 				
		
	}
}
