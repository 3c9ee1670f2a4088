/*
 * Handles the claim button on completed tasks. Type 10000005 opens the adapter's sign-in reward
 * dialog, and 10000007 opens the first-payment dialog with argument 1. Every other type sends an
 * exchange request through HttpService, passing the task type and -1.
 */
package com.galmeto.meshow.task;

import android.view.View;

import com.galmeto.meshow.model.TaskItem;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.FirstPaymentDialog;

final class TaskGetMoneyListener implements View.OnClickListener {
	private TaskAdapter adapter;
	private TaskItem item;
	TaskGetMoneyListener(TaskAdapter adapter, TaskItem node) {
		this.adapter = adapter;
		this.item = node;
	}
	@Override
	public void onClick(View v) {
		if (item.type == 10000005) {
			adapter.showSignInDialog();
		} else if (item.type == 10000007) {
			FirstPaymentDialog dialogFirstPayment = new FirstPaymentDialog(adapter.activity, 1);
			dialogFirstPayment.show();
		} else {
			HttpService.getInstance().requestExchangeProp(
					item.type, -1);
		}
	}
}
