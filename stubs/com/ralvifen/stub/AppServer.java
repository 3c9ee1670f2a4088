// Stand-in for the app server, for tests and the start command: assign service (fn 0001), port.do?c=NNNN XML API and pictures over HTTP on 127.0.0.1.
package com.ralvifen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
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
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.ralvifen.stub.AppState.User;

/**
 * The app's HTTP server. Every port.do path answers (assign and main service alike); the function
 * is chosen by c, one method per function. Replies are XML built from the request and
 * {@link #state}; fn 2104 and /pic/, /file/ answer PNG or file bytes. Diary, group and forum
 * functions are answered by {@link GroupDiaryFunctions}.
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
		http.createContext("/luntan/", ex -> GroupDiaryFunctions.forum(this, ex));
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
					if (state.photoData.containsKey(pid))
						out = state.photoData.get(pid);
					else if (state.photoOwner.containsKey(pid))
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
		synchronized (state) {
			switch (c == null ? "" : c) {
			case "0001": return assign(p);
			case "2000": return serial(p);
			case "2001": return emailExist(p);
			case "2002": return register(p, body);
			case "2003": return login(p);
			case "2005": return update(p);
			case "2006": return userInfo(p);
			case "2007": return editInfo(p, body);
			case "2008": return changePw(p);
			case "2009": return resetPw(p);
			case "2012": return repair(p, body);
			case "2014": return report(p);
			case "2015": return query(p);
			case "2018": return newUserSwitch(p);
			case "2019": return bindLogin(p, body);
			case "2020": return bindAccount(p);
			case "2021": return importFriends(p);
			case "2022": return experts(p);
			case "2025": return ipush(p);
			case "2026": return background(p, body);
			case "2027": return nickExist(p);
			case "2104": return locationPic(p);
			case "2200": return setStatus(p);
			case "2201": return surrounding(p);
			case "2202": return friends(p);
			case "2203": return relation(p);
			default:
				String s = GroupDiaryFunctions.answer(this, c, p, body);
				return s != null ? s : fail("未知接口" + c);
			}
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
		if (u == null || !u.password.equals(p.get("password")))
			return fail(u == null ? "用户名不存在" : "密码错误");
		signIn(u, p);
		Reply r = new Reply().add("status", 1);
		account(r, u);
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
			GroupDiaryFunctions.profile(this, r, u, self);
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
		String sex = p.get("sex");
		int prior = toInt(p.get("prior_time"));
		long now = System.currentTimeMillis();
		User me = state.user(p.get("user_id"));
		if (me != null && (lat != 0 || lng != 0)) {
			me.lat = lat;
			me.lng = lng;
			me.placeTime = now;
		}
		List<User> l = new ArrayList<User>();
		for (User u : state.users.values())
			if (u != me && (u.lat != 0 || u.lng != 0)
					&& (empty(sex) || "0".equals(sex) || toInt(sex) == u.sex)
					&& (prior <= 0 || now - u.placeTime <= prior * 60000L) && shown(u, me)
					&& (u.status <= 1 || u.status == 2 && me != null && state.relation(me.id, u.id) != 1))
				l.add(u);
		Collections.sort(l, Comparator.comparingDouble(u -> AppState.distance(lat, lng, u.lat, u.lng)));
		if (me != null)
			l.add(0, me); // the asker heads the list: the app opens row 0 as its own profile
		return page(l, p, me, lat, lng);
	}

	/** 2001: whether an e-mail (login name) is registered */
	String emailExist(Map<String, String> p) {
		if (empty(p.get("username")))
			return fail("请输入邮箱");
		return new Reply().add("status", 1).add("exist", state.byLogin(p.get("username")) != null ? 1 : 0).toString();
	}

	/** 2027: whether a nickname is taken */
	String nickExist(Map<String, String> p) {
		if (empty(p.get("name")))
			return fail("请输入昵称");
		boolean taken = state.byName(p.get("name")) != null;
		return new Reply().add("status", 1).add("exist", taken ? 1 : 0).add("message", taken ? "该昵称已被使用" : "")
				.toString();
	}

	/** 2002: new account from the form; POST body = head picture (empty: no photo) */
	String register(Map<String, String> p, byte[] body) {
		String mail = p.get("email"), login = empty(p.get("username")) ? mail : p.get("username");
		String ref = p.get("referrer_malauid"), err = taken(login, p.get("name"));
		if (empty(login) || empty(p.get("password")))
			return fail("请填写邮箱和密码");
		if (err != null)
			return fail(err);
		if (!empty(ref) && state.byMalaUid(ref.trim()) == null)
			return fail("推荐人麻辣号不存在");
		User u = create(login, p.get("password"), p, body);
		if (!empty(mail))
			u.email = mail;
		if (!empty(ref))
			u.referrer = state.byMalaUid(ref.trim()).id;
		for (User o : state.users.values())
			if (o != u && o.newUsersRemind)
				state.addPush(o.id, u.id, u.name, u.name + "加入了麻辣");
		signIn(u, p);
		Reply r = new Reply().add("status", 1);
		account(r, u);
		return r.toString();
	}

	/** 2012: completes sex, birthday and constellation; POST body = new head picture */
	String repair(Map<String, String> p, byte[] body) {
		User u = state.user(p.get("user_id"));
		if (u == null)
			return fail("用户不存在");
		u.sex = toInt(p.get("sex"));
		u.birthday = nn(p.get("birthday"));
		u.more.put("constellation", nn(p.get("constellation")));
		if (body.length > 0)
			u.photos.add(0, state.newPic(u.id, body));
		Reply r = new Reply().add("status", 1);
		if (!u.photos.isEmpty())
			r.add("portrait_id", u.photos.get(0));
		photos(r, u);
		return r.toString();
	}

	/** 2007: profile edit; photos "1:id" (kept) or "2:file" (new, in the POSTed zip) joined by "|", first = portrait */
	String editInfo(Map<String, String> p, byte[] body) {
		User u = state.user(p.get("user_id"));
		if (u == null)
			return fail("用户不存在");
		User other = state.byName(p.get("name"));
		if (empty(p.get("name")) || other != null && other != u)
			return fail(empty(p.get("name")) ? "昵称不能为空" : "该昵称已被使用");
		Map<String, byte[]> zip = unzip(body);
		String[] list = nn(p.get("photos")).split("\\|");
		for (String s : list)
			if (s.startsWith("1:") ? !u.id.equals(state.photoOwner.get(s.substring(2)))
					: s.startsWith("2:") ? !zip.containsKey(s.substring(2)) : s.length() > 0)
				return fail("照片上传失败");
		u.name = p.get("name").trim();
		u.signature = nn(p.get("signature"));
		u.birthday = nn(p.get("birthday"));
		for (String k : new String[] { "constellation", "favor", "job", "company", "school", "perennial_place", "person_web" })
			u.more.put(k, nn(p.get(k)));
		u.photos.clear();
		Reply r = new Reply().add("status", 1);
		for (String s : list)
			if (s.length() > 0) {
				String pid = s.startsWith("1:") ? s.substring(2) : state.newPic(u.id, zip.get(s.substring(2)));
				u.photos.add(pid);
				r.open("photo").add("photo_id", pid).add("link", photoUrl(pid, true))
						.add("source_url", photoUrl(pid, false)).close("photo");
			}
		return r.toString();
	}

	/** 2026: new profile background; POST body = the picture */
	String background(Map<String, String> p, byte[] body) {
		User u = state.user(p.get("user_id"));
		if (u == null || body.length == 0)
			return fail(u == null ? "用户不存在" : "请选择图片");
		u.backgroundId = state.newPic(u.id, body);
		return new Reply().add("status", 1).add("background_id", u.backgroundId)
				.add("background_url", photoUrl(u.backgroundId, false)).toString();
	}

	/** 2008: password change */
	String changePw(Map<String, String> p) {
		User u = state.user(p.get("user_id"));
		if (u == null || !u.password.equals(p.get("old_password")))
			return fail(u == null ? "用户不存在" : "原密码错误");
		if (empty(p.get("password")))
			return fail("新密码不能为空");
		u.password = p.get("password");
		return ok();
	}

	/** 2014: user_id reports inform_user_id for inform_classify */
	String report(Map<String, String> p) {
		User u = state.user(p.get("user_id")), o = state.user(p.get("inform_user_id"));
		if (u == null || o == null || u == o)
			return fail(u == o && u != null ? "不能举报自己" : "用户不存在");
		state.reports.add(new String[] { u.id, o.id, nn(p.get("inform_classify")) });
		return ok();
	}

	/** 2015: users by mala number (case 0), nickname part (1) or e-mail (2), paged */
	String query(Map<String, String> p) {
		User me = state.user(p.get("user_id"));
		String k = nn(p.get("keyword")).trim(), t = p.get("case");
		List<User> l = new ArrayList<User>();
		for (User u : state.users.values())
			if (u != me && k.length() > 0 && shown(u, me) && ("0".equals(t) ? u.malaUid.equals(k)
					: "2".equals(t) ? u.email.equalsIgnoreCase(k) : u.name.contains(k)))
				l.add(u);
		return page(l, p, me, me == null ? 0 : me.lat, me == null ? 0 : me.lng);
	}

	/** 2022: expert list, the users with most fans first, paged */
	String experts(Map<String, String> p) {
		User me = state.user(p.get("user_id"));
		List<User> l = new ArrayList<User>();
		for (User u : state.users.values())
			if (u != me && shown(u, me))
				l.add(u);
		Collections.sort(l, Comparator.comparingInt(u -> -state.count(u.id, true)));
		return page(l, p, me, me == null ? 0 : me.lat, me == null ? 0 : me.lng);
	}

	/** 2202: whom I follow (relation 2), my fans (3) or my blacklist (4) by distance (orderby 1), login time (2) or newest first (3) */
	String friends(Map<String, String> p) {
		User me = state.user(p.get("user_id"));
		int rel = toInt(p.get("relation")), order = toInt(p.get("orderby"));
		if (me == null || rel < 2 || rel > 4)
			return fail(me == null ? "用户不存在" : "参数错误");
		double la = toDouble(p.get("latitude")), ln = toDouble(p.get("longitude"));
		double lat = la == 0 && ln == 0 ? me.lat : la, lng = la == 0 && ln == 0 ? me.lng : ln;
		List<User> l = new ArrayList<User>();
		for (String s : rel == 4 ? state.blacks : state.follows) {
			String[] ab = s.split(">");
			User u = state.user(ab[rel == 3 ? 0 : 1]);
			if (ab[rel == 3 ? 1 : 0].equals(me.id) && u != null)
				l.add(0, u);
		}
		if (order == 1)
			Collections.sort(l, Comparator.comparingDouble(u -> AppState.distance(lat, lng, u.lat, u.lng)));
		else if (order == 2)
			Collections.sort(l, Comparator.comparingLong(u -> -u.lastLogin));
		return page(l, p, me, lat, lng);
	}

	/** 2203: follow (relation 2) or blacklist (4) join_user_id: action 1 add, 2 remove; a blacklist ends the follows both ways */
	String relation(Map<String, String> p) {
		User me = state.user(p.get("user_id")), o = state.user(p.get("join_user_id"));
		int rel = toInt(p.get("relation")), act = toInt(p.get("action"));
		if (me == null || o == null || me == o)
			return fail(me == o && me != null ? "不能对自己操作" : "用户不存在");
		if (rel == 2 && act == 1) {
			if (state.blacks.contains(o.id + ">" + me.id) || state.blacks.contains(me.id + ">" + o.id))
				return fail(state.blacks.contains(me.id + ">" + o.id) ? "请先将对方移出黑名单" : "对方已将你加入黑名单");
			state.follow(me.id, o.id, 1);
		} else if (rel == 2 && act == 2)
			state.unfollow(me.id, o.id);
		else if (rel == 4 && act == 1)
			state.black(me.id, o.id);
		else if (rel == 4 && act == 2)
			state.blacks.remove(me.id + ">" + o.id);
		else
			return fail("参数错误");
		return ok();
	}

	/** 2200: online status 1 online, 2 hidden from strangers, 3 hidden from all */
	String setStatus(Map<String, String> p) {
		User u = state.user(p.get("user_id"));
		int s = toInt(p.get("status"));
		if (u == null || s < 1 || s > 3)
			return fail(u == null ? "用户不存在" : "参数错误");
		u.status = s;
		return ok();
	}

	/** 2018: type 1 = new-user reminders; switch 0 on, 1 off */
	String newUserSwitch(Map<String, String> p) {
		User u = state.user(p.get("user_id"));
		if (u == null || !"1".equals(p.get("type")))
			return fail(u == null ? "用户不存在" : "参数错误");
		u.newUsersRemind = toInt(p.get("switch")) == 0;
		return ok();
	}

	/** 2019: third-party sign-in: the bound account, else binds user_id, else a new account with a made password (POST head) */
	String bindLogin(Map<String, String> p, byte[] body) {
		int tid = toInt(p.get("thirdparty_id"));
		String tuid = p.get("thirdparty_uid");
		if (tid == 0 || empty(tuid))
			return fail("缺少第三方帐号");
		User u = state.byBinding(tid, tuid);
		if (u == null && (u = state.user(p.get("user_id"))) == null) {
			String err = taken(p.get("email"), p.get("name"));
			if (empty(p.get("email")) || err != null)
				return fail(err == null ? "请填写邮箱" : err);
			u = create(p.get("email"), String.valueOf(100000 + new Random().nextInt(900000)), p, body);
			u.source = 1;
			u.lat = toDouble(p.get("latitude"));
			u.lng = toDouble(p.get("longitude"));
		}
		u.thirdpartyId = tid;
		u.thirdpartyUid = tuid;
		u.accessToken = nn(p.get("access_token"));
		u.expiresIn = nn(p.get("expires_in"));
		long at = (long) toDouble(p.get("create_at")) * 1000, in = (long) toDouble(u.expiresIn) * 1000;
		u.expiresAt = in <= 0 ? 0 : (at > 0 ? at : System.currentTimeMillis()) + in;
		importFriends(u, tid, p.get("thirdparty_friends"));
		signIn(u, p);
		Reply r = new Reply().add("status", 1).add("password", b64(u.password));
		account(r, u);
		return r.toString();
	}

	/** 2020: the account bound to a third-party uid (with its password), or no user_id when none is */
	String bindAccount(Map<String, String> p) {
		User u = state.byBinding(toInt(p.get("thirdparty_id")), p.get("thirdparty_uid"));
		Reply r = new Reply().add("status", 1);
		if (u != null) {
			signIn(u, p);
			r.add("password", b64(u.password));
			account(r, u);
		}
		return r.toString();
	}

	/** 2021: friend import; answers the third-party ids without a bound account */
	String importFriends(Map<String, String> p) {
		User u = state.user(p.get("user_id"));
		if (u == null)
			return fail("用户不存在");
		return new Reply().add("status", 1)
				.add("nomatch_relation_tuids", importFriends(u, toInt(p.get("thirdparty_id")), p.get("thirdparty_friends")))
				.toString();
	}

	/** friends "$(id),$(relation);…": bound users get follows (relation 2 I follow, 3 they follow me, else both); returns the rest as "$(id);…" */
	String importFriends(User me, int tid, String friends) {
		StringBuilder no = new StringBuilder();
		for (String e : nn(friends).split(";")) {
			String[] f = e.replace("$(", "").replace(")", "").split(",");
			if (f[0].trim().length() == 0)
				continue;
			User o = state.byBinding(tid, f[0].trim());
			int rel = f.length > 1 ? toInt(f[1]) : 5;
			if (o == null)
				no.append(no.length() > 0 ? ";" : "").append("$(").append(f[0].trim()).append(")");
			else if (o != me && shown(o, me)) {
				if (rel != 3)
					state.follow(me.id, o.id, 10 + tid);
				if (rel != 2)
					state.follow(o.id, me.id, 10 + tid);
			}
		}
		return no.toString();
	}

	/** error text when the login or the nickname is taken */
	String taken(String login, String name) {
		if (empty(name))
			return "请填写昵称";
		return state.byLogin(login) != null ? "该邮箱已经注册过" : state.byName(name) != null ? "该昵称已被使用" : null;
	}

	/** a new user from name, sex, birthday, constellation of the request, head = POSTed picture (none if empty) */
	User create(String login, String password, Map<String, String> p, byte[] head) {
		User u = state.add(login, password, p.get("name").trim(), toInt(p.get("sex")), p.get("birthday"), "", 0, 0);
		state.photoOwner.remove(u.photos.remove(0));
		if (head.length > 0)
			u.photos.add(state.newPic(u.id, head));
		u.more.put("constellation", nn(p.get("constellation")));
		return u;
	}

	/** a sign-in: login time, this installation's serial and device */
	void signIn(User u, Map<String, String> p) {
		u.lastLogin = System.currentTimeMillis();
		String s = p.get("serial_id");
		if (!empty(s)) {
			u.serial = s;
			state.serials.put(s, u.id);
		}
		if (!empty(p.get("device_id")))
			u.deviceId = p.get("device_id");
	}

	/** u is listed to me: neither has blacklisted the other */
	boolean shown(User u, User me) {
		return me == null || !state.blacks.contains(me.id + ">" + u.id) && !state.blacks.contains(u.id + ">" + me.id);
	}

	/** one page (page, pagesize) of user items with total and maxpage; distances from lat/lng */
	String page(List<User> l, Map<String, String> p, User me, double lat, double lng) {
		int page = Math.max(1, toInt(p.get("page"))), size = toInt(p.get("pagesize")) > 0 ? toInt(p.get("pagesize")) : 20;
		Reply r = new Reply().add("status", 1).add("total", l.size()).add("maxpage", (l.size() + size - 1) / size);
		for (int i = (page - 1) * size; i < l.size() && i < page * size; i++)
			item(r, l.get(i), me, lat, lng);
		return r.toString();
	}

	/** a user of a list (item), as seen by me (may be null) */
	void item(Reply r, User u, User me, double lat, double lng) {
		r.open("item").add("user_id", u.id).add("type", 1).add("name", u.name).add("sex", u.sex)
				.add("birthday", u.birthday).add("signature", u.signature).add("longitude", u.lng).add("latitude", u.lat)
				.add("place_distance", u.lat == 0 && u.lng == 0 ? "" : km(AppState.distance(lat, lng, u.lat, u.lng)))
				.add("place_time", time(u.placeTime)).add("login_time", time(u.lastLogin));
		if (!u.photos.isEmpty())
			r.add("portrait", u.photos.get(0)).add("portrait_url", photoUrl(u.photos.get(0), true));
		r.add("photo_num", u.photos.size()).add("mutual_attention", me != null && state.relation(me.id, u.id) == 5)
				.add("relation_source", me == null ? 0 : state.source(me.id, u.id));
		if (u.thirdpartyId != 0)
			r.open("thirdparty").add("id", u.thirdpartyId).close("thirdparty");
		r.close("item");
	}

	/** the account fields of sign-in replies (2002, 2003, 2019, 2020) */
	void account(Reply r, User u) {
		profile(r, u, u);
		r.add("user_status", u.status).add("source", u.source).add("thirdparty_id", u.thirdpartyId)
				.add("thirdparty_uid", u.thirdpartyUid).add("access_token", u.accessToken).add("expires_in", u.expiresIn)
				.add("expires", u.expiresAt != 0 && u.expiresAt < System.currentTimeMillis())
				.add("new_users_remind_on", u.newUsersRemind).add("attention_count", state.count(u.id, false))
				.add("group_num", state.groupCount(u.id));
		photos(r, u);
	}

	/** profile fields shared by login and user info; viewer may be null */
	void profile(Reply r, User u, User viewer) {
		r.add("user_id", u.id).add("mala_uid", u.malaUid).add("username", u.login).add("email", u.email)
				.add("name", u.name).add("sex", u.sex).add("birthday", u.birthday).add("signature", u.signature)
				.add("longitude", u.lng).add("latitude", u.lat).add("place_time", time(u.placeTime))
				.add("login_time", time(u.lastLogin)).add("reg_time", time(u.regTime))
				.add("freeze", u.freeze).add("freeze_detail", u.freezeDetail)
				.add("fans_count", state.count(u.id, true)).add("recommend_users_num", state.referred(u.id))
				.add("photo_num", u.photos.size());
		if (!empty(u.backgroundId))
			r.add("background_id", u.backgroundId).add("background_url", photoUrl(u.backgroundId, false));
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

	static String ok() {
		return new Reply().add("status", 1).toString();
	}

	static String fail(String error) {
		return new Reply().add("status", 0).add("error", error).toString();
	}

	/** zip entries by file name */
	static Map<String, byte[]> unzip(byte[] b) {
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		try {
			ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(b));
			for (ZipEntry e; (e = z.getNextEntry()) != null;)
				m.put(new File(e.getName()).getName(), readAll(z));
		} catch (IOException e) {
		}
		return m;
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

	static String nn(String s) {
		return s == null ? "" : s;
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
