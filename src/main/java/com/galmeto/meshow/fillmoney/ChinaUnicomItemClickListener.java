/*
 * Maps the tapped list position onto the money, productCode and productName fields of the
 * ChinaUnicomPay object it holds.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;
import android.widget.AdapterView;

final class ChinaUnicomItemClickListener implements AdapterView.OnItemClickListener {

	private ChinaUnicomPay pay;
	
	ChinaUnicomItemClickListener(ChinaUnicomPay pay) {
		this.pay = pay;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions 0 to 5 give money 1, 2, 5, 10, 20 and 30, with codes numbered 1 to 6. For
		// example, position 3 sets money 10, PRODUCT_CODE_4 and PAY_CODE_4. Any other position
		// leaves the previous selection as it was.
		switch(position){
		case 0:
			pay.money = 1;
			pay.productCode = "PRODUCT_CODE_1"; 
			pay.productName = "PAY_CODE_1";
			break;
		case 1:
			pay.money = 2;	
			pay.productCode = "PRODUCT_CODE_2"; 	 
			pay.productName = "PAY_CODE_2";
			break;
		case 2:
			pay.money = 5;
			pay.productCode = "PRODUCT_CODE_3"; 
			pay.productName = "PAY_CODE_3";
			break;
		case 3:
			pay.money = 10; 
			pay.productCode = "PRODUCT_CODE_4"; 
			pay.productName = "PAY_CODE_4";
			break;
		case 4:
			pay.money = 20;
			pay.productCode = "PRODUCT_CODE_5"; 			
			pay.productName = "PAY_CODE_5";
			break;
		case 5:
			pay.money = 30; 
			pay.productCode = "PRODUCT_CODE_6"; 
			pay.productName = "PAY_CODE_6";
			break;
		}
	}

}
