/*
 * String constants naming the fields of a listening item, which ItemDetail.setValue matches
 * case-insensitively. keyList gathers nineteen field keys in a fixed order, and picMap is a shared
 * static lookup from a String to an Integer.
 */
package com.hj.dictation.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @功能: item Constants
 */
public class ItemConst {
	/**
	 * Neither this nor LISTEN_ELEMENT appears in keyList, so loops over keyList skip both.
	 */
	public static final String ITEMELEMENT = "Table";
	public static final String ID = "ID";
	public static final String CATEID = "CateID";
	public static final String CATENAME = "CateName";
	public static final String LANG = "Lang";
	public static final String CTITLE = "cTitle";
	public static final String STITLE = "sTitle";
	public static final String AUDIOURL = "AudioUrl";
	public static final String DURATION = "Duration";
	public static final String LISTENLEVEL = "ListenLevel";
	public static final String SUMMARY = "Summary";
	public static final String SOURCE = "Source";
	public static final String TRANS = "Trans";
	public static final String RELEASEDATE = "ReleaseDate";
	public static final String TAGS = "Tags";
	public static final String LISTENCOUNT = "ListenCount";
	public static final String COMMENTCOUNT = "CommentCount";
	public static final String SUBJECTID = "SubjectID";
	public static final String LISTENHY = "ListenHY";
	public static final String ANNOTATION = "Annotation";
	public static final String LISTEN_ELEMENT = "ListenArticles";

	public static String[] keyList = { ID, CATEID, CATENAME, LANG, CTITLE,
			STITLE, AUDIOURL, DURATION, LISTENLEVEL, SUMMARY, SOURCE, TRANS,
			RELEASEDATE, TAGS, LISTENCOUNT, COMMENTCOUNT, LISTENHY, ANNOTATION,
			SUBJECTID };

	/**
	 * A single non-final static HashMap shared by every caller in the process; it starts empty,
	 * and nothing in this class adds entries.
	 */
	public static Map<String, Integer> picMap= new HashMap<String, Integer>();
}
