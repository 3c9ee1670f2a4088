/*
 * Holds one Payeco UpPay message as private String fields whose names double as XML tag names.
 * Request code fills the fields through the setters. The answer's resultCode and resultDesc have
 * no setters and are read only through the two getters.
 */
package com.galmeto.meshow.fillmoney.payeco;

/**
 * The UpPay request to the Payeco plugin (application "UpPay.Req") and its answer ("UpPay.Rsp").
 * The field names are the XML tag names, both ways.
 */
public class UpPay extends PaymentRequest {
	/**
	 * Filled by setInterfaceName. It becomes the application attribute of pomp rather than a child
	 * tag.
	 */
	private String application;
	private String broadcastAction;
	private String userId;
	private String orderId;
	private String orderIdRule;
	private String currency;
	private String amount;
	private String orderType;
	private String productName;
	private String showRiskInfo;
	private String riskRule;
	private String passUserId;
	/**
	 * PayecoBroadcastReceiver compares this with "0000"; any other value, null included, takes its
	 * failure path.
	 */
	private String resultCode;
	private String resultDesc;

	public void setInterfaceName(String name) {
		application = name;
	}

	public void setBroadcastAction(String action) {
		broadcastAction = action;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderIdRule(String orderIdRule) {
		this.orderIdRule = orderIdRule;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setShowRiskInfo(String showRiskInfo) {
		this.showRiskInfo = showRiskInfo;
	}

	public void setRiskRule(String riskRule) {
		this.riskRule = riskRule;
	}

	public void setPassUserId(String passUserId) {
		this.passUserId = passUserId;
	}

	/** "0000" means paid */
	public String getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}
}
