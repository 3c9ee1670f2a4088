/*
 * Static helpers shared across the app: null-tolerant string and number conversion, big-endian int
 * packing, parsing server XML into a Hashtable, HTTP downloads into local files with progress
 * written to talk_content, time and star-sign formatting, notifications and alert sounds gated by
 * stored quiet-hour settings, intents to other screens, and local picture paths, resizing and
 * compression. The class keeps shared static state. An application Context is captured by keep()
 * on the first CheckNetwork or getSdcardDir call given a context, and clearpiccache relies on it
 * because it takes none. There is also one MediaPlayer for alert tones and a 0–999 counter for
 * ids. Most failures are swallowed and turned into null, false, 0, "" or a fallback date rather
 * than thrown.
 */
package com.ralvifen.mala.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.Main;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBManager;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetType;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.BaseFriend;
import com.ralvifen.mala.ui.ChatWindow;
import com.ralvifen.mala.ui.Chat_main;
import com.ralvifen.mala.ui.Follow_main;
import com.ralvifen.mala.ui.Friend_main;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.MalaDrList;
import com.ralvifen.mala.ui.ShowPic;
import com.ralvifen.mala.ui.ShowPicList;
import com.ralvifen.mala.ui.ShowRemotePic;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.UserInfor;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.ui.diary.DiaryList;
import com.ralvifen.mala.ui.group.MyGroupList;
import com.ralvifen.mala.ui.option.BlackList;
import com.torvevel.business.im.server.message.AbstractIMMessage;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * 公共工具方法
 */
public class Util {
	/**
	 * Notification channel id, created once on API 26+ by showNotification with its sound switched
	 * off, so only playMedia decides whether a tone plays.
	 */
	private static final String CHANNEL = "mala_msg";
	/**
	 * Id of the pinned launcher shortcut; isInstallShortcut looks for exactly this id, so it has
	 * to match what addShortcut requests.
	 */
	private static final String SHORTCUT = "mala_main";
	/**
	 * Filled by keep() from the first non-null Context seen. Until then it is null, so
	 * clearpiccache uses 7 days and getSdcardDir falls back to the shared external storage root.
	 */
	private static Context appCtx;// 供无Context的方法使用(clearpiccache)
	/**
	 * Last alert-tone player made by playMedia; each call releases the previous one and replaces
	 * it while holding the Util.class lock.
	 */
	private static MediaPlayer player;
	/**
	 * Rolling counter shared by getMessageId and getTransactionId; next() yields 1..999 and then
	 * 0, so ids built in the same millisecond stay distinct for up to 1000 calls.
	 */
	private static int seq = 0;
	private static final Random random = new Random();

	// ---------- 空值/转换 ----------

	public static boolean isNull(String s) {
		// Also treats the literal text "null", with or without surrounding spaces, as empty: "
		// null " gives true, while "nul" gives false.
		return s == null || s.trim().length() == 0 || s.trim().equals("null");
	}

	/**
	 * Unlike isNull, the text "null" counts as a real value here.
	 */
	public static boolean isBlankOrNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String getUnNull(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * Any failure gives 0: a null argument (NullPointerException from toString), "12.5" or "abc".
	 * Callers therefore cannot tell a real 0 from bad input.
	 */
	public static int toInt(Object o) {
		try {
			return Integer.parseInt(o.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Same rule as toInt: null or unparseable text gives 0.0.
	 */
	public static double toDouble(Object o) {
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Only "true" in any letter case or exactly "1" count; null, "yes" or "2" give false.
	 */
	public static boolean toBoolean(Object o) {
		String s = getUnNull(o).trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	/**
	 * null is encoded as "", and form encoding turns a space into "+".
	 */
	public static String toUTFEncode(String s) {
		try {
			return URLEncoder.encode(getUnNull(s), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 按字面替换全部 */
	public static String replace(String src, String old, String rep) {
		// An empty old string returns src unchanged instead of inserting rep between every
		// character as String.replace would; a null rep deletes each match.
		if (src == null || old == null || old.length() == 0)
			return src;
		return src.replace(old, rep == null ? "" : rep);
	}

	/** 按字面分隔符拆分,保留末尾空串("a|b|" -> 3项) */
	public static String[] split(String s, String delim) {
		// Not a regex, and empty items are kept: "a||b" gives ["a","","b"] and "" gives [""]. An
		// empty delimiter ends the loop at once and returns the whole string as the only item.
		if (s == null)
			return null;
		ArrayList<String> l = new ArrayList<String>();
		int from = 0, i;
		// from jumps past each match, so overlapping matches are not found: "aaa" split by "aa"
		// gives ["","a"].
		while ((i = s.indexOf(delim, from)) >= 0 && delim.length() > 0) {
			l.add(s.substring(from, i));
			from = i + delim.length();
		}
		l.add(s.substring(from));
		return l.toArray(new String[l.size()]);
	}

	/**
	 * US symbols keep the decimal separator as '.', which Float.parseFloat needs; e.g. 3.14159
	 * with "0.00" gives 3.14. A pattern with grouping such as "#,##0" makes the parse throw for
	 * values of 1000 or more.
	 */
	public static float getFormatNumber(double v, String pattern) {
		return Float.parseFloat(new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(v));
	}

	/**
	 * Multiplies in long so part*100 cannot overflow int: part 25000000 of total 50000000 gives
	 * 2500000000L/50000000 = 50. A total of 0, or the -1 that getContentLength reports for an
	 * unknown length, gives 0.
	 */
	public static int perCent(int part, int total) {
		if (total <= 0)
			return 0;
		return (int) (part * 100L / total);
	}

	/**
	 * Returns n independent decimal digits, so leading zeros are possible; n of 0 or less gives
	 * "".
	 */
	public static String getRandomNumStr(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	/** 两点间距离,单位米 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Haversine formula: s is the central angle in radians between the points, and scaling it
		// by EARTH_RADIUS and then 1000 gives the distance. Each point is passed longitude first,
		// then latitude.
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double dlat = a - b, dlng = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dlat / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dlng / 2), 2)));
		return s * Constants.EARTH_RADIUS * 1000;
	}

	// ---------- 字节(socket 帧,大端) ----------

	public static void byteCopy(byte[] dst, int dstPos, byte[] src, int srcPos, int len) {
		// The argument order differs from System.arraycopy: destination first, then source. An
		// overrunning range in either array throws IndexOutOfBoundsException.
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	public static byte[] int2ByteArray(int v) {
		// Most significant byte first: 258 gives {0,0,1,2}, and -1 gives four 0xff bytes.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	public static int byteArray2Int(byte[] b) {
		// Inverse of int2ByteArray. Each byte is masked with 0xff so that sign extension of
		// negative bytes cannot leak into the higher bits. Only b[0..3] are read, and a shorter
		// array throws.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	// ---------- XML / 网络 ----------

	/** 第一个 tag 元素的文本,没有则 "" */
	public static String getValue(Element e, String tag) {
		// Searches all descendants, not just direct children, so a deeper element with the same
		// tag is returned if it comes first in document order.
		NodeList nl = e.getElementsByTagName(tag);
		if (nl.getLength() == 0)
			return "";
		return getUnNull(nl.item(0).getTextContent());
	}

	/**
	 * 服务器返回的xml放入 out: 叶子元素 put(tag,文本); 有子元素的元素逐个放入 Vector,键为 tag+"list";
	 * list 元素只是容器,其子元素并入当前层
	 */
	@SuppressWarnings("unchecked")
	public static void parseXml(String xml, Hashtable out) {
		// Blank or "null" input leaves out untouched; a parse error is printed and nothing is
		// added.
		if (isNull(xml))
			return;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			try {
				// Asks the parser to reject any document containing a DOCTYPE. A parser that does
				// not know the feature throws ParserConfigurationException, which is ignored so
				// parsing still goes ahead.
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			f.setExpandEntityReferences(false);
			// Only the root's children are walked, so the root tag never appears as a key.
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			putChildren(doc.getDocumentElement(), out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private static void putChildren(Element e, Hashtable out) {
		// Worked example: <r><a>1</a><u><id>5</id></u><u><id>6</id></u><list><b>2</b></list></r>
		// gives a="1", b="2" and ulist = a Vector of {id=5} and {id=6}. A leaf tag that repeats is
		// overwritten, so only its last text remains.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element c = (Element) n;
			String tag = c.getTagName();
			// A list element merges into the current level, so a list inside an item adds to that
			// item's Hashtable, not to the root's.
			if (tag.equals("list")) {
				putChildren(c, out);
			} else if (!hasElement(c)) {
				out.put(tag, getUnNull(c.getTextContent()));
			} else {
				Hashtable h = new Hashtable();
				putChildren(c, h);
				// Siblings with the same tag share one Vector, which is created on first use and
				// appended to in document order.
				Vector v = (Vector) out.get(tag + "list");
				if (v == null) {
					v = new Vector();
					out.put(tag + "list", v);
				}
				v.add(h);
			}
		}
	}

	/**
	 * Text, comments and whitespace don't count, so <a> 1 </a> is a leaf and <a><b/></a> is not.
	 * An element with both text and child elements is treated as a container, and its own text is
	 * dropped.
	 */
	private static boolean hasElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return true;
		return false;
	}

	public static boolean CheckNetwork(Context ctx) {
		// Also captures the application Context through keep(), which calls without a Context
		// later rely on. A null manager, no active network, or a network still connecting all give
		// false.
		keep(ctx);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** 没有流水号时向服务器(2000)申请,存入 myInfo 和 user 表 */
	public static void getSerial(Context ctx) {
		// When Constants.HTTP_URL is blank, NetType configures the network before the serial
		// request is built.
		if (isNull(Constants.HTTP_URL))
			NetType.getNetType(ctx).configNet();
		if (!isNull(Constants.myInfo.getSerial()))
			return;
		// Takes serial_id from the reply to the NetConn.getSerial request; a missing key or blank
		// value returns before anything is stored.
		String serial = getUnNull(Info.getDirectData(NetConn.getSerial(), ctx).get("serial_id"));
		if (isNull(serial))
			return;
		Constants.myInfo.setSerial(serial);
		SQLiteDatabase db = null;
		try {
			db = new DBManager(ctx).openDatabase();
			ContentValues cv = new ContentValues();
			cv.put("serial_id", serial);
			// The update has no where clause, so serial_id is written into every row of user; a
			// row is inserted only when the table has none.
			if (db.update("user", cv, null, null) == 0)
				db.insert("user", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/** 下载新版本安装包,失败返回 null */
	public static File downLoadFile(Context ctx, String url) {
		// The name is the URL's last path segment, or update.apk as a fallback. new
		// File(name).getName() keeps only the final part, so the file lands directly in the
		// download folder.
		String name = Uri.parse(getUnNull(url)).getLastPathSegment();
		if (isNull(name))
			name = "update.apk";
		File f = new File(getDir(ctx, "download") + new File(name).getName());
		// A failed download leaves no partial file behind, because download works on a .tmp copy
		// and deletes it, and the method then returns null.
		return download(url, f, null, null, null) ? f : null;
	}

	public static void openFile(Context ctx, File f) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		// 安装程序经本应用的 FileProvider 读取安装包 (res/xml/update_paths)
		it.setDataAndType(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", f),
				"application/vnd.android.package-archive");
		// Without this grant the receiving installer could not read the content URI.
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// start() adds NEW_TASK for a non-Activity context, and shows a toast if no app can handle
		// the intent.
		start(ctx, it);
	}

	/** 下载图片到 local; round 时存圆角图, size>0 时缩到该宽度以内 */
	public static boolean getRemotePic(String url, String local, Context ctx, boolean round, Integer size) {
		// A null ctx skips the connectivity check; a non-null one also feeds keep().
		if (isNull(url) || isNull(local) || (ctx != null && !CheckNetwork(ctx)))
			return false;
		byte[] b = httpGet(url);
		if (b == null || b.length == 0)
			return false;
		// With no rounding and no resizing, the bytes are saved exactly as fetched in their
		// original format. Otherwise the image is decoded and re-encoded as PNG by bitmap2Bytes,
		// whatever extension local has.
		if (!round && (size == null || size <= 0)) {
			save2Local(b, local);
			return new File(local).exists();
		}
		Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
		if (bm == null)
			return false;
		// Only shrinks, keeping the aspect ratio: 800x600 with size 200 becomes 200x150.
		if (size != null && size > 0 && bm.getWidth() > size)
			bm = Bitmap.createScaledBitmap(bm, size, bm.getHeight() * size / bm.getWidth(), true);
		if (round)
			bm = toRound(bm);
		save2Local(bitmap2Bytes(bm), local);
		return new File(local).exists();
	}

	/**
	 * 下载 url 到 local. progress 时把进度(-百分比)写入 talk_content.local_status(cont_id=id),
	 * handler 不为空时收到进度消息("progress")
	 */
	public static boolean saveUrlAs(String url, String local, boolean round, boolean progress, String id,
			Context ctx, Handler handler) {
		// The database receives progress only when progress is true; a non-null handler receives
		// progress messages either way.
		if (isNull(url) || isNull(local))
			return false;
		File f = new File(local);
		// download replaces local only after a complete transfer, so a failed call leaves any
		// earlier file at local untouched.
		if (!download(url, f, progress ? id : null, ctx, handler)) {
			if (progress && id != null)
				setLocalStatus(ctx, id, 0);// 失败时回到 0
			return false;
		}
		if (round) {
			// Rounding decodes the saved file and rewrites it in place as PNG; if decoding fails,
			// the downloaded bytes stay as they are.
			Bitmap bm = BitmapFactory.decodeFile(local);
			if (bm != null)
				save2Local(bitmap2Bytes(toRound(bm)), local);
		}
		return true;
	}

	/**
	 * Only a 200 reply yields bytes; other statuses and any exception give null. It waits up to 15
	 * s to connect and 30 s between reads.
	 */
	private static byte[] httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static boolean download(String url, File f, String id, Context ctx, Handler h) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// Data goes to "<path>.tmp" first. The finally block always deletes that file; after a
		// successful rename it no longer exists, so only an unfinished partial copy is removed.
		File tmp = new File(f.getPath() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// This is -1 when the server sends no length, in which case perCent gives 0 and no
			// progress is ever reported.
			int total = conn.getContentLength();
			mkParent(f);
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int n, got = 0, last = 0;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				got += n;
				int per = perCent(got, total);
				// Progress is reported in steps of at least 10 points and never at 100. With total
				// 10000 and full 4096-byte reads, got 4096 reports 40, 8192 reports 81, and 10000
				// (100) is skipped.
				if (per - last >= 10 && per < 100) {
					last = per;
					if (id != null)
						setLocalStatus(ctx, id, -per);
					setMsg(h, "progress", String.valueOf(per), per);
				}
			}
			out.close();
			out = null;
			// renameTo need not replace an existing target, so the old file is deleted just before
			// the rename.
			f.delete();
			// An empty body (got 0) counts as failure even with a 200 status.
			return got > 0 && tmp.renameTo(f);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
			tmp.delete();
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Each call opens and closes its own database handle, so every progress step is a separate
	 * write. Only a ctx that is a ChatWindow is asked to refresh, with code 4.
	 */
	private static void setLocalStatus(Context ctx, String id, int st) {
		SQLiteDatabase db = null;
		try {
			db = new DBManager(ctx).openDatabase();
			db.execSQL("update talk_content set local_status=? where cont_id=?", new Object[] { st, id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		if (ctx instanceof ChatWindow)
			((BaseActivity) ctx).refresh((byte) 4);
	}

	// ---------- 时间 ----------

	private static SimpleDateFormat fmt(String p) {
		// SimpleDateFormat is not thread-safe, so a new one is made per call; Locale.CHINA keeps
		// output independent of the device locale.
		return new SimpleDateFormat(p, Locale.CHINA);
	}

	/** IM 消息时间戳, getFormateDate(String) 可解析 */
	public static String getTimeStamp(Date d) {
		return fmt(Common.TIME_FORMAT).format(d);
	}

	/** 解析 IM 时间戳,失败返回当前时间 */
	public static Date getFormateDate(String s) {
		try {
			// A null argument throws inside the try from trim, so null also yields the current
			// time.
			return fmt(Common.TIME_FORMAT).parse(s.trim());
		} catch (Exception e) {
			return new Date();
		}
	}

	/** 按 pattern 规整时间文本,如 "8:5" -> "08:05";不能解析时原样返回 */
	public static String getFormateDate(String s, String pattern) {
		try {
			SimpleDateFormat f = fmt(pattern);
			// DateFormat.parse ignores text after the parsed part, and parsing is lenient: with
			// "HH:mm", "8:5xyz" gives "08:05" and "25:70" rolls over to "02:10".
			return f.format(f.parse(s.trim()));
		} catch (Exception e) {
			return s;
		}
	}

	/** 不能解析时返回 1970 年(即已过去的时间) */
	public static Date getFormateDate2(String s, String pattern) {
		try {
			return fmt(pattern).parse(s.trim());
		} catch (Exception e) {
			return new Date(0);
		}
	}

	public static String getDBDateString(Date d) {
		return fmt(Common.TIME_FORMAT).format(d);
	}

	public static String gettime() {
		return getDBDateString(new Date());
	}

	/** 距今多久: 刚刚 / x分钟前 / x小时前 / x天前 / 日期 */
	public static String getTimepre(String time, String name) {
		if (isNull(time))
			return "";
		Date d;
		try {
			d = fmt(Common.TIME_FORMAT).parse(time.trim());
		} catch (Exception e) {
			return time;
		}
		// Counts whole minutes, truncated. A future time gives a negative count and so "刚刚". 150
		// minutes gives 150/60 = 2 hours, 3000 minutes gives 3000/1440 = 2 days, and 30 days or
		// more shows the date in DATE_FORMAT. Unparseable text is returned unchanged.
		long min = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (min < 1)
			return "刚刚";
		if (min < 60)
			return min + "分钟前";
		if (min < 24 * 60)
			return min / 60 + "小时前";
		if (min < 30 * 24 * 60)
			return min / (24 * 60) + "天前";
		return fmt(Common.DATE_FORMAT).format(d);
	}

	/** 聊天气泡上的时间 HH:mm (cont_time 可为 "HH:mm:ss" 或完整时间) */
	public static String getpaopaoTime(String t) {
		if (isNull(t))
			return "";
		String s = t.trim();
		// A full timestamp is cut to the text after its last space, e.g. "14:03:09". Parsing with
		// "H:m" stops after the minutes, so seconds are ignored before TIME_FORMAT_SHORT formats
		// the result.
		if (s.indexOf(' ') >= 0)
			s = s.substring(s.lastIndexOf(' ') + 1);
		try {
			return fmt(Common.TIME_FORMAT_SHORT).format(fmt("H:m").parse(s));
		} catch (Exception e) {
			return s;
		}
	}

	/** 免打扰时间端点 HH:mm,不合法时为 "" */
	public static String getNosoundTime(String t) {
		// A null or unparseable t throws inside the try and gives "".
		try {
			SimpleDateFormat f = fmt(Common.TIME_FORMAT_SHORT);
			return f.format(f.parse(t.trim()));
		} catch (Exception e) {
			return "";
		}
	}

	public static int getAge(String birthday) {
		try {
			Calendar b = Calendar.getInstance();
			// Age is the year difference, minus one when today's day of year is before the birth's
			// day of year: born on day 200 of 1990 and today day 150 of 2024 gives 34 - 1 = 33. A
			// future birthday is clamped to 0; unparseable or null text gives 0.
			b.setTime(fmt(Common.DATE_FORMAT).parse(birthday.trim()));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR))
				age--;
			return age < 0 ? 0 : age;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 星座下标,月份从0起 */
	private static int constellation(int month, int day) {
		// A day before constellationEdgeDay[month] belongs to index month - 1, otherwise to index
		// month. Index -1 wraps to 11, so month 0 with a day before its edge gives 11.
		int i = day < Constants.constellationEdgeDay[month] ? month - 1 : month;
		return i < 0 ? 11 : i;
	}

	private static int constellation(String birthday) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(fmt(Common.DATE_FORMAT).parse(birthday.trim()));
		} catch (Exception e) {
			// -1 marks an unparseable birthday; callers turn it into "" or picture 0.
			return -1;
		}
		return constellation(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public static String date2Constellation(String birthday) {
		int i = constellation(birthday);
		return i < 0 ? "" : Constants.constellationArr[i];
	}

	public static String date2Constellation(int month, int day) {
		// No range check here: month has to be 0..11, as with Calendar.MONTH, or the array lookup
		// throws.
		return Constants.constellationArr[constellation(month, day)];
	}

	/** 星座图片,生日不合法时为 0 */
	public static int date2ConstellationPic(String birthday) {
		int i = constellation(birthday);
		return i < 0 ? 0 : Constants.xzpic[i];
	}

	// ---------- id ----------

	private static synchronized int next() {
		// synchronized so concurrent callers never receive the same value; the count wraps from
		// 999 to 0.
		seq = (seq + 1) % 1000;
		return seq;
	}

	public static String getMessageId(String seed) {
		// The id is seed, then epoch millis, then the counter padded to three digits: seed "u7",
		// millis 123456 and counter 5 give "u7123456005".
		return getUnNull(seed) + System.currentTimeMillis() + String.format(Locale.US, "%03d", next());
	}

	public static String getTransactionId() {
		// Millis plus the 3-digit counter plus 3 random digits, so two calls in the same
		// millisecond still differ through the counter.
		return System.currentTimeMillis() + String.format(Locale.US, "%03d", next()) + getRandomNumStr(3);
	}

	// ---------- 界面/提示/通知/声音 ----------

	public static void setMsg(Handler h, String key, String value, int what) {
		// A null handler is ignored, so download can pass one through unchecked. The Bundle holds
		// one string under key, and what is set separately; e.g. download sends key "progress",
		// value "40" and what 40.
		if (h == null)
			return;
		Message m = h.obtainMessage(what);
		Bundle b = new Bundle();
		b.putString(key, value);
		m.setData(b);
		h.sendMessage(m);
	}

	/** 短提示(Toast),可在后台线程调用 */
	public static void unConfirmMsg(final Context ctx, final String msg) {
		if (ctx == null)
			return;
		Runnable r = new Runnable() {
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		};
		// A Toast has to be shown from a Looper thread, so the work runs directly on the main
		// thread or is posted to it otherwise.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	/** 提示框, title/button 为空时用 "提示"/"确定" */
	public static void confirmMsg(Context ctx, String msg, String title, String button) {
		// The positive button has no listener, so it only dismisses the dialog; a title or button
		// of "null" text also falls back to the defaults.
		new AlertDialog.Builder(ctx).setTitle(isNull(title) ? "提示" : title).setMessage(msg)
				.setPositiveButton(isNull(button) ? "确定" : button, null).show();
	}

	public static Dialog createLoadingDialog(Context ctx, String msg) {
		Dialog d = new Dialog(ctx);
		// requestWindowFeature has to come before setContentView, or it throws.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(getProgressDialogView(ctx, msg));
		return d;
	}

	public static View getProgressDialogView(Context ctx, String msg) {
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// Padding values are raw pixels, not dp.
		ll.setPadding(20, 20, 20, 20);
		ll.addView(new ProgressBar(ctx));
		TextView tv = new TextView(ctx);
		tv.setText(msg);
		tv.setPadding(20, 0, 0, 0);
		ll.addView(tv);
		return ll;
	}

	public static void getWH(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stores the display size in pixels in Common.WIDTH and Common.HEIGHT for other code to
		// read; it needs an Activity that is attached to a window.
		Common.WIDTH = dm.widthPixels;
		Common.HEIGHT = dm.heightPixels;
	}

	/**
	 * 状态栏通知(id 为 R.string.app_name). Constants.notifications 记每个发送者的条数;
	 * 点击: 在线进入会话列表,否则进入登录(登录后转会话列表)
	 */
	public static void showNotification(Context ctx, String fromId, String fromName, CharSequence text,
			String action) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Per-sender counts accumulate until clear() empties them. Two messages from A and one
		// from B give the app name as title and "2个联系人发来3条消息" as content. Three from A alone give
		// the title "<name><action>(3条)".
		Integer n = Constants.notifications.get(fromId);
		Constants.notifications.put(fromId, n == null ? 1 : n + 1);
		int total = 0;
		for (Integer i : Constants.notifications.values())
			total += i;
		String title = getUnNull(fromName) + action;
		CharSequence content = text;
		if (Constants.notifications.size() > 1) {
			title = ctx.getString(R.string.app_name);
			content = Constants.notifications.size() + "个联系人发来" + total + "条消息";
		} else if (total > 1) {
			title += "(" + total + "条)";
		}
		Intent it;
		// Common.online picks the target: Chat_main when online, otherwise Login with the extra
		// nocification=true.
		if (Common.online) {
			it = new Intent(ctx, Chat_main.class);
		} else {
			it = new Intent(ctx, Login.class);
			it.putExtra("nocification", true);
		}
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the newest Intent; FLAG_IMMUTABLE is required from API 31.
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			// The channel is created only once; Android keeps an existing channel's settings, so
			// later edits here would not reach installed channels.
			if (nm.getNotificationChannel(CHANNEL) == null) {
				// 声音由 playMedia 按设置播放
				NotificationChannel ch = new NotificationChannel(CHANNEL, "新消息", NotificationManager.IMPORTANCE_DEFAULT);
				ch.setSound(null, null);
				nm.createNotificationChannel(ch);
			}
			b = new Notification.Builder(ctx, CHANNEL);
		} else {
			b = new Notification.Builder(ctx);
		}
		b.setSmallIcon(R.drawable.icon).setTicker(title).setContentTitle(title).setContentText(content)
				.setWhen(System.currentTimeMillis()).setContentIntent(pi).setAutoCancel(true);
		// A fixed id is used, so each new message replaces the same single notification;
		// cancelNotification with R.string.app_name removes it.
		nm.notify(R.string.app_name, b.build());
	}

	public static void cancelNotification(Context ctx, int id) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	/** 提醒关闭(isswitch)或处在免打扰时段 */
	private static boolean quiet(Context ctx) {
		// Returns true (stay silent) when MIDUPUSH_SOUND_DB is off. Otherwise quiet hours apply
		// only when the user's soundoff flag or DB_SOUND_SWITCH is on.
		DBShared db = DBShared.getDbshare(ctx);
		if (!db.getDBShareBoolean(Constants.MIDUPUSH_SOUND_DB, true))
			return true;
		if (!Constants.myInfo.isSoundoff() && !db.getDBShareBoolean(Constants.DB_SOUND_SWITCH, false))
			return false;
		int start = db.getDBShareInt(Constants.DB_HOUR_START, 23) * 60 + db.getDBShareInt(Constants.DB_MINUTE_START, 0);
		int end = db.getDBShareInt(Constants.DB_HOUR_END, 7) * 60 + db.getDBShareInt(Constants.DB_MINUTE_END, 0);
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// The window is [start, end) in minutes of the day and wraps past midnight when start >
		// end. With the defaults 23:00–07:00 (start 1380, end 420), 23:30 (1410) is quiet and
		// 07:00 (420) is not.
		return start <= end ? now >= start && now < end : now >= start || now < end;
	}

	/** 新消息提示音: 选定的铃声(midupushurl);未选铃声即静音 */
	public static void playMedia(Context ctx) {
		if (ctx == null || quiet(ctx))
			return;
		DBShared db = DBShared.getDbshare(ctx);
		String url = db.getDBShareString(Constants.MIDUPUSH_NOTICE_URL_DB, "");
		if (!db.getDBShareBoolean(Constants.MSG_SOUND_DB, true) || isNull(url))
			return;
		try {
			// Locking on Util.class stops two incoming messages from replacing player at the same
			// moment. prepare() is synchronous and blocks the caller while the tone loads.
			synchronized (Util.class) {
				if (player != null)
					player.release();
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.setDataSource(ctx, Uri.parse(url));
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.prepare();
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void shake(Context ctx) {
		// Uses the same quiet() gate as playMedia plus MSG_SHAKE_DB (on by default), and vibrates
		// for 400 ms.
		if (ctx == null || quiet(ctx) || !DBShared.getDbshare(ctx).getDBShareBoolean(Constants.MSG_SHAKE_DB, true))
			return;
		Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null)
			v.vibrate(400);
	}

	/**
	 * The caller keeps ownership of mp. reset() returns it to the idle state so setDataSource is
	 * allowed again; the caller still has to release it, for instance with stopMusic.
	 */
	public static void playMusic(MediaPlayer mp, Uri uri, Context ctx) {
		try {
			mp.reset();
			mp.setDataSource(ctx, uri);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MediaPlayer.create returns null for an unplayable resource; otherwise the player frees
	 * itself on completion, so the caller holds no reference.
	 */
	public static void playMusic(int res, Context ctx) {
		MediaPlayer mp = MediaPlayer.create(ctx, res);
		if (mp == null)
			return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer p) {
				p.release();
			}
		});
		mp.start();
	}

	/**
	 * Afterwards the player cannot be reused, so callers should drop their reference to it.
	 */
	public static void stopMusic(MediaPlayer mp, Context ctx) {
		if (mp == null)
			return;
		try {
			mp.stop();
			mp.release();
		} catch (Exception e) {
		}
	}

	/** 表情编码(R.array.emo_code_array, 如 "[ab]")换成同名图片 ab */
	public static Spannable replaceWithpic(Context ctx, String text, int w, int h) {
		SpannableString ss = new SpannableString(getUnNull(text));
		setEmo(ctx, ss, w, h);
		return ss;
	}

	public static void replaceWithpic(Context ctx, String text, int w, int h, Editable ed) {
		// Old ImageSpans are removed first so that running again on edited text does not stack
		// spans. The Editable's own text is scanned, not the text argument.
		for (ImageSpan s : ed.getSpans(0, ed.length(), ImageSpan.class))
			ed.removeSpan(s);
		setEmo(ctx, ed, w, h);
	}

	/**
	 * The drawable name is the code without its first and last character. Codes shorter than 3
	 * characters, absent from the text, or naming no drawable are skipped.
	 */
	private static void setEmo(Context ctx, Spannable sp, int w, int h) {
		String s = sp.toString();
		for (String code : ctx.getResources().getStringArray(R.array.emo_code_array)) {
			if (code.length() < 3 || s.indexOf(code) < 0)
				continue;
			int id = ctx.getResources().getIdentifier(code.substring(1, code.length() - 1), "drawable",
					ctx.getPackageName());
			if (id == 0)
				continue;
			// Every occurrence gets its own Drawable and span, and the search resumes after each
			// match, so adjacent codes are each replaced.
			for (int i = s.indexOf(code); i >= 0; i = s.indexOf(code, i + code.length())) {
				Drawable d = ctx.getResources().getDrawable(id);
				d.setBounds(0, 0, w, h);
				sp.setSpan(new ImageSpan(d), i, i + code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/** 带图帖子的标题: 标题后加图片标记 */
	public static Spannable getluntantitle(Context ctx, String title) {
		// A space and one placeholder character are appended, and that last character is covered
		// by the diary_photo icon at 30x30 pixels.
		SpannableString ss = new SpannableString(getUnNull(title) + " 图");
		Drawable d = ctx.getResources().getDrawable(R.drawable.diary_photo);
		d.setBounds(0, 0, 30, 30);
		ss.setSpan(new ImageSpan(d), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static boolean isInstallShortcut(Context ctx) {
		// The pinned-shortcut query needs API 25, so older systems always report false.
		if (Build.VERSION.SDK_INT < 25)
			return false;
		ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
		if (sm != null)
			for (ShortcutInfo si : sm.getPinnedShortcuts())
				if (SHORTCUT.equals(si.getId()))
					return true;
		return false;
	}

	public static void addShortcut(Activity act) {
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.setClass(act, Main.class);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		String name = act.getString(R.string.app_name);
		// On API 26+ the launcher is asked to pin through ShortcutManager when supported, with no
		// result callback. Older versions use the legacy launcher broadcast with duplicate=false.
		if (Build.VERSION.SDK_INT >= 26) {
			ShortcutManager sm = act.getSystemService(ShortcutManager.class);
			if (sm != null && sm.isRequestPinShortcutSupported())
				sm.requestPinShortcut(new ShortcutInfo.Builder(act, SHORTCUT).setShortLabel(name)
						.setIcon(Icon.createWithResource(act, R.drawable.icon)).setIntent(it).build(), null);
		} else {
			Intent sc = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			sc.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			sc.putExtra("duplicate", false);
			sc.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
			sc.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(act, R.drawable.icon));
			act.sendBroadcast(sc);
		}
	}

	/** 短信邀请 */
	public static void invate(Context ctx, String mobile) {
		// Opens the SMS app addressed to mobile, with the invitation text including
		// getMalaluntan_id() when it is not blank.
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getUnNull(mobile)));
		it.putExtra("sms_body", getinvatemsg(Constants.myInfo.getMalaluntan_id()));
		start(ctx, it);
	}

	public static String getinvatemsg(String malaluntanId) {
		return "我在用麻辣巧遇认识身边的朋友，快来加我吧！"
				+ (isNull(malaluntanId) ? "" : "我的麻辣号：" + malaluntanId);
	}

	// ---------- 跳转 ----------

	private static void start(Context ctx, Intent it) {
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. A failed
		// start, such as no app handling the intent, shows a toast instead of throwing.
		if (!(ctx instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			unConfirmMsg(ctx, "无法打开");
		}
	}

	public static void toUserInfo(Context ctx, UserFriend uf) {
		toUserInfo(ctx, uf, false);
	}

	public static void toUserInfo(Context ctx, UserFriend uf, boolean self) {
		Intent it = new Intent(ctx, UserInfor.class);
		it.putExtra("friend", uf);
		it.putExtra("self", self);
		start(ctx, it);
	}

	/** 聊天窗: 好友或群, blocked 时好友标为黑名单 */
	public static void toChat(Context ctx, UserFriend uf, boolean blocked, MyGroup group) {
		Intent it = new Intent(ctx, ChatWindow.class);
		if (uf != null) {
			// Changes the caller's UserFriend: inblack is overwritten with 1 or 0 before the
			// object goes into the Intent.
			uf.setInblack(blocked ? 1 : 0);
			it.putExtra("friend", uf);
		}
		if (group != null)
			it.putExtra("group", group);
		start(ctx, it);
	}

	public static void showPic(Context ctx, ArrayList<Pic> pics, int pos) {
		// The list travels through a static setter on ShowPicList rather than the Intent; only the
		// position is passed as an extra.
		ShowPicList.setPicids(pics);
		Intent it = new Intent(ctx, ShowPicList.class);
		it.putExtra("position", pos);
		start(ctx, it);
	}

	public static void showPic(Context ctx, String file) {
		Intent it = new Intent(ctx, ShowPic.class);
		it.putExtra("fileurl", file);
		start(ctx, it);
	}

	public static void showPicRemote(Context ctx, String url, String local) {
		Intent it = new Intent(ctx, ShowRemotePic.class);
		it.putExtra("fileurl", url);
		it.putExtra("url_local", local);
		start(ctx, it);
	}

	public static void toBaiduMap(Context ctx, double lat, double lng) {
		// Sends a generic geo: URI, latitude first, with the same point as the query, so any
		// installed map app can open it.
		start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng)));
	}

	// ---------- 文件/图片 ----------

	/** 关闭流，忽略null与关闭时的异常 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private static void keep(Context ctx) {
		// Stores the application Context rather than the caller's, so no Activity is retained;
		// only the first non-null context is kept.
		if (appCtx == null && ctx != null)
			appCtx = ctx.getApplicationContext();
	}

	/** 应用文件目录 + PROJ_NAME + "/" */
	public static String getSdcardDir(Context ctx) {
		keep(ctx);
		// Uses the app-specific external folder when available, otherwise the shared external
		// storage root. The PROJ_NAME folder is created on each call, and the path ends with a
		// separator.
		File base = appCtx == null ? null : appCtx.getExternalFilesDir(null);
		if (base == null)
			base = Environment.getExternalStorageDirectory();
		File dir = new File(base, Constants.PROJ_NAME);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	private static String getDir(Context ctx, String sub) {
		File dir = new File(getSdcardDir(ctx) + sub);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/** id 用作文件名时去掉路径分隔符 */
	private static String safe(String s) {
		// Keeps ids from adding subfolders: "a/b" becomes "a_b" and null becomes ""; other
		// characters pass through unchanged.
		return getUnNull(s).replace('/', '_').replace('\\', '_');
	}

	/** 没有图片 id 时为空, 调用处据此不显示图片 */
	public static String getPicName_local_small(Context ctx, String owner, String pic) {
		if (isNull(pic))
			return "";
		// E.g. owner "u1" and pic "p9" give <PORTRAIT_FOLDER>/u1_p9.jpg.
		return getDir(ctx, Constants.PORTRAIT_FOLDER) + safe(owner) + "_" + safe(pic) + ".jpg";
	}

	public static String getPicName_local_large(Context ctx, String owner, String pic) {
		if (isNull(pic))
			return "";
		return getDir(ctx, Constants.PORTRAIT_FOLDER_LARGE) + safe(owner) + "_" + safe(pic) + ".jpg";
	}

	public static String getBackgroundPicName_local_small(Context ctx, String user, String bg) {
		return getDir(ctx, Constants.PORTRAIT_FOLDER) + "bg_" + safe(user) + "_" + safe(bg) + ".jpg";
	}

	/** 聊天图片: pic/<对方>/<small|big>/<id>.jpg, isFileName 时直接用给出的文件名 */
	public static String getPicName_talk_pic(Context ctx, String peer, String name, String size, boolean isFileName) {
		// getDir creates the whole folder chain even if nothing is written there later.
		String dir = getDir(ctx, Constants.PORTRAIT_FOLDER_USER_PICTURE + File.separator + safe(peer)
				+ File.separator + safe(size));
		return dir + (isFileName ? safe(name) : safe(name) + ".jpg");
	}

	public static String getPicName_talk_location(Context ctx, String peer, String msgid) {
		return getDir(ctx, Constants.PORTRAIT_FOLDER_USER_LOCATION + File.separator + safe(peer)) + safe(msgid) + ".png";
	}

	public static String getPicLevelName_local(Context ctx) {
		return getSdcardDir(ctx) + "grouplevel.png";
	}

	public static String getWbPicName(Context ctx) {
		return getSdcardDir(ctx) + "invite.png";
	}

	/** 读本地图片(round 时切圆角),不存在或不能解码返回 null;坏文件在有远程地址时删掉以便重新下载 */
	public static Bitmap getLocalPic(String path, boolean round, String remote) {
		if (isNull(path))
			return null;
		File f = new File(path);
		if (!f.exists())
			return null;
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm == null) {
			if (!isNull(remote))
				f.delete();
			return null;
		}
		return round ? toRound(bm) : bm;
	}

	public static Bitmap getLocalPic(String path, int w, int h) {
		if (isNull(path) || !new File(path).exists())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// Bounds are decoded first, then the sample size is the smaller of the width and height
		// ratios, so the decoded bitmap stays at least w x h where possible. For 2000x1000 into
		// 200x200 this gives min(10,5) = 5, which the decoder rounds down to 4. The final scale to
		// exactly w x h ignores the aspect ratio.
		o.inSampleSize = Math.max(1, Math.min(o.outWidth / Math.max(w, 1), o.outHeight / Math.max(h, 1)));
		o.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, o);
		return bm == null ? null : Bitmap.createScaledBitmap(bm, w, h, true);
	}

	private static Bitmap toRound(Bitmap bm) {
		int w = bm.getWidth(), h = bm.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		Paint p = new Paint();
		p.setAntiAlias(true);
		// The corner radius is one eighth of the shorter side, so 160x120 gives 15. SRC_IN keeps
		// source pixels only where the rounded rectangle was drawn, which makes the corners
		// transparent.
		float r = Math.min(w, h) / 8f;
		c.drawRoundRect(new RectF(0, 0, w, h), r, r, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(bm, 0, 0, p);
		return out;
	}

	/** 读完并关闭流 */
	public static byte[] readAll(InputStream in) throws IOException {
		// The stream is closed even when reading fails, so the caller gives up ownership of it.
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				b.write(buf, 0, n);
			return b.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 读文件,失败返回 null */
	public static byte[] getLocalFile(File f) {
		// A missing or unreadable file gives null rather than an exception.
		try {
			return readAll(new FileInputStream(f));
		} catch (Exception e) {
			return null;
		}
	}

	private static void mkParent(File f) {
		File p = f.getAbsoluteFile().getParentFile();
		if (p != null)
			p.mkdirs();
	}

	/**
	 * Parent folders are created first, and append=false truncates. Null data or a blank path
	 * returns false without touching the disk.
	 */
	private static boolean write(byte[] b, String path, boolean append) {
		if (b == null || isNull(path))
			return false;
		OutputStream out = null;
		try {
			File f = new File(path);
			mkParent(f);
			out = new FileOutputStream(f, append);
			out.write(b);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	public static void save2Local(byte[] b, String path) {
		write(b, path, false);
	}

	/** cover 为 true 时覆盖,否则追加 */
	public static void write2Local(Context ctx, String path, byte[] b, boolean cover) {
		write(b, path, !cover);
	}

	/** 写出微博邀请用的图片(应用图标) */
	public static void write2Local(Context ctx, String path) {
		// Writes only when nothing exists at path, so an earlier image is kept; the icon is stored
		// as PNG.
		if (new File(path).exists())
			return;
		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon);
		if (bm != null)
			write(bitmap2Bytes(bm), path, false);
	}

	/** 存入相册(DCIM/Camera) */
	public static boolean save2Camera(Context ctx, Bitmap bm, String name) {
		if (bm == null)
			return false;
		// The format follows the name: ".png" gives PNG, anything else JPEG, both at quality 100.
		// Afterwards a media-scan broadcast makes the file visible to gallery apps.
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"
				+ File.separator + name);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		bm.compress(name.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 100, b);
		if (!write(b.toByteArray(), f.getPath(), false))
			return false;
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		return true;
	}

	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, b);
		return b.toByteArray();
	}

	private static Bitmap fit(Bitmap bm, int maxLong, int maxShort) {
		int l = Math.max(bm.getWidth(), bm.getHeight()), s = Math.min(bm.getWidth(), bm.getHeight());
		// r is the tighter of the long-side and short-side limits, capped at 1 so images are never
		// enlarged. 1600x1200 with limits 800 and 480 gives min(0.5, 0.4) = 0.4, so 640x480.
		float r = Math.min(1f, Math.min(maxLong / (float) l, maxShort / (float) s));
		if (r >= 1f)
			return bm;
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * r)),
				Math.max(1, Math.round(bm.getHeight() * r)), true);
	}

	/** JPEG,质量逐级降低直到不超过 kb */
	private static byte[] jpeg(Bitmap bm, int kb) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int q = 100;
		bm.compress(Bitmap.CompressFormat.JPEG, q, b);
		// Quality falls by 10 from 100 until the size fits or quality reaches 10, so the result
		// can still exceed kb; kb 100 allows up to 102400 bytes.
		while (b.size() > kb * 1024 && q > 10) {
			q -= 10;
			b.reset();
			bm.compress(Bitmap.CompressFormat.JPEG, q, b);
		}
		return b.toByteArray();
	}

	/** 缩到 800x480 以内并压到 100k 以内 */
	public static Bitmap comp(Bitmap bm) {
		// Round-trips through JPEG bytes, so the returned bitmap carries the compression loss.
		byte[] b = jpeg(fit(bm, 800, 480), 100);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** 长边缩到 size 以内,压到 kb 以内,存到 path,返回压缩后的图 */
	public static Bitmap compressImage(Bitmap bm, String path, int size, int kb) {
		byte[] b = jpeg(fit(bm, size, size), kb);
		save2Local(b, path);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** 清理超过保存天数(savedays,默认7天)的头像/相片缓存 */
	public static void clearpiccache() {
		// Relies on appCtx from keep(). Before any context has been seen it uses 7 days, and
		// getSdcardDir(null) falls back to shared storage.
		int days = appCtx == null ? 7 : DBShared.getDbshare(appCtx).getDBShareInt(Constants.SAVEDAYS_DB, 7);
		// 24L forces long arithmetic so a large day count cannot overflow int; 7 days is 604800000
		// ms.
		long before = System.currentTimeMillis() - days * 24L * 3600 * 1000;
		for (String sub : new String[] { Constants.PORTRAIT_FOLDER, Constants.PORTRAIT_FOLDER_LARGE }) {
			File[] fs = new File(getSdcardDir(null) + sub).listFiles();
			// Only plain files directly in the two portrait folders are judged, by last-modified
			// time; subfolders and chat pictures are left alone.
			if (fs != null)
				for (File f : fs)
					if (f.isFile() && f.lastModified() < before)
						f.delete();
		}
	}

	/** 注销后清掉上一个用户的内存数据 */
	public static void clear() {
		// Resets the counters and gives each static friend list a fresh IndexHashMap, so screens
		// opened afterwards start empty.
		Common.unreadnum = 0;
		Common.follownum = 0;
		BaseFriend.follownum = 0;
		BaseFriend.friendnum = 0;
		Constants.notifications.clear();
		Surrounding.surroundlist = new IndexHashMap();
		Friend_main.friendList = new IndexHashMap();
		Follow_main.friendList = new IndexHashMap();
		BlackList.friendList = new IndexHashMap();
		MalaDrList.friendList = new IndexHashMap();
		MyGroupList.friendList = new IndexHashMap();
		DiaryList.friendList = new IndexHashMap();
	}

	// ---------- 数据 ----------

	public static void writeSurrounding2db(Context ctx, IndexHashMap list, int start) {
		DBUtils.addToSurrouding(ctx, list, start);
	}

	/** 登录后重发未发出的消息和未传完的图片 */
	public static void reSendMssage(Context ctx) {
		ArrayList<ChatDetail> list = DBUtils.getUnsendMsg(ctx);
		for (ChatDetail cd : DBUtils.getUnSuccessPic(ctx)) {
			// Unsent messages come first. An unfinished picture is added only when cont_type is 1,
			// direct is 0, and its content_id is not already among them; other unfinished entries
			// are skipped.
			boolean dup = cd.getCont_type() != 1 || cd.getDirect() != 0;
			for (ChatDetail c : list)
				dup |= getUnNull(c.getContent_id()).equals(cd.getContent_id());
			if (!dup)
				list.add(cd);
		}
		for (ChatDetail cd : list) {
			try {
				// Each resend is built and sent on its own. A failure is printed and the rest
				// still go out, and a null message from the factory is skipped.
				AbstractIMMessage m = IMRequestFactory.createResendMessage(cd, ctx);
				if (m != null)
					MainSocketClient.getInstance().sendMsg(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
