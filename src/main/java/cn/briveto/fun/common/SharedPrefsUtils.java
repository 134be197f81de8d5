/*
 * Typed getters and setters over one private preferences file. Every write uses commit, so it
 * reaches disk on the calling thread before returning, and the success result is discarded.
 */
package cn.briveto.fun.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Everything lives in the one preferences file "fun_prefs"; an unset string reads as "".
 */
public class SharedPrefsUtils {

    /**
     * Looks the file up on every call; the platform returns the same instance for a given name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fun_prefs", Context.MODE_PRIVATE);
    }

    public static String getStringPreference(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** A null value removes the key. */
    public static void setStringPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Returns the caller's default when the key is absent.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getIntegerPreference(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setIntegerPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
