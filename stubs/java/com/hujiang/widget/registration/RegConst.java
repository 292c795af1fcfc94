package com.hujiang.widget.registration;

/**
 * Stand-in for the sign-in widget's state, which is not rebuilt here: the signed-in user's name
 * and id, empty while nobody is signed in.
 */
public class RegConst {
	public static String userName = "";
	public static String userId = "";
}
