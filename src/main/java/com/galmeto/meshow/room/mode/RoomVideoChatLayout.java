/*
 * A RelativeLayout fixed to a 4:3 box that hosts one room panel at a time: MulChatView for modes 0
 * and 3, RoomVideoHolder for 1 and RoomPhotoHolder for 2. Socket messages come in through
 * onMessage. Mode-related tags are posted to its handler as MESSAGE_SWITCH_ROOM_MODE with the mode
 * in arg1, and other tags go to the current panel. Avatar, click listener, room id and socket
 * manager are kept so each new chat panel is set up with them. Lifecycle calls are forwarded to
 * the current panel, and setRoomMode, getVideoMode, onOpen and onClose hold lock while touching
 * currentMode.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.message.parser.MediaAddressParser;
import com.galmeto.meshow.socket.RoomSocketManager;
import com.galmeto.meshow.room.RoomPanelListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomVideoChatLayout extends RelativeLayout implements RoomPanelListener, PlayerEventListener{
	
	
	static final String TAG = RoomVideoChatLayout.class.getSimpleName();
	public static int VIEW_WIDTH;
	/**
	 * Width comes from AppConfig.screenWidth and height is three quarters of it with integer
	 * division; for example, 1080 gives 810. initSize falls back to display metrics if either
	 * value is 0.
	 */
	public static int VIEW_HEIGHT = (VIEW_WIDTH = AppConfig.screenWidth) * 3 / 4; // 4:3
	RoomSocketManager socketManager;
	RoomPanelListener currentMode;
	String mediaUrl;
	Object lock = new Object();
	private Handler handler = null;
	String avatarUrl;
	Bitmap avatarBitmap;
	View.OnClickListener chatItemClickListener;
	int roomId;
	/**
	 * -1 means no panel has been built.
	 */
	int roomMode = -1;

	/**
	 * Same mode (the room entered again after a reconnect): the panel opens again. Switching
	 * between 0 and 3 only updates roomMode and keeps the existing chat panel. Any other change
	 * refreshes the old panel before building the new one.
	 */
	void setRoomMode(int mode) {
		synchronized (lock) {
			Log.d(TAG, "setRoomMode:" + roomMode + "->" + mode);
			if (roomMode != mode) {
				// Modes 0 and 3 both use MulChatView, so the existing panel is kept.
				if (roomMode == 0 && mode == 3 || roomMode == 3 && mode == 0) {
					Log.d(TAG, "curRoomMode->" + mode + "  return");
					roomMode = mode;
				} else {
					// roomMode resets to -1 here. If the new mode builds nothing (mode 1 without a
					// usable URL, or an unknown mode), the layout is left with no panel and -1.
					if (currentMode != null) {
						currentMode.onRefresh();
						currentMode = null;
						roomMode = -1;
					}
					switch (mode) {
					case 0: {
						MulChatView chatView = new MulChatView(this, socketManager, roomId);
						chatView.setAvatar(avatarBitmap, avatarUrl);
						if (chatItemClickListener != null)
							chatView.setChatItemClickListener(chatItemClickListener);
						currentMode = chatView;
						roomMode = mode;
						break;
					}
					case 1: {
						// Mode 1 needs a mediaUrl that is non-empty and not the text "null".
						// Otherwise no panel is built.
						if (!TextUtils.isEmpty(mediaUrl) && !mediaUrl.equals("null")) {
							RoomVideoHolder holder = new RoomVideoHolder(this);
							holder.startVideo(mediaUrl);
							currentMode = holder;
							roomMode = mode;
							break;
						}
						Log.d(TAG, "roomMode = " + mode + " but mediaUrl = " + mediaUrl);
						break;
					}
					case 2:
						currentMode = new RoomPhotoHolder(this);
						roomMode = mode;
						break;
					case 3: {
						MulChatView chatView = new MulChatView(this, socketManager, roomId);
						chatView.setAvatar(avatarBitmap, avatarUrl);
						if (chatItemClickListener != null)
							chatView.setChatItemClickListener(chatItemClickListener);
						currentMode = chatView;
						roomMode = mode;
						break;
					}
					}
				}
			} else if (currentMode != null) {
				// Same mode with an existing panel: it is opened again instead of being rebuilt.
				currentMode.onOpen();
			}
		}
	}

	public RoomVideoChatLayout(Context context) {
		super(context);
		handler = new LayoutMessageHandler(this);
		initSize();
	}
	
	public RoomVideoChatLayout(Context context, AttributeSet attr) {
		super(context, attr);
		handler = new LayoutMessageHandler(this);
		initSize();
	}
	
	private void initSize() {
		// Runs only when the static initializer left a zero. The values are static, so every
		// instance shares them.
		if (VIEW_WIDTH == 0 || VIEW_HEIGHT == 0) {
			Log.d(TAG, "init w&h, VIEW_WIDTH = " + VIEW_WIDTH + " , VIEW_HEIGHT = " + VIEW_HEIGHT);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			VIEW_WIDTH = dm.widthPixels;
			VIEW_HEIGHT = VIEW_WIDTH * 3 / 4;
		}
		Log.d(TAG, "init : size:" + VIEW_WIDTH + " x " + VIEW_HEIGHT);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is always the shared box, whatever specs the parent passes.
		setMeasuredDimension(VIEW_WIDTH,VIEW_HEIGHT);
	}
	
	public void setAvatar(Bitmap bitmap, String avatarUrl) {
		// Kept so chat panels built later get the avatar. A current chat panel is updated straight
		// away.
		this.avatarUrl = avatarUrl;
		this.avatarBitmap = bitmap;
		if (currentMode instanceof MulChatView) {
			((MulChatView)currentMode).setAvatar(bitmap, avatarUrl);
		}
	}
	
	public void setChatItemClickListener(View.OnClickListener listener) {
		chatItemClickListener = listener;
		if (currentMode instanceof MulChatView) {
			((MulChatView)currentMode).setChatItemClickListener(listener);
		}
	}
	
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	
	public final boolean isMediaMode() {
		return (roomMode == 2 || roomMode == 1);
	}
	
	public void setSocketManager(RoomSocketManager socketManager) {
		this.socketManager = socketManager;
	}
	
	private RoomVideoHolder getVideoMode() {
	    synchronized (lock) {
	    	if (currentMode != null && currentMode instanceof RoomVideoHolder) {
	    		return (RoomVideoHolder)currentMode;
	    	}
	    }
	    return null;
	}
	
	public void setVideoDisableWhenPaused(boolean disable) {
		RoomVideoHolder holder = getVideoMode();
		if (holder != null)
			holder.setVideoDisableWhenPaused(disable);
	}
	
	
	@Override
	public final boolean onMessage(int tag, JSONObject jsonMsg) {
		Log.d(TAG, "onMsgHandled:" + jsonMsg);
		boolean isMsgHandled = false;
		switch (tag) {
		case 10010210 :
			MediaAddressParser parser = new MediaAddressParser(jsonMsg);
			parser.parse();
			mediaUrl = parser.mediaAddress;
			int roomId = parser.roomId;
			Log.d(TAG, "mediaUrl = " + mediaUrl);
			Log.d(TAG, "roomId = " + roomId);
			Message msg0 = handler.obtainMessage(MESSAGE_SWITCH_ROOM_MODE);
			// A non-empty media address that is not the text "null" posts mode 1; anything else
			// posts mode 0.
			if (!TextUtils.isEmpty(mediaUrl) && !mediaUrl.equals("null")) {
				msg0.arg1 = 1;
			} else {
				msg0.arg1 = 0;
			}
			handler.sendMessage(msg0);
			isMsgHandled = true;
			break;
		case 10010250 :
			// If "a" is missing or unreadable, mode -1 is posted.
			int mode = -1;
			if (jsonMsg.has("a")) {
				try {
					mode = jsonMsg.getInt("a");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			msg0 = handler.obtainMessage(MESSAGE_SWITCH_ROOM_MODE);
			msg0.arg1 = mode;
			handler.sendMessage(msg0);
			isMsgHandled = true;
			break;
		default :
			// Any other tag goes to the current panel. With no panel the tag counts as not
			// handled.
			if (currentMode != null)
			isMsgHandled = currentMode.onMessage(tag, jsonMsg);
		}
		return isMsgHandled;		
	}
	
	
	@Override
	public final void onOpen() {
		synchronized (lock) {
			if (currentMode != null)
				currentMode.onOpen();
		}
	}

	@Override
	public final void onClose() {
		synchronized (lock) {
			if (currentMode != null)
				currentMode.onClose();
		}
	}

	
	@Override
	public final void onRefresh() {
		// Tears down the current panel and forgets the socket manager. Pending mode switches are
		// removed so none is processed after teardown.
		if (currentMode != null)
			currentMode.onRefresh();
		currentMode = null;
		roomMode = -1;
		socketManager = null;
		handler.removeMessages(MESSAGE_SWITCH_ROOM_MODE);
	}
	

	static final int MESSAGE_SWITCH_ROOM_MODE = 0x001;

	@Override
	public final void onStateChanged(ChatMessage msg) {
		// Only a chat panel receives message state changes; other panels ignore them.
		if (currentMode instanceof MulChatView) {
			((MulChatView)currentMode).onStateChanged(msg);
		}
	}

	@Override
	public final void onReset() {
		if (currentMode instanceof MulChatView) {
			((MulChatView)currentMode).onReset();
		}
	}
	
}
