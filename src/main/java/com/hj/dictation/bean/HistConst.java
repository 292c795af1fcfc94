/*
 * String constants naming each field of a history record, which History.setValues compares
 * case-insensitively against incoming keys; keyList collects fourteen of them in a fixed order for
 * code that walks every field.
 */
package com.hj.dictation.bean;

/**
 * 
 * @功能: Field names of the History format
 */
public class HistConst {
	/**
	 * Not in keyList, so a loop over keyList never treats this name as a field key.
	 */
	public static final String ITEMELEMENT = "Table";
	public static final String ID = "ID";
	public static final String USERNAME = "UserName";
	public static final String ARTICLETITLE = "ArticleTitle";
	public static final String LISTENCONTENT = "ListenContent";
	public static final String ERRORWORDS = "ErrorWords";
	public static final String ERRORWORDNUM = "ErrorWordNum";
	public static final String LISTENTIME = "ListenTime";
	public static final String SCORE = "Score";
	public static final String BOUNTY = "Bounty";
	public static final String NOTECONTENT = "NoteContent";
	public static final String DATEADDED = "DateAdded";
	public static final String LANG = "Lang";
	public static final String ARTICLEID = "ArticleID";
	public static final String USERID = "UserID";

	public static String[] keyList = { ID, USERNAME, ARTICLETITLE,
			LISTENCONTENT, ERRORWORDS, ERRORWORDNUM, LISTENTIME, SCORE,
			BOUNTY, NOTECONTENT, DATEADDED, LANG, ARTICLEID, USERID };
}
