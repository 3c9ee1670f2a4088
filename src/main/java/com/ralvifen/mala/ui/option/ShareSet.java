/*
 * Shows which Sina Weibo and QQ accounts are bound for sharing and lets the user unbind or switch
 * them. Each binding is stored in DBShared as "token|uid|expires|nickname" under "sinaauth" or
 * "qqauth", and a value that does not split into four parts counts as unbound. When the nickname
 * part is empty, GetNickTask fetches it in the background, rewrites the stored string with it and
 * updates the matching label. Binding and switching both go through ThirdpartyLoading, whose
 * result tells onActivityResult which account to refresh. The shared thirdpartid field selects the
 * account, and each task copies it at the moment it is created.
 */
package com.ralvifen.mala.ui.option;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvifen.kk.BaseApiListener;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.login.QqUserInfo;
import com.ralvifen.mala.ui.login.SinaUserInfo;
import com.ralvifen.mala.ui.login.ThirdpartyLoading;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSet extends BaseActivity implements
		android.view.View.OnClickListener {

	RelativeLayout sina_rl, tx_rl;
	TextView sinabind_tv, txbind_tv;
	/**
	 * Created only when the QQ nickname lookup falls back to the SDK request.
	 */
	private Tencent mTencent;
	/**
	 * 1 selects the "sinaauth" entry and 2 selects "qqauth". GetNickTask keeps the value it was
	 * started with.
	 */
	int thirdpartid = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("分享设置", this, -1, R.layout.shareset);
		sina_rl = (RelativeLayout) findViewById(R.id.sinawb_rl);
		sina_rl.setOnClickListener(this);

		tx_rl = (RelativeLayout) findViewById(R.id.txwb_rl);
		tx_rl.setOnClickListener(this);

		sinabind_tv = (TextView) findViewById(R.id.sinawbbind);

		txbind_tv = (TextView) findViewById(R.id.txwbbind);

		// A binding with an empty nickname part starts a lookup; thirdpartid is set just before
		// the task is constructed because the task copies it then.
		String[] auths = Util.split(
				DBShared.getDbshare(this).getDBShareString("sinaauth", ""), "|");
		if (auths != null && auths.length == 4) {
			if (Util.isNull(auths[3])) {
				thirdpartid = 1;
				new GetNickTask().execute(auths);
			} else {
				sinabind_tv.setText(auths[3]);
			}
		} else {
			sinabind_tv.setText("未绑定");
		}

		auths = Util.split(
				DBShared.getDbshare(this).getDBShareString("qqauth", ""), "|");
		if (auths != null && auths.length == 4) {
			if (Util.isNull(auths[3])) {
				// Setting 2 here does not affect a Sina task already created above, since that
				// task copied 1 in its field initializer; the field itself stays at 2 afterwards.
				thirdpartid = 2;
				new GetNickTask().execute(auths);
			} else {

				txbind_tv.setText(auths[3]);
			}
		} else {
			txbind_tv.setText("未绑定");
		}

	}

	/**
	 * Records the tapped account in thirdpartid, then offers unbind or switch for a four-part
	 * binding, or goes straight to ThirdpartyLoading when there is none.
	 */
	public void onClick(View v) {
		String auth = null;
		switch (v.getId()) {
		case R.id.sinawb_rl:
			thirdpartid = 1;
			auth = DBShared.getDbshare(this).getDBShareString("sinaauth", "");
			break;
		case R.id.txwb_rl:
			thirdpartid = 2;
			auth = DBShared.getDbshare(this).getDBShareString("qqauth", "");
			break;
		}
		String[] auths = Util.split(auth, "|");
		if (auths != null && auths.length == 4) {
			// A missing nickname is fetched while the dialog is open, so the label can change
			// underneath it.
			if (Util.isNull(auths[3])) {
				new GetNickTask().execute(auths);
			}
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setItems(new String[] { "解除绑定", "切换账号", "取消" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Item 0 clears the binding for the account in thirdpartid and
									// resets its label, item 1 reopens ThirdpartyLoading for that
									// account, and item 2 has no case, so choosing it only closes
									// the dialog.
									switch (whichButton) {
									case 0:
										if (thirdpartid == 1) {
											DBShared.getDbshare(ShareSet.this)
													.setDBShareString(
															"sinaauth", "");
											sinabind_tv.setText("未绑定");
										} else if (thirdpartid == 2) {
											DBShared.getDbshare(ShareSet.this)
													.setDBShareString(
															"qqauth", "");
											txbind_tv.setText("未绑定");
										}
										break;
									case 1:
										Intent ittl = new Intent(
												ShareSet.this,
												ThirdpartyLoading.class);
										Bundle bds = new Bundle();
										// onActivityResult reads thirdparty_id back from the
										// result of this request.
										bds.putInt("thirdparty_id", thirdpartid);
										bds.putByte(
												"fromLogin",
												ThirdpartyLoading.THIRDPARTY_FROM_SHARESET);
										ittl.putExtras(bds);
										startActivityForResult(ittl, 0);
										break;
									}
								}
							}).show();
		} else {
			// No valid binding, so the binding flow starts directly.
			Intent ittl = new Intent(this, ThirdpartyLoading.class);
			Bundle bds = new Bundle();
			bds.putInt("thirdparty_id", thirdpartid);
			bds.putByte("fromLogin",
					ThirdpartyLoading.THIRDPARTY_FROM_SHARESET);
			ittl.putExtras(bds);
			startActivityForResult(ittl, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The returned id decides which binding to re-read, and any value other than 1 is
			// treated as QQ; a lookup runs only if the newly stored binding still lacks a
			// nickname.
			thirdpartid = data.getExtras().getInt("thirdparty_id");
			if (thirdpartid == 1) {
				String[] auths = Util
						.split(DBShared.getDbshare(this).getDBShareString(
								"sinaauth", ""), "|");
				if ((auths != null && auths.length == 4)
						&& Util.isNull(auths[3])) {
					new GetNickTask().execute(auths);
				}
			} else {
				String[] auths = Util.split(
						DBShared.getDbshare(this).getDBShareString("qqauth", ""),
						"|");
				if ((auths != null && auths.length == 4)
						&& Util.isNull(auths[3])) {
					new GetNickTask().execute(auths);
				}
			}
		}
	}

	/**
	 * Looks up the nickname for a binding passed as params token, uid and expires, stores the
	 * completed string and returns the nickname, or "" when offline or when nothing was found. It
	 * first tries a direct HTTP call; if that yields nothing, it uses the platform SDK and blocks
	 * the worker thread while polling for the SDK callback.
	 */
	private class GetNickTask extends AsyncTask<String, Void, String> {

		int thirdpartid = ShareSet.this.thirdpartid;// the account this task was started for
		/**
		 * Written by the SDK callbacks and read by the polling loop; volatile makes each write
		 * visible across threads.
		 */
		volatile String result = "";
		volatile boolean getsuc = false;
		boolean netcan;

		@Override
		protected void onPreExecute() {
			// Connectivity is checked on the UI thread; the progress dialog is shown only when
			// online, and onPostExecute dismisses it under the same condition.
			netcan = Util.CheckNetwork(ShareSet.this);
			if (netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			if (!netcan) {
				return "";
			}

			String url;
			String iconstr = "";
			if (thirdpartid == 1) {
				// The API host can be overridden through the weibo.api system property, otherwise
				// the public host is used.
				url = System.getProperty("weibo.api", "https://api.weibo.com") + "/2/users/show.json?access_token="
						+ params[0] + "&uid=" + params[1];
				try {
					iconstr = NetConnection.getHtml(url, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An empty response, including one left empty because getHtml threw (the exception
				// is only logged), sends the lookup to the SDK fallback below.
				if (!Util.isNull(iconstr)) {
					Gson gson = new Gson();
					SinaUserInfo suibeen = gson.fromJson(iconstr,
							SinaUserInfo.class);
					result = suibeen.getScreen_name();
					// The stored string keeps the same token, uid and expiry, with the nickname
					// added as the fourth part.
					DBShared.getDbshare(ShareSet.this).setDBShareString(
							"sinaauth",
							params[0] + "|" + params[1] + "|" + params[2]
									+ "|" + result);
				} else {
					final String token = params[0];
					final String uid = params[1];
					final String expires = params[2];
					Oauth2AccessToken sinaaccessToken = new Oauth2AccessToken(
							token, expires);
					UsersAPI up = new UsersAPI(sinaaccessToken);
					// Util.toLong turns the uid string into the numeric id the SDK call takes; the
					// IO and error callbacks do nothing, so on failure getsuc stays false and the
					// loop below runs to its limit.
					up.show(Util.toLong(params[1]), new RequestListener() {

						@Override
						public void onIOException(IOException e) {
						}

						@Override
						public void onError(WeiboException e) {
						}

						@Override
						public void onComplete(String response) {
							Gson gson = new Gson();
							SinaUserInfo suibeen = gson.fromJson(response,
									SinaUserInfo.class);
							result = suibeen.getScreen_name();
							DBShared.getDbshare(ShareSet.this)
									.setDBShareString(
											"sinaauth",
											token + "|" + uid + "|" + expires
													+ "|" + result);
							getsuc = true;
						}

					});

					// wait up to 30 seconds for the asynchronous callback
					int wait = 600;
					// The loop makes 600 passes of 50 ms; on timeout, result keeps whatever the
					// callback set, or "" if the callback never ran.
					while (!getsuc && wait > 0) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						wait--;
					}
				}
			} else if (thirdpartid == 2) {
				// The QQ lookup sends the app id from Constants as the consumer key; the host can
				// be overridden through the qq.graph system property.
				url = System.getProperty("qq.graph", "https://graph.qq.com") + "/user/get_simple_userinfo?access_token="
						+ params[0]
						+ "&oauth_consumer_key="
						+ Constants.mAppid
						+ "&openid=" + params[1] + "&format=json";

				try {
					iconstr = NetConnection.getHtml(url, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!Util.isNull(iconstr)) {
					Gson gson = new Gson();
					QqUserInfo quibeen = gson.fromJson(iconstr,
							QqUserInfo.class);
					result = quibeen.getNickname();
					DBShared.getDbshare(ShareSet.this).setDBShareString(
							"qqauth",
							params[0] + "|" + params[1] + "|" + params[2]
									+ "|" + result);
				} else {
					final String token = params[0];
					final String uid = params[1];
					final String expires = params[2];
					mTencent = Tencent.createInstance(Constants.mAppid,
							ShareSet.this.getApplicationContext());
					IRequestListener listener = new BaseApiListener() {

						@Override
						public void onComplete(JSONObject response, Object state) {
							// A response without a nickname still stores the binding with an empty
							// fourth part and ends the wait.
							if (response.has("nickname")) {
								try {
									result = response.getString("nickname");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							DBShared.getDbshare(ShareSet.this)
									.setDBShareString(
											"qqauth",
											token + "|" + uid + "|" + expires
													+ "|" + result);
							getsuc = true;
						}
					};
					// If no Tencent instance is obtained, no request is sent and the loop below
					// waits out its full limit.
					if (mTencent != null)
						mTencent.requestAsync("user/get_simple_userinfo", null,
								"GET", listener, null);

					// wait up to 30 seconds for the asynchronous callback
					int wait = 600;
					while (!getsuc && wait > 0) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						wait--;
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a non-empty nickname replaces a label, and the task's own thirdpartid chooses
			// which label.
			if (!Util.isNull(result)) {
				if (thirdpartid == 1) {
					sinabind_tv.setText(result);
				} else if (thirdpartid == 2) {
					txbind_tv.setText(result);
				}
			}
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}

	}

}
