/*
 * Parses an XML stream, read as UTF-8, once in the constructor and turns it into named tables of
 * rows. Each element at depth 2 starts a table keyed by its tag name. Each element at depth 3
 * becomes a WoRowData built from its attributes. The result stays in a package-visible map that
 * DataUtil reads; nothing is parsed after construction.
 */
package com.teltavik.wostore.tabledata;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 表格响应：根元素下每个元素是一张表，表下每个 row 元素的属性是一行的列
 * 例如 &lt;data&gt;&lt;login&gt;&lt;row phonenum="..." Usertype="1"/&gt;&lt;/login&gt;&lt;/data&gt;
 */
public class DataAdapter {

	/**
	 * Maps each table's tag name to its rows, kept in document order. It is package-visible so
	 * that DataUtil.getTableData can read it directly.
	 */
	final Hashtable<String, Vector<WoRowData>> tables = new Hashtable<String, Vector<WoRowData>>();

	public DataAdapter(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		Vector<WoRowData> rows = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG)
				continue;
			// Depth 1 is the root element. A repeated table name at depth 2 replaces the earlier
			// vector, because put overwrites. Elements deeper than 3 are skipped.
			if (parser.getDepth() == 2) {
				rows = new Vector<WoRowData>();
				tables.put(parser.getName(), rows);
			} else if (parser.getDepth() == 3 && rows != null) {
				WoRowData row = new WoRowData();
				for (int i = 0; i < parser.getAttributeCount(); i++)
					row.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				rows.add(row);
			}
		}
		// A document with only a root element, or with none, is treated as a failure. Callers
		// therefore never get an adapter that has no tables.
		if (tables.isEmpty())
			throw new Exception("no table");
	}
}
