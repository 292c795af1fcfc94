/*
 * Reads and writes the dictation app's local SQLite cache of items, programs, program-to-item
 * links, a user's saved programs and listening history. Each instance takes the write and read
 * handles that DBOpenHelper caches statically, so every DBManager works on the same connections.
 * Query methods build a where clause from their arguments, walk the cursor and turn each row into
 * a bean through the private getXByCursor mappers. Link and history lookups first read ids and
 * then fetch each item by id. Insert methods loop over a list and pass each element to a private
 * single-row insert that logs SQL errors and carries on, so a duplicate key skips that row while
 * the rest of the batch is still written.
 */
package com.hj.dictation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.ProConst;
import com.hj.dictation.bean.Program;
import com.hj.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private static final String TAG = "DBManager";
	/**
	 * Both handles come from DBOpenHelper's static getters and are shared with every other
	 * DBManager; nothing in this class closes them.
	 */
	private SQLiteDatabase db_write;
	private SQLiteDatabase db_read;

	public DBManager(Context context) {
		db_write = DBOpenHelper.getWriteDataBase(context);
		db_read = DBOpenHelper.getReadDataBase(context);
	}

	/**
	 * ID is the items table's primary key, so the list holds at most one row; an id with no row
	 * gives an empty list.
	 */
	public List<ItemDetail> getItemsByItemId(String itemId) {
		List<ItemDetail> result = new ArrayList<ItemDetail>();
		Cursor cursor = db_read.query(DBConst.TABLE_ITEMS, null,
				"ID=? ", new String[] { itemId }, null, null,
				null);
		while (cursor.moveToNext()) {
			result.add(getItemDetailByCursor(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Runs one query per id in input order, so results follow the order of itemIds. Ids without a
	 * row are skipped, so the result can be shorter than the input.
	 */
	public List<ItemDetail> getItemsByIds(List<String> itemIds) {
		List<ItemDetail> result = new ArrayList<ItemDetail>();
		Cursor cursor;
		for (String itemId : itemIds) {
			cursor = db_read.query(DBConst.TABLE_ITEMS, null,
					"ID=? ", new String[] { itemId }, null, null,
					null);
			while (cursor.moveToNext()) {
				result.add(getItemDetailByCursor(cursor));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;

	}

	/**
	 * A level of "0" means no level filter and a lang of "all" means no language filter, which
	 * selects one of four queries. For example, lang "en" with level "0" filters only on Lang, and
	 * lang "all" with level "3" filters only on ListenLevel. Null arguments throw at equals.
	 */
	public List<ItemDetail> getItems(String lang, String level) {
		List<ItemDetail> result = new ArrayList<ItemDetail>();
		Cursor cursor;
		if (level.equals("0")) {
			if (lang.equals("all")) {
				cursor = db_read.query(DBConst.TABLE_ITEMS, null, null, null,
						null, null, null);
			} else {
				cursor = db_read.query(DBConst.TABLE_ITEMS, null,
						"Lang=? ", new String[] { lang }, null,
						null, null);
			}
			while (cursor.moveToNext()) {
				result.add(getItemDetailByCursor(cursor));
			}
		} else {
			if (lang.equals("all")) {
				cursor = db_read.query(DBConst.TABLE_ITEMS, null,
						"ListenLevel=? ", new String[] { level }, null,
						null, null);
			} else {
				cursor = db_read.query(DBConst.TABLE_ITEMS, null,
						"Lang=? and ListenLevel=? ", new String[] { lang, level }, null,
						null, null);
			}
			while (cursor.moveToNext()) {
				result.add(getItemDetailByCursor(cursor));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Reads the item ids linked to proId, then resolves each one with a separate getItemsByItemId
	 * query. Links whose item row is absent are dropped, and the rest keep the order of the link
	 * rows.
	 */
	public List<ItemDetail> getItemsByProId(String proId) {
		List<ItemDetail> result = new ArrayList<ItemDetail>();
		Cursor cursor = db_read.query(DBConst.TABLE_RELATION,
				new String[] { "item_id" }, "pro_id=? ",
				new String[] { proId }, null, null, null);
		String itemId;
		ItemDetail detail;
		List<ItemDetail> tempList;
		while (cursor.moveToNext()) {
			itemId = cursor.getString(cursor
					.getColumnIndex("item_id"));
			tempList = getItemsByItemId(itemId);
			// Takes only the first match; an empty lookup yields null, and the null check below
			// skips it.
			detail = tempList.size() != 0 ? tempList.get(0) : null;
			if (detail != null) {
				result.add(detail);
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Follows the same id-then-item pattern over the history table. An article with several
	 * history rows for the user appears once per row.
	 */
	public List<ItemDetail> getItemsByUserId(String userId) {
		List<ItemDetail> result = new ArrayList<ItemDetail>();
		Cursor cursor = db_read.query(DBConst.TABLE_HIST,
				new String[] { "ArticleID" }, "UserID=? ",
				new String[] { userId }, null, null, null);
		String itemId;
		ItemDetail detail;
		List<ItemDetail> tempList;
		while (cursor.moveToNext()) {
			itemId = cursor.getString(cursor
					.getColumnIndex("ArticleID"));
			tempList = getItemsByItemId(itemId);
			detail = tempList.size() != 0 ? tempList.get(0) : null;
			if (detail != null) {
				result.add(detail);
			}
		}
		cursor.close();
		return result;
	}
	/**
	 * Applies the same "0" and "all" filter rules as getItems, but to the program table using the
	 * ProConst column names.
	 */
	public List<Program> getPrograms(String lang, String level) {
		List<Program> result = new ArrayList<Program>();
		Cursor cursor;
		if (level.equals("0")) {
			if (lang.equals("all")) {
				cursor = db_read.query(DBConst.TABLE_PRO, null, null, null,
						null, null, null);
			} else {
				cursor = db_read.query(DBConst.TABLE_PRO, null, ProConst.LANG+"=? ",
						new String[] { lang }, null, null, null);
			}
			while (cursor.moveToNext()) {
				result.add(getProgramByCursor(cursor));
			}
		} else {
			if (lang.equals("all")) {
				cursor = db_read.query(DBConst.TABLE_PRO, null,
						ProConst.LEVEL + "=? ", new String[] { level }, null,
						null, null);
			} else {
				cursor = db_read.query(DBConst.TABLE_PRO, null,
						ProConst.LANG + "=? and " + ProConst.LEVEL + "=? ",
						new String[] { lang, level }, null, null, null);
			}
			while (cursor.moveToNext()) {
				result.add(getProgramByCursor(cursor));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Joins in code: for each pro_id saved for the user, it queries the program table by ID. Any
	 * SQLiteException is logged, and the programs gathered up to that point are returned.
	 */
	public List<Program> getMyPrograms(String userId) {
		List<Program> result = new ArrayList<Program>();
		try {

			Cursor cursor = db_write.query(DBConst.TABLE_MYPRO, null,
					"user_id=? ", new String[] { userId },
					null, null, null);
			while (cursor.moveToNext()) {
				String proId = cursor.getString(cursor
						.getColumnIndex("pro_id"));
				Cursor c = db_write.query(DBConst.TABLE_PRO, null, ProConst.ID
						+ "=?", new String[] { proId }, null, null, null);
				while (c.moveToNext()) {
					result.add(getProgramByCursor(c));
				}
				c.close();
			}
			cursor.close();
		} catch (SQLiteException e) {
			LogUtil.e(TAG,e.toString());
		}
		return result;
	}
	
	/**
	 * Only four columns are selected, so getHistByCursor fills just the article id, title, score
	 * and language, and the other History fields keep their defaults.
	 */
	public List<History> getHistsByUserId(String userId) {
		List<History> result = new ArrayList<History>();
		Cursor cursor = db_read.query(DBConst.TABLE_HIST,
				new String[] { "ArticleID","ArticleTitle","Lang","Score"}, "UserID=? ",
				new String[] { userId }, null, null, null);
		while (cursor.moveToNext()) {
			result.add(getHistByCursor(cursor));
		} 
		cursor.close();
		return result;
	}
	
	
	public void insertItems(List<ItemDetail> content) {
		for (ItemDetail item : content) {
			insertItem(item);
		}
	}

	/**
	 * Each item is linked to proId even when its own insert was rejected because the item already
	 * exists. Re-saving a program therefore adds new links, while a repeated pair is refused by
	 * unique_key and logged.
	 */
	public void insertItemsByProId(List<ItemDetail> content,
			String proId) {
		for (ItemDetail item : content) {
			insertItem(item);
			insertRel(item.getId(), proId);
		}
	}

	public void insertPrograms(List<Program> content) {
		for (Program pro : content) {
			insertPro(pro);
		}
	}

	/**
	 * Saves each program, then records the user-to-program link. As with items, the link is still
	 * attempted when the program row already exists.
	 */
	public void insertMyPrograms(List<Program> content, String userId) {
		for (Program pro : content) {
			insertPro(pro);
			insertMypro(userId,pro.getId());
		}
	}

	public void insertHists(List<History> content) {
		for (History item : content) {
			insertHist(item);
		}
	}

	// 私有方法
	
	private void insertItem(ItemDetail content) {
		// Keys must match the column names in DBOpenHelper's items table. insertOrThrow fails on
		// an existing ID, so the stored row is kept unchanged rather than replaced, and the error
		// is only logged.
		ContentValues values = new ContentValues();
		values.put("ID",content.getId());
		values.put("CateID", content.getCateId());
		values.put("CateName", content.getCateName());
		values.put("Lang", content.getLang());
		values.put("cTitle", content.getcTitle());
		values.put("sTitle", content.getsTitle());
		values.put("AudioUrl", content.getAudioUrl());
		values.put("Duration", content.getDuration());
		values.put("ListenLevel", content.getListenLevel());
		values.put("Summary", content.getSummary());
		values.put("Source", content.getSource());
		values.put("Trans", content.getTrans());
		values.put("ReleaseDate", content.getReleaseDate());
		values.put("Tags", content.getTags());
		values.put("ListenCount", content.getListenCount());
		values.put("CommentCount", content.getCommentCount());
		values.put("SubjectID", content.getSubjectId());
		values.put("ListenHY", content.getListenHY());
		values.put("Annotation", content.getAnnotation());
		try {
			db_write.insertOrThrow(DBConst.TABLE_ITEMS, null, values);
		} catch (SQLiteConstraintException e) {
			LogUtil.e(TAG,e.toString());
		} catch (android.database.SQLException e) {
			LogUtil.e(TAG,e.toString());
		}
	}

	/**
	 * A program whose ID is already stored keeps its old row, so a newer name, logo or level
	 * passed in here is not written.
	 */
	private void insertPro(Program pro) {
		ContentValues values = new ContentValues();
		values.put(ProConst.ID,pro.getId());
		values.put(ProConst.NAME, pro.getName());
		values.put(ProConst.LOGO, pro.getLogo());
		values.put(ProConst.LANG, pro.getLang());
		values.put(ProConst.SUMMARY, pro.getSummary());
		values.put(ProConst.LEVEL, pro.getLevel());
		try {
			db_write.insertOrThrow(DBConst.TABLE_PRO, null, values);
		} catch (SQLiteConstraintException e) {
			LogUtil.e(TAG,e.toString());
		} catch (android.database.SQLException e) {
			LogUtil.e(TAG,e.toString());
		}
	}

	/**
	 * Rows are keyed by the history record's own ID. Saving the same record again is rejected and
	 * logged, which leaves one copy.
	 */
	private void insertHist(History hist) {
		ContentValues values = new ContentValues();
		values.put("ID",hist.getId());
		values.put("ArticleID", hist.getArticleId());
		values.put("UserID", hist.getUserId());
		values.put("UserName", hist.getUserName());
		values.put("ArticleTitle", hist.getArticleTitle());
		values.put("ListenContent", hist.getListenContent());
		values.put("ErrorWords", hist.getErrorWords());
		values.put("ErrorWordNum", hist.getErrorWordNum());
		values.put("ListenTime", hist.getListenTime());
		values.put("Score", hist.getScore());
		values.put("Bounty", hist.getBounty());
		values.put("NoteContent", hist.getNoteContent());
		values.put("DateAdded", hist.getDateAdded());
		values.put("Lang", hist.getLang());
		try {
			db_write.insertOrThrow(DBConst.TABLE_HIST, null, values);
		} catch (SQLiteConstraintException e) {
			LogUtil.e(TAG,e.toString());
		} catch (android.database.SQLException e) {
			LogUtil.e(TAG,e.toString());
		}
	}
	
	/**
	 * unique_key joins the two ids with a dash; for example, item "12" and program "5" give
	 * "12-5". The column's UNIQUE constraint makes a repeated pair fail, so each pair is stored
	 * once.
	 */
	private void insertRel(String itemId,
			String proId) {
		ContentValues values = new ContentValues();
		values.put("item_id", itemId);
		values.put("pro_id", proId);
		values.put("unique_key", itemId+"-"+proId);
		try {
			db_write.insertOrThrow(DBConst.TABLE_RELATION, null, values);
		} catch (SQLiteConstraintException e) {
			LogUtil.e(TAG,e.toString());
		} catch (android.database.SQLException e) {
			LogUtil.e(TAG,e.toString());
		}
	}

	/**
	 * Builds the same dash-joined key as insertRel, for example user "7" and program "5" give
	 * "7-5", so one user can save a program only once.
	 */
	private void insertMypro(String userId,
			String proId) {
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("pro_id", proId);
		values.put("unique_key", userId+"-"+proId);
		try {
			db_write.insertOrThrow(DBConst.TABLE_MYPRO, null, values);
		} catch (SQLiteConstraintException e) {
			LogUtil.e(TAG,e.toString());
		} catch (android.database.SQLException e) {
			LogUtil.e(TAG,e.toString());
		}
	}

	/**
	 * Matches on the key insertMypro composes, so both ids must be given in the same form used at
	 * insert time. The program row itself stays in the program table.
	 */
	public void deleteMypro(String userId, String proId) {
		db_write.delete(DBConst.TABLE_MYPRO, "unique_key=?",
				new String[] { userId+"-"+proId});
	}
	

	/**
	 * Maps only a subset of the stored columns. CateID, CateName, Tags, CommentCount, SubjectID,
	 * ListenHY and Annotation are written by insertItem but never read back here, so those fields
	 * stay unset on returned items.
	 */
	private ItemDetail getItemDetailByCursor(Cursor cursor) {
		ItemDetail item = new ItemDetail();
		item.setId(cursor.getString(cursor.getColumnIndex("ID")));
		item.setLang(cursor.getString(cursor.getColumnIndex("Lang")));
		item.setcTitle(cursor.getString(cursor
				.getColumnIndex("cTitle")));
		item.setsTitle(cursor.getString(cursor
				.getColumnIndex("sTitle")));
		item.setAudioUrl(cursor.getString(cursor
				.getColumnIndex("AudioUrl")));
		item.setDuration(cursor.getString(cursor
				.getColumnIndex("Duration")));
		item.setListenLevel(cursor.getString(cursor
				.getColumnIndex("ListenLevel")));
		item.setSummary(cursor.getString(cursor
				.getColumnIndex("Summary")));
		item.setSource(cursor.getString(cursor
				.getColumnIndex("Source")));
		item.setTrans(cursor.getString(cursor.getColumnIndex("Trans")));
		item.setReleaseDate(cursor.getString(cursor
				.getColumnIndex("ReleaseDate")));
		item.setListenCount(cursor.getString(cursor
				.getColumnIndex("ListenCount")));
		return item;
	}

	/**
	 * Reads back all six columns insertPro writes, using the same ProConst names.
	 */
	private Program getProgramByCursor(Cursor cursor) {
		Program item = new Program();
		item.setId(cursor.getString(cursor.getColumnIndex(ProConst.ID)));
		item.setName(cursor.getString(cursor
				.getColumnIndex(ProConst.NAME)));
		item.setLogo(cursor.getString(cursor
				.getColumnIndex(ProConst.LOGO)));
		item.setLang(cursor.getString(cursor.getColumnIndex(ProConst.LANG)));
		item.setSummary(cursor.getString(cursor
				.getColumnIndex(ProConst.SUMMARY)));
		item.setLevel(cursor.getString(cursor
				.getColumnIndex(ProConst.LEVEL)));
		return item;
	}
	
	/**
	 * If reading any column throws, the error is logged and a partly filled History is returned,
	 * so callers can see null fields.
	 */
	private History getHistByCursor(Cursor cursor) {
		History item = new History();
		try {
			item.setArticleId(cursor.getString(cursor.getColumnIndex("ArticleID")));
			item.setArticleTitle(cursor.getString(cursor.getColumnIndex("ArticleTitle")));
			item.setScore(cursor.getString(cursor.getColumnIndex("Score")));
			item.setLang(cursor.getString(cursor.getColumnIndex("Lang")));
		} catch (Exception e) {
			LogUtil.e(TAG,e.toString());
		}
		return item;
	}
}
