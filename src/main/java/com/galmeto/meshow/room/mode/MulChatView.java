/*
 * Shows a room's chat history and live messages in a list panel inside the parent layout. The
 * constructor inflates the panel, hides the video surface and sends a history request over the
 * socket. Two sources then fill the adapter, in either order: the server reply (tag 10010261) in
 * onMessage and the local load in onMessagesLoaded. Both run under lock and record their arrival
 * in serverMessageBack and localMessageLoadBack, so whichever comes second decides whether to
 * keep, replace or drop messages and whether to show the list or the empty state. Live and
 * uploaded messages are appended one at a time, and view changes go through MulChatHandler.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.socket.RoomSocketManager;
import com.galmeto.meshow.room.RoomPanelListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MulChatView implements RoomPanelListener, PlayerEventListener, MessagesLoadedListener {
	
	
	static final String TAG = MulChatView.class.getSimpleName();
	/**
	 * Guards the two arrival flags and the adapter changes made when history comes back.
	 */
	Object lock = new Object();
	View rootView;
	
	ListView chatList;
	RoomMessageAdapter adapter;
	boolean serverMessageBack;
	boolean localMessageLoadBack;
	private Handler handler = null;
	private RoomVideoChatLayout parentLayout;
	ProgressBar progressBar;
	private RoomSocketManager socketManager;
	Context context;
	TextView msgTip;
	View.OnClickListener chatItemClickListener;
	
	MulChatView(RoomVideoChatLayout layout, RoomSocketManager socketManager, int roomId) {
		handler = new MulChatHandler(this);
		this.parentLayout = layout;
		this.socketManager = socketManager;
		
		// The chat panel takes the place of the video surface, so the surface is hidden.
		View surfaceView = parentLayout.findViewById(R.id.surfaceview);
		surfaceView.setVisibility(View.GONE);
		context = layout.getContext();
		rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_mode_mulchat, null);
		// The panel uses the layout's shared 4:3 box.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RoomVideoChatLayout.VIEW_WIDTH, RoomVideoChatLayout.VIEW_HEIGHT);
		rootView.setLayoutParams(params);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		chatList = (ListView) rootView.findViewById(R.id.chatlist);
		chatList.setVisibility(View.GONE);
		chatList.setOnTouchListener(new ListTouchListener(this));
		msgTip = (TextView)rootView.findViewById(R.id.msg_tip);
	    msgTip.setMovementMethod(LinkMovementMethod.getInstance());
		msgTip.setOnClickListener(new TipClickListener(this));

		adapter = new RoomMessageAdapter(this, context, roomId);
		chatList.setAdapter(adapter);
		// Index 0 puts the panel first among the layout's children, so it draws beneath the
		// others.
		layout.addView(rootView, 0);
		
		// The reply comes back through onMessage with the same tag 10010261.
		requestChatList(-1);
	}
	
	
	/**
	 * Requests the room chat list; the message id is only sent when it is positive.
	 */
	private void requestChatList(long chatMsgId) {
		Log.d(TAG, "===>getChatList:" + chatMsgId);
		JSONObject json = new JSONObject(); 
		try {

			json.put("MsgTag", 10010261);
			json.put("platform",2);
			if(chatMsgId > 0)
				json.put("i",chatMsgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After onRefresh the socket manager is null and the request is dropped without being
		// sent.
		if (socketManager != null) {

			socketManager.sendMessage(json.toString());
		}
	}
	
	/**
	 * The next older page, before the oldest message held.
	 */
	final void sendMoreMessae(long time) {
		// pageIndex is raised before the request goes out. If that page comes back empty,
		// onMessage lowers it again.
		adapter.pageIndex++;
		requestChatList(time);
	}

	final void closeInputMethod() {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	public final void setChatItemClickListener(View.OnClickListener listener) {
		chatItemClickListener = listener;
	}

	public final void setAvatar(Bitmap bitmap, String avatarUrl) {
		Log.d(TAG, "setAvatar "+avatarUrl);
		// The default bitmap is set at once. The download runs only for a non-empty URL and stores
		// its result in adapter.bitmap.
		adapter.defaultBitmap = bitmap;
		if (!TextUtils.isEmpty(avatarUrl)) {
			AvatarLoadTask task = new AvatarLoadTask(this);
			task.execute(avatarUrl);
		}
	}
	
	
	@Override
	public final void onOpen() {
		Log.d(TAG, "onOpen");
	}

	@Override
	public final void onClose() {
		Log.d(TAG, "onClose");
		// The panel stays attached here; only playback is stopped and the default avatar dropped.
		if (adapter.voiceHelper != null)
		   adapter.voiceHelper.stop();
		if (adapter.audioAutoPlayer != null)
		   adapter.audioAutoPlayer.release();
		adapter.defaultBitmap = null;
	}

	@Override
	public final void onRefresh() {
		Log.d(TAG, "onRefresh");
		// After this the panel is detached and empty. With socketManager null, later requests and
		// uploads are skipped.
		parentLayout.removeView(rootView);
		chatList.setAdapter(null);
		Log.d(TAG,"clearMessages here");
		adapter.clearMessages();
		socketManager = null;
	}
	
	@Override
	public final boolean onMessage(int tag, JSONObject jsonMsg) {
		Log.d(TAG, "onMsgHandled:" + jsonMsg);
		boolean isMsgHandled = false;
		switch (tag) {
		case 10010249:
			int type = 0;
			// A missing or unreadable "t" leaves type 0. That matches no case, so the message is
			// dropped but still reported as handled.
			if (jsonMsg.has("t")) {
				try {
					type = jsonMsg.getInt("t");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, "type = " + type);
			ChatMessage msg = null;
			switch (type) {
			case 1:
				msg = new MsgTxtData(jsonMsg);
				break;
			case 2:
				msg = new PicMsg(jsonMsg);
				break;
			case 3:
				msg = new AudioMsg(jsonMsg);	
				break;
			case 4:
				msg = new OnlineTimeMsg(jsonMsg, context);
				break;
			}
			if (msg != null) {
				adapter.onSendData(msg);
				// the list may be hidden for want of messages so far
				handler.sendEmptyMessage(MESSAGE_SHOW_CHATLIST);
			}
			isMsgHandled = true;
			break;
		case 10010261 :
			// Holding lock keeps this from interleaving with onMessagesLoaded while both read and
			// set the flags and the adapter.
			synchronized (lock) {
				// get chat list
				Log.d(TAG, "request getroomchat back");
				serverMessageBack = true;
				List<ChatMessage> chatList = parseChatMessages(jsonMsg);
				if (chatList != null && chatList.size() != 0) {
					// handle received messages
					int receiveCount = chatList.size();
					int nowCount = adapter.getCount();
					Log.d(TAG, "GET_ROOM_CHAT_MSG getted:" + receiveCount);
					Log.d(TAG, "localMessageLoadBack = " + localMessageLoadBack);
					Log.d(TAG, "nowCount = " + nowCount);
					// Local messages are already in. If the adapter is empty, the server list is
					// shown whole. Otherwise the reply is either an older page (isLoadingMore) or
					// a replacement for the local copies.
					if (localMessageLoadBack) {
						if (nowCount == 0) {
							Log.d(TAG, "MESSAGE_SHOW_CHATLIST");
							Message msg0 = handler.obtainMessage(MESSAGE_SHOW_CHATLIST);
							handler.sendMessage(msg0);
							adapter.appendMessages(chatList, -1);
							adapter.autoPlayAudio(chatList);
						} else {
							boolean isLoadMore = adapter.isLoadingMore;
							Log.d(TAG, "isLoadMore = " + isLoadMore);
							if (isLoadMore) {
								// load more messages
								adapter.isLoadingMore = false;
								// Unlike the other calls, the second argument is receiveCount - 1;
								// for example, 20 older messages pass 19.
								adapter.appendMessages(chatList, receiveCount - 1);
							} else {
								// 消息已存在本地
								Log.d(TAG, "clearMessages deal with dup messages");
								// The server list replaces the local messages. Clearing first
								// keeps the same messages from appearing twice.
								adapter.messageList.clearMessages();
								adapter.appendMessages(chatList, -1);
								adapter.autoPlayAudio(chatList);
							}
						}
					} else {
						// The local load is not back yet. Its later onMessagesLoaded call will
						// find a non-empty adapter and drop its own list.
						Log.d(TAG, "MESSAGE_SHOW_CHATLIST2");
						Message msg0 = handler.obtainMessage(MESSAGE_SHOW_CHATLIST);
						handler.sendMessage(msg0);
						adapter.appendMessages(chatList, -1);
						adapter.autoPlayAudio(chatList);
					}
				} else {
					// An empty list covers both a reply with no messages and one that could not be
					// parsed.
					Log.d(TAG, "chatList nothing");
					int count = adapter.getCount();
					Log.d(TAG, "localMessageLoadBack = " + localMessageLoadBack);
					Log.d(TAG, "nowCount = " + count);
					if (localMessageLoadBack) {
						if (count == 0) {
							Log.d(TAG, "MESSAGE_NO_MSG");
							Message msg0 = handler.obtainMessage(MESSAGE_NO_MSG);
							handler.sendMessage(msg0);
						} else {
							boolean isLoadMore = adapter.isLoadingMore;
							Log.d(TAG, "isLoadMore = " + isLoadMore);
							if (isLoadMore) {
								// Undoes the failed page: pageIndex goes back down, the loading
								// flag is cleared, and message 3 is posted to the adapter's
								// handler.
								adapter.pageIndex--;
								adapter.isLoadingMore = false;
								Message msg0 = adapter.handler
										.obtainMessage(3);
								adapter.handler.sendMessage(msg0);
							} else {
								Log.d(TAG, "localMessageLoadBack = "
										+ localMessageLoadBack);
								Log.d(TAG, "count = " + count);
								Log.d(TAG, "isLoadMore = " + isLoadMore);
							}
						}
					} else {
						// With nothing from either source yet, the empty state is shown now. A
						// later local load that has messages still shows the list through
						// onMessagesLoaded.
						if (count == 0) {
							Message msg0 = handler.obtainMessage(MESSAGE_NO_MSG);
							handler.sendMessage(msg0);
						} else {
							Log.d(TAG, "other wrong situation");
						}
					}
				}
			}
			isMsgHandled = true;
			break;
		}		
		return isMsgHandled;
	}
	

	/**
	 * Message codes read by MulChatHandler; MESSAGE_NO_MSG is 2.
	 */
	static final int MESSAGE_SHOW_CHATLIST = 1;
	static final int MESSAGE_NO_MSG = MESSAGE_SHOW_CHATLIST + 1;
	/**
	 * Never returns null. A null json, a missing "l" or a JSONException returns whatever was
	 * parsed before that point, which may be nothing. Entries without "t" or with an unknown type
	 * are logged and skipped.
	 */
	private List<ChatMessage> parseChatMessages(JSONObject json) {
		ArrayList<ChatMessage> chatList = new ArrayList<ChatMessage>();
		if (json != null) {
			try {
				if (json.has("l")) {
					String chatListStr = json.getString("l");
					if (chatListStr != null) {
						JSONArray chatJSONArray = new JSONArray(chatListStr);
						int length = chatJSONArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject object = (JSONObject) chatJSONArray
									.get(i);
							int type = 0;
							if (object.has("t")) {
								type = object.getInt("t");
								switch (type) {
								case 1:
									chatList.add(new MsgTxtData(object));
									break;
								case 2:
									chatList.add(new PicMsg(object));
									break;
								case 3:
									chatList.add(new AudioMsg(object));
									break;
								case 4:
									chatList.add(new OnlineTimeMsg(object, context));
									break;									
								default:
									Log.d(TAG, "unCache type:" + type);
								}
							} else {
								Log.d(TAG, "jsonObject has no t");
							}
						}
					} else {
						Log.d(TAG, "chatrecords has no l");
					}
				} else {
					Log.d(TAG, "chatrecordJSONObject has no l");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return chatList;
	}
	
	@Override
	public final void onMessagesLoaded(List<ChatMessage> chatList) {
		synchronized (lock) {
			// get chat list
			Log.d(TAG, "onGetMessage:" + chatList);
			// Set before anything else, so a server reply arriving later takes its branches that
			// assume the local load is done.
			localMessageLoadBack = true;
			if (chatList != null && chatList.size() != 0) {
				// handle received messages
				int receiveCount = chatList.size();
				// Unless adapter.isOwnRoom, lastMessageId takes the time of the last message in
				// the local list.
				if(receiveCount > 0 && !adapter.isOwnRoom)
					adapter.lastMessageId = chatList.get(receiveCount -1).getTime();
				Log.d(TAG, "lastReadMessageTime = " + adapter.lastMessageId);
				Log.d(TAG, "serverMessageBack = " + serverMessageBack);
				// A non-empty adapter means the server reply came first. The caller's list itself
				// is cleared in place and nothing is appended.
				if (adapter.getCount() > 0) {
					// server 已返回聊天记录
					// 去重
					Log.d(TAG, "clearMessages duplicated");
					chatList.clear();
				} else {
					// server还未返回聊天信息
					Log.d(TAG, "MESSAGE_SHOW_CHATLIST3");
					Message msg0 = handler.obtainMessage(MESSAGE_SHOW_CHATLIST);
					handler.sendMessage(msg0);
					adapter.appendMessages(chatList, -1);
				}
			} else {
				// 本地还没记录
				Log.d(TAG, "no local messages");
				Log.d(TAG, "serverMessageBack = " + serverMessageBack);
				// With no local messages, the empty state is shown only once the server has also
				// answered with none. Until then the server reply decides.
				if (serverMessageBack) {
					// server 已返回聊天记录，本地无聊天记录，显示
					if (adapter.getCount() == 0) {
						Log.d(TAG, "MESSAGE_NO_MSG2");
						Message msg0 = handler.obtainMessage(MESSAGE_NO_MSG);
						handler.sendMessage(msg0);
					} else {
						Log.d(TAG, "wrong situation");
					}
				} else {
					// server还未返回聊天记录
				}
			}

		}
	}
	
	@Override
	public final void onStateChanged(ChatMessage msg) {
		if (msg != null) {
			
			// The message is added to the list only if upload returns true. With no socket
			// manager, nothing happens.
			if (socketManager != null && msg.upload(socketManager)) {
				adapter.onSendData(msg);
				handler.sendEmptyMessage(MESSAGE_SHOW_CHATLIST);
			}
		}
	}
	@Override
	public final void onReset() {
		if (adapter != null)
			adapter.voiceHelper.stop();
	}

}
