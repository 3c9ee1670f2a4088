/*
 * Keeps error texts in a SQLite table that is created and filled with the fixed rows the first
 * time the database file is opened, and QueryDB reads from it afterwards. Since ROWS is inserted
 * only in onCreate and onUpgrade is empty, later edits to ROWS reach only newly created databases.
 */
package com.teltavik.errormsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地错误提示表，按VAC响应的状态码查询
 */
public class ErrorMsgDB extends SQLiteOpenHelper {

	static final String TABLE = "errormsg";
	public final String COLUMN_KEY = "code";
	public final String COLUMN_MSG = "msg";
	public final String COLUMN_NOTICE = "notice";
	public final String COLUMN_ADV = "adv";

	// 状态码, 说明, 提示, 建议
	static final String[][] ROWS = {
			{ "1", "支付失败", "很抱歉，本次支付未成功", "请稍后重试;:;或选择其他支付方式" },
			{ "2", "余额不足", "您的话费余额不足", "请充值后重试;:;或选择其他支付方式" },
			{ "3", "用户状态异常", "您的号码暂不能使用话费支付", "请联系客服;:;或选择其他支付方式" },
			{ "4", "超出限额", "已超出话费支付的限额", "请明天再试;:;或选择其他支付方式" } };

	public ErrorMsgDB(Context context) {
		super(context, "unipay_errormsg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// code is the primary key, so each status code can appear only once.
		db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_MSG + " TEXT, "
				+ COLUMN_NOTICE + " TEXT, " + COLUMN_ADV + " TEXT)");
		for (String[] r : ROWS) {
			ContentValues v = new ContentValues();
			v.put(COLUMN_KEY, r[0]);
			v.put(COLUMN_MSG, r[1]);
			v.put(COLUMN_NOTICE, r[2]);
			v.put(COLUMN_ADV, r[3]);
			db.insert(TABLE, null, v);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 查不到时返回null */
	public ErrorMsgBean QueryDB(String[] columns, String selection, String[] args) {
		// columns must be null or name all four columns, because each one is read by name below;
		// only the first matching row is used.
		Cursor c = getReadableDatabase().query(TABLE, columns, selection, args, null, null, null);
		try {
			if (!c.moveToFirst())
				return null;
			return new ErrorMsgBean(c.getString(c.getColumnIndex(COLUMN_KEY)), c.getString(c.getColumnIndex(COLUMN_MSG)),
					c.getString(c.getColumnIndex(COLUMN_NOTICE)), c.getString(c.getColumnIndex(COLUMN_ADV)));
		} finally {
			// Runs on both returns, so the cursor is closed even when nothing matched.
			c.close();
		}
	}
}
