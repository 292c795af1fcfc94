/*
 * Field names of a program record, which Program.setValues matches ignoring case; keyList copies
 * the six values when the class loads.
 */
package com.hj.dictation.bean;

/**
 * 
 * @功能: Program Constants
 */
public class ProConst {
	public static String PROELEMENT = "Table";
	public static String ID = "ID";
	public static String NAME = "Name";
	public static String LANG = "Lang";
	public static String LOGO = "Logo";
	public static String SUMMARY = "Summary";
	public static String LEVEL = "ListenLevel";

	public static String[] keyList = { ID, NAME, LANG, LOGO, SUMMARY, LEVEL };

}
