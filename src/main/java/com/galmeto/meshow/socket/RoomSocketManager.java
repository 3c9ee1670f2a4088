/*
 * Owns one room socket. onOpen sends the enter-room message and starts a 30-second heartbeat,
 * sendMessage turns send failures into status 101, and onClose reports status 201. Each incoming
 * text is posted to the main thread and dispatched there: it is parsed as JSON, its message tag is
 * read, failures are reported, and each known tag is parsed into a packet or plain values and
 * handed to one RoomMessageListener callback. client and timer are set from outside; a null timer
 * just skips the heartbeat.
 */
package com.galmeto.meshow.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.message.parser.BaseParser;
import com.galmeto.meshow.message.parser.ChatMemberParser;
import com.galmeto.meshow.message.parser.ChatMsgParser;
import com.galmeto.meshow.message.parser.ContentParser;
import com.galmeto.meshow.message.parser.DialogParser;
import com.galmeto.meshow.message.parser.ConfirmDialogParser;
import com.galmeto.meshow.message.parser.FansListParser;
import com.galmeto.meshow.message.parser.FlyMsgListParser;
import com.galmeto.meshow.message.parser.GiftEventParser;
import com.galmeto.meshow.message.parser.GiftListParser;
import com.galmeto.meshow.message.parser.GiftMessageParser;
import com.galmeto.meshow.message.parser.ItemListParser;
import com.galmeto.meshow.message.parser.LeftMoneyParser;
import com.galmeto.meshow.message.parser.ParkListParser;
import com.galmeto.meshow.message.parser.RoomInfoParser;
import com.galmeto.meshow.message.parser.RoomOwnerParser;
import com.galmeto.meshow.message.parser.SeatListParser;
import com.galmeto.meshow.message.parser.SongListParser;
import com.galmeto.meshow.message.parser.UserListParser;
import com.galmeto.meshow.net.socket.SocketState;

import java.util.Timer;

import org.json.JSONObject;

/**
 * The room socket's owner: sends the room messages and hands every server message, parsed by its
 * MsgTag, to the listener on the main thread. ChatRoom connects the client and sets the fields.
 */
public class RoomSocketManager implements WebSocketListener {

	public SocketState state = SocketState.CLOSED;
	public SocketClient client;
	public Timer timer;
	public RoomMessageListener listener;

	private Context context;
	private int roomId;
	/**
	 * Bound to the main looper, so the listener calls made from onMessage, onError and onClose run
	 * on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public RoomSocketManager(Context context, int roomId) {
		this.context = context;
		this.roomId = roomId;
	}

	public final void setListener(RoomMessageListener listener) {
		this.listener = listener;
	}

	/**
	 * Not connected: the listener gets status 101.
	 */
	public final void sendMessage(String msg) {
		try {
			// Any exception, including one from a client not yet set, becomes status 101 with tag
			// -1 instead of propagating.
			client.send(msg);
		} catch (Exception e) {
			if (listener != null)
				listener.onRoomStatus(101, -1);
		}
	}

	/**
	 * The client's listener is cleared first, so no close callback follows.
	 */
	public final void close() {
		// The state is set to closed at once, and cancelling the timer stops the heartbeat once
		// the socket is going.
		state = SocketState.CLOSED;
		if (timer != null)
			timer.cancel();
		if (client != null)
			client.disconnect();
	}

	@Override
	public final void onOpen() {
		// The enter message goes out right after the socket opens, ahead of any heartbeat; the
		// heartbeat waits 30000 ms and then repeats every 30000 ms.
		state = SocketState.OPEN;
		sendMessage(ApiRequests.getEnterRoomMessage(roomId));
		// A java.util.Timer rejects new tasks once cancelled, so after close or onClose this field
		// needs a fresh Timer before the next open.
		if (timer != null)
			timer.schedule(new HeartbeatTask(this), 30000, 30000);
	}

	@Override
	public final void onMessage(final String msg) {
		// Posting keeps parsing and listener calls on the main thread, in the order the messages
		// arrived.
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatch(msg);
			}
		});
	}

	@Override
	public final void onError(final Exception ex) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onError(ex);
			}
		});
	}

	@Override
	public final void onClose(int code, String reason, boolean remoteClose) {
		// The state and timer change at once on the calling thread; only the listener call waits
		// for the main thread.
		state = SocketState.CLOSED;
		if (timer != null)
			timer.cancel();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onRoomStatus(201, -1);
			}
		});
	}

	/**
	 * A non-zero ErrTag is a failed request; otherwise the listener's JSON handler goes first.
	 */
	final void dispatch(String msg) {
		// Read once, so a listener swapped mid-dispatch cannot split one message between two
		// listeners; with none set, the message is dropped unparsed.
		RoomMessageListener l = listener;
		if (l == null)
			return;
		JSONObject json;
		int tag;
		try {
			json = new JSONObject(msg);
			tag = BaseParser.getMsgTag(json);
		} catch (Exception e) {
			l.onError(e);
			return;
		}
		// Error replies carry ErrTag; its value and the message tag go to onRoomStatus, and the
		// message is not parsed further.
		if (json.optInt("ErrTag") != 0) {
			l.onRoomStatus(json.optInt("ErrTag"), tag);
			return;
		}
		// The listener can take a raw message itself by returning true, which skips the built-in
		// parsing for that tag.
		if (l.onJsonMessage(tag, json))
			return;
		// Tags not listed here fall through and are ignored.
		switch (tag) {
		case 10010201: {
			RoomOwnerParser p = new RoomOwnerParser(json);
			p.parseOwner();
			l.onPacket(p);
			break;
		}
		case 10010202:
		case 10010203: {
			RoomInfoParser p = new RoomInfoParser(json);
			p.parseRoomInfo();
			// Both tags carry the same room info; the first also reports the member's car, medal
			// and sort index, while the second reports only the member and the counts.
			if (tag == 10010202)
				l.onMemberCar(p.member, p.hasMedal, p.car, p.sortIndex, p.userCount, p.guestCount);
			else
				l.onMemberUpdate(p.member, p.userCount, p.guestCount);
			break;
		}
		case 10010204:
			l.onIntPairEvent(json.optInt("userCount"), json.optInt("guestCount"));
			break;
		case 10010205:
			l.onIntPairChange(json.optInt("userCount"), json.optInt("guestCount"));
			break;
		case 10010206: {
			UserListParser p = new UserListParser(json);
			p.parseUsers();
			l.onPacket(p);
			break;
		}
		case 10010207:
			// The parser's result is not handed on; the listener only gets onMute.
			new GiftListParser(json).parseResources();
			l.onMute();
			break;
		case 10010208: {
			GiftMessageParser p = new GiftMessageParser(json);
			p.parse();
			l.onPacket(p);
			break;
		}
		case 10010209: {
			ChatMsgParser p = new ChatMsgParser(json);
			p.parseMsg();
			l.onPacket(p);
			break;
		}
		case 10010211:
		case 10010217: {
			ContentParser p = new ContentParser(json);
			p.parse();
			if (tag == 10010211)
				l.onTextEvent(p.content);
			else
				l.onPrivateTextEvent(p.content);
			break;
		}
		case 10010212: {
			GiftEventParser p = new GiftEventParser(json);
			p.parseEvent();
			l.onPacket(p);
			break;
		}
		case 10010213: {
			SeatListParser p = new SeatListParser(json);
			p.parse();
			l.onListEvent(p.seats);
			break;
		}
		case 10010214: {
			FlyMsgListParser p = new FlyMsgListParser(context, json);
			p.parseMessages();
			// When no gifts are parsed, the listener is not called.
			if (p.gifts != null)
				l.onListUpdate(p.gifts);
			break;
		}
		case 10010215: {
			LeftMoneyParser p = new LeftMoneyParser(json);
			p.parseLeftMoney();
			l.onLongChange(p.leftMoney);
			break;
		}
		case 10010216: {
			SongListParser p = new SongListParser(json);
			p.parse();
			l.onPacket(p);
			break;
		}
		case 10010218:
			l.onUserEvent(json.optLong("money"));
			break;
		case 10010219:
			l.onLongEvent(json.optLong("deduction"));
			break;
		case 10010220:
			l.onJoin();
			break;
		case 10010221:
			l.onIntEvent(json.optInt("a"));
			break;
		case 10010222: {
			DialogParser p = new DialogParser(json);
			p.parseDialog();
			l.onRoomInfo(p.errCode, p.title, p.desc, p.confirm, p.confirmJump, p.cancel, p.cancelJump);
			break;
		}
		case 10010223:
		case 10010224: {
			ChatMemberParser p = new ChatMemberParser(json);
			p.parseMembers();
			if (tag == 10010223)
				l.onMemberPair(p.sender, p.receiver);
			else
				l.onMemberLeave(p.sender, p.receiver);
			break;
		}
		case 10010225: {
			ConfirmDialogParser p = new ConfirmDialogParser(json);
			p.parse();
			l.onTextQuad(p.title, p.desc, p.confirm, p.confirmJump);
			break;
		}
		case 10010227: {
			ParkListParser p = new ParkListParser(json);
			p.parse();
			l.onListChange(p.parks);
			break;
		}
		case 10010229:
			// A missing notice field comes through as null, not as an empty string.
			l.onTextPair(json.optString("noticeContent", null), json.optString("noticeTime", null));
			break;
		case 10010233: {
			FansListParser p = new FansListParser(json);
			p.parse();
			l.onPacket(p);
			break;
		}
		case 10010243: {
			ItemListParser p = new ItemListParser(json);
			p.parseItems();
			l.onPacket(p);
			break;
		}
		case 10010245:
			l.onKick();
			break;
		case 10010299:
			l.onHeartbeat();
			break;
		}
	}
}
