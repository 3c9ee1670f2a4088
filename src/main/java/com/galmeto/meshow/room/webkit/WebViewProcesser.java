/*
 * Renders a chat room's message list inside a WebView that loads a bundled HTML page. Chat, gift,
 * entry, prize and system events are turned into HTML snippets and handed to the page's JavaScript
 * functions as javascript: URLs. Each add method builds its markup, swaps double quotes for single
 * ones and posts the script URL to a Handler bound to the constructing thread. The handler holds
 * scripts in tempMsg until the page reports readiness through the injected interface, then replays
 * them in order, one per message. Name taps and link clicks come back through that interface and
 * the WebViewClient to the registered listeners.
 */
package com.galmeto.meshow.room.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.shop.Car;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;
import java.util.ArrayList;

public class WebViewProcesser {
	/**
	 * The page's script reaches personClick and onReady under this name.
	 */
	private static final String INTERFACE_NAME = "android";
	private static final int APPEND_MSG = 1;
	private static final int FLUSH_MSG = 2;

	private static final String HTML_FILE_PATH = "file:///android_asset/kktv/index.html";
	private static final String TAG = "WebViewProcesser";

	Context context;
	WebView webView;
	Handler mHandler;
	/**
	 * Holds pending javascript: URLs, oldest first. An entry is added while the page is not ready
	 * or while earlier entries still wait, and FLUSH_MSG drains the list.
	 */
	ArrayList tempMsg = new ArrayList();
	/**
	 * onReady sets this and clearScreen clears it before reloading. While it is false, every
	 * append is queued.
	 */
	boolean isLoadReady;
	/**
	 * This is static, so the height computed by the first measured instance is reused by every
	 * later instance. A value of 0 means not computed yet.
	 */
	public static int chatWebHeight;
	
	@SuppressLint("SetJavaScriptEnabled")
	public WebViewProcesser(Context context) {
		super();
		this.context = context;

		webView = initWebView();
		// Every message script reaches webView.loadUrl through this handler, which keeps them in
		// posting order.
		mHandler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what){
				case APPEND_MSG:
					if(msg.obj != null && msg.obj instanceof String){
						String url = (String)msg.obj;
						if(webView != null){
							// queue until the page is ready and earlier messages are flushed
							if(isLoadReady && tempMsg.size() == 0){
								webView.loadUrl(url);
							} else {
								tempMsg.add(url);
							}
						}
					}
					break;
				case FLUSH_MSG:
					// Each dispatch sends only the oldest URL and reposts FLUSH_MSG while more
					// remain. An APPEND arriving in between still queues because the list is
					// non-empty, which preserves order. For example, three queued URLs take three
					// FLUSH_MSG dispatches.
					if(isLoadReady && tempMsg.size() > 0){
						String url = (String) tempMsg.get(0);
						webView.loadUrl(url);
						// remove(Object) drops the first equal entry, which is the one just sent
						// from index 0.
						tempMsg.remove(url);
						if(tempMsg.size() > 0){
							sendEmptyMessage(FLUSH_MSG);
						}
					}
					break;
				}
			}
		};

		WebViewClient webViewClient = new WebViewClient(){
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(onUrlClickListner != null){
					onUrlClickListner.onClick(url);
				}
				// Returning true stops the WebView from navigating. The URL only goes to
				// onUrlClickListner and is dropped if none is set.
				return true;
			}

		};

		WebChromeClient webChromeClient = new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				((Activity) WebViewProcesser.this.context).setProgress(newProgress * 100);
	        }
		};

		webView.setWebViewClient(webViewClient);

		// The object becomes visible to pages loaded after this call, which is why it comes before
		// loadUrl below.
		webView.addJavascriptInterface(new AndroidInterface(), INTERFACE_NAME);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setLightTouchEnabled(false);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);

		// Messages posted before the page reports ready wait in tempMsg.
		webView.loadUrl(HTML_FILE_PATH);

	}

	private String replaceHtmlTag(String html){
		// Escapes only angle brackets, so "<b>" becomes "&lt;b&gt;". Quotes and ampersands pass
		// through, and null stays null.
		return html == null ? null : html.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	public WebView getWebView() {
		return webView;
	}

	private WebView initWebView(){
		WebView webView = new WebView(context){

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				if(chatWebHeight == 0){
					// This check guards only the if/else below; the height formula runs whenever
					// chatWebHeight is 0. When context is not an Activity, the status bar height
					// falls back to 25 dp.
					if(AppConfig.statusBarHeight == 0)
						if(context != null && context instanceof Activity){
							AppConfig.statusBarHeight = MeshowUtils.getStatusBarHeight((Activity)context);
						} else {
							AppConfig.statusBarHeight = (int)(25.0F * AppConfig.density);
						}
					int playHeight =  AppConfig.screenWidth * 3 / 4;
					// The player takes a 4:3 area of the screen width, and the chat gets what
					// remains after it, the status bar and 117 dp. Example: width 1080, height
					// 1920, status bar 75 and density 3 give 810 for the player, so 1920 - 810 -
					// 75 - 351 = 684.
					chatWebHeight = (int) (AppConfig.screenHeight - playHeight - AppConfig.statusBarHeight - 117.0F * AppConfig.density);
				}
				// Ignores the parent's measure specs and always takes full screen width by
				// chatWebHeight.
				setMeasuredDimension(AppConfig.screenWidth, chatWebHeight);
			}

		};
		// Uses chatWebHeight as it stands now, which is 0 before any instance has been measured.
		// onMeasure still sets the real size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, chatWebHeight);
		webView.setLayoutParams(params);
		return webView;
	}

	/**
	 * Drops the person and ready listeners and any pending handler messages, then clears the
	 * WebView cache. onUrlClickListner and tempMsg are left as they are.
	 */
	public void destroy(){
		onPersonClickListner = null;
		onReadyListner = null;
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		webView.clearCache(true);
	}

	/**
	 * Builds one chat line: the optional top icon, a vip icon for two vipId values, the sender
	 * link, an optional target link, then the text, shown red when isUpUser is set. Names pass
	 * through replaceHtmlTag and msg is inserted as given. A null from throws
	 * NullPointerException.
	 */
	public void addChatMessage(RoomMember from,  boolean isUpUser, RoomMember to, String msg ){
		if(from == null){
			throw new NullPointerException("msg send from who?");
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<div class='android_item_div' style='font-size:15px;color:#130f30'>");
		if(isUpUser){
			stringBuffer.append("<IMG height=\"19\" width=\"20\" src=\"file:///android_asset/kktv/roomTopIcon.png\"/>");
		}
		if(from.vipId > 0){
			switch (from.vipId) {
				case 100001:
					stringBuffer.append("<IMG height=\"12\" width=\"24\" src=\"file:///android_asset/kktv/vip2.png\">");
					break;
				case 100002:
					stringBuffer.append("<IMG height=\"12\" width=\"24\" src=\"file:///android_asset/kktv/vip1.png\">");
					break;
			default:
				break;
			}
		}
		stringBuffer.append("<a href='javascript:' class='android_from person' android_user_id='" + from.userId + "'>" + replaceHtmlTag(from.userName) + "</a>");
		if(to != null){
			stringBuffer.append(context.getString(R.string.kk_to));
			stringBuffer.append("<a href='javascript:' class='android_to person' android_user_id='" + to.userId + "'>" + replaceHtmlTag(to.userName) + "</a>");
		}
		stringBuffer.append(context.getString(R.string.kk_say));
		stringBuffer.append("<span class='android_content' " + (isUpUser ? "style='font-size:15px;color:red'" : "") + " >" + msg + "</span>");
		stringBuffer.append("</div>");

		// Double quotes become single quotes so the markup fits inside the double-quoted argument
		// of appendItem. Quotes inside msg or names change the same way.
		String trueMsg = stringBuffer.toString().replace('"', '\'');
		String callBack = "javascript:appendItem(\"" + trueMsg + "\")";

		// Posting instead of loading directly leaves ordering and readiness to the handler alone.
		if(mHandler != null){
			Message appendMsg = mHandler.obtainMessage(APPEND_MSG);
			appendMsg.obj = callBack;
			mHandler.sendMessage(appendMsg);
		}
	}

	/**
	 * Builds a system-styled line naming the target user and then the acting user. Both members
	 * are required, otherwise NullPointerException is thrown.
	 */
	public void addLimitedMessage(RoomMember from, RoomMember to, String msg){
		if(from == null || to == null){
			throw new NullPointerException("msg send from who?");
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<div class='android_item_div' style='font-size:15px;color:#130f30'>");
		stringBuffer.append("<span class='android_content' style=\"font-size:15px;color:#7CB945\">"+context.getString(R.string.kk_room_system_msg_str)+"</span>");
		stringBuffer.append(replaceHtmlTag(to.userName));
		if(to != null){
			stringBuffer.append(context.getString(R.string.kk_by));
			stringBuffer.append(replaceHtmlTag(from.userName));
		}
		stringBuffer.append("<span class='android_content'>" + msg + "</span>");
		stringBuffer.append("</div>");

		String trueMsg = stringBuffer.toString().replace('"', '\'');
		String callBack = "javascript:appendItem(\"" + trueMsg + "\")";

		if(mHandler != null){
			Message appendMsg = mHandler.obtainMessage(APPEND_MSG);
			appendMsg.obj = callBack;
			mHandler.sendMessage(appendMsg);
		}
	}

	/**
	 * Uses the same layout as a chat line, with a send-to phrase and giftInfo, and both members
	 * are required. Its vip icons come from the vip/ folder at 13x13, unlike the 24x12 icons in
	 * addChatMessage.
	 */
	public void addGiftMessage(RoomMember from, boolean isStar, RoomMember to, String giftInfo){
		if(from == null || to == null){
			throw new NullPointerException();
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<div class='android_item_div' style='font-size:15px;color:#130f30'>");
		if(isStar){
			stringBuffer.append("<IMG height=\"19\" width=\"20\" src=\"file:///android_asset/kktv/roomTopIcon.png\"/>");
		}
		if(from.vipId > 0){
			switch(from.vipId){
			case 100001:
				stringBuffer.append("<IMG height=\"13\" width=\"13\" src=\"file:///android_asset/kktv/vip/vip2.png\"/>");
				break;
			case 100002:
				stringBuffer.append("<IMG height=\"13\" width=\"13\" src=\"file:///android_asset/kktv/vip/vip1.png\"/>");
				break;
			}
		}
		stringBuffer.append("<a href='javascript:' class='android_from person' android_user_id='" + from.userId + "'>" + replaceHtmlTag(from.userName) + "</a>");
		stringBuffer.append(context.getString(R.string.kk_send_to));
		stringBuffer.append("<a href='javascript:' class='android_to person' android_user_id='" + to.userId + "'>" + replaceHtmlTag(to.userName) + "</a>");
		stringBuffer.append("<span class='android_content'>" + giftInfo + "</span>");
		stringBuffer.append("</div>");

		String trueMsg = stringBuffer.toString().replace('"', '\'');
		String callBack = "javascript:appendItem(\"" + trueMsg + "\")";
		if(mHandler != null){
			Message appendMsg = mHandler.obtainMessage(APPEND_MSG);
			appendMsg.obj = callBack;
			mHandler.sendMessage(appendMsg);
		}

	}

	/**
	 * Calls appendNotice instead of appendItem, with a green 14px style. A null msg appends the
	 * text "null" through string concatenation.
	 */
	public void addSystemMessage(String msg){
		StringBuffer buf = new StringBuffer();
        buf.append("<div class='android_item_div' style='font-size:14px;color:#7CB945'>");
        buf.append("<span class='android_content'>" + msg + "</span>");
        buf.append("</div>");
		String trueMsg = buf.toString().replace('"', '\'');
		String callBack = "javascript:appendNotice(\"" + trueMsg + "\")";
		if(mHandler != null){
			Message appendMsg = mHandler.obtainMessage(APPEND_MSG);
			appendMsg.obj = callBack;
			mHandler.sendMessage(appendMsg);
		}
	}

	/**
	 * role picks the vip icon using the same two values as vipId elsewhere. The count c follows
	 * the quoted gift name, so giftName rose and c 5 render as 'rose'5 after the quote swap. m is
	 * the amount shown before kk_money.
	 */
	public void addGiftWinMessage(int role, int fromId, String fromName, String giftName, int c, int r, long m){
		StringBuffer buf = new StringBuffer();
		buf.append("<div class='android_item_div' style='font-size:15px;color:#130f30'>");
        buf.append("<span class='android_content'>"+context.getString(R.string.kk_congratulations)+"</span>");
        if(role > 0){
        	switch(role){
        	case 100001:
				buf.append("<IMG height=\"13\" width=\"13\" src=\"file:///android_asset/kktv/vip/vip2.png\"/>");
				break;
        	case 100002:
				buf.append("<IMG height=\"13\" width=\"13\" src=\"file:///android_asset/kktv/vip/vip1.png\"/>");
				break;
        	}
        }
        buf.append("<a href='javascript:' class='android_from person' android_user_id='" + fromId + "'>" + replaceHtmlTag(fromName) + "</a>");
        buf.append("<span class='android_content'>"+context.getString(R.string.kk_congratulations_get)+"</span>");
        buf.append("<span class='android_content' style=\"font-size:15px;color:#FF6BB0\">\""+giftName+"\""+c+"</span>");
        buf.append("<span class='android_content'>"+context.getString(R.string.kk_times_prize)+"</span>");
        
        buf.append("<span class='android_content'>"+context.getString(R.string.kk_get_mon)+"</span>");
        buf.append("<span class='android_content' style=\"font-size:15px;color:#FF6BB0\">"+m+"</span>");
        buf.append("<span class='android_content'>"+context.getString(R.string.kk_money)+"</span>");
        buf.append("</div>");
        
        String trueMsg = buf.toString().replace('"', '\'');
        String callBack = "javascript:appendItem(\"" + trueMsg + "\")";
		if(mHandler != null){
			Message appendMsg = mHandler.obtainMessage(APPEND_MSG);
			appendMsg.obj = callBack;
			mHandler.sendMessage(appendMsg);
		}
	}
	
	/**
	 * Builds an entry notice for u and does nothing when u is null. starFlag shows the star badge
	 * in place of any vip icon. The car part, built in its own StringBuilder, comes before the
	 * kk_user_in text only when the car has both a name and a thumb.
	 */
	public void addUserInMessage(RoomMember u, boolean starFlag, Car car){
		if(u != null){
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("<div class='android_item_div' style='font-size:15px;color:#130f30'>");
			StringBuilder carStr = new StringBuilder();
			if(starFlag){
				stringBuffer.append("<IMG height=\"17\" width=\"20\" src=\"file:///android_asset/kktv/gift_star.png\"/>");
				stringBuffer.append("<span class='android_content' style=\"font-size:15px;color:#FFC240\">"+context.getString(R.string.kk_gift_star_str)+"</span>");
			} else if(u.vipId > 0){
				switch(u.vipId){
				case 100001:
					stringBuffer.append("<IMG height=\"13\" width=\"13\" src=\"file:///android_asset/kktv/vip/vip2.png\"/>");
					break;
				case 100002:
					stringBuffer.append("<IMG height=\"13\" width=\"13\" src=\"file:///android_asset/kktv/vip/vip1.png\"/>");
					break;
				}
			}
			stringBuffer.append("<a href='javascript:' class='android_from person' android_user_id='" + u.userId + "'>" + replaceHtmlTag(u.userName) + "</a>");
			if(car != null && car.thumb != null && car.name != null){
				carStr.append(context.getString(R.string.kk_draive_car));
				carStr.append(" ");
				carStr.append(car.name);
		        String picUrl= car.thumb;
		        String fileName = AppConfig.pictureCacheDir + picUrl.hashCode();
		        boolean downloading = DownloadManager.getInstance().hasTask(picUrl);
		        // The local file is used only when it exists and no download for that URL is
		        // running, since a running task may still be writing it. Otherwise a download
		        // starts unless one is running, and the remote URL is shown this time. Example:
		        // the first entry shows the remote image and queues a download, and an entry after
		        // it finishes uses the cached file.
		        if (new File(fileName).exists() && !downloading) {
		            String picPath = fileName;
		            carStr.append("<IMG src=\""+picPath+"\">");// full path
		        } else {
		            if (!downloading) {
		                DownloadTask task = new DownloadTask(picUrl, fileName);
		                DownloadManager.getInstance().addTask(task);
		            }
		            carStr.append("<IMG src=\""+picUrl+"\">");// url path
		        }
			}
			stringBuffer.append("<span class='android_content'>" + carStr.append(context.getString(R.string.kk_user_in)).toString() + "</span>");
			stringBuffer.append("</div>");
			String trueMsg = stringBuffer.toString().replace('"', '\'');
			String callBack = "javascript:appendItem(\"" + trueMsg + "\")";
			if(mHandler != null){
				Message appendMsg = mHandler.obtainMessage(APPEND_MSG);
				appendMsg.obj = callBack;
				mHandler.sendMessage(appendMsg);
			}
		}
	}

	public void setBackground(String bg) {
		// Runs directly instead of through tempMsg, so it reaches the page's setBackground only if
		// the page is already loaded.
		webView.loadUrl("javascript:setBackground(\""+bg+"\")");
	}

	/**
	 * Clears queued and pending appends, empties the page, marks it not ready and reloads it.
	 * Appends made after this wait until the reloaded page calls onReady.
	 */
	public void clearScreen() {
		tempMsg.clear();
		mHandler.removeMessages(APPEND_MSG);
		webView.loadUrl("javascript:clear()");
		isLoadReady = false;
		webView.loadUrl(HTML_FILE_PATH);
	}

	public void setItemMaxLength(int len) {
		// len travels as a quoted string, so 50 becomes setItemMaxLength("50").
		webView.loadUrl("javascript:setItemMaxLength(\""+len+"\")");
	}

	/**
	 * WebView calls these methods from page script on a background thread, not the UI thread. The
	 * listeners run on that same thread, and onReady hands the flush to mHandler.
	 */
	class AndroidInterface{
		@JavascriptInterface
		public void personClick(int userId, String userName){
			if(onPersonClickListner != null){
				onPersonClickListner.onClick(userId, userName);
			}
		}
		@JavascriptInterface
		public void onReady(){
			// The flag is set before FLUSH_MSG is posted so the flush sees the page as ready.
			// Until the queue drains, new appends keep queuing behind the older ones.
			isLoadReady = true;
			Message flushMsg = mHandler.obtainMessage(FLUSH_MSG);
			mHandler.sendMessage(flushMsg);
			if(onReadyListner != null){
				onReadyListner.onReady();
			}
		}
	}

	public void setOnPersonClickListner(
			OnPersonClickListner onPersonClickListner) {
		this.onPersonClickListner = onPersonClickListner;
	}

	public interface OnPersonClickListner{
		public void onClick(int userId, String userName);
	}

	OnPersonClickListner onPersonClickListner;

	public void setOnReadyListner(OnReadyListner onReadyListner) {
		this.onReadyListner = onReadyListner;
	}

	OnReadyListner onReadyListner;
	OnUrlClickListner onUrlClickListner;

	public interface OnReadyListner {
		public void onReady();
	}

	public interface OnUrlClickListner{
		public void onClick(String url);
	}

	public void setOnUrlClickListner(OnUrlClickListner onUrlClickListner) {
		this.onUrlClickListner = onUrlClickListner;
	}

}
