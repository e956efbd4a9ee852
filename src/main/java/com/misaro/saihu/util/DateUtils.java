/*
 * Formats epoch milliseconds as yyyy-MM-dd HH:mm in the default time zone, using a new formatter
 * on each call.
 */
package com.misaro.saihu.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatToNormalStyle(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
