// Stand-in for the app server's data, for tests and the start command: users, follows, serials, pushes and files kept in memory.
package com.ralvifen.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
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
		public String freezeDetail = "", serial = "";
		public int sex, freeze;
		public double lat, lng;
		/** when the position was last set, last login, registration (ms) */
		public long placeTime, lastLogin, regTime;
		/** photo ids, the first one is the portrait */
		public final List<String> photos = new ArrayList<String>();
		/** further profile fields by reply tag (favor, job, company, school, perennial_place, person_web) */
		public final Map<String, String> more = new LinkedHashMap<String, String>();
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** "a>b": a follows b */
	public final Set<String> follows = new HashSet<String>();
	/** "a>b": a has blacklisted b */
	public final Set<String> blacks = new HashSet<String>();
	/** serial -> id of the user last logged in with it ("" while none) */
	public final Map<String, String> serials = new HashMap<String, String>();
	/** user id -> waiting pushes {content, from_id, from_name} (plain text) for fn 2025 */
	public final Map<String, List<String[]>> pushes = new HashMap<String, List<String[]>>();
	/** photo id -> owner id */
	public final Map<String, String> photoOwner = new HashMap<String, String>();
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
		String pid = String.valueOf(nextPhoto++);
		users.get(uid).photos.add(pid);
		photoOwner.put(pid, uid);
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
