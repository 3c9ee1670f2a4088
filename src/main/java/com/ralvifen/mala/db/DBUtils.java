/*
 * Stores and reads the chat app's local SQLite data: conversation sessions, message rows, nearby
 * or related users, groups, group status notices and the signed-in user's record. Most methods
 * build SQL text, run reads through query against one shared static connection, turn each cursor
 * row into a model object with getContent, getSurrounding or getTalkGroup, then close the cursor
 * and call closedb. Writes go through operateSql, which closes the shared connection after every
 * statement and, when asked, tells the open activity to refresh or broadcasts an "Unread" intent.
 * The bulk surrounding writers open their own connection and wrap their statements in one
 * transaction.
 */
package com.ralvifen.mala.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.ChatHistory;
import com.ralvifen.mala.ui.ChatWindow;
import com.ralvifen.mala.ui.Chat_main;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.MyInfo;
import com.ralvifen.mala.ui.common.TalkSession;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class DBUtils {
	/**
	 * Shared connection used by query, operateSql and addGroupStatus; it is opened lazily when
	 * null or closed, and closedb or the end of each operateSql closes it and sets it back to
	 * null. A cursor from query belongs to this connection, so callers read it fully before they
	 * call closedb.
	 */
	static SQLiteDatabase database = null;

	/**
	 * Convenience overload for SQL with no bound arguments.
	 */
	public static Cursor query(String sql, Context ctx) {
		return query(sql, null, ctx);
	}

	/**
	 * Returns a cursor from the shared connection, or null on any failure, so every caller checks
	 * for null before moving the cursor.
	 */
	private static Cursor query(String sql, String[] selectionArgs, Context ctx) {
		Cursor cursor = null;
		DBManager dbHelper = null;
		try {
			dbHelper = new DBManager(ctx);
		} catch (Exception e) {
			// If the helper cannot be built, the shared connection is closed and a null cursor is
			// returned.
			closedb();
			return cursor;
		}
		try {
			// Reuses the shared connection when it is still open; an open failure is swallowed,
			// and the rawQuery below then fails and falls through to the null return.
			if (database == null || !database.isOpen()) {
				database = dbHelper.openDatabase();
			}
		} catch (Exception e) {
		}
		// Any rawQuery failure, including one caused by a null connection, lands on closedb and a
		// null return.
		try {
			cursor = database.rawQuery(sql, selectionArgs);
			return cursor;
		} catch (Exception e) {
		}
		// Reached only when rawQuery threw, so the connection is dropped before returning null.
		closedb();
		return null;
	}

	/**
	 * Runs one write statement on the shared connection and always closes it afterwards, even on
	 * success. When refresh is true and the statement ran, the SQL text picks the UI update:
	 * "talk_session" refreshes Chat_main and broadcasts "Unread", and "talk_content" refreshes
	 * ChatWindow or ChatHistory. Holding the class lock keeps the other synchronized methods off
	 * the shared field while it is closed and reset.
	 */
	public synchronized static void operateSql(String sql, Context ctx, boolean refresh) {
		try {
			DBManager dbHelper = new DBManager(ctx);
			// Opens the shared connection only when no open one is held.
			if (DBUtils.database == null || !DBUtils.database.isOpen()) {
				DBUtils.database = dbHelper.openDatabase();
			}
			DBUtils.database.execSQL(sql);
		} catch (Exception e) {
			Log.e("DBUtils", "operateSql failed: " + e.toString());
			// A failed statement must not trigger a UI refresh for a change that never happened.
			refresh = false;
		} finally {
			// The connection is closed even after success, so the next query or write reopens it.
			if (DBUtils.database != null) {
				DBUtils.database.close();
				DBUtils.database = null;
			}
		}
		// Both checks are plain substring tests on the SQL text, so a statement naming both tables
		// triggers both refresh paths.
		if (refresh) {
			// Session changes refresh the main screen with code 2 and send the "Unread" broadcast
			// whatever the context is.
			if (sql.indexOf("talk_session") >= 0) {
				if (ctx instanceof Chat_main) {
					((BaseActivity) ctx).refresh((byte) 2);
				}
				Intent intent = new Intent();
				intent.setAction("Unread");
				ctx.sendBroadcast(intent);
			}
			// Content changes refresh with code 4 in a chat window and code -1 in the history
			// screen; other contexts get no refresh.
			if (sql.indexOf("talk_content") >= 0) {
				if (ctx instanceof ChatWindow) {
					((BaseActivity) ctx).refresh((byte) 4);
				} else if (ctx instanceof ChatHistory) {
					((BaseActivity) ctx).refresh((byte) -1);
				}
			}

		}
	}

	/**
	 * Closes and forgets the shared connection; safe to call when nothing is open, because the
	 * field is checked first.
	 */
	public static void closedb() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal, e.g.
	 * O'Neil becomes O''Neil; null is returned unchanged.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Loads the current user's message rows whose local_status is 0 or below. A row that
	 * getContent cannot map is skipped and the rest are still returned, and an empty list comes
	 * back when the query fails.
	 */
	public synchronized static ArrayList<ChatDetail> getUnSuccessPic(Context ctx) {
		String sql = "select * from talk_content where local_status<=0 and user_id='"
				+ Constants.myInfo.getUser_id() + "'";
		Cursor cur = null;
		ArrayList<ChatDetail> re = new ArrayList<ChatDetail>();
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				do {
					try {
						ChatDetail cd = getContent(cur);
						re.add(cd);
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return re;
	}

	/**
	 * Loads the current user's outgoing messages (direction 0) whose status is -1, skipping rows
	 * that cannot be mapped; an empty list means none were found or the query failed.
	 */
	public synchronized static ArrayList<ChatDetail> getUnsendMsg(Context ctx) {
		String sql = "select * from talk_content where status=-1 and direction=0 and user_id='"
				+ Constants.myInfo.getUser_id() + "'";
		Cursor cur = null;
		ArrayList<ChatDetail> re = new ArrayList<ChatDetail>();
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				do {
					try {
						ChatDetail cd = getContent(cur);
						re.add(cd);
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return re;
	}

	/**
	 * Sums the unread column over all of the current user's sessions and returns 0 when the query
	 * fails or yields no row.
	 */
	public synchronized static int getUnReadCount(Context ctx) {
		String sql = "select sum(unread) as count from talk_session where user_id="
				+ Constants.myInfo.getUser_id();
		Cursor cur = null;
		int count = 0;
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				do {
					try {
						count = cur.getInt(cur.getColumnIndexOrThrow("count"));
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return count;
	}

	/**
	 * Looks up one surrounding row by user id and returns an empty UserFriend when none matches.
	 * If several rows match, the last mapped one wins because each pass overwrites pres.
	 */
	public synchronized static UserFriend getUserFriendByID(Context ctx,
			String userid) {
		UserFriend pres = new UserFriend();
		Cursor cur = null;
		String sql = "select * from surrounding where user_id='" + userid + "'";
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				do {
					try {
						// A row that fails to map leaves the previous value in pres.
						pres = getSurrounding(cur);
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			try {
				closedb();
			} catch (Exception e) {
			}
		}
		return pres;
	}

	/**
	 * Looks up one talk_group row by group id and returns an empty MyGroup when none matches; the
	 * last mapped row wins when ids repeat.
	 */
	public synchronized static MyGroup getGroupByID(Context ctx, String groupid) {
		MyGroup pres = new MyGroup();
		Cursor cur = null;
		String sql = "select * from talk_group where group_id='" + groupid + "'";
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				do {
					try {
						pres = getTalkGroup(cur);
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			try {
				closedb();
			} catch (Exception e) {
			}
		}
		return pres;
	}

	/**
	 * Rebuilds one relation in the surrounding table inside a single transaction on its own
	 * connection. Relation 1 maps to isnotice, 2 to isfollow and 3 to isblack, the same mapping
	 * getRelationList reads. Rows held only by that relation are deleted, that flag is cleared on
	 * the remaining rows, and then entries from startidx to the end of the list are inserted.
	 */
	public static void writeNoticeUser2db(Context ctx,
			IndexHashMap surroundlist, int startidx, int relation) {
		SQLiteDatabase db = null;
		try {
			int len = surroundlist.size();
			db = new DBManager(ctx).openDatabase();
			// The delete, the flag reset and every insert either commit together or roll back
			// together.
			db.beginTransaction();
			try {
				String sql = null;
				// Each delete keeps rows that are still needed for another reason (chating,
				// catalog or either of the other two relations) and removes rows held only by the
				// relation being rebuilt. With relation 2, a row whose only flag is isnotice=1 is
				// deleted, while a row with isfollow=1 survives.
				switch (relation) {
				case 1:
					sql = "delete from surrounding where chating!=1 and catalog!=1 and isfollow!=1 and isblack!=1";
					break;
				case 2:
					sql = "delete from surrounding where chating!=1 and catalog!=1 and isnotice!=1 and isblack!=1";
					break;
				case 3:
					sql = "delete from surrounding where chating!=1 and catalog!=1 and isfollow!=1 and isnotice!=1";
					break;
				}
				db.execSQL(sql);
				// Clears the relation's own flag on the surviving rows, so that afterwards only
				// the freshly inserted list carries it.
				switch (relation) {
				case 1:
					sql = "update surrounding set isnotice=0 where isnotice=1";
					break;
				case 2:
					sql = "update surrounding set isfollow=0 where isfollow=1";
					break;
				case 3:
					sql = "update surrounding set isblack=0 where isblack=1";
					break;
				}
				db.execSQL(sql);
				// startidx lets the caller skip leading entries; when startidx is at or past the
				// list size, no rows are inserted.
				for (int i = startidx; i < len; i++) {
					UserFriend uf = (UserFriend) surroundlist.get(i);
					addtoSurrounding(uf, ctx, db);
				}
				// Reached only when every statement succeeded; an exception skips this line, so
				// endTransaction rolls everything back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.i("aa",
						"trttttttttttttttttttttttttttttttttttttttttttttt"
								+ e.toString());
			}
			// Commits when the transaction was marked successful and rolls back otherwise.
			db.endTransaction();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Inserts list entries from startidx onward into surrounding inside one transaction on its own
	 * connection; one failed insert rolls back the whole batch.
	 */
	public static void addToSurrouding(Context ctx,
			IndexHashMap surroundlist, int startidx) {
		SQLiteDatabase db = null;
		try {
			int len = surroundlist.size();
			db = new DBManager(ctx).openDatabase();
			db.beginTransaction();
			try {
				for (int i = startidx; i < len; i++) {
					UserFriend uf = (UserFriend) surroundlist.get(i);
					addtoSurrounding(uf, ctx, db);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.i("aa",
						"trttttttttttttttttttttttttttttttttttttttttttttt"
								+ e.toString());
			}
			db.endTransaction();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Inserts one UserFriend as a surrounding row using bound arguments, so text values need no
	 * quoting. When db is null it opens a connection of its own; otherwise it writes on the
	 * caller's connection, which the batch writers use to keep their inserts inside their
	 * transaction.
	 */
	public static void addtoSurrounding(UserFriend uf, Context ctx,
			SQLiteDatabase db) {
		SQLiteDatabase database = null;
		// A null db means the call is not part of a caller's transaction.
		if (db == null) {
			database = new DBManager(ctx).openDatabase();
		} else
			database = db;
		String name = uf.getName();
		String sql = "insert into surrounding(catalog,thirdpartys,birthday,sex,user_id,type,name,longtitude,latitude,place_distance,place_distance_int,place_time,login_time,chating,isblack,isnotice,isfollow,signature,portrait,portrait_url,portrait_url_local,sort_key)"
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Values are listed in the same order as the 22 columns in the insert, so changing one
		// list means changing the other to match.
		Object[] args = new Object[] { (int) uf.getCatalog(),
				uf.getThirdpartys(), uf.getBirthday(), uf.getSex(),
				uf.getUser_id(), uf.getType(), name, uf.getLongtitude(),
				uf.getLatitude(), uf.getPlace_distance(),
				uf.getPlace_distance_int(), uf.getPlace_time(),
				uf.getLogin_time(), uf.getChating(), uf.getInblack(),
				uf.getInnotice(), uf.getInfollow(), uf.getSignature(),
				uf.getPortrait(), uf.getPortrait_url(),
				uf.getPortrait_url_local(), uf.getSort_key() };
		database.execSQL(sql, args);
	}

	/**
	 * Updates the talk_group row with the group's id, or inserts one when none exists, using bound
	 * arguments. The existence check runs through query on the shared connection, while the write
	 * uses db or, when db is null, a connection opened here and closed after the write.
	 */
	public static void addtoGroup(MyGroup uf, Context ctx, SQLiteDatabase db) {
		// Remembers whether this method opened db, so it closes only its own connection and never
		// the caller's.
		boolean opened = db == null;
		if (db == null) {
			db = new DBManager(ctx).openDatabase();
		}
		String sql = "select group_id from talk_group where group_id=?";
		// A non-empty cursor selects the update branch; a null cursor from a failed query is
		// treated as "not found" and leads to an insert.
		Cursor cur = DBUtils.query(sql,
				new String[] { String.valueOf(uf.getId()) }, ctx);
		Object[] args;
		// The update sets 24 columns and binds the id a 25th time for the where clause; args must
		// stay in the same order as the SET list.
		if (cur != null && cur.getCount() > 0) {
			sql = "update talk_group set ifjoin=?,aid=?,"
					+ "wap_url=?,"
					+ "city=?,"
					+ "own=?,"
					+ "head_url_local=?,"
					+ "head_url=?,"
					+ "distance=?,"
					+ "allow_max_member_number=?,"
					+ "member_number=?,"
					+ "hide_switch=?,"
					+ "message_switch=?,"
					+ "update_time=?,"
					+ "status=?,"
					+ "latitude=?,"
					+ "longtitude=?,"
					+ "introduction=?,"
					+ "address_type=?,"
					+ "address=?,group_id=?,"
					+ "theme=?,owner_id=?,"
					+ "owner_name=?,create_time=? where group_id=?";
			args = new Object[] { uf.getJoin(), uf.getAid(),
					uf.getWap_url(), uf.getCity(), uf.getOwn(),
					uf.getHead_url_local(), uf.getHead_url(),
					uf.getDistance(), uf.getAllow_max_member_number(),
					uf.getMember_number(), uf.getHide_switch(),
					uf.getMessage_switch(), uf.getUpdate_time(),
					uf.getGroupstatus(), uf.getLatitude(),
					uf.getLongitude(), uf.getIntroduction(),
					uf.getAddress_type(), uf.getAddress(), uf.getId(),
					uf.getTheme(), uf.getOwner_id(), uf.getOwner_name(),
					uf.getCreate_time(), uf.getId() };
		} else {
			// The insert lists 24 columns with aid last, unlike the update, which puts aid second;
			// the args array follows that order.
			sql = "insert into talk_group(ifjoin,wap_url,city,own,"
					+ "head_url_local,head_url,distance,allow_max_member_number,member_number,"
					+ "hide_switch,message_switch,update_time,status,latitude,longtitude,"
					+ "introduction,address_type,address,group_id,theme,owner_id,"
					+ "owner_name,create_time,aid)"
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			args = new Object[] { uf.getJoin(), uf.getWap_url(),
					uf.getCity(), uf.getOwn(), uf.getHead_url_local(),
					uf.getHead_url(), uf.getDistance(),
					uf.getAllow_max_member_number(), uf.getMember_number(),
					uf.getHide_switch(), uf.getMessage_switch(),
					uf.getUpdate_time(), uf.getGroupstatus(),
					uf.getLatitude(), uf.getLongitude(),
					uf.getIntroduction(), uf.getAddress_type(),
					uf.getAddress(), uf.getId(), uf.getTheme(),
					uf.getOwner_id(), uf.getOwner_name(),
					uf.getCreate_time(), uf.getAid() };
		}
		if (cur != null) {
			cur.close();
		}
		try {
			db.execSQL(sql, args);
		} finally {
			// Only a connection opened here is closed; a caller's connection stays open for its
			// transaction.
			if (opened) {
				db.close();
			}
		}
	}

	/**
	 * Sets the block flag on the current user's session with to_id. Because the SQL names
	 * talk_session, operateSql refreshes Chat_main and sends the "Unread" broadcast.
	 */
	public static void updateBlockState(Context ctx, int block, String id) {
		try {
			String sql = "update talk_session set block=" + block
					+ " where to_id=" + id + " and user_id='"
					+ Constants.myInfo.getUser_id() + "'";
			DBUtils.operateSql(sql, ctx, true);
		} catch (Exception e) {
			try {
				Log.i("aa",
						"trttttttttttttttttttttttttttttttttttttttttttttt"
								+ e.toString());
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Returns the talk_id of the current user's session with to_id, or an empty string when there
	 * is none or the query fails.
	 */
	public static String getTalk_id(Context ctx, String to_id) {
		String sql = "select talk_id from talk_session where to_id=" + to_id
				+ " and user_id='" + Constants.myInfo.getUser_id() + "'";
		Cursor cur = null;
		String talk_id = "";
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					talk_id = cur.getString(cur
							.getColumnIndexOrThrow("talk_id"));
				}
			}
		} catch (Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
			closedb();
		}
		return talk_id;
	}

	/**
	 * Stores one message and creates or updates its conversation row. When the current user
	 * already has a session with to_id, the message is inserted under that session's talk_id and
	 * the session's preview, time, distance and optionally unread count are updated. Otherwise a
	 * new session is created and the message is inserted, preceded by a prompt row when the
	 * message is incoming. Every write goes through operateSql with refresh, so open chat screens
	 * update.
	 */
	public synchronized static void addMsg(Context ctx, ChatDetail cd,
			String to_id, boolean addunread, String to_mobile, String date,
			String groupname, String frommobile, String fromnickname) {
		String msg = cd.getContent();
		// quotes in free text would break the SQL literals below
		if (msg != null) {
			msg = msg.replace("'", "''");
		}
		if (fromnickname != null) {
			fromnickname = fromnickname.replace("'", "''");
		}
		to_mobile = escapeSql(to_mobile);
		int direction = cd.getDirect();
		// The first character of the talk id is the talk type, e.g. talk_id "3107" gives grouptype
		// 3; the new session branch rebuilds ids the same way.
		int grouptype = Util.toInt(cd.getTalk_id().substring(0, 1));
		String msgid = escapeSql(cd.getContent_id());
		int status = cd.getSendstatus();
		int type = cd.getCont_type();
		float record_duration = cd.getRecord_duration();
		int localstatus = cd.getLocal_status();
		String small_file = escapeSql(cd.getSmail_file());
		String large_file = escapeSql(cd.getLarge_file());
		int filesize = cd.getFilesize();
		double longitude = cd.getLongitude();
		double latitude = cd.getLatitude();
		// The distance from the device's position is divided by 1000 and formatted with the
		// pattern "#.##"; for example, a dis of 1534 gives 1.534 before formatting.
		double dis = Util.getDistance(longitude, latitude, Common.longtitude,
				Common.latitude);
		float distance = 0;
		distance = Util.getFormatNumber(dis / 1000, "#.##");
		// When the message position or the device position is 0,0, the distance is stored as -1
		// rather than a computed value.
		if (longitude == 0 && latitude == 0 || Common.longtitude == 0
				&& Common.latitude == 0) {
			distance = -1;
		}
		
		// Messages without an id get one generated from the user id, so cont_id is never blank in
		// the rows written below.
		if(Util.isNull(msgid)){
			msgid = Util.getMessageId(Constants.myInfo.getUser_id());
		}
		// Static flags on ChatWindow are set before the writes, so the chat screen's next refresh
		// sees them.
		ChatWindow.pappaotobottom = true;
		ChatWindow.togetjw = true;
		String sql = "select talk_id,unread from talk_session where to_id='"
				+ to_id + "' and user_id='" + Constants.myInfo.getUser_id()
				+ "'";
		Cursor cur = null;
		// lastcontent is the session preview. For non-group talks, media types replace the text:
		// voice (type 2) becomes "音频" plus the duration, e.g. 3.5 gives "音频3.5s", type 1 becomes
		// "图片", and type 4 becomes "位置", which is also stored as the message body.
		String lastcontent = msg;
		if (grouptype != 3) { // 不是群聊的上一条消息
			if (type == 2) {
				lastcontent = "音频" + record_duration + "s";
			}
			if (type == 1) {
				lastcontent = "图片";
			} else if (type == 4) {
				lastcontent = "位置";
				msg = "位置";
			}
		}
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					// A voice message with a cont_id that is already stored deletes the old row
					// first, so a second delivery replaces the row instead of adding a duplicate.
					if (type == 2) {
						// 有了的语音
						sql = "delete from talk_content where cont_id='"
								+ msgid + "'";
						operateSql(sql, ctx, false);
					}
					// The message joins the existing session's talk_id, not the id it arrived
					// with.
					String talk_id = cur.getString(cur
							.getColumnIndexOrThrow("talk_id"));
					sql = "insert into talk_content(user_id,cont_id,talk_id,direction,content,cont_time,status,"
							+ "cont_type,record_duration,local_status,local_time,large_file,small_file,filesize,longitude,"
							+ "latitude,distance,from_user_id)values('"
							+ Constants.myInfo.getUser_id()
							+ "','"
							+ msgid
							+ "',"
							+ "'"
							+ talk_id
							+ "',"
							+ direction
							+ ",'"
							+ msg
							+ "',datetime('"
							+ date
							+ "'),"
							+ status
							+ ","
							+ type
							+ ","
							+ record_duration
							+ ","
							+ localstatus
							+ ","
							+ System.currentTimeMillis()
							+ ",'"
							+ large_file
							+ "'"
							+ ","
							+ "'"
							+ small_file
							+ "',"
							+ filesize
							+ "," + longitude + "," + latitude + "," + distance +",'"+escapeSql(cd.getFrom_user_id())+"'" + ")";

					operateSql(sql, ctx, true);
					// With addunread, the session's stored unread value plus one is written back,
					// e.g. 4 becomes 5; if that column cannot be read, unread counts from 0 and
					// the new value is 1.
					if (addunread) {
						int unread = 0;
						try {
							unread = cur.getInt(cur
									.getColumnIndexOrThrow("unread"));
						} catch (Exception e) {
						}
						sql = "update talk_session set last_content='"
								+ lastcontent + "',last_time=datetime('" + date
								+ "')," + "unread=" + (unread + 1)
								+ ",record_duration=" + record_duration
								+ ",last_distance=" + distance
								+ " where talk_id='" + talk_id
								+ "' and user_id='"
								+ Constants.myInfo.getUser_id() + "'";
					} else {
						sql = "update talk_session set last_content='"
								+ lastcontent + "',last_time=datetime('" + date
								+ "')," + "record_duration=" + record_duration
								+ ",last_distance=" + distance
								+ " where talk_id='" + talk_id
								+ "' and user_id='"
								+ Constants.myInfo.getUser_id() + "'";
					}
					operateSql(sql, ctx, true);
				}
			} else {// 会话含有新增加的好友
				// A new session's talk_id is the talk type followed by to_id, e.g. type 0 and
				// "1234" give "01234", and talk_session_id appends the current user's id to that.
				String talk_id = grouptype + to_id;
				String name = "";
				// name starts empty, so the fallbacks always apply: the sender's nickname first,
				// then to_id when the nickname is blank.
				if (Util.isNull(name))
					name = fromnickname;
				if (Util.isNull(name))
					name = to_id;
				String talk_session_id = talk_id + Constants.myInfo.getUser_id();
				if (addunread) {
					sql = "insert into talk_session(talk_session_id,user_id,talk_id,talk_type,to_id,name,last_content,last_time,"
							+ "unread,create_time,to_mobile,record_duration,last_distance)values('"
							+ talk_session_id
							+ "','"
							+ Constants.myInfo.getUser_id()
							+ "','"
							+ talk_id
							+ "',"
							+ grouptype
							+ ",'"
							+ to_id
							+ "','"
							+ name
							+ "','"
							+ lastcontent
							+ "',datetime('"
							+ date
							+ "'),"
							+ "1,datetime('"
							+ date
							+ "'),'"
							+ to_mobile
							+ "',"
							+ record_duration + "," + distance + ")";
				} else {
					sql = "insert into talk_session(talk_session_id,user_id,talk_id,talk_type,to_id,name,last_content,last_time,"
							+ "unread,create_time,to_mobile,record_duration,last_distance)values('"
							+ talk_session_id
							+ "','"
							+ Constants.myInfo.getUser_id()
							+ "','"
							+ talk_id
							+ "',"
							+ grouptype
							+ ",'"
							+ to_id
							+ "','"
							+ name
							+ "','"
							+ lastcontent
							+ "',datetime('"
							+ date
							+ "'),"
							+ "0,datetime('"
							+ date
							+ "'),'"
							+ to_mobile
							+ "',"
							+ record_duration + "," + distance + ")";
				}
				operateSql(sql, ctx, true);
				// Only incoming messages (direction 1) in a new session get the extra prompt row
				// that names the sender.
				if (direction == 1) {
					String notemsg = "有来自" + fromnickname
							+ "的新消息，点“名片图示”查看此联系人的个人信息，并可将Ta添加关注哦！";
					// The prompt row's cont_id is msgid followed by the direction digit, e.g.
					// "abc" becomes "abc1", so it does not collide with the real message inserted
					// next under msgid.
					sql = "insert into talk_content(user_id,cont_id,talk_id,direction,content,cont_time,status,"
							+ "cont_type,record_duration,local_status,local_time,large_file,small_file,filesize,longitude,"
							+ "latitude,distance,from_user_id)values('"
							+ Constants.myInfo.getUser_id()
							+ "','"
							+ msgid
							+ direction
							+ "','"
							+ talk_id
							+ "',"
							+ direction
							+ ",'"
							+ notemsg
							+ "',datetime('"
							+ date
							+ "'),"
							+ status
							+ ","
							+ type
							+ ","
							+ record_duration
							+ ","
							+ localstatus
							+ ","
							+ System.currentTimeMillis()
							+ ","
							+ "'"
							+ large_file
							+ "','"
							+ small_file
							+ "',"
							+ filesize
							+ ","
							+ longitude
							+ ","
							+ latitude
							+ "," + distance +",'"+escapeSql(cd.getFrom_user_id())+"'" + ")";
					operateSql(sql, ctx, true);
				}

				// The real message is inserted after the session row and any prompt row, so the
				// session exists by the time the content refresh runs.
				sql = "insert into talk_content(user_id,cont_id,talk_id,direction,content,cont_time,status,"
						+ "cont_type,record_duration,local_status,local_time,large_file,small_file,filesize,longitude,"
						+ "latitude,distance,from_user_id)values('"
						+ Constants.myInfo.getUser_id()
						+ "','"
						+ msgid
						+ "',"
						+ "'"
						+ talk_id
						+ "',"
						+ direction
						+ ",'"
						+ msg
						+ "',datetime('"
						+ date
						+ "'),"
						+ status
						+ ","
						+ type
						+ ","
						+ record_duration
						+ ","
						+ localstatus
						+ ","
						+ System.currentTimeMillis()
						+ ",'"
						+ large_file
						+ "'"
						+ ","
						+ "'"
						+ small_file
						+ "',"
						+ filesize
						+ "," + longitude + "," + latitude + "," + distance +",'"+escapeSql(cd.getFrom_user_id())+"'" + ")";
				operateSql(sql, ctx, true);
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
			try {
				closedb();
			} catch (Exception e) {
			}
		}

	}
	/**
	 * Records one group status event with bound arguments on the shared connection; the date
	 * string passes through SQLite datetime() into create_time. Failures are swallowed, and the
	 * connection is always closed.
	 */
	public synchronized static void addGroupStatus(Context ctx, String content, String to_id, String fromnickname,
			String date, String messageid, String group_id, String group_name, int status_type,String fromid) {
		try {
			String sql = "insert into group_status(content,toid," +
					"fromnickname,messageid,group_id,group_name,status_type,create_time,fromid)" +
					"values(?,?,?,?,?,?,?,datetime(?),?)";
			DBManager dbHelper = new DBManager(ctx);
			if (database == null || !database.isOpen()) {
				database = dbHelper.openDatabase();
			}
			database.execSQL(sql, new Object[] { content, to_id,
					fromnickname, messageid, group_id, group_name,
					status_type, date, fromid });
		} catch (Exception e) {
		} finally {
			try {
				closedb();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Counts the message rows that belong to the current user's session with to_id by joining
	 * sessions to contents on talk_id and user_id; returns 0 on failure.
	 */
	public synchronized static long getTalkCount(Context ctx, String to_id) {
		String sql = "select count(*) from talk_session a,talk_content b where a.talk_id=b.talk_id and a.to_id='"
				+ to_id + "' and b.user_id='" + Constants.myInfo.getUser_id()
				+ "' and a.user_id=b.user_id";
		Cursor c = null;
		long length = 0;
		try {
			c = DBUtils.query(sql, ctx);
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					length = c.getLong(0);
				}
			}
			c.close();
		} catch (Exception e) {

		} finally {
			if (c != null)
				c.close();
			closedb();
		}
		return length;
	}

	/**
	 * Loads one message by cont_id and returns an empty ChatDetail when it is missing or cannot be
	 * mapped.
	 */
	public synchronized static ChatDetail getTalkContent(Context ctx,
			String cont_id) {
		String sql = "select * from talk_content where " + "cont_id='"
				+ cont_id + "'";
		Cursor cur = null;
		ChatDetail cd = new ChatDetail();
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					cd = getContent(cur);
				}
			}
			cur.close();
		} catch (Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
			closedb();
		}
		return cd;
	}

	/**
	 * Pages through the current user's messages with to_id, ordered by local_time in the direction
	 * given by order, using firstresult as the offset and maxresult as the row count. Each row is
	 * added at index 0, so the list comes back in the reverse of the query order; with "desc",
	 * rows t3,t2,t1 become [t1,t2,t3].
	 */
	public synchronized static ArrayList<ChatDetail> getMsg(Context ctx,
			String to_id, int firstresult, int maxresult, String order) {
		Cursor cur = null;
		String sql = "select b.cont_id,b.talk_id,b.direction,b.content,b.cont_time,b.cont_date,b.cont_date,"
				+ "b.status,b.local_time,b.cont_type,b.local_status,b.record_duration,b.user_id,b.large_file,"
				+ "b.small_file,b.filesize,b.longitude,b.latitude,b.m_longitude," +
				"b.m_latitude,b.distance,b.from_user_id from talk_session a,talk_content b " + "where a.talk_id=b.talk_id and "
				+ "a.to_id='" + to_id + "' and b.user_id='"
				+ Constants.myInfo.getUser_id()
				+ "' and a.user_id=b.user_id order by b.local_time " + order
				+ " limit " + firstresult + "," + maxresult;
		ArrayList<ChatDetail> al = new ArrayList<ChatDetail>();
		try {
			cur = DBUtils.query(sql, ctx);
			int count = cur.getCount();
			if (cur != null && count > 0) {
				if (cur.moveToFirst()) {
					do {
						try {
							ChatDetail cd = getContent(cur);
							al.add(0, cd);
							int talktype = Util.toInt(cd.getTalk_id().substring(
									0, 1));
							// Group messages (talk type 3) keep "sender,group" in from_user_id;
							// the text is split at the first comma, e.g. "12,88" gives sender "12"
							// and group "88", and both objects are attached.
							if (talktype == 3) {
								String ids = cd.getFrom_user_id();
								int idx = ids.indexOf(",");
								String fromid = ids.substring(0, idx);
								String groupid = ids.substring(idx + 1);
								MyGroup group = getGroupByID(ctx, groupid);
								cd.setGroup(group);
								UserFriend uf = DBUtils.getUserFriendByID(ctx,
										fromid);
								cd.setUf(uf);
							}
						} catch (Exception e) {
						}
					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return al;
	}

	/**
	 * Adds every surrounding row whose catalog is 1 to surroundlist, keyed by user_id in ascending
	 * id order, and returns the same map the caller passed in.
	 */
	public synchronized static IndexHashMap getSurrounding(Context ctx,
			IndexHashMap surroundlist) {
		String sql = "select * from surrounding where catalog=1 order by id asc";
		Cursor cur = null;
		int i = 0;
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				do {
					UserFriend ts = getSurrounding(cur);
					surroundlist.put(ts.getUser_id(), ts);
					i++;
				} while (cur.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return surroundlist;
	}

	/**
	 * Adds the users flagged for one relation to surroundlist: 1 selects isnotice, 2 selects
	 * isfollow and 3 selects isblack, the same mapping writeNoticeUser2db uses. The caller's map
	 * is returned.
	 */
	public synchronized static IndexHashMap getRelationList(Context ctx,
			int relation, IndexHashMap surroundlist) {
		String sql = null;
		switch (relation) {
		case 1:
			sql = "select * from surrounding where isnotice=1";
			break;
		case 2:
			sql = "select * from surrounding where isfollow=1";
			break;
		case 3:
			sql = "select * from surrounding where isblack=1";
			break;
		}
		Cursor cur = null;
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				do {
					UserFriend ts = getSurrounding(cur);
					surroundlist.put(ts.getUser_id(), ts);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return surroundlist;
	}

	/**
	 * Clears the caller's list and refills it with the surrounding rows of the given catalog,
	 * farthest place_distance_int first, skipping rows that cannot be mapped.
	 */
	public synchronized static ArrayList<UserFriend> getFollow(Context ctx,
			ArrayList<UserFriend> surroundlist, byte catalog) {
		surroundlist.clear();
		String sql = "select * from surrounding where catalog="
				+ catalog
				+ " order by place_distance_int desc";
		Cursor cur = null;
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				cur.getCount();
				do {
					try {
						UserFriend ts = getSurrounding(cur);
						surroundlist.add(ts);
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}

		return surroundlist;
	}

	/**
	 * Returns the current user's newest message in one talk by local_time, or an empty ChatDetail
	 * when the talk has none.
	 */
	private synchronized static ChatDetail getNewestMsg(Context ctx, String talkid) {
		Cursor cur = null;
		String sql = "select * from talk_content " + "where talk_id='"
				+ talkid + "' and " + "user_id='"
				+ Constants.myInfo.getUser_id()
				+ "' order by local_time desc limit 1";
		ChatDetail al = new ChatDetail();
		try {
			cur = DBUtils.query(sql, ctx);
			int count = cur.getCount();
			if (cur != null && count > 0) {
				if (cur.moveToFirst()) {
					do {
						try {
							ChatDetail cd = getContent(cur);
							al = cd;
						} catch (Exception e) {
						}
					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return al;
	}

	/**
	 * Clears re and refills it with the current user's sessions, most recent last_time first. Rows
	 * that fail to map are skipped. For type 0 the friend record is attached, and for type 1 the
	 * group record.
	 */
	public synchronized static void getTalkSession(Context ctx,
			ArrayList<TalkSession> re, boolean getlastcontent) {
		re.clear();
		String sql = "select * from talk_session where " + "user_id='"
				+ Constants.myInfo.getUser_id() + "' order by last_time desc ";
		Cursor cur = null;
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				cur.getCount();
				do {
					try {
						short block = cur.getShort(cur.getColumnIndex("block"));
						String talkid = cur.getString(cur
								.getColumnIndex("talk_id"));
						int talktype = cur.getInt(cur
								.getColumnIndex("talk_type"));
						String toid = cur.getString(cur.getColumnIndex("to_id"));
						String name = cur.getString(cur.getColumnIndex("name"));
						cur.getString(cur.getColumnIndex("last_content"));
						cur.getString(cur.getColumnIndex("last_time"));
						short online = cur
								.getShort(cur.getColumnIndex("online"));
						int uread = cur.getInt(cur.getColumnIndex("unread"));
						String ctime = cur.getString(cur
								.getColumnIndex("create_time"));
						String toMobile = cur.getString(cur
								.getColumnIndex("to_mobile"));
						cur.getDouble(cur.getColumnIndex("last_distance"));
						TalkSession ts = new TalkSession();
						ts.setBlock(block);
						ts.setTalk_id(talkid);
						ts.setTalk_type(talktype);
						ts.setTo_id(toid);
						ts.setName(name);
						ts.setOnline(online);
						ts.setUnread(uread);
						ts.setCreate_time(ctime);
						ts.setTo_mobile(toMobile);
						// With getlastcontent, the preview, time, distance and send state come
						// from the newest message row rather than the session's own last_*
						// columns, which are read but not used.
						if (getlastcontent) {
							ChatDetail cd = getNewestMsg(ctx, talkid);
							ts.setLast_sendstatus(cd.getSendstatus());
							ts.setLast_direction(cd.getDirect());
							// Image messages outside group talks (type 3) show "图片" as the preview
							// instead of their content.
							if (cd.getCont_type() == 1
									&& Util.toInt(talkid.substring(0, 1)) != 3) {
								ts.setLast_content("图片");
							} else {
								ts.setLast_content(cd.getContent());
							}
							// Rebuilds a single "date time" string from the two parts that
							// getContent split apart.
							ts.setLast_time(cd.getCont_date() + " "
									+ cd.getCont_time());
							ts.setLast_distance(cd.getDistance());
						}
						// If the lookup found no friend or group, the returned empty object still
						// gets to_id as its id, so the session always carries an identifiable
						// peer.
						if (talktype == 0) {
							UserFriend uf = getUserFriendByID(ctx, toid);
							if(Util.isNull(uf.getUser_id())){
								uf.setUser_id(toid);
							}
							ts.setFriend(uf);
						} else if (talktype == 1) {
							MyGroup mygroup = getGroupByID(ctx, toid);
							if(Util.isNull(mygroup.getId())){
								mygroup.setId(toid);
							}
							ts.setMygroup(mygroup);
						}
						re.add(ts);
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
	}

	/**
	 * Updates a message's status by cont_id; the SQL names talk_content, so an open chat window or
	 * history screen refreshes.
	 */
	public synchronized static void updateMsgStatus(String msgid, byte status,
			Context ctx) {
		try {
			String sql = "update talk_content set status=" + status
					+ " where cont_id='" + msgid + "'";
			DBUtils.operateSql(sql, ctx, true);
		} catch (Exception e) {
		}

	}

	/**
	 * Deletes the current user's session row, which triggers the session refresh and the "Unread"
	 * broadcast, and then all of its messages.
	 */
	public synchronized static void delete_talksession(Context ctx, String talkid) {
		String s = "DELETE FROM talk_session WHERE talk_id='"
				+ talkid + "' and " + "user_id='"
				+ Constants.myInfo.getUser_id() + "'";
		try {
			DBUtils.operateSql(s, ctx, true);
			s = "DELETE FROM talk_content WHERE talk_id='"
					+ talkid + "' and " + "user_id='"
					+ Constants.myInfo.getUser_id() + "'";
			// The message delete runs without refresh because the session delete above already
			// refreshed the UI.
			DBUtils.operateSql(s, ctx, false);
		} catch (Exception e) {
		} finally {
			closedb();
		}
	}

	/**
	 * Deletes one message by cont_id and, when deletetalksession is true, the whole session it
	 * belonged to.
	 */
	public synchronized static void delete_talkcontent(Context ctx,
			String cont_id, boolean deletetalksession) {
		String s = "DELETE FROM talk_content WHERE cont_id='" + cont_id + "'";
		try {
			// The talk_id is read before the delete because the row that holds it is gone
			// afterwards; a missing message gives a blank id and no session delete.
			String talkid = deletetalksession ? getTalkContent(ctx, cont_id).getTalk_id() : null;
			DBUtils.operateSql(s, ctx, true);
			if (deletetalksession && !Util.isNull(talkid)) {
				delete_talksession(ctx, talkid);
			}
		} catch (Exception e) {
		} finally {
			closedb();
		}
	}

	/**
	 * Returns the name of the current user's session with talkid, the last row winning if several
	 * match, or null when none is found.
	 */
	public synchronized static String getGroupName(Context ctx, String talkid) {
		String sql = "select name FROM talk_session where talk_id="
				+ talkid
				+ " and " + "user_id='"
				+ Constants.myInfo.getUser_id() + "'";
		Cursor cur = null;
		String name = null;
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				do {
					try {
						name = cur.getString(cur.getColumnIndex("name"));
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return name;
	}

	/**
	 * Collects the cont_ids of the current user's incoming messages (direction 1) in a talk whose
	 * status is 0; returns an empty array when there are none.
	 */
	public synchronized static String[] getMsgIds(Context ctx, String talk_id) {
		String sql = "select cont_id from talk_content where " + "talk_id='"
				+ talk_id + "' and status=0 and direction=1 and "
				+ "user_id='" + Constants.myInfo.getUser_id() + "'";
		Cursor cur = null;
		String[] pres = new String[0];
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				int count = cur.getCount();
				// The array is sized from the row count; a row that fails to read leaves its slot
				// to the next row, so failures leave null entries at the end.
				pres = new String[count];
				int i = 0;
				do {
					try {
						String cont_id = cur.getString(cur
								.getColumnIndex("cont_id"));
						pres[i] = cont_id;
						i++;
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return pres;
	}

	/**
	 * Reads the first row of the user table into a MyInfo and adds the sound preferences from
	 * DBShared. An empty table or a failed query returns an unpopulated MyInfo.
	 */
	public synchronized static MyInfo getMyInfo(Context ctx) {
		String sql = "select * from user";
		MyInfo re = new MyInfo();
		Cursor cur = null;
		try {
			cur = DBUtils.query(sql, ctx);
			cur.getCount();
			if (cur != null && cur.moveToFirst()) {
				try {
					String user_id = cur.getString(cur
							.getColumnIndex("user_id"));
					String loginname = cur.getString(cur
							.getColumnIndex("loginname"));
					String serial = cur.getString(cur
							.getColumnIndex("serial_id"));
					String password = cur.getString(cur
							.getColumnIndex("password"));
					double longtitude = cur.getDouble(cur
							.getColumnIndex("longitude"));
					double latitude = cur
							.getDouble(cur.getColumnIndex("latitude"));
					re.setUser_id(user_id);
					re.setLoginname(loginname);
					re.setSerial(serial);
					re.setPassword(password);
					re.setLatitude(latitude);
					re.setLongtitud(longtitude);
					Calendar.getInstance();
					// Quiet hours default to 23:00 start and 07:00 end, and the sound switch
					// defaults to false when no preference is stored.
					boolean soundoff = DBShared.getDbshare(ctx).getDBShareBoolean(
							"SOUNDSWITCH", false);
					int curh_start = DBShared.getDbshare(ctx).getDBShareInt("HSTART", 23);
					int curm_start = DBShared.getDbshare(ctx).getDBShareInt("MSTART", 0);
					int curh_end = DBShared.getDbshare(ctx).getDBShareInt("HEND", 7);
					int curm_end = DBShared.getDbshare(ctx).getDBShareInt("MEND", 0);
					re.setSoundoff(soundoff);
					re.setNosoundhour_start(curh_start);
					re.setNosoundminute_start(curm_start);
					re.setNosoundhour_end(curh_end);
					re.setNosoundminute_end(curm_end);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return re;
	}

	/**
	 * Maps the cursor's current talk_content row to a ChatDetail. getColumnIndexOrThrow makes a
	 * missing column throw, and the callers' per-row catch then skips that row.
	 */
	private synchronized static ChatDetail getContent(Cursor cur) {
		String cont_id = cur.getString(cur.getColumnIndexOrThrow("cont_id"));
		String talk_id = cur.getString(cur.getColumnIndexOrThrow("talk_id"));
		int dir = cur.getInt(cur.getColumnIndexOrThrow("direction"));
		String content = cur.getString(cur.getColumnIndexOrThrow("content"));
		String cont_time = cur.getString(cur.getColumnIndexOrThrow("cont_time"));
		int status = cur.getInt(cur.getColumnIndexOrThrow("status"));
		int cont_type = cur.getInt(cur.getColumnIndexOrThrow("cont_type"));
		String small_file = cur.getString(cur
				.getColumnIndexOrThrow("small_file"));
		String large_file = cur.getString(cur
				.getColumnIndexOrThrow("large_file"));
		int localStatus = cur.getInt(cur.getColumnIndexOrThrow("local_status"));
		float record_duration = cur.getFloat(cur
				.getColumnIndexOrThrow("record_duration"));
		cur.getInt(cur.getColumnIndexOrThrow("user_id"));
		int filesize = cur.getInt(cur.getColumnIndexOrThrow("filesize"));
		double latitude = cur.getDouble(cur.getColumnIndexOrThrow("latitude"));
		double longitude = cur
				.getDouble(cur.getColumnIndexOrThrow("longitude"));
		double m_latitude = cur.getDouble(cur
				.getColumnIndexOrThrow("m_latitude"));
		double m_longitude = cur.getDouble(cur
				.getColumnIndexOrThrow("m_longitude"));
		double distance = cur
				.getDouble(cur.getColumnIndexOrThrow("distance"));
		String from_user_id = cur.getString(cur
				.getColumnIndexOrThrow("from_user_id"));
		ChatDetail cd = new ChatDetail();
		cd.setContent_id(cont_id);
		cd.setTalk_id(talk_id);
		cd.setDirect(dir);
		cd.setContent(content);
		try {
			// cont_time holds date and time separated by a space; d[0] becomes the date and d[1]
			// the time. Text without a space throws on d[1] before either setter runs, so both
			// stay unset.
			String[] d = cont_time.split(" ");
			cd.setCont_time(d[1]);
			cd.setCont_date(d[0]);
		} catch (Exception e) {
		}
		cd.setSendstatus(status);
		cd.setCont_type(cont_type);
		cd.setLocal_status(localStatus);
		cd.setRecord_duration(record_duration);
		cd.setSmail_file(small_file);
		cd.setLarge_file(large_file);
		cd.setFilesize(filesize);
		cd.setLongitude(longitude);
		cd.setLatitude(latitude);
		cd.setM_longitude(m_longitude);
		cd.setM_latitude(m_latitude);
		cd.setDistance(distance);
		cd.setFrom_user_id(from_user_id);
		return cd;
	}

	/**
	 * Maps the cursor's current surrounding row to a UserFriend; the isblack, isnotice and
	 * isfollow columns feed setInblack, setInnotice and setInfollow.
	 */
	private synchronized static UserFriend getSurrounding(Cursor cur) {
		String thirdpartys = cur.getString(cur.getColumnIndex("thirdpartys"));
		String portrait_url_local = cur.getString(cur
				.getColumnIndex("portrait_url_local"));
		String portrait_url = cur
				.getString(cur.getColumnIndex("portrait_url"));
		String portrait = cur.getString(cur.getColumnIndex("portrait"));
		String sort_key = cur.getString(cur.getColumnIndex("sort_key"));
		String birthday = cur.getString(cur.getColumnIndex("birthday"));
		short sex = cur.getShort(cur.getColumnIndex("sex"));
		String user_id = cur.getString(cur.getColumnIndex("user_id"));
		short type = cur.getShort(cur.getColumnIndex("type"));
		String name = cur.getString(cur.getColumnIndex("name"));
		double longtitude = cur.getDouble(cur.getColumnIndex("longtitude"));
		double latitude = cur.getDouble(cur.getColumnIndex("latitude"));
		String place_distance = cur.getString(cur
				.getColumnIndex("place_distance"));
		int place_distance_int = cur.getInt(cur
				.getColumnIndex("place_distance_int"));
		String place_time = cur.getString(cur.getColumnIndex("place_time"));
		String login_time = cur.getString(cur.getColumnIndex("login_time"));
		int isblack = cur.getShort(cur.getColumnIndex("isblack"));
		int isnotice = cur.getShort(cur.getColumnIndex("isnotice"));
		int isfollow = cur.getShort(cur.getColumnIndex("isfollow"));
		int chating = cur.getShort(cur.getColumnIndex("chating"));
		String signature = cur.getString(cur.getColumnIndex("signature"));
		UserFriend ts = new UserFriend();
		ts.setThirdpartys(thirdpartys);
		ts.setPortrait_url_local(portrait_url_local);
		ts.setPortrait_url(portrait_url);
		ts.setPortrait(portrait);
		ts.setSort_key(sort_key);
		ts.setBirthday(birthday);
		ts.setSex(sex);
		ts.setUser_id(user_id);
		ts.setType(type);
		ts.setName(name);
		ts.setLongtitude(longtitude);
		ts.setLatitude(latitude);
		ts.setPlace_distance(place_distance);
		ts.setPlace_distance_int(place_distance_int);
		ts.setPlace_time(place_time);
		ts.setLogin_time(login_time);
		ts.setInblack(isblack);
		ts.setInnotice(isnotice);
		ts.setInfollow(isfollow);
		ts.setChating(chating);
		ts.setSignature(signature);
		return ts;
	}

	/**
	 * Maps the cursor's current talk_group row to a MyGroup; the status column becomes groupstatus
	 * and group_id becomes the id.
	 */
	private synchronized static MyGroup getTalkGroup(Cursor cur) {
		int ifjoin = cur.getInt(cur.getColumnIndex("ifjoin"));
		String wap_url = cur.getString(cur.getColumnIndex("wap_url"));
		String city = cur.getString(cur.getColumnIndex("city"));
		int own = cur.getInt(cur.getColumnIndex("own"));
		String head_url_local = cur.getString(cur
				.getColumnIndex("head_url_local"));
		String head_url = cur.getString(cur.getColumnIndex("head_url"));
		String distance = cur.getString(cur.getColumnIndex("distance"));
		int allow_max_member_number = cur.getInt(cur
				.getColumnIndex("allow_max_member_number"));
		int member_number = cur.getInt(cur.getColumnIndex("member_number"));
		int hide_switch = cur.getInt(cur.getColumnIndex("hide_switch"));
		int message_switch = cur.getInt(cur.getColumnIndex("message_switch"));
		String update_time = cur.getString(cur.getColumnIndex("update_time"));
		int status = cur.getInt(cur.getColumnIndex("status"));
		double longtitude = cur.getDouble(cur.getColumnIndex("longtitude"));
		double latitude = cur.getDouble(cur.getColumnIndex("latitude"));
		String introduction = cur.getString(cur.getColumnIndex("introduction"));
		String address_type = cur.getString(cur.getColumnIndex("address_type"));
		String address = cur.getString(cur.getColumnIndex("address"));
		String group_id = cur.getString(cur.getColumnIndex("group_id"));
		String theme = cur.getString(cur.getColumnIndex("theme"));
		String owner_id = cur.getString(cur.getColumnIndex("owner_id"));
		String owner_name = cur.getString(cur.getColumnIndex("owner_name"));
		String create_time = cur.getString(cur.getColumnIndex("create_time"));
		String aid = cur.getString(cur.getColumnIndex("aid"));
		MyGroup ts = new MyGroup();

		ts.setJoin(ifjoin);
		ts.setWap_url(wap_url);
		ts.setCity(city);
		ts.setOwn(own);
		ts.setHead_url_local(head_url_local);
		ts.setHead_url(head_url);
		ts.setDistance(distance);
		ts.setAllow_max_member_number(allow_max_member_number);
		ts.setMember_number(member_number);
		ts.setHide_switch(hide_switch);
		ts.setMessage_switch(message_switch);
		ts.setUpdate_time(update_time);
		ts.setGroupstatus(status);
		ts.setLongitude(longtitude);
		ts.setLatitude(latitude);
		ts.setIntroduction(introduction);
		ts.setAddress_type(address_type);
		ts.setAddress(address);
		ts.setId(group_id);
		ts.setTheme(theme);
		ts.setOwner_id(owner_id);
		ts.setOwner_name(owner_name);
		ts.setCreate_time(create_time);
		ts.setAid(aid);
		return ts;
	}

	/**
	 * Returns the first surrounding row with the given user id, or an empty UserFriend when there
	 * is none; a row that fails to map is logged and the next one is tried.
	 */
	public static UserFriend getFreind_NotIn(Context ctx, String fromuser_id) {
		String sql = "select * from surrounding where user_id='" + fromuser_id
				+ "'";
		Cursor cur = null;
		UserFriend uf = new UserFriend();
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				cur.getCount();
				do {
					try {
						uf = getSurrounding(cur);
						// Returning here still runs the finally block, so the cursor and the
						// shared connection are closed.
						return uf;
					} catch (Exception e) {
						Log.e("getFriendList error", e.toString());
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			Log.e("getFreind_NOTIN error=", e.toString());
		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		return uf;
	}

	/**
	 * Returns a friend's name from user_friends, falling back to the id as text, e.g. uid 42 gives
	 * "42", when no row exists or the name is blank.
	 */
	public synchronized static String getFriendLastName(Context ctx,
			int uid) {
		String sql = "select name from user_friends where user_id="+uid;
		Cursor cur = null;
		String name = null;
		try {
			cur = DBUtils.query(sql, ctx);
			if (cur != null && cur.moveToFirst()) {
				do {
					try {
						name = cur.getString(cur.getColumnIndexOrThrow("name"));
						if(Util.isNull(name)){
							name=""+uid;
						}
					} catch (Exception e) {
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
			closedb();
		}
		// The fallback is repeated here to cover the cases where the query failed or returned no
		// rows.
		if(Util.isNull(name)){
			name=""+uid;
		}
		return name;
	}
}
