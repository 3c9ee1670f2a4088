/*
 * Charging-point values for one payment, fixed at construction. Only the five constructor
 * arguments can be set through this class; vac_mode keeps its initial value because it has no
 * setter.
 */
package com.teltavik.beans;

/**
 * 一次支付的计费点：VAC代码、客户代码、道具名、金额(分)、订单号
 */
public class PayValueBean {

	private String vacCode;
	private String customerCode;
	private String props;
	private int money;
	private String orderId;
	// "0" 包月, "1" 退订包月, 其他为单次
	private String vac_mode = "";

	public PayValueBean(String vacCode, String customerCode, String props, int money, String orderId) {
		this.vacCode = vacCode;
		this.customerCode = customerCode;
		this.props = props;
		this.money = money;
		this.orderId = orderId;
	}

	public String getVacCode() {
		return vacCode;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public String getProps() {
		return props;
	}

	public int getMoney() {
		return money;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getVac_mode() {
		return vac_mode;
	}
}
