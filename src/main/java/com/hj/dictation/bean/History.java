/*
 * Holds one history record as fourteen String fields, filled one key-value pair at a time through
 * setValues, which routes each pair to the matching setter by comparing the key with the HistConst
 * names. The fields are public and also reachable through getters and setters, so both paths read
 * and write the same state. Every field stays null until something sets it. The class is
 * Serializable, so a filled record can be written out or passed as a single object.
 */
package com.hj.dictation.bean;

import java.io.Serializable;

/**
 * 
 * @功能: History Bean
 */
public class History implements Serializable {
	/**
	 * Fixed version id, so serialized records stay readable after changes that Java serialization
	 * treats as compatible.
	 */
	private static final long serialVersionUID = -3558013790803065828L;
	public String ID;
	public String ArticleID;
	public String UserID;
	public String UserName;
	public String ArticleTitle;
	public String ListenContent;
	public String ErrorWords;
	public String ErrorWordNum;
	public String ListenTime;
	public String Score;
	public String Bounty;
	public String NoteContent;
	public String DateAdded;
	public String Lang;

	/**
	 * Trims the value before storing it, so a null value throws NullPointerException before any
	 * key is checked. Keys match ignoring case, so "score" and "SCORE" both reach setScore. A key
	 * matching no HistConst name, or a null key, leaves the record unchanged. Calling twice with
	 * the same key keeps the later value, so " 80 " then "90" under SCORE leaves Score as "90".
	 */
	public void setValues(String key, String value) {
		value = value.trim();
		if (HistConst.ID.equalsIgnoreCase(key))
			setId(value);
		else if (HistConst.ARTICLEID.equalsIgnoreCase(key))
			setArticleId(value);
		else if (HistConst.USERNAME.equalsIgnoreCase(key))
			setUserName(value);
		else if (HistConst.ARTICLETITLE.equalsIgnoreCase(key))
			setArticleTitle(value);
		else if (HistConst.LISTENCONTENT.equalsIgnoreCase(key))
			setListenContent(value);
		else if (HistConst.ERRORWORDS.equalsIgnoreCase(key))
			setErrorWords(value);
		else if (HistConst.ERRORWORDNUM.equalsIgnoreCase(key))
			setErrorWordNum(value);
		else if (HistConst.LISTENTIME.equalsIgnoreCase(key))
			setListenTime(value);
		else if (HistConst.SCORE.equalsIgnoreCase(key))
			setScore(value);
		else if (HistConst.BOUNTY.equalsIgnoreCase(key))
			setBounty(value);
		else if (HistConst.NOTECONTENT.equalsIgnoreCase(key))
			setNoteContent(value);
		else if (HistConst.DATEADDED.equalsIgnoreCase(key))
			setDateAdded(value);
		else if (HistConst.LANG.equalsIgnoreCase(key))
			setLang(value);
		else if (HistConst.USERID.equalsIgnoreCase(key))
			setUserId(value);
	}

	/**
	 * Returns null until setValues receives a UserID key or setUserId is called.
	 */
	public String getUserId() {
		return UserID;
	}

	public void setUserId(String userId) {
		this.UserID = userId;
	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {
		this.ID = id;
	}

	public String getArticleId() {
		return ArticleID;
	}

	public void setArticleId(String articleId) {
		this.ArticleID = articleId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getArticleTitle() {
		return ArticleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.ArticleTitle = articleTitle;
	}

	public String getListenContent() {
		return ListenContent;
	}

	public void setListenContent(String listenContent) {
		this.ListenContent = listenContent;
	}

	public String getErrorWords() {
		return ErrorWords;
	}

	public void setErrorWords(String errorWords) {
		this.ErrorWords = errorWords;
	}

	public String getErrorWordNum() {
		return ErrorWordNum;
	}

	public void setErrorWordNum(String errorWordNum) {
		this.ErrorWordNum = errorWordNum;
	}

	public String getListenTime() {
		return ListenTime;
	}

	public void setListenTime(String listenTime) {
		this.ListenTime = listenTime;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		this.Score = score;
	}

	public String getBounty() {
		return Bounty;
	}

	public void setBounty(String bounty) {
		this.Bounty = bounty;
	}

	public String getNoteContent() {
		return NoteContent;
	}

	public void setNoteContent(String noteContent) {
		this.NoteContent = noteContent;
	}

	public String getDateAdded() {
		return DateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.DateAdded = dateAdded;
	}

	public String getLang() {
		return Lang;
	}

	public void setLang(String lang) {
		this.Lang = lang;
	}

	/**
	 * Prints every field except UserID, under the label HistBean, and shows unset fields as null.
	 */
	@Override
	public String toString() {
		return "HistBean [ID=" + ID + ", ArticleID=" + ArticleID
				+ ", UserName=" + UserName + ", ArticleTitle=" + ArticleTitle
				+ ", ListenContent=" + ListenContent + ", ErrorWords="
				+ ErrorWords + ", ErrorWordNum=" + ErrorWordNum
				+ ", ListenTime=" + ListenTime + ", Score=" + Score
				+ ", Bounty=" + Bounty + ", NoteContent=" + NoteContent
				+ ", DateAdded=" + DateAdded + ", Lang=" + Lang + "]";
	}

}
