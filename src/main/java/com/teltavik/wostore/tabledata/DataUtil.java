/*
 * Static helpers that read what a DataAdapter built: a table lookup that never yields null rows,
 * and per-column string and int readers for one row.
 */
package com.teltavik.wostore.tabledata;

import java.util.Vector;

/**
 * 读取表格响应
 */
public class DataUtil {

	public static class Table {
		public final Vector<WoRowData> rows;

		Table(Vector<WoRowData> rows) {
			this.rows = rows;
		}
	}

	/** 没有这张表时行为空 */
	public static Table getTableData(DataAdapter adapter, String name) {
		// When the table exists, the Table wraps the adapter's own vector rather than a copy, so
		// changes to its rows also show in the adapter.
		Vector<WoRowData> rows = adapter.tables.get(name);
		return new Table(rows == null ? new Vector<WoRowData>() : rows);
	}

	public static String getString(WoRowData row, String column) {
		return row.get(column);
	}

	public static int getInt(WoRowData row, String column) {
		// Throws NumberFormatException when the column is missing, which makes the value null, or
		// when the value is not a decimal integer; for example, "1" gives 1.
		return Integer.parseInt(row.get(column));
	}
}
