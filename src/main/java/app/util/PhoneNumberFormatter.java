/*
 * Compares and normalizes phone numbers. The country calling code comes from the "phoneCode"
 * setting, or else from the signed-in account's addressLocale. digitsOnly is the shared normalizer
 * that the other methods apply before comparing or handing numbers to Jucore's phone number
 * parser. Formatting into a whole number is delegated to that parser.
 */
package app.util;

import android.content.Context;

import app.core.AppState;
import app.profile.UserProfile;
import app.telvivex.db.SettingPrefs;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.PhoneNumberParser.PhoneNumberParserInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IsValidNumberReturnValue;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PhoneNumber;

public class PhoneNumberFormatter {

    public static boolean isSamePhoneNumber(String phone1, String phone2, Context context) {
        if (phone1 == null || phone2 == null || context == null) {
            return false;
        }

        // Both numbers are reduced to digits first, so punctuation and spacing never affect the
        // comparison.
        String cleanNumber1 = digitsOnly(phone1);
        String cleanNumber2 = digitsOnly(phone2);

        if (DateTextUtil.isEmpty(cleanNumber1) || DateTextUtil.isEmpty(cleanNumber2)) {
            return false;
        }

        if (cleanNumber1.equals(cleanNumber2)) {
            return true;
        }

        int cleanNumber1Len = cleanNumber1.length();
        int cleanNumber2Len = cleanNumber2.length();

        //region 数字字符串的长度不相同
        if (cleanNumber1Len != cleanNumber2Len) {
            String countryCode = getCountryCode(context);
            if (!DateTextUtil.isEmpty(countryCode) && countryCode.length() == Math.abs(cleanNumber2Len - cleanNumber1Len)) {
                if (cleanNumber1Len > cleanNumber2Len) {
                    if (cleanNumber1.startsWith(countryCode)) {
                        if (cleanNumber1.endsWith(cleanNumber2)) {
                            return true;
                        }
                    }
                } else {
                    if (cleanNumber2.startsWith(countryCode)) {
                        if (cleanNumber2.endsWith(cleanNumber1)) {
                            return true;
                        }
                    }
                }
            }
        }//endregion

        return false;
    }

    /**
     * 填写： countrycode + phonenumber
     */
    public static String formatWholeNumber(String phone, Jucore jucore, Context context) {
        if (DateTextUtil.isEmpty(phone)) {
            return null;
        }

        if (jucore == null) {
            return null;
        }

        UserProfile user = AppState.getInstance().account;
        if (user == null) {
            return null;
        }

        if (user.addressLocale == null || DateTextUtil.isEmpty(user.addressLocale.phoneCode)) {
            return null;
        }

        String key = digitsOnly(phone);

        String resultPhoneNumber = null;

        PhoneNumberParserInstance instance = jucore.getPhoneNumberParser();

        // A non-empty "phoneCode" setting overrides the account's phone code.
        Short countryCode = new Short("0");

        String settingCountryCode = SettingPrefs.getString2("phoneCode", context);
        if (DateTextUtil.isEmpty(settingCountryCode)) {
            // A non-numeric phone code throws NumberFormatException here; the value is narrowed to
            // short.
            countryCode = (short) Integer.parseInt(user.addressLocale.phoneCode);
        } else {
            countryCode = Short.parseShort(settingCountryCode);
        }

        resultPhoneNumber = instance.FormatToWholeNumber(countryCode, key);
        if (!DateTextUtil.isEmpty(resultPhoneNumber)) {
            // The parser's output is stripped back to digits, so the result carries no formatting.
            resultPhoneNumber = digitsOnly(resultPhoneNumber);
        }

        return resultPhoneNumber;
    }

    public static String getCountryCode(Context context) {
        String countryCode = SettingPrefs.getString2("phoneCode", context);
        // Missing account or addressLocale throws inside the try and is turned into "".
        try {
            if (DateTextUtil.isEmpty(countryCode)) {
                countryCode = AppState.getInstance().account.addressLocale.phoneCode;
            }
        } catch (Throwable ex) {
            countryCode = "";
        }

        if (countryCode == null) {
            countryCode = "";
        }

        return countryCode;
    }

    public static String stripCountryCode(String phonenumber, int countryCode) {

        String number = phonenumber;

        if (DateTextUtil.isEmpty(number)) {
            return "";
        }

        String code = "" + countryCode;

        // Drops as many leading characters as the code has digits; the prefix is not compared with
        // the code. Example: 86 and "8612345" give "12345". Code 0, or a number no longer than the
        // code, is returned unchanged.
        if (countryCode != 0 && code.length() < number.length()) {
            number = number.substring(code.length());
        }

        return number;
    }

    public static String digitsOnly(String rawPhoneNum) {
        if (DateTextUtil.isEmpty(rawPhoneNum)) {
            return "";
        }

        // Trimming and re-checking makes whitespace-only input return "".
        rawPhoneNum = rawPhoneNum.trim();
        if (DateTextUtil.isEmpty(rawPhoneNum)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        // Collects digits until the first p, P, *, x or X, which ends the scan. Example: "+1 (23)
        // 45x67" gives "12345".
        for (int i = 0; i < rawPhoneNum.length(); i++) {
            char c = rawPhoneNum.charAt(i);
            if (c == 'p' || c == 'P' || c == '*' || c == 'x' || c == 'X') {
                break;
            }
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    public static String buildWholeNumber(String rawPhoneNum, Jucore jucore, Context context) {
        if (DateTextUtil.isEmpty(rawPhoneNum)) {
            return null;
        }

        if (jucore == null) {
            return null;
        }

        String numberStr = digitsOnly(rawPhoneNum);
        String resultPhoneNumber = null;
        PhoneNumberParserInstance instance = jucore.getPhoneNumberParser();
        PhoneNumber phoneNumber = new PhoneNumber();

        // A result is produced only when the account has a phone, the parser validates it with
        // errCode 0, and the reported areaCode is nonzero; every other path returns null.
        UserProfile user = AppState.getInstance().account;
        if (user != null) {
            if (!DateTextUtil.isEmpty(user.phone)) {
                String settingCountryCode = SettingPrefs.getString2("phoneCode", context);
                if (DateTextUtil.isEmpty(settingCountryCode)) {
                    if (user.addressLocale == null) {
                        // Returns early only when the setting is empty and the account has no
                        // addressLocale.
                        return null;
                    }
                    phoneNumber.countryCode = (short) Integer.parseInt(user.addressLocale.phoneCode);
                } else {
                    phoneNumber.countryCode = Short.parseShort(settingCountryCode);
                }

                // The account phone's length is stored as a byte.
                phoneNumber.localNumLen = (byte) user.phone.length();

                IsValidNumberReturnValue valRet = instance.IsValidNumber(phoneNumber.countryCode, user.phone);
                if (valRet.errCode == 0) {
                    if (valRet.areaCode != 0) {

                        phoneNumber.areacode = valRet.areaCode;
                        // Concatenates the country code's digits with the account phone.
                        phoneNumber.wholePhoneNum = ((int) phoneNumber.countryCode) + user.phone;
                        // Builds the whole number for numberStr relative to the account's own
                        // validated number.
                        resultPhoneNumber = instance.BuildWholeNumber(numberStr, phoneNumber, (byte) 1);

                    }
                }
            }
        }

        return resultPhoneNumber;
    }

    /**
     * Maps nine calling codes to two-letter country codes, with 44 giving "UK"; any other code
     * gives "".
     */
    public static String countryIsoForCode(int code) {
        if (code == 86) {
            return "CN";
        } else if (code == 1) {
            return "US";
        } else if (code == 44) {
            return "UK";
        } else if (code == 34) {
            return "ES";
        } else if (code == 32) {
            return "BE";
        } else if (code == 46) {
            return "SE";
        } else if (code == 52) {
            return "MX";
        } else if (code == 7) {
            return "RU";
        } else if (code == 31) {
            return "NL";
        } else {
            return "";
        }
    }
}
