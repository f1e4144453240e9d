/*
 * Static helpers that format and parse dates in the "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss"
 * patterns, compute day differences, and split millisecond durations. formatTimestamp and
 * formatDateLabel replace the text of today's and yesterday's date with "Today"/"Yesterday", or
 * with Chinese words when FileUtils reports a Chinese locale. Most methods build a new
 * SimpleDateFormat on each call. The two static formatters are shared by the relabelling methods.
 */
package app.util;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    public static String nowDateTime() {
        Date date = new Date();
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);

        return sdf.format(date);
    }

    //获取当前日期
    public static String today() {
        Date date = new Date();
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    //转化字符串截取年月日返回date类型
    public static Date parseDate(String date) {
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        ParsePosition pos = new ParsePosition(0);
        // With a ParsePosition, a mismatch returns null instead of throwing, and any text after
        // the date part is ignored.
        return sdf.parse(date, pos);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * 返回 first 减去 second 的天数
     */
    public static String daysBetween(String first, String second) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long between;
        try {
            Date firstDate = sdf.parse(first);
            Date secondDate = sdf.parse(second);

            // Rounding, rather than truncating, lets a 23-hour gap count as one day: 82800000 /
            // 86400000 ≈ 0.96 rounds to 1. Unparseable input returns "".
            between = Math.round((firstDate.getTime() - secondDate.getTime()) / (double) (1000 * 3600 * 24));
        } catch (Exception e) {
            return "";
        }
        return between + "";
    }

    public static final int[] toHourMinuteSecond(long time) {
        int[] array = new int[3];
        // Hours, minutes and rounded-up seconds. Example: 3725500 ms gives hours 1, minutes
        // (3725500-3600000)/60000 = 2.09 → 2, seconds ceil(5500/1000) = 6, so {1, 2, 6}.
        array[0] = (int) (time / 3600000F);
        array[1] = (int) ((time - array[0] * 3600000F) / (60000F));
        array[2] = (int) Math.ceil((time - (array[0] * 3600000F) - (array[1] * 60000F)) / (1000F));

        return array;
    }


    public static double addMinutes(double timeMillis, String minutesText) {
        // Throws NumberFormatException on non-integer text. The product is int arithmetic, so more
        // than 35791 minutes overflows before it is added.
        int minutes = Integer.parseInt(minutesText);
        return timeMillis + (minutes * 60 * 1000);
    }

    public static final int millisToDays(long millis) {
        // Any partial day counts as a whole one: 1 ms → 1, 86400000 → 1, 86400001 → 2.
        double exactDays = millis / (1000 * 60 * 60 * 24D);
        return (int) Math.ceil(exactDays);
    }

    public static final String formatTimestamp(Context context, long timestamp) {

        // Relabelling is a plain substring replace of today's "yyyy-MM-dd" text inside the
        // formatted timestamp.
        String today = dateFormat.format(new Date());
        String result;
        if (FileUtils.isChineseLocale(context)) {
            result = dateTimeFormat.format(new Date(timestamp)).replace(today, "今天");
        } else {
            result = dateTimeFormat.format(new Date(timestamp)).replace(today, "Today");
        }

        // Yesterday is taken as exactly 24 hours before now.
        String yesterday = dateFormat.format(new Date(System.currentTimeMillis() - (24 * 60 * 60 * 1000)));
        if (FileUtils.isChineseLocale(context)) {
            result = result.replace(yesterday, "昨天").trim();
        } else {
            result = result.replace(yesterday, "Yesterday").trim();
        }

        return result;
    }

    /**
     * Same relabelling as formatTimestamp, applied to caller-supplied text instead of a formatted
     * timestamp.
     */
    public static final String formatDateLabel(Context context, String dateLabel) {
        String today = dateFormat.format(new Date());
        String result;
        if (FileUtils.isChineseLocale(context)) {
            result = dateLabel.replace(today, "今天");
        } else {
            result = dateLabel.replace(today, "Today");
        }

        String yesterday = dateFormat.format(new Date(System.currentTimeMillis() - (24 * 60 * 60 * 1000)));
        if (FileUtils.isChineseLocale(context)) {
            result = result.replace(yesterday, "昨天").trim();
        } else {
            result = result.replace(yesterday, "Yesterday").trim();
        }

        return result;
    }

    public static long currentTimeMillis() {

        return new Date().getTime();
    }

    public static String now() {
        return nowDateTime();
    }
}
