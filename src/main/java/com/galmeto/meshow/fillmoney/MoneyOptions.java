/*
 * Builds the item lists for the pay screens. Each public getter picks one string-array resource,
 * and items turns every entry into a map with a single "number" key, holding the entry followed by
 * the kk_rmb string.
 */
package com.galmeto.meshow.fillmoney;

import android.content.Context;

import com.galmeto.meshow.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各充值方式的金额选项：每项一个 "number"（如 "10元"），顺序与对应的金额数组一致。
 */
public final class MoneyOptions {

	private Context context;

	public MoneyOptions(Context context) {
		this.context = context;
	}

	/** 充值卡金额，type 0 移动、1 联通、2 电信 */
	public List<Map<String, Object>> getNumberList(int type) {
		// Any type other than 0 or 1, negative values included, falls through to the telecom
		// array.
		return items(type == 0 ? R.array.pay_card_cmcc_values
				: type == 1 ? R.array.pay_card_unicom_values : R.array.pay_card_dianxin_values);
	}

	public List<Map<String, Object>> getAlipayItems() {
		return items(R.array.pay_alipay_option_value);
	}

	public List<Map<String, Object>> getUnicomItems() {
		return items(R.array.pay_unioncom_option_values);
	}

	/** 银联 */
	public List<Map<String, Object>> getOptions() {
		return items(R.array.pay_unionpay_option_values);
	}

	/** 易联 */
	public List<Map<String, Object>> getItems() {
		return items(R.array.payeco_card_values);
	}

	/**
	 * Returns a new list on each call, in resource order, so a grid position indexes the same
	 * entry in the matching values array.
	 */
	private List<Map<String, Object>> items(int arrayId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String value : context.getResources().getStringArray(arrayId)) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("number", value + context.getString(R.string.kk_rmb));
			list.add(item);
		}
		return list;
	}
}
