/*
 * Returns a boolean from a call/SMS flag, a PhoneBean and a use type string; a flag of 0 always
 * gives false.
 */
package app.util;

import ws.cysano.im.telvivex.bean.PhoneBean;

public class PhoneBeanChecker {
  public static boolean canUsePhoneNumber(int callSmsFlag, PhoneBean phoneBean, String useType) {
    if (callSmsFlag == 0) {
      return false;
    } else if (callSmsFlag == 1) {
      if (phoneBean != null) {
        // For use_to_call the result is true when level is at most 10, DateFormats.millisToDays of
        // expireTime is at most 3, or suspendFlag is set; use_to_sms tests count instead of level.
        // Example: count 4 for use_to_sms gives true.
        if (useType.equals("use_to_call")) {
          return phoneBean.level <= 10 || DateFormats.millisToDays((long) phoneBean.expireTime) <= 3 ||
              phoneBean.suspendFlag;
        } else if (useType.equals("use_to_sms")) {
          return phoneBean.count <= 10 || DateFormats.millisToDays((long) phoneBean.expireTime) <= 3 ||
              phoneBean.suspendFlag;
        }
      }
    } else if (callSmsFlag > 1) {
      if (phoneBean != null) {
        if (useType.equals("use_to_call")) {
          return phoneBean.level <= 10 || DateFormats.millisToDays((long) phoneBean.expireTime) <= 3 ||
              phoneBean.suspendFlag;
        } else if (useType.equals("use_to_sms")) {
          return phoneBean.count <= 10 || DateFormats.millisToDays((long) phoneBean.expireTime) <= 3 ||
              phoneBean.suspendFlag;
        }
      } else {
        return true;
      }
    }
    // Reached for a negative flag, a null bean with flag 1, or an unrecognised use type, each of
    // which yields true.
    return true;
  }
}
