// Stand-in for the live room's functions (gifts and balance, songs, adventure, room and star ranks, sofa seats, parking, notice, help pages): LiveServer and RoomServer call it for what they do not handle.
package com.galmeto.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Room state beside LiveServer's users and RoomServer's sockets: the gift catalogue, every gift
 * given (ranks are sums of them over a time window), notices, seats and parking places per room.
 * The balance is LiveServer.User.money: what is bought lowers it, too little is answered with
 * ErrTag 20020111. Prices of songs and adventures go by the anchor's level, as the app shows them.
 * Everything runs under LiveServer's lock, which RoomServer takes after its own.
 */
public class RoomFunctions {

	static final long DAY = 24L * 3600 * 1000;
	static final int SEATS = 4, PARKS = 4, SOFA_PRICE = 100, PARK_PRICE = 500, PARK_STEP = 100;
	/** gift id, name, unit, send price, the receiver's share, catalogue id, catalogue name, belong */
	static final Object[][] GIFTS = { { 1, "玫瑰", "朵", 100, 50, 0, "普通", 0 }, { 2, "棒棒糖", "个", 500, 250, 0, "普通", 0 },
			{ 3, "跑车", "辆", 10000, 5000, 10, "豪华", 0 }, { 4, "烟花", "束", 5000, 2500, 44, "特效", 0 },
			{ 5, "贵族之心", "颗", 1000, 500, 5, "VIP", 2 } };
	static final String[][] SONGS = { { "101", "月亮代表我的心", "邓丽君" }, { "102", "童话", "光良" }, { "103", "小幸运", "田馥甄" } };
	static final String[][] ADVENTURES = { { "201", "真心话" }, { "202", "唱一首歌" }, { "203", "跳一支舞" } };

	/** one gift given */
	static class Given {
		int giftId, count, from, to, roomId;
		long time;
	}

	private final LiveServer live;
	private final List<Given> given = new ArrayList<>();
	private final Map<Integer, String> notices = new HashMap<>();
	/** room -> seat -> {userId, sofas} */
	private final Map<Integer, int[][]> seats = new HashMap<>();
	/** room -> place -> {userId, price} */
	private final Map<Integer, int[][]> parks = new HashMap<>();
	private boolean giftFiles;

	public RoomFunctions(LiveServer live) {
		this.live = live;
	}

	/** a gift given some time ago, for ranks */
	public void give(int roomId, int from, int to, int giftId, int count, long time) {
		synchronized (live) {
			add(roomId, from, to, giftId, count, time);
		}
	}

	private void add(int roomId, int from, int to, int giftId, int count, long time) {
		Given g = new Given();
		g.roomId = roomId;
		g.from = from;
		g.to = to;
		g.giftId = giftId;
		g.count = count;
		g.time = time;
		given.add(g);
	}

	public String notice(int roomId) {
		synchronized (live) {
			return notices.get(roomId);
		}
	}

	/** what a newcomer to the room is sent: the notice, the seats and the parking */
	public List<JsonObject> enterMessages(int roomId) {
		synchronized (live) {
			List<JsonObject> l = new ArrayList<>();
			if (notices.containsKey(roomId))
				l.add(noticeMessage(roomId));
			l.add(seatList(roomId));
			l.add(parkList(roomId));
			return l;
		}
	}

	/**
	 * A room socket message; the answers for the sender come back, what the room or the anchor
	 * sees goes out through the server. Tags not handled here give an empty list.
	 */
	public List<JsonObject> onMessage(RoomServer server, int roomId, LiveServer.User me, JsonObject req) {
		synchronized (live) {
			return handle(server, roomId, me, req);
		}
	}

	private List<JsonObject> handle(RoomServer server, int roomId, LiveServer.User me, JsonObject req) {
		int tag = req.get("MsgTag").getAsInt();
		List<JsonObject> out = new ArrayList<>();
		LiveServer.User owner = live.user(roomId);
		switch (tag) {
		case 10010207: { // the gift list, always whole
			giftFiles();
			String base = live.base() + "/file/";
			JsonObject urls = new JsonObject();
			for (String[] k : new String[][] { { "androidIcon", "gift_", ".png" }, { "androidSmallIcon", "gift_", ".png" },
					{ "androidGif", "giftgif_", ".gif" }, { "androidZip", "giftzip_", ".zip" } }) {
				urls.addProperty(k[0] + "_preURL", base + k[1]);
				urls.addProperty(k[0] + "_sufURL", k[2]);
			}
			JsonArray list = new JsonArray();
			for (Object[] g : GIFTS) {
				JsonObject j = new JsonObject();
				j.addProperty("giftId", (Integer) g[0]);
				j.addProperty("giftName", (String) g[1]);
				j.addProperty("unit", (String) g[2]);
				j.addProperty("sendPrice", (Integer) g[3]);
				j.addProperty("catalogId", (Integer) g[5]);
				j.addProperty("catalogName", (String) g[6]);
				j.addProperty("belong", (Integer) g[7]);
				list.add(j);
			}
			JsonObject o = tag(tag);
			o.addProperty("giftListResourceURL", urls.toString());
			o.addProperty("giftVersion", 1);
			o.addProperty("giftList", list.toString());
			out.add(o);
			break;
		}
		case 10010208: { // send a gift: the room sees it, the sender gets the new balance
			Object[] g = gift(req.get("giftId").getAsInt());
			int count = req.get("giftCount").getAsInt();
			LiveServer.User to = live.user(req.get("dUserId").getAsInt());
			int err = me == null ? 20020102 : g == null ? 20020115 : to == null || to.id != roomId && !server.memberIds(roomId).contains(to.id) ? 20020114
					: to == me ? 20020118 : me.money < (long) (Integer) g[3] * count ? 20020111 : 0;
			if (err != 0) {
				out.add(error(tag, err));
				break;
			}
			me.money -= (long) (Integer) g[3] * count;
			to.money += (long) (Integer) g[4] * count;
			add(roomId, me.id, to.id, (Integer) g[0], count, System.currentTimeMillis());
			JsonObject o = tag(tag);
			o.addProperty("sUserId", me.id);
			o.addProperty("sNickname", me.nickname);
			o.addProperty("dUserId", to.id);
			o.addProperty("dNickname", to.nickname);
			o.addProperty("giftId", (Integer) g[0]);
			o.addProperty("giftName", (String) g[1]);
			o.addProperty("unit", (String) g[2]);
			o.addProperty("sendPrice", (Integer) g[3]);
			o.addProperty("rsvPrice", (Integer) g[4]);
			o.addProperty("giftCount", count);
			o.addProperty("roomId", roomId);
			server.send(roomId, 0, o);
			out.add(leftMoney(me));
			// a big gift flies over the room
			if ((Integer) g[3] * count >= 10000)
				server.send(roomId, 0, fly(me, to, g, count));
			break;
		}
		case 10010213: { // take a sofa seat with more sofas than its holder
			int i = req.get("seatIndex").getAsInt(), count = req.get("count").getAsInt();
			int[][] s = seats(roomId);
			int err = me == null ? 20020102 : i < 0 || i >= SEATS || count <= s[i][1] ? 20020109 : me.money < (long) count * SOFA_PRICE ? 20020111 : 0;
			if (err != 0) {
				out.add(error(tag, err));
				break;
			}
			me.money -= (long) count * SOFA_PRICE;
			s[i] = new int[] { me.id, count };
			server.send(roomId, 0, seatList(roomId));
			out.add(leftMoney(me));
			break;
		}
		case 10010227: { // park: a free place at the base price, a taken one for a step more
			int i = req.get("position").getAsInt(), price = req.get("price").getAsInt();
			int[][] p = parks(roomId);
			if (i >= 0 && i < PARKS && p[i][0] == 0)
				price = Math.max(price, PARK_PRICE);
			int err = me == null ? 20020102 : i < 0 || i >= PARKS || p[i][0] != 0 && price < p[i][1] + PARK_STEP ? 20020109
					: me.money < price ? 20020111 : 0;
			if (err != 0) {
				out.add(error(tag, err));
				break;
			}
			me.money -= price;
			p[i] = new int[] { me.id, price };
			server.send(roomId, 0, parkList(roomId));
			out.add(leftMoney(me));
			break;
		}
		case 10010229: // the anchor's notice, to everyone
			if (me == null || me.id != roomId) {
				out.add(error(tag, 20020109));
				break;
			}
			notices.put(roomId, req.get("noticeContent").getAsString());
			server.send(roomId, 0, noticeMessage(roomId));
			break;
		case 10010216: { // the anchor's songs
			JsonArray list = new JsonArray();
			for (String[] s : SONGS) {
				JsonObject j = new JsonObject();
				j.addProperty("songId", s[0]);
				j.addProperty("songName", s[1]);
				j.addProperty("singer", s[2]);
				j.addProperty("price", songPrice(owner));
				list.add(j);
			}
			JsonObject o = tag(tag);
			o.addProperty("songList", list.toString());
			out.add(o);
			break;
		}
		case 10010219: { // order a song: the deduction back, the room sees the order
			String[] song = find(SONGS, req.get("songId").getAsString());
			if (me == null) {
				out.add(error(tag, 20020102));
			} else if (song == null) {
				out.add(tag(10010220));
			} else {
				JsonObject o = tag(tag);
				long price = songPrice(owner);
				o.addProperty("deduction", me.id == roomId || me.money < price ? 0 : price);
				if (o.get("deduction").getAsLong() > 0) {
					me.money -= price;
					server.send(roomId, 0, system(me.nickname + " 点了歌曲《" + song[1] + "》"));
				}
				out.add(o);
			}
			break;
		}
		case 10010243: { // adventures
			JsonArray list = new JsonArray();
			for (String[] a : ADVENTURES) {
				JsonObject j = new JsonObject();
				j.addProperty("a", a[0]);
				j.addProperty("b", a[1]);
				list.add(j);
			}
			JsonObject o = tag(tag);
			o.addProperty("a", list.toString());
			out.add(o);
			break;
		}
		case 10010244: { // an adventure for the anchor
			String[] a = find(ADVENTURES, req.get("a").getAsString());
			long price = owner.actorLevel <= 6 ? 10000 : owner.actorLevel <= 11 ? 15000 : 20000;
			if (a == null) {
				out.add(tag(10010245));
			} else if (me == null || me.id == roomId || me.money < price) {
				out.add(error(tag, me == null ? 20020102 : me.id == roomId ? 20020118 : 20020111));
			} else {
				me.money -= price;
				server.send(roomId, 0, system(me.nickname + " 向主播发起了疯狂冒险：" + a[1]));
				out.add(leftMoney(me));
			}
			break;
		}
		case 10010233: { // today's fans of the room
			JsonArray list = new JsonArray();
			for (Map.Entry<Integer, Long> e : fans(roomId, DAY).entrySet()) {
				LiveServer.User u = live.user(e.getKey());
				JsonObject info = new JsonObject();
				info.addProperty("nickname", u.nickname);
				info.addProperty("portrait_path_128", u.portrait);
				info.addProperty("richLevel", u.richLevel);
				info.addProperty("gender", u.gender);
				JsonObject j = new JsonObject();
				j.addProperty("userId", u.id);
				j.addProperty("luckyId", u.luckyId);
				j.addProperty("totalConsume", e.getValue());
				j.addProperty("userInfo", info.toString());
				list.add(j);
			}
			JsonObject o = tag(tag);
			o.addProperty("fansList", list.toString());
			out.add(o);
			break;
		}
		}
		return out;
	}

	/** the live API (LiveServer calls it under its lock): 10005025, the anchor's gifts of the week with the anchor's place among all receivers */
	public String api(int tag, JsonObject req, JsonObject o) {
		if (tag != 10005025)
			return null;
		int userId = req.get("userId").getAsInt();
		JsonArray list = new JsonArray();
		for (Object[] g : GIFTS) {
			long[] w = week(g, userId);
			if (w == null)
				continue;
			JsonObject j = new JsonObject();
			j.addProperty("giftName", (String) g[1]);
			j.addProperty("total", w[0]);
			j.addProperty("ranking", w[1]);
			j.addProperty("needMore", w[1] > 1 ? w[2] - w[0] + 1 : 0);
			j.addProperty("androidIcon", live.base() + "/file/gift_" + g[0] + ".png");
			list.add(j);
		}
		o.add("userGiftRankingList", list);
		return "0";
	}

	/** the anchor's medals, as the owner info carries them: the gifts of which he got the most this week */
	public JsonArray medals(int userId) {
		synchronized (live) {
			giftFiles();
			JsonArray list = new JsonArray();
			for (Object[] g : GIFTS) {
				long[] w = week(g, userId);
				if (w == null || w[1] != 1)
					continue;
				JsonObject gift = new JsonObject(), content = new JsonObject(), j = new JsonObject();
				gift.addProperty("androidIcon", live.base() + "/file/gift_" + g[0] + ".png");
				content.addProperty("gift", gift.toString());
				j.addProperty("content", content.toString());
				list.add(j);
			}
			return list;
		}
	}

	/** {received, ranking, the most any receiver got} of a gift this week, null if the user got none */
	private long[] week(Object[] g, int userId) {
		long since = System.currentTimeMillis() - 7 * DAY;
		Map<Integer, Long> totals = new HashMap<>();
		for (Given x : given)
			if (x.giftId == (Integer) g[0] && x.time >= since)
				totals.merge(x.to, (long) x.count, Long::sum);
		if (!totals.containsKey(userId))
			return null;
		long mine = totals.get(userId), top = 0, ranking = 1;
		for (long t : totals.values()) {
			top = Math.max(top, t);
			if (t > mine)
				ranking++;
		}
		return new long[] { mine, ranking, top };
	}

	/** LiveServer's /CDN/output/I/10003013/P/platform-2_userId-U_slotType-T_count-N: the room's fans of the week (1), month (2) or all time (3) */
	public byte[] cdn(String path) {
		if (!path.contains("/I/10003013/"))
			return null;
		int roomId = number(path, "userId-"), slot = number(path, "slotType-"), count = number(path, "count-");
		JsonArray list = new JsonArray();
		for (Map.Entry<Integer, Long> e : fans(roomId, slot == 1 ? 7 * DAY : slot == 2 ? 30 * DAY : Long.MAX_VALUE / 2).entrySet()) {
			if (list.size() == count)
				break;
			LiveServer.User u = live.user(e.getKey());
			JsonObject j = new JsonObject();
			j.addProperty("userId", u.id);
			j.addProperty("luckyId", u.luckyId);
			j.addProperty("nickname", u.nickname);
			j.addProperty("portrait_path_128", u.portrait);
			j.addProperty("richLevel", u.richLevel);
			j.addProperty("gender", u.gender);
			j.addProperty("contribution", e.getValue());
			list.add(j);
		}
		JsonObject o = new JsonObject();
		o.addProperty("TagCode", "0");
		o.add("roomList", list);
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** the help pages (/m/help/...), the ticket page (/Extra/ticket); a room link is /m/?roomid=N */
	public byte[] page(String path) {
		String body;
		if (path.equals("/m/help/serviceAndroid.html")) {
			StringBuilder links = new StringBuilder();
			for (int id = 10001; live.user(id) != null; id++)
				if (live.user(id).live)
					links.append("<p><a href=\"").append(live.base()).append("/m/?roomid=").append(id).append("\">")
							.append(live.user(id).nickname).append("</a></p>");
			body = "<h3>客服中心</h3><p>遇到问题请联系客服。</p>" + links;
		} else if (path.equals("/m/help/novice_android.html")) {
			body = "<h3>新手帮助</h3><p>点礼物按钮送礼，点视频区看主播信息。</p>";
		} else if (path.startsWith("/Extra/ticket")) {
			body = "<h3>签约门票</h3><p>为主播投上一票。</p>";
		} else {
			return null;
		}
		return ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** sender -> what they gave in the room within the window, the most first */
	private Map<Integer, Long> fans(int roomId, long window) {
		long since = System.currentTimeMillis() - window;
		Map<Integer, Long> sums = new HashMap<>();
		for (Given g : given)
			if (g.roomId == roomId && g.time >= since)
				sums.merge(g.from, (long) (Integer) gift(g.giftId)[3] * g.count, Long::sum);
		List<Map.Entry<Integer, Long>> l = new ArrayList<>(sums.entrySet());
		l.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		Map<Integer, Long> sorted = new LinkedHashMap<>();
		for (Map.Entry<Integer, Long> e : l)
			sorted.put(e.getKey(), e.getValue());
		return sorted;
	}

	/** the gift pictures: a coloured square each, the animations a zip of two frames */
	private void giftFiles() {
		if (giftFiles)
			return;
		giftFiles = true;
		live.putFile("car.png", LiveServer.png(40, 24, 0x606060));
		for (Object[] g : GIFTS) {
			int id = (Integer) g[0], rgb = 0x204080 + id * 0x2F1B37 % 0xDFDFDF;
			live.putFile("gift_" + id + ".png", LiveServer.png(32, 32, rgb));
			live.putFile("giftgif_" + id + ".gif", LiveServer.png(96, 96, rgb));
			try {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try (ZipOutputStream z = new ZipOutputStream(b)) {
					for (int f = 0; f < 2; f++) {
						z.putNextEntry(new ZipEntry(f + ".png"));
						z.write(LiveServer.png(96, 96, f == 0 ? rgb : 0xFFFFFF - rgb));
					}
				}
				live.putFile("giftzip_" + id + ".zip", b.toByteArray());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static Object[] gift(int id) {
		for (Object[] g : GIFTS)
			if ((Integer) g[0] == id)
				return g;
		return null;
	}

	private static String[] find(String[][] list, String id) {
		for (String[] s : list)
			if (s[0].equals(id))
				return s;
		return null;
	}

	private static long songPrice(LiveServer.User owner) {
		return owner.actorLevel <= 6 ? 5000 : owner.actorLevel <= 11 ? 10000 : 15000;
	}

	private int[][] seats(int roomId) {
		return seats.computeIfAbsent(roomId, k -> new int[SEATS][2]);
	}

	private int[][] parks(int roomId) {
		return parks.computeIfAbsent(roomId, k -> new int[PARKS][2]);
	}

	private JsonObject seatList(int roomId) {
		JsonArray list = new JsonArray();
		for (int[] s : seats(roomId)) {
			JsonObject j = new JsonObject();
			if (s[0] != 0) {
				LiveServer.User u = live.user(s[0]);
				JsonObject info = new JsonObject();
				info.addProperty("userId", u.id);
				info.addProperty("nickname", u.nickname);
				info.addProperty("portrait_path_128", u.portrait);
				info.addProperty("gender", u.gender);
				j.addProperty("userInfo", info.toString());
			}
			j.addProperty("count", s[1]);
			j.addProperty("price", (long) s[1] * SOFA_PRICE);
			list.add(j);
		}
		JsonObject o = tag(10010213);
		o.addProperty("seatList", list.toString());
		return o;
	}

	private JsonObject parkList(int roomId) {
		giftFiles();
		JsonArray list = new JsonArray();
		for (int[] p : parks(roomId)) {
			JsonObject j = new JsonObject();
			j.addProperty("state", p[0] == 0 ? 0 : 1);
			if (p[0] != 0) {
				LiveServer.User u = live.user(p[0]);
				j.addProperty("userId", u.id);
				j.addProperty("nickname", u.nickname);
				j.addProperty("parkPrice", p[1]);
				j.addProperty("priceIncrement", PARK_STEP);
				j.addProperty("carName", "座驾");
				j.addProperty("carPhotoUrl", live.base() + "/file/car.png");
				j.addProperty("carIconUrl", live.base() + "/file/car.png");
			}
			list.add(j);
		}
		JsonObject o = tag(10010227);
		o.addProperty("ParkList", list.toString());
		return o;
	}

	private JsonObject noticeMessage(int roomId) {
		JsonObject o = tag(10010229);
		o.addProperty("noticeContent", notices.get(roomId));
		o.addProperty("noticeTime", String.valueOf(System.currentTimeMillis()));
		return o;
	}

	/** the marquee line of a big gift (10010214) */
	private JsonObject fly(LiveServer.User from, LiveServer.User to, Object[] g, int count) {
		JsonObject s = new JsonObject(), d = new JsonObject(), gift = new JsonObject(), item = new JsonObject();
		s.addProperty("nickname", from.nickname);
		s.add("propList", new JsonArray());
		d.addProperty("nickname", to.nickname);
		gift.addProperty("giftName", (String) g[1]);
		gift.addProperty("unit", (String) g[2]);
		gift.addProperty("androidSmallIcon", live.base() + "/file/gift_" + g[0] + ".png");
		item.addProperty("type", 1);
		item.addProperty("time", System.currentTimeMillis());
		item.addProperty("count", count);
		item.addProperty("valueType", 1);
		item.addProperty("totalMoney", (long) (Integer) g[3] * count);
		item.addProperty("sUser", s.toString());
		item.addProperty("dUser", d.toString());
		item.addProperty("gift", gift.toString());
		JsonArray l = new JsonArray();
		l.add(item);
		JsonObject o = tag(10010214);
		o.addProperty("MsgList", l.toString());
		return o;
	}

	private static JsonObject leftMoney(LiveServer.User u) {
		JsonObject o = tag(10010215);
		o.addProperty("leftMoney", u.money);
		return o;
	}

	/** a system line for the room (10010211) */
	private static JsonObject system(String content) {
		JsonObject o = tag(10010211);
		o.addProperty("content", content);
		return o;
	}

	private static JsonObject error(int tag, int code) {
		JsonObject o = tag(tag);
		o.addProperty("ErrTag", code);
		return o;
	}

	private static JsonObject tag(int tag) {
		JsonObject o = new JsonObject();
		o.addProperty("MsgTag", tag);
		return o;
	}

	private static int number(String path, String key) {
		Matcher m = Pattern.compile(key + "(\\d+)").matcher(path);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}
}
