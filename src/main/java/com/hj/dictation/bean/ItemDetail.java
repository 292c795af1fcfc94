/*
 * Holds the details of one listening item as nineteen String fields, one per key in
 * ItemConst.keyList. A caller feeds key-value pairs to setValue, which trims each value and hands
 * it to the setter whose ItemConst name matches the key, ignoring case. The getters then read the
 * same public fields. Unset fields stay null, and toString prints all nineteen. The class is
 * Serializable, so a filled instance can be written out or passed as one object.
 */
package com.hj.dictation.bean;

import java.io.Serializable;

/**
 * 
 * @功能: ItemDetail Bean, defining the {@code ItemDetail} format of ListenItem
 *        Details
 */
public class ItemDetail implements Serializable  {
	/**
	 * Fixed version id, so instances serialized before a compatible change still deserialize;
	 * getSerialversionuid exposes it.
	 */
	private static final long serialVersionUID = -5412495854520926858L;
	public String ID;
	public String CateID;
	public String CateName;
	public String Lang;
	public String cTitle;
	public String sTitle;
	public String AudioUrl;
	public String Duration;
	public String ListenLevel;
	public String Summary;
	public String Source;
	public String Trans;
	public String ReleaseDate;
	public String Tags;
	public String ListenCount;
	public String CommentCount;
	public String SubjectID;
	public String ListenHY;
	public String Annotation;

	/**
	 * Trims first, so a null value throws NullPointerException whatever the key. The chain
	 * compares the key with each ItemConst name in turn and stops at the first match; since the
	 * names are distinct, at most one setter runs. An unknown or null key is ignored, and a
	 * repeated key overwrites the earlier value. For example, " 120 " under "duration" ends up as
	 * "120" in Duration.
	 */
	public void setValue(String key, String value) {
		value = value.trim();
		if (ItemConst.ID.equalsIgnoreCase(key))
			setId(value);
		else if (ItemConst.CATEID.equalsIgnoreCase(key))
			setCateId(value);
		else if (ItemConst.CATENAME.equalsIgnoreCase(key))
			setCateName(value);
		else if (ItemConst.LANG.equalsIgnoreCase(key))
			setLang(value);
		else if (ItemConst.CTITLE.equalsIgnoreCase(key))
			setcTitle(value);
		else if (ItemConst.STITLE.equalsIgnoreCase(key))
			setsTitle(value);
		else if (ItemConst.AUDIOURL.equalsIgnoreCase(key))
			setAudioUrl(value);
		else if (ItemConst.DURATION.equalsIgnoreCase(key))
			setDuration(value);
		else if (ItemConst.LISTENLEVEL.equalsIgnoreCase(key))
			setListenLevel(value);
		else if (ItemConst.SUMMARY.equalsIgnoreCase(key))
			setSummary(value);
		else if (ItemConst.SOURCE.equalsIgnoreCase(key))
			setSource(value);
		else if (ItemConst.TRANS.equalsIgnoreCase(key))
			setTrans(value);
		else if (ItemConst.RELEASEDATE.equalsIgnoreCase(key))
			setReleaseDate(value);
		else if (ItemConst.TAGS.equalsIgnoreCase(key))
			setTags(value);
		else if (ItemConst.LISTENCOUNT.equalsIgnoreCase(key))
			setListenCount(value);
		else if (ItemConst.COMMENTCOUNT.equalsIgnoreCase(key))
			setCommentCount(value);
		else if (ItemConst.SUBJECTID.equalsIgnoreCase(key))
			setSubjectId(value);
		else if (ItemConst.LISTENHY.equalsIgnoreCase(key))
			setListenHY(value);
		else if (ItemConst.ANNOTATION.equalsIgnoreCase(key))
			setAnnotation(value);
	}

	/**
	 * Lists the fields in declaration order, with null for any that setValue never received.
	 */
	@Override
	public String toString() {
		return "ItemDetail [ID=" + ID + ", CateID=" + CateID + ", CateName="
				+ CateName + ", Lang=" + Lang + ", cTitle=" + cTitle
				+ ", sTitle=" + sTitle + ", AudioUrl=" + AudioUrl
				+ ", Duration=" + Duration + ", ListenLevel=" + ListenLevel
				+ ", Summary=" + Summary + ", Source=" + Source + ", Trans="
				+ Trans + ", ReleaseDate=" + ReleaseDate + ", Tags=" + Tags
				+ ", ListenCount=" + ListenCount + ", CommentCount="
				+ CommentCount + ", SubjectID=" + SubjectID + ", ListenHY="
				+ ListenHY + ", Annotation=" + Annotation + "]";
	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {
		this.ID = id;
	}

	public String getCateId() {
		return CateID;
	}

	public void setCateId(String cateId) {
		this.CateID = cateId;
	}

	public String getCateName() {
		return CateName;
	}

	public void setCateName(String cateName) {
		this.CateName = cateName;
	}

	public String getLang() {
		return Lang;
	}

	public void setLang(String lang) {
		this.Lang = lang;
	}

	/**
	 * The getter and setter keep the lower-case c of the field name, so the pair is getcTitle and
	 * setcTitle.
	 */
	public String getcTitle() {
		return cTitle;
	}

	public void setcTitle(String cTitle) {
		this.cTitle = cTitle;
	}

	public String getsTitle() {
		return sTitle;
	}

	public void setsTitle(String sTitle) {
		this.sTitle = sTitle;
	}

	public String getAudioUrl() {
		return AudioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.AudioUrl = audioUrl;
	}

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String duration) {
		this.Duration = duration;
	}

	public String getListenLevel() {
		return ListenLevel;
	}

	public void setListenLevel(String listenLevel) {
		this.ListenLevel = listenLevel;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		this.Summary = summary;
	}

	public String getSource() {
		return Source;
	}

	/**
	 * Assigns the field without this, which works because the parameter name differs in case from
	 * Source.
	 */
	public void setSource(String source) {
		Source = source;
	}

	public String getTrans() {
		return Trans;
	}

	public void setTrans(String trans) {
		this.Trans = trans;
	}

	public String getReleaseDate() {
		return ReleaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.ReleaseDate = releaseDate;
	}

	public String getTags() {
		return Tags;
	}

	public void setTags(String tags) {
		this.Tags = tags;
	}

	public String getListenCount() {
		return ListenCount;
	}

	public void setListenCount(String listenCount) {
		this.ListenCount = listenCount;
	}

	public String getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(String commentCount) {
		this.CommentCount = commentCount;
	}
	
	/**
	 * Named SubjectId while the field and key use SubjectID; setValue reaches it through
	 * ItemConst.SUBJECTID.
	 */
	public String getSubjectId() {
		return SubjectID;
	}

	public void setSubjectId(String subjectID) {
		this.SubjectID = subjectID;
	}

	public String getListenHY() {
		return ListenHY;
	}

	public void setListenHY(String listenHY) {
		this.ListenHY = listenHY;
	}

	public String getAnnotation() {
		return Annotation;
	}

	public void setAnnotation(String annotation) {
		this.Annotation = annotation;
	}

	/**
	 * Static accessor for the serialization id; it returns the same constant whichever instance
	 * asks.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
