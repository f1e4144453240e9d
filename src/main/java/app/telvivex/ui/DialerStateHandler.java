/*
 * Holds the dialer's mode, phone number and country code on an Android Handler, with getters that
 * replace an empty value with a fixed fallback; setTag is a second way to set the mode.
 */
package app.telvivex.ui;

import android.os.Handler;

import app.util.DateTextUtil;

public class DialerStateHandler extends Handler {
  public int mode;
  public String phoneNumber;
  public String countryCode;

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public void setPhoneNumber(String num) {
    phoneNumber = num;
  }

  public String getPhoneNumber() {
    // An empty number is returned as the string "-1", so callers get a marker instead of blank
    // text.
    if (DateTextUtil.isEmpty(phoneNumber)) {
      return "-1";
    } else {
      return phoneNumber;
    }
  }

  public String getCountryCode() {
    if (DateTextUtil.isEmpty(countryCode)) {
      return "";
    }
    return countryCode;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /** The purchase screens' tag (the mode) this order is made for. */
  public void setTag(int tag) {
    setMode(tag);
  }
}
