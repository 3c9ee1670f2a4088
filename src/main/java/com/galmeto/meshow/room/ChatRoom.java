/*
 * Runs one live room screen. onCreate builds the loading dialog, the UI handler, the chat views,
 * the tabs and a RoomSocketManager, then connectSocket starts a RoomInfoFetcher. Its result comes
 * back through onMessage type 123, which opens the socket client if the room lets the user in.
 * Socket events then arrive through the RoomMessageListener callbacks. These update the shared
 * member counters, the lists, the session money and the two chat web views, and hand most UI work
 * to uiHandler as numbered messages. Static helpers take the room as a parameter so separate
 * listener classes can act on it. onNewIntent rebuilds state for a different room id, and
 * onDestroy releases everything.
 */
package com.galmeto.meshow.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.main.NameCard;
import com.galmeto.meshow.main.rank.RoomRankList;
import com.galmeto.meshow.model.DeviceInfo;
import com.galmeto.meshow.model.RoomState;
import com.galmeto.meshow.model.TaskItem;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.message.parser.ChatMsgParser;
import com.galmeto.meshow.message.parser.FansListParser;
import com.galmeto.meshow.message.parser.GiftEventParser;
import com.galmeto.meshow.message.parser.GiftMessageParser;
import com.galmeto.meshow.message.parser.ItemListParser;
import com.galmeto.meshow.message.parser.RoomOwnerParser;
import com.galmeto.meshow.message.parser.SongListParser;
import com.galmeto.meshow.message.parser.UserListParser;
import com.galmeto.meshow.response.RoomSocketParser;
import com.galmeto.meshow.socket.RoomMessageListener;
import com.galmeto.meshow.socket.RoomSocketManager;
import com.galmeto.meshow.socket.SocketClient;
import com.galmeto.meshow.net.socket.SocketState;
import com.galmeto.meshow.room.gift.GiftManager;
import com.galmeto.meshow.room.gift.MarqueeItem;
import com.galmeto.meshow.room.gift.MarqueeView;
import com.galmeto.meshow.room.gift.VipMarqueeItem;
import com.galmeto.meshow.room.mode.RoomVideoChatLayout;
import com.galmeto.meshow.room.poplayout.GiftPopup;
import com.galmeto.meshow.room.poplayout.PopLayoutManager;
import com.galmeto.meshow.room.poplayout.RoomToolPopup;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.room.webkit.WebViewProcesser;
import com.galmeto.meshow.shop.Car;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.FirstPaymentDialog;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Serves both as the socket listener for the current RoomSocketManager and as an app-wide
 * MessageListener. The token returned by MessageDispatcher.register in onCreate is what onDestroy
 * uses to unregister.
 */
public class ChatRoom extends Activity implements RoomMessageListener,
		MessageListener {

	ImageView privateMsgDot;
	ChatInputPanel chatBar;
	PopLayoutManager popLayout;
	/**
	 * Holds the pending forced-exit state. forceTag 0 means nothing is stored. onRoomInfo fills
	 * these fields only while forceTag is still 0, so the first reason wins. onError stores tag
	 * 100 and onMemberPair stores tag 2. onRoomStatus code 201 packs all of them into the Bundle
	 * for handler message 3.
	 */
	private int forceTag;
	private CharSequence forceMsg;
	private CharSequence forceTitle;
	private CharSequence forcePositiveStr;
	private CharSequence forcePositiveUrl;
	private CharSequence forceCancelStr;
	private CharSequence forceCancelUrl;
	/**
	 * Stops showChatBar and hideChatBar from starting a second animation while one is running. The
	 * flag is set when an animation starts and cleared through resetChatBarAnimating or by a room
	 * switch.
	 */
	boolean chatBarAnimating;
	/**
	 * Taken from RoomOwnerParser.getNextStartTime and passed to RoomToolPopup; onNewIntent resets
	 * it to 0.
	 */
	private long nextStartTime;
	/**
	 * Written only by onTextPair. onSurfaceClick swaps in kk_room_no_notice when this is empty or
	 * is the literal text "null".
	 */
	private String roomNotice;

	UserInfo roomInfo;
	RoomSocketManager socketManager;

	private RelativeLayout contentLayout;
	WebViewProcesser pubWebView;
	WebViewProcesser privateWebView;
	/**
	 * Raw lists. guestList receives a copy of the room owner in onPacket(RoomOwnerParser) and is
	 * handed to GiftPopup as the set of receivers; both lists are emptied on room switch and
	 * destroy.
	 */
	ArrayList memberList = new ArrayList();
	ArrayList guestList = new ArrayList();
	/**
	 * Latest totals from the socket. Each count callback overwrites them, and switchTab(2) sizes
	 * its member request from roomMemCount minus roomGuestCount.
	 */
	int roomMemCount;
	private int roomGuestCount;
	/**
	 * A userId of -1 means the chat goes to everyone. getChatType and the private tab read this
	 * field.
	 */
	RoomMember chatTo = new RoomMember();
	RoomMember ownerMember = new RoomMember();
	private RoomMemLayout memLayout;
	private View morePanel;
	private View pubTab;
	private View privateTab;
	private View viewerTab;
	private View moreTab;
	TextView viewerCountText;
	RelativeLayout hitLayer;
	private MemberAddState addState = MemberAddState.NONE;

	static final String TAG = ChatRoom.class.getSimpleName();

	/**
	 * Time of the last back press that showed the quit toast; a second press within 2000 ms of it
	 * leaves the room.
	 */
	private long lastBackTime = 0;

	/**
	 * True between onPause and onResume. While set, gift animations are skipped, code 201 closes
	 * the socket without a dialog, and task reward replies (10005022) are ignored.
	 */
	private boolean activityPaused;

	/**
	 * Set by replies 10005017 or 10005030 that carry a positive intParam; onResume consumes it and
	 * then clears it.
	 */
	private boolean needRestore;

	private PhoneStateListener phoneCallListener;

	int currentTab = -1; // 0 broadcast 1 private 2 member 3 more

	Handler uiHandler;

	RoomVideoChatLayout videoChatLayout;
	MarqueeView giftMarquee;
	private MarqueeView giftWinMarquee;
	private GiftPlayer giftPlayer;
	private WeeklyGiftStartView giftStarView;

	Button backButton;
	View chatBarView;

	private String notifyToken;
	/**
	 * Static handle to the newest room activity. onDestroy clears it, and AppConfig.spareInt, only
	 * if it still points at this instance.
	 */
	public static Activity currentActivity;

	/**
	 * Read from the launching intent. Values of 0 or below are treated as a failed start. Each
	 * valid id is also copied to AppConfig.spareInt, which onNewIntent falls back to.
	 */
	int roomId;

	ProgressDialog loadingDialog;
	/**
	 * Holds one dialog at a time. Each place here that stores a new dialog first dismisses the
	 * previous one, so at most one of them stays on screen.
	 */
	Dialog alertDialog;

	static {
		// Loads the native library named game when the class is first used. If it cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError before any activity code runs.
		System.loadLibrary("game");
	}

	/**
	 * Looks up the payment screen by class name at run time. If the lookup throws, the stack trace
	 * is printed and nothing is started. The other launchers here pass true to
	 * setVideoDisableWhenPaused before leaving; this one passes false.
	 */
	static void openPaymentMethods(ChatRoom room) {
		Intent intent;
		try {
			intent = new Intent(room,
					Class.forName("com.galmeto.meshow.fillmoney.PaymentMethods"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		intent.putExtra("PaymentMethods.roomid", room.roomId);
		if (room.videoChatLayout != null) {
			room.videoChatLayout.setVideoDisableWhenPaused(false);
		}
		room.startActivity(intent);
	}

	/**
	 * The target string goes to KickConfirmClickListener for the OK button, and Cancel only closes
	 * the dialog. The returned dialog is already showing and is not kept in alertDialog.
	 */
	static Dialog showKickConfirmDialog(ChatRoom room, String userName,
			String target) {
		AlertDialog.Builder builder = new AlertDialog.Builder(room);
		builder.setMessage(room.getString(R.string.kk_room_kick_confirm_des,
				userName));
		builder.setPositiveButton(R.string.kk_ok, new KickConfirmClickListener(
				room, target));
		builder.setNegativeButton(R.string.kk_cancel, null);
		Dialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Static bridge so helper classes can reach the private showNameCard.
	 */
	static void openNameCard(ChatRoom room, int userId) {
		room.showNameCard(userId);
	}

	// always clears the flag, whatever is passed
	static boolean resetChatBarAnimating(ChatRoom room, boolean animating) {
		room.chatBarAnimating = false;
		return false;
	}

	/**
	 * Slides the bar out only if no animation is running, the bar is visible and the loading
	 * dialog exists but is hidden. ChatBarAnimListener receives View.GONE as the end state.
	 * Handler message 51 is removed whether or not the animation ran.
	 */
	static void hideChatBar(ChatRoom room) {
		if (!room.chatBarAnimating && room.chatBarView != null
				&& room.loadingDialog != null
				&& !room.loadingDialog.isShowing()
				&& room.chatBarView.getVisibility() == View.VISIBLE) {
			room.chatBarAnimating = true;
			room.chatBar.hideKeyboard();
			Animation chatbarDownOut = AnimationUtils.loadAnimation(room,
					R.anim.kk_room_chat_bar_down_out);
			chatbarDownOut.setAnimationListener(new ChatBarAnimListener(room, View.GONE));
			room.chatBarView.startAnimation(chatbarDownOut);
		}
		if (room.uiHandler != null) {
			room.uiHandler.removeMessages(51);
		}
	}

	// first-payment dialog if it was never taken, otherwise a "not enough money" prompt
	static void showNotEnoughMoney(ChatRoom room) {
		// A session in first-fill state 0 counts as shown even when the activity is finishing and
		// no dialog appears, so in that case neither dialog is displayed.
		boolean firstPaymentShown;
		if (UserSession.getInstance().getFirstFillMoney() == 0) {
			if (!room.isFinishing()) {
				new FirstPaymentDialog(room, -1, room.roomId).show();
			}
			firstPaymentShown = true;
		} else {
			firstPaymentShown = false;
		}
		if (!firstPaymentShown) {
			if (room.alertDialog != null) {
				room.alertDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(room);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.kk_not_enough_money);
			builder.setPositiveButton(R.string.kk_give_money,
					new FillMoneyClickListener(room));
			builder.setNegativeButton(R.string.kk_cancel, null);
			room.alertDialog = builder.create();
			room.alertDialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Early returns for a bad room id or no network leave the loading dialog showing and leave
		// socketManager, chatBar, the web views and the tab views unset, so later lifecycle code
		// has to cope with those nulls.
		super.onCreate(savedInstanceState);
		currentActivity = this;
		// 保持屏幕常亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Shown right away. It stays up until onPacket(RoomOwnerParser), an error dialog or
		// onDestroy dismisses it, and cancelling it goes to RoomCancelListener.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(R.string.app_name);
		loadingDialog.setMessage(getString(R.string.kk_loading));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new RoomCancelListener(this));
		loadingDialog.show();
		// The handler is created before any callback can post to it; the socket callbacks obtain
		// messages from uiHandler without null checks.
		uiHandler = new RoomMessageHandler(this);
		setContentView(R.layout.kk_chat_room_port);
		notifyToken = MessageDispatcher.getInstance().register(this);
		roomId = ApiRequests.getRoomIdFromIntent(getIntent());
		if (roomId <= 0) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = MeshowUtils.showMessageDialogRes(this,
					R.string.kk_init_failed);
			return;
		} else {
			// Remembers the last valid room id for onNewIntent, which falls back to it when a new
			// intent carries no usable id.
			AppConfig.spareInt = roomId;
		}
		if (MeshowUtils.getNetworkType(this) == 0) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = MeshowUtils.showMessageDialogRes(this,
					R.string.kk_error_no_network);
			return;
		}
		// Requests the fill-money data only when the session has no list yet, or has an empty one.
		if (UserSession.getInstance().getFillMoneyList() == null
				|| UserSession.getInstance().getFillMoneyList().size() <= 0) {
			HttpService.getInstance().requestUseProp(2);
		}

		// Device info is sent only while the session says it has not been sent yet.
		if (!UserSession.getInstance().isSendPhoneInfo()) {
			HttpService.getInstance().requestSendDeviceInfo(
					new DeviceInfo(this));
		}
		// Clears the static menu, prop and rank caches so nothing from an earlier room is shown
		// before this room's data arrives.
		RoomToolPopup.updateMenuList(null, false);
		RoomToolPopup.updatePropList(null, false);
		RoomRankList.setRankList((ArrayList) null);

		chatTo.userId = -1;
		chatTo.userName = getString(R.string.kk_send_to_all);
		// The manager is created here but not connected. The connection opens only after
		// connectSocket's fetch returns through onMessage type 123.
		socketManager = new RoomSocketManager(this, roomId);
		socketManager.setListener(this);
		// The member table is inflated without a parent and is attached to contentLayout only when
		// tab 2 is selected.
		memLayout = (RoomMemLayout) LayoutInflater.from(this).inflate(
				R.layout.kk_room_mem_table, null);
		memLayout.setRoomId(roomId);
		memLayout.setSocketMessageManager(socketManager);
		memLayout.setOnIconClickListener(new MemberIconClickListener(this));
		memLayout.init();
		morePanel = LayoutInflater.from(this).inflate(
				R.layout.kk_room_more_table, null);

		// One click handler serves both web views; the second argument tells it whether the click
		// came from the public view (0) or the private view (1).
		PersonClickHandler personClickHandler = new PersonClickHandler(this);

		pubWebView = new WebViewProcesser(this);
		pubWebView.setOnPersonClickListner(new PersonClickListener(
				personClickHandler, 0));
		privateWebView = new WebViewProcesser(this);
		privateWebView.setOnPersonClickListner(new PersonClickListener(
				personClickHandler, 1));

		RoomUrlClickListener urlListener = new RoomUrlClickListener(this);

		privateWebView.setOnUrlClickListner(urlListener);
		pubWebView.setOnUrlClickListner(urlListener);

		// popLayout must exist before setupGiftHitLayer, and both use the room_root view; the hit
		// layer is added on top of that root.
		popLayout = new PopLayoutManager(findViewById(R.id.room_root));
		setupGiftHitLayer();
		videoChatLayout = (RoomVideoChatLayout) findViewById(R.id.surfaceview_layout);
		videoChatLayout.setSocketManager(socketManager);
		videoChatLayout.setRoomId(roomId);
		videoChatLayout
				.setChatItemClickListener(new VideoPauseClickListener(this));
		giftPlayer = new GiftPlayer(this,
				(RelativeLayout) findViewById(R.id.video_chat_layout));
		giftStarView = (WeeklyGiftStartView) findViewById(R.id.gift_star_view);
		giftMarquee = (MarqueeView) findViewById(R.id.gift_marquee);
		giftWinMarquee = (MarqueeView) findViewById(R.id.giftwin_marquee);
		giftMarquee.setMarqueeType(1);
		giftWinMarquee.setMarqueeType(2);
		backButton = (Button) findViewById(R.id.room_back_btn);
		pubTab = findViewById(R.id.room_tab_pub);
		privateTab = findViewById(R.id.room_tab_private);
		viewerTab = findViewById(R.id.room_tab_viewer);
		moreTab = findViewById(R.id.room_tab_more);
		viewerCountText = (TextView) viewerTab
				.findViewById(R.id.room_tab_viewer_txt);
		viewerCountText.setText(getString(R.string.kk_room_tab_viewer, "0"));

		// These tags are the tab indexes that onTabClick reads back and passes to switchTab.
		pubTab.setTag(0);
		privateTab.setTag(1);
		viewerTab.setTag(2);
		moreTab.setTag(3);
		privateMsgDot = (ImageView) privateTab
				.findViewById(R.id.room_tab_private_msg_dot);
		contentLayout = (RelativeLayout) findViewById(R.id.chat_content_layout);
		// chatBar must be built before switchTab(0), because switchTab calls chatBar methods
		// before anything else.
		chatBar = new ChatInputPanel(this,
				findViewById(R.id.second_layout),
				roomId);
		chatBarView = chatBar.getChatBar();
		chatBar.setInputHandler(videoChatLayout);

		// currentTab starts at -1, so this first call always passes the change check and attaches
		// the public chat view.
		switchTab(0);
		// Registered for call-state changes; onDestroy unregisters it with LISTEN_NONE.
		phoneCallListener = new PhoneCallListener(this);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
				phoneCallListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		MeshowUtils.setAppContext(this);
		// If a fetch is already running, no second one starts and the loading dialog keeps its
		// first message.
		if (!RoomInfoFetcher.isRunning()) {
			loadingDialog
					.setMessage(getString(R.string.kk_room_getting_socket));
			connectSocket();
		}
	}

	/**
	 * Sets video-disable-when-paused to true before opening the service screen, as the other
	 * in-room launchers do.
	 */
	public void ServiceCenterClick(View v) {
		Intent intent = new Intent(ChatRoom.this, ServiceCenter.class);
		if (videoChatLayout != null) {
			videoChatLayout.setVideoDisableWhenPaused(true);
		}
		startActivity(intent);
	}

	public void singingTicket(View v) {
		// The page address comes from the system property meshow.ticket, which has a built-in
		// default. Request code 4 makes onActivityResult reconnect the room when the page returns
		// RESULT_OK.
		Intent intent = new Intent(ChatRoom.this, RoomActivities.class);
		intent.putExtra("url", System.getProperty("meshow.ticket", "http://www.live-show.example/Extra/ticket"));
		intent.putExtra("roomid", roomId);
		if (videoChatLayout != null) {
			videoChatLayout.setVideoDisableWhenPaused(true);
		}
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Nothing happens when the intent names the room already open. For a non-positive id the
		// code falls back to AppConfig.spareInt; in that branch only roomId changes, with no
		// teardown or reconnect.
		int newRoomId = ApiRequests.getRoomIdFromIntent(intent);
		if (roomId != newRoomId) {
			roomId = newRoomId;
			if (roomId <= 0) {
				if (AppConfig.spareInt == 0) {
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					alertDialog = MeshowUtils.showMessageDialogRes(this,
							R.string.kk_init_failed);
					return;
				} else {
					roomId = AppConfig.spareInt;
				}
			} else {
				// Teardown runs in this order: close the old manager, build a new one and give it
				// to the video and member views, then reset room info, counters, marquees, gift
				// player, tab dot, panels and both chat screens.
				MeshowUtils.setAppContext(this);
				uiHandler.removeMessages(0);
				if (null != videoChatLayout) {
					videoChatLayout.onRefresh();
				}
				if (socketManager != null) {
					socketManager.close();
				}
				socketManager = new RoomSocketManager(this, roomId);
				videoChatLayout.setSocketManager(socketManager);
				videoChatLayout.setRoomId(roomId);
				memLayout.setSocketMessageManager(socketManager);
				if (roomInfo != null) {
					roomInfo.clear();
				}
				roomInfo = null;
				if (giftStarView != null) {
					giftStarView.clearGifts();
				}
				nextStartTime = 0;
				roomNotice = null;
				roomMemCount = 0;
				roomGuestCount = 0;
				giftMarquee.stop();
				giftMarquee.setVisibility(View.GONE);
				giftWinMarquee.stop();
				giftWinMarquee.setVisibility(View.GONE);
				giftPlayer.release();
				viewerCountText.setText("(0)");
				backButton.setVisibility(View.VISIBLE);
				privateMsgDot.setBackgroundDrawable(null);
				chatBar.hideEmoPanel();
				chatBar.hideMorePanel();
				pubWebView.clearScreen();
				privateWebView.clearScreen();

				if (MeshowUtils.getNetworkType(this) == 0) {
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					alertDialog = MeshowUtils.showMessageDialogRes(this,
							R.string.kk_error_no_network);
					return;
				}
				// The static caches and member lists are reset as in onCreate, so the new room
				// starts empty.
				RoomToolPopup.updateMenuList(null, false);
				RoomToolPopup.updatePropList(null, false);
				RoomRankList.setRankList((ArrayList) null);
				if (memberList != null) {
					memberList.clear();
				} else {
					memberList = new ArrayList();
				}
				if (guestList != null)
					guestList.clear();
				if (ownerMember == null) {
					ownerMember = new RoomMember();
				}
				// The owner entry is reset and filled again once the new room's owner packet
				// arrives.
				ownerMember.userId = 0;
				ownerMember.userName = null;
				// Private chat goes back to "everyone" and the input panel is told there is no
				// private target.
				chatTo.userId = -1;
				chatTo.userName = getString(R.string.kk_send_to_all);
				chatBar.setPrivateTarget(chatTo, 0);
				chatBar.hideKeyboard();
				memLayout.setRoomId(roomId);
				memLayout.init();
				if (popLayout.isShowing())
					popLayout.dismiss();
				setupGiftHitLayer();
				// Clears any pending animation flag so the bar can be shown again. It is set
				// visible directly instead of being animated in.
				chatBarAnimating = false;
				switchTab(0);
				chatBarView.setVisibility(View.VISIBLE);
				// With a token the socket is fetched at once. Without one, a login request is sent
				// for open-platform logins, and a successful login result (10001013) then calls
				// connectSocket; any other session enters without a login, as onCreate does.
				if (UserSession.getInstance().getToken() != null) {
					if (!RoomInfoFetcher.isRunning()) {
						loadingDialog.setMessage(getString(R.string.kk_room_getting_socket));
						connectSocket();
					}
				} else {
					loadingDialog.setMessage(getString(R.string.kk_room_login));
					if (UserSession.getInstance().getOpenPlatform() != -1) {
						HttpService.getInstance().requestLogin(
								UserSession.getInstance().getOpenPlatform(),
								UserSession.getInstance().getUid());
					} else {
						UserSession.getInstance().getAccount();
						HttpService.getInstance();
						UserSession.getInstance().getUp();
						if (!RoomInfoFetcher.isRunning()) {
							loadingDialog.setMessage(getString(R.string.kk_room_getting_socket));
							connectSocket();
						}
					}
				}
				// The loading dialog must be showing while the new room loads, since
				// onPacket(RoomOwnerParser) is what dismisses it.
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				// The listener is set on the new room's manager.
				socketManager.setListener(this);
				chatBar.updateSendMode();
			}
		}
	}

	/**
	 * Each call creates a new RoomInfoFetcher. Most callers first check RoomInfoFetcher.isRunning;
	 * the login-success path in onMessage calls it without that check.
	 */
	final void connectSocket() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		RoomInfoFetcher r = new RoomInfoFetcher(roomId, ChatRoom.this);
		r.startFetch();
	}

	public final ArrayList getMemberList() {
		return memberList;
	}

	public final boolean isChatBarAnimating() {
		return chatBarAnimating;
	}

	public final PopLayoutManager getPopLayout() {
		return popLayout;
	}

	public void roomRankClick(View v) {
		// Only with a valid room id: the rank request (getMessage10010233) goes out on the socket
		// before the rank screen opens. REORDER_TO_FRONT brings an existing rank screen forward
		// instead of stacking a new one.
		if (roomId > 0) {
			Intent showRoomRankIntent = new Intent(this, RoomRankList.class);
			showRoomRankIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			showRoomRankIntent.putExtra(
					"com.galmeto.meshow.main.rank.RoomRankList.userId", roomId);
			String msg_get_rank_message = ApiRequests
					.getMessage10010233();
			socketManager.sendMessage(msg_get_rank_message);
			if (videoChatLayout != null) {
				videoChatLayout.setVideoDisableWhenPaused(true);
			}
			startActivity(showRoomRankIntent);
		}
	}

	public void personalCard(View v) {
		int profileId = UserSession.getInstance().getUserId();
		showNameCard(profileId);
	}

	public void choiceSong(View v) {
		// Offline, only a toast is shown. Online, a null socketManager throws, and roomInfo must
		// already have been set by the owner packet, since its actor level and user id go into the
		// extras.
		if (MeshowUtils.getNetworkType(this) == 0) {
			MeshowUtils.showToast(this.getApplicationContext(),
					R.string.kk_error_no_network);

		} else {
			if (null == socketManager) {
				throw new NullPointerException("mMessageMgr = null");
			}
			String msg_get_rank_message = ApiRequests
					.getMessage10010216();
			socketManager.sendMessage(msg_get_rank_message);
			Intent showRoomRankIntent = new Intent(this, ChoiceSong.class);
			showRoomRankIntent.putExtra(
					"com.galmeto.meshow.room.ChoiceSong.roomLv",
					roomInfo.getActorLevel());
			showRoomRankIntent.putExtra(
					"com.galmeto.meshow.room.ChoiceSong.roomId",
					roomInfo.getUserId());
			if (videoChatLayout != null) {
				videoChatLayout.setVideoDisableWhenPaused(true);
			}
			startActivity(showRoomRankIntent);
		}
	}

	/**
	 * Same structure as choiceSong, with the getMessage10010243 request and the adventure screen
	 * extras.
	 */
	public void adventureClick(View v) {
		if (MeshowUtils.getNetworkType(this) == 0) {
			MeshowUtils.showToast(this.getApplicationContext(),
					R.string.kk_error_no_network);
		} else {
			if (null == socketManager) {
				throw new NullPointerException("mMessageMgr = null");
			}
			String msg_get_rank_message = ApiRequests
					.getMessage10010243();
			socketManager.sendMessage(msg_get_rank_message);
			Intent iAdventure = new Intent(this, AdventureActivity.class);
			iAdventure.putExtra(
					"com.galmeto.meshow.room.AdventureActivity.roomlv",
					roomInfo.getActorLevel());
			iAdventure.putExtra(
					"com.galmeto.meshow.room.AdventureActivity.roomid",
					roomInfo.getUserId());
			if (videoChatLayout != null) {
				videoChatLayout.setVideoDisableWhenPaused(true);
			}
			startActivity(iAdventure);
		}
	}

	/**
	 * Needs the network and a loaded roomInfo. Unlike the song and adventure screens, it sends no
	 * socket request first.
	 */
	public void giftRankClick(View v) {
		if (MeshowUtils.getNetworkType(this) == 0) {
			MeshowUtils.showToast(this.getApplicationContext(),
					R.string.kk_error_no_network);

		} else {
			// weekly goddes rank list
			Intent intent = new Intent(this, RoomStarRankActivity.class);
			intent.putExtra(
					"com.galmeto.meshow.room.RoomStarRankActivity.roomUserId",
					roomInfo.getUserId());
			if (videoChatLayout != null) {
				videoChatLayout.setVideoDisableWhenPaused(true);
			}
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回来后，需要检查是否弹首充领取对话框
		if (needRestore
				&& UserSession.getInstance().getFirstFillMoney() != 2) {
			UserSession.getInstance().setFirstFillMoney(1);
			if (!this.isFinishing()) {
				FirstPaymentDialog firstPaymentDialog = new FirstPaymentDialog(
						this, 1);
				firstPaymentDialog.show();
			}
		}
		needRestore = false;
		if (videoChatLayout != null) {
			videoChatLayout.setVideoDisableWhenPaused(false);
		}

		AppConfig.flagTwo = true;
		AppConfig.flagOne = true;
		// Screen metrics are cached in AppConfig only while either dimension is still 0, so later
		// rotations do not update them.
		if (AppConfig.screenWidth == 0 || AppConfig.screenHeight == 0) {
			AppConfig.density = getResources().getDisplayMetrics().density;
			AppConfig.screenWidth = getWindowManager().getDefaultDisplay()
					.getWidth();
			AppConfig.screenHeight = getWindowManager().getDefaultDisplay()
					.getHeight();
		}
		activityPaused = false;
		if (giftMarquee != null) {
			giftMarquee.onResume();
		}
		if (giftWinMarquee != null) {
			giftWinMarquee.onResume();
		}
		// Reconnects only when a manager exists and its state is CLOSED. Offline, it posts message
		// 5 with kk_connect_close. If the socket is still open, or there is no manager, the video
		// layout is just reopened.
		boolean needConnect = true;
		if (socketManager == null
				|| socketManager.state != SocketState.CLOSED) {
			needConnect = false;
		}
		if (needConnect) {
			if (MeshowUtils.getNetworkType(this) > 0) {
				if (!RoomInfoFetcher.isRunning()) {
					loadingDialog.setMessage(getString(R.string.kk_room_getting_socket));
					loadingDialog.show();
					pubWebView.clearScreen();
					privateWebView.clearScreen();
					connectSocket();
				}
			} else {
				Message msg = uiHandler.obtainMessage(5);
				msg.arg1 = R.string.kk_connect_close;
				uiHandler.sendMessage(msg);
			}
		} else {
			if (null != videoChatLayout) {
				videoChatLayout.onOpen();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the video, both marquees and any voice recording; activityPaused then blocks gift
		// animations until onResume.
		if (null != videoChatLayout) {
			videoChatLayout.onClose();
		}
		activityPaused = true;
		if (giftMarquee != null) {
			giftMarquee.onPause();
		}
		if (giftWinMarquee != null) {
			giftWinMarquee.onPause();
		}
		if (chatBar != null) {
			chatBar.stopVoiceRecord();
		}
	}

	public final int getCurrentTab() {
		return currentTab;
	}

	/**
	 * Adds a translucent full-screen overlay showing the gift hint. Because hitLayer is never set
	 * back to null, it is created at most once per activity. The bottom padding is 34 dp converted
	 * with AppConfig.density; at density 2 that is 68 px.
	 */
	private void setupGiftHitLayer() {
		boolean isShowHit = UserSession.getInstance().isChatRoomGiftFirst();
		// The overlay is added once while the session flag is set.
		if (isShowHit && hitLayer == null) {
			hitLayer = new RelativeLayout(this);
			hitLayer.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			hitLayer.setBackgroundResource(R.color.kk_transparent_70);
			ImageView hitView = new ImageView(this);
			hitLayer.addView(hitView);
			hitLayer.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			((RelativeLayout) findViewById(R.id.room_root)).addView(hitLayer);
			if (isShowHit) {
				hitView.setPadding(0, 0, 0, (int) (34 * AppConfig.density));
				hitView.setImageResource(R.drawable.kk_chat_room_gift_hit);
			}
			hitLayer.setOnClickListener(new RoomToggleListener(this));
		}
	}

	@Override
	public void onBackPressed() {
		// A single press, or one at least 2000 ms after the last toast, only shows the toast. For
		// example, presses at 0 and 1500 ms take the exit path, while presses at 0 and 2500 ms
		// show the toast twice.
		long curTime = System.currentTimeMillis();
		if (curTime - lastBackTime >= 2000) {
			MeshowUtils.showToast(this,
					getString(R.string.kk_quit_room_again));
			lastBackTime = curTime;
		} else {
			// With the hint flag on, the second press goes to the overlay instead. performClick
			// returns true because the overlay has a click listener, so the activity stays.
			if (UserSession.getInstance().isChatRoomGiftFirst()) {
				if (hitLayer != null) {
					if (hitLayer.performClick()) {
						return;
					}
				}
			}
			// The activity closes only when both panels report false, so a press that closes a
			// panel does not also leave the room.
			if (!chatBar.hideEmoPanel() && !chatBar.hideMorePanel()) {
				super.onBackPressed();
			}
		}
	}

	@SuppressLint("CutPasteId")
	public final void switchTab(int nextTab) {
		chatBar.hideMorePanel();
		chatBar.hideEmoPanel();
		if (currentTab != nextTab) {
			if (null != contentLayout) {
				contentLayout.removeAllViews();
			}
			TextView selectedTextView = null;
			TextView normalTextView = null;
			ImageView selectArrRight = null;
			ImageView normalArryRight = null;
			switch (currentTab) {
			case 0:
				normalTextView = (TextView) pubTab
						.findViewById(R.id.room_tab_pub_txt);
				normalArryRight = (ImageView) pubTab
						.findViewById(R.id.room_tab_pub_sel_arr);
				break;
			case 1:
				normalTextView = (TextView) privateTab
						.findViewById(R.id.room_tab_private_txt);
				normalArryRight = (ImageView) privateTab
						.findViewById(R.id.room_tab_private_sel_arr);
				break;
			case 2:
				normalTextView = (TextView) viewerTab
						.findViewById(R.id.room_tab_viewer_txt);
				normalArryRight = (ImageView) viewerTab
						.findViewById(R.id.room_tab_viewer_sel_arr);
				if (memLayout != null) {
					memLayout.hide();
				}
				break;
			case 3:
				normalTextView = (TextView) moreTab
						.findViewById(R.id.room_tab_more_txt);
				normalArryRight = (ImageView) moreTab
						.findViewById(R.id.room_tab_more_sel_arr);
			}
			if (normalTextView != null) {
				normalTextView.setTextColor(Color.parseColor("#969696"));
			}
			if (normalArryRight != null)
				normalArryRight.setVisibility(View.GONE);
			switch (nextTab) {
			case 0:
				if (null != contentLayout) {
					contentLayout.addView(pubWebView.getWebView());
				}
				showChatBar();
				selectedTextView = (TextView) pubTab
						.findViewById(R.id.room_tab_pub_txt);
				selectArrRight = (ImageView) pubTab
						.findViewById(R.id.room_tab_pub_sel_arr);
				chatBar.setPrivateTarget(null, 0);
				break;
			case 1:
				if (null != contentLayout) {
					contentLayout.addView(privateWebView.getWebView());
				}
				// Opening the private tab posts message 17 and restores the private target only if
				// one was chosen (userId above 0).
				uiHandler.sendEmptyMessage(17);

				showChatBar();
				selectedTextView = (TextView) privateTab
						.findViewById(R.id.room_tab_private_txt);
				selectArrRight = (ImageView) privateTab
						.findViewById(R.id.room_tab_private_sel_arr);
				if (chatTo.userId > 0) {
					chatBar.setPrivateTarget(chatTo, 1);
				}
				break;
			case 2:
				chatBar.hideEmoPanel();
				chatBar.hideMorePanel();
				if (null != contentLayout) {
					contentLayout.addView(memLayout);
				}
				memLayout.show();
				// Asks for at most 10 members, counting total minus guests. For example, 25 and 5
				// give 20, which is capped to 10; 8 and 5 give 3.
				int guestCount = roomMemCount - roomGuestCount;
				guestCount = guestCount > 10 ? 10 : guestCount;
				memLayout.sendMemberRequest(0, guestCount);
				// Tabs 2 and 3 post message 50, which showChatBar removes again when the user
				// returns to a chat tab.
				if (null != uiHandler)
					uiHandler.sendEmptyMessage(50);
				selectedTextView = (TextView) viewerTab
						.findViewById(R.id.room_tab_viewer_txt);
				selectArrRight = (ImageView) viewerTab
						.findViewById(R.id.room_tab_viewer_sel_arr);
				break;
			case 3:
				chatBar.hideEmoPanel();
				chatBar.hideMorePanel();
				if (null != contentLayout) {
					contentLayout.addView(morePanel);
				}
				selectedTextView = (TextView) moreTab
						.findViewById(R.id.room_tab_more_txt);
				selectArrRight = (ImageView) moreTab
						.findViewById(R.id.room_tab_more_sel_arr);
				if (null != uiHandler)
					uiHandler.sendEmptyMessage(50);
			}
			if (selectedTextView != null) {
				selectedTextView.setTextColor(Color.parseColor("#ff5db1"));
			}
			if (selectArrRight != null) {
				selectArrRight.setVisibility(View.VISIBLE);
			}
			currentTab = nextTab;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled: the input panel sees the result first and any popup is
		// closed. Codes 1, 2 and 4 (4 is the one singingTicket uses) rebuild the room connection,
		// unless a fetch is already running or the device is offline.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			chatBar.handleActivityResult(requestCode, data);
			if (popLayout != null && popLayout.isShowing()) {
				popLayout.dismiss();
			}
			switch (requestCode) {
			case 1:
			case 2:
			case 4:
				if (MeshowUtils.getNetworkType(this) > 0) {
					if (!RoomInfoFetcher.isRunning()) {
						socketManager.close();
						pubWebView.clearScreen();
						privateWebView.clearScreen();
						loadingDialog.setMessage(getString(R.string.kk_room_getting_socket));
						loadingDialog.show();
						connectSocket();
					}
				} else {
					Message msg = uiHandler.obtainMessage(5);
					msg.arg1 = R.string.kk_connect_close;
					uiHandler.sendMessage(msg);
				}
			}
		}
	}

	final void showChatBar() {
		// Slides the bar in only if it is hidden and no animation is running. Message 50 is
		// removed either way.
		if (!chatBarAnimating && chatBarView != null
				&& chatBarView.getVisibility() != View.VISIBLE) {
			chatBarAnimating = true;
			Animation chatbar_up_in = AnimationUtils.loadAnimation(this,
					R.anim.kk_room_chat_bar_up_in);
			chatbar_up_in.setAnimationListener(new ChatBarAnimListener(this, View.VISIBLE));
			chatBarView.startAnimation(chatbar_up_in);
		}
		if (null != uiHandler)
			uiHandler.removeMessages(50);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the dispatcher and the telephony service first, so no further app
		// messages or call events reach the closing activity.
		MessageDispatcher.getInstance().unregister(notifyToken);
		notifyToken = null;
		if (phoneCallListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
					phoneCallListener, PhoneStateListener.LISTEN_NONE);
			phoneCallListener = null;
		}
		// another room may have taken over meanwhile (name card, service page)
		if (currentActivity == this)
			AppConfig.spareInt = 0;
		// The manager is closed and its listener field set to null. Code that later reads
		// manager.listener, as onMessage does, then finds null and skips the status callback.
		if (socketManager != null) {
			RoomSocketManager manager = socketManager;
			manager.close();
			manager.listener = null;
		}
		// Both flags go false; showNameCard then adds REORDER_TO_FRONT while no room is resumed.
		AppConfig.flagTwo = false;
		AppConfig.flagOne = false;
		if (pubWebView != null) {
			pubWebView.destroy();
		}
		if (privateWebView != null) {
			privateWebView.destroy();
		}
		if (uiHandler != null) {
			uiHandler.removeMessages(0);
		}
		if (chatBar != null) {
			chatBar.release();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		if (videoChatLayout != null) {
			videoChatLayout.onRefresh();
		}
		if (memberList != null) {
			memberList.clear();
		}
		if (guestList != null)
			guestList.clear();
		if (memLayout != null)
			memLayout.release();
		memLayout = null;
		if (giftMarquee != null) {
			giftMarquee.stop();
		}
		giftMarquee = null;
		if (giftWinMarquee != null) {
			giftWinMarquee.stop();
		}
		giftWinMarquee = null;
		if (giftPlayer != null) {
			giftPlayer.release();
		}
		if (currentActivity == this)
			currentActivity = null;
		if (roomInfo != null) {
			roomInfo.clear();
		}
		roomInfo = null;
		if (popLayout != null && popLayout.isShowing()) {
			popLayout.dismiss();
		}
	}

	final int getChatType() {
		// The type comes from the private checkbox and the target. Checked with a target gives 2,
		// unchecked with a target gives 1, and no target (userId -1) gives 0 in both cases.
		int chatType = 0;
		if (chatBar.isPrivateChecked()) {
			if (chatTo.userId != -1) {
				chatType = 2;
			}
		} else if (chatTo.userId != -1) {
			chatType = 1;
		}
		return chatType;
	}

	public void onTabClick(View v) {
		int pos = (Integer) v.getTag();
		switchTab(pos);
	}

	private void showNameCard(int roomMemId) {
		Intent intent = new Intent(this, NameCard.class);
		// REORDER_TO_FRONT is used only while AppConfig.flagOne is false, which is before the
		// first onResume or after a room's onDestroy.
		if (!AppConfig.flagOne) {
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		intent.putExtra("userid", roomMemId);
		if (videoChatLayout != null) {
			videoChatLayout.setVideoDisableWhenPaused(true);
		}
		startActivity(intent);
	}

	public final RoomMember getChatMember() {
		return chatTo;
	}

	public void onSurfaceClick(View v) {
		// 键盘和更多面板张开时只关闭它们
		if (!chatBar.hideEmoPanel() && !chatBar.hideMorePanel()) {
			chatBar.hideKeyboard();
			uiHandler.removeMessages(112);
			if (!backButton.isShown()) {
				backButton.setVisibility(View.VISIBLE);
				if (giftMarquee.isRunning()) {
					giftMarquee.onPause();
					giftMarquee.setVisibility(View.INVISIBLE);
				}
				Animation fade_in = AnimationUtils.loadAnimation(this,
						R.anim.kk_fade_in);
				fade_in.setDuration(400);
				backButton.startAnimation(fade_in);
			}

			boolean vflag = videoChatLayout.isMediaMode();
			// roomInfo must be loaded here, because the tool popup takes the owner's nickname and
			// actor level from it.
			String notice = TextUtils.isEmpty(roomNotice) ? getString(R.string.kk_room_no_notice)
					: (roomNotice.equals("null") ? getString(R.string.kk_room_no_notice)
							: roomNotice);
			RoomToolPopup popLogin = new RoomToolPopup(this, socketManager,
					vflag, roomInfo.getNickName(), roomInfo.getActorLevel(),
					nextStartTime, notice, roomId);
			// The popup's listeners are all bound to this room; popLayout's dismiss and touch
			// listeners are replaced on every tap.
			popLayout.setPopup(popLogin);
			popLayout.dismissListener = new PopupDismissListener(this);
			popLayout.touchListener = new RoomTouchListener(this);

			popLogin.setActionListener(new PopLayoutCallback(this));
			popLogin.setSelectListener(new FollowClickListener(this));
			popLogin.setCheckListener(new ToolPopupCheckListener(this));
			popLogin.setItemListener(new NoCarDialogPresenter(this));
			popLogin.setStateListener(new RoomPopupDismissAction(this));
			popLogin.setResultListener(new RoomPopupEmptyListener(this));
			popLayout.show();
		}
	}

	public void onGiftBtnClick(View v) {
		chatBar.hideMorePanel();
		chatBar.hideEmoPanel();
		chatBar.hideKeyboard();
		// The gift popup gets the owner and the guest list as possible receivers, and opens after
		// all input panels have been closed.
		GiftPopup giftPopup = new GiftPopup(this, popLayout.parentView, roomId);
		giftPopup.setMembers(ownerMember, guestList);
		giftPopup.setActionListener(new GiftPopupActionListener(this));
		giftPopup.setSelectListener(new GiftPopupSelectListener(this));
		giftPopup.setStateListener(new GiftPopupStateListener(this));
		popLayout.setPopup(giftPopup);
		popLayout.show();
	}

	public void onRoomBackBtnClick(View v) {
		if (popLayout != null) {
			popLayout.dismiss();
		}
		finish();
	}

	public final RoomSocketManager getSocketManager() {
		return socketManager;
	}

	@Override
	public final void onHeartbeat() {
	}

	@Override
	public final void onRoomStatus(int onError, int methodTag) {
		// Maps each status code to a handler message. Kinds 5 and 7 carry a string resource in
		// arg1, while 2 and 128 carry none, and unknown codes become 7 with kk_error_unknow.
		// Nothing is posted once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		Message msg;
		switch (onError) {
		case 1:
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_init_failed;
			break;
		case 2:
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_room_not_exists;
			break;
		case 101:
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_room_not_connected;
			break;
		case 201:
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_connect_close;
			break;
		case 20020101:
			msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_not_enter_room_yet;
			break;
		case 20020102:
			msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_not_login_room_yet;
			break;
		case 20020103:
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_room_login_failed;
			break;
		case 20020104:
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_room_not_exists;
			break;
		case 20020105:
			msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_already_login;
			break;
		case 20020106:
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_error_http_invalid_token;
			break;
		case 20020107:
			msg = uiHandler.obtainMessage(2);
			break;
		case 20020109:
		case 20020110:
			msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_send_txt_failed;
			break;
		case 20020111:
		case 50010202:
			msg = uiHandler.obtainMessage(128);
			break;
		case 20020114:
			msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_friend_logout_already;
			break;
		case 20020115:
			msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_gift_not_exists;
			break;
		case 20020118:
			msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_send_from_to_same;
			break;
		case 20020130:
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_room_enter_forbidden;
			break;
		case 20020131:
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_logined_else;
			break;
		case 20020133:
			// 房间已满
			msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_room_mem_full;
			break;
		default:
			msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_error_unknow;
		}
		// For 201 the mapped message is never sent. While paused, the socket is closed quietly.
		// While visible, the stored force-exit reason is shown, or kk_room_force_exit_1 if none is
		// stored; for example, an earlier socket timeout makes it show the timeout text with tag
		// 100.
		if (onError == 201) {
			if (activityPaused) {
				if (socketManager != null) {
					socketManager.close();
				}
				if (uiHandler != null) {
					uiHandler.removeMessages(0);
				}
			} else {
				if (forceTag == 0 || forceMsg == null) {
					forceTag = 1;
					forceMsg = getString(R.string.kk_room_force_exit_1);
				}
				Message forceExitMsg = uiHandler.obtainMessage(3);
				Bundle b = new Bundle();
				b.putInt("forceTag", forceTag);
				b.putCharSequence("forceTitle", forceTitle);
				b.putCharSequence("forceMsg", forceMsg);
				b.putCharSequence("forcePositiveStr", forcePositiveStr);
				b.putCharSequence("forcePositiveUrl", forcePositiveUrl);
				b.putCharSequence("forceCancelStr", forceCancelStr);
				b.putCharSequence("forceCancelUrl", forceCancelUrl);
				forceExitMsg.obj = b;
				uiHandler.sendMessage(forceExitMsg);
				if (socketManager != null) {
					socketManager.close();
				}
				if (uiHandler != null) {
					uiHandler.removeMessages(0);
				}
				videoChatLayout.onRefresh();
			}
		} else {
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public final void onError(Exception e) {
		// A timeout only records the exit reason for a later 201. Other exceptions go to the
		// handler as message 5 with the exception in obj.
		if (e instanceof SocketTimeoutException) {
			forceTag = 100;
			forceMsg = getString(R.string.kk_error_timeout);
		} else {
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage(5);
				msg.obj = e;
				uiHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public final void onUserEvent(long userId) {
		// Ids of 0 or below are ignored. The id value itself is stored as the session money.
		if (userId > 0) {
			UserSession.getInstance().setMoney(userId);
		}
	}

	@Override
	public final void onPacket(ChatMsgParser info) {
		// Sender and receiver are copied into new RoomMember objects, so renaming them to kk_me
		// does not change the parsed packet.
		if (null == pubWebView || null == privateWebView) {
			return;
		}
		RoomMember spr = new RoomMember(info.sender);
		RoomMember reprs = null;
		if (info.receiver != null) {
			reprs = new RoomMember(info.receiver);
		}
		int pc = UserSession.getInstance().getUserId();
		// Your own id, the session's getUserId, is shown as kk_me on either side.
		if (spr.userId == pc) {
			spr.userName = getString(R.string.kk_me);
		}
		if (null != reprs) {
			if (reprs.userId == pc) {
				reprs.userName = getString(R.string.kk_me);
			}
		}

		String parseTxt = chatBar.getEmoticonHelper().replaceEmoticonsWithHtml(info.content);

		// Types 0 and 1 go to the public view and type 2 to the private view; other types are
		// dropped.
		switch (info.chatType) {
		case 0:
		case 1:
			if (null != pubWebView) {
				pubWebView.addChatMessage(spr, info.fansFlag, reprs, parseTxt);
			}
			break;
		case 2:
			privateWebView.addChatMessage(spr, info.fansFlag, reprs, parseTxt);
			break;
		default:
			break;
		}
		// The unread marker (message 16) is raised only for private messages from someone else
		// while the private tab is not open.
		if (currentTab != 1 && info.chatType == 2
				&& spr.userId != pc) {
			if (null != uiHandler)
				uiHandler.sendEmptyMessage(16);
		}
	}

	@Override
	public final void onPacket(GiftMessageParser msg) {
		if (null == pubWebView) {
			return;
		}
		RoomMember sender = new RoomMember(msg.sender);
		RoomMember receiver = new RoomMember(msg.receiver);
		// Session values change before the room id check below, so a gift seen for another room
		// still adjusts the stored money. Sender side: money 100, count 3, sendPrice
		// 50 gives 100 - 150 = -50, which is clamped to 0.
		int count = msg.giftCount;

		if (sender.userId == UserSession.getInstance().getUserId()) {
			long seq = UserSession.getInstance().getMoney()
					- count * msg.sendPrice;

			if (seq < 0) {
				seq = 0;
			}
			UserSession.getInstance().setMoney(seq);
		}
		// The receiver side adds instead and has no clamp: money 100, rsvPrice 10, count 3 gives
		// 130.
		if (receiver.userId == UserSession.getInstance().getUserId()) {
			long seq = UserSession.getInstance().getMoney()
					+ msg.rsvPrice * count;
			UserSession.getInstance().setMoney(seq);
		}

		int myId = UserSession.getInstance().getUserId();
		if (sender.userId == myId) {
			sender.userName = getString(R.string.kk_me);
		}
		if (receiver.userId == myId) {
			receiver.userName = getString(R.string.kk_me);
		}

		if (roomId != msg.roomId) {
			return;
		}
		// A missing thumbnail URL is filled from GiftManager by gift id. The cached file is named
		// by the hash code of that URL and is used only when it exists and no download is pending;
		// otherwise the URL itself goes into the IMG tag.
		String path = null;
		if (msg.thumbUrl == null) {
			GiftManager giftManager = GiftManager.getInstance();
			msg.thumbUrl = giftManager.getGiftName(msg.giftId);
		}
		path = msg.thumbUrl;
		boolean hasTask = false;
		DownloadManager downloadManager = DownloadManager.getInstance();
		hasTask = downloadManager.hasTask(msg.thumbUrl);
		boolean sdCardExist = MeshowUtils.isSdCardMounted();
		if (msg.thumbUrl != null && sdCardExist) {
			File cacheFile = new File(AppConfig.giftCacheDir
					+ msg.thumbUrl.hashCode());
			if (cacheFile.exists() && !hasTask) {
				path = AppConfig.giftCacheDir + msg.thumbUrl.hashCode();
			}
		}
		// The HTML is the count, then the encoded unit, then the image. For example, count 3 with
		// unit x gives 3x followed by the IMG tag. A null path is written as the text null.
		pubWebView.addGiftMessage(sender, false, receiver, count
				+ TextUtils.htmlEncode(String.valueOf(msg.unit))
				+ "<IMG src=\"" + TextUtils.htmlEncode(String.valueOf(path))
				+ "\"/>");
		// Animations run only while the activity is visible and storage is mounted. Types 0 and 5
		// play only special counts, as type 3. Type 10 plays type 5 and type 44 plays type 1. Type
		// 33 plays type 3 for special counts and type 2 otherwise. Other types play nothing.
		if (!activityPaused) {
			if (MeshowUtils.isSdCardMounted()) {
				int playType = -1;
				String giftName = null;

				boolean palyShape = GiftPlayer.isSpecialGift(count);
				int categoryId = msg.giftType;
				switch (categoryId) {
				case 0:
				case 5:
					if (palyShape) {
						playType = 3;
						giftName = GiftManager.getInstance().getGiftName(
								msg.giftId);
					}
					break;
				case 10: {
					giftName = msg.getGiftName();
					playType = 5;
					break;
				}
				case 44:
				{
					giftName = msg.getGiftName();
					playType = 1;
				}
					break;
				case 33:
					if (palyShape) {
						playType = 3;
						giftName = GiftManager.getInstance().getGiftName(
								msg.giftId);
					}else{
						giftName = msg.getGiftName();
						playType = 2;
					}
				break;
				}
				if (giftName != null && playType != -1) {
					giftPlayer.playGift(playType, count, giftName);
				}
			}
		}
	}

	@Override
	public final void onPacket(UserListParser users) {
		// Message 8 is posted only when the total changes and no message 8 is already queued, so
		// bursts of updates produce one refresh. The guest count is updated in every case.
		int count = users.userCount;
		int gCount = users.guestCount;
		if (count != roomMemCount) {
			roomMemCount = count;
			roomGuestCount = gCount;
			if (!uiHandler.hasMessages(8)) {
				Message msg = uiHandler
						.obtainMessage(8);
				uiHandler.sendMessage(msg);
			}
		}
		roomGuestCount = gCount;
		if (currentTab == 2) {
			memLayout.addMembers(users.members, count, gCount);
		}

	}

	@Override
	public final void onTextEvent(String onBroadcastMessage) {
		if (null == pubWebView) {
			return;
		}
		if (onBroadcastMessage != null) {
			if (onBroadcastMessage.indexOf(System.getProperty("meshow.ticket", "http://www.live-show.example/Extra/ticket")) != -1) {
				Message msg = uiHandler
						.obtainMessage(16);
				uiHandler.sendMessage(msg);
				privateWebView.addSystemMessage(onBroadcastMessage);
			} else {
				pubWebView.addSystemMessage(onBroadcastMessage);
			}
		}
	}

	@Override
	public final void onMemberPair(RoomMember src, RoomMember dst) {
		// When the kicked user is you, the text is tinted from character 6 up to five characters
		// before the end and stored as the tag-2 force-exit reason, shown when code 201 arrives.
		// For a 20-character text, characters 6 to 14 are tinted.
		if (dst.userId == UserSession.getInstance().getUserId()) {
			String msg = getString(R.string.kk_kicked_out_by, src.userName);
			SpannableString sp = new SpannableString(msg);
			ForegroundColorSpan span = new ForegroundColorSpan(
					Color.parseColor("#FF6FAA"));
			sp.setSpan(span, 6, msg.length() - 5,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			forceMsg = sp;
			forceTag = 2;

		} else {
			// When you kicked someone while the member tab is open, message 53 with arg1 0 is
			// posted; a kick line is added to public chat in either case.
			if (currentTab == 2
					&& src.userId == UserSession.getInstance().getUserId()) {
				Message msg_chat = uiHandler
						.obtainMessage(53);
				msg_chat.arg1 = 0;
				uiHandler.sendMessage(msg_chat);
			}
			if (pubWebView != null)
				pubWebView.addLimitedMessage(src, dst,
						getString(R.string.kk_kicked_out));
		}
	}

	@Override
	public final void onMemberLeave(RoomMember src, RoomMember dst) {
		// On the member tab, message 53 with arg1 0 is posted; the public chat gets a kk_shuted_up
		// line for the pair.
		if (currentTab == 2) {
			Message msg = uiHandler.obtainMessage(53);
			msg.arg1 = 0;
			uiHandler.sendMessage(msg);
		}
		if (pubWebView != null)
			pubWebView.addLimitedMessage(src, dst,
					getString(R.string.kk_shuted_up));
	}

	@Override
	public final void onMemberCar(RoomMember user, boolean normalEnter,
			Car car, int userIndex, int count, int gCount) {
		boolean datinof = true;
		// Your own entry updates the car the tool popup shows. The counters follow the same rule
		// as onPacket(UserListParser).
		if (user.userId == UserSession.getInstance().getUserId())
			RoomToolPopup.setMyCar(car);
		if (roomMemCount != count) {
			if (!uiHandler.hasMessages(8)) {
				Message usermsg = uiHandler
						.obtainMessage(8);
				uiHandler.sendMessage(usermsg);
			}
		}

		roomMemCount = count;
		roomGuestCount = gCount;
		if (currentTab == 2) {
			memLayout.onUserIn(user, userIndex, count, gCount);
		}
		// The entrance line is left out only for a plain user: no VIP, rich level 0 or below,
		// actor level 1 or below, no car, identity 1 or below, and not a normal entry.
		if (user.vipId <= 0 && user.richLevel <= 0 && user.actorLevel <= 1
				&& car == null && user.identity <= 1 && !normalEnter) {
			datinof = false;
		}
		if (null != pubWebView && datinof) {
			pubWebView.addUserInMessage(user, normalEnter, car);
		}
	}

	@Override
	public final void onMemberUpdate(RoomMember user, int count, int gCount) {
		if (roomMemCount != count) {
			if (!uiHandler.hasMessages(8)) {
				Message usermsg = uiHandler
						.obtainMessage(8);
				uiHandler.sendMessage(usermsg);
			}

		}

		roomMemCount = count;
		roomGuestCount = gCount;
		if (currentTab == 2) {
			memLayout.onUserOut(user, count, gCount);
		}
	}

	@Override
	public final void onIntPairEvent(int count, int gCount) {
		if (roomMemCount != count) {
			if (!uiHandler.hasMessages(8)) {
				Message usermsg = uiHandler
						.obtainMessage(8);
				uiHandler.sendMessage(usermsg);
			}
		}
		roomMemCount = count;
		roomGuestCount = gCount;
		if (currentTab == 2) {
			memLayout.onGuestIn(count, gCount);
		}
	}

	@Override
	public final void onIntPairChange(int count, int gCount) {
		if (roomMemCount != count) {
			if (!uiHandler.hasMessages(8)) {
				Message usermsg = uiHandler
						.obtainMessage(8);
				uiHandler.sendMessage(usermsg);
			}
		}
		roomMemCount = count;
		roomGuestCount = gCount;
		if (currentTab == 2) {
			memLayout.onGuestOut(count, gCount);
		}
	}

	@Override
	public final void onPacket(GiftEventParser event) {

		// Only the win marquee is checked for null; pubWebView is used without a check. The
		// winner's money is raised by the total, the marquee item is added only when playFlash is
		// set, and the chat line is always written.
		if (null == giftWinMarquee) {
			return;
		}
		String name = event.nickname;
		String giftName = event.giftName;
		int WinType = event.winType;
		int wincount = event.times;
		long GiftTotalPrice = event.count;
		long playTime = event.time;
		boolean playFlash = event.playFlash;

		// 更新自己的金币
		if (event.userId == UserSession.getInstance().getUserId()) {
			long seq = UserSession.getInstance().getMoney()
					+ GiftTotalPrice;
			UserSession.getInstance().setMoney(seq);
		}

		if (playFlash) {
			VipMarqueeItem item = new VipMarqueeItem(this, false, playTime,
					event.propId, name, giftName, WinType, wincount,
					GiftTotalPrice);
			giftWinMarquee.addItem(item);
		}
		pubWebView.addGiftWinMessage(event.propId, event.userId, name,
				giftName, event.winType, event.times, GiftTotalPrice);
	}

	@Override
	public final void onPacket(FansListParser parser) {
		// Stores the fan list in RoomRankList's static list.
		RoomRankList.setRankList(parser.fans);

	}

	@Override
	public final void onTextPair(String notice, String time) {
		// The time argument is not kept; only the notice is stored.
		roomNotice = notice;
	}

	@Override
	public final void onPacket(SongListParser parser) {
		// The song list and the adventure list below are kept in static fields of their screens.
		ChoiceSong.setSongList(parser.songs);

	}

	@Override
	public final void onPacket(ItemListParser parser) {
		AdventureActivity.setAdventureList(parser.items);
	}

	public final RoomSocketManager getMessageManager() {
		return socketManager;
	}

	@Override
	public final void onLongEvent(long deduction) {
		if (deduction > 0) {
			long seq = UserSession.getInstance().getMoney() - deduction;
			if (seq < 0) {
				seq = 0;
				UserSession.getInstance().setMoney(seq);
			} else {
				UserSession.getInstance().setMoney(seq);
			}
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage(7);
				msg.arg1 = R.string.kk_song_choice_success;
				uiHandler.sendMessage(msg);
			}
		} else {
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage(7);
				msg.arg1 = R.string.kk_song_choice_failed;
				uiHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public final void onJoin() {
		if (uiHandler != null) {
			Message msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_room_song_deleted;
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public final void onKick() {
		if (uiHandler != null) {
			Message msg = uiHandler.obtainMessage(7);
			msg.arg1 = R.string.kk_crazy_adventure_deleted;
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public final void onListUpdate(ArrayList msgList) {
		if (null == giftMarquee) {
			return;
		}
		// Assumes every element is a MarqueeItem; the cast is unchecked, so a wrong element type
		// throws ClassCastException during the loop.
		for (MarqueeItem item : (ArrayList<MarqueeItem>) msgList) {
			giftMarquee.addItem(item);
		}
	}

	@Override
	public final void onMessage(AppMessage msg) {
		if (isFinishing()) {
			return;
		}
		// Code 30001005 is checked before the message type. It clears the session token and shows
		// the invalid-token dialog for any reply that carries it.
		if (msg.resultCode == 30001005) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			UserSession.getInstance().setToken(null);
			alertDialog = MeshowUtils.showConfirmDialog(this,
					getString(R.string.app_name),
					getString(R.string.kk_error_http_invalid_token), true);

			return;
		}
		switch (msg.messageType) {
		case 123: {
			int rc = msg.resultCode;
			// A reply for a different room id is ignored. Permit 0 denies entry, permit 1 allows
			// it, permit 2 allows it only for VIP users, and any other value allows it.
			if (rc == 0) {
				RoomSocketParser parser = (RoomSocketParser) msg.data;
				int socketRoomId = parser.getRoomId();
				int enterState = parser.getPermit();
				if (socketRoomId == roomId) {
					boolean canEnter = false;
					switch (enterState) {
					case 0:
						break;
					case 1:
						canEnter = true;
						break;
					case 2:
						if (UserSession.getInstance().getVipType() > 0) {
							canEnter = true;
						}
						break;
					default:
						canEnter = true;
						break;
					}
					if (canEnter) {
						String socketUrl = parser.getSocketUrl();
						if (loadingDialog != null) {
							loadingDialog.setMessage(getString(R.string.kk_room_go_in));
						}
						// Any old client is disconnected before a new one is built with the
						// fetched URL and 20000. Any failure is reported through onRoomStatus(1,
						// -1), which shows kk_init_failed.
						RoomSocketManager manager = socketManager;
						if (manager.client != null) {
							manager.client.disconnect();
						}
						manager.timer = new Timer();
						try {
							manager.client = new SocketClient(socketUrl, 20000);
							manager.client.setListener(manager);
							manager.client.connect();
							manager.state = SocketState.CONNECTING;
						} catch (URISyntaxException e) {
							e.printStackTrace();
							if (manager.listener != null) {
								manager.listener.onRoomStatus(1, -1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (manager.listener != null) {
								manager.listener.onRoomStatus(1, -1);
							}
						}
						break;
					}
					// A denied entry shows either a limit dialog (permit 0) that finishes the
					// activity, or a buy-VIP dialog (permit 2) whose cancel closes the room.
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					int currentRoomId = roomId;
					Dialog dialog;
					switch (enterState) {
					case 0:
						dialog = MeshowUtils.showMessageDialog(this,
								getString(R.string.kk_room_in_limit),
								new ActivityFinishListener(this));
						break;
					case 2: {
						String title = getString(R.string.app_name);
						String message = getString(R.string.kk_room_force_exit_5);
						String buyVip = getString(R.string.kk_room_force_exit_dialog_buy_vip);
						ShopRedirectListener buyListener = new ShopRedirectListener(
								this, currentRoomId);
						ActivityFinishIfAliveListener cancelListener = new ActivityFinishIfAliveListener(
								this);
						dialog = MeshowUtils.showTwoButtonDialog(this, title,
								message, buyVip, buyListener,
								getString(R.string.kk_cancel), cancelListener);
						break;
					}
					default:
						dialog = null;
						break;
					}
					alertDialog = dialog;
				}
				break;
			}
			// A non-zero result replaces the loading dialog with a dialog that cannot be
			// cancelled, offering retry or closing the room.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(ApiRequests.getErrorStringRes(rc));
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.kk_retry,
					new SocketRetryClickListener(this));
			builder.setNegativeButton(R.string.kk_cancel,
					new ActivityFinishListener(this));
			Dialog dialog = builder.create();
			dialog.show();
			alertDialog = dialog;
			break;
		}
		case 2000: {
			// Closes the video only when it is in media mode; the flag is set to false first.
			if (videoChatLayout.isMediaMode()) {
				videoChatLayout.setVideoDisableWhenPaused(false);
				videoChatLayout.onClose();
			}
			break;
		}
		case 10001013: {
			int rc = msg.resultCode;
			// After a successful login, message 256 and any popup are cleared, the hint layer is
			// checked again and the room info fetch starts.
			if (rc == 0) {
				if (uiHandler != null) {
					uiHandler.removeMessages(256);
				}
				if (popLayout != null && popLayout.isShowing()) {
					popLayout.dismiss();
				}
				setupGiftHitLayer();
				if (loadingDialog != null) {
					loadingDialog.setMessage(getString(R.string.kk_room_getting_socket));
				}
				connectSocket();
				MeshowUtils.showToast(this, R.string.kk_room_http_login_success);
				break;
			}
			// Result 1070103 is ignored. Any other failure shows a retry-or-exit dialog that
			// cannot be cancelled.
			if (rc != 1070103) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.kk_room_http_login_failed);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.kk_retry,
						new LoginRetryClickListener(this));
				builder.setNegativeButton(R.string.kk_exit,
						new ActivityFinishListener(this));
				Dialog dialog = builder.create();
				dialog.show();
				alertDialog = dialog;
			}
			break;
		}
		case 10003016: {
			if (msg.resultCode == 0) {
				MeshowUtils.showToast(this, R.string.kk_report_str);
			}
			break;
		}
		case 10005017:
		case 10005030: {
			if (msg.resultCode == 0 && msg.intParam > 0) {
				needRestore = true;
			}
			break;
		}
		case 10005020: {
			// Only replies with intParam 2 and result 0 are read. Task 10000001 with a state other
			// than 2 and a positive width shows a reward dialog that replaces alertDialog. Task
			// 10000007 stores its state as the first-fill state and, unless that state is 2, keeps
			// the history list.
			if (msg.intParam == 2 && msg.resultCode == 0) {
				if (msg.data != null) {
					RoomState state = (RoomState) msg.data;
					for (int i = 0; i < state.items.size(); i++) {
						int taskID = ((TaskItem) state.items.get(i)).type;
						int state1 = ((TaskItem) state.items.get(i)).state;
						if (taskID == 10000001 && state1 != 2) {
							int money = ((TaskItem) state.items.get(i)).width;
							Dialog mybDlg;
							if (money <= 0) {
								mybDlg = null;
							} else {
								mybDlg = new Dialog(this, R.style.Theme_KKDialog);
								mybDlg.setCanceledOnTouchOutside(false);
								LayoutInflater inflater = LayoutInflater
										.from(this);
								final View textEntryView = inflater.inflate(
										R.layout.kk_register_task_dialog, null);
								TextView reg_money = (TextView) textEntryView
										.findViewById(R.id.register_money);
								reg_money
										.setText(getString(
												R.string.kk_task_get_money_register,
												money));
								Button getmoney = (Button) textEntryView
										.findViewById(R.id.get_money_bt);
								getmoney.setOnClickListener(new RequestAndDismissListener(
										mybDlg));
								mybDlg.setContentView(textEntryView);
								mybDlg.show();
							}
							if (null != mybDlg) {
								if (alertDialog != null) {
									alertDialog.dismiss();
								}
								alertDialog = mybDlg;
							}

						} else if (taskID == 10000007) {
							UserSession.getInstance().setFirstFillMoney(
									((TaskItem) state.items.get(i)).state);
							if (state1 != 2) {
								UserSession.getInstance().setFillMoneyList(
										state.history);
							}
						}
					}
				}
			}
			break;
		}
		case 10005022: {
			// Ignored while paused. The reply must name task 10000007 both as intParam and as the
			// string "10000007".
			if (!activityPaused) {
				String sResultParam = msg.stringParamH;
				if (msg.intParam == 10000007 && sResultParam != null
						&& sResultParam.equals("10000007")) {
					if (msg.resultCode == 0) {
						MeshowUtils.showToast(this,
								R.string.kk_task_getmoney_success);
						UserSession.getInstance().setFirstFillMoney(2);
						// A value that cannot be parsed stays 0 and is not added. For example, 200
						// added to money 50 gives 250. VIP users also get message 258.
						long seq = 0;
						try {
							seq = Long.parseLong(msg.stringParamL);
						} catch (Exception e) {
						}
						if (seq > 0) {
							seq += UserSession.getInstance().getMoney();
							UserSession.getInstance().setMoney(seq);
						}

						if (UserSession.getInstance().getVipType() > 0) {
							uiHandler.sendEmptyMessage(258);
						}
						break;
					}
					MeshowUtils.showToast(this,
							R.string.kk_fill_first_get_present_error);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void onListEvent(ArrayList plist) {
		// The second argument is true only when a RoomToolPopup is the popup currently showing, so
		// only a visible tool popup is refreshed.
		RoomToolPopup.updatePropList(plist,
				popLayout.popup == null || !popLayout.isShowing()
						|| !(popLayout.popup instanceof RoomToolPopup) ? false
						: true);
	}

	@Override
	public final void onListChange(ArrayList slist) {
		RoomToolPopup.updateMenuList(slist,
				popLayout.popup == null || !popLayout.isShowing()
						|| !(popLayout.popup instanceof RoomToolPopup) ? false
						: true);
	}

	@Override
	public final void onPacket(RoomOwnerParser parser) {
		// Dismisses the loading dialog whether or not the packet holds an owner; a missing owner
		// posts message 5 with kk_getting_room_info_failed.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		UserInfo user = parser.getOwner();
		if (user == null) {
			Message msg = uiHandler.obtainMessage(5);
			msg.arg1 = R.string.kk_getting_room_info_failed;
			if (uiHandler != null) {
				uiHandler.sendMessage(msg);
			}
		} else {
			roomInfo = new UserInfo(user);
			nextStartTime = parser.getNextStartTime();
			// Downloads the file named by the description into avatarCacheDir, using the hash code
			// of the description as the file name.
			if (roomInfo.getDescription() != null) {
				String path = AppConfig.avatarCacheDir
						+ roomInfo.getDescription().hashCode();
				DownloadTask task = new DownloadTask(roomInfo.getDescription(),
						path);
				DownloadManager.getInstance().addTask(task);
			}
			if (null != videoChatLayout) {
				String head = null;
				Bitmap headBitmap = null;
				if (roomInfo.getSex() == 1) {
					head = roomInfo.getAvatarUrl();
				} else {
					head = roomInfo.getAvatarUrl();
				}
				// The default avatar bitmap depends on sex, 1 picking the male image, and goes to
				// the video layout with the owner's avatar URL.
				if (roomInfo.getSex() == 1) {
					BitmapDrawable bd = (BitmapDrawable) getResources()
							.getDrawable(
									R.drawable.kk_default_avatar_small_men);
					headBitmap = bd.getBitmap();
				} else {
					BitmapDrawable bd = (BitmapDrawable) getResources()
							.getDrawable(
									R.drawable.kk_default_avatar_small_women);
					headBitmap = bd.getBitmap();
				}
				videoChatLayout.setAvatar(headBitmap, head);
			}

			giftStarView.setGiftInfo(roomInfo.getNickName(),
					parser.getGiftStars());
			ownerMember.userId = roomInfo.getUserId();
			ownerMember.userName = roomInfo.getNickName();
			// The owner is added as a copy only if guestList does not already contain an equal
			// RoomMember, so repeated owner packets do not add it twice.
			if (!guestList.contains(ownerMember)) {
				RoomMember temp = new RoomMember(ownerMember);
				guestList.add(temp);
			}
			// After the owner loads, the gift version request goes out with GiftManager's selected
			// index.
			String getGiftMsg = ApiRequests.getGiftVersionMessage(GiftManager
					.getInstance().selectedIndex);
			socketManager.sendMessage(getGiftMsg);
			return;
		}
	}

	@Override
	public final void onLongChange(long seq) {
		// Negative values are ignored; 0 and above replace the session money.
		if (seq >= 0) {
			UserSession.getInstance().setMoney(seq);
		}
	}

	@Override
	public final void onRoomInfo(int forceType, String title, String msg,
			String positiveStr, String positiveUrl, String cancelStr,
			String cancelUrl) {
		// Fills the force-exit fields only while none are stored; later reasons are dropped until
		// forceTag is reset.
		if (forceTag == 0) {
			forceMsg = msg;
			forceTag = forceType;
			forceTitle = title;
			forcePositiveStr = positiveStr;
			forcePositiveUrl = positiveUrl;
			forceCancelStr = cancelStr;
			forceCancelUrl = cancelUrl;
		}
	}

	@Override
	public final void onIntEvent(int action) {
		// VideoPauseAction is run on uiHandler's thread with the given action code.
		Runnable run = new VideoPauseAction(this, action);
		uiHandler.post(run);
	}

	@Override
	public final void onPrivateTextEvent(String text) {
		// Shown in the private view as coming from the room owner, so roomInfo must be loaded. The
		// receiver is you with id -1, and the unread marker is raised when another tab is open.
		RoomMember sender = new RoomMember();
		sender.userName = roomInfo.getNickName();
		sender.userId = roomInfo.getUserId();

		RoomMember to = new RoomMember();
		to.userName = getString(R.string.kk_me);
		to.userId = -1;
		privateWebView.addChatMessage(sender, false, to, text);
		if (currentTab != 1) {
			Message msg = uiHandler
					.obtainMessage(16);
			uiHandler.sendMessage(msg);
		}

	}

	@Override
	public final boolean onJsonMessage(int messageType, JSONObject data) {
		// The return value is decided only by the video layout.
		boolean videoDataHandled = videoChatLayout.onMessage(messageType, data);
		switch (messageType) {
		case 10010210:
			// get video address
			try {
				if (data.has("mediaAddress")) {
					String mediaUrl = data.getString("mediaAddress");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return videoDataHandled;
	}

	public final String getRoomNotice() {
		return roomNotice;
	}

	@Override
	public final void onMute() {
		// Refreshes the gift popup only when it is the popup currently showing.
		if (popLayout != null && popLayout.isShowing()
				&& popLayout.popup instanceof GiftPopup) {
			((GiftPopup) popLayout.popup).refresh();
		}

	}

	@Override
	public final void onTextQuad(String title, String msg,
			String positiveBtnTxt, String positiveBtnUrl) {
		// The four texts go into a map under fixed keys, and the map is sent as the obj of handler
		// message 513.
		HashMap map = new HashMap();
		map.put("title", title);
		map.put("msg", msg);
		map.put("positiveStr", positiveBtnTxt);
		map.put("positiveUrl", positiveBtnUrl);
		Message forceOutMsg = uiHandler.obtainMessage(513);
		forceOutMsg.obj = map;
		uiHandler.sendMessage(forceOutMsg);
	}
}
