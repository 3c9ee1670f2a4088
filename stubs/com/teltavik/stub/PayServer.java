// Stand-in for the payment SDK's server (com.teltavik, property teltavik.server): refuses every pay, VAC, SMS-check, card and redeem call; phone register/login with verify codes it issues.
package com.teltavik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The SDK's HTTP server on 127.0.0.1. Paths: /client?serviceid=..., /vac, /vercode, /getpasswd.
 * Table replies are &lt;data&gt;&lt;table&gt;&lt;row col="..."/&gt;&lt;/table&gt;&lt;/data&gt;, bean replies
 * &lt;Bean&gt;&lt;Field&gt;value&lt;/Field&gt;&lt;/Bean&gt;. Headers imsi and handphone say who asks.
 * Nothing is ever paid: pay calls answer HRet 1 with a refusal status.
 */
public class PayServer {

	/** a phone user: MD5 of the password and the user type */
	static class User {
		String passwordMd5;
		int usertype = 1;
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> imsiPhone = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private final Random random = new Random();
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

	/** the value for the teltavik.server property */
	public String url() {
		return "http://127.0.0.1:" + getPort();
	}

	/** the last request with this serviceid (or path, e.g. "/vercode"), or null */
	public synchronized Map<String, String> last(String serviceOrPath) {
		for (int i = requests.size() - 1; i >= 0; i--)
			if (serviceOrPath.equals(requests.get(i).get("serviceid")) || serviceOrPath.equals(requests.get(i).get("path")))
				return requests.get(i);
		return null;
	}

	/** the verify code last issued to this phone (the SMS the server would send) */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	public synchronized void addUser(String phone, String passwordMd5) {
		User u = new User();
		u.passwordMd5 = passwordMd5;
		users.put(phone, u);
	}

	/** the server learns which phone a SIM belongs to (as from the auth SMS or a login) */
	public synchronized void bindImsi(String imsi, String phone) {
		imsiPhone.put(imsi, phone);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		String path = ex.getRequestURI().getPath();
		String imsi = header(ex, "imsi");
		String handphone = header(ex, "handphone");
		Map<String, String> rec = new LinkedHashMap<String, String>(q);
		rec.put("path", path);
		rec.put("imsi", imsi);
		rec.put("handphone", handphone);
		requests.add(rec);
		String service = path.equals("/client") ? q.get("serviceid") : path.substring(1);
		if (service == null)
			service = "";
		String body = answer(service, q, imsi, handphone);
		byte[] out = body == null ? new byte[0] : body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(body == null ? (service.equals("login") ? 403 : 400) : 200, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String header(HttpExchange ex, String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	/** the reply body, or null for an HTTP error */
	private String answer(String service, Map<String, String> q, String imsi, String handphone) {
		String phone = q.get("phonenumber");
		switch (service) {
		case "login": {
			User u = users.get(handphone);
			if (u == null || !u.passwordMd5.equals(q.get("password")))
				return null;
			if (imsi.length() > 0)
				imsiPhone.put(imsi, handphone);
			return table("login", "phonenum", handphone, "Usertype", u.usertype);
		}
		case "register": {
			String code = codes.get(phone);
			if (users.containsKey(phone))
				return table("register", "result", 13, "desc", "该号码已注册", "phoneNum", phone, "Usertype", users.get(phone).usertype);
			if (code == null || !code.equals(q.get("verifycode")))
				return table("register", "result", 1, "desc", "验证码错误", "phoneNum", phone, "Usertype", 2);
			String pass = q.get("loginpass");
			if (pass == null || pass.length() == 0 || !pass.equals(q.get("confirmpass")))
				return table("register", "result", 1, "desc", "两次密码不同", "phoneNum", phone, "Usertype", 2);
			codes.remove(phone);
			addUser(phone, pass);
			if (imsi.length() > 0)
				imsiPhone.put(imsi, phone);
			return table("register", "result", 0, "desc", "注册成功", "phoneNum", phone, "Usertype", 1);
		}
		case "vercode":
			if (phone == null || !phone.matches("1\\d{10}"))
				return table("vercode", "result", 1, "desc", "手机号码不正确");
			if (users.containsKey(phone))
				return table("vercode", "result", 1, "desc", "该号码已是网店用户");
			codes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
			return table("vercode", "result", 0, "desc", "验证码已发送到" + phone);
		case "getpasswd":
			return table("getpasswd", "result", users.containsKey(phone) ? 0 : 1, "desc",
					users.containsKey(phone) ? "密码已通过短信发送到" + phone : "该号码未注册");
		case "phonequery": {
			String bound = imsiPhone.get(imsi);
			if (bound == null)
				return "<data><phonems/></data>";
			return table("phonems", "result", 0, "desc", bound, "HRet", 0, "Imsi", "", "Passwd", "", "Usertype", users.containsKey(bound) ? users.get(bound).usertype : 2);
		}
		case "checkPayReg": {
			String bound = imsiPhone.get(imsi);
			User u = bound == null ? null : users.get(bound);
			if (u == null)
				return table("checkPayReg", "Imsi", imsi, "smsUp", 0, "HRet", 0, "Mdn", "", "Passwd", "", "Usertype", 2, "Status", 1);
			return table("checkPayReg", "Imsi", imsi, "smsUp", 0, "HRet", 0, "Mdn", bound, "Passwd", u.passwordMd5, "Usertype", u.usertype, "Status", 0);
		}
		case "vac":
		case "smscheck":
			// status 1 is "支付失败" in the SDK's error table
			return "<PayviaVACRsp><HRet>1</HRet><Status>1</Status><Encrypt></Encrypt></PayviaVACRsp>";
		case "alipay":
		case "alipayweb":
			return "<UniPay3rdRsp><HRet>1</HRet><Status>10001</Status><MENO>1,订单未生成</MENO></UniPay3rdRsp>";
		case "shenzhoufu":
			return "<UniPay3rdRsp><HRet>1</HRet><Status>10001</Status><MENO>1,充值卡支付未成功</MENO></UniPay3rdRsp>";
		case "redeem":
			return "<CheckRedeemRsp><HRet>1</HRet><CheckResult>1</CheckResult></CheckRedeemRsp>";
		default:
			return null;
		}
	}

	/** one table with one row: name, value, name, value, ... */
	private static String table(String name, Object... cols) {
		StringBuilder sb = new StringBuilder("<data><" + name + "><row");
		for (int i = 0; i < cols.length; i += 2)
			sb.append(' ').append(cols[i]).append("=\"").append(String.valueOf(cols[i + 1]).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
		return sb.append("/></").append(name).append("></data>").toString();
	}
}
