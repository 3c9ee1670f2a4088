/*
 * Robolectric tests that drive the shop's VIP and car tabs against the stub live server. Each test
 * resets the app and logs in a stub user with a known balance. It then starts the tab activities
 * directly with the room id extra, taps rows, popups and dialogs, and polls with until for the
 * server-side balance and car list to change. VIP rows can only be bought once the static VipShop
 * price fields are loaded. Paying short of balance has to end in a started PaymentMethods intent.
 */
package com.galmeto.meshow.shop;

import static com.galmeto.meshow.main.LiveUserTest.liveLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.fillmoney.PaymentMethods;
import com.galmeto.meshow.main.UserCars;
import com.galmeto.meshow.task.TaskActivity;
import com.galmeto.stub.LiveServer;
import com.ralvifen.kk.KKliveTest;
import com.ralvifen.mala.AppTest;

/** The shop: VIP and cars bought with the live balance; too little balance offers a top-up */
public class ShopTest extends AppTest {

	@Before
	public void fresh() throws Exception {
		// Clears the dispatcher's listeners and the session singleton, so screens started by
		// earlier tests do not react to this test's messages.
		KKliveTest.freshApp();
	}

	/** the shop as the room opens it, on the given tab */
	static Shop openShop(int roomId, int tab) {
		// The shop is started only to check its result code after a tab buys something.
		return start(Shop.class, new Intent().putExtra("roomId", roomId).putExtra("tabIdx", tab));
	}

	/** confirms the car shop's buy dialog for a car cell */
	static void buyCar(CarShop cars, int position) {
		// A cell is built from the adapter with no recycled view, so its buy button exists whether
		// or not the grid has laid it out.
		View cell = cars.carAdapter.getView(position, null, cars.carGrid);
		cell.findViewById(R.id.buy).performClick();
		// The buy button opens a confirmation alert; the purchase only happens once its positive
		// button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** a shop tab, with the extra the shop gives its tabs (the host runs no embedded activities) */
	static <T extends Activity> T tab(Class<T> cls, int roomId) {
		// The same room id travels on to the payment intent, which tooLittleBalanceOffersTopUp
		// checks as 10001.
		return start(cls, new Intent().putExtra("PaymentMethods.roomid", roomId));
	}

	/** taps a VIP row (senior or common) and the popup's first period */
	static void buyVip(VipShop vip, boolean senior) {
		// Two parents up from buy_arrow is the container of the VIP rows: child 0 is the senior
		// row and child 1 the common row.
		ViewGroup rows = (ViewGroup) vip.findViewById(R.id.buy_arrow).getParent().getParent();
		rows.getChildAt(senior ? 0 : 1).performClick();
		((ViewGroup) vip.popLayout.popupWindow.getContentView()).getChildAt(0).performClick();
	}

	@Test
	public void vipAndCarAreBoughtWithTheBalance() throws Exception {
		LiveServer.User me = liveLogin("买家", 1);
		me.money = 5000;
		Shop shop = openShop(10001, 0);
		VipShop vip = tab(VipShop.class, 10001);
		// The prices load asynchronously into static fields, so a tap before they arrive would
		// have nothing to buy.
		assertTrue(until(() -> VipShop.seniorVipPrices != null, 10000));
		buyVip(vip, true);
		// Falling from 5000 to 2000 means the first senior VIP period costs 3000 on the stub
		// server.
		assertTrue(until(() -> me.money == 2000, 10000));
		assertTrue(until(() -> toastShown("购买成功"), 10000));
		// A purchase in a tab sets RESULT_OK on the shop opened above.
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		CarShop cars = tab(CarShop.class, 10001);
		assertTrue(until(() -> cars.carAdapter.getCount() > 3, 10000));
		// The first car's name is captured before buying so the user's car list can be matched
		// against it.
		String name = ((TextView) cars.carAdapter.getView(0, null, cars.carGrid).findViewById(R.id.car_name)).getText().toString();
		buyCar(cars, 0);
		// Falling from 2000 to 1200 means car 0 costs 800.
		assertTrue(until(() -> me.money == 1200, 10000));
		// the user's cars show it
		UserCars mine = start(UserCars.class, new Intent().putExtra("userId", me.id));
		assertTrue(until(() -> mine.getListView().getAdapter().getCount() == 1, 10000));
		View row = mine.getListView().getAdapter().getView(0, null, null);
		assertEquals(name, ((TextView) row.findViewById(R.id.prop_name)).getText().toString());
	}

	@Test
	public void vipShopOpenedOfflineOpensThePopupWhenTheNetworkIsBack() throws Exception {
		liveLogin("离线买家", 1);
		tab(VipShop.class, 10001);
		// The first VipShop loads the static prices while the network is up, so they are already
		// present for the offline screen.
		assertTrue(until(() -> VipShop.seniorVipPrices != null, 10000));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Both network types are saved and then cleared, so the second VipShop is created with no
		// connection.
		ShadowConnectivityManager net = shadowOf(cm);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		VipShop offline = tab(VipShop.class, 10001);
		// The network comes back before the tap, and the popup must then open even though the
		// screen started offline.
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		((ViewGroup) offline.findViewById(R.id.buy_arrow).getParent().getParent()).getChildAt(0).performClick();
		assertTrue(offline.popLayout.popupWindow.isShowing());
	}

	@Test
	public void tooLittleBalanceOffersTopUp() throws Exception {
		// No money is set, and the test relies on the stub balance being too low for car 0.
		liveLogin("穷买家", 2);
		CarShop cars = tab(CarShop.class, 10001);
		assertTrue(until(() -> cars.carAdapter.getCount() > 3, 10000));
		buyCar(cars, 0);
		assertTrue(until(() -> "余额不足".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
		// The positive button of the low-balance dialog leads to the payment screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent pay = nextStarted(cars, 5000);
		assertEquals(PaymentMethods.class.getName(), pay.getComponent().getClassName());
		assertEquals(10001, pay.getIntExtra("PaymentMethods.roomid", 0));
		// while the first top-up task is open, its offer comes instead
		TaskActivity tasks = start(TaskActivity.class);
		// A visible task list means the tasks have loaded before the VIP purchase is tried.
		assertTrue(until(() -> tasks.findViewById(R.id.task_list).getVisibility() == View.VISIBLE, 10000));
		VipShop vip = tab(VipShop.class, 10001);
		assertTrue(until(() -> VipShop.commonVipPrices != null, 10000));
		buyVip(vip, false);
		// The offer is a plain dialog found by its button, polled because it appears only after
		// the server replies.
		assertTrue(until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.present_btn) != null, 10000));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("首次充值送大礼", ((TextView) offer.findViewById(R.id.present_title)).getText().toString());
		assertEquals("首充送VIP一个月", ((TextView) offer.findViewById(R.id.present_one_content)).getText().toString());
		offer.findViewById(R.id.present_btn).performClick();
		assertEquals(PaymentMethods.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
	}
}
