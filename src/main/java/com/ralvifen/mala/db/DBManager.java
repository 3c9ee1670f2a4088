/*
 * Opens the local SQLite database named by Constants.DBNAME at schema version 1. On first open it
 * creates every table in TABLES and seeds one empty user row. Callers take a writable handle from
 * openDatabase and close it themselves.
 */
package com.ralvifen.mala.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvifen.mala.utils.Constants;

/**
 * 本地数据库midu.db, 第一次打开时建表
 */
public class DBManager extends SQLiteOpenHelper {

	/**
	 * Each entry is a table name followed by its column list. onCreate prefixes "create table", so
	 * an entry must still be valid SQL after that prefix, and queries elsewhere must use these
	 * exact column names.
	 */
	private static final String[] TABLES = {
		// 当前用户, 只有一行: 登录等处只做update
		"user(user_id text,loginname text,serial_id text,password text,longitude double,latitude double)",
		// 附近的人及关注/粉丝/黑名单的缓存
		"surrounding(id integer primary key autoincrement,catalog integer,thirdpartys text,birthday text,"
				+ "sex integer,user_id text,type integer,name text,longtitude double,latitude double,"
				+ "place_distance text,place_distance_int integer,place_time text,login_time text,"
				+ "chating integer,isblack integer,isnotice integer,isfollow integer,signature text,"
				+ "portrait text,portrait_url text,portrait_url_local text,sort_key text)",
		// 会话, talk_id = 会话类型 + 对方id或群id
		"talk_session(talk_session_id text,user_id text,talk_id text,talk_type integer,to_id text,"
				+ "name text,last_content text,last_time text,unread integer default 0,create_time text,"
				+ "to_mobile text,record_duration float,last_distance double,block integer default 0,"
				+ "online integer default 0)",
		// 聊天消息
		"talk_content(user_id text,cont_id text,talk_id text,direction integer,content text,"
				+ "cont_time text,cont_date text,status integer,cont_type integer,record_duration float,"
				+ "local_status integer,local_time integer,large_file text,small_file text,filesize integer,"
				+ "longitude double,latitude double,m_longitude double,m_latitude double,distance double,"
				+ "from_user_id text)",
		"talk_group(group_id text,ifjoin integer,aid text,wap_url text,city text,own integer,"
				+ "head_url_local text,head_url text,distance text,allow_max_member_number integer,"
				+ "member_number integer,hide_switch integer,message_switch integer,update_time text,"
				+ "status integer,latitude double,longtitude double,introduction text,address_type text,"
				+ "address text,theme text,owner_id text,owner_name text,create_time text)",
		"group_status(content text,toid text,fromnickname text,messageid text,group_id text,"
				+ "group_name text,status_type integer,create_time text,fromid text)",
		"user_friends(user_id text,name text,signature text,status integer)"
	};

	public DBManager(Context ctx) {
		// onUpgrade is empty, so raising this version runs it and leaves the existing tables as
		// they were.
		super(ctx, Constants.DBNAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("create table " + table);
		}
		// The single user row starts with every column null, so later code can update it without
		// inserting first.
		db.execSQL("insert into user default values");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 可写的数据库, 由调用者关闭
	 */
	public SQLiteDatabase openDatabase() {
		// getWritableDatabase creates the file and runs onCreate on the first call.
		return getWritableDatabase();
	}
}
