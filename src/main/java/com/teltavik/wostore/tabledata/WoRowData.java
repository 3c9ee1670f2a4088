package com.teltavik.wostore.tabledata;

import java.util.Hashtable;

/**
 * 表格数据的一行：列名到值
 */
public class WoRowData extends Hashtable<String, String> {
}
