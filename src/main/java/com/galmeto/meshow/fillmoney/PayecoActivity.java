/*
 * Recharge screen for one payment channel: the user picks a preset amount from a grid or types
 * one, and submitOrder turns it into an order request through HttpService. Replies arrive through
 * MessageDispatcher in onMessage, which shows promotion text, turns order data into UpPay XML for
 * PayecoPluginLoadingActivity, or checks a refreshed balance. The plugin's result is broadcast
 * back to PayecoBroadcastReceiver, registered here for the same action string the request names.
 * The listener and receiver registered in onCreate are undone in onDestroy, and progressDialog is
 * the one dialog shared by submitOrder, onCreate and the reply handlers.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.fillmoney.payeco.UpPay;
import com.galmeto.meshow.model.UserProfile;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

public class PayecoActivity extends Activity implements MessageListener {
    private final static String TAG = PayecoActivity.class.getSimpleName();
    ProgressDialog progressDialog = null;

    private TextView preferentialText;

    /**
     * Private and written only in onMessage, it moves from 119 to 120 once, so the refresh prompt
     * after a failed balance check appears at most once per screen.
     */
    private int dialogState = 119;

    /**
     * Package-visible because MoneyItemClickListener writes the chosen preset into it.
     */
    EditText customAmountEdit;

    private String listenerToken;

    private MoneyOptions cardProvider;

    private GridView moneyGrid;

    private PayecoBroadcastReceiver payReceiver;

    /**
     * Read from the launching intent; PayecoBroadcastReceiver also reads it when requesting a
     * balance refresh.
     */
    int roomId;

    int amount;

    // 读取输入的金额并请求订单号
    final void submitOrder() {
        String amountText = customAmountEdit.getText().toString();
        // Empty text and values of zero or less both get the same hint toast and send nothing.
        if (TextUtils.isEmpty(amountText)) {
            MeshowUtils.showToast(this, R.string.kk_set_money_else_hint);
        } else {
            int value = Integer.parseInt(amountText);
            if (value <= 0) {
                MeshowUtils.showToast(this, R.string.kk_set_money_else_hint);
            } else {
                // Stored only after validation, so a rejected entry keeps the previous amount.
                amount = value;
                // Any dialog still showing is closed first, so the field never loses track of an
                // open one.
                dismissProgress();
                // Showing a dialog for a finishing activity can fail, so the dialog is skipped
                // then, but the request below is still sent.
                if (!isFinishing()) {
                    progressDialog = MeshowUtils
                            .showProgressDialog(
                                    this,
                                    null,
                                    getString(R.string.payment_getting_order),
                                    false, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                // Sent multiplied by 100, e.g. an entry of 50 goes out as 5000.
                HttpService.getInstance().requestOrderNumber(amount * 100, roomId);
            }
        }
    }

    /**
     * Closes and forgets the shared progress dialog; a null field makes repeat calls do nothing,
     * and errors from dismiss are printed instead of thrown, so every reply handler can call it
     * unconditionally.
     */
    final void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_payeco_layout);

        // The returned token is the only handle for unregistering in onDestroy.
        listenerToken = MessageDispatcher.getInstance().register(this);// 注册监听器
        payReceiver = new PayecoBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.merchant.android.miluo.kktv");
        // Listens for the same action that the UpPay request names as its broadcast action, so the
        // plugin's result reaches PayecoBroadcastReceiver.
        registerReceiver(payReceiver, filter); // 注册动态广播接受器

        // actionBar init
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(R.string.kk_fill_money_payeco);

        ImageView left = (ImageView) findViewById(R.id.left_bt);
        left.setImageResource(R.drawable.kk_title_back);
        left.setOnClickListener(new PayecoCloseListener(this));

        Button nextButton = (Button) findViewById(R.id.right_bt);
        nextButton.setBackgroundResource(R.drawable.kk_menu_title_btn);
        nextButton.setWidth((int) (51 * AppConfig.density));
        nextButton.setText(getString(R.string.kk_next));
        nextButton.setOnClickListener(new PayecoSubmitListener(this));

        customAmountEdit = (EditText) findViewById(R.id.custom_pay_edit);

        TextView accountView = (TextView) findViewById(R.id.account);
        accountView.setText(UserSession.getInstance().getNickName());

        TextView moneyView = (TextView) findViewById(R.id.left_money);
        moneyView.setText(MeshowUtils.formatNumber(UserSession.getInstance()
                .getMoney())
                + getString(R.string.kk_money));
        preferentialText = (TextView) findViewById(R.id.fill_preferential);

        cardProvider = new MoneyOptions(this);
        moneyGrid = (GridView) findViewById(R.id.set_money_number_payeco);

        String[] amountStrings = getResources().getStringArray(
                R.array.payeco_card_values);

        // The adapter and the click listener share amountStrings, so the i-th grid item and the
        // i-th preset amount are expected to correspond.
        moneyGrid.setAdapter(new MoneyGridAdapter(this, cardProvider.getItems(),
                R.layout.kk_fillmoney_number_item, new String[] { "number" },
                new int[] { R.id.numberitem }, customAmountEdit, amountStrings));

        moneyGrid
                .setOnItemClickListener(new MoneyItemClickListener(this, amountStrings));
        Intent intent = getIntent();
        // Same extra key PaymentMethods uses; defaults to 0 when the launcher passes none.
        roomId = intent.getIntExtra("PaymentMethods.roomid", 0);
        // The dialog and request happen only when getNetworkType returns a positive value;
        // otherwise nothing is requested.
        if (MeshowUtils.getNetworkType(this) > 0) {
            if (!isFinishing()) {
                progressDialog = MeshowUtils
                        .showProgressDialog(
                                this,
                                null,
                                getString(R.string.payment_getting_promotion),
                                false, false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            HttpService.getInstance().requestLogoutRoom(-1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset mean a second call skips unregistering.
        if (listenerToken != null) {
            MessageDispatcher.getInstance().unregister(listenerToken);
            listenerToken = null;
        }
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(payReceiver); // 注销动态广播接受器
    }

    @Override
    public final void onMessage(AppMessage msg) {
        // Checked before the message type, so this result code replaces the normal handling of
        // every reply with a dialog and leaves any progress dialog open.
        if (msg.resultCode == 30001005) {
            if (!isFinishing()) {
                MeshowUtils.showConfirmDialog(this,
                        getString(R.string.app_name),
                        getString(R.string.kk_error_http_invalid_token), false);
            }

            return;
        }
        if (msg.messageType == 10005014) {
            dismissProgress();
            // Promotion text is shown only on result code 0 with non-empty data; otherwise the
            // label keeps whatever it held.
            if (msg.resultCode == 0) {
                String desc = (String) msg.data;
                if (!TextUtils.isEmpty(desc) && preferentialText != null) {
                    preferentialText.setText(desc);
                }
            }
        } else if (msg.messageType == 413) {
            dismissProgress();
            if (msg.resultCode == 0) {
                try {
                    // Order fields are copied one to one from the UserProfile into the UpPay
                    // request, then serialised to XML.
                    UserProfile userProfile = (UserProfile) msg.data;
                    UpPay upPay = new UpPay();
                    upPay.setInterfaceName("UpPay.Req");
                    // Must equal the action registered in onCreate, or the result broadcast would
                    // not reach this screen's receiver.
                    upPay.setBroadcastAction("com.merchant.android.miluo.kktv");
                    upPay.setUserId(userProfile.getUserId());
                    upPay.setOrderId(userProfile.getOrderId());
                    upPay.setOrderIdRule(userProfile.getOrderIdRule());
                    upPay.setCurrency(userProfile.getCurrency());
                    upPay.setAmount(userProfile.getAmount());
                    upPay.setOrderType(userProfile.getOrderType());
                    upPay.setProductName(userProfile.getProductName());
                    upPay.setShowRiskInfo(userProfile.getShowRiskInfo());
                    upPay.setRiskRule(userProfile.getRiskRule());
                    upPay.setPassUserId(userProfile.getPassUserId());

                    String xmlString = ApiRequests.toXml(upPay);

                    // 启动loading页面
                    Intent intent = new Intent(this,
                            PayecoPluginLoadingActivity.class);
                    // The XML travels under the key upPay.Req; the receiver reads the reply under
                    // upPay.Rsp.
                    intent.putExtra("upPay.Req", xmlString); // 传入调用接口的xml
                    startActivity(intent);
                } catch (Exception e) {
                    MeshowUtils.showToast(this, R.string.payment_unknown_error);
                }
            } else if (msg.resultCode == 103) {
                MeshowUtils.showToast(this, R.string.payment_get_order_failed);
            } else {
                MeshowUtils.showToast(this,
                        R.string.payment_get_order_failed_network);
            }
        } else if (msg.messageType == 10005030) {
            dismissProgress();

            // Stays true unless the refreshed balance is strictly larger than the session balance.
            boolean failed = true;
            String log = "msg.getStrHParam()==" + msg.stringParamH;
            log = "setting money==" + UserSession.getInstance().getMoney();
            // 此处判断金额与充值前是否不同，判断充值是否成功。
            if (msg.resultCode == 0 && !TextUtils.isEmpty(msg.stringParamH)) {
                try {
                    // Example: session balance 100 and stringParamH "600" stores 600 and closes
                    // with RESULT_OK; "100" or non-numeric text leaves failed true.
                    long sum = Long.parseLong(msg.stringParamH);
                    if (UserSession.getInstance().getMoney() < sum) {
                        UserSession.getInstance().setMoney(sum);
                        MeshowUtils.showToast(this,
                                R.string.kk_fill_money_success);
                        failed = false;
                        // RESULT_OK lets PaymentMethods finish as well once this screen closes.
                        this.setResult(RESULT_OK);
                        finish();
                    }
                } catch (NumberFormatException e) {
                    log = e.getMessage();
                }
            }

            // First failure: a non-cancelable dialog whose only button runs PayecoRefreshListener,
            // and the state moves to 120 so this branch is not taken again.
            if (failed && this.dialogState == 119) {
                this.dialogState = 120;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getResources().getString(
                        R.string.app_name));
                builder.setMessage(this.getResources().getString(
                        R.string.kk_fill_money_success));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.kk_get_meshow_money_refresh,
                        new PayecoRefreshListener(this));
                builder.show();
            } else if (failed && this.dialogState == 120) {

                // With dialogState at 120, every later failure shows this cancelable notice with a
                // single OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getResources().getString(
                        R.string.app_name));
                builder.setMessage(this.getResources().getString(
                        R.string.kk_get_meshow_money_failed));
                builder.setPositiveButton(R.string.kk_ok,
                        new PayecoEmptyDialogListener(this));
                builder.show();
            }
        }
    }

}
