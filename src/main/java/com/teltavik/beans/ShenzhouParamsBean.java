/*
 * Mutable prepaid card parameters filled step by step: the confirm handler checks the card type
 * for null before submitting, then writes the trimmed card number and password just before passing
 * the bean on.
 */
package com.teltavik.beans;

/**
 * 神州付充值卡参数
 */
public class ShenzhouParamsBean {

	private String cardMoney;
	private String cardType;
	private String cardNo;
	private String cardPassWord;

	public String getCardMoney() {
		return cardMoney;
	}

	public void setCardMoney(String cardMoney) {
		this.cardMoney = cardMoney;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardPassWord() {
		return cardPassWord;
	}

	public void setCardPassWord(String cardPassWord) {
		this.cardPassWord = cardPassWord;
	}
}
