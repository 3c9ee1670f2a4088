/*
 * Copies the preset amount string at the tapped grid position into the activity's custom amount
 * field, so a tap replaces any typed input; position indexes the array directly, so grid items
 * must line up with it.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;
import android.widget.AdapterView;

final class MoneyItemClickListener implements AdapterView.OnItemClickListener
{
	private String[] amounts;

	private PayecoActivity activity;

	MoneyItemClickListener(PayecoActivity activity, String[] amounts)
	{
		this.activity = activity;
		this.amounts = amounts;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		activity.customAmountEdit.clearFocus();
		activity.customAmountEdit.setText(this.amounts[position]);
	}
}
