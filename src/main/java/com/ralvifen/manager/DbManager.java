/*
 * Wraps SQLite storage in kklive.db, creating one table the first time the database is built.
 * Every query, insert, update and delete helper first opens the writable database if none is
 * cached, then runs inside a lock on it. Insert and update find the table's columns with a one-row
 * query, copy only the map entries whose keys match those columns, and store each value as a
 * string. Callers get back raw Cursors and must close them.
 */
package com.ralvifen.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbManager extends SQLiteOpenHelper {

	private static String dbName = "kklive.db";
	/**
	 * Set by onCreate or by the first helper call through getWritableDatabase; every helper locks
	 * on this object.
	 */
	public SQLiteDatabase db;

	/**
	 * Each entry is a table name followed by its column list; onCreate puts "create table" in
	 * front of each one.
	 */
	private String[] table = {
					" kklive_list(id integer primary key autoincrement,"
					+ "roomId varchar(64),"
					+ "userId varchar(64),"
					+ "nickname varchar(64),"
					+ "onlineCount integer,"
					+ "max varchar(64),"
					+ "liveType integer,"
					+ "livestarttime varchar(64),"
					+ "actorLevel varchar(64),"
					+ "richLevel varchar(64),"
					+ "isRookie varchar(64),"
					+ "isWeekly varchar(64),"
					+ "signature varchar(64),"
					+ "poster_path_272 varchar(256),"
					+ "portrait_path_128 varchar(256),"
					+ "poster_path_1280 varchar(256)) "
					};

	public DbManager(Context context) {
		// Opens version 2 with no cursor factory; onUpgrade changes nothing, so an older file
		// keeps its old schema.
		super(context, dbName, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Caches the database being created so that later helpers skip getWritableDatabase.
		this.db = db;
		for (int i = 0; i < table.length; i++) {
			db.execSQL(" create table " + table[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

	/**
	 * The argument is passed as the table name, so this returns every column and row of that
	 * table.
	 */
	public Cursor query(String sql) {
		Cursor cursor = null;
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			cursor = db.query(sql, null, null, null, null, null, null);
		}
		return cursor;
	}

	public Cursor query(String tableName, String where) {
		Cursor cursor = null;
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			cursor = db.query(tableName, null, where, null, null, null, null);
		}
		return cursor;
	}

	public Cursor query(String tableName, String where, int limit) {
		Cursor cursor = null;
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			// The limit becomes SQLite's LIMIT text, e.g. 1 gives "1".
			cursor = db.query(tableName, null, where, null, null, null, null,
					"" + limit);
		}
		return cursor;
	}

	public Cursor query(String tableName, String where, String orderBy) {
		Cursor cursor = null;
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			// The sort is always case-insensitive and descending, e.g. orderBy "nickname" becomes
			// "nickname collate NOCASE DESC".
			cursor = db.query(tableName, null, where, null, null, null,
					orderBy + " collate NOCASE DESC", null);
		}
		return cursor;
	}

	public Cursor query(String tableName, String where, int limit, String orderBy) {
		Cursor cursor = null;
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			cursor = db.query(tableName, null, where, null, null, null,
					orderBy + " collate NOCASE DESC", "" + limit);
		}
		return cursor;
	}

	public void insert(String tableName, Map<String, Object> map) {
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			// Reads one row only to learn the column names. The nested query locks the same db
			// object, and Java monitors are reentrant, so this does not block.
			Cursor cur = query(tableName, null, 1);
			String[] titles = cur.getColumnNames();
			cur.close();
			ContentValues values = new ContentValues();
			Object value = null;
			for (int i = 0; i < titles.length; i++) {
				// Map keys that are not columns, and null values, are skipped. E.g. {nickname:"a",
				// foo:1} inserts only nickname = "a".
				if ((value = map.get(titles[i])) != null) {
					values.put(titles[i], "" + value);
				}
			}
			db.insert(tableName, null, values);
		}

	}

	/**
	 * Works like insert but reads the column names once and then inserts each map as its own row;
	 * no transaction wraps the loop.
	 */
	public void insertTotal(String tableName, List<Map<String, Object>> list) {
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			Cursor cur = query(tableName, null, 1);
			String[] titles = cur.getColumnNames();
			cur.close();
			ContentValues values;
			Object value = null;
			for (int i = 0; i < list.size(); i++) {
				values = new ContentValues();
				for (int j = 0; j < titles.length; j++) {
					if ((value = list.get(i).get(titles[j])) != null) {
						values.put(titles[j], "" + value);
					}
				}
				db.insert(tableName, null, values);
			}
		}
	}

	public void del(String tableName) {
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			// A null where clause deletes every row in the table.
			db.delete(tableName, null, null);
		}
	}

	public void del(String tableName, String colume, String sign, String value) {
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			// Builds a bound condition, e.g. ("kklive_list","roomId","=","42") gives "roomId=?"
			// with 42 bound to the placeholder.
			db.delete(tableName, colume + sign + "?", new String[] { value });
		}
	}

	public void update(String tableName, Map<String, Object> map, String where) {
		if (db == null) {
			db = getWritableDatabase();
		}
		synchronized (db) {
			Cursor cur = query(tableName, null, 1);
			String[] titles = cur.getColumnNames();
			cur.close();
			ContentValues values = new ContentValues();
			Object value = null;
			for (int i = 0; i < titles.length; i++) {
				if ((value = map.get(titles[i])) != null) {
					values.put(titles[i], "" + value);
				}
			}
			// The where text is used as given with no bound arguments, so any quoted values in it
			// must already be escaped, for example with cleanSql.
			db.update(tableName, values, where, null);
		}
	}


	public String getString(Cursor curY, String columnName) {
		int index = curY.getColumnIndex(columnName);
		// Returns null when the cursor has no such column, instead of throwing.
		return index != -1 ? curY.getString(index) : null;
	}

	// 过滤SQL语句
	public String cleanSql(String words) {
		String newRequest = null;
		if (words != null) {
			// Doubles every single quote, e.g. it's becomes it''s; null input returns null.
			Pattern P = Pattern.compile("'");
			Matcher matcher = P.matcher(words);
			newRequest = matcher.replaceAll("''");
		}
		return newRequest;
	}

}
