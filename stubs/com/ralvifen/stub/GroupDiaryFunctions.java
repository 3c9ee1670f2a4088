// Part of the app-server stand-in, for tests and the start command: diaries (25xx), groups and their events (24xx), and the forum pages.
package com.ralvifen.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.ralvifen.stub.AppServer.Reply;
import com.ralvifen.stub.AppState.User;

/**
 * The diary, group and forum functions of {@link AppServer}, each computed from the request, the
 * users of AppServer.state and the records kept here (one {@link Store} per server state). Group
 * members live in AppState.groups (owner first), which ImServer fans group chat out by; group
 * notices (16xx) go to the users concerned through ImServer when it runs beside this server.
 */
public class GroupDiaryFunctions {

	public static class Diary {
		public String id, uid, text, photoId = "", url = "";
		public double lat, lng;
		public long time;
	}

	/** type 1 a comment on the diary, 2 a reply to comment to's author */
	public static class Comment {
		public String id, diary, from, to, text;
		public int type;
		public long time;
	}

	public static class Group {
		public String id, owner, theme, intro, address, addressType, aid = "";
		public double lat, lng;
		/** 0 frozen, 1 in review, 2 open, 3 refused, 4 dismissed; type 0 large group, 1 place group */
		public int status = 1, type = 1, hide;
		public long created, updated;
		/** {photo id, file URL}, the first is the portrait */
		public List<String[]> photos = new ArrayList<String[]>();
		/** an edit of an open group waiting for review (modify_status 1) */
		public Group pending;
		/** applicant id -> reason */
		public final Map<String, String> applies = new LinkedHashMap<String, String>();
		/** members who turned the group's message switch off */
		public final Set<String> muted = new HashSet<String>();
		/** days (yyyy-MM-dd) with something done in the group; their count gives the level */
		public final Set<String> days = new TreeSet<String>();
	}

	public static class Event {
		public String id, gid, address, explain, detail, time;
		public double lat, lng;
		public boolean cancelled;
		public final List<String> members = new ArrayList<String>();
	}

	/** a forum thread */
	public static class Post {
		public String id, uid, title, text;
		public int fid;
		public long time;
	}

	public static class Store {
		public final Map<String, Diary> diaries = new LinkedHashMap<String, Diary>();
		public final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
		public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
		public final Map<String, Event> events = new LinkedHashMap<String, Event>();
		/** {diary|comment|group, id, reporter, inform_classify} */
		public final List<String[]> reports = new ArrayList<String[]>();
		public final List<Post> posts = new ArrayList<Post>();
		/** IM notices {to, cmd, class, from, gid, theme, content, news, aid}, sent once the state is free */
		final List<String[]> outbox = new ArrayList<String[]>();
		int next = 1, nextGroup = 30001, nextPhoto = 90001;
	}

	/** active days needed for levels 1..3, and the member limit of levels 0..3 */
	static final int[] RISE = { 7, 30, 90 }, MAX = { 50, 100, 200, 500 };
	/** joined groups a user may have (owned ones not counted) */
	static final int MAX_JOIN = 10;
	/** address types: code, then the labels the app sends */
	static final String[][] TYPES = { { "school", "学校" }, { "building", "写字楼", "商务楼" }, { "house", "小区" } };
	static final String[][] STEMS = { { "中学", "小学", "大学", "职业学院", "外国语学校" },
			{ "大厦", "商务中心", "金融中心", "科技园", "国际广场" }, { "花园", "家园", "新村", "公寓", "嘉园" } };
	/** forum boards fid 1..9, in the order of the app's board grid */
	static final String[] BOARDS = { "杂谈", "摄影", "美女", "情感", "美食", "旅游", "数码", "音乐", "交友" };

	private static final Map<AppState, Store> stores = new WeakHashMap<AppState, Store>();

	public static Store store(AppServer s) {
		synchronized (stores) {
			Store st = stores.get(s.state);
			if (st == null)
				stores.put(s.state, st = new Store());
			return st;
		}
	}

	/** the reply of function c, or null when it is not one of these */
	static String answer(AppServer server, String c, Map<String, String> p, byte[] body) {
		Store st = store(server);
		String out;
		synchronized (server.state) {
			out = call(server, st, c == null ? "" : c, p, body);
		}
		flush(server, st);
		return out;
	}

	static String call(AppServer s, Store st, String c, Map<String, String> p, byte[] body) {
		User me = s.state.users.get(p.get("user_id"));
		if (c.matches("24[0-2][0-9]|250[0-9]") && !c.equals("2428") && me == null)
			return fail("用户不存在");
		switch (c) {
		case "2400": return createVerify(st, me);
		case "2401": return createGroup(s, st, me, p);
		case "2402": return groupDetail(s, st, me, p);
		case "2403": return modifyGroup(s, st, me, p, body);
		case "2404": return dismiss(s, st, me, p);
		case "2405": return joinVerify(s, st, me);
		case "2406": return apply(s, st, me, p);
		case "2407": return accept(s, st, me, p);
		case "2408": return groupList(s, st, me, p, 0);
		case "2409": return groupList(s, st, me, p, 1);
		case "2410": return removeMember(s, st, me, p);
		case "2411": return quit(s, st, me, p);
		case "2412": return groupList(s, st, me, p, 2);
		case "2413": return checkingInfo(s, st, me, p);
		case "2414": return hide(st, me, p);
		case "2415": return msgSwitch(s, st, me, p);
		case "2416": return memberList(s, st, me, p);
		case "2417": return report(st, me, "group", p.get("gid"), st.groups.containsKey(p.get("gid")), p);
		case "2418": return places(p);
		case "2421": return createEvent(s, st, me, p);
		case "2422": return eventDetail(s, st, me, p);
		case "2423": return modifyEvent(s, st, me, p);
		case "2424": return cancelEvent(s, st, me, p);
		case "2425": return joinEvent(s, st, me, p, true);
		case "2426": return joinEvent(s, st, me, p, false);
		case "2427": return notifyEvent(s, st, me, p);
		case "2428": return levelPic(s);
		case "2500": return publish(s, st, me, p, body);
		case "2502": return diaryList(s, st, me, p, null);
		case "2503": return deleteDiary(st, me, p);
		case "2504": return comment(st, me, p.get("diary_id"), null, p.get("message"));
		case "2505": return comment(st, me, null, p.get("comment_id"), p.get("message"));
		case "2506": return commentList(s, st, p);
		case "2507": return deleteComment(st, me, p);
		case "2508": return "2".equals(p.get("type"))
				? report(st, me, "comment", p.get("related_id"), st.comments.containsKey(p.get("related_id")), p)
				: report(st, me, "diary", p.get("related_id"), st.diaries.containsKey(p.get("related_id")), p);
		case "2509": return diaryList(s, st, me, p, p.get("view_uid"));
		default: return null;
		}
	}

	// ---------------------------------------------------------------- groups

	/** 2400: may the user create a group: bound e-mail, registered 15 days, owns none yet */
	static String createVerify(Store st, User me) {
		return new Reply().add("status", 1).add("own_group_num", owned(st, me.id)).add("bind_email", empty(me.email) ? 0 : 1)
				.add("sign_falg", reg15(me) ? 1 : 0).toString();
	}

	/** 2401: a new place group, in review until {@link #review} */
	static String createGroup(AppServer s, Store st, User me, Map<String, String> p) {
		if (empty(me.email) || !reg15(me))
			return fail("条件不满足,不允许创建圈子");
		if (owned(st, me.id) >= 1)
			return fail("最多可以创建1个圈子，你已创建1个圈子");
		if (empty(p.get("theme")) || empty(p.get("address")) || type(p.get("address_type")) == null)
			return fail("请填写圈子主题和地点");
		Group g = new Group();
		g.id = String.valueOf(st.nextGroup++);
		g.owner = me.id;
		edit(g, p);
		g.created = g.updated = System.currentTimeMillis();
		st.groups.put(g.id, g);
		List<String> m = new ArrayList<String>();
		m.add(me.id);
		s.state.groups.put(g.id, m);
		return new Reply().add("status", 1).add("id", g.id).toString();
	}

	/** 2402: the group as the user sees it, with photos and members */
	static String groupDetail(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		if (g == null)
			return fail("该圈子不存在");
		List<String> m = s.state.members(g.id);
		int lv = level(g);
		Event ev = st.events.get(g.aid);
		Reply r = new Reply().add("status", 1).add("join", m.contains(me.id) ? 1 : 0).add("own", g.owner.equals(me.id) ? 1 : 0);
		fields(s, r, g, g, me);
		r.add("modify_status", g.pending == null ? 0 : 1).add("city", "").add("wap_url", s.base() + "/luntan/forum.php?gid=" + g.id)
				.add("activity_detail", ev == null ? "" : ev.detail).add("join_num", ev == null ? 0 : ev.members.size())
				.add("aid", g.aid).add("level", lv).add("active_day_num", g.days.size())
				.add("rise_need_num", RISE[Math.min(lv, RISE.length - 1)]).add("member_number", m.size())
				.add("allow_max_member_number", MAX[lv]).add("portrait_id", g.photos.isEmpty() ? "" : g.photos.get(0)[0])
				.add("portrait_url", g.photos.isEmpty() ? "" : g.photos.get(0)[1]).add("type", g.type);
		photos(r, g);
		for (String uid : m) {
			User u = s.state.users.get(uid);
			if (u != null)
				member(s, r, u);
		}
		return r.toString();
	}

	/** 2413: the owner's view of the group with its edit in review, if any */
	static String checkingInfo(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		if (g == null || !g.owner.equals(me.id))
			return fail(g == null ? "该圈子不存在" : "只有圈主可以查看");
		Reply r = new Reply().add("status", 1).add("join", 1).add("own", 1);
		fields(s, r, g, g.pending == null ? g : g.pending, me);
		photos(r, g.pending == null ? g : g.pending);
		return r.toString();
	}

	/** the group fields 2402 and 2413 share; shown holds the texts, place and photos */
	static void fields(AppServer s, Reply r, Group g, Group shown, User me) {
		User o = s.state.users.get(g.owner);
		r.add("id", g.id).add("theme", shown.theme).add("address", shown.address).add("address_type", shown.addressType)
				.add("owner_id", g.owner).add("owner_name", o == null ? "" : o.name).add("introduction", shown.intro)
				.add("longitude", shown.lng).add("latitude", shown.lat).add("group_status", g.status)
				.add("create_time", AppServer.time(g.created)).add("update_time", AppServer.time(g.updated))
				.add("message_switch", g.muted.contains(me.id) ? 0 : 1).add("hide_switch", g.hide);
	}

	static void photos(Reply r, Group g) {
		for (String[] ph : g.photos)
			r.open("photo").add("photo_id", ph[0]).add("link", ph[1]).add("source_url", ph[1]).close("photo");
	}

	static void member(AppServer s, Reply r, User u) {
		r.open("member").add("user_id", u.id).add("user_name", u.name);
		if (!u.photos.isEmpty())
			r.add("portrait_id", u.photos.get(0)).add("portrait_url", s.photoUrl(u.photos.get(0), true));
		r.close("member");
	}

	/**
	 * 2403: the owner's edit; photos lists "1:id" (kept) and "2:file" (new, in the zip body) in
	 * order. An open group keeps showing its old data until the edit passes review; a group not yet
	 * open takes the edit at once and goes back to review.
	 */
	static String modifyGroup(AppServer s, Store st, User me, Map<String, String> p, byte[] body) {
		Group g = st.groups.get(p.get("gid"));
		String err = ownerCheck(g, me);
		if (err != null)
			return fail(err);
		if (empty(p.get("theme")) || type(p.get("address_type")) == null)
			return fail("请填写圈子主题和地点");
		Map<String, byte[]> files = unzip(body);
		Group e = new Group();
		edit(e, p);
		Group old = g.pending == null ? g : g.pending;
		for (String item : (p.get("photos") == null ? "" : p.get("photos")).split("\\|")) {
			String v = item.length() > 2 ? item.substring(2) : "";
			if (item.startsWith("1:")) {
				for (String[] ph : old.photos)
					if (ph[0].equals(v))
						e.photos.add(ph);
			} else if (item.startsWith("2:") && files.containsKey(v)) {
				String pid = String.valueOf(st.nextPhoto++);
				e.photos.add(new String[] { pid, s.putFile("group_" + pid + ".jpg", files.get(v)) });
			}
		}
		g.updated = System.currentTimeMillis();
		if (g.status == 2) {
			g.pending = e;
		} else {
			copy(e, g);
			g.status = 1;
		}
		return done();
	}

	/** 2404: the owner dismisses the group; members are told (1630) */
	static String dismiss(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		String err = ownerCheck(g, me);
		if (err != null)
			return fail(err);
		for (String uid : s.state.members(g.id))
			if (!uid.equals(me.id))
				notice(st, uid, 1630, "GroupNewsNotificationMessage", me.id, g, "圈子“" + g.theme + "”已被圈主解散", null, null);
		g.status = 4;
		g.aid = "";
		g.applies.clear();
		s.state.groups.remove(g.id);
		return done();
	}

	/** 2405: may the user join one more group */
	static String joinVerify(AppServer s, Store st, User me) {
		int n = joined(s, st, me.id);
		return new Reply().add("status", 1).add("enable", n < MAX_JOIN ? 1 : 0)
				.add("error", "你已加入" + n + "个圈子，最多可加入" + MAX_JOIN + "个").toString();
	}

	/** 2406: an application to join; the owner is told (1621) and accepts with 2407 */
	static String apply(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		String err = g == null ? "该圈子不存在" : g.status != 2 ? "该圈子暂不能加入"
				: s.state.members(g.id).contains(me.id) ? "你已经是该圈子成员"
				: s.state.members(g.id).size() >= MAX[level(g)] ? "该圈子人数已满"
				: joined(s, st, me.id) >= MAX_JOIN ? "你加入的圈子已达上限" : null;
		if (err != null)
			return fail(err);
		String reason = p.get("reason") == null ? "" : p.get("reason");
		g.applies.put(me.id, reason);
		notice(st, g.owner, 1621, "GroupJoinApplyNotificationMessage", me.id, g,
				me.name + "申请加入圈子“" + g.theme + "”：" + reason, null, null);
		return new Reply().add("status", 1).add("enable", 1).toString();
	}

	/** 2407: the owner accepts applicant appaly_id; the applicant (1622) and the members (1623) are told */
	static String accept(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		String uid = p.get("appaly_id");
		String err = ownerCheck(g, me);
		if (err == null)
			err = !g.applies.containsKey(uid) || s.state.users.get(uid) == null ? "该申请不存在或已处理"
					: s.state.members(g.id).size() >= MAX[level(g)] ? "该圈子人数已满" : null;
		if (err != null)
			return fail(err);
		g.applies.remove(uid);
		User u = s.state.users.get(uid);
		for (String m : s.state.members(g.id))
			notice(st, m, 1623, "GroupJoinBroadcastNotificationMessage", uid, g, u.name + "加入了圈子", null, null);
		s.state.groups.get(g.id).add(uid);
		notice(st, uid, 1622, "GroupJoinResultNotificationMessage", me.id, g, "你已成功加入圈子“" + g.theme + "”", null, null);
		day(s, st, g);
		return done();
	}

	/** 2408 nearby open groups, 2409 the user's groups, 2412 open groups matching keyword; nearest first */
	static String groupList(AppServer s, Store st, User me, Map<String, String> p, int kind) {
		double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
		String key = p.get("keyword") == null ? "" : p.get("keyword").trim();
		List<Group> l = new ArrayList<Group>();
		for (Group g : st.groups.values())
			if (kind == 1 ? g.status != 4 && s.state.members(g.id).contains(me.id)
					: g.status == 2 && g.hide == 0 && (kind == 0 || !key.isEmpty() && (g.id.equals(key)
							|| g.theme.contains(key) || g.intro.contains(key) || g.address.contains(key))))
				l.add(g);
		Collections.sort(l, Comparator.comparingDouble(g -> AppState.distance(lat, lng, g.lat, g.lng)));
		if (kind == 1)
			Collections.sort(l, Comparator.comparingInt(g -> g.owner.equals(me.id) ? 0 : 1));
		Reply r = new Reply().add("status", 1);
		for (Group g : page(r, l, p)) {
			int lv = level(g);
			r.open("item").add("id", g.id).add("theme", g.theme).add("introduction", g.intro).add("address", g.address)
					.add("address_type", g.addressType).add("distance", AppServer.km(AppState.distance(lat, lng, g.lat, g.lng)))
					.add("group_status", g.status).add("level", lv).add("member_number", s.state.members(g.id).size())
					.add("allow_max_member_number", MAX[lv]).add("owner_id", g.owner)
					.add("portrait_id", g.photos.isEmpty() ? "" : g.photos.get(0)[0])
					.add("portrait_url", g.photos.isEmpty() ? "" : g.photos.get(0)[1]).add("type", g.type).close("item");
		}
		return r.toString();
	}

	/** 2410: the owner removes a member, who is told (1629) */
	static String removeMember(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		String uid = p.get("remove_id");
		String err = ownerCheck(g, me);
		if (err == null)
			err = me.id.equals(uid) ? "圈主不能移除自己" : !s.state.members(g.id).contains(uid) ? "该用户不是圈子成员" : null;
		if (err != null)
			return fail(err);
		s.state.groups.get(g.id).remove(uid);
		leave(st, g, uid);
		notice(st, uid, 1629, "GroupKickNotificationMessage", me.id, g, name(s, uid) + "被移出了圈子",
				"你已被移出圈子“" + g.theme + "”", null);
		return done();
	}

	/** 2411: a member leaves; the members left are told (1610) */
	static String quit(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		String err = g == null || g.status == 4 ? "该圈子不存在" : g.owner.equals(me.id) ? "圈主不能退出圈子，请解散圈子"
				: !s.state.members(g.id).contains(me.id) ? "你不是该圈子成员" : null;
		if (err != null)
			return fail(err);
		s.state.groups.get(g.id).remove(me.id);
		leave(st, g, me.id);
		for (String uid : s.state.members(g.id))
			notice(st, uid, 1610, "GroupQuitNotificationMessage", me.id, g, me.name + "退出了圈子",
					me.name + "退出了圈子“" + g.theme + "”", null);
		return done();
	}

	/** a member gone: off the group's event and switches */
	static void leave(Store st, Group g, String uid) {
		g.muted.remove(uid);
		Event ev = st.events.get(g.aid);
		if (ev != null)
			ev.members.remove(uid);
	}

	/** 2414: the owner shows or hides the group in the nearby and search lists */
	static String hide(Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		String err = ownerCheck(g, me);
		if (err != null)
			return fail(err);
		g.hide = 1 - g.hide;
		return done();
	}

	/** 2415: a member turns the group's message switch over */
	static String msgSwitch(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		if (g == null || !s.state.members(g.id).contains(me.id))
			return fail("你不是该圈子成员");
		if (!g.muted.remove(me.id))
			g.muted.add(me.id);
		return done();
	}

	/** 2416: the members, owner first, in the order they joined */
	static String memberList(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		if (g == null)
			return fail("该圈子不存在");
		double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
		List<User> l = new ArrayList<User>();
		for (String uid : s.state.members(g.id))
			if (s.state.users.containsKey(uid))
				l.add(s.state.users.get(uid));
		Reply r = new Reply().add("status", 1);
		for (User u : page(r, l, p)) {
			r.open("item").add("user_id", u.id).add("type", 1).add("name", u.name).add("sex", u.sex)
					.add("birthday", u.birthday).add("signature", u.signature).add("longitude", u.lng).add("latitude", u.lat)
					.add("place_distance", AppServer.km(AppState.distance(lat, lng, u.lat, u.lng)))
					.add("place_time", AppServer.time(u.placeTime)).add("login_time", AppServer.time(u.lastLogin));
			if (!u.photos.isEmpty())
				r.add("portrait", u.photos.get(0)).add("portrait_url", s.photoUrl(u.photos.get(0), true));
			r.add("photo_num", u.photos.size()).add("mutual_attention", s.state.relation(me.id, u.id) == 5).close("item");
		}
		return r.toString();
	}

	/** 2417, 2508: a report on something that exists */
	static String report(Store st, User me, String kind, String id, boolean exists, Map<String, String> p) {
		if (!exists)
			return fail("举报的内容不存在");
		st.reports.add(new String[] { kind, id, me.id, p.get("inform_classify") });
		return done();
	}

	/** 2418: places of the type (label or code) in rings around the position, nearest first */
	static String places(Map<String, String> p) {
		String[] t = type(p.get("address_type"));
		if (t == null)
			return fail("地点类型不正确");
		double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
		String[] stems = STEMS[Arrays.asList(TYPES).indexOf(t)];
		String[] dirs = { "东", "南", "西", "北" };
		int[][] step = { { 0, 1 }, { -1, 0 }, { 0, -1 }, { 1, 0 } };
		List<String[]> l = new ArrayList<String[]>();
		for (int ring = 1; ring <= stems.length; ring++)
			for (int d = 0; d < 4; d++)
				l.add(new String[] { "城" + dirs[d] + stems[ring - 1], String.format(Locale.US, "%.6f", lng + step[d][1] * ring * 0.005),
						String.format(Locale.US, "%.6f", lat + step[d][0] * ring * 0.004) });
		Reply r = new Reply().add("status", 1);
		for (String[] pl : page(r, l, p))
			r.open("item").add("name", pl[0]).add("longitude", pl[1]).add("latitude", pl[2]).close("item");
		return r.toString();
	}

	/** 2428: the picture explaining the levels: a bar per level, as high as its member limit */
	static String levelPic(AppServer s) {
		int w = 320, h = 240;
		int[] colours = { 0xB0B0B0, 0x60A0E0, 0xE0A040, 0xE05050 };
		byte[] png = AppServer.png(w, h, (x, y) -> {
			int i = x / (w / 4), top = h - 10 - (h - 20) * MAX[i] / MAX[3];
			return x % (w / 4) > 10 && x % (w / 4) < w / 4 - 10 && y >= top && y < h - 10 ? colours[i] : 0xFFFFFF;
		});
		return new Reply().add("status", 1).add("level_image_url", s.putFile("group_level.png", png)).toString();
	}

	// ---------------------------------------------------------------- group events

	/** 2421: the owner starts the group's event; members hear of it when the owner sends 2427 */
	static String createEvent(AppServer s, Store st, User me, Map<String, String> p) {
		Group g = st.groups.get(p.get("gid"));
		String err = ownerCheck(g, me);
		if (err == null)
			err = g.status != 2 ? "圈子审核通过后才能创建活动" : st.events.containsKey(g.aid) ? "圈子已有进行中的活动"
					: empty(p.get("detail")) || empty(p.get("time")) || empty(p.get("address")) ? "请填写活动内容、时间和地点" : null;
		if (err != null)
			return fail(err);
		Event ev = new Event();
		ev.id = String.valueOf(st.next++);
		ev.gid = g.id;
		st.events.put(ev.id, ev);
		g.aid = ev.id;
		setEvent(ev, p);
		day(s, st, g);
		return event(s, st, ev, me);
	}

	/** 2422: the event; a cancelled or unknown one answers error 2, which closes the screen */
	static String eventDetail(AppServer s, Store st, User me, Map<String, String> p) {
		Event ev = st.events.get(p.get("aid"));
		if (ev == null || ev.cancelled)
			return fail("2");
		return event(s, st, ev, me);
	}

	/** 2423: the owner changes the event; those who joined are told (1626) */
	static String modifyEvent(AppServer s, Store st, User me, Map<String, String> p) {
		Event ev = st.events.get(p.get("aid"));
		String err = eventOwner(st, ev, me);
		if (err == null && (empty(p.get("detail")) || empty(p.get("time")) || empty(p.get("address"))))
			err = "请填写活动内容、时间和地点";
		if (err != null)
			return fail(err);
		setEvent(ev, p);
		Group g = st.groups.get(ev.gid);
		for (String uid : ev.members)
			notice(st, uid, 1626, "GroupActiveModifyNotificationMessage", me.id, g, "圈主修改了活动：" + ev.detail,
					"圈子“" + g.theme + "”的活动有变动：" + ev.detail + "，" + ev.time + "，" + ev.address, null);
		return event(s, st, ev, me);
	}

	/** 2424: the owner cancels the event; the members are told (1628) */
	static String cancelEvent(AppServer s, Store st, User me, Map<String, String> p) {
		Event ev = st.events.get(p.get("aid"));
		String err = eventOwner(st, ev, me);
		if (err != null)
			return fail(err);
		ev.cancelled = true;
		Group g = st.groups.get(ev.gid);
		g.aid = "";
		for (String uid : s.state.members(g.id))
			if (!uid.equals(me.id))
				notice(st, uid, 1628, "GroupActiveCancelNotificationMessage", me.id, g, "圈子“" + g.theme + "”的活动已取消：" + ev.detail,
						null, ev.id);
		return done();
	}

	/** 2425 join, 2426 leave the event (members only); the owner hears of a join (1627) */
	static String joinEvent(AppServer s, Store st, User me, Map<String, String> p, boolean join) {
		Event ev = st.events.get(p.get("aid"));
		if (ev == null || ev.cancelled)
			return fail("该活动已取消");
		Group g = st.groups.get(ev.gid);
		if (!s.state.members(g.id).contains(me.id))
			return fail("加入圈子后才能参加活动");
		if (join == ev.members.contains(me.id))
			return fail(join ? "你已参加该活动" : "你没有参加该活动");
		if (!join) {
			ev.members.remove(me.id);
			return done();
		}
		ev.members.add(me.id);
		day(s, st, g);
		if (!g.owner.equals(me.id))
			notice(st, g.owner, 1627, "GroupActiveJoinNotificationMessage", me.id, g, me.name + "报名参加了活动",
					me.name + "报名参加了圈子“" + g.theme + "”的活动", null);
		return done();
	}

	/** 2427: the owner sends the event to the members (1625) */
	static String notifyEvent(AppServer s, Store st, User me, Map<String, String> p) {
		Event ev = st.events.get(p.get("aid"));
		String err = eventOwner(st, ev, me);
		if (err != null)
			return fail(err);
		Group g = st.groups.get(ev.gid);
		for (String uid : s.state.members(g.id))
			if (!uid.equals(me.id))
				notice(st, uid, 1625, "GroupActiveCreateNotificationMessage", me.id, g, "圈主发起了活动：" + ev.detail,
						"圈子“" + g.theme + "”发起了活动：" + ev.detail + "，" + ev.time + "，" + ev.address, ev.id);
		return done();
	}

	static String eventOwner(Store st, Event ev, User me) {
		if (ev == null || ev.cancelled)
			return "该活动已取消";
		return ownerCheck(st.groups.get(ev.gid), me);
	}

	static void setEvent(Event ev, Map<String, String> p) {
		ev.address = p.get("address");
		ev.explain = p.get("add_explain") == null ? "" : p.get("add_explain");
		ev.detail = p.get("detail");
		ev.time = p.get("time");
		ev.lat = num(p.get("latitude"));
		ev.lng = num(p.get("longitude"));
	}

	static String event(AppServer s, Store st, Event ev, User me) {
		Reply r = new Reply().add("status", 1).add("id", ev.id).add("owner_id", st.groups.get(ev.gid).owner)
				.add("address", ev.address).add("add_explain", ev.explain).add("detail", ev.detail).add("time", ev.time)
				.add("join_num", ev.members.size()).add("join_status", ev.members.contains(me.id) ? 1 : 0)
				.add("longitude", ev.lng).add("latitude", ev.lat);
		for (String uid : ev.members)
			if (s.state.users.containsKey(uid))
				member(s, r, s.state.users.get(uid));
		return r.toString();
	}

	// ---------------------------------------------------------------- diaries

	/** 2500: a diary at the request's place (else the user's), the picture as POST body when image_flag=1 */
	static String publish(AppServer s, Store st, User me, Map<String, String> p, byte[] body) {
		boolean pic = "1".equals(p.get("image_flag")) && body != null && body.length > 0;
		if (empty(p.get("content")) && !pic)
			return fail("请输入分享内容");
		Diary d = new Diary();
		d.id = String.valueOf(st.next++);
		d.uid = me.id;
		d.text = p.get("content") == null ? "" : p.get("content");
		d.lat = num(p.get("latitude"));
		d.lng = num(p.get("longitude"));
		if (d.lat == 0 && d.lng == 0) {
			d.lat = me.lat;
			d.lng = me.lng;
		}
		d.time = System.currentTimeMillis();
		if (pic) {
			d.photoId = String.valueOf(st.nextPhoto++);
			d.url = s.putFile("diary_" + d.photoId + ".jpg", body);
		}
		st.diaries.put(d.id, d);
		Reply r = new Reply().add("status", 1);
		diary(s, st, r, d, d.lat, d.lng);
		return r.toString();
	}

	/** 2502 diaries within radius metres, nearest first (then newest); 2509 the diaries of view_uid, newest first */
	static String diaryList(AppServer s, Store st, User me, Map<String, String> p, String of) {
		double lat = of == null ? num(p.get("latitude")) : me.lat, lng = of == null ? num(p.get("longitude")) : me.lng;
		int radius = toInt(p.get("radius"));
		List<Diary> l = new ArrayList<Diary>();
		for (Diary d : st.diaries.values())
			if (s.state.users.containsKey(d.uid) && (of != null ? d.uid.equals(of)
					: AppState.distance(lat, lng, d.lat, d.lng) <= radius && !s.state.blacks.contains(me.id + ">" + d.uid)))
				l.add(0, d);
		if (of == null)
			Collections.sort(l, Comparator.comparingDouble(d -> Math.round(AppState.distance(lat, lng, d.lat, d.lng))));
		Reply r = new Reply().add("status", 1);
		for (Diary d : page(r, l, p)) {
			r.open("item");
			diary(s, st, r, d, lat, lng);
			r.close("item");
		}
		return r.toString();
	}

	static void diary(AppServer s, Store st, Reply r, Diary d, double lat, double lng) {
		User u = s.state.users.get(d.uid);
		int n = 0;
		for (Comment c : st.comments.values())
			if (c.diary.equals(d.id))
				n++;
		int age = age(u.birthday);
		r.add("id", d.id).add("user_id", u.id).add("user_name", u.name)
				.add("portrait_id", u.photos.isEmpty() ? "" : u.photos.get(0))
				.add("portrait_url", u.photos.isEmpty() ? "" : s.photoUrl(u.photos.get(0), true)).add("sex", u.sex)
				.add("age", age > 0 ? age : "").add("freeze", u.freeze)
				.add("thirdparty_mark", u.more.containsKey("thirdparty_id") ? u.more.get("thirdparty_id") : "0")
				.add("group_flag", joined(s, st, u.id) + owned(st, u.id) > 0 ? 1 : 0).add("message", d.text)
				.add("insert_time", AppServer.time(d.time)).add("distance", AppServer.km(AppState.distance(lat, lng, d.lat, d.lng)))
				.add("comment_count", n).add("photo_id", d.photoId).add("preview_url", d.url).add("source_url", d.url);
	}

	/** 2006 extras: the open groups u is in (group) and u's latest diary (diary_*), its distance from viewer */
	static void profile(AppServer s, Reply r, User u, User viewer) {
		for (Group g : store(s).groups.values())
			if (g.status == 2 && g.hide == 0 && s.state.members(g.id).contains(u.id))
				r.open("group").add("id", g.id).add("theme", g.theme).add("address", g.address)
						.add("portrait_id", g.photos.isEmpty() ? "" : g.photos.get(0)[0])
						.add("portrait_url", g.photos.isEmpty() ? "" : g.photos.get(0)[1]).close("group");
		Diary last = null;
		for (Diary d : store(s).diaries.values())
			if (d.uid.equals(u.id))
				last = d;
		User v = viewer == null ? u : viewer;
		if (last != null)
			r.add("diary_id", last.id).add("diary_content", last.text)
					.add("diary_distance", AppServer.km(AppState.distance(v.lat, v.lng, last.lat, last.lng)))
					.add("image_id", last.photoId).add("diary_image", last.url)
					.add("diary_published_date", AppServer.time(last.time));
	}

	/** 2503: the author deletes a diary and its comments */
	static String deleteDiary(Store st, User me, Map<String, String> p) {
		Diary d = st.diaries.get(p.get("diary_id"));
		if (d == null || !d.uid.equals(me.id))
			return fail(d == null ? "该分享不存在" : "只能删除自己的分享");
		st.diaries.remove(d.id);
		st.comments.values().removeIf(c -> c.diary.equals(d.id));
		return done();
	}

	/** 2504 a comment on diary_id, 2505 a reply to comment_id */
	static String comment(Store st, User me, String diaryId, String commentId, String text) {
		Comment to = commentId == null ? null : st.comments.get(commentId);
		Diary d = st.diaries.get(to != null ? to.diary : diaryId);
		if (d == null)
			return fail(commentId != null ? "该评论不存在" : "该分享不存在");
		if (empty(text))
			return fail("请输入评论内容");
		Comment c = new Comment();
		c.id = String.valueOf(st.next++);
		c.diary = d.id;
		c.from = me.id;
		c.to = to != null ? to.from : d.uid;
		c.type = to != null ? 2 : 1;
		c.text = text;
		c.time = System.currentTimeMillis();
		st.comments.put(c.id, c);
		return new Reply().add("status", 1).add("id", c.id).toString();
	}

	/** 2506: a diary's comments, newest first */
	static String commentList(AppServer s, Store st, Map<String, String> p) {
		if (!st.diaries.containsKey(p.get("diary_id")))
			return fail("该分享不存在");
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : st.comments.values())
			if (c.diary.equals(p.get("diary_id")))
				l.add(0, c);
		Reply r = new Reply().add("status", 1);
		for (Comment c : page(r, l, p)) {
			User f = s.state.users.get(c.from);
			r.open("item").add("id", c.id).add("type", c.type).add("from_id", c.from).add("from_name", name(s, c.from))
					.add("to_id", c.to).add("to_name", name(s, c.to)).add("message", c.text)
					.add("insert_time", AppServer.time(c.time));
			if (f != null && !f.photos.isEmpty())
				r.add("portrait_id", f.photos.get(0)).add("preview_url", s.photoUrl(f.photos.get(0), true));
			r.add("freeze", f == null ? 0 : f.freeze).close("item");
		}
		return r.toString();
	}

	/** 2507: the comment's author or the diary's author deletes it */
	static String deleteComment(Store st, User me, Map<String, String> p) {
		Comment c = st.comments.get(p.get("comment_id"));
		Diary d = c == null ? null : st.diaries.get(c.diary);
		if (c == null || !c.diary.equals(p.get("diary_id")))
			return fail("该评论不存在");
		if (!c.from.equals(me.id) && (d == null || !d.uid.equals(me.id)))
			return fail("只能删除自己的评论");
		st.comments.remove(c.id);
		return done();
	}

	// ---------------------------------------------------------------- forum pages

	/**
	 * The forum under /luntan/ (im.php and forum.php alike): fid a board (action=post adds a
	 * thread: title, text), tid a thread, gid the forum around a group, else the board index.
	 * action=synlogin2 signs in by mala number and password and keeps the user in a cookie.
	 */
	static void forum(AppServer s, HttpExchange ex) throws IOException {
		Map<String, String> p = AppServer.params(ex.getRequestURI().getRawQuery());
		Store st = store(s);
		String html, login = null;
		synchronized (s.state) {
			User u = null;
			if (p.containsKey("username")) {
				u = s.state.byMalaUid(p.get("username"));
				if (u != null && !u.password.equals(p.get("password")))
					u = null;
				login = u == null ? "" : u.id;
			} else {
				String ck = ex.getRequestHeaders().getFirst("Cookie");
				for (String kv : (ck == null ? "" : ck).split(";\\s*"))
					if (kv.startsWith("luntan="))
						u = s.state.users.get(kv.substring(7));
			}
			html = page(s, st, u, p, login != null && u == null);
		}
		byte[] b = html.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		if (login != null)
			ex.getResponseHeaders().add("Set-Cookie", "luntan=" + login + "; Path=/luntan/");
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
		ex.close();
	}

	static String page(AppServer s, Store st, User u, Map<String, String> p, boolean badLogin) {
		int fid = toInt(p.get("fid"));
		StringBuilder b = new StringBuilder();
		String who = u != null ? "欢迎，" + u.name : badLogin ? "登录失败，请检查麻辣号和密码" : "游客";
		if ("post".equals(p.get("action")) && fid >= 1 && fid <= BOARDS.length) {
			if (u == null || empty(p.get("title")))
				b.append("<p>").append(u == null ? "请先登录" : "请输入标题").append("</p>");
			else {
				Post t = new Post();
				t.id = String.valueOf(st.next++);
				t.uid = u.id;
				t.fid = fid;
				t.title = p.get("title");
				t.text = p.get("text") == null ? "" : p.get("text");
				t.time = System.currentTimeMillis();
				st.posts.add(0, t);
			}
		}
		Post thread = null;
		for (Post t : st.posts)
			if (t.id.equals(p.get("tid")))
				thread = t;
		Group g = st.groups.get(p.get("gid"));
		String title;
		if (thread != null) {
			title = thread.title;
			b.append("<p>").append(esc(name(s, thread.uid))).append(" ").append(AppServer.time(thread.time)).append("</p><p>")
					.append(esc(thread.text)).append("</p><p><a href=\"?fid=").append(thread.fid).append("\">返回")
					.append(BOARDS[thread.fid - 1]).append("</a></p>");
		} else if (g != null) {
			title = g.theme + " 附近论坛";
			b.append("<p>").append(esc(g.address)).append("，").append(s.state.members(g.id).size()).append("人</p><h2>附近的分享</h2><ul>");
			List<Diary> l = new ArrayList<Diary>(st.diaries.values());
			Collections.reverse(l);
			for (Diary d : l)
				if (AppState.distance(g.lat, g.lng, d.lat, d.lng) <= 5000)
					b.append("<li>").append(esc(name(s, d.uid))).append("：").append(esc(d.text)).append(" (")
							.append(AppServer.km(AppState.distance(g.lat, g.lng, d.lat, d.lng))).append(")</li>");
			b.append("</ul>");
		} else if (fid >= 1 && fid <= BOARDS.length) {
			title = BOARDS[fid - 1];
			b.append("<p><a href=\"?\">麻辣社区</a></p><ul>");
			for (Post t : st.posts)
				if (t.fid == fid)
					b.append("<li><a href=\"?tid=").append(t.id).append("\">").append(esc(t.title)).append("</a> ")
							.append(esc(name(s, t.uid))).append("</li>");
			b.append("</ul><form method=\"get\"><input type=\"hidden\" name=\"action\" value=\"post\"/><input type=\"hidden\" name=\"fid\" value=\"")
					.append(fid).append("\"/><input name=\"title\"/><textarea name=\"text\"></textarea><input type=\"submit\" value=\"发帖\"/></form>");
		} else {
			title = "麻辣社区";
			b.append("<ul>");
			for (int i = 0; i < BOARDS.length; i++) {
				int n = 0;
				for (Post t : st.posts)
					if (t.fid == i + 1)
						n++;
				b.append("<li><a href=\"?fid=").append(i + 1).append("\">").append(BOARDS[i]).append("</a> ").append(n).append("帖</li>");
			}
			b.append("</ul>");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(who) + "</p>" + b + "</body></html>";
	}

	// ---------------------------------------------------------------- test hooks

	/** an open group owned by owner (its only member), at (lat, lng); returns its id */
	public static String addGroup(AppServer s, String owner, String theme, String intro, String addressType,
			String address, double lat, double lng) {
		Store st = store(s);
		synchronized (s.state) {
			Group g = new Group();
			g.id = String.valueOf(st.nextGroup++);
			g.owner = owner;
			g.theme = theme;
			g.intro = intro;
			g.addressType = type(addressType)[1];
			g.address = address;
			g.lat = lat;
			g.lng = lng;
			g.status = 2;
			g.created = g.updated = System.currentTimeMillis();
			st.groups.put(g.id, g);
			List<String> m = new ArrayList<String>();
			m.add(owner);
			s.state.groups.put(g.id, m);
			return g.id;
		}
	}

	/** uid joins the group directly (no application) */
	public static void join(AppServer s, String gid, String uid) {
		synchronized (s.state) {
			List<String> m = s.state.groups.get(gid);
			if (m != null && !m.contains(uid))
				m.add(uid);
		}
	}

	/** a diary of uid at (lat, lng); returns its id */
	public static String addDiary(AppServer s, String uid, String text, double lat, double lng) {
		Store st = store(s);
		synchronized (s.state) {
			Diary d = new Diary();
			d.id = String.valueOf(st.next++);
			d.uid = uid;
			d.text = text;
			d.lat = lat;
			d.lng = lng;
			d.time = System.currentTimeMillis();
			st.diaries.put(d.id, d);
			return d.id;
		}
	}

	/**
	 * The review of a new group (status 1 -> 2 passed or 3 refused; owner told by 1608) or of an
	 * open group's edit (taken or dropped; owner told by 1609).
	 */
	public static void review(AppServer s, String gid, boolean pass) {
		Store st = store(s);
		synchronized (s.state) {
			Group g = st.groups.get(gid);
			if (g.pending != null) {
				if (pass)
					copy(g.pending, g);
				g.pending = null;
				notice(st, g.owner, 1609, "GroupModifyNotificationMessage", g.owner, g,
						"圈子“" + g.theme + "”的资料修改" + (pass ? "已通过审核" : "未通过审核"), null, null);
			} else if (g.status == 1) {
				g.status = pass ? 2 : 3;
				notice(st, g.owner, 1608, "GroupCreateNotificationMessage", g.owner, g,
						"你创建的圈子“" + g.theme + "”" + (pass ? "已通过审核" : "未通过审核，请重新编辑提交"), null, null);
			}
			g.updated = System.currentTimeMillis();
		}
		flush(s, st);
	}

	/** counts a day (yyyy-MM-dd) as active for the group; levels rise with them */
	public static void activeDay(AppServer s, String gid, String day) {
		Store st = store(s);
		synchronized (s.state) {
			addDay(s, st, st.groups.get(gid), day);
		}
		flush(s, st);
	}

	/** a few groups and diaries around the seeded users (call after StubServers.seed) */
	public static void seed(AppServer s) {
		List<User> l;
		synchronized (s.state) {
			l = new ArrayList<User>(s.state.users.values());
		}
		if (l.size() < 3)
			return;
		User a = l.get(0), b = l.get(1), c = l.get(2);
		String g = addGroup(s, a.id, "周末一起爬山", "每周末组织附近的朋友一起爬山，欢迎加入我们", "house", "城东花园", a.lat + 0.001, a.lng + 0.001);
		join(s, g, b.id);
		addGroup(s, b.id, "程序员午餐会", "附近上班的程序员中午一起吃饭聊技术，交个朋友", "building", "城南大厦", b.lat, b.lng - 0.002);
		addDiary(s, a.id, "今天的晚霞真美", a.lat, a.lng);
		addDiary(s, b.id, "刚跑完五公里，累但是开心", b.lat, b.lng);
		addDiary(s, c.id, "有人一起去看电影吗？", c.lat, c.lng);
	}

	// ---------------------------------------------------------------- helpers

	/** queues an IM group notice; flush sends it */
	static void notice(Store st, String to, int cmd, String cls, String from, Group g, String content, String news, String aid) {
		st.outbox.add(new String[] { to, String.valueOf(cmd), cls, from, g.id, g.theme, content, news, aid });
	}

	/** sends the queued notices through the ImServer beside this server (StubServers), if any */
	static void flush(AppServer s, Store st) {
		List<String[]> l;
		synchronized (s.state) {
			l = new ArrayList<String[]>(st.outbox);
			st.outbox.clear();
		}
		ImServer im = StubServers.app == s ? StubServers.im : null;
		if (im == null)
			return;
		for (String[] n : l) {
			Map<String, String> f = im.chatFields(Integer.parseInt(n[1]), "g" + System.nanoTime(), n[3],
					ImServer.b64(im.name(n[3])), "1", n[4], ImServer.b64(n[5]), n[0]);
			f.put("fromMobile", "");
			f.put("content", ImServer.b64(n[6]));
			if (n[7] != null)
				f.put("newsContent", ImServer.b64(n[7]));
			if (n[8] != null)
				f.put("activeId", n[8]);
			im.deliver(n[0], ImServer.xml(n[2], f, null, null), null, null);
		}
	}

	/** an active day (today) for the group */
	static void day(AppServer s, Store st, Group g) {
		addDay(s, st, g, LocalDate.now().toString());
	}

	static void addDay(AppServer s, Store st, Group g, String day) {
		int lv = level(g);
		g.days.add(day);
		if (level(g) > lv)
			for (String uid : s.state.members(g.id))
				notice(st, uid, 1620, "GroupLevelChangeNotificationMessage", g.owner, g, "圈子升到了" + level(g) + "级", null, null);
	}

	static int level(Group g) {
		int l = 0;
		while (l < RISE.length && g.days.size() >= RISE[l])
			l++;
		return l;
	}

	/** takes the edit's texts, place and type from p */
	static void edit(Group g, Map<String, String> p) {
		g.theme = p.get("theme");
		g.intro = p.get("introduction") == null ? "" : p.get("introduction");
		g.address = p.get("address") == null ? "" : p.get("address");
		g.addressType = p.get("address_type");
		g.lat = num(p.get("latitude"));
		g.lng = num(p.get("longitude"));
	}

	static void copy(Group e, Group g) {
		g.theme = e.theme;
		g.intro = e.intro;
		g.address = e.address;
		g.addressType = e.addressType;
		g.lat = e.lat;
		g.lng = e.lng;
		g.photos = e.photos;
	}

	/** the type row of an address type code or label, null if none */
	static String[] type(String t) {
		for (String[] row : TYPES)
			for (String v : row)
				if (v.equals(t))
					return row;
		return null;
	}

	static String ownerCheck(Group g, User me) {
		return g == null || g.status == 4 ? "该圈子不存在" : !g.owner.equals(me.id) ? "只有圈主可以操作" : null;
	}

	static int owned(Store st, String uid) {
		int n = 0;
		for (Group g : st.groups.values())
			if (g.status != 4 && g.owner.equals(uid))
				n++;
		return n;
	}

	/** groups uid has joined without owning them */
	static int joined(AppServer s, Store st, String uid) {
		int n = 0;
		for (Group g : st.groups.values())
			if (g.status != 4 && !g.owner.equals(uid) && s.state.members(g.id).contains(uid))
				n++;
		return n;
	}

	static boolean reg15(User u) {
		return System.currentTimeMillis() - u.regTime >= 15 * 24 * 3600 * 1000L;
	}

	static int age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
		} catch (Exception e) {
			return 0;
		}
	}

	/** zip entries by name */
	static Map<String, byte[]> unzip(byte[] body) {
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		try {
			ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(body == null ? new byte[0] : body));
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = z.read(buf)) > 0;)
					o.write(buf, 0, n);
				m.put(e.getName(), o.toByteArray());
			}
		} catch (IOException e) {
			// a broken zip adds no pictures
		}
		return m;
	}

	/** the slice of l that page and pagesize ask for; total and maxpage go into r */
	static <T> List<T> page(Reply r, List<T> l, Map<String, String> p) {
		int size = toInt(p.get("pagesize")) > 0 ? toInt(p.get("pagesize")) : 20, page = Math.max(1, toInt(p.get("page")));
		r.add("total", l.size()).add("maxpage", (l.size() + size - 1) / size);
		return l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
	}

	static String name(AppServer s, String uid) {
		User u = uid == null ? null : s.state.users.get(uid);
		return u == null ? "" : u.name;
	}

	static String fail(String err) {
		return new Reply().add("status", 0).add("error", err).toString();
	}

	static String done() {
		return new Reply().add("status", 1).toString();
	}

	static boolean empty(String s) {
		return AppServer.empty(s);
	}

	static int toInt(String s) {
		return AppServer.toInt(s);
	}

	static double num(String s) {
		return AppServer.toDouble(s);
	}

	static String esc(String s) {
		return Reply.esc(s == null ? "" : s).replace("\"", "&quot;");
	}
}
