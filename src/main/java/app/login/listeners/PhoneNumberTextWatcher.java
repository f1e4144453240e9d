/*
 * Reformats SetupActivity's phone number field as the text changes, putting dashes after the third
 * and eighth characters for country code 86 and after the third and seventh for code 1. It
 * compares the text with the value from getPhoneNumber, refreshed first by
 * callNormalizePhoneNumber, to decide whether to insert or drop a dash. It also moves the attempt
 * count, which the keypad listener uses as the cursor index, past any dash added or removed in
 * front of it.
 */
package app.login.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.DateTextUtil;
import ws.cysano.im.ui.login_registe.SetupActivity;

public class PhoneNumberTextWatcher implements TextWatcher {

    public final SetupActivity activity;

    public PhoneNumberTextWatcher(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This refresh must come first, since every length check below reads getPhoneNumber.
        SetupActivity.callNormalizePhoneNumber(activity);
        StringBuilder sb = new StringBuilder(s.toString());
        boolean isFormated = false;
        if (!DateTextUtil.isEmpty(sb.toString())) {
            if (SetupActivity.getCountry(activity).phoneCode.equals("86")) { //do for china phone number
                // Equal lengths mean a dash is due at index 3: text 1381 with getPhoneNumber also
                // 4 long becomes 138-1.
                if ((sb.length() >= 4) && SetupActivity.getPhoneNumber(
                        activity).length() == sb.length()) {
                    sb.insert(3, "-");
                    isFormated = true;
                    if (SetupActivity.getAttemptCount(activity) > 3) {
                        SetupActivity.incrementAttemptCount(activity);
                    }
                }
                // Drops the dash at index 3 when the text is four long but getPhoneNumber only
                // three, e.g. 138- becomes 138.
                if (sb.length() == 4 && SetupActivity.getPhoneNumber(activity).length() == 3) {
                    sb.deleteCharAt(3);
                    isFormated = true;
                    if (SetupActivity.getAttemptCount(activity) > 3) {
                        SetupActivity.decrementAttemptCount(activity);
                    }
                }
                if (sb.length() == 9 && SetupActivity.getPhoneNumber(activity).length() == 7) {
                    sb.deleteCharAt(8);
                    isFormated = true;
                    if (SetupActivity.getAttemptCount(activity) > 8) {
                        SetupActivity.decrementAttemptCount(activity);
                    }
                }
                // Checks run in order on the same builder, so pasting 13812345 gets both dashes in
                // one pass: the first insert gives 138-12345, then getPhoneNumber length 8 equals
                // 9 minus 1 and this gives 138-1234-5.
                if (sb.length() >= 9 && SetupActivity.getPhoneNumber(
                        activity).length() == sb.length() - 1) {
                    sb.insert(8, "-");
                    isFormated = true;
                    if (SetupActivity.getAttemptCount(activity) > 8) {
                        SetupActivity.incrementAttemptCount(activity);
                    }
                }
            } else if (SetupActivity.getCountry(activity).phoneCode.equals("1")) { //do for American mobile phone number
                if ((sb.length() >= 4) && SetupActivity.getPhoneNumber(
                        activity).length() == sb.length()) {
                    sb.insert(3, "-");
                    isFormated = true;
                    if (SetupActivity.getAttemptCount(activity) > 3) {
                        SetupActivity.incrementAttemptCount(activity);
                    }
                }
                if (sb.length() == 4 && SetupActivity.getPhoneNumber(activity).length() == 3) {
                    sb.deleteCharAt(3);
                    isFormated = true;
                    if (SetupActivity.getAttemptCount(activity) > 3) {
                        SetupActivity.decrementAttemptCount(activity);
                    }
                }
                // Same trailing-dash removal as above, at index 7 for the shorter grouping used
                // with code 1.
                if (sb.length() == 8 && SetupActivity.getPhoneNumber(activity).length() == 6) {
                    sb.deleteCharAt(7);
                    isFormated = true;
                    if (SetupActivity.getAttemptCount(activity) > 7) {
                        SetupActivity.decrementAttemptCount(activity);
                    }
                }
                if (sb.length() >= 8 && SetupActivity.getPhoneNumber(
                        activity).length() == sb.length() - 1) {
                    sb.insert(7, "-");
                    isFormated = true;
                    if (SetupActivity.getAttemptCount(activity) > 7) {
                        SetupActivity.incrementAttemptCount(activity);
                    }
                }
            }
        }

        // setText runs the watchers again on the new text; the attempt count is then kept from
        // going below zero.
        if (isFormated) {
            SetupActivity.getPhoneNumberEdit(activity).setText(sb.toString());

            if (SetupActivity.getAttemptCount(activity) < 0) {
                SetupActivity.setAttemptCount(activity, 0);
            }
        }
    }
}
