/*
 * Applies keys from an on-screen keypad to whichever of the password and confirmation fields has
 * focus, editing the text around the caret. Each key view's String tag is either a character to
 * insert, "delete" or "down".
 */
package app.account.listeners;

import android.view.View;
import android.widget.EditText;

import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.ui.my_account.SetAccountPasswordActivity;

/**
 * Click listener for custom numeric keypad
 * Handles digit input, delete and the "down" key
 */
public class PasswordKeypadListener implements View.OnClickListener {
    public final SetAccountPasswordActivity activity;

    public PasswordKeypadListener(SetAccountPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String input = (String) v.getTag();
        StringBuffer buffer = new StringBuffer();

        View focused = activity.getCurrentFocus();

        // Focus anywhere else, including no focus, is logged and ignored, so the cast below only
        // sees one of the two fields.
        if (focused != SetAccountPasswordActivity.getPasswordField(activity) && focused != SetAccountPasswordActivity.getConfirmField(activity)) {
            Logger.error("SetAccountPasswordActivity", "number Click onClick wrong");
            return;
        }

        EditText currentEdit = (EditText) focused;
        int cursorPos = currentEdit.getSelectionEnd();
        int totalLength = currentEdit.getText().length();
        String beforeCursor = currentEdit.getText().toString().substring(0, cursorPos);
        // Example: text "1234" with the caret at 2 splits into "12" and "34".
        String afterCursor = (totalLength > cursorPos) ? currentEdit.getText().toString().substring(cursorPos, totalLength) : "";

        buffer.append(beforeCursor);
        if (!input.equals("down")) {
            if (input.equals("delete")) {
                if (beforeCursor.length() > 0) {
                    // With that example, delete drops the last character before the caret, giving
                    // "134" with the caret at 1. With the caret at 0, nothing changes.
                    String trimmed = buffer.substring(0, buffer.length() - 1);
                    buffer.setLength(0);
                    String newText = buffer.append(trimmed).append(afterCursor).toString();
                    cursorPos = cursorPos > 0 ? cursorPos - 1 : cursorPos;
                    currentEdit.setText(newText);
                }
            } else {
                int maxLen = FileUtils.getMaxLength(currentEdit);
                // A key is inserted only while the current length is below the limit. For example,
                // "1234" with limit 6 and key "5" becomes "12534" with the caret at 3, and at
                // length 6 the key is ignored.
                if (maxLen > beforeCursor.length() + afterCursor.length()) {
                    String newText = buffer.append(input).append(afterCursor).toString();
                    cursorPos = ++cursorPos;
                    currentEdit.setText(newText);
                }
            }
        }
        // setText replaced the content, so the caret is put back at the computed spot. For "down"
        // this just keeps the caret where it was.
        currentEdit.setSelection(cursorPos);
    }
}
