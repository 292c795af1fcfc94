/*
 * Saves and reads two settings, the dictation language index and the help-and-update prompt flag.
 * All four methods share the private SharedPreferences file named by Const.PREFS_APP_FLAG. Both
 * setters write with commit(), which is synchronous, and ignore the boolean it returns.
 */
package com.hj.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    
    /**
     * 存储听写语言种类
     * @param ctx 上下文
     * @param langIndex 语言索引值
     */
    public static void saveLangIndex(Context ctx, int langIndex) {
        SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_APP_FLAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(Const.PREFS_LANG, langIndex);
        prefsEditor.commit();
    }

    /**
     * 获取选择的语言索引，默认为4
     * @param ctx 上下文
     * @return 语言索引
     */
    public static int getLangIndex(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_APP_FLAG, Context.MODE_PRIVATE);
        return prefs.getInt(Const.PREFS_LANG, 4);
    }

    /**
     * <BR> [功能描述] 是否需要帮助和更新的提示<BR>
     * @param ctx
     * @return
     */
    public static boolean getNeedHelp(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_APP_FLAG, Context.MODE_PRIVATE);
        // Stays true until setNeedHelp(false) has been committed, so it is true on a fresh
        // install.
        return prefs.getBoolean(Const.PREFS_NEED_HELP, true);
    }

    /**
     * <BR> [功能描述] 设置是否需要帮助和更新提示 <BR>
     * @param ctx
     */
    public static void setNeedHelp(Context ctx, boolean isHelp) {
        SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_APP_FLAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(Const.PREFS_NEED_HELP, isHelp);
        prefsEditor.commit();
    }
}
