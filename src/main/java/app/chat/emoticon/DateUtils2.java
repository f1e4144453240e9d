/*
 * Parses, compares and formats the date and time strings used for chat messages, nearly all in the
 * "yyyy-MM-dd HH:mm:ss" pattern with an English locale and the device's default time zone.
 * formatChatTime is the main entry point. It measures the day gap to now with daysBetween, then
 * picks a clock time, a "yesterday" string, a weekday name (through isSameWeek and weekdayName) or
 * a short date. The other methods convert between these strings, epoch seconds or milliseconds,
 * and countdown or duration text for expiring messages. Each call builds its own SimpleDateFormat,
 * so no formatter state is shared between calls or threads. Parse failures mostly end in "" or 0
 * rather than an exception.
 */
package app.chat.emoticon;

import android.content.Context;
import android.provider.Settings;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.DateTextUtil;

import ws.cysano.sentry.R;

/**
 * helper methods for comparing and formatting dates and times for chat messages
 */
public class DateUtils2 {
    /**
     * Treats two dates as the same week when their Calendar WEEK_OF_YEAR numbers match, using the
     * week rules of the English locale.
     */
    public static boolean isSameWeek(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance(Locale.ENGLISH);
        Calendar cal2 = Calendar.getInstance(Locale.ENGLISH);

        cal1.setTime(date1);
        cal2.setTime(date2);

        // WEEK_OF_YEAR restarts each year, so across a year boundary the numbers are compared only
        // when the earlier date lies in December. For example, a late-December day and a day in
        // the following January can both report week 1. A gap of two or more years is never the
        // same week.
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (subYear == 0) { // same year
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        } else if (subYear == 1 && cal2.get(Calendar.MONTH) == Calendar.DECEMBER) { // late 1 year
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        } else if (subYear == -1 && cal1.get(Calendar.MONTH) == Calendar.DECEMBER) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts the calendar days between two date strings and returns the absolute count as text, or
     * "" when either string fails to parse. The "yyyy-MM-dd" parse reads only the leading date and
     * ignores any trailing time, so callers may pass full date-times: 23:59 one day and 00:01 the
     * next give "1".
     */
    public static String daysBetween(String date1, String date2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        long result = 0;
        try {
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            // Both dates parse to midnight, and the division by 86,400,000 ms is rounded so a
            // daylight-saving day of 23 or 25 hours still counts as one day.
            result = Math.round((d1.getTime() - d2.getTime()) / (double) (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            return "";
        }

        return "" + Math.abs(result);
    }

    /**
     * Turns the Calendar day-of-week index from weekdayIndex, 1 for Sunday through 7 for Saturday,
     * into the matching localized name; any other value is returned unchanged.
     */
    public static String weekdayName(String dateTime, Context context) {
        String weekDay = weekdayIndex(dateTime);

        if ("1".equals(weekDay)) {
            weekDay = context.getString(R.string.chat_week_Sunday);
        } else if ("2".equals(weekDay)) {
            weekDay = context.getString(R.string.chat_week_Monday);
        } else if ("3".equals(weekDay)) {
            weekDay = context.getString(R.string.chat_week_Tuesday);
        } else if ("4".equals(weekDay)) {
            weekDay = context.getString(R.string.chat_week_Wednesday);
        } else if ("5".equals(weekDay)) {
            weekDay = context.getString(R.string.chat_week_Thursday);
        } else if ("6".equals(weekDay)) {
            weekDay = context.getString(R.string.chat_week_Friday);
        } else if ("7".equals(weekDay)) {
            weekDay = context.getString(R.string.chat_week_Saturday);
        }
        return weekDay;
    }

    /**
     * Gives the hours left in a 24-hour window that began at lockDate. Example: a lock at 10:00
     * with now at 15:30 makes hoursBetween truncate 5.5 to 5, giving 19. A lock time at or after
     * now yields 24, and once 24 or more hours have passed the result is held at 1 rather than 0.
     */
    public static long hoursRemainingInDay(String lockDate, String currentDate) {
        long hoursSinceLock = DateUtils2.hoursBetween(currentDate, lockDate);
        // hoursBetween also returns 0 for unparseable input, so bad strings yield a full 24 as
        // well.
        if (hoursSinceLock <= 0) {
            return 24;
        }

        long retVal = 24 - hoursSinceLock;
        if (retVal > 24) {
            retVal = 24;
        } else if (retVal <= 0) {
            retVal = 1;
        }

        return retVal;
    }

    /**
     * Whole minutes between two date-times, absolute and truncated toward zero: 10:00:00 and
     * 10:04:59 give 4. A parse failure is logged and gives 0.
     */
    public static long minutesBetween(String date1, String date2) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long between = 0;
        try {
            Date begin = dfs.parse(date1);
            Date end = dfs.parse(date2);
            between = (begin.getTime() - end.getTime()) / (1000 * 60);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Math.abs(between);
    }

    public static String formatEpochSecondsFull(String seconds) {
        // Epoch seconds may be fractional or in E notation, as currentUnixSeconds produces.
        // DecimalFormat "#" rounds the scaled milliseconds to a whole number with no grouping
        // separators, so Long.parseLong can read the text back: "1.5" becomes "1500".
        double num = Double.parseDouble(seconds) * 1000;
        DecimalFormat df = new DecimalFormat("#");
        String longTimeStr = df.format(num);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date timeResult = new Date(Long.parseLong(longTimeStr));

        return formatter.format(timeResult);
    }

    /**
     * Drops the seconds from a full date-time, or returns "" if the input does not parse.
     */
    public static String toMinuteString(String simpleTime) {
        String ret = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        try {
            Date d = sdf.parse(simpleTime);
            ret = sdft.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reformats a full date-time as "MM/dd/yy", or returns "" if the input does not parse.
     */
    public static String toShortDate(String simpleTime) {
        String ret = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdft = new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH);
        try {
            Date d = sdf.parse(simpleTime);
            ret = sdft.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reformats a full date-time as "MM/dd/yy HH:mm" on the 24-hour clock, or returns "" if the
     * input does not parse.
     */
    public static String toShortDateTime(String simpleTime) {
        String ret = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdft = new SimpleDateFormat("MM/dd/yy HH:mm", Locale.ENGLISH);
        try {
            Date d = sdf.parse(simpleTime);
            ret = sdft.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the text after the first space, without one leading zero: "yyyy-MM-dd 09:05" gives
     * "9:05". The input must contain a space followed by a non-empty part, otherwise the split
     * index or substring throws.
     */
    public static String stripLeadingZero(String time) {
        String datePart = time.split(" ")[1].trim();
        String firstChar = datePart.substring(0, 1);
        String retStr = datePart;
        if ("0".equals(firstChar)) {
            retStr = datePart.substring(1, datePart.length());
        }
        return retStr;
    }

    /**
     * Returns the day of week as "1" (Sunday) to "7" (Saturday); the input needs a parseable
     * "yyyy-MM-dd" prefix, since parseDate gives null otherwise.
     */
    public static String weekdayIndex(String date) {
        Date d = parseDate(date);

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTime(d);

        return "" + cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * True when sendTimeSingle lies within 5 minutes of now in either direction, since
     * minutesBetween is absolute. Because minutesBetween gives 0 on a parse failure, an
     * unparseable time also counts as recent.
     */
    public static boolean isRecent(String sendTimeSingle) {
        String currentDate = currentDateTime();
        long diffMinutes = DateUtils2.minutesBetween(currentDate, sendTimeSingle);
        return diffMinutes < 5;
    }

    /**
     * Parses a leading "yyyy-MM-dd" to local midnight; the ParsePosition overload returns null
     * instead of throwing on failure, and any text after the date is ignored.
     */
    public static Date parseDate(String in) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return sdfDate.parse(in, new ParsePosition(0));
    }

    /**
     * Returns null rather than throwing when the full date-time pattern does not match from the
     * start.
     */
    public static Date parseDateTime(String in) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return dfs.parse(in, new ParsePosition(0));
    }

    public static String formatEpochSeconds(String seconds) {
        // Does the same conversion as formatEpochSecondsFull: fractional seconds are scaled to
        // rounded milliseconds and then formatted to the second in local time.
        double num = Double.parseDouble(seconds) * 1000;
        DecimalFormat df = new DecimalFormat("#");
        String longTimeStr = df.format(num);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date timeResult = new Date(Long.parseLong(longTimeStr));

        return formatter.format(timeResult);
    }

    /**
     * Produces the current local time in the same pattern the parsers here expect, so its output
     * can go straight into minutesBetween, daysBetween and the like.
     */
    public static String currentDateTime() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return df.format(date);
    }

    public static String formatEpochMinutes(String seconds) {
        // Reads epoch seconds like formatEpochSeconds, but the result keeps only hours and
        // minutes.
        double num = Double.parseDouble(seconds) * 1000;
        DecimalFormat df = new DecimalFormat("#");
        String longTimeStr = df.format(num);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Date timeResult = new Date(Long.parseLong(longTimeStr));

        return formatter.format(timeResult);
    }

    public static String formatChatTime(String simpleTime, Context ctxt) {
        if (DateTextUtil.isEmpty(simpleTime))
            return "";

        String currentTime = currentDateTime();

        String days = daysBetween(simpleTime, currentTime);
        int daysBetween = Integer.valueOf(days);
        // A gap of 0 days shows the clock time and a gap of 1 shows "yesterday". Because
        // daysBetween is absolute and ignores the clock time, a message from 23:50 seen at 00:10
        // is "yesterday", and a future time is treated like the same gap in the past.
        if (daysBetween == 0)
            return formatClockTime(ctxt, simpleTime);
        else if (1 == daysBetween)
            return ctxt.getString(R.string.chat_yesterday);
        else if (1 < daysBetween && daysBetween < 7) {
            // For gaps of 2 to 6 days the weekday name is shown only when the calendar week
            // matches now. Otherwise the short date is used, as it is for 7 days or more.
            Date nowDate = parseDateTime(currentTime);
            Date msgDate = parseDateTime(simpleTime);
            boolean sameWeek = isSameWeek(nowDate, msgDate);
            if (sameWeek) {
                return weekdayName(simpleTime, ctxt);
            } else {
                return toShortDate(simpleTime);
            }
        } else
            return toShortDate(simpleTime);
    }

    /**
     * Minutes between currentTime and msgTime, both in epoch milliseconds, absolute and truncated;
     * a msgTime that is not a whole number gives 0.
     */
    public static long minutesSince(long currentTime, String msgTime) {
        long m = 0;
        try {
            m = Long.parseLong(msgTime);
        } catch (Exception e) {
            return m;
        }
        long minute = 60 * 1000;
        return Math.abs((currentTime - m) / minute);
    }

    /**
     * Signed hours from bdate to smdate, positive when smdate is later and truncated toward zero:
     * 10:00 to 12:59 is 2. A parse failure is logged and gives 0.
     */
    public static long hoursBetween(String smdate, String bdate) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long between = 0;
        try {
            Date begin = dfs.parse(smdate);
            Date end = dfs.parse(bdate);
            between = (begin.getTime() - end.getTime()) / (1000 * 60 * 60);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return between;
    }

    /**
     * Minutes elapsed since disappearSending, in either direction, minus the expiry in minutes. A
     * message sent 30 minutes ago with expiry "60" gives -30, so the value stays negative until
     * the expiry has passed. expiry must be an integer string or parseInt throws
     * NumberFormatException.
     */
    public static int minutesRemaining(String disappearSending, String expiry) {
        long m = minutesBetween(disappearSending, currentDateTime());
        int expiryInMin = Integer.parseInt(expiry);
        return (int) (m - expiryInMin);
    }

    /**
     * @param msec the time in seconds
     * @return a formatted date string
     */
    public static String formatUnixTime(long msec) {
        // Epoch seconds are scaled to milliseconds for Date and formatted in the default time
        // zone.
        Date d = new Date(msec * 1000);

        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        return dfs.format(d);
    }

    /**
     * Epoch seconds as text, keeping the millisecond fraction. Concatenating a double uses
     * Double.toString, which writes values of 10^7 and above in E notation, so the result looks
     * like "1.234567890123E9". Double.parseDouble in formatEpochSeconds reads that form back.
     */
    public static String currentUnixSeconds() {
        Date d = new Date();
        double t = d.getTime();
        return "" + (t / 1000);
    }

    /**
     * @param expirationVal a date time, or a date time minute string
     * @return the epoch time, in seconds
     */
    public static String toUnixSeconds(String expirationVal) {
        Date d = null;
        SimpleDateFormat secondsDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat minutesDf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        try {
            // Tries the full pattern first; a minute-only string fails it for lack of seconds and
            // is retried with the shorter pattern.
            d = secondsDf.parse(expirationVal);
        } catch (ParseException e) {
            try {
                d = minutesDf.parse(expirationVal);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        // Returns seconds text in the same fractional, possibly E-notation form as
        // currentUnixSeconds, or "" when neither pattern matched.
        if (d != null) {
            double t = d.getTime();
            return "" + (t / 1000);
        } else
            return "";
    }

    /**
     * @param expirationVal a date time, or a date time minute string
     * @return a valid date time, to at least second-granularity
     */
    public static String ensureSeconds(String expirationVal) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        String ret = "";
        // A full date-time is returned unchanged, and a minute-only one gets ":00" appended, so
        // "yyyy-MM-dd 14:30" becomes "yyyy-MM-dd 14:30:00"; anything else yields "".
        try {
            Date d = sdf.parse(expirationVal);

            ret = expirationVal;
        } catch (ParseException e) {
            try {
                sdft.parse(expirationVal);
                ret = expirationVal + ":00";
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * @param dateTimeString a date time string
     * @return the epoch time, in seconds
     */
    public static String parseUnixSeconds(String dateTimeString) {
        // Unlike toUnixSeconds, this accepts only the full seconds pattern, and any failure is
        // logged and gives "".
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            double t = dfs.parse(dateTimeString).getTime();
            return (t / 1000) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * @param timeLeftInMin the remaining time in minutes
     * @param ctxt the context used to load the strings
     * @return the countdown text in minutes, hours or days
     */
    public static String formatDeleteCountdown(int timeLeftInMin, Context ctxt) {
        StringBuffer returnString = new StringBuffer();
        // Under 60 minutes the text shows minutes, under 1440 it shows whole hours, and beyond
        // that whole days, each truncated: 150 gives 2 hours and 3000 gives 2 days. Negative
        // values fall into the minutes branch.
        if (timeLeftInMin < 60) {
            returnString.append(ctxt.getString(R.string.Key_6056_delete_in_min, timeLeftInMin));
        } else if (timeLeftInMin >= 60 && timeLeftInMin < 24 * 60) {
            int timeLeftInHour = timeLeftInMin / 60;
            returnString.append(ctxt.getString(R.string.Key_6057_delete_in_h, timeLeftInHour));
        } else {
            int timeLeftInDay = timeLeftInMin / (60 * 24);
            returnString.append(ctxt.getString(R.string.Key_6058_delete_in_d, timeLeftInDay));
        }
        return returnString.toString();
    }

    /**
     * @param timeInMillis the time in milliseconds
     * @return a formatted date string
     */
    public static String formatMillis(long timeInMillis) {

        Date d = new Date(timeInMillis);

        // Uses the same pattern as currentDateTime, so the output fits the string-based methods
        // here.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        return dfs.format(d);
    }

    /**
     * Formats milliseconds as minutes and seconds, dropping any sub-second remainder. Under a
     * minute the minutes part is "00", so 7400 gives "00:07". Otherwise a single "0" is prefixed
     * to the minute count and the seconds are zero-padded, so 75000 gives "01:15".
     */
    public static String formatDuration(int msec) {
        StringBuffer sb = new StringBuffer();
        int second = msec / 1000;
        if (second < 60) {
            sb.append("00:");
            if (second < 10) {
                sb.append("0");
                sb.append(second);
            } else {
                sb.append(second);
            }
        } else {
            sb.append("0");
            int minute = second / 60;
            sb.append(minute);
            sb.append(":");
            second = second % 60;
            if (second < 10) {
                sb.append("0");
                sb.append(second);
            } else {
                sb.append(second);
            }
        }

        return sb.toString();
    }

    /**
     * Returns the clock time of a full date-time, following the system 12/24-hour setting.
     */
    public static String formatClockTime(Context ctxt, String simpleTime) {
        if (DateTextUtil.isEmpty(simpleTime))
            return "";

        if (is24HourFormat(ctxt)) {
            String[] arr = simpleTime.split(" ");
            // In 24-hour mode the time part is cut before its last colon, turning "14:07:00" into
            // "14:07".
            int indexOfColon = arr[1].lastIndexOf(":");
            return arr[1].substring(0, indexOfColon);
        } else {
            // The 12-hour path reads the hour and minute at fixed offsets 11–12 and 14–15, so the
            // input must follow "yyyy-MM-dd HH:mm" exactly. Midnight becomes 12 AM, noon becomes
            // 12 PM, and 13–23 drop by 12 as PM. Hours outside 0–23 pass through unchanged and are
            // marked PM.
            int hour24 = Integer.valueOf(simpleTime.substring(11, 13));
            int minute = Integer.valueOf(simpleTime.substring(14, 16));
            int hour;
            boolean AM = false;
            if (hour24 == 0) {
                hour = 12;
                AM = true;
            } else if (hour24 == 12) {
                hour = hour24;
                AM = false;
            } else if (hour24 > 0 && hour24 < 12) {
                hour = hour24;
                AM = true;
            } else if (hour24 > 12 && hour24 < 24) {
                hour = hour24 - 12;
            } else {
                hour = hour24;
            }

            // The date only carries the hh:mm formatting. It is set to the 12-hour value and
            // formatted with "hh", and the AM/PM suffix comes from the flag, not from the Date.
            // For "yyyy-MM-dd 14:07:00", hour 2 gives "yyyy-MM-dd 02:07", which stripLeadingZero
            // turns into "2:07 PM".
            Date d = parseDate(simpleTime);

            // If the date prefix does not parse, the input is returned unformatted.
            if (d == null) {
                return simpleTime;
            }

            d.setHours(hour);
            d.setMinutes(minute);

            SimpleDateFormat sdfjustTime = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.ENGLISH);
            String dateTime = sdfjustTime.format(d);

            if (AM) {
                return stripLeadingZero(dateTime) + " AM";
            } else {
                return stripLeadingZero(dateTime) + " PM";
            }

        }
    }

    /**
     * In 24-hour mode this is toShortDateTime. Otherwise the hour is converted as in
     * formatClockTime but printed with "HH" on the carrier date, so 14:07 becomes "MM/dd/yy 02:07
     * PM" with the leading zero kept.
     */
    public static String formatClockTimeShort(String simpleTime, Context context) {
        if (is24HourFormat(context)) {
            return toShortDateTime(simpleTime);
        }

        int hour24 = Integer.valueOf(simpleTime.substring(11, 13));
        int minute = Integer.valueOf(simpleTime.substring(14, 16));
        int hour;
        boolean AM = false;
        if (hour24 == 0) {
            hour = 12;
            AM = true;
        } else if (hour24 == 12) {
            hour = hour24;
            AM = false;
        } else if (hour24 > 0 && hour24 < 12) {
            hour = hour24;
            AM = true;
        } else if (hour24 > 12 && hour24 < 24) {
            hour = hour24 - 12;
        } else {
            hour = hour24;
        }

        Date d = parseDate(simpleTime);

        if (d == null) {
            return simpleTime;
        }

        d.setHours(hour);
        d.setMinutes(minute);

        SimpleDateFormat sdfjustTime = new SimpleDateFormat("MM/dd/yy HH:mm", Locale.ENGLISH);
        String dateTime = sdfjustTime.format(d);

        if (AM) {
            return dateTime + " AM";
        } else {
            return dateTime + " PM";
        }
    }

    public static boolean is24HourFormat(Context context) {
        // Only the exact value "24" of the system setting "time_12_24" selects 24-hour mode, so an
        // unset value or "12" takes the 12-hour path.
        return "24".equals(Settings.System.getString(context.getContentResolver(), "time_12_24"));
    }
}
