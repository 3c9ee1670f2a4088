/*
 * Demo screen that initialises UniPay, then stacks one button per test case in a scrolling list,
 * each wired to a click listener that starts a payment or another SDK action. An opening animation
 * view is placed over the list and hidden when it reports that playback has finished. The activity
 * is also the exit listener and finishes when the user confirms exit.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltavik.beans.GameBaseBean;
import com.teltavik.beans.PayValueBean;
import com.teltavik.dialog.CuccExitPortraitDialog;
import com.teltavik.dialog.OpeningAnimationView;

/**
 * SDK自带的测试界面：各按钮以不同的计费点与支付方式发起支付，结果以Toast显示
 */
public class MainActivity extends Activity implements CuccExitPortraitDialog.ExitListener, OpeningAnimationView.AnimationPlayer {

	private OpeningAnimationView opening;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because pay reads the stored app info and needs the error database
		// and handler created there.
		UniPay.getInstance().init(this, new GameBaseBean("YOUR_APP_ID", "YOUR_CP_CODE", "YOUR_CP_ID", "测试公司", "4000000000", "测试游戏"));
		// 计费点：话费与其他支付都有、只有话费、只有其他支付
		PayValueBean bean = new PayValueBean("130201102", "90234616120120921431100001", "金币40", 1000, "1234567890");
		PayValueBean vacOnly = new PayValueBean("130201102", "", "金币10", 100, "1234567891");
		PayValueBean otherOnly = new PayValueBean("", "90234616120120921431100001", "金币100", 2000, "1234567892");
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		add(list, "话费或短信支付", new PayBeanClickListener(this, bean));
		add(list, "只用话费支付", new PayWithoutSmsClickListener(this, bean));
		add(list, "只用短信支付", new PayValueClickListener(this, bean));
		add(list, "不用话费与短信", new PayButtonClickListener(this, bean));
		add(list, "只有话费的计费点", new PayClickListener(this, vacOnly));
		add(list, "只有其他支付的计费点", new SimplePayClickListener(this, otherOnly));
		add(list, "1元话费或短信", new PayWithBeanClickListener(this, vacOnly));
		add(list, "1元短信", new PayWithoutSelectionClickListener(this, vacOnly));
		add(list, "测试计费点", new TestPayOneThousandClickListener(this));
		add(list, "测试计费点40元", new TestPayFourThousandClickListener(this));
		add(list, "占位计费点", new TestPayClickListener(this));
		add(list, "占位计费点2", new TestPayClickListener3(this));
		add(list, "占位计费点3", new DemoPayClickListener(this));
		add(list, "选择服务器", new SrvSelectClickListener(this));
		add(list, "退出", new ExitClickListener(this));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		FrameLayout root = new FrameLayout(this);
		root.addView(scroll);
		// Added after the scroll view, so it draws on top and covers the buttons until
		// onPlayCallBack hides it; this activity is passed as its player callback.
		opening = new OpeningAnimationView(this, this);
		opening.setBackgroundColor(Color.WHITE);
		root.addView(opening);
		setContentView(root);
	}

	private void add(LinearLayout list, String text, View.OnClickListener listener) {
		// Each button is appended in call order, which fixes the on-screen order.
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		list.addView(button);
	}

	/** 开场动画放完 */
	@Override
	public void onPlayCallBack() {
		// GONE removes the overlay from layout, so the list below becomes reachable.
		opening.setVisibility(View.GONE);
	}

	@Override
	public void onConfirmExit() {
		// UniPay.exit hands this activity to its dialog as the listener because it implements
		// ExitListener. Confirming finishes the activity, and cancelling does nothing.
		finish();
	}

	@Override
	public void onCancleExit() {
	}
}
