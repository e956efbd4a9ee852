/*
 * Holds small helpers: a mobile number format check and the installed version name.
 */
package com.misaro.saihu.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Utils {

    /**
     * 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String mobiles) {
        // matches requires the whole string to fit, so an 11-digit string starting 13 passes,
        // while one starting 12, or one with 10 or 12 digits, fails; null or empty fails first.
        return !TextUtils.isEmpty(mobiles) && mobiles.matches("1[3-9]\\d{9}");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty name instead of an exception.
            return "";
        }
    }
}
