/*
 * Applies keypad presses to SetupActivity's phone number field while keeping its dashes at fixed
 * positions. The cursor index is kept through the attempt count accessors: it is read from the
 * selection end at the start and written back to the selection at the end. Every insert or delete
 * shifts the dashes in the text after the cursor by one to make up for the change before it.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SetupActivity;

public class SetupKeypadClickListener implements View.OnClickListener {

    public final SetupActivity activity;

    public SetupKeypadClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String keyValue = (String) v.getTag();
        final StringBuffer sb = new StringBuffer();
        SetupActivity.setAttemptCount(activity, SetupActivity.getPhoneNumberEdit(activity).getSelectionEnd());
        int maxLength = SetupActivity.getPhoneNumberEdit(activity).getText().length();
        String preStr = SetupActivity.getPhoneNumberEdit(activity).getText().toString()
                .substring(0, SetupActivity.getAttemptCount(activity));
        String suffixStr = "";
        if (maxLength > SetupActivity.getAttemptCount(activity)) {
            suffixStr = SetupActivity.getPhoneNumberEdit(activity).getText().toString()
                    .substring(SetupActivity.getAttemptCount(activity), maxLength);
        }
        sb.append(preStr);

        if (!keyValue.equals("down")) {
            if (keyValue.equals("delete")) {
                if (preStr.length() > 0) {
                    String beforDel;
                    // Deleting right after a dash removes the dash and the digit before it, puts
                    // the dash back at the start of the suffix and moves the cursor back one extra
                    // place: 138-1234 with the cursor at 4 becomes 131-234 with the cursor at 2.
                    if (preStr.charAt(preStr.length() - 1) == '-') {
                        beforDel = sb.substring(0, sb.length() - 2);
                        suffixStr = "-" + suffixStr;
                        SetupActivity.decrementAttemptCount(activity);
                    } else {
                        beforDel = sb.substring(0, sb.length() - 1);
                    }

                    // Each dash in the suffix moves one place right, so its absolute position
                    // stays put: 138-1234-5678 with the cursor at 6 becomes 138-1345-678.
                    if (suffixStr.contains("-")) {
                        int first = suffixStr.indexOf("-");
                        int last = suffixStr.lastIndexOf("-");
                        StringBuffer stringBuffer = new StringBuffer(suffixStr);
                        stringBuffer.deleteCharAt(first);
                        if (first + 1 <= stringBuffer.length()) {
                            stringBuffer.insert(first + 1, '-');
                            if (last != first) {
                                stringBuffer.deleteCharAt(last);
                                stringBuffer.insert(last + 1, '-');
                            }
                        }
                        suffixStr = stringBuffer.toString();
                    }
                    sb.setLength(0);
                    sb.append(beforDel);
                    if (SetupActivity.getAttemptCount(activity) > 0)
                        SetupActivity.decrementAttemptCount(activity);
                    sb.append(suffixStr);
                    SetupActivity.getPhoneNumberEdit(activity).setText(sb.toString());
                }
            } else {//0~9的数字,键盘输入
                // judge china phone number max length.
                if (SetupActivity.getCountry(activity).phoneCode.equals("86")) {
                    // maxLength is the current text length, so a full field returns before the
                    // selection is reset.
                    if (maxLength == 13)// max length 13
                        return;
                }
                // judge America phone number max length.
                if (SetupActivity.getCountry(activity).phoneCode.equals("1")) {
                    if (maxLength == 12)// max length 12
                        return;
                }

                // For input each suffix dash moves one place left: 138-1234-567 with the cursor at
                // 6 and key 9 gives 138-1293-4567.
                if (suffixStr.contains("-")) {
                    int first = suffixStr.indexOf("-");
                    int last = suffixStr.lastIndexOf("-");
                    StringBuffer stringBuffer = new StringBuffer(suffixStr);
                    stringBuffer.deleteCharAt(first);
                    if (first > 0) {
                        stringBuffer.insert(first -1, '-');
                    } else {
                        // With the cursor right before a dash, that dash is moved into the prefix
                        // and the digit is typed after it: 138-1234 with the cursor at 3 and key 9
                        // gives 138-91234, cursor 5.
                        sb.append("-");
                        SetupActivity.incrementAttemptCount(activity);
                        last--;
                    }
                    if (last != first && last > 0) {
                        stringBuffer.deleteCharAt(last);
                        stringBuffer.insert(last -1 , '-');
                    }
                    suffixStr = stringBuffer.toString();
                }
                sb.append(keyValue);
                sb.append(suffixStr);
                SetupActivity.incrementAttemptCount(activity);
                SetupActivity.getPhoneNumberEdit(activity).setText(sb.toString());
            }
        }
        SetupActivity.getPhoneNumberEdit(activity).setSelection(SetupActivity.getAttemptCount(activity));
    }
}
