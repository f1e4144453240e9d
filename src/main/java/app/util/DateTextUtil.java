package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import ws.cysano.sentry.R;

public class DateTextUtil {

  /**
   * format time
   *
   * @param sendTime sendTime
   * @param context context
   * @param shortFormat if true return the short style time
   * @return time string
   */
  @SuppressLint("SimpleDateFormat")
  public static String formatChatTime(String sendTime, Context context,
      boolean shortFormat) {
    int hour = Integer.valueOf(sendTime.substring(11, 13));
    int minute = Integer.valueOf(sendTime.substring(14, 16));
    boolean is24HourFormat = DateFormat.is24HourFormat(context);
    boolean am = false; // define am or pm

    // 12 hour system
    if (!is24HourFormat) {
      boolean isMainNight = false;
      if (hour == 0) {
        isMainNight = true;
        hour = 12;
      }
      if (hour == 12) {
        am = isMainNight;
      } else if (hour > 0 && hour < 12) {
        am = true;
      } else if ((isMainNight || hour > 12) && hour < 24) {
        hour = hour - 12;
      }
    }

    String timeString = null;
    String yesterday = null;
    String today = null;
    Date date = DateFormats.parseDate(sendTime);

    if (date == null) {
      return sendTime;
    }
    date.setHours(hour);
    date.setMinutes(minute);

    if (DateUtils.isToday(date.getTime())) {
      SimpleDateFormat shortDateFormat = new SimpleDateFormat("HH:mm");
      today = context.getResources().getString(R.string.today);
      timeString = shortDateFormat.format(date);
    } else if (isYesterday(date)) {
      SimpleDateFormat shortDateFormat = new SimpleDateFormat("HH:mm");
      yesterday = context.getResources().getString(R.string.yesterday);
      timeString = shortDateFormat.format(date);
    } else {
      if (shortFormat) {
        timeString = new SimpleDateFormat("MM-dd HH:mm").format(date) + " ";
      } else {
        timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date) + " ";
      }
    }

    if (!is24HourFormat) {
      String amString = context.getResources().getString(R.string.friends_am);
      String pmString = context.getResources().getString(R.string.friends_pm);

      if (amString.contains("am")) {
        if (today != null) {
          timeString = today + " " + timeString + (am ? amString : pmString);
        } else if (yesterday != null) {
          timeString = yesterday + " " + timeString + (am ? amString : pmString);
        } else {
          timeString = timeString + (am ? amString : pmString);
        }
      } else {
        if (today != null) {
          timeString = today + " " + (am ? amString : pmString) + timeString;
        } else if (yesterday != null) {
          timeString = yesterday + " " + (am ? amString : pmString) + timeString;
        } else {
          timeString = (am ? amString : pmString) + timeString;
        }
      }
    } else {
      if (today != null) {
        timeString = today + " " + timeString;
      } else if (yesterday != null) {
        timeString = yesterday + " " + timeString;
      }
    }
    return timeString;
  }

  /**
   * split the coordinate string
   * 
   * @param coordinateStr coordinate
   * @return is coordinate fromat true
   */
  public static boolean isCoordinateFormat(String coordinateStr) {
    if (isEmpty(coordinateStr)) {
      return false;
    }

    String[] values = coordinateStr.split(",");
    if (values.length != 2) {
      return false;
    }

    if (!values[0].startsWith("(")) {
      return false;
    }

    if (!values[1].endsWith(")")) {
      return false;
    }

    return true;

  }

  public static boolean isEmpty(String str) {
    if (str == null) {
      return true;
    }
    if ("".equals(str)) {
      return true;
    }
    return false;
  }

  public static boolean isNumeric(String str) {
    if (isEmpty(str)) {
      return false;
    }
    char[] c = str.toCharArray();
    for (char cc : c) {
      if (!"0123456789".contains(new Character(cc).toString())) {
        return false;
      }
    }
    return true;
  }

  public static boolean isLengthValid(String str) {
    int len = str.length();
    if (len >= 4 && len <= 16) {
      return true;
    }
    return false;
  }

  public static boolean isValidPassword(String str) {
    if (!isLengthValid(str)) {
      return false;
    }
    return true;
  }

  public static String trimToNull(String str) {
    if (!isEmpty(str)) {
      return str.trim();
    }
    return null;
  }

  /**
   * get the length of chars
   * 
   * @param string string
   * @return length
   */
  public static int getChineseAwareLength(String string) {
    int len = 0;
    for (int i = 0; i < string.length();) {
      if (string.substring(i, i + 1).matches("[\u4e00-\u9fa5]")) {
        len += 2;
      } else {
        len += 1;
      }
      i = i + 1;
    }

    return len;

  }

  public static boolean isYesterday(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, -1);
    Date toDay = cal.getTime();
    int year = date.getYear();
    int month = date.getMonth();
    int day = date.getDate();

    int toDayYear = toDay.getYear();
    int toDayMonth = toDay.getMonth();
    int toDayDay = toDay.getDate();

    if (year == toDayYear && month == toDayMonth && day == toDayDay) {
      return true;
    }
    return false;
  }

  /**
   * Parse a hex string into a long value.
   * 
   * @param sourceHexString the hex value in string format.
   * @return the number represents by the given hex string. If cannot convert, -1 is returned
   */
  public static long parseHexLong(String sourceHexString) {
    long result = -1;
    try {
      result = Long.valueOf(sourceHexString, 16);
    } catch (Exception e) {
      // do nothing
    }

    return result;
  }

  /**
   * Convert Byte Array to Hex String Value.
   * 
   * @param bytesArray An array of byte
   * @return hex string value of the given byte array. If byte array is null or empty, return null.
   */
  public static String bytesToHex(byte[] bytesArray) {
    String result = null;
    boolean condition = (null != bytesArray) && (bytesArray.length > 0);
    if (condition) {
      StringBuilder sb = new StringBuilder("");
      String idxHexStr = null;
      for (int i = 0; i < bytesArray.length; i++) {
        idxHexStr = Integer.toHexString(bytesArray[i] & 0xFF);
        if (idxHexStr.length() < 2) {
          sb.append(0);
        }
        sb.append(idxHexStr);
      }
      result = sb.toString();
    }

    return result;
  }

  /**
   * Generate a random string of english letters and digits.
   * 
   * @param length the number of char
   * @return the generate random string.
   */
  public static String randomAlphanumeric(int length) {
    Random random = new Random();

    String generatedString = "";

    for (int i = 0; i < length; i++) {
      if (random.nextBoolean()) {
        // random upper or lower case english char
        generatedString += (char) ((random.nextBoolean() ? 65 : 97) + random.nextInt(26));
      } else {
        // random number
        generatedString += String.valueOf(random.nextInt(10));
      }
    }

    return generatedString;
  }

  public static boolean isChineseChar(char c) {
    return c >= 0x4E00 && c <= 0x9FA5;
  }
}
