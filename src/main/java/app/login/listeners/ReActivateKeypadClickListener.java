/*
 * Applies on-screen keypad presses to the password field of ReActivateActivity, editing the text
 * around the cursor instead of relying on the system keyboard.
 */
package app.login.listeners;

import android.view.View;

import app.util.FileUtils;
import ws.cysano.im.ui.login_registe.ReActivateActivity;

public class ReActivateKeypadClickListener implements View.OnClickListener {

    public final ReActivateActivity activity;

    public ReActivateKeypadClickListener(ReActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The key comes from the view tag: down only re-applies the selection, delete removes the
        // character before the cursor, and any other tag is inserted at the cursor.
        String keyValue = (String) v.getTag();
        final StringBuffer sb = new StringBuffer();
        // The text is split at the selection end; the result is rebuilt as prefix, change, suffix.
        int selectIndex = ReActivateActivity.getPasswordEdit(activity).getSelectionEnd();
        int maxLength = ReActivateActivity.getPasswordEdit(activity).getText().length();
        String preStr = ReActivateActivity.getPasswordEdit(activity).getText().toString()
                .substring(0, selectIndex);
        String suffixStr = "";
        if (maxLength > selectIndex) {
            suffixStr = ReActivateActivity.getPasswordEdit(activity).getText().toString()
                    .substring(selectIndex, maxLength);
        }
        sb.append(preStr);

        if (!keyValue.equals("down")) {
            if (keyValue.equals("delete")) {
                if (preStr.length() > 0) {
                    String beforeDel = sb.substring(0, sb.length() - 1);
                    sb.setLength(0);
                    sb.append(beforeDel);
                    if (selectIndex > 0)
                        selectIndex--;
                    sb.append(suffixStr);
                    ReActivateActivity.getPasswordEdit(activity).setText(sb.toString());
                }
            } else {// 0~9的数字,键盘输入
                int maxLimit = FileUtils.getMaxLength(ReActivateActivity.getPasswordEdit(activity));
                // Input is dropped once the field is at its maximum; otherwise, e.g. 1234 with the
                // cursor at 2 and key 9 gives 12934 with the cursor at 3.
                if (maxLimit > preStr.length() + suffixStr.length()) {
                    sb.append(keyValue);
                    sb.append(suffixStr);
                    selectIndex++;
                    ReActivateActivity.getPasswordEdit(activity).setText(sb.toString());
                }
            }
        }

        ReActivateActivity.getPasswordEdit(activity).setSelection(selectIndex);
    }
}
