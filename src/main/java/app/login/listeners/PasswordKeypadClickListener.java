/*
 * Drives the sign-in screen's own password keypad; every key view carries a String tag. "down"
 * hides the keypad, schedules a timer task and saves a setting. "delete" removes the char left of
 * the cursor. Any other tag is inserted at the cursor while the field is under its max length.
 * After each key the cursor is put back, clamped to the new text.
 */
package app.login.listeners;

import android.view.View;

import app.telvivex.db.SettingDatabase;
import app.util.FileUtils;
import app.util.SoftKeyboardUtil;
import java.util.Timer;

import ws.cysano.im.ui.login_registe.SignInActivity;

public class PasswordKeypadClickListener implements View.OnClickListener {
    public final SignInActivity activity;
    /**
     * Daemon timer, so its thread does not keep the process alive.
     */
    private final Timer timer = new Timer(true);

    public PasswordKeypadClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();

        // split the current text at the cursor: beforeCursor before it, afterCursor after it
        StringBuffer buffer = new StringBuffer();
        // Example: text "abcd" with the cursor at 2 gives beforeCursor "ab" and afterCursor "cd".
        // Key "x" gives "abxcd" with the cursor at 3. Delete gives "acd" with the cursor at 1.
        int selectionIndex = SignInActivity.getPasswordEdit(activity).getSelectionEnd();
        int oldLength = SignInActivity.getPasswordEdit(activity).getText().length();

        String afterCursor = "";
        // The cursor position must lie inside the current text for this substring to succeed.
        String beforeCursor = SignInActivity.getPasswordEdit(activity).getText().toString().substring(0, selectionIndex);
        if (oldLength > selectionIndex) {
            afterCursor = SignInActivity.getPasswordEdit(activity).getText().toString().substring(selectionIndex, oldLength);
        }
        buffer.append(beforeCursor);
        if (key.equals("down")) {
            SignInActivity.getKeypadLayout(activity).setVisibility(View.GONE);
            // The keypad is hidden first; SignInTimerTask3 then runs 100 ms later on the timer
            // thread, and the StrongPassword setting is saved as true.
            timer.schedule(new SignInTimerTask3(this), 100);
            SoftKeyboardUtil.disableSoftKeyboardAdjust(activity, SignInActivity.getPasswordEdit(activity));
            SettingDatabase.saveSetting("StrongPassword", true, activity);
        } else if (key.equals("delete")) {
            if (beforeCursor.length() > 0) {
                // The buffer holds only beforeCursor at this point, so dropping its last char
                // removes the char just left of the cursor.
                beforeCursor = buffer.substring(0, buffer.length() - 1);
                buffer.setLength(0);
                buffer.append(beforeCursor);
                if (selectionIndex > 0) {
                    selectionIndex -= 1;
                }
                buffer.append(afterCursor);
                SignInActivity.getPasswordEdit(activity).setText(buffer.toString());
            }
        } else if (FileUtils.getMaxLength(SignInActivity.getPasswordEdit(activity)) > beforeCursor.length()
                + afterCursor.length()) {
            // At the field's length limit, this branch is skipped and the text and cursor stay as
            // they were.
            buffer.append(key);
            buffer.append(afterCursor);
            selectionIndex = selectionIndex + 1;
            SignInActivity.getPasswordEdit(activity).setText(buffer.toString());
        }
        // The clamp keeps the cursor within the text. For "down" and for a refused insert, the
        // buffer holds only beforeCursor, whose length equals selectionIndex.
        SignInActivity.getPasswordEdit(activity).setSelection(
                selectionIndex > buffer.length() ? buffer.length() : selectionIndex);
    }
}
