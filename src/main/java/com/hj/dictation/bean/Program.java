/*
 * Holds one program as seven String fields, six of them filled through setValues by matching keys
 * against ProConst names, ignoring case. ProgramID has no ProConst key, so only setProgramId sets
 * it.
 */
package com.hj.dictation.bean;

import java.io.Serializable;

/**
 * 
 * @功能: Program bean
 */
public class Program implements Serializable {
	public static final long serialVersionUID = -3713644814397789107L;
	public String ID;
	public String Name;
	public String Lang;
	public String Logo;
	public String Summary;
	public String ProgramID;
	public String ListenLevel;

	/*
	 * 给Program类传数据
	 */
	public void setValues(String key, String value) {
		// A null value throws NullPointerException here; an unknown or null key leaves every field
		// unchanged.
		value = value.trim();
		// The LEVEL key is "ListenLevel", so that key is stored through setLevel into the
		// ListenLevel field; for example, key "listenlevel" with " 3 " stores "3".
		if (ProConst.ID.equalsIgnoreCase(key))
			setId(value);
		else if (ProConst.LEVEL.equalsIgnoreCase(key))
			setLevel(value);
		else if (ProConst.LANG.equalsIgnoreCase(key))
			setLang(value);
		else if (ProConst.LOGO.equalsIgnoreCase(key))
			setLogo(value);
		else if (ProConst.NAME.equalsIgnoreCase(key))
			setName(value);
		else if (ProConst.SUMMARY.equalsIgnoreCase(key))
			setSummary(value);
	}

	@Override
	public String toString() {
		return "Program [ID=" + ID + ", Name=" + Name + ", Lang=" + Lang
				+ ", Logo=" + Logo + ", Summary=" + Summary + ", ProgramID="
				+ ProgramID + ", ListenLevel=" + ListenLevel + "]";
	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {
		this.ID = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getLang() {
		return Lang;
	}

	public void setLang(String lang) {
		Lang = lang;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getProgramId() {
		return ProgramID;
	}

	public void setProgramId(String programId) {
		ProgramID = programId;
	}

	/**
	 * Reads ListenLevel; this accessor pair is named Level rather than after the field.
	 */
	public String getLevel() {
		return ListenLevel;
	}

	public void setLevel(String level) {
		ListenLevel = level;
	}

}
