/*
 * Copies the optional dialog fields (error code, description, title, and the confirm and cancel
 * labels with their jump targets) from the JSON into public fields when parseDialog runs.
 */
package com.galmeto.meshow.message.parser;

import org.json.JSONObject;

public final class DialogParser extends BaseParser{

	public String desc = null;
	/**
	 * Stays 0 when the JSON has no errCode key.
	 */
	public int errCode = 0;
	public String title;
	public String confirm;
	public String confirmJump;
	public String cancel;
	public String cancelJump;

	public DialogParser(JSONObject json){
		super(json);
	}

	public final void parseDialog()
	{
		// Each key is read only if present; the first read that throws, such as a non-numeric
		// errCode, skips every later key but keeps those already set.
		try {
			if (json.has("errCode"))
				errCode = json.getInt("errCode");
			if (json.has("desc"))
				desc = json.getString("desc");
			if (json.has("title"))
				title = json.getString("title");
			if (json.has("confirm"))
				confirm = json.getString("confirm");
			if (json.has("confirmJump"))
				confirmJump = json.getString("confirmJump");
			if (json.has("cancel"))
				cancel = json.getString("cancel");
			if (json.has("cancelJump"))
				cancelJump = json.getString("cancelJump");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
