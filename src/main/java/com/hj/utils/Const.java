/*
 * Holds the app's shared constants and a few mutable static fields: menu item ids, server endpoint
 * URLs, storage paths on external storage, preference keys, action and bundle key strings, and
 * language codes. The non-final fields (isLoading, currLang, isRefresh, the SEARCH values and the
 * paths) act as process-wide state that any class can read and reassign. FileUtil and
 * AsyncImageLoader build all their file locations from APP_ROOT_PATH and the directory names here.
 */
package com.hj.utils;

import android.os.Environment;
import android.view.Menu;

import java.io.File;

public class Const {
	/**
	 * Ids are offsets 1 to 7 above Menu.FIRST, so they stay distinct and ordered.
	 */
	public static final int MENU_LOGIN = Menu.FIRST + 1;
	public static final int MENU_CLEAR = Menu.FIRST + 2;
	public static final int MENU_EXIT = Menu.FIRST + 3;
	public static final int MENU_SHARE = Menu.FIRST + 4;
	public static final int MENU_MORE = Menu.FIRST + 5;
	public static final int MENU_ABOUT = Menu.FIRST + 6;
	public static final int MENU_FEEDBACK = Menu.FIRST + 7;

	private final static String BASE_URL = "http://app.example/listen/api/Mobile.ashx";
	public final static String JSON_NAME = "data.json";
	public final static String UPGRADEURL = "http://service.example/app/api/mobile_Update.ashx?action=update&appname=a_txk_toefl";
	public final static String TONGJI_URL = "http://service.example/app/api/client_Utility.ashx";
	/**
	 * Each query endpoint appends '/?op=<name>' to BASE_URL, so changing BASE_URL moves all of
	 * them together; SUB_PRO, DISSUB_PRO and GET_IS_SUB below are full URLs on another path and do
	 * not follow it.
	 */
	public final static String GET_LATEST_LISTEN_LIST = BASE_URL
			+ "/?op=GetListenList";
	public final static String GET_LISTEN_LIST_FROM_PRO = BASE_URL
			+ "/?op=GetMenuListenList2";
	// SEARCH
	public final static String SEARCH_JSON = BASE_URL
			+ "/?op=SearchListenList";

	public final static String GET_MENU_LIST = BASE_URL + "/?op=GetMenuList"; // 获取项目列表
	public final static String GET_LISTEN_DETAIL = BASE_URL
			+ "/?op=GetListen";
	public final static String GET_USER_LISTEN_LIST = BASE_URL
			+ "/?op=GetUserListenList";
	public final static String GET_MY_PRO_LIST = BASE_URL
			+ "/?op=GetMyMenuList";

	public final static String SUB_PRO = "http://app.example/listen/api/Mobile.asmx/SubMenu"; // 订阅某个项目
	public final static String DISSUB_PRO = "http://app.example/listen/api/Mobile.asmx/DisSubMenu"; // 取消订阅
	public final static String GET_IS_SUB = "http://app.example/listen/api/Mobile.asmx/MenuIsSub"; // 获取某个项目的订阅状态

	public final static String APPTYPE = "57";
	public final static String SOURCE = "a_txk_toefl";
	/**
	 * Built from SOURCE at class initialization, so the alias value always equals SOURCE.
	 */
	public final static String FEEDBACK_URL = "http://feedback.example/feedback/?alias="
			+ SOURCE;

	// sdcard路径
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ File.separator;
	/**
	 * Evaluated once at class load from the external storage directory, giving
	 * '<sdcard>/HJApp/dictation/' with a trailing separator.
	 */
	public static String APP_ROOT_PATH = SDPATH + "HJApp" + File.separator
			+ "dictation" + File.separator;
	/**
	 * Subdirectory names under APP_ROOT_PATH: images holds the PNG copies written by
	 * FileUtil.writeBitmap2SD, and mediaRes holds the '.mp3' files that FileUtil.delFile removes.
	 */
	public static String APP_MEDIA_DIRNAME = "mediaRes";
	public static String IMAGES_DIRNAME = "images";
	public static String APKURL = "";

	public static boolean isLoading = false; // 判断是不是请求网络，是的话为true；
	public static boolean NEED_HELP = false;

	public final static String KR = "kr";
	public final static String JP = "jp";
	public final static String FR = "fr";
	public final static String EN = "en";
	public final static String ALL = "all";
	public final static String TRUE = "true";
	public final static String FALSE = "false";

	/**
	 * Not final, so PREFS_APP_FLAG reads it during static initialization and gets
	 * 'dictation_flag'; declaring it after PREFS_APP_FLAG would yield 'null_flag'.
	 */
	public static String APP_NAME = "dictation";

	// 用于记录第一次安装打开软件的临时标志
	public static final String PREFS_APP_FLAG = APP_NAME + "_flag";
	public static final String PREFS_NEED_HELP = "dictation_need_help";
	public static final String FLAG_NONE = "no_flag";
	public static final String FLAG_ONE = "only_flag_a";
	public static final String FLAG_TWO = "two_flag";
	public static final String FLAG_DISENABLED = "disabled";

	// 用户进行设置后,标记当前情况
	public final static String PREFS_LANG = "dictation_lang";
	public static String currLang = ALL;
	public static String[] langParams = { EN, JP, FR, KR, ALL };

	public static String ACTION_DOWNACTION = "com.hj.dictation.downaction";
	public static String ACTION_LANGS_CHANGE = "com.hj.dictation.changeLangs";

	public static String ACTION_DOWNLOAD_EXTRA_NAME = "download_result";

	public static String ACTION_DOWNLOAD_EXTRA_ID = "download_id";

	public static String ACTION_GET_LISTEN_DETAIL = "com.hj.dictation.get_listen_detail";

	public static String ACTION_START_LOGIN = "com.hj.dictation.start_login";
	public static String ACTION_LOGIN = "com.hj.dictation.action_login";

	/**
	 * ACTION_REFRESH and ACTION_RELOAD use the 'com.hj.dictation_swyy' prefix, while the other
	 * actions use 'com.hj.dictation', so matching code must use these exact strings.
	 */
	public static String ACTION_REFRESH = "com.hj.dictation_swyy.Refresh";
	public static String ACTION_EXIT = "com.hj.dictation.exit";
	// 弹出toast
	public static String ACTION_TOAST = "com.hj.dictation.toast";

	public static String ACTION_RELOAD = "com.hj.dictation_swyy.Reload";
	public static String ACTION_NEXTPAGE = "com.hj.dictation.nextpage";
	public static String ACTION_ONMYDOWNLOADITEMLONGCLICK = "com.hj.dictation.onmydownloaditemlongclick";
	// 下载项目删除
	public static String ACTION_MYDOWNLOADDELETE = "com.hj.dictation.mydownloaddelete";

	public static String LANGS_CHANGE_EXTRA_LANGS = "langs_change_langs";
	public static String LANGS_CHANGE_EXTRA_LEVEL = "langs_change_level";
	public static String BUNDLE_ITEM_DETAIL = "bundle_item_detail";
	public static String BUNDLE_ITEM_BITMAP = "bundle_item_bitmap";
	public static String BUNDLE_ITEM_SHOWINDEX = "bundle_item_showindex";

	public static String DURATION = "duration";
	public static String MESSAGEID = "messageId";
	public static String POSITON = "position";

	public static boolean isRefresh = false;

	/**
	 * SEARCH_LEVEL is a string, while the other two search fields are ints; all three start at -1.
	 */
	public static String SEARCH_LEVEL = "-1";
	public static int SEARCH_LANG = -1;
	public static int SEARCH_LEVEL_FROMINDEX = -1;

}
