/*
 * Static helpers whose only shared state is one SharedPreferences file. They read and write
 * settings, count page images in the current course folder, split and join titles, do time and
 * progress arithmetic, and check the network. getPageCount reads the folder path from the
 * currCoursePath setting, so that key must be stored first.
 */
package com.example.kingsunlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 点读库的通用工具：本地设置、课程页数、标题拆分、时间和进度换算、网络状态
 */
public class AppUtils {

    private static final String PREF_NAME = "kingsun";

    /** 标题开头的编号部分，如 "Unit 1"、"Lesson 2" */
    private static final Pattern TITLE_NUMBER = Pattern.compile("^(\\S+\\s*\\d+)\\s*(.*)$");

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key) {
        // getPreference defaults to null while getString defaults to an empty string, though both
        // read the same store.
        return preferences(context).getString(key, null);
    }

    public static void putPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static void putPreference(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    public static Boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).commit();
    }

    /**
     * 当前课程的页数：解压目录（currCoursePath）下的页面图片数
     */
    public static int getPageCount(Context context) {
        // Only the folder's direct children are counted, matched by .jpg or .png in any letter
        // case; a missing or unreadable folder makes listFiles return null and the count 0.
        File[] files = new File(getString(context, "currCoursePath")).listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".png"))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 从startTime（yyyy-MM-dd HH:mm:ss）到end的毫秒数
     */
    public static long getTimeDiff(String startTime, Date end) {
        if (startTime == null) {
            return 0;
        }
        try {
            Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
            // The result is negative when end is before start; one minute apart gives 60000. The
            // text is parsed in the device's default time zone, and text that cannot be parsed
            // yields 0, the same as a null start.
            return end.getTime() - start.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 0~1的比例换算为百分数
     */
    public static int toProgress(double progress) {
        // The cast truncates rather than rounds: 0.999 gives 99, and ratios above 1 give more than
        // 100.
        return (int) (progress * 100);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which counts as
        // disconnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 把标题拆成编号和名称两部分，如 "Unit 1 Hello" 为 {"Unit 1", "Hello"}；没有编号时第一部分为空
     */
    public static String[] splitTitle(String title) {
        if (title == null) {
            return new String[]{"", ""};
        }
        // For "Unit 12 Hi" the regex takes "Unit 12" as the number and "Hi" as the name, and
        // "Lesson2Hi" splits into "Lesson2" and "Hi". A title whose first word is not followed by
        // digits, such as "Hello World 3", does not match.
        Matcher matcher = TITLE_NUMBER.matcher(title.trim());
        if (matcher.matches()) {
            return new String[]{matcher.group(1), matcher.group(2)};
        }
        return new String[]{"", title.trim()};
    }

    /**
     * 单元标题和课标题连成一个标题
     */
    public static String joinTitles(String firstTitle, String secondTitle) {
        // A null or empty lesson title, or one equal to the unit title, gives the unit title
        // alone; otherwise "Unit 1" and "Hello" give "Unit 1 Hello".
        if (secondTitle == null || secondTitle.length() == 0 || secondTitle.equals(firstTitle)) {
            return firstTitle;
        }
        return firstTitle + " " + secondTitle;
    }
}
