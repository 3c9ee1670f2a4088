// Stand-in for the app server's data, for tests and the start command: users, follows, blacklists, reports, serials, pushes, pictures and files kept in memory.
package com.ralvifen.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state of the stand-in servers. Every answer of AppServer and ImServer is computed from
 * it; tests read and change it directly (synchronize on the object for compound changes).
 */
public class AppState {

	public static class User {
		public String id, malaUid, login, password, name, email = "", birthday = "", signature = "";
		public String freezeDetail = "", serial = "", deviceId = "", backgroundId = "";
		/** referrer's user id (fn 2002), bound third party: id 1 Sina 2 QQ, uid, token (fn 2019) */
		public String referrer = "", thirdpartyUid = "", accessToken = "", expiresIn = "";
		/** status 1 online, 2 hidden from strangers, 3 hidden from all (fn 2200); source 1 = made by a third-party sign-in */
		public int sex, freeze, status = 1, source, thirdpartyId;
		/** new-user reminders (fn 2018) */
		public boolean newUsersRemind;
		/** when the third-party token runs out (ms), 0 = unknown */
		public long expiresAt;
		public double lat, lng;
		/** when the position was last set, last login, registration (ms) */
		public long placeTime, lastLogin, regTime;
		/** photo ids, the first one is the portrait */
		public final List<String> photos = new ArrayList<String>();
		/** further profile fields by reply tag (favor, job, company, school, perennial_place, person_web) */
		public final Map<String, String> more = new LinkedHashMap<String, String>();
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** "a>b": a follows b, oldest first */
	public final Set<String> follows = new LinkedHashSet<String>();
	/** "a>b" -> relation_source of a follow made by a friend import (11 Sina, 12 QQ); others are 1 (in the app) */
	public final Map<String, Integer> followSource = new HashMap<String, Integer>();
	/** "a>b": a has blacklisted b, oldest first */
	public final Set<String> blacks = new LinkedHashSet<String>();
	/** reports {reporter id, reported id, inform_classify} (fn 2014) */
	public final List<String[]> reports = new ArrayList<String[]>();
	/** serial -> id of the user last logged in with it ("" while none) */
	public final Map<String, String> serials = new HashMap<String, String>();
	/** user id -> waiting pushes {content, from_id, from_name} (plain text) for fn 2025 */
	public final Map<String, List<String[]>> pushes = new HashMap<String, List<String[]>>();
	/** photo id -> owner id */
	public final Map<String, String> photoOwner = new HashMap<String, String>();
	/** uploaded picture bytes by photo id; photos without bytes are drawn */
	public final Map<String, byte[]> photoData = new HashMap<String, byte[]>();
	/** uploaded/relayed files by name, served under /file/ */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** group id -> member ids, for the fan-out of group chat */
	public final Map<String, List<String>> groups = new HashMap<String, List<String>>();
	/** addresses a reset mail was sent to (fn 2009) */
	public final List<String> resetMails = new ArrayList<String>();
	/** newest client version; fn 2005 offers an update to older ones */
	public String version = "2.4.0";
	int nextUser = 10001, nextPhoto = 1, nextSerial = 1;

	public synchronized User add(String login, String password, String name, int sex,
			String birthday, String signature, double lat, double lng) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.malaUid = String.valueOf(Integer.parseInt(u.id) + 800000);
		u.login = login;
		u.password = password;
		u.name = name;
		u.sex = sex;
		u.birthday = birthday == null ? "" : birthday;
		u.signature = signature == null ? "" : signature;
		if (login != null && login.contains("@"))
			u.email = login;
		u.lat = lat;
		u.lng = lng;
		u.regTime = u.placeTime = System.currentTimeMillis();
		users.put(u.id, u);
		addPhoto(u.id);
		return u;
	}

	public synchronized String addPhoto(String uid) {
		String pid = newPic(uid, null);
		users.get(uid).photos.add(pid);
		return pid;
	}

	/** a picture of owner (user, group, diary…) served under /pic/, kept out of the photo list; data null = drawn */
	public synchronized String newPic(String owner, byte[] data) {
		String pid = String.valueOf(nextPhoto++);
		photoOwner.put(pid, owner);
		if (data != null && data.length > 0)
			photoData.put(pid, data);
		return pid;
	}

	public synchronized User user(String id) {
		return id == null ? null : users.get(id);
	}

	/** by login name or e-mail */
	public synchronized User byLogin(String login) {
		for (User u : users.values())
			if (login != null && (login.equals(u.login) || login.equalsIgnoreCase(u.email)))
				return u;
		return null;
	}

	public synchronized User byName(String name) {
		for (User u : users.values())
			if (name != null && name.trim().equals(u.name))
				return u;
		return null;
	}

	/** the user bound to a third-party account */
	public synchronized User byBinding(int thirdpartyId, String uid) {
		for (User u : users.values())
			if (thirdpartyId != 0 && u.thirdpartyId == thirdpartyId && u.thirdpartyUid.equals(uid))
				return u;
		return null;
	}

	public synchronized User byMalaUid(String uid) {
		for (User u : users.values())
			if (u.malaUid.equals(uid))
				return u;
		return null;
	}

	public synchronized String newSerial() {
		String s = "S" + (100000 + nextSerial++);
		serials.put(s, "");
		return s;
	}

	public synchronized void addPush(String to, String from, String fromName, String text) {
		List<String[]> l = pushes.get(to);
		if (l == null)
			pushes.put(to, l = new ArrayList<String[]>());
		l.add(new String[] { text, from, fromName });
	}

	public synchronized List<String[]> takePushes(String uid) {
		List<String[]> l = pushes.remove(uid);
		return l == null ? new ArrayList<String[]>() : l;
	}

	public synchronized List<String> members(String gid) {
		List<String> l = groups.get(gid);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	public synchronized boolean follows(String a, String b) {
		return follows.contains(a + ">" + b);
	}

	/** a starts to follow b; source 1 in the app, 10 + third party id by a friend import */
	public synchronized void follow(String a, String b, int source) {
		if (follows.add(a + ">" + b) && source != 1)
			followSource.put(a + ">" + b, source);
	}

	public synchronized void unfollow(String a, String b) {
		follows.remove(a + ">" + b);
		followSource.remove(a + ">" + b);
	}

	/** a blacklists b: the follows between them end */
	public synchronized void black(String a, String b) {
		blacks.add(a + ">" + b);
		unfollow(a, b);
		unfollow(b, a);
	}

	/** relation_source between two users: the import's, 1 when one follows the other, else 0 */
	public synchronized int source(String a, String b) {
		Integer s = followSource.get(a + ">" + b);
		if (s == null)
			s = followSource.get(b + ">" + a);
		return s != null ? s : follows(a, b) || follows(b, a) ? 1 : 0;
	}

	/** users that named uid as referrer */
	public synchronized int referred(String uid) {
		int n = 0;
		for (User u : users.values())
			if (u.referrer.equals(uid))
				n++;
		return n;
	}

	/** groups uid is a member of */
	public synchronized int groupCount(String uid) {
		int n = 0;
		for (List<String> l : groups.values())
			if (l.contains(uid))
				n++;
		return n;
	}

	/** relation of other as seen by self: 0 self, 1 none, 2 follow, 3 fan, 4 black, 5 both */
	public synchronized int relation(String self, String other) {
		if (other.equals(self))
			return 0;
		if (blacks.contains(self + ">" + other))
			return 4;
		boolean f = follows(self, other), fan = follows(other, self);
		return f && fan ? 5 : f ? 2 : fan ? 3 : 1;
	}

	/** number of fans (fans true) or of users followed */
	public synchronized int count(String uid, boolean fans) {
		int n = 0;
		for (String s : follows)
			if (fans ? s.endsWith(">" + uid) : s.startsWith(uid + ">"))
				n++;
		return n;
	}

	/** great-circle distance in metres */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b)
				* Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(h));
	}
}
