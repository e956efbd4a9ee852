/*
 * Wraps one SharedPreferences file, named saihu, in static getters and committing setters. init
 * must run before any other call, since every method goes through the static sp that init sets.
 */
package com.misaro.saihu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PreferenceUtil {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("saihu", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void commitString(String key, String value) {
        // commit writes synchronously on the calling thread, so the value is stored by the time
        // the call returns.
        sp.edit().putString(key, value).commit();
    }

    public static void commitInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public static void commitBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
