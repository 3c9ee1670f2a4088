// Stand-in for the live room socket, for tests and the start command: a Java-WebSocket server on 127.0.0.1 speaking the rooms' MsgTag JSON (enter, members, chat, mini-chat, kick, server dialogs) for LiveServer's rooms and users.
package com.galmeto.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One socket per member. The tags the app reads (RoomSocketManager): 10010201 owner, 10010202/3
 * member in/out, 10010204/5 guest in/out, 10010206 member page, 10010209 chat, 10010210 media,
 * 10010222 forced-exit reason (the socket closes after it), 10010223/4 kicked/shut up, 10010225
 * server dialog, 10010249/61 mini-chat post/history; a failed request comes back with ErrTag.
 * LiveServer answers the room info (/roominfo) from rooms().
 */
public class RoomServer extends WebSocketServer {

	/** a socket in a room; user is null for a guest */
	static class Member {
		int roomId;
		LiveServer.User user;
	}

	private final LiveServer live;
	private final Map<WebSocket, Member> members = new LinkedHashMap<>();
	private final Map<Integer, Integer> permits = new ConcurrentHashMap<>();
	private final Map<Integer, String> media = new HashMap<>();
	private final Map<Integer, List<JsonObject>> miniChats = new HashMap<>();
	private final Set<Integer> muted = new HashSet<>();
	private final List<String> received = new ArrayList<>();

	public RoomServer(LiveServer live) {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		this.live = live;
		live.rooms = this;
	}

	/** starts and waits for the port */
	public void begin() throws InterruptedException {
		start();
		while (getPort() == 0)
			Thread.sleep(10);
	}

	public String wsUrl() {
		return "ws://127.0.0.1:" + getPort() + "/room";
	}

	/** 0 refused, 1 open (default), 2 only for signed-in users */
	public void setPermit(int roomId, int permit) {
		permits.put(roomId, permit);
	}

	/** the stream address of a room (default rtmp on this host); "" shows the anchor's mini-chat; sent to the room at once */
	public synchronized void setMedia(int roomId, String address) {
		media.put(roomId, address);
		broadcast(roomId, mediaMessage(roomId), null);
	}

	/** every message a client sent: "userId roomId json", userId 0 for a guest */
	public synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	/** the users in a room, in the order they came */
	public synchronized List<Integer> memberIds(int roomId) {
		List<Integer> l = new ArrayList<>();
		for (Member m : members.values())
			if (m.roomId == roomId && m.user != null)
				l.add(m.user.id);
		return l;
	}

	/** sends a server message to a room (userId 0) or to one user in it */
	public synchronized void send(int roomId, int userId, JsonObject msg) {
		for (Map.Entry<WebSocket, Member> e : members.entrySet())
			if (e.getValue().roomId == roomId && (userId == 0 || e.getValue().user != null && e.getValue().user.id == userId))
				send(e.getKey(), msg);
	}

	/** the server's own dialog (10010225) to one user or the room */
	public synchronized void dialog(int roomId, int userId, String title, String desc, String confirm, String confirmJump) {
		JsonObject o = tag(10010225);
		o.addProperty("title", title);
		o.addProperty("desc", desc);
		o.addProperty("confirm", confirm);
		o.addProperty("confirmJump", confirmJump);
		send(roomId, userId, o);
	}

	/** forced exit: the reason (errCode = the app's tag: 5/7 buy VIP, 4/6 log in, 8 token, 2 kicked; 13, 18 and up the server's own dialog with its title; 0 reads as no reason) and its text, then the socket closes */
	public void forceExit(int roomId, int userId, int errCode, String title, String desc) {
		forceExit(roomId, userId, errCode, title, desc, null, null);
	}

	/** forced exit whose dialog also has a cancel button (cancel), which opens the page cancelJump */
	public void forceExit(int roomId, int userId, int errCode, String title, String desc, String cancel, String cancelJump) {
		List<WebSocket> l;
		synchronized (this) {
			l = sockets(roomId, userId);
			for (WebSocket c : l)
				send(c, reason(errCode, title, desc, cancel, cancelJump));
		}
		close(l);
	}

	/** closes outside the server's lock: a socket's own thread holds the socket and takes the lock in onClose */
	private static void close(List<WebSocket> l) {
		for (WebSocket c : l)
			c.close();
	}

	/** room info for GET /roominfo?roomId=&userId=; LiveServer calls it under its own lock */
	byte[] info(Map<String, String> q) {
		JsonObject o = new JsonObject();
		int roomId = q.containsKey("roomId") ? Integer.parseInt(q.get("roomId")) : 0;
		LiveServer.User owner = live.user(roomId);
		o.addProperty("ErrTag", owner != null && owner.live ? 0 : 20020104);
		o.addProperty("roomId", roomId);
		o.addProperty("ws", wsUrl());
		o.addProperty("permit", permits.containsKey(roomId) ? permits.get(roomId) : 1);
		return o.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Member m = members.remove(conn);
		if (m != null)
			broadcast(m.roomId, memberEvent(m, false), null);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String text) {
		JsonObject req = JsonParser.parseString(text).getAsJsonObject();
		int tag = req.get("MsgTag").getAsInt();
		Member me = members.get(conn);
		received.add((me != null && me.user != null ? me.user.id : req.has("userId") ? req.get("userId").getAsInt() : 0) + " "
				+ (me != null ? me.roomId : req.has("roomId") ? req.get("roomId").getAsInt() : 0) + " " + text);
		if (tag == 10010201) {
			enter(conn, req);
			return;
		}
		if (me == null) {
			error(conn, tag, 20020101);
			return;
		}
		switch (tag) {
		case 10010206: {
			JsonObject o = counts(tag, me.roomId);
			JsonArray list = new JsonArray();
			List<Integer> ids = memberIds(me.roomId);
			int start = Math.max(0, req.get("startIndex").getAsInt()), end = Math.min(ids.size(), req.get("endIndex").getAsInt());
			for (int i = start; i < end; i++)
				list.add(userInfo(live.user(ids.get(i))));
			o.add("userList", list);
			send(conn, o);
			break;
		}
		case 10010209:
			chat(conn, me, req);
			break;
		case 10010223:
		case 10010224: {
			LiveServer.User target = live.user(req.get("userId").getAsInt());
			if (me.user == null || me.user.id != me.roomId || target == null) {
				error(conn, tag, 20020109);
				break;
			}
			JsonObject o = tag(tag);
			o.addProperty("sUserId", me.user.id);
			o.addProperty("sNickname", me.user.nickname);
			o.addProperty("dUserId", target.id);
			o.addProperty("dNickname", target.nickname);
			broadcast(me.roomId, o, null);
			if (tag == 10010224)
				muted.add(target.id);
			else
				for (WebSocket c : sockets(me.roomId, target.id))
					new Thread(c::close).start();
			break;
		}
		case 10010249: {
			if (me.user == null || me.user.id != me.roomId) {
				error(conn, tag, 20020109);
				break;
			}
			req.remove("platform");
			req.remove("softVersion");
			req.addProperty("i", System.currentTimeMillis());
			miniChat(me.roomId).add(req);
			// the anchor too: the app shows its own text only from this echo
			broadcast(me.roomId, req, null);
			break;
		}
		case 10010261: {
			long before = req.has("i") ? req.get("i").getAsLong() : Long.MAX_VALUE;
			List<JsonObject> older = new ArrayList<>();
			for (JsonObject m : miniChat(me.roomId))
				if (m.get("i").getAsLong() < before)
					older.add(m);
			JsonArray l = new JsonArray();
			for (JsonObject m : older.subList(Math.max(0, older.size() - 20), older.size()))
				l.add(m);
			JsonObject o = tag(tag);
			o.add("l", l);
			send(conn, o);
			break;
		}
		case 10010299:
			send(conn, tag(tag));
			break;
		default:
			for (JsonObject o : live.roomFunctions.onMessage(this, me.roomId, me.user, req))
				send(conn, o);
		}
	}

	/** 10010201: checks room, token and permit, then owner, media, and the member's arrival to all */
	private void enter(WebSocket conn, JsonObject req) {
		int roomId = req.get("roomId").getAsInt();
		LiveServer.User owner = live.user(roomId);
		if (owner == null || !owner.live) {
			error(conn, 10010201, 20020104);
			return;
		}
		Member m = new Member();
		m.roomId = roomId;
		if (req.has("userId")) {
			m.user = live.user(req.get("userId").getAsInt());
			if (m.user == null || m.user.token == null || !m.user.token.equals(req.get("token").getAsString())) {
				error(conn, 10010201, 20020106);
				return;
			}
		}
		int permit = permits.containsKey(roomId) ? permits.get(roomId) : 1;
		if (permit == 0 || permit == 2 && m.user == null) {
			error(conn, 10010201, 20020130);
			return;
		}
		// the same user elsewhere in the room is sent out
		if (m.user != null)
			for (WebSocket c : sockets(roomId, m.user.id))
				exit(c, 9, null, "您的帐号已在别处登录");
		members.put(conn, m);
		JsonObject info = userInfo(owner);
		info.addProperty("nextStartTime", 0);
		info.addProperty("portrait_path_256", owner.portrait);
		info.add("medal", live.roomFunctions.medals(roomId));
		JsonObject roomOwner = new JsonObject();
		roomOwner.add("userInfo", info);
		JsonObject o = tag(10010201);
		o.add("roomOwner", roomOwner);
		send(conn, o);
		send(conn, mediaMessage(roomId));
		for (JsonObject x : live.roomFunctions.enterMessages(roomId))
			send(conn, x);
		broadcast(roomId, memberEvent(m, true), null);
	}

	/** 10010209: public to the room, private to the two; guests and muted users can't speak */
	private void chat(WebSocket conn, Member me, JsonObject req) {
		int chatType = req.get("chatType").getAsInt(), to = req.get("dUserId").getAsInt();
		if (me.user == null) {
			error(conn, 10010209, 20020102);
			return;
		}
		if (muted.contains(me.user.id)) {
			error(conn, 10010209, 20020110);
			return;
		}
		if (to == me.user.id) {
			error(conn, 10010209, 20020118);
			return;
		}
		LiveServer.User target = to > 0 ? live.user(to) : null;
		if (to > 0 && (target == null || sockets(me.roomId, to).isEmpty())) {
			error(conn, 10010209, 20020114);
			return;
		}
		JsonObject o = tag(10010209);
		o.addProperty("chatType", chatType);
		o.addProperty("contentType", req.get("contentType").getAsInt());
		o.addProperty("content", req.get("content").getAsString());
		o.addProperty("fansListRank", 0);
		o.addProperty("sUserId", me.user.id);
		o.addProperty("sNickname", me.user.nickname);
		if (target != null) {
			o.addProperty("dUserId", target.id);
			o.addProperty("dNickname", target.nickname);
		}
		if (chatType == 2) {
			send(conn, o);
			for (WebSocket c : sockets(me.roomId, to))
				send(c, o);
		} else
			broadcast(me.roomId, o, null);
	}

	private void exit(WebSocket c, int errCode, String title, String desc) {
		send(c, reason(errCode, title, desc, null, null));
		// under the lock: closed on another thread, as close() says
		new Thread(c::close).start();
	}

	/** the forced-exit reason (10010222) */
	private static JsonObject reason(int errCode, String title, String desc, String cancel, String cancelJump) {
		JsonObject o = tag(10010222);
		o.addProperty("errCode", errCode);
		if (title != null)
			o.addProperty("title", title);
		o.addProperty("desc", desc);
		if (cancel != null) {
			o.addProperty("cancel", cancel);
			o.addProperty("cancelJump", cancelJump);
		}
		return o;
	}

	private List<WebSocket> sockets(int roomId, int userId) {
		List<WebSocket> l = new ArrayList<>();
		for (Map.Entry<WebSocket, Member> e : members.entrySet())
			if (e.getValue().roomId == roomId && (userId == 0 || e.getValue().user != null && e.getValue().user.id == userId))
				l.add(e.getKey());
		return l;
	}

	private List<JsonObject> miniChat(int roomId) {
		if (!miniChats.containsKey(roomId))
			miniChats.put(roomId, new ArrayList<JsonObject>());
		return miniChats.get(roomId);
	}

	private JsonObject mediaMessage(int roomId) {
		JsonObject o = tag(10010210);
		o.addProperty("roomId", roomId);
		o.addProperty("mediaAddress", media.containsKey(roomId) ? media.get(roomId) : "rtmp://127.0.0.1:" + getPort() + "/live/" + roomId);
		return o;
	}

	/** a user's arrival (10010202) or leaving (10010203); a guest's is 10010204/5 */
	private JsonObject memberEvent(Member m, boolean in) {
		if (m.user == null)
			return counts(in ? 10010204 : 10010205, m.roomId);
		JsonObject o = counts(in ? 10010202 : 10010203, m.roomId);
		o.add("userInfo", userInfo(m.user));
		o.addProperty("sortIndex", Math.max(0, memberIds(m.roomId).indexOf(m.user.id)));
		JsonObject car = in ? live.userFunctions.carInfo(m.user.id) : null;
		if (car != null)
			o.addProperty("carInfo", car.toString());
		return o;
	}

	/** userCount counts every socket in the room, guestCount the guests among them */
	private JsonObject counts(int tag, int roomId) {
		int all = 0, guests = 0;
		for (Member m : members.values())
			if (m.roomId == roomId) {
				all++;
				if (m.user == null)
					guests++;
			}
		JsonObject o = tag(tag);
		o.addProperty("userCount", all);
		o.addProperty("guestCount", guests);
		return o;
	}

	private static JsonObject userInfo(LiveServer.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("nickname", u.nickname);
		o.addProperty("gender", u.gender);
		o.addProperty("actorLevel", u.actorLevel);
		o.addProperty("richLevel", u.richLevel);
		o.addProperty("luckyId", u.luckyId);
		o.addProperty("portrait_path_128", u.portrait);
		o.addProperty("platform", 2);
		o.addProperty("identity", 1);
		o.add("propList", new JsonArray());
		return o;
	}

	private static JsonObject tag(int tag) {
		JsonObject o = new JsonObject();
		o.addProperty("MsgTag", tag);
		return o;
	}

	private void error(WebSocket conn, int tag, int code) {
		JsonObject o = tag(tag);
		o.addProperty("ErrTag", code);
		send(conn, o);
	}

	private void broadcast(int roomId, JsonObject o, WebSocket except) {
		for (WebSocket c : sockets(roomId, 0))
			if (c != except)
				send(c, o);
	}

	private static void send(WebSocket c, JsonObject o) {
		try {
			c.send(o.toString());
		} catch (Exception e) {
			// the socket went away meanwhile
		}
	}
}
