// Stand-in for the live API of the user screens (name card assets, lucky ids, dynamics, tasks, shop, top-up orders): LiveServer calls it for the FuncTags it does not handle.
package com.galmeto.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State kept beside LiveServer's users: owned cars and the one in use, VIP, lucky ids, dynamics
 * with comments, task states and top-up orders. The balance is LiveServer.User.money: a purchase
 * lowers it, too little answers not-enough-money. Orders are never paid; only a test's own call
 * to {@link #pay} credits one. Times are ms; leftTime -1 means no expiry.
 */
public class UserFunctions {

	static final long DAY = 24L * 3600 * 1000;
	static final int SENIOR_VIP = 100001, COMMON_VIP = 100002;
	/** tasks: id, reward coins, text; 10000005 is the daily sign-in, 10000007 the first top-up */
	static final Object[][] TASKS = { { 10000002, 100, "修改一次昵称" }, { 10000003, 50, "关注一位主播" },
			{ 10000005, 0, "每日签到" }, { 10000007, 0, "首次充值" } };
	static final int[] CHECKIN = { 20, 30, 50 };
	/** the tags that need userId and token */
	static final Set<Integer> SIGNED = Set.of(10003016, 10005033, 10005046, 10005010, 10005012, 10006002, 10006005, 10005021,
			40000006, 10005017, 10005026, 10005027, 10005028, 10005901);

	static class Car {
		int id;
		String name, photo, icon;
		long price, origPrice;
	}

	static class OwnedCar {
		int ucId;
		Car car;
		long expires;
	}

	static class News {
		int id, userId;
		String content, file;
		long time;
		final List<Comment> comments = new ArrayList<>();
	}

	static class Comment {
		int id, userId;
		String content;
		long time;
	}

	/** a top-up order; fen is what is paid, in 1/100 yuan, and credits as many coins */
	public static class Order {
		public String id, mode;
		public int userId, fen;
		public boolean paid;
	}

	static class Tasks {
		final Map<Integer, Integer> status = new LinkedHashMap<>();
		LocalDate signed;
		int checkedDays;
	}

	private final LiveServer server;
	private final List<Car> shop = new ArrayList<>();
	private final Map<Integer, List<OwnedCar>> cars = new LinkedHashMap<>();
	private final Map<Integer, Integer> carInUse = new LinkedHashMap<>();
	/** user -> {propId, expires} */
	private final Map<Integer, long[]> vips = new LinkedHashMap<>();
	/** user -> lucky id -> expires */
	private final Map<Integer, Map<Integer, Long>> luckyIds = new LinkedHashMap<>();
	private final List<News> news = new ArrayList<>();
	private final Map<Integer, Tasks> tasks = new LinkedHashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final List<String> reports = new ArrayList<>();
	private int nextUc = 1, nextNews = 1, nextComment = 1, nextOrder = 1;

	UserFunctions(LiveServer server) {
		this.server = server;
		String[] names = { "奔驰", "宝马", "奥迪", "法拉利", "兰博基尼", "保时捷", "路虎", "玛莎拉蒂", "宾利", "劳斯莱斯", "凯迪拉克", "林肯" };
		for (int i = 0; i < 23; i++) {
			Car c = new Car();
			c.id = 101 + i;
			c.name = names[i % names.length] + (i / names.length + 1);
			c.origPrice = 1000 + 500 * i;
			c.price = i % 3 == 0 ? c.origPrice * 8 / 10 : c.origPrice;
			shop.add(c);
		}
	}

	/** gives the user a lucky id it may put in use */
	public void addLuckyId(int userId, int luckyId, long leftTime) {
		synchronized (server) {
			luckyIds.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(luckyId, leftTime < 0 ? -1 : System.currentTimeMillis() + leftTime);
		}
	}

	/** gives the user a car of the shop and puts it in use */
	public void useCar(int userId, int carId, int days) {
		synchronized (server) {
			own(userId, car(carId), days);
			for (OwnedCar c : cars.get(userId))
				if (c.car.id == carId)
					carInUse.put(userId, c.ucId);
		}
	}

	/** the car the user comes into a room with (RoomServer's member event), null for none */
	JsonObject carInfo(int userId) {
		synchronized (server) {
			for (OwnedCar c : cars.getOrDefault(userId, new ArrayList<>()))
				if (carInUse.getOrDefault(userId, 0) == c.ucId && left(c.expires) != 0) {
					JsonObject j = new JsonObject();
					j.addProperty("name", c.car.name);
					j.addProperty("carPhotoUrl", photo(c.car));
					return j;
				}
			return null;
		}
	}

	public List<Order> orders() {
		synchronized (server) {
			return new ArrayList<>(orders.values());
		}
	}

	public List<String> reports() {
		synchronized (server) {
			return new ArrayList<>(reports);
		}
	}

	/** marks an order paid and credits it (for a test only: the billing stand-ins never pay) */
	public void pay(String orderId) {
		synchronized (server) {
			Order o = orders.get(orderId);
			if (o == null || o.paid)
				return;
			o.paid = true;
			server.user(o.userId).money += o.fen;
			Map<Integer, Integer> st = tasks(o.userId).status;
			if (st.get(10000007) == 0)
				st.put(10000007, 1);
		}
	}

	/** the name card keys that come from here: the latest dynamic and the VIP prop */
	void card(LiveServer.User u, JsonObject o) {
		for (int i = news.size() - 1; i >= 0; i--) {
			News n = news.get(i);
			if (n.userId == u.id) {
				o.add("latestNews", news(n));
				o.addProperty("pathPrefix", prefix());
				break;
			}
		}
		long[] vip = vips.get(u.id);
		if (vip != null && left(vip[1]) != 0) {
			JsonArray props = new JsonArray();
			JsonObject p = new JsonObject();
			p.addProperty("propId", vip[0]);
			props.add(p);
			o.add("props", props);
		}
	}

	/** fills the answer to one FuncTag into o and returns its TagCode, or null for a tag not served here */
	String api(int tag, JsonObject req, LiveServer.User me, boolean signed, JsonObject o) {
		int paymentMode = req.has("paymentMode") ? req.get("paymentMode").getAsInt() : 0;
		switch (tag) {
		case 10005013: // the user's assets (props, cars) and car list: the app asks both ways round
		case 10005019:
			if (me == null)
				return "5010102";
			assets(me, o);
			return "0";
		case 10005042: // lucky ids, asked under both tags
		case 10005045: {
			if (me == null)
				return "5010102";
			JsonArray list = new JsonArray();
			for (Map.Entry<Integer, Long> e : luckyIds.getOrDefault(me.id, new LinkedHashMap<>()).entrySet()) {
				JsonObject l = new JsonObject();
				l.addProperty("luckyId", e.getKey());
				l.addProperty("leftTime", left(e.getValue()));
				list.add(l);
			}
			o.addProperty("validLuckyId", me.luckyId);
			o.add("luckyIdList", list);
			return "0";
		}
		case 10005020: // task list; a signed user is signed in for the day
			if (me != null)
				signIn(me);
			taskAnswer(me, 0, o);
			return "0";
		case 10009001: { // VIP prices
			JsonArray list = new JsonArray();
			for (int propId : new int[] { SENIOR_VIP, COMMON_VIP }) {
				JsonObject p = new JsonObject();
				p.addProperty("propId", propId);
				JsonArray prices = new JsonArray();
				for (int months : new int[] { 1, 3, 6, 12 }) {
					JsonObject price = new JsonObject();
					price.addProperty("periodOfValidity", months);
					price.addProperty("propPrice", vipPrice(propId, months));
					price.addProperty("originalPrice", vipPrice(propId, 1) * months);
					prices.add(price);
				}
				p.add("propPriceList", prices);
				list.add(p);
			}
			o.add("propList", list);
			return "0";
		}
		case 10005011: { // shop cars, a page
			int page = req.has("pageIndex") ? req.get("pageIndex").getAsInt() : 1;
			int per = req.has("numPerPage") ? req.get("numPerPage").getAsInt() : 20;
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * per; i >= 0 && i < Math.min(shop.size(), page * per); i++) {
				Car c = shop.get(i);
				JsonObject j = new JsonObject();
				j.addProperty("id", c.id);
				j.addProperty("name", c.name);
				j.addProperty("photo", photo(c));
				j.addProperty("icon", icon(c));
				j.addProperty("nowprice", c.price);
				j.addProperty("origprice", c.origPrice);
				j.addProperty("ifLimit", 0);
				list.add(j);
			}
			o.addProperty("pageTotal", (shop.size() + per - 1) / per);
			o.add("CarList", list);
			return "0";
		}
		case 10006004: { // a user's dynamics, a page, newest first
			int page = req.has("pageIndex") ? req.get("pageIndex").getAsInt() : 1;
			int per = req.has("countPerPage") ? req.get("countPerPage").getAsInt() : 20;
			int userId = req.has("userId") ? req.get("userId").getAsInt() : 0;
			List<News> mine = new ArrayList<>();
			for (int i = news.size() - 1; i >= 0; i--)
				if (news.get(i).userId == userId)
					mine.add(news.get(i));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * per; i >= 0 && i < Math.min(mine.size(), page * per); i++)
				list.add(news(mine.get(i)));
			o.addProperty("pageTotal", Math.max(1, (mine.size() + per - 1) / per));
			o.addProperty("pathPrefix", prefix());
			o.add("newsList", list);
			return "0";
		}
		case 10006007: { // comments of a dynamic
			News n = newsById(req.has("newsId") ? req.get("newsId").getAsInt() : 0);
			if (n == null)
				return "1070001";
			int start = req.has("start") ? req.get("start").getAsInt() : 0;
			int count = req.has("offset") ? req.get("offset").getAsInt() : 20;
			JsonArray list = new JsonArray();
			for (int i = start; i >= 0 && i < Math.min(n.comments.size(), start + count); i++) {
				Comment c = n.comments.get(i);
				LiveServer.User u = server.user(c.userId);
				JsonObject j = new JsonObject();
				j.addProperty("richLevel", u.richLevel);
				j.addProperty("newsId", n.id);
				j.addProperty("commentId", c.id);
				j.addProperty("commentTime", c.time);
				j.addProperty("content", c.content);
				j.addProperty("nickname", u.nickname);
				j.addProperty("userId", u.id);
				if (u.portrait != null)
					j.addProperty("portrait_path_48", relative(u.portrait));
				list.add(j);
			}
			o.addProperty("commentTotal", n.comments.size());
			o.addProperty("pathPrefix", prefix());
			o.add("commentList", list);
			return "0";
		}
		case 10005014: // top-up promotion
			o.addProperty("content", "充值100元及以上多送10%金币");
			o.addProperty("ratio", 1);
			return "0";
		default:
			break;
		}
		// the rest needs the user's token
		if (!SIGNED.contains(tag))
			return null;
		if (!signed)
			return "30001005";
		switch (tag) {
		case 10003016: // report
			reports.add(me.id + " reports " + req.get("reportId").getAsInt() + " in " + req.get("roomId").getAsInt());
			return "0";
		case 10005033: { // put a car in use
			int ucId = req.get("ucId").getAsInt();
			for (OwnedCar c : cars.getOrDefault(me.id, new ArrayList<>()))
				if (c.ucId == ucId && left(c.expires) != 0) {
					carInUse.put(me.id, ucId);
					return "0";
				}
			return "5100104";
		}
		case 10005046: { // put a lucky id in use
			int luckyId = req.get("luckyId").getAsInt();
			Long expires = luckyIds.getOrDefault(me.id, new LinkedHashMap<>()).get(luckyId);
			if (expires == null || left(expires) == 0)
				return "5100104";
			me.luckyId = luckyId;
			return "0";
		}
		case 10005010: { // buy a VIP
			int propId = req.get("propId").getAsInt(), months = req.get("periodOfValidity").getAsInt();
			if (propId != SENIOR_VIP && propId != COMMON_VIP || months <= 0)
				return "5100104";
			long price = vipPrice(propId, months);
			if (me.money < price)
				return "5100106";
			me.money -= price;
			long[] old = vips.get(me.id);
			long from = old != null && old[0] == propId && left(old[1]) > 0 ? old[1] : System.currentTimeMillis();
			vips.put(me.id, new long[] { propId, from + months * 30 * DAY });
			return "0";
		}
		case 10005012: { // buy a car
			Car c = car(req.get("carId").getAsInt());
			if (c == null)
				return "5120103";
			if (me.money < c.price)
				return "5120101";
			me.money -= c.price;
			own(me.id, c, (req.has("validity") ? req.get("validity").getAsInt() : 1) * 30);
			return "0";
		}
		case 10006002: { // publish a dynamic
			String content = decode(req, "content");
			if (content == null || content.trim().isEmpty())
				return "1070001";
			News n = new News();
			n.id = nextNews++;
			n.userId = me.id;
			n.content = content;
			n.time = System.currentTimeMillis();
			if (req.has("resourceUrl") && !req.get("resourceUrl").isJsonNull() && !req.get("resourceUrl").getAsString().isEmpty())
				n.file = relative(req.get("resourceUrl").getAsString());
			news.add(n);
			o.addProperty("newsId", n.id);
			return "0";
		}
		case 10006005: { // comment on a dynamic, or reply in its comments
			News n = newsById(req.get("newsId").getAsInt());
			String content = decode(req, "content");
			if (n == null || content == null || content.trim().isEmpty())
				return "1070001";
			Comment c = new Comment();
			c.id = nextComment++;
			c.userId = me.id;
			c.content = content;
			c.time = System.currentTimeMillis();
			n.comments.add(c);
			return "0";
		}
		case 10005021: { // a task is done
			int taskId = req.get("taskId").getAsInt();
			Map<Integer, Integer> st = tasks(me.id).status;
			if (!st.containsKey(taskId))
				return "1070001";
			if (st.get(taskId) == 0)
				st.put(taskId, 1);
			taskAnswer(me, 0, o);
			return "0";
		}
		case 40000006: { // claim a task's reward, once
			int taskId = req.get("taskId").getAsInt();
			Tasks t = tasks(me.id);
			Integer status = t.status.get(taskId);
			if (status == null)
				return "1070001";
			if (status != 1)
				return status == 2 ? "40070102" : "40070105";
			t.status.put(taskId, 2);
			int money = taskId == 10000005 ? CHECKIN[Math.min(t.checkedDays, 3) - 1] : reward(taskId);
			me.money += money;
			taskAnswer(me, money, o);
			return "0";
		}
		case 10005017: // carrier card: the card can't be checked here, so it is refused
			order(me, req, "card");
			return "5170106";
		case 10005026: { // UnionPay order
			Order order = order(me, req, "unionpay");
			o.addProperty("tradeNumber", "TN" + order.id);
			o.addProperty("orderId", order.id);
			return "0";
		}
		case 10005027: // what an order left on the balance
			if (!orders.containsKey(req.get("orderId").getAsString()))
				return "5170102";
			o.addProperty("money", String.valueOf(me.money));
			return "0";
		case 10005028: { // Alipay order, the plain order string
			Order order = order(me, req, "alipay");
			o.addProperty("signData", "out_trade_no=\"" + order.id + "\"&total_fee=\"" + yuan(order.fen) + "\"&subject=\"金币\"");
			return "0";
		}
		case 10005901: { // China Unicom (mode 9) or Payeco (mode 13) order
			if (paymentMode != 9 && paymentMode != 13)
				return "5170101";
			Order order = order(me, req, paymentMode == 9 ? "unicom" : "payeco");
			o.addProperty("orderId", order.id);
			if (paymentMode == 9) {
				o.addProperty("callback", server.base() + "/unicom/callback");
			} else {
				o.addProperty("userId", String.valueOf(me.id));
				o.addProperty("orderIdRule", "1");
				o.addProperty("currency", "CNY");
				o.addProperty("amount", yuan(order.fen));
				o.addProperty("orderType", "1");
				o.addProperty("productName", "金币");
				o.addProperty("showRiskInfo", "0");
				o.addProperty("riskRule", "");
				o.addProperty("passUserId", String.valueOf(me.id));
			}
			return "0";
		}
		default:
			return null;
		}
	}

	/** the user cars (CarList), and the name card's props and cars */
	private void assets(LiveServer.User me, JsonObject o) {
		JsonArray list = new JsonArray(), carList = new JsonArray();
		for (OwnedCar c : cars.getOrDefault(me.id, new ArrayList<>())) {
			JsonObject j = new JsonObject();
			j.addProperty("ucId", c.ucId);
			j.addProperty("name", c.car.name);
			j.addProperty("nowPrice", c.car.price);
			j.addProperty("origPrice", c.car.origPrice);
			j.addProperty("icon", icon(c.car));
			j.addProperty("photo", photo(c.car));
			j.addProperty("leftTime", left(c.expires));
			list.add(j);
			carList.add(j.deepCopy());
		}
		o.add("CarList", list);
		JsonObject carsPart = new JsonObject();
		carsPart.addProperty("TagCode", "0");
		carsPart.addProperty("ucId", carInUse.getOrDefault(me.id, 0));
		carsPart.add("CarList", carList);
		o.add("cars", carsPart);
		JsonObject props = new JsonObject();
		props.addProperty("TagCode", "0");
		JsonArray propList = new JsonArray();
		long[] vip = vips.get(me.id);
		if (vip != null) {
			JsonObject p = new JsonObject();
			p.addProperty("propName", vip[0] == SENIOR_VIP ? "至尊VIP" : "VIP");
			p.addProperty("propFileName", server.base() + "/file/vip" + vip[0] + ".png");
			p.addProperty("leftTime", left(vip[1]));
			if (server.file("vip" + vip[0] + ".png") == null)
				server.putFile("vip" + vip[0] + ".png", LiveServer.png(24, 24, vip[0] == SENIOR_VIP ? 0xFFD700 : 0xC0C0C0));
			propList.add(p);
		}
		props.add("userPropList", propList);
		o.add("props", props);
	}

	private void signIn(LiveServer.User me) {
		Tasks t = tasks(me.id);
		LocalDate today = LocalDate.now();
		if (today.equals(t.signed))
			return;
		t.checkedDays = today.minusDays(1).equals(t.signed) ? t.checkedDays % 3 + 1 : 1;
		t.signed = today;
		t.status.put(10000005, 1);
	}

	/** the task keys of 10005020, 10005021 and 40000006 */
	private void taskAnswer(LiveServer.User me, int money, JsonObject o) {
		Tasks t = me == null ? new Tasks() : tasks(me.id);
		JsonArray list = new JsonArray();
		for (Object[] task : TASKS) {
			JsonObject j = new JsonObject();
			int id = (Integer) task[0];
			j.addProperty("taskId", id);
			j.addProperty("taskdesc", (String) task[2]);
			j.addProperty("getMoney", reward(id));
			j.addProperty("taskReward", reward(id) > 0 ? "奖励" + reward(id) + "金币" : "");
			j.addProperty("status", t.status.getOrDefault(id, 0));
			j.addProperty("versionCode", 33);
			list.add(j);
		}
		o.addProperty("getMoney", money);
		o.addProperty("getVip", 0);
		o.addProperty("checkedDays", t.checkedDays);
		o.add("newUserTaskList", list);
		JsonArray checkin = new JsonArray();
		for (int day = 1; day <= CHECKIN.length; day++) {
			JsonObject j = new JsonObject();
			j.addProperty(String.valueOf(day), CHECKIN[day - 1]);
			checkin.add(j);
		}
		o.add("checkinReward", checkin);
		JsonArray first = new JsonArray();
		for (String desc : new String[] { "首充送VIP一个月", "首充送座驾" }) {
			JsonObject j = new JsonObject();
			j.addProperty("icon", server.base() + "/file/first" + first.size() + ".png");
			j.addProperty("desc", desc);
			if (server.file("first" + first.size() + ".png") == null)
				server.putFile("first" + first.size() + ".png", LiveServer.png(24, 24, 0xE67200 + first.size() * 0x30));
			first.add(j);
		}
		o.add("firstRechargeReward", first);
	}

	private Tasks tasks(int userId) {
		Tasks t = tasks.get(userId);
		if (t == null) {
			t = new Tasks();
			for (Object[] task : TASKS)
				t.status.put((Integer) task[0], 0);
			tasks.put(userId, t);
		}
		return t;
	}

	private static int reward(int taskId) {
		for (Object[] task : TASKS)
			if ((Integer) task[0] == taskId)
				return (Integer) task[1];
		return 0;
	}

	private Order order(LiveServer.User me, JsonObject req, String mode) {
		Order o = new Order();
		o.id = "O" + System.currentTimeMillis() % 100000000 + "-" + nextOrder++;
		o.mode = mode;
		o.userId = me.id;
		o.fen = req.has("payMoney") ? req.get("payMoney").getAsInt() : 0;
		orders.put(o.id, o);
		return o;
	}

	private void own(int userId, Car car, int days) {
		for (OwnedCar c : cars.computeIfAbsent(userId, k -> new ArrayList<>()))
			if (c.car == car) {
				c.expires = Math.max(c.expires, System.currentTimeMillis()) + days * DAY;
				return;
			}
		OwnedCar c = new OwnedCar();
		c.ucId = nextUc++;
		c.car = car;
		c.expires = System.currentTimeMillis() + days * DAY;
		cars.get(userId).add(c);
	}

	private Car car(int id) {
		for (Car c : shop)
			if (c.id == id)
				return c;
		return null;
	}

	private String photo(Car c) {
		if (c.photo == null)
			c.photo = server.putFile("car" + c.id + ".png", LiveServer.png(62, 40, 0x204080 + c.id * 0x10203 % 0xA0A0A0));
		return c.photo;
	}

	private String icon(Car c) {
		if (c.icon == null)
			c.icon = server.putFile("caricon" + c.id + ".png", LiveServer.png(16, 16, 0x802040 + c.id * 0x30201 % 0x7F7F7F));
		return c.icon;
	}

	private News newsById(int id) {
		for (News n : news)
			if (n.id == id)
				return n;
		return null;
	}

	private JsonObject news(News n) {
		LiveServer.User u = server.user(n.userId);
		JsonObject j = new JsonObject();
		j.addProperty("newsId", n.id);
		j.addProperty("content", n.content);
		j.addProperty("publishedTime", n.time);
		j.addProperty("nickname", u.nickname);
		j.addProperty("userId", u.id);
		j.addProperty("commentCount", n.comments.size());
		if (n.file != null) {
			JsonObject r = new JsonObject();
			r.addProperty("path_128", n.file);
			r.addProperty("path_1280", n.file);
			j.addProperty("resourceUrl", r.toString());
		}
		return j;
	}

	private String prefix() {
		return server.base() + "/file/";
	}

	/** a file url of this server without the prefix */
	private String relative(String url) {
		int i = url.indexOf("/file/");
		return i < 0 ? url : url.substring(i + 6);
	}

	/** ms left until expires; -1 for no expiry, 0 once expired */
	private static long left(long expires) {
		return expires < 0 ? -1 : Math.max(0, expires - System.currentTimeMillis());
	}

	private static long vipPrice(int propId, int months) {
		long perMonth = propId == SENIOR_VIP ? 3000 : 1000;
		return months >= 12 ? perMonth * 10 : perMonth * months;
	}

	private static String yuan(int fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	private static String decode(JsonObject req, String key) {
		if (!req.has(key) || req.get(key).isJsonNull())
			return null;
		try {
			return URLDecoder.decode(req.get(key).getAsString(), "UTF-8");
		} catch (Exception e) {
			return req.get(key).getAsString();
		}
	}
}
