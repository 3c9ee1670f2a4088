// Stand-in for the app server, for tests and the start command: assign service (fn 0001), port.do?c=NNNN XML API and pictures over HTTP on 127.0.0.1.
package com.ralvifen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.ralvifen.stub.AppState.User;

/**
 * The app's HTTP server. Every port.do path answers (assign and main service alike); the function
 * is chosen by c, one method per function. Replies are XML built from the request and
 * {@link #state}; fn 2104 and /pic/, /file/ answer PNG or file bytes.
 */
public class AppServer {

	public final AppState state = new AppState();
	private HttpServer http;
	private ExecutorService pool;
	private String socketHost = "127.0.0.1";
	private int socketPort;

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-app");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (pool != null)
			pool.shutdownNow();
		http = null;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + getPort();
	}

	/** the main API address (Constants.HTTP_URL) */
	public String url() {
		return base() + "/tuke_mala/port.do";
	}

	/** the assign service address (fn 0001) */
	public String assignUrl() {
		return base() + "/tuke_mala_assign/port.do";
	}

	/** IM server address handed out by fn 0001 */
	public void setSocket(String host, int port) {
		socketHost = host;
		socketPort = port;
	}

	public AppState getState() {
		return state;
	}

	/** adds a user with one portrait photo at (lat, lng); returns the new user id */
	public String addUser(String login, String password, String name, int sex, String birthday,
			String signature, double lat, double lng) {
		return state.add(login, password, name, sex, birthday, signature, lat, lng).id;
	}

	/** stores a file served under /file/name and returns its URL */
	public String putFile(String name, byte[] data) {
		synchronized (state) {
			state.files.put(name, data);
		}
		return base() + "/file/" + name;
	}

	public String photoUrl(String pid, boolean small) {
		return base() + "/pic/" + pid + (small ? "_s" : "") + ".png";
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Object out = null;
			if (path.endsWith("port.do")) {
				Map<String, String> p = params(ex.getRequestURI().getRawQuery());
				out = answer(p.get("c"), p, body);
			} else if (path.startsWith("/pic/")) {
				String n = path.substring(5).replace(".png", "");
				String pid = n.replace("_s", "");
				synchronized (state) {
					if (state.photoOwner.containsKey(pid))
						out = portrait(pid, n.endsWith("_s") ? 48 : 160);
				}
			} else if (path.startsWith("/file/")) {
				synchronized (state) {
					out = state.files.get(path.substring(6));
				}
			}
			byte[] b = out instanceof String ? ((String) out).getBytes("UTF-8") : (byte[]) out;
			if (b == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", out instanceof String
						? "text/xml; charset=utf-8" : path.startsWith("/file/") ? "application/octet-stream" : "image/png");
				ex.sendResponseHeaders(200, b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** the reply of function c: an XML String or image bytes */
	Object answer(String c, Map<String, String> p, byte[] body) {
		switch (c == null ? "" : c) {
		case "0001": return assign(p);
		case "2000": return serial(p);
		case "2003": return login(p);
		case "2005": return update(p);
		case "2006": return userInfo(p);
		case "2009": return resetPw(p);
		case "2025": return ipush(p);
		case "2104": return locationPic(p);
		case "2201": return surrounding(p);
		default: return new Reply().add("status", 0).add("error", "未知接口" + c).toString();
		}
	}

	/** 0001: the HTTP and socket servers to use */
	String assign(Map<String, String> p) {
		return new Reply().add("status", 1).add("http_url", url()).add("socket_url", socketHost)
				.add("server_port", socketPort).toString();
	}

	/** 2000: a new serial number for this installation */
	String serial(Map<String, String> p) {
		return new Reply().add("status", 1).add("serial_id", state.newSerial()).toString();
	}

	/** 2003: login by name or e-mail and password */
	String login(Map<String, String> p) {
		User u = state.byLogin(p.get("username"));
		Reply r = new Reply();
		if (u == null || !u.password.equals(p.get("password")))
			return r.add("status", 0).add("error", u == null ? "用户名不存在" : "密码错误").toString();
		synchronized (state) {
			u.lastLogin = System.currentTimeMillis();
			String s = p.get("serial_id");
			if (!empty(s)) {
				u.serial = s;
				state.serials.put(s, u.id);
			}
			r.add("status", 1);
			profile(r, u, u);
			r.add("user_status", 1).add("source", 0).add("thirdparty_id", 0).add("expires", "false")
					.add("new_users_remind_on", "false").add("attention_count", state.count(u.id, false))
					.add("group_num", 0);
			photos(r, u);
		}
		return r.toString();
	}

	/** 2005: set the nickname (nickname given), else version check plus the user of this serial */
	String update(Map<String, String> p) {
		Reply r = new Reply();
		synchronized (state) {
			User u = state.user(p.get("user_id"));
			if (p.containsKey("nickname")) {
				if (u == null)
					return r.add("status", 0).add("error", "用户不存在").toString();
				u.name = p.get("nickname");
				return r.add("status", 1).toString();
			}
			boolean newer = compare(state.version, p.get("version")) > 0;
			r.add("status", 1).add("update_able", newer ? 1 : 0);
			if (newer)
				r.add("prompt", "发现新版本" + state.version + "，是否立即升级").add("update_url",
						putFile("mala-" + state.version + ".apk", new byte[] { 'P', 'K', 5, 6 }));
			String uid = state.serials.get(p.get("serial_id"));
			if (!empty(uid))
				r.add("user_id", uid);
		}
		return r.toString();
	}

	/** 2006: profile of user_id (a mala number when uid_source=1) seen by self */
	String userInfo(Map<String, String> p) {
		Reply r = new Reply();
		synchronized (state) {
			String id = p.get("user_id");
			User u = "1".equals(p.get("uid_source")) ? state.byMalaUid(id) : state.user(id);
			if (u == null)
				return r.add("status", 0).add("error", "该用户不存在").toString();
			User self = state.user(p.get("self"));
			r.add("status", 1);
			profile(r, u, self);
			r.add("relation", self == null ? 1 : state.relation(self.id, u.id));
			photos(r, u);
		}
		return r.toString();
	}

	/** 2009: send a reset mail to a registered address */
	String resetPw(Map<String, String> p) {
		String mail = p.get("email");
		if (state.byLogin(mail) == null)
			return new Reply().add("status", 0).add("error", "该邮箱尚未注册").toString();
		synchronized (state) {
			state.resetMails.add(mail);
		}
		return new Reply().add("status", 1).toString();
	}

	/** 2025: pushes waiting for user_id (taken once) */
	String ipush(Map<String, String> p) {
		Reply r = new Reply().add("status", 1);
		for (String[] m : state.takePushes(p.get("user_id")))
			r.open("item").add("content", b64(m[0])).add("from_id", m[1]).add("from_name", b64(m[2]))
					.close("item");
		return r.toString();
	}

	/** 2104: map picture of a place, marker in the middle */
	byte[] locationPic(Map<String, String> p) {
		int w = Math.max(1, Math.min(1000, toInt(p.get("width")))), h = Math.max(1, Math.min(1000, toInt(p.get("height"))));
		return png(w, h, (x, y) -> Math.abs(x - w / 2) < 4 && Math.abs(y - h / 2) < 4 ? 0xE03030
				: (x / 20 + y / 20) % 2 == 0 ? 0xE8E4D8 : 0xD8E8D0);
	}

	/** 2201: nearby users by distance, filtered by sex and last-seen minutes, paged */
	String surrounding(Map<String, String> p) {
		double lat = toDouble(p.get("latitude")), lng = toDouble(p.get("longitude"));
		String self = p.get("user_id"), sex = p.get("sex");
		int prior = toInt(p.get("prior_time")), page = Math.max(1, toInt(p.get("page")));
		int size = toInt(p.get("pagesize")) > 0 ? toInt(p.get("pagesize")) : 20;
		long now = System.currentTimeMillis();
		Reply r = new Reply();
		synchronized (state) {
			User me = state.user(self);
			if (me != null && (lat != 0 || lng != 0)) {
				me.lat = lat;
				me.lng = lng;
				me.placeTime = now;
			}
			List<User> l = new ArrayList<User>();
			for (User u : state.users.values())
				if (u != me && (u.lat != 0 || u.lng != 0)
						&& (empty(sex) || "0".equals(sex) || toInt(sex) == u.sex)
						&& (prior <= 0 || now - u.placeTime <= prior * 60000L)
						&& (me == null || !state.blacks.contains(me.id + ">" + u.id)))
					l.add(u);
			Collections.sort(l, Comparator.comparingDouble(u -> AppState.distance(lat, lng, u.lat, u.lng)));
			r.add("status", 1).add("total", l.size()).add("maxpage", (l.size() + size - 1) / size);
			for (int i = (page - 1) * size; i < l.size() && i < page * size; i++) {
				User u = l.get(i);
				r.open("item").add("user_id", u.id).add("type", 1).add("name", u.name).add("sex", u.sex)
						.add("birthday", u.birthday).add("signature", u.signature).add("longitude", u.lng)
						.add("latitude", u.lat).add("place_distance", km(AppState.distance(lat, lng, u.lat, u.lng)))
						.add("place_time", time(u.placeTime)).add("login_time", time(u.lastLogin));
				if (!u.photos.isEmpty())
					r.add("portrait", u.photos.get(0)).add("portrait_url", photoUrl(u.photos.get(0), true));
				r.add("photo_num", u.photos.size()).add("mutual_attention",
						me != null && state.relation(me.id, u.id) == 5).close("item");
			}
		}
		return r.toString();
	}

	/** profile fields shared by login and user info; viewer may be null */
	void profile(Reply r, User u, User viewer) {
		r.add("user_id", u.id).add("mala_uid", u.malaUid).add("username", u.login).add("email", u.email)
				.add("name", u.name).add("sex", u.sex).add("birthday", u.birthday).add("signature", u.signature)
				.add("longitude", u.lng).add("latitude", u.lat).add("place_time", time(u.placeTime))
				.add("login_time", time(u.lastLogin)).add("reg_time", time(u.regTime))
				.add("freeze", u.freeze).add("freeze_detail", u.freezeDetail)
				.add("fans_count", state.count(u.id, true)).add("recommend_users_num", 0)
				.add("photo_num", u.photos.size());
		if (viewer != null && viewer != u)
			r.add("place_distance", km(AppState.distance(viewer.lat, viewer.lng, u.lat, u.lng)));
		if (!u.photos.isEmpty())
			r.add("portrait_id", u.photos.get(0)).add("portrait_url", photoUrl(u.photos.get(0), true));
		for (Map.Entry<String, String> e : u.more.entrySet())
			r.add(e.getKey(), e.getValue());
	}

	void photos(Reply r, User u) {
		r.open("photos");
		for (String pid : u.photos)
			r.open("photo").add("photo_id", pid).add("link", photoUrl(pid, true))
					.add("source_url", photoUrl(pid, false)).close("photo");
		r.close("photos");
	}

	/** a portrait: a light head on a colour of its own */
	static byte[] portrait(String pid, int s) {
		int c = 0x303030 + ((pid.hashCode() * 0x2F7A13) & 0x9F9F9F);
		return png(s, s, (x, y) -> (x - s / 2) * (x - s / 2) + (y - s / 2) * (y - s / 2) < s * s / 10 ? 0xF0E0D0 : c);
	}

	interface Pixel {
		int rgb(int x, int y);
	}

	static byte[] png(int w, int h, Pixel px) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int c = px.rgb(x, y);
					z.write(c >> 16);
					z.write(c >> 8);
					z.write(c);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** XML reply: leaf elements and open/close for records, under one root */
	public static class Reply {
		final StringBuilder sb = new StringBuilder();

		public Reply add(String tag, Object v) {
			sb.append('<').append(tag).append('>').append(esc(v == null ? "" : v.toString()))
					.append("</").append(tag).append('>');
			return this;
		}

		public Reply open(String tag) {
			sb.append('<').append(tag).append('>');
			return this;
		}

		public Reply close(String tag) {
			sb.append("</").append(tag).append('>');
			return this;
		}

		public String toString() {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + sb + "</result>";
		}

		static String esc(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}

	static Map<String, String> params(String q) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					try {
						m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
					} catch (IllegalArgumentException e) {
						m.put(kv.substring(0, i), kv.substring(i + 1));
					}
			}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0 || s.equals("null");
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** compares dotted versions */
	static int compare(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = toInt(i < x.length ? x[i] : "0") - toInt(i < y.length ? y[i] : "0");
			if (d != 0)
				return d;
		}
		return 0;
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	static String km(double metres) {
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(metres / 1000) + "km";
	}

	static String time(long ms) {
		return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}
}
