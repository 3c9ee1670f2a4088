// Stand-in for the Sina Weibo API host and the QQ graph host, for tests and the start command: sign-in, user info, friend lists and picture posts over HTTP on 127.0.0.1, accounts in memory.
package com.ralvifen.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One server for both hosts (point weibo.api and qq.graph at {@link #base()}). Sina: /oauth2/authorize,
 * /oauth2/get_token_info, /2/users/show.json, /2/friendships/friends/bilateral.json,
 * /2/statuses/upload.json. QQ: /oauth2.0/authorize, /user/get_simple_userinfo,
 * /relation/get_fanslist, /relation/get_idollist, /t/add_pic_t. Heads: /head/site/uid[/size].
 * The authorize pages sign in as the account chosen by {@link #signInAs}, else the first account of
 * the site, else a new one.
 */
public class ThirdpartyServer {

	public static final String SINA = "sina", QQ = "qq";

	public static class Account {
		public final String site, uid;
		public String name, gender, description = "";
		public final long created = System.currentTimeMillis();
		/** uids this account follows; mutual follows are friends */
		public final LinkedHashSet<String> follows = new LinkedHashSet<String>();

		Account(String site, String uid, String name, String gender) {
			this.site = site;
			this.uid = uid;
			this.name = name;
			this.gender = gender;
		}
	}

	public static class Post {
		public final String site, uid, text;
		public final int picBytes;

		Post(String site, String uid, String text, int picBytes) {
			this.site = site;
			this.uid = uid;
			this.text = text;
			this.picBytes = picBytes;
		}
	}

	static class Token {
		Account a;
		String appkey;
		long created = System.currentTimeMillis() / 1000;
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Map<String, String> signIn = new HashMap<String, String>();
	private final List<Post> posts = new ArrayList<Post>();
	private HttpServer http;

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + getPort();
	}

	/** adds (or replaces) an account; each given uid of the same site becomes a mutual friend */
	public synchronized Account addAccount(String site, String uid, String name, String gender, String... friends) {
		Account a = new Account(site, uid, name, gender);
		accounts.put(site + ":" + uid, a);
		for (String f : friends) {
			a.follows.add(f);
			Account b = accounts.get(site + ":" + f);
			if (b != null)
				b.follows.add(uid);
		}
		return a;
	}

	/** a one-way follow */
	public synchronized void follow(String site, String uid, String target) {
		accounts.get(site + ":" + uid).follows.add(target);
	}

	/** the account the next authorize of the site signs in as */
	public synchronized void signInAs(String site, String uid) {
		signIn.put(site, uid);
	}

	public synchronized List<Post> posts() {
		return new ArrayList<Post>(posts);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object out;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = AppServer.params(ex.getRequestURI().getRawQuery());
			byte[] body = AppServer.readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] pic = null;
			if (ct != null && ct.startsWith("multipart/form-data"))
				pic = multipart(body, ct.substring(ct.indexOf("boundary=") + 9), p);
			else if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				p.putAll(AppServer.params(new String(body, "UTF-8")));
			synchronized (this) {
				// The authorize pages here sign in and redirect at once with the token in the
				// fragment. The real Sina and QQ pages show a login and consent form and check
				// client_id and redirect_uri against the registered app. Here any client_id, even
				// none, is accepted, and a redirect_uri is refused only when it is missing.
				if (path.endsWith("/authorize")) {
					String site = path.startsWith("/oauth2.0/") ? QQ : SINA;
					String to = p.get("redirect_uri");
					if (to == null) {
						code = 400;
						out = "{\"error\":\"redirect_uri_mismatch\"}";
					} else {
						Token t = issue(site, p.get("client_id"));
						ex.getResponseHeaders().set("Location", to + "#access_token=" + token(t) + "&expires_in="
								+ (site == QQ ? "7776000&openid=" : "157679999&remind_in=157679999&uid=") + t.a.uid);
						code = 302;
						out = "";
					}
				} else if (path.startsWith("/head/")) {
					String[] s = path.split("/");
					type = "image/png";
					out = AppServer.portrait(s[2] + s[3], s.length > 4 ? Math.min(200, Integer.parseInt(s[4])) : 100);
				} else {
					// Tokens stay in the map for the server's whole life and are never checked for
					// expiry, although the redirect and get_token_info report one. Real Sina and
					// QQ tokens lapse after their expires_in.
					Token t = tokens.get(p.get("access_token"));
					boolean qq = !path.startsWith("/2/") && !path.startsWith("/oauth2/");
					if (t == null || !t.a.site.equals(qq ? QQ : SINA)) {
						code = qq ? 200 : 400;
						out = qq ? (path.startsWith("/relation/") ? "<root><ret>3</ret><msg>access token check failed</msg></root>"
								: "{\"ret\":100016,\"msg\":\"access token check failed\"}")
								: "{\"error\":\"invalid_access_token\",\"error_code\":21332}";
					} else if (qq) {
						out = qq(path, p, pic, t.a);
					} else {
						out = sina(path, p, pic, t);
						if (out instanceof Object[]) {
							code = 400;
							out = ((Object[]) out)[0];
						}
					}
					if (path.startsWith("/relation/"))
						type = "text/xml; charset=utf-8";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = "{\"error\":\"" + e + "\"}";
		}
		byte[] b = out instanceof String ? ((String) out).getBytes("UTF-8") : (byte[]) out;
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private Token issue(String site, String appkey) {
		String uid = signIn.get(site);
		Account a = uid == null ? null : accounts.get(site + ":" + uid);
		for (Account x : accounts.values())
			if (a == null && x.site.equals(site))
				a = x;
		if (a == null) {
			int n = accounts.size() + 1;
			a = site == SINA ? addAccount(site, String.valueOf(1000000000L + n), "微博用户" + n, "m")
					: addAccount(site, String.format("%032X", 0xA000 + n), "QQ用户" + n, "m");
		}
		Token t = new Token();
		t.a = a;
		t.appkey = appkey;
		return t;
	}

	private String token(Token t) {
		String s = UUID.randomUUID().toString().replace("-", "");
		tokens.put(s, t);
		return s;
	}

	/** Sina answers; an Object[] holds an error body (HTTP 400) */
	private Object sina(String path, Map<String, String> p, byte[] pic, Token t) {
		Gson g = new Gson();
		if (path.equals("/oauth2/get_token_info")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("uid", id(t.a.uid));
			m.put("appkey", t.appkey);
			m.put("scope", "");
			m.put("create_at", t.created);
			m.put("expire_in", t.created + 157679999 - System.currentTimeMillis() / 1000);
			return g.toJson(m);
		}
		if (path.equals("/2/statuses/upload.json")) {
			String text = p.get("status");
			if (pic == null || text == null)
				return new Object[] { "{\"error\":\"miss required parameter (status, pic)\",\"error_code\":10016}" };
			if (repeated(SINA, t.a.uid, text))
				return new Object[] { "{\"error\":\"repeated weibo text!\",\"error_code\":20019,\"request\":\"" + path + "\"}" };
			posts.add(new Post(SINA, t.a.uid, text, pic.length));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", posts.size());
			m.put("text", text);
			m.put("user", user(t.a));
			return g.toJson(m);
		}
		Account a = accounts.get(SINA + ":" + p.get("uid"));
		if (a == null)
			return new Object[] { "{\"error\":\"User does not exists!\",\"error_code\":20003}" };
		if (path.equals("/2/users/show.json"))
			return g.toJson(user(a));
		if (path.equals("/2/friendships/friends/bilateral.json")) {
			List<Account> f = friends(a, true, true);
			int count = toInt(p.get("count"), 50), page = Math.max(1, toInt(p.get("page"), 1));
			List<Object> users = new ArrayList<Object>();
			for (int i = (page - 1) * count; i < f.size() && i < page * count; i++)
				users.add(user(f.get(i)));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("users", users);
			m.put("next_cursor", 0);
			m.put("previous_cursor", 0);
			m.put("total_number", f.size());
			return g.toJson(m);
		}
		return new Object[] { "{\"error\":\"Request Api not found!\",\"error_code\":10014}" };
	}

	private String qq(String path, Map<String, String> p, byte[] pic, Account a) {
		if (path.equals("/user/get_simple_userinfo")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("ret", 0);
			m.put("msg", "");
			m.put("nickname", a.name);
			m.put("gender", a.gender.equals("f") ? "女" : "男");
			m.put("figureurl_qq_1", base() + "/head/qq/" + a.uid + "/40");
			m.put("figureurl_qq_2", base() + "/head/qq/" + a.uid + "/100");
			return new Gson().toJson(m);
		}
		if (path.equals("/t/add_pic_t")) {
			String text = p.get("content");
			if (pic == null || text == null)
				return "{\"ret\":1,\"errcode\":0,\"msg\":\"params error\"}";
			if (repeated(QQ, a.uid, text))
				return "{\"ret\":4,\"errcode\":13,\"msg\":\"repeated\"}";
			posts.add(new Post(QQ, a.uid, text, pic.length));
			return "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + posts.size() + "\",\"time\":"
					+ System.currentTimeMillis() / 1000 + "}}";
		}
		if (path.startsWith("/relation/get_")) {
			// fans: accounts following me; idols: accounts I follow. hasnext 0 = more pages, 1 = last
			List<Account> f = friends(a, path.endsWith("fanslist"), path.endsWith("idollist"));
			int reqnum = toInt(p.get("reqnum"), 30), start = toInt(p.get("startindex"), 0);
			AppServer.Reply r = new AppServer.Reply().add("ret", 0).add("msg", "ok").open("data");
			r.add("hasnext", start + reqnum < f.size() ? 0 : 1);
			for (int i = start; i < f.size() && i < start + reqnum; i++)
				r.open("info").add("openid", f.get(i).uid).add("nick", f.get(i).name)
						.add("head", base() + "/head/qq/" + f.get(i).uid).close("info");
			return r.close("data").toString();
		}
		return "{\"ret\":-1,\"msg\":\"api not found\"}";
	}

	/** accounts of a's site that follow a (fans) and/or that a follows (idols) */
	private List<Account> friends(Account a, boolean fans, boolean idols) {
		List<Account> l = new ArrayList<Account>();
		for (Account b : accounts.values())
			if (b.site.equals(a.site) && b != a && (!fans || b.follows.contains(a.uid)) && (!idols || a.follows.contains(b.uid)))
				l.add(b);
		return l;
	}

	private boolean repeated(String site, String uid, String text) {
		for (Post x : posts)
			if (x.site.equals(site) && x.uid.equals(uid) && x.text.equals(text))
				return true;
		return false;
	}

	private Map<String, Object> user(Account a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id(a.uid));
		m.put("idstr", a.uid);
		m.put("screen_name", a.name);
		m.put("name", a.name);
		m.put("gender", a.gender);
		m.put("description", a.description);
		m.put("profile_image_url", base() + "/head/sina/" + a.uid + "/50");
		m.put("avatar_large", base() + "/head/sina/" + a.uid + "/180");
		m.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(a.created)));
		return m;
	}

	private static Object id(String uid) {
		try {
			return Long.parseLong(uid);
		} catch (NumberFormatException e) {
			return uid;
		}
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	/** puts the text fields of a multipart body into p and returns the file part's bytes (or null) */
	static byte[] multipart(byte[] body, String boundary, Map<String, String> p) throws IOException {
		String s = new String(body, "ISO-8859-1");
		byte[] file = null;
		for (String part : s.split("--" + boundary)) {
			int h = part.indexOf("\r\n\r\n");
			int n = part.indexOf("name=\"");
			if (h < 0 || n < 0 || n > h)
				continue;
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			String v = part.substring(h + 4, part.length() - 2);
			if (part.substring(0, h).contains("filename="))
				file = v.getBytes("ISO-8859-1");
			else
				p.put(name, new String(v.getBytes("ISO-8859-1"), "UTF-8"));
		}
		return file;
	}
}
