/*
 * Drives an on-screen keypad for the activation-code field: each key's String tag decides whether
 * to do nothing, delete the character before the cursor, or insert the tag's text at the cursor.
 */
package app.login.listeners;

import android.view.View;

import app.util.FileUtils;
import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateKeypadListener implements View.OnClickListener {
    public final ActivateActivity activity;

    public ActivateKeypadListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String type = (String) view.getTag();
        StringBuffer sb = new StringBuffer();
        int cursor = ActivateActivity.getCodeEditText(activity).getSelectionEnd();
        int numLength = ActivateActivity.getCodeEditText(activity).getText().length();
        // The text is split at the cursor into head and tail, and every edit rebuilds the string
        // from these two pieces.
        String numHead = ActivateActivity.getCodeEditText(activity).getText().toString().substring(0, cursor);
        String numTail = "";
        if (numLength > cursor) {
            numTail = ActivateActivity.getCodeEditText(activity).getText().toString().substring(cursor, numLength);
        }
        sb.append(numHead);
        // A down key changes no text and only reapplies the selection at the current cursor.
        if (type.equals("down")) {
        }
        else if (type.equals("delete")) {
            // Remove the character before the cursor
            if (numHead.length() > 0) {
                // Example: text 123 with cursor 2 gives head 12 and tail 3; dropping the last head
                // character and appending the tail yields 13 with cursor 1.
                String tempTxt = sb.substring(0, sb.length() - 1);
                sb.setLength(0);
                sb.append(tempTxt);
                if (cursor > 0) cursor = cursor - 1;
                sb.append(numTail);
                ActivateActivity.getCodeEditText(activity).setText(sb.toString());
            }
        }
        else {
            // Insert the key's text at the cursor while below the field's length limit
            int maxPhoneNumberLength = FileUtils.getMaxLength(ActivateActivity.getCodeEditText(activity));
            // Insertion needs room under the field's maximum length: with a limit of 4 and four
            // characters present the key is ignored. Example: 123 with cursor 2 and key 5 becomes
            // 1253 with cursor 3.
            if (maxPhoneNumberLength > numHead.length() + numTail.length()) {
                sb.append(type).append(numTail);
                ++cursor;
                ActivateActivity.getCodeEditText(activity).setText(sb.toString());
            }
        }
        // The bounds check keeps setSelection within the new text's length.
        if ((cursor <= ActivateActivity.getCodeEditText(activity).getText().length()) && (cursor >= 0)) ActivateActivity.getCodeEditText(activity).setSelection(cursor);
    }
}
