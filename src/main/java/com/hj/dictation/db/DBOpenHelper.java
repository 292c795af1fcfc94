/*
 * Defines the SQLite schema for the app's local cache: programs, items, program-item links,
 * history, saved programs and shelves, with indexes on the columns that DBManager filters by.
 * onCreate builds everything through createDB. onUpgrade drops the indexes and most tables and
 * then rebuilds them, so a version change clears that cached data. Static getters lazily create a
 * single helper and keep one writable and one readable database in static fields. Later calls
 * reuse these and ignore the context they are given.
 */
package com.hj.dictation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hj.dictation.bean.ProConst;
import com.hj.dictation.bean.ShelfConst;
import com.hj.utils.LogUtil;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBOpenHelper";
	/**
	 * These are set on first use and never reset in this class, so every caller shares the same
	 * helper and handles.
	 */
	private static DBOpenHelper helper = null;
	private static SQLiteDatabase sqLite_Wirte_Database = null;
	private static SQLiteDatabase sqLite_Read_Database = null;

	/**
	 * create programs table
	 */
	private static final String CREATE_PRO_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DBConst.TABLE_PRO
			+ " ( "
			+ ProConst.ID
			+ " INTEGER PRIMARY KEY,"
			+ ProConst.NAME
			+ " NVARCHAR(100),"
			+ ProConst.LOGO
			+ " VARCHAR(200),"
			+ ProConst.LANG
			+ " VARCHAR(4),"
			+ ProConst.SUMMARY
			+ " TEXT,"
			+ ProConst.LEVEL
			+ " INTEGER)";
	/**
	 * The index name is built from ProConst.ID, and the drop statement must build the identical
	 * name or it will not find the index.
	 */
	private static final String CREATE_PRO_ID_INDEX = "CREATE INDEX pro_"
			+ ProConst.ID + "_index ON " + DBConst.TABLE_PRO + "(" + ProConst.ID+ ")";
	private static final String DROP_PRO_ID_INDEX = "DROP INDEX pro_"
			+ ProConst.ID + "_index";
	/**
	 * create items table
	 */
	private static final String CREATE_DIC_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DBConst.TABLE_ITEMS
			+ "(ID INTEGER PRIMARY KEY,CateID INTEGER,CateName VARCHAR(40),"
			+ "Lang VARCHAR(4),cTitle TEXT,sTitle TEXT,AudioUrl VARCHAR(200),Duration INTEGER,ListenLevel INTEGER,"
			+ "Summary TEXT,Source TEXT,Trans TEXT,ReleaseDate VARCHAR(100),Tags TEXT,ListenCount INTEGER,"
			+ "CommentCount INTEGER,SubjectID INTEGER,ListenHY INTEGER,Annotation TEXT)";
	private static final String CREATE_ITEM_ID_INDEX = "CREATE INDEX item_ID_index ON "
			+ DBConst.TABLE_ITEMS + "(ID)";
	private static final String DROP_ITEM_ID_INDEX = "DROP INDEX item_ID_index";
	private static final String CREATE_ITEM_LANG_INDEX = "CREATE INDEX item_Lang_index ON "
			+ DBConst.TABLE_ITEMS + "(Lang)";
	private static final String DROP_ITEM_LANG_INDEX = "DROP INDEX item_Lang_index";
	private static final String CREATE_ITEM_LEVEL_INDEX = "CREATE INDEX item_ListenLevel_index ON "
			+ DBConst.TABLE_ITEMS + "(ListenLevel)";
	private static final String DROP_ITEM_LEVEL_INDEX = "DROP INDEX item_ListenLevel_index";
	/**
	 * create pro_item relation table
	 */
	private static final String CREATE_REL_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DBConst.TABLE_RELATION
			+ "(_id INTEGER PRIMARY KEY,pro_id INTEGER,item_id INTEGER, unique_key VARCHAR(100) UNIQUE)";
	/**
	 * Serves DBManager's lookup of a program's items. Duplicate item-program pairs are blocked by
	 * the UNIQUE unique_key column, not by this index.
	 */
	private static final String CREATE_PROID_REL_INDEX = "CREATE INDEX rel_pro_id_index ON "
			+ DBConst.TABLE_RELATION + "(pro_id)";
	private static final String DROP_PROID_REL_INDEX = "DROP INDEX rel_pro_id_index";
	/**
	 * create my pro table
	 */
	private static final String CREATE_MYPRO_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DBConst.TABLE_MYPRO
			+ "(_id INTEGER PRIMARY KEY,pro_id INTEGER,user_id INTEGER, unique_key VARCHAR(100) UNIQUE)";
	/**
	 * Indexes user_id, the column DBManager filters on when listing a user's saved programs.
	 */
	private static final String CREATE_PROID_MYPRO_INDEX = "CREATE INDEX pro_user_id_index ON "
			+ DBConst.TABLE_MYPRO + "(user_id)";
	private static final String DROP_PROID_MYPRO_INDEX = "DROP INDEX pro_user_id_index";

	/**
	 * create history table
	 */
	private static final String CREATE_HIST_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DBConst.TABLE_HIST
			+ "(ID INTEGER PRIMARY KEY,ArticleID INTEGER,"
			+ "UserID INTEGER, UserName VARCHAR(100),ArticleTitle TEXT,ListenContent TEXT,"
			+ "ErrorWords TEXT,ErrorWordNum INTEGER,ListenTime INTEGER,Score INTEGER,"
			+ "Bounty INTEGER,NoteContent TEXT,DateAdded VARCHAR(100),Lang VARCHAR(4) )";
	private static final String CREATE_HIST_INDEX = "CREATE INDEX hist_UserID_index ON "
			+ DBConst.TABLE_HIST + "(UserID)";
	private static final String DROP_HIST_INDEX = "DROP INDEX hist_UserID_index";
	/**
	 * create shelves table
	 */
	private static final String CREATE_SHELVES_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DBConst.TABLE_SHELVES
			+ "("
			+ ProConst.ID
			+ " INTEGER PRIMARY KEY,"
			+ ShelfConst.IS_LOCK
			+ " INTEGER,"
			+ ProConst.NAME
			+ " NVARCHAR(100),"
			+ ProConst.LOGO
			+ " VARCHAR(200),"
			+ ProConst.LANG
			+ " VARCHAR(4),"
			+ ProConst.SUMMARY
			+ " TEXT,"
			+ ProConst.LEVEL + " INTEGER)";

	public DBOpenHelper(Context context) {
		// Schema version 10. Raising this number makes an existing database with a lower version
		// run onUpgrade the next time it is opened.
		super(context, DBConst.DB_NAME, null, 10);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDB(db);
		LogUtil.d(TAG, "数据库创建完毕");
	}

	/**
	 * Indexes are dropped before their tables because dropping a table removes its indexes, after
	 * which these DROP INDEX statements, which lack IF EXISTS, would fail. The saved-programs
	 * table is not dropped, so its rows survive, and createDB's IF NOT EXISTS leaves it as is
	 * while recreating its dropped index.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL(DROP_ITEM_ID_INDEX);
		db.execSQL(DROP_ITEM_LANG_INDEX);
		db.execSQL(DROP_ITEM_LEVEL_INDEX);
		db.execSQL(DROP_PRO_ID_INDEX);
		db.execSQL(DROP_PROID_MYPRO_INDEX);
		db.execSQL(DROP_PROID_REL_INDEX);
		db.execSQL(DROP_HIST_INDEX);
		db.execSQL("DROP TABLE IF EXISTS " + DBConst.TABLE_PRO);
		db.execSQL("DROP TABLE IF EXISTS " + DBConst.TABLE_ITEMS);
		db.execSQL("DROP TABLE IF EXISTS " + DBConst.TABLE_HIST);
		db.execSQL("DROP TABLE IF EXISTS " + DBConst.TABLE_RELATION);
		db.execSQL("DROP TABLE IF EXISTS " + DBConst.TABLE_SHELVES);
		createDB(db);
		LogUtil.d(TAG, "数据库删除并重新建立");

	}

	/**
	 * Tables are created before indexes because each CREATE INDEX needs its table to exist. The
	 * index statements lack IF NOT EXISTS, so this expects none of these indexes to be present
	 * already.
	 */
	private void createDB(SQLiteDatabase db) {
		db.execSQL(CREATE_PRO_TABLE);
		db.execSQL(CREATE_DIC_TABLE);
		db.execSQL(CREATE_REL_TABLE);
		db.execSQL(CREATE_HIST_TABLE);
		db.execSQL(CREATE_MYPRO_TABLE);
		db.execSQL(CREATE_SHELVES_TABLE);
		db.execSQL(CREATE_PRO_ID_INDEX);
		db.execSQL(CREATE_ITEM_ID_INDEX);
		db.execSQL(CREATE_ITEM_LANG_INDEX);
		db.execSQL(CREATE_ITEM_LEVEL_INDEX);
		db.execSQL(CREATE_PROID_REL_INDEX);
		db.execSQL(CREATE_HIST_INDEX);
		db.execSQL(CREATE_PROID_MYPRO_INDEX);
	}

	/**
	 * The first call creates the helper, and later calls return that same helper, leaving their
	 * context unused.
	 */
	public static DBOpenHelper getInstance(final Context context) {
		if (helper == null)
			helper = new DBOpenHelper(context);
		return helper;
	}

	/**
	 * The first call opens the database, which runs onCreate or onUpgrade when needed. Later calls
	 * return the cached handle.
	 */
	public static SQLiteDatabase getWriteDataBase(final Context context) {
		if (sqLite_Wirte_Database == null) {
			if (helper != null) {
				sqLite_Wirte_Database = helper.getWritableDatabase();
			} else {
				helper = getInstance(context);
				sqLite_Wirte_Database = helper.getWritableDatabase();
			}
		}
		return sqLite_Wirte_Database;
	}

	/**
	 * The readable handle is cached separately from the writable one, under the same first-call
	 * rules.
	 */
	public static SQLiteDatabase getReadDataBase(final Context context) {
		if (sqLite_Read_Database == null) {
			if (helper != null) {
				sqLite_Read_Database = helper.getReadableDatabase();
			} else {
				helper = getInstance(context);
				sqLite_Read_Database = helper.getReadableDatabase();
			}
		}
		return sqLite_Read_Database;
	}
}
