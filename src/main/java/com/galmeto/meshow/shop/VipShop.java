/*
 * Lists VIP privileges in nine fixed rows and sells senior and common VIP. Prices are requested
 * with requestAppInfo and arrive as message 10009001. They are stored in static fields, so later
 * instances reuse them. A click on either VIP row either fetches prices behind a progress dialog
 * or opens a PopLayoutDialog with a VipPayCallback. buyVip sends the purchase request, and its
 * answer, message 10005010, shows success, a payment prompt or an error toast. One ProgressDialog
 * is created lazily and shared by price fetching and buying.
 */
package com.galmeto.meshow.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.KKLive;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.poplayout.PopLayoutDialog;
import com.galmeto.meshow.room.poplayout.PopLayoutManager;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.FirstPaymentDialog;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.MeshowUtils;

import java.util.ArrayList;

public class VipShop extends Activity implements MessageListener {

	/**
	 * These fields are static, so they outlive this activity. They stay null until a 10009001
	 * reply carries the matching page index.
	 */
	public static ShopData seniorVipPrices;
	public static ShopData commonVipPrices;
	private String sessionKey;
	ProgressDialog progressDialog;
	int roomId;
	PopLayoutManager popLayout;
	ImageView buyArrow = null;

	/**
	 * The progress dialog is skipped while the activity is finishing, but the purchase request is
	 * sent either way.
	 */
	void buyVip(boolean senior, int period, int price) {
		if (!this.isFinishing()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(R.string.app_name);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(true);
			}
			// The message is set on every call because showLoading may have created this shared
			// dialog with the price-fetch text.
			progressDialog.setMessage(getResources().getString(R.string.kk_buying));
			progressDialog.show();
		}
		// 100001 is the senior VIP type, 100002 the common one
		HttpService.getInstance().requestBuyVip(senior ? 100001 : 100002, period, roomId, price);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_shop_buy_vip);

		if (!UserSession.isInitialized()) {
			KKLive.init(this);
		}

		// Rows 1, 3, 5, 7 and 9 get the light grey background, which gives alternating row
		// shading.
		View vip_layout1 = findViewById(R.id.vip_layout_1);
		vip_layout1.setBackgroundResource(R.color.kk_app_color_light_gray);
		bindItem(vip_layout1, R.string.kk_vip_kick, R.string.kk_vip_kick_info, R.string.kk_vip_five_day, true, R.drawable.kk_check_img, false,
				R.string.kk_vip_none);

		bindItem(findViewById(R.id.vip_layout_2), R.string.kk_vip_defend_kick, R.string.kk_vip_defend_kick_info, R.string.kk_vip_except_roomer, true,
				R.drawable.kk_check_img, true, R.drawable.kk_check_img);

		View vip_layout3 = findViewById(R.id.vip_layout_3);
		bindItem(vip_layout3, R.string.kk_vip_forbid_speak, R.string.kk_vip_forbid_speak_info, R.string.kk_vip_five_day, true, R.drawable.kk_check_img,
				false, R.string.kk_vip_none);

		vip_layout3.setBackgroundResource(R.color.kk_app_color_light_gray);

		bindItem(findViewById(R.id.vip_layout_4), R.string.kk_vip_defend_forbid_speak, R.string.kk_vip_defend_forbid_speak_info,
                R.string.kk_vip_except_roomer, true, R.drawable.kk_check_img, true, R.drawable.kk_check_img);

		View vip_layout5 = findViewById(R.id.vip_layout_5);
		bindItem(vip_layout5, R.string.kk_vip_speak_no_limit, R.string.kk_vip_speak_no_limit_info, -1, true, R.drawable.kk_check_img, true,
				R.drawable.kk_check_img);

		vip_layout5.setBackgroundResource(R.color.kk_app_color_light_gray);

		bindItem(findViewById(R.id.vip_layout_6), R.string.kk_vip_speak_longer, R.string.kk_vip_speak_longer_info, -1, true, R.drawable.kk_check_img,
				true, R.drawable.kk_check_img);

		View vip_layout7 = findViewById(R.id.vip_layout_7);
		// With both side flags false, l_image and r_image are passed as string resource ids and
		// shown as text.
		bindItem(vip_layout7, R.string.kk_vip_sort_front, R.string.kk_vip_sort_front_info, -1, false, R.string.kk_vip_sort_n_detail, false,
				R.string.kk_vip_sort_s_detail);

		vip_layout7.setBackgroundResource(R.color.kk_app_color_light_gray);

		bindItem(findViewById(R.id.vip_layout_8), R.string.kk_vip_flag, R.string.kk_vip_flag_ifno, -1, true, R.drawable.kk_senior_vip_icon, true,
				R.drawable.kk_common_vip_icon);

		View vip_layout9 = findViewById(R.id.vip_layout_9);
		bindItem(vip_layout9, R.string.kk_vip_room_fill, R.string.kk_vip_room_fill_info, -1, true, R.drawable.kk_check_img, true, R.drawable.kk_check_img);

		vip_layout9.setBackgroundResource(R.color.kk_app_color_light_gray);

		// The buy popup's layout is made with or without a network, as prices cached by an earlier
		// instance open the popup once the network returns.
		popLayout = new PopLayoutManager(this.findViewById(R.id.rootview));

		// Without a network, the activity does not register for messages or read roomId. They
		// keep their defaults of null or 0.
		if (MeshowUtils.getNetworkType(this) == 0) {
			MeshowUtils.showToast(this, R.string.kk_error_no_network);
		} else {
			sessionKey = MessageDispatcher.getInstance().register(this);
			Intent intent = this.getIntent();
			roomId = intent.getIntExtra("PaymentMethods.roomid", 0);

			HttpService.getInstance().requestAppInfo();

			MeshowUtils.setAppContext(this);
		}
	}

	/**
	 * l_image and r_image are drawable ids when their flag is true and string ids when it is
	 * false. A vip_len of -1 shows only the info text. Any other value adds a second line, such as
	 * info plus a newline plus the five-day string.
	 */
	private void bindItem(View v, int vip_info, int vip_info_extra,
			int vip_len, boolean hasLeft, int l_image, boolean hasRight,
			int r_image) {
		TextView textView = (TextView) v.findViewById(R.id.read_text);
		textView.setText(vip_info);
		TextView intro = (TextView) v.findViewById(R.id.instruction_text);
		String content = null;
		if (vip_len != -1) {
			content = getString(vip_info_extra) + "\n" + getString(vip_len);
		} else {
			content = getString(vip_info_extra);
		}
		intro.setText(content);

		ImageView left = (ImageView) v.findViewById(R.id.left_image);
		TextView leftT = (TextView) v.findViewById(R.id.left_text);

		if (hasLeft) {
			left.setVisibility(View.VISIBLE);
			left.setImageResource(l_image);
			leftT.setVisibility(View.INVISIBLE);
		} else {
			left.setVisibility(View.INVISIBLE);
			leftT.setVisibility(View.VISIBLE);
			leftT.setText(l_image);
		}
		ImageView right = (ImageView) v.findViewById(R.id.right_image);
		TextView rightT = (TextView) v.findViewById(R.id.rigt_text);
		if (hasRight) {
			right.setVisibility(View.VISIBLE);
			right.setImageResource(r_image);
			rightT.setVisibility(View.INVISIBLE);
		} else {
			right.setVisibility(View.INVISIBLE);
			rightT.setVisibility(View.VISIBLE);
			rightT.setText(r_image);
		}

	}

	public void seniorVipClick(View v) {
		if (MeshowUtils.getNetworkType(this) == 0) {
			MeshowUtils.showToast(this, R.string.kk_error_no_network);
		} else {
			// When prices are missing, this only requests them. Nothing here opens the popup after
			// the reply arrives, so a second click does.
			if (seniorVipPrices == null) {
				showLoading();
				HttpService.getInstance().requestAppInfo();
			} else {
				buyArrow = (ImageView) v.findViewById(R.id.buy_arrow);
				buyArrow.setImageResource(R.drawable.kk_buy_vip_down);
				PopLayoutDialog dialog = new PopLayoutDialog(this, true);
				dialog.payCallback = new VipPayCallback(this);
				// The senior popup uses VipDismissListener, while the common one uses
				// VipPopupDismissListener.
				this.popLayout.dismissListener = new VipDismissListener(this);
				popLayout.setLayout(dialog);
				popLayout.show();
			}
		}
	}

	private void showLoading() {
		if (!this.isFinishing()) {
			// The price-fetch message is set only when the dialog is first created. If buyVip
			// created it or ran since, the buying text is shown instead.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(R.string.app_name);
				progressDialog.setMessage(getString(R.string.kk_getting_vip_price));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MessageDispatcher.getInstance().unregister(sessionKey);
		sessionKey = null;
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public void commonVipClick(View v) {
		if (MeshowUtils.getNetworkType(this) == 0) {
			MeshowUtils.showToast(this, R.string.kk_error_no_network);
		} else {
			if (commonVipPrices == null) {
				showLoading();
				HttpService.getInstance().requestAppInfo();
			} else {
				buyArrow = (ImageView) v.findViewById(R.id.buy_arrow);
				buyArrow.setImageResource(R.drawable.kk_buy_vip_down);
				PopLayoutDialog dialog = new PopLayoutDialog(this, false);
				dialog.payCallback = new VipPayCallback(this);
				this.popLayout.dismissListener = new VipPopupDismissListener(this);
				popLayout.setLayout(dialog);
				popLayout.show();
			}
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Same rule as CarShop: while embedded in a parent, key-up events are left to the parent.
		if (this.getParent() != null)
			return false;
		else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public final void onMessage(AppMessage msg) {
		String logMsg = "onMsg->" + msg.messageType;
		// The invalid-token code is checked before the message type and overrides every other
		// handling.
		if (msg.resultCode == 30001005) {
			if (!isFinishing()) {
                MeshowUtils.showConfirmDialog(this,
                        getString(R.string.app_name),
                        getString(R.string.kk_error_http_invalid_token), false);
			}
		} else if (10009001 == msg.messageType) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			int rc = msg.resultCode;
			if (rc != 0) {
				String failLog = "HTTP_GET_VIP_PRICES failed->" + rc;

				MeshowUtils.showToast(this,
                        getString(ApiRequests.getErrorStringRes(rc)));
			} else {
				if(msg.data != null) {
					// Each entry is copied into the static field chosen by pageIndex, with 100001
					// for senior and 100002 for common, and other indexes are ignored. Then the
					// original's token and cars and the list itself are cleared, so the copies
					// must hold everything needed later.
					ArrayList<ShopData> datas = (ArrayList<ShopData>) msg.data;
					String successLog = "HTTP_GET_VIP_PRICES success ->" + datas.size();
					for (ShopData data : datas) {
						if (data.pageIndex == 100001) {
							seniorVipPrices = new ShopData(data);
						} else if (data.pageIndex == 100002) {
							commonVipPrices = new ShopData(data);
						}
						data.token = null;
						data.cars.clear();
						data.cars = null;
					}
					datas.clear();
				}
			}
		} else if (10005010 == msg.messageType) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			int rc = msg.resultCode;
			if (rc == 0) {
				MeshowUtils.showToast(this, R.string.kk_buy_success);
			} else if (rc == 5100106) {
				boolean isShowFirstDialog = false;
				if (UserSession.getInstance().getFirstFillMoney() == 0) {
					isShowFirstDialog = true;
					if (!isFinishing()) {
						FirstPaymentDialog dialog = new FirstPaymentDialog(this, -1, roomId);
						dialog.show();
					}
				}
				if (!isShowFirstDialog) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.app_name);
					builder.setMessage(R.string.kk_not_enough_money);
					builder.setPositiveButton(R.string.kk_give_money,
                            new OpenPaymentClickListener(this));
					builder.setNegativeButton(R.string.kk_cancel, null);
					builder.create().show();
				}
			} else {
				MeshowUtils.showToast(this,
                        getString(ApiRequests.getErrorStringRes(rc)));
				String errorLog = "error rc==" + rc;
			}
		}
	}
}
