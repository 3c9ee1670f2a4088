/*
 * Immutable record of partner and application details: the constructor takes the six values in
 * field order, each has a getter, and there are no setters, so a built instance never changes.
 */
package com.teltavik.beans;

/**
 * 合作方(CP)与应用信息
 */
public class GameBaseBean {

	private String appId;
	private String cpCode;
	private String cpId;
	private String company;
	private String telephone;
	private String game;

	public GameBaseBean(String appId, String cpCode, String cpId, String company, String telephone, String game) {
		this.appId = appId;
		this.cpCode = cpCode;
		this.cpId = cpId;
		this.company = company;
		this.telephone = telephone;
		this.game = game;
	}

	public String getAppId() {
		return appId;
	}

	public String getCpCode() {
		return cpCode;
	}

	public String getCpId() {
		return cpId;
	}

	public String getCompany() {
		return company;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getGame() {
		return game;
	}
}
