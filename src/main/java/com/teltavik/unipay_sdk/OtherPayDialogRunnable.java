/*
 * Builds and shows the other-payment dialog for the given kind. It fills in game, company, prop
 * name, price and telephone from UniPay state, and sends the user's choice to
 * OtherPaySelectionListener.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.OtherPayLostPersonalMessage;
import com.teltavik.tools.MultimodeConfig;

class OtherPayDialogRunnable implements Runnable
{
	final UniPay pay;
	final int kind;
	OtherPayDialogRunnable(UniPay pay, int kind)
	{
		this.pay = pay;
		this.kind = kind;
	}
	@Override
	public void run()
	{
		// Kinds 0 and 1 display the logged-in phone number, so the login response must already be
		// set. Every other kind displays the IMSI instead.
		if (this.kind == 0 
				|| this.kind == 1) 
		{
			// Money is divided by 100.0 before display, so a value of 1000 is shown as "10.0".
			new OtherPayLostPersonalMessage(UniPay.getContext(pay), 
					this.kind,
					UniPay.getLoginRsp(pay).getPhoneNum(),
					UniPay.getAppInfo(pay).getGame(),
					UniPay.getAppInfo(pay).getCompany(),
					UniPay.getPayValue(pay).getProps(),
					String.valueOf(UniPay.getPayValue(pay).getMoney() / 100.0),
					UniPay.getAppInfo(pay).getTelephone(),
					new OtherPaySelectionListener(pay)).show();
		} 
		else 
		{
			new OtherPayLostPersonalMessage(UniPay.getContext(pay), 
					this.kind, 
					MultimodeConfig.getImsi(),
					UniPay.getAppInfo(pay).getGame(),
					UniPay.getAppInfo(pay).getCompany(),
					UniPay.getPayValue(pay).getProps(),
					String.valueOf(UniPay.getPayValue(pay).getMoney() / 100.0),
					UniPay.getAppInfo(pay).getTelephone(),
					new OtherPaySelectionListener(pay)).show();
		}
	}
}
