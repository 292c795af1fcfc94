package com.hj.dictation.bean;

/**
 * 
 * @功能: Shelf Constants
 */
public class ShelfConst {
	/**
	 * Spelled "isLock", unlike the Shelf field isLocked; it is not final, so it can be reassigned.
	 */
	public static String IS_LOCK = "isLock";
}
