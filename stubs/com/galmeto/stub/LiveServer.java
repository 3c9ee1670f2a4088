// Stand-in for the live part's servers, for tests and the start command: live API (entrance?parameter=<JSON> by FuncTag), CDN room list, file upload and download, over HTTP on 127.0.0.1.
package com.galmeto.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The live servers in one: every path of the live API (/meShow/entrance, /api8/...) is answered by
 * FuncTag, /CDN/output/.../10002002/... pages the rooms by start and offset, /upload takes the
 * multipart part inputFile and /file/ serves what was uploaded or put. Users and rooms live in
 * memory; a room is a user who is live. The raw JSON in the query is read as the app sends it,
 * unencoded, so this is a plain socket server.
 */
public class LiveServer {

	/** a user of the live part; a room when live is set */
	public static class User {
		public int id, gender = 1, city, actorLevel, richLevel, luckyId, onlineCount, liveType;
		public String uuid, nickname, token, portrait, poster, deviceId;
		public long money;
		public boolean live;
		public final Set<Integer> follows = new LinkedHashSet<>();
		/** photo id -> file url */
		public final Map<Integer, String> photos = new LinkedHashMap<>();
	}

	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<String> received = new ArrayList<>();
	/** the room socket, which answers /roominfo */
	RoomServer rooms;
	/** the user screens' functions (name card assets, dynamics, tasks, shop, top-up) */
	public final UserFunctions userFunctions = new UserFunctions(this);
	/** the room's gifts, songs, ranks, seats, notice and help pages */
	public final RoomFunctions roomFunctions = new RoomFunctions(this);
	private int nextId = 10001, nextFile = 1;
	private ServerSocket socket;
	private ExecutorService pool;

	public void start() throws IOException {
		start(0);
	}

	public void start(int port) throws IOException {
		ServerSocket listening = socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-live");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (!listening.isClosed()) {
				try {
					Socket s = listening.accept();
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed by stop
				}
			}
		});
	}

	public void stop() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		if (pool != null)
			pool.shutdownNow();
		socket = null;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** points the app's live addresses (meshow.api, .api8, .www, .cdn, .lfs, .livefs, .fileserver, .roominfo, .rooms, .ticket) at this server */
	public void pointApp() {
		for (String k : new String[] { "meshow.api", "meshow.api8", "meshow.www", "meshow.cdn", "meshow.lfs", "meshow.livefs", "meshow.fileserver" })
			System.setProperty(k, base());
		System.setProperty("meshow.roominfo", base() + "/roominfo");
		System.setProperty("meshow.rooms", base());
		System.setProperty("meshow.ticket", base() + "/Extra/ticket");
		// the Alipay plugin update check: not served here, so it fails
		System.setProperty("meshow.alipay", base() + "/x.htm");
	}

	/** a user who signs in with this uuid (the open-platform account); returns the user id */
	public synchronized int addUser(String uuid, String nickname, int gender) {
		User u = new User();
		u.id = nextId++;
		u.uuid = uuid;
		u.nickname = nickname;
		u.gender = gender;
		u.portrait = putFile("avatar" + u.id + ".png", png(48, 48, 0x404040 + u.id * 0x1F3D % 0xBFBFBF));
		users.put(u.id, u);
		return u.id;
	}

	/** a live room (its owner is a new user); returns the room id, which is the owner's user id */
	public synchronized int addRoom(String nickname, int onlineCount, int actorLevel) {
		User u = user(addUser(null, nickname, 2));
		u.live = true;
		u.liveType = 1;
		u.onlineCount = onlineCount;
		u.actorLevel = actorLevel;
		u.poster = putFile("poster" + u.id + ".png", png(64, 48, 0x2060A0 + u.id * 0x3B1F % 0xDFDFDF));
		return u.id;
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	/** stores a file and returns its download url */
	public synchronized String putFile(String name, byte[] data) {
		files.put(name, data);
		return base() + "/file/" + name;
	}

	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** every request so far: "GET path" or "POST path", the API ones as "API <json>" */
	public synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b, n = 0;
			// Only the Content-Length header sizes the request body read below, so a body sent
			// with chunked transfer encoding, which HTTP/1.1 allows, is read here as empty. The
			// head ends at the first four line-end bytes in a row, as in "\r\n\r\n".
			while (n < 4 && (b = in.read()) != -1) {
				head.write(b);
				n = (b == '\r' || b == '\n') ? n + 1 : 0;
			}
			String[] lines = head.toString("ISO-8859-1").split("\r\n");
			String method = lines[0].substring(0, lines[0].indexOf(' '));
			String target = lines[0].substring(method.length() + 1, lines[0].lastIndexOf(" HTTP/"));
			int length = 0;
			String type = "";
			for (String l : lines) {
				if (l.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(l.substring(15).trim());
				if (l.toLowerCase().startsWith("content-type:"))
					type = l.substring(13).trim();
			}
			byte[] body = in.readNBytes(length);
			byte[] answer;
			String mime = "application/json; charset=utf-8";
			int status = 200;
			synchronized (this) {
				received.add(method + " " + target);
				String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
				// the room's uploads are read back under /<userId>/file/
				path = path.replaceFirst("^/\\d+(?=/file/)", "");
				if (path.startsWith("/CDN/output/")) {
					answer = cdn(path);
				} else if (path.startsWith("/roominfo") && rooms != null) {
					answer = rooms.info(query(target));
				} else if (path.equals("/livefs/") && method.equals("POST")) {
					Map<String, String> q = query(target);
					q.put("userId", q.get("u"));
					q.put("pictureType", "1");
					answer = upload(q, type, body);
				} else if (path.startsWith("/m/") || path.startsWith("/Extra/")) {
					answer = roomFunctions.page(path);
					mime = "text/html; charset=utf-8";
				} else if (path.startsWith("/file/")) {
					answer = files.get(path.substring(6));
					mime = "application/octet-stream";
				} else if (path.equals("/upload") && method.equals("POST")) {
					answer = upload(query(target), type, body);
				} else {
					String param = query(target).get(target.contains("params=") ? "params" : "parameter");
					received.add("API " + param);
					answer = param == null ? null : api(JsonParser.parseString(param).getAsJsonObject());
				}
			}
			if (answer == null) {
				status = 404;
				answer = new byte[0];
			}
			OutputStream out = c.getOutputStream();
			// Every answer carries Connection: close and the socket is closed after one exchange,
			// so there is no keep-alive as HTTP/1.1 has by default. The only statuses are 200 and
			// 404: an unknown path or FuncTag gives 404 with an empty body.
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + mime
					+ "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** query parameters, taken raw: the app sends its JSON unencoded */
	private static Map<String, String> query(String target) {
		Map<String, String> q = new HashMap<>();
		int i = target.indexOf('?');
		if (i < 0)
			return q;
		String rest = target.substring(i + 1);
		// the JSON parameter runs to the end, as the app puts it last
		for (String key : new String[] { "parameter=", "params=" }) {
			if (rest.startsWith(key)) {
				q.put(key.substring(0, key.length() - 1), rest.substring(key.length()));
				return q;
			}
		}
		for (String p : rest.split("&")) {
			int e = p.indexOf('=');
			if (e > 0)
				q.put(p.substring(0, e), p.substring(e + 1));
		}
		return q;
	}

	/** room list pages: M/3/I/10002002/P/_start-S_offset-N_platform-2 or I/10002002/P/platform-2_start-S_offset-N */
	private byte[] cdn(String path) {
		if (!path.contains("/I/10002002/"))
			return roomFunctions.cdn(path);
		int start = number(path, "start-"), offset = number(path, "offset-");
		List<User> rooms = new ArrayList<>();
		for (User u : users.values())
			if (u.live)
				rooms.add(u);
		JsonArray list = new JsonArray();
		for (int i = start; i < Math.min(rooms.size(), start + offset); i++)
			list.add(room(rooms.get(i)));
		JsonObject o = new JsonObject();
		o.addProperty("TagCode", "0");
		o.addProperty("roomTotal", rooms.size());
		o.add("roomList", list);
		return utf8(o);
	}

	private static int number(String path, String key) {
		Matcher m = Pattern.compile(key + "(\\d+)").matcher(path);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private JsonObject room(User u) {
		JsonObject r = new JsonObject();
		r.addProperty("roomId", u.id);
		r.addProperty("userId", u.id);
		r.addProperty("nickname", u.nickname);
		r.addProperty("gender", u.gender);
		r.addProperty("luckyId", u.luckyId);
		r.addProperty("actorLevel", u.actorLevel);
		r.addProperty("richLevel", u.richLevel);
		r.addProperty("onlineCount", u.onlineCount);
		r.addProperty("liveType", u.live ? u.liveType : 0);
		r.addProperty("portrait_path_128", u.portrait);
		if (u.poster != null) {
			r.addProperty("poster_path_128", u.poster);
			r.addProperty("poster_path_272", u.poster);
			r.addProperty("poster_path_1280", u.poster);
		}
		return r;
	}

	/** the API: one case per FuncTag the session and the live list use */
	private byte[] api(JsonObject req) {
		int tag = req.get("FuncTag").getAsInt();
		JsonObject o = new JsonObject();
		User me = req.has("userId") ? users.get(req.get("userId").getAsInt()) : null;
		String token = req.has("token") ? req.get("token").getAsString() : null;
		boolean signed = me != null && me.token != null && me.token.equals(token);
		String rc = "0";
		switch (tag) {
		case 40000002: // login by open-platform account
			me = byUuid(req);
			if (me == null) {
				rc = "1070103";
				break;
			}
			me.token = UUID.randomUUID().toString().replace("-", "");
			o.addProperty("token", me.token);
			o.addProperty("RICount", 0);
			o.addProperty("RIGiftTotal", 0);
			profile(me, o);
			break;
		case 40000003: // register an open-platform account, or sign in again with it
			User u = byUuid(req);
			if (u == null)
				u = user(addUser(req.get("uuid").getAsString(), decode(req, "nickname"), req.has("gender") ? req.get("gender").getAsInt() : 1));
			u.deviceId = req.has("deviceUId") && !req.get("deviceUId").isJsonNull() ? req.get("deviceUId").getAsString() : null;
			u.token = UUID.randomUUID().toString().replace("-", "");
			JsonObject result = new JsonObject();
			result.addProperty("userId", u.id);
			result.addProperty("nickname", u.nickname);
			result.addProperty("gender", u.gender);
			result.addProperty("token", u.token);
			result.addProperty("portrait_path_128", u.portrait);
			result.addProperty("city", u.city);
			result.addProperty("richLevel", u.richLevel);
			result.addProperty("money", u.money);
			result.addProperty("fansCount", fans(u).size());
			result.addProperty("followCount", u.follows.size());
			result.addProperty("actorLevel", u.actorLevel);
			o.add("loginResult", result);
			o.addProperty("canInvite", 0);
			o.addProperty("actorMax", 0);
			o.addProperty("richMax", 0);
			JsonObject recommended = new JsonObject();
			recommended.add("roomList", rooms(null));
			o.add("getRecommendedListResult", recommended);
			break;
		case 10005001: // name card
			if (me == null)
				rc = "5010102";
			else
				profile(me, o);
			break;
		case 10003015: // recommended rooms
			o.add("roomList", rooms(null));
			break;
		case 10003003: // whom the user follows
		case 10003004: // the user's fans
			if (me == null) {
				rc = "5010102";
				break;
			}
			List<User> people = new ArrayList<>();
			for (User f : tag == 10003003 ? users(me.follows) : fans(me))
				people.add(f);
			int page = req.has("pageIndex") ? req.get("pageIndex").getAsInt() : 1;
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * 20; i >= 0 && i < Math.min(people.size(), page * 20); i++)
				list.add(room(people.get(i)));
			o.addProperty("pageTotal", (people.size() + 19) / 20);
			o.add("roomList", list);
			break;
		case 10004003: // photos
			if (me == null) {
				rc = "5010102";
				break;
			}
			o.add("photoList", photos(me));
			break;
		case 10001025: // logout
		case 10003001: // follow
		case 10003002: // unfollow
		case 10004001: // upload url
		case 10004002: // delete photo
		case 10005002: // edit profile
		case 10005030: // balance
		case 10007003: // device info
			if (!signed) {
				rc = "30001005";
				break;
			}
			if (tag == 10001025)
				me.token = null;
			else if (tag == 10003001)
				me.follows.add(req.get("followedIds").getAsInt());
			else if (tag == 10003002)
				me.follows.remove(req.get("canceledId").getAsInt());
			else if (tag == 10004001)
				o.addProperty("url", base() + "/upload?userId=" + me.id + "&pictureType=" + req.get("pictureType").getAsInt());
			else if (tag == 10004002)
				rc = me.photos.remove(req.get("photoId").getAsInt()) != null ? "0" : "1070001";
			else if (tag == 10005002) {
				if (req.has("nickname"))
					me.nickname = decode(req, "nickname");
				if (req.has("gender"))
					me.gender = req.get("gender").getAsInt();
				if (req.has("city"))
					me.city = req.get("city").getAsInt();
				if (req.has("photo"))
					me.portrait = req.get("photo").getAsString();
			} else if (tag == 10005030)
				o.addProperty("money", String.valueOf(me.money));
			break;
		default:
			rc = userFunctions.api(tag, req, me, signed, o);
			if (rc == null)
				rc = roomFunctions.api(tag, req, o);
			if (rc == null)
				return null;
		}
		o.addProperty("TagCode", rc);
		return utf8(o);
	}

	private User byUuid(JsonObject req) {
		if (!req.has("uuid") || req.get("uuid").isJsonNull())
			return null;
		for (User u : users.values())
			if (req.get("uuid").getAsString().equals(u.uuid))
				return u;
		return null;
	}

	private List<User> users(Set<Integer> ids) {
		List<User> l = new ArrayList<>();
		for (int id : ids)
			if (users.containsKey(id))
				l.add(users.get(id));
		return l;
	}

	private List<User> fans(User u) {
		List<User> l = new ArrayList<>();
		for (User f : users.values())
			if (f.follows.contains(u.id))
				l.add(f);
		return l;
	}

	private JsonArray rooms(User except) {
		JsonArray a = new JsonArray();
		for (User u : users.values())
			if (u.live && u != except)
				a.add(room(u));
		return a;
	}

	private JsonArray photos(User u) {
		JsonArray a = new JsonArray();
		for (Map.Entry<Integer, String> p : u.photos.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("photoId", p.getKey());
			o.addProperty("photo_path_1280", p.getValue());
			o.addProperty("photo_path_128", p.getValue());
			a.add(o);
		}
		return a;
	}

	/** the name card keys, as the login answer carries them too */
	private void profile(User u, JsonObject o) {
		o.addProperty("userId", u.id);
		o.addProperty("luckyId", u.luckyId);
		o.addProperty("nickname", u.nickname);
		o.addProperty("actorTag", u.live ? 1 : 0);
		o.addProperty("portrait_path_128", u.portrait);
		o.addProperty("gender", String.valueOf(u.gender));
		o.addProperty("city", u.city);
		o.addProperty("actorLevel", u.actorLevel);
		o.addProperty("richLevel", u.richLevel);
		o.addProperty("money", u.money);
		o.addProperty("fansCount", fans(u).size());
		o.addProperty("followCount", u.follows.size());
		o.addProperty("liveType", u.live ? u.liveType : 0);
		JsonObject followed = new JsonObject();
		followed.addProperty("TagCode", "0");
		StringBuilder ids = new StringBuilder();
		for (int id : u.follows)
			ids.append(ids.length() > 0 ? "," : "").append(id);
		followed.addProperty("followedIds", ids.toString());
		o.add("getUserFollowedIdsResult", followed);
		JsonObject photoList = new JsonObject();
		photoList.addProperty("TagCode", "0");
		photoList.add("photoList", photos(u));
		o.add("getPhotoListResult", photoList);
		userFunctions.card(u, o);
	}

	/** a value the app URL-encodes inside the JSON */
	private static String decode(JsonObject req, String key) {
		if (!req.has(key))
			return null;
		try {
			return URLDecoder.decode(req.get(key).getAsString(), "UTF-8");
		} catch (Exception e) {
			return req.get(key).getAsString();
		}
	}

	/** POST /upload?userId=U&pictureType=T&size=N: type 0 becomes the avatar, type 2 a name-card photo */
	private byte[] upload(Map<String, String> q, String type, byte[] body) {
		JsonObject o = new JsonObject();
		User u = q.containsKey("userId") ? users.get(Integer.parseInt(q.get("userId"))) : null;
		byte[] data = part(type, body);
		if (u == null || data == null || !String.valueOf(data.length).equals(q.get("size"))) {
			o.addProperty("rc", u == null ? 2 : 1);
			return utf8(o);
		}
		int id = nextFile++;
		String name = id + ".jpg", url = putFile(name, data);
		int pictureType = Integer.parseInt(q.get("pictureType"));
		if (pictureType == 0)
			u.portrait = url;
		else if (pictureType == 2)
			u.photos.put(id, url);
		JsonObject file = new JsonObject();
		file.addProperty("fileId", id);
		file.addProperty("fileUrl", url);
		JsonArray thumbs = new JsonArray();
		for (String key : new String[] { "kktvPortraitMobile", "kktvPhotoMobile" }) {
			JsonObject t = new JsonObject();
			t.addProperty(key, url);
			thumbs.add(t);
		}
		file.addProperty("thumbUrl", thumbs.toString());
		// the room's uploads read a path under the file server instead
		file.addProperty("filePath", "/file/" + name);
		JsonObject thumbPath = new JsonObject();
		thumbPath.addProperty("144", "/file/" + name);
		file.addProperty("thumbPath", thumbPath.toString());
		o.addProperty("rc", 0);
		o.addProperty("body", file.toString());
		return utf8(o);
	}

	/** the bytes of the first multipart part, or null */
	private static byte[] part(String type, byte[] body) {
		int b = type.indexOf("boundary=");
		if (b < 0)
			return null;
		byte[] end = ("\r\n--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		int stop = start < 0 ? -1 : indexOf(body, end, start + 4);
		return stop < 0 ? null : java.util.Arrays.copyOfRange(body, start + 4, stop);
	}

	private static int indexOf(byte[] a, byte[] key, int from) {
		outer: for (int i = from; i <= a.length - key.length; i++) {
			for (int j = 0; j < key.length; j++)
				if (a[i + j] != key[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] utf8(JsonElement e) {
		return e.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** a one-colour PNG */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
