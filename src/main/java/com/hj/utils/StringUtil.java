/*
 * Provides static text helpers: blank checks, trimming, m:ss formatting, mapping level and
 * language codes to string resource IDs, a 16-character MD5 hex signature, and relative "days,
 * hours or minutes ago" labels in Chinese. MD5 depends on toHex. The two time-label methods use
 * the same 14-day, hour and minute cutoffs, and several methods call the String isBlank.
 */
package com.hj.utils;

import com.hj.dictation_toefl.R;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public class StringUtil {
    private static final String TAG = "StringUtil";

    /**
     * 对一行中的文本去空格
     */
    public static String trim(String str) {
        // Null and empty strings come back unchanged, so null stays null.
        if (str == null || str.length() == 0)
            return str;
        return str.trim();
    }

    public static boolean isBlank(Collection<?> c) {
        return c == null || c.size() == 0;
    }

    public static boolean isBlank(byte[] bys) {
        return bys == null || bys.length == 0;
    }

    /**
     * String 判空
     */
    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank, so "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Chosen when no more specific overload fits the static type, as for int[] or Object
     * arguments. Null is blank. String, Collection, byte[] and int[] are tested like the typed
     * overloads. Any other type, such as Integer, throws IllegalArgumentException.
     */
    public static boolean isBlank(Object obj) {
        boolean isBlank = true;
        if (obj != null) {
            if (obj instanceof String) {
                isBlank = ((String) obj).trim().length() == 0;
            } else if (obj instanceof Collection) {
                isBlank = ((Collection<?>) obj).size() == 0;
            } else if (obj instanceof byte[]) {
                isBlank = ((byte[]) obj).length == 0;
            } else if (obj instanceof int[]) {
                isBlank = ((int[]) obj).length == 0;
            } else {
                throw new IllegalArgumentException("undefined type: " + obj.getClass().getName());
            }
        }
        return isBlank;
    }

    /**
     * <BR>
     * [功能描述] <BR>
     * [功能详细描述]
     * 
     * @param second 单位秒
     * @return eg. 5:02
     */
    public static String secondToTime(int second) {
        String time = null;
        // Minutes are never folded into hours: 302 gives "5:02" and 3725 gives "62:05".
        int min = second / 60;
        int sec = second % 60;
        if (sec < 10) {
            time = min + ":0" + sec;
        } else {
            time = min + ":" + sec;
        }
        return time;
    }

    /**
     * 用于将听写从0-5的难度转化为相应的难度文字，String 型
     * @param level
     * @return
     */
    public static int levelToDiff(String level) {
        // Blank input, "1" and any unrecognized value all map to level_1.
        int curResId = R.string.level_1;
        if (!isBlank(level)) {
            if (level.equals("0")) {
                // 所有级别
                curResId = R.string.all_level;
            } else if (level.equals("2")) {
                curResId = R.string.level_2;
            } else if (level.equals("3")) {
                curResId = R.string.level_3;
            } else if (level.equals("4")) {
                curResId = R.string.level_4;
            } else if (level.equals("5")) {
                curResId = R.string.level_5;
            }
        }
        return curResId;
    }

    public static int levelToDiff(int level) {
        // Any value other than 0 and 2 to 5, including negatives, gives level_1.
        int curResId = R.string.level_1;
        if (level == 0) {
            // 所有级别
            curResId = R.string.all_level;
        } else if (level == 2) {
            curResId = R.string.level_2;
        } else if (level == 3) {
            curResId = R.string.level_3;
        } else if (level == 4) {
            curResId = R.string.level_4;
        } else if (level == 5) {
            curResId = R.string.level_5;
        }
        return curResId;
    }

    /**
     * <BR>
     * [功能描述] <BR>
     * [功能详细描述]
     * 
     * @param lang
     * @return
     */
    public static int langToText(String lang) {
        // lang must not be null, since equalsIgnoreCase is called on it. Any code other than jp,
        // fr or kr, in any letter case, maps to English.
        int resultResId = R.string.English;
        if (lang.equalsIgnoreCase("jp")) {
            resultResId = R.string.Japanese;
        } else if (lang.equalsIgnoreCase("fr")) {
            resultResId = R.string.French;
        } else if (lang.equalsIgnoreCase("kr")) {
            resultResId = R.string.Korean;
        }
        return resultResId;
    }

    /**
     * Hashes str's bytes in the default charset and keeps hex characters 8 to 23 of the
     * 32-character digest. Any exception, including one from a null str, is swallowed and gives
     * "".
     */
    public static String MD5(String str) {
        String signStr = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());

            String temp = toHex(md.digest());
            signStr = temp.substring(8, 24);
        } catch (Exception e) {

        }
        return signStr;
    }

    private static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            // Writes the high nibble, then the low one, as lowercase hex, so -1 (0xFF) gives "ff"
            // and 10 gives "0a". The & 240 mask stops a negative byte from sign-extending.
            sb.append(Character.forDigit((buffer[i] & 240) >> 4, 16));
            sb.append(Character.forDigit(buffer[i] & 15, 16));
        }
        return sb.toString();
    }

    /**
     * <BR>
     * [功能描述] 将时间转成“几天前”之类<BR>
     * [功能详细描述]
     * 
     * @param ms 毫秒时间，或 /Date(毫秒)/ 格式
     * @return 几天前、几小时前、几分钟前
     */
    public static String progressDateUseMS(String ms) {
        String progressDate = "";

        if (ms == null || ms.length() == 0) {
            return progressDate;
        }

        String msStr = ms;
        // The wrapper is stripped only when both markers appear. Otherwise the text must be a bare
        // millisecond count, or parsing fails and "" is returned.
        if (msStr.indexOf("/Date(") >= 0 && msStr.indexOf(")/") >= 0) {
            msStr = msStr.replace("/Date(", "");
            msStr = msStr.replace(")/", "");
        }

        long millisecond = 0;

        try {
            millisecond = Long.parseLong(msStr);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, e.toString());
            return progressDate;
        }

        Date distance = new Date(millisecond);
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        String strDistance = format.format(distance);

        // For example, a diff of 90,000,000 ms gives days 1 and "1天前". A diff of 5,400,000 ms
        // gives days 0 and hours 1, so "1小时前". Under one minute, or a future timestamp with a
        // negative diff, falls through to "1分钟前".
        long diff = today.getTime() - millisecond;
        long days = diff / (1000 * 24 * 60 * 60);
        long hours = diff % (1000 * 24 * 60 * 60) / (3600 * 1000);
        long minus = diff % (3600 * 1000) / (60 * 1000);

        // Past 14 whole days, the label is the timestamp's MM-dd in the default time zone.
        if (days > 14) {
            progressDate = strDistance;
        } else if (days <= 14 && days > 0) {
            progressDate = days + "天前";
        } else if (hours > 0) {
            progressDate = hours + "小时前";
        } else if (minus > 0) {
            progressDate = minus + "分钟前";
        } else {
            progressDate = "1分钟前";
        }

        return progressDate;
    }

    /**
     * <BR> 未调用的方法，请注意。 
     * [功能描述] 将时间转成“几天前，几小时前”<BR>
     * [功能详细描述]
     * 
     * @param time
     * @return
     */
    private static String progressDate(String time) {
        String time_now;// 返回参数
        // Input needs at least the 19 characters of yyyy-MM-ddTHH:mm:ss. Everything from the first
        // '+' onward is cut off before parsing.
        if (isBlank(time) || time.length() < 19) {
            return "";
        }
        String str = "";
        if (time.indexOf("+") == -1) {
            str = time;
        } else {
            str = time.substring(0, time.indexOf("+"));
        }

        Date dateOld = new Date();
        Date dateNow = new Date();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            dateOld = df.parse(str);
        } catch (ParseException e) {
            LogUtil.e(TAG, "progressDate error:" + e.toString());
            return "";
        }

        long diff = dateNow.getTime() - dateOld.getTime();

        long days = diff / (1000 * 24 * 60 * 60);
        long hours = diff % (1000 * 24 * 60 * 60) / (3600 * 1000);
        long minus = diff % (3600 * 1000) / (60 * 1000);

        // Here MM-dd is cut straight from the input, between the first '-' and the 'T', rather
        // than reformatted.
        if (days > 14) {
            time_now = time.substring(time.indexOf("-") + 1, time.indexOf("T"));
        } else if (days <= 14 && days > 0) {
            time_now = days + "天前";
        } else if (hours > 0) {
            time_now = hours + "小时前";
        } else if (minus > 0) {
            time_now = minus + "分钟前";
        } else {
            time_now = "1分钟前";
        }
        return time_now;
    }

}
