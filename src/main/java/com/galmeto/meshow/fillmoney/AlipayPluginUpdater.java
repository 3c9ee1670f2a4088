/*
 * Asks the Alipay server whether the plugin version needs updating and reacts when the plugin
 * download finishes. checkForUpdate posts a JSON request through PaymentHttpClient and returns the
 * update URL or null. showUpdateDialog lets the user start the download through
 * AlipayPluginDownloadListener. The constructor registers with MessageDispatcher; when the version
 * is already current the key is dropped, and after that onMessage gets no more download results.
 */
package com.galmeto.meshow.fillmoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.MeshowUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<p> 支付宝安全支付插件的更新对象
 */
public final class AlipayPluginUpdater implements MessageListener {

	/**
	 * The meshow.alipay system property can override the server address; otherwise the default URL
	 * is used.
	 */
	private static final String ALIPAY_URL = System.getProperty("meshow.alipay", "https://msp.alipay.com/x.htm");
	private static final String ALIPAY_KEY_ACTION = "action";
	private static final String ALIPAY_KEY_UPDATE = "update";
	private static final String ALIPAY_KEY_PLATFORM = "platform";
	private static final String ALIPAY_KEY_ANDROID = "android";
	private static final String ALIPAY_KEY_VERSION = "version";
	private static final String ALIPAY_KEY_PARTNER = "partner";
	private static final String ALIPAY_KEY_DATA = "data";
	private static final String ALIPAY_KEY_ENDUPDATE = "needUpdate";
	static final String ALIPAY_PACKAGENAME = "com.alipay.android.app";
	private static final String ALIPAY_KEY_UPDATEURL = "updateUrl";
	ProgressDialog progressDialog = null;
	Context context = null;
	/**
	 * InstallHandler receives what=1 from onMessage when the plugin download succeeds.
	 */
	private Handler handler = new InstallHandler(this);
	String sessionKey;
	public AlipayPluginUpdater(Context context) {
		this.context = context;
		sessionKey = MessageDispatcher.getInstance().register(this);
	}

	/**
	 * download true picks the update wording and false the first-download wording; both dialogs
	 * start the same download listener with url.
	 */
	public void showUpdateDialog(Context activity, String url, boolean download){
		String updatehint = "";
		String updatemessage = "";
		if (download){
			updatehint = activity.getResources().getString(R.string.alipay_plugin_confirm_update_hint);
			updatemessage = activity.getResources().getString(R.string.alipay_plugin_confirm_update);			
		}else{
			updatehint = activity.getResources().getString(R.string.alipay_plugin_confirm_download_hint);
			updatemessage = activity.getResources().getString(R.string.alipay_plugin_confirm_download);			
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(updatehint);
		builder.setMessage(updatemessage);
		builder.setPositiveButton(R.string.kk_ok, new AlipayPluginDownloadListener(this, activity, url));
		builder.setNegativeButton(activity.getResources().getString(R.string.kk_cancel), new AlipayPluginCancelListener(this));
		builder.show();

	}
	/**
	 * Returns updateUrl only when needUpdate equals "true", ignoring case. A failed post gives a
	 * null result, so getString throws and, like a missing key, is caught, and the method returns
	 * null.
	 */
	public String checkForUpdate(String version) {
		String updateUrl = null;
		try{
			JSONObject result = buildUpdateRequest(version);
			
			String flag = result.getString(ALIPAY_KEY_ENDUPDATE);			
			
			if (flag.equalsIgnoreCase("true")){
				updateUrl = result.getString(ALIPAY_KEY_UPDATEURL);
				
			}else{
				version += "is new ....";
				if (sessionKey!=null){
					MessageDispatcher.getInstance().unregister(sessionKey);
					sessionKey = null;
				}
					
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return updateUrl;
	}

	/*
	 * 构建更新支付宝服务载体请求
	 */
	private JSONObject buildUpdateRequest(String version) {

		// Builds
		// {"action":"update","data":{"platform":"android","version":<version>,"partner":""}}; a
		// JSONException leaves the result null.
		JSONObject result = null;
		try{
			JSONObject order = new JSONObject();
			order.put(ALIPAY_KEY_ACTION, ALIPAY_KEY_UPDATE);
			JSONObject data = new JSONObject();
			data.put(ALIPAY_KEY_PLATFORM, ALIPAY_KEY_ANDROID);
			data.put(ALIPAY_KEY_VERSION, version);
			data.put(ALIPAY_KEY_PARTNER, "");
			order.put(ALIPAY_KEY_DATA, data);
			result = postRequest(order.toString());
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送请求
	 * @param inf
	 * @return
	 */
	private JSONObject postRequest(String inf) {
		// Creates a new client for each call and parses the response text as JSON; any failure,
		// including a null or non-JSON body, returns null.
		PaymentHttpClient client = new PaymentHttpClient(context);
		JSONObject jsonResponse = null;
		try{
			String response = null;
			synchronized (client) {
				response = client.post(inf, ALIPAY_URL);
			}
			jsonResponse = new JSONObject(response);
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return jsonResponse;

	}

	@Override
	public void onMessage(AppMessage msg) {
		// Type 202 carries a DownloadTask; only the task whose path is AppConfig.tempApkPath is
		// handled, and other downloads are ignored.
		if (msg.messageType == 202){
			DownloadTask task =(DownloadTask)(msg.data);
			if (task!=null&&task.path.equals(AppConfig.tempApkPath)){
				if (msg.resultCode == 0){
					Message msg1 = new Message();					
					msg1.what = 1;										
					handler.sendMessage(msg1);
				}else{
					// On failure, the progress dialog is dismissed if one is held, and a toast
					// reports the failed download.
					if (progressDialog != null){
						progressDialog.dismiss();
					}
					MeshowUtils.showToast(context, R.string.alipay_plugin_download_failed);
				}
			}
		}
		
	}
	
	
 }
