/*
 * Holds the SQLite database file name and the six table names, so every schema statement and query
 * uses the same strings.
 */
package com.hj.dictation.db;

/**
 * 数据库名和表名
 */
public class DBConst {
	public static final String DB_NAME = "dictation.db";
	public static final String TABLE_PRO = "programs";
	public static final String TABLE_ITEMS = "items";
	public static final String TABLE_RELATION = "pro_item";
	public static final String TABLE_HIST = "history";
	public static final String TABLE_MYPRO = "my_programs";
	public static final String TABLE_SHELVES = "shelves";
}
