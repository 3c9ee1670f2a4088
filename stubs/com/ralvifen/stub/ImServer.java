// Stand-in for the IM TCP server, for tests and the start command: login 1141/1142, keep-alive, chat relay with send/deliver reports, on 127.0.0.1.
package com.ralvifen.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.ralvifen.stub.AppState.User;

/**
 * Frames are [int L][int type][body], L = 4 + body length, big-endian; a 4-byte body is a
 * keep-alive, any other body the XML of one message (root/ClassName class="fqcn"/fields). Messages
 * for users not connected wait until they log in (and are offered to fn 2025 as pushes).
 */
public class ImServer {

	public static final String PKG = "com.torvevel.business.im.server.message.concrete.";

	/** one message as XML fields; lists (toList, friendList, ...) as lists of item fields */
	public static class Msg {
		/** the connection's user ("" before login) for received ones, the addressee for sent ones */
		public String user;
		public int cmd;
		public String cls, xml;
		public final Map<String, String> f = new LinkedHashMap<String, String>();
		public final Map<String, List<Map<String, String>>> lists = new HashMap<String, List<Map<String, String>>>();

		public String get(String k) {
			return f.get(k);
		}

		/** a Base64 field decoded as UTF-8 text */
		public String text(String k) {
			return f.get(k) == null ? null : new String(Base64.getDecoder().decode(f.get(k)), StandardCharsets.UTF_8);
		}

		public List<Map<String, String>> list(String k) {
			List<Map<String, String>> l = lists.get(k);
			return l == null ? new ArrayList<Map<String, String>>() : l;
		}

		public String toString() {
			return user + " " + cls + f;
		}
	}

	private final AppServer app;
	private ServerSocket server;
	private final Map<String, Conn> online = new ConcurrentHashMap<String, Conn>();
	private final List<Conn> conns = new ArrayList<Conn>();
	private final Map<String, List<String>> waiting = new HashMap<String, List<String>>();
	private final List<Msg> received = new ArrayList<Msg>(), sent = new ArrayList<Msg>();

	/** app gives users (login check, nicknames) and file URLs; may be null */
	public ImServer(AppServer app) {
		this.app = app;
	}

	public void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true)
					new Conn(server.accept()).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}, "stub-im");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		List<Conn> l;
		synchronized (conns) {
			l = new ArrayList<Conn>(conns);
		}
		for (Conn c : l)
			c.close();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** messages received from clients so far, keep-alives left out */
	public List<Msg> received() {
		synchronized (received) {
			return new ArrayList<Msg>(received);
		}
	}

	/** messages sent (or queued) to clients so far */
	public List<Msg> sent() {
		synchronized (sent) {
			return new ArrayList<Msg>(sent);
		}
	}

	/** waits up to ms for a received message with this command id (the first one) */
	public Msg waitFor(int cmd, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			for (Msg m : received())
				if (m.cmd == cmd)
					return m;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	public boolean isOnline(String uid) {
		return online.containsKey(uid);
	}

	/** closes the connection of user uid from the server side, as when the network drops it */
	public void drop(String uid) {
		Conn c = online.get(uid);
		if (c != null)
			c.close();
	}

	/** delivers a text message from user from to user to, as if from's client had sent it */
	public void sendText(String from, String to, String text) {
		Map<String, String> f = chatFields(1601, "s" + System.nanoTime(), from, b64(name(from)), "0", "", "", to);
		f.put("content", b64(text));
		deliver(to, xml("TextNotificationMessage", f, null, null), from, text);
	}

	/** delivers a picture (1603: fileName, fileSize, fileContent), voice (1604: the same and fileTime) or location (1606: latitude, longitude) of user from to user to, as if from's client had sent it */
	public void sendMedia(String from, String to, int cmd, Map<String, String> extra) {
		String id = "s" + System.nanoTime();
		Map<String, String> f = chatFields(cmd, id, from, b64(name(from)), "0", "", "", to);
		f.putAll(extra);
		if (cmd == 1603)
			f.put("fileUrl", b64(app.putFile("chat_" + id + ".png", Base64.getDecoder().decode(f.get("fileContent")))));
		deliver(to, xml(cmd == 1603 ? "PictureNotificationMessage" : cmd == 1604 ? "AudioNotificationMessage"
				: "LocationNotificationMessage", f, null, null), from, cmd == 1603 ? "[图片]" : cmd == 1604 ? "[语音]" : "[位置]");
	}

	/** delivers a text of user from to the other members of group gid, as if from's client had sent it */
	public void sendGroupText(String from, String gid, String groupName, String text) {
		String id = "s" + System.nanoTime();
		for (String to : app.state.members(gid))
			if (!to.equals(from)) {
				Map<String, String> f = chatFields(1601, id, from, b64(name(from)), "1", gid, b64(groupName), to);
				f.put("content", b64(text));
				deliver(to, xml("TextNotificationMessage", f, null, null), from, text);
			}
	}

	/** relays a delivery (1642) or read (1643) report for messageId from user from to user to, as if from's client had sent it */
	public void report(int cmd, String from, String to, String messageId) {
		Map<String, String> f = fields(cmd, messageId);
		f.put("fromId", from);
		f.put("status", "1");
		f.put("toId", to);
		deliver(to, xml(cmd == 1642 ? "DeliverReportNotificationMessage" : "ReceiveReportNotificationMessage", f, null, null), null, null);
	}

	class Conn extends Thread {
		final Socket s;
		final DataOutputStream out;
		String uid = "";

		Conn(Socket s) throws IOException {
			super("stub-im-conn");
			setDaemon(true);
			this.s = s;
			out = new DataOutputStream(s.getOutputStream());
			synchronized (conns) {
				conns.add(this);
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					int len = in.readInt();
					if (len < 4)
						break;
					in.readInt();
					byte[] b = new byte[len - 4];
					in.readFully(b);
					if (b.length == 4)
						frame(1, new byte[] { 0, 0, 7, 120 });// 1912
					else
						handle(this, parse(new String(b, StandardCharsets.UTF_8), uid));
				}
			} catch (Exception e) {
				// connection ended
			} finally {
				close();
			}
		}

		synchronized void frame(int type, byte[] b) throws IOException {
			out.writeInt(b.length + 4);
			out.writeInt(type);
			out.write(b);
			out.flush();
		}

		void close() {
			online.remove(uid, this);
			synchronized (conns) {
				conns.remove(this);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	void handle(Conn c, Msg m) throws IOException {
		synchronized (received) {
			received.add(m);
		}
		switch (m.cmd) {
		case 1141: login(c, m); break;
		case 1143: c.close(); break;
		case 1244: friendStatus(c, m); break;
		case 1301: case 1303: case 1304: case 1306: chat(c, m); break;
		case 1501: case 1502: typing(c, m); break;
		case 1615: case 1616: case 1617: case 1618: case 1619: friendNotice(c, m); break;
		case 1642: case 1643: deliver(m.get("toId"), m.xml, null, null); break;
		default: // 1151/1153 foreground/background, 1990 receipts, 1902: recorded only
		}
	}

	/** 1141 -> 1142; a user unknown to the app server gets code 2001 */
	void login(Conn c, Msg m) throws IOException {
		String uid = m.get("fromId");
		boolean ok = app == null || app.state.user(uid) != null;
		Map<String, String> f = fields(1142, m.get("messageId"));
		f.put("status", ok ? "1" : "0");
		f.put("statusCode", ok ? "0" : "2001");
		f.put("statusText", b64(ok ? "登录成功" : "帐号不存在，请重新登录"));
		f.put("toId", uid);
		f.put("toType", "1");
		send(c, xml("LoginResponseMessage", f, null, null));
		if (!ok)
			return;
		c.uid = uid;
		Conn old = online.put(uid, c);
		if (old != null && old != c)
			old.close();
		List<String> l;
		synchronized (waiting) {
			l = waiting.remove(uid);
		}
		if (l != null)
			for (String x : l)
				send(c, x);
	}

	/** 1244 -> 1274 with the online state of each friend asked for */
	void friendStatus(Conn c, Msg m) throws IOException {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> i : m.list("friendList")) {
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("friendId", i.get("friendId"));
			r.put("status", isOnline(i.get("friendId")) ? "1" : "0");
			l.add(r);
		}
		Map<String, String> f = fields(1274, m.get("messageId"));
		f.put("status", "1");
		f.put("toId", c.uid);
		f.put("toType", "1");
		send(c, xml("FriendOnlineOfflineStatusResponseMessage", f, "friendList", l));
	}

	/** 1301/1303/1304/1306: 1641 to the sender, 1601/1603/1604/1606 to each addressee (group: its members) */
	void chat(Conn c, Msg m) throws IOException {
		String from = c.uid, id = m.get("messageId");
		Map<String, String> r = fields(1641, id);
		r.put("status", "1");
		r.put("toId", from);
		r.put("toType", "1");
		send(c, xml("SendReportNotificationMessage", r, null, null));
		String nick = m.get("fromNickname") != null ? m.get("fromNickname") : b64(name(from));
		String cls = m.cmd == 1301 ? "TextNotificationMessage" : m.cmd == 1303 ? "PictureNotificationMessage"
				: m.cmd == 1304 ? "AudioNotificationMessage" : "LocationNotificationMessage";
		String push = m.cmd == 1301 ? m.text("content") : m.cmd == 1303 ? "[图片]" : m.cmd == 1304 ? "[语音]" : "[位置]";
		String url = null;
		if (m.cmd == 1303 && app != null && m.get("fileContent") != null)
			url = app.putFile("chat_" + id.replaceAll("\\W", "") + ".png", Base64.getDecoder().decode(m.get("fileContent")));
		List<String> tos = new ArrayList<String>();
		if ("1".equals(m.get("groupType")) && app != null) {
			for (String u : app.state.members(m.get("groupId")))
				if (!u.equals(from))
					tos.add(u);
		} else
			for (Map<String, String> to : m.list("toList"))
				tos.add(to.get("toId"));
		for (String peer : tos) {
			Map<String, String> f = chatFields(m.cmd + 300, id, from, nick, m.get("groupType"),
					m.get("groupId"), m.get("groupName"), peer);
			for (String k : new String[] { "fromMobile", "content", "latitude", "longitude", "fileName",
					"fileContent", "fileSize", "fileTime" })
				if (m.get(k) != null)
					f.put(k, m.get(k));
			if (url != null)
				f.put("fileUrl", b64(url));
			if (m.cmd == 1301 && !f.containsKey("content"))
				f.put("content", "");
			deliver(peer, xml(cls, f, null, null), from, push);
			if (m.cmd == 1306)
				send(c, xml(cls, f, null, null));// the sender fetches the map picture too
		}
	}

	/** 1501/1502 -> 1651/1652 to each addressee */
	void typing(Conn c, Msg m) {
		List<Map<String, String>> l = m.list("toList");
		for (Map<String, String> to : l) {
			Map<String, String> f = fields(m.cmd + 150, m.get("messageId"));
			f.put("fromId", c.uid);
			f.put("toId", to.get("toId"));
			deliver(to.get("toId"), xml(m.cmd == 1501 ? "StartTypingNotificationMessage"
					: "StopTypingNotificationMessage", f, null, null), null, null);
		}
	}

	/** 1615..1619 relayed to toId with the server's times */
	void friendNotice(Conn c, Msg m) {
		Map<String, String> f = new LinkedHashMap<String, String>(m.f);
		f.putAll(chatFields(m.cmd, m.get("messageId"), c.uid, m.get("fromNickname") != null
				? m.get("fromNickname") : b64(name(c.uid)), m.get("groupType"), m.get("groupId"),
				m.get("groupName"), m.get("toId")));
		deliver(m.get("toId"), xml(m.cls, f, null, null), null, null);
	}

	Map<String, String> fields(int cmd, String messageId) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("commandId", String.valueOf(cmd));
		f.put("messageId", messageId == null ? "" : messageId);
		return f;
	}

	/** the fields every chat notification carries (fromNickname and groupName always present) */
	Map<String, String> chatFields(int cmd, String id, String from, String nick, String groupType,
			String groupId, String groupName, String to) {
		Map<String, String> f = fields(cmd, id);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		f.put("fromId", from);
		f.put("fromNickname", nick == null ? "" : nick);
		f.put("groupType", groupType == null || groupType.isEmpty() ? "0" : groupType);
		f.put("groupId", groupId == null ? "" : groupId);
		f.put("groupName", groupName == null ? "" : groupName);
		f.put("toId", to);
		f.put("toType", "1");
		f.put("timeStamp", now);
		f.put("serverTimeStamp", now);
		return f;
	}

	/** sends to a connected user, else keeps it for the next login (and as a push when text given) */
	void deliver(String to, String xml, String from, String pushText) {
		Conn c = to == null ? null : online.get(to);
		try {
			if (c != null) {
				send(c, xml);
				return;
			}
		} catch (IOException e) {
			c.close();
		}
		if (to == null)
			return;
		synchronized (waiting) {
			List<String> l = waiting.get(to);
			if (l == null)
				waiting.put(to, l = new ArrayList<String>());
			l.add(xml);
		}
		if (pushText != null && app != null)
			app.state.addPush(to, from, name(from), pushText);
		log(to, xml);
	}

	void send(Conn c, String xml) throws IOException {
		c.frame(0, xml.getBytes(StandardCharsets.UTF_8));
		log(c.uid, xml);
	}

	void log(String to, String xml) {
		try {
			Msg m = parse(xml, to);
			synchronized (sent) {
				sent.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String name(String uid) {
		User u = app == null ? null : app.state.user(uid);
		return u == null ? "" : u.name;
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** the XML the client's Xml2Object reads: no whitespace between elements */
	static String xml(String cls, Map<String, String> f, String listName, List<Map<String, String>> items) {
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8' ?><root><");
		sb.append(cls).append(" class=\"").append(PKG).append(cls).append("\">");
		for (Map.Entry<String, String> e : f.entrySet())
			sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
		if (listName != null && !items.isEmpty()) {
			sb.append('<').append(listName).append(" class=\"java.util.ArrayList\">");
			for (Map<String, String> i : items) {
				sb.append("<ArrayItem class=\"").append(PKG).append("ArrayItem\">");
				for (Map.Entry<String, String> e : i.entrySet())
					sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
				sb.append("</ArrayItem>");
			}
			sb.append("</").append(listName).append('>');
		}
		return sb.append("</").append(cls).append("></root>").toString();
	}

	static Msg parse(String xml, String user) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getDocumentElement();
		Msg m = new Msg();
		m.user = user;
		m.xml = xml;
		Element e = first(root);
		m.cls = e.getTagName();
		for (Element c = first(e); c != null; c = next(c)) {
			if (c.hasAttribute("class")) {
				List<Map<String, String>> l = new ArrayList<Map<String, String>>();
				for (Element i = first(c); i != null; i = next(i)) {
					Map<String, String> im = new LinkedHashMap<String, String>();
					for (Element v = first(i); v != null; v = next(v))
						im.put(v.getTagName(), v.getTextContent());
					l.add(im);
				}
				m.lists.put(c.getTagName(), l);
			} else
				m.f.put(c.getTagName(), c.getTextContent());
		}
		m.cmd = AppServer.toInt(m.get("commandId"));
		return m;
	}

	static Element first(Node n) {
		NodeList l = n.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
			if (l.item(i) instanceof Element)
				return (Element) l.item(i);
		return null;
	}

	static Element next(Node n) {
		for (Node s = n.getNextSibling(); s != null; s = s.getNextSibling())
			if (s instanceof Element)
				return (Element) s;
		return null;
	}
}
