/*
 * Handles the on-screen keypad by reading each button's string tag and editing the password field
 * around its cursor. The text is split at the selection end into a part before and a part after
 * the cursor. It is then rebuilt with one character removed or inserted, and the cursor is moved
 * to match. The hide key instead hides the number grid, stores the strong-password setting and
 * schedules a DownloadDelayTask.
 */
package app.lock.listeners;

import android.view.View;

import java.util.Timer;

import app.telvivex.db.SettingDatabase;
import app.util.FileUtils;
import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.others.LockoutActivity;

// click listener for the lockout keypad buttons
public class LockoutKeypadListener implements View.OnClickListener {
    public final LockoutActivity activity;
    /**
     * Created on the first hide-key press and reused for later ones.
     */
    private Timer timer;

    public LockoutKeypadListener(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String index = (String) v.getTag();
        StringBuffer password = new StringBuffer();
        int currentSelect = LockoutActivity.getPasswordEditText(activity).getSelectionEnd();
        int length = LockoutActivity.getPasswordEditText(activity).getText().length();
        // Example: text "1234" with the cursor at 2 gives firstpart "12" and lastpart "34".
        String firstpart = LockoutActivity.getPasswordEditText(activity).getText().toString().substring(0, currentSelect);
        String lastpart = "";
        if (length > currentSelect) {
            lastpart = LockoutActivity.getPasswordEditText(activity).getText().toString().substring(currentSelect, length);
        }
        password.append(firstpart);
        if (index.equals("down")) {
            // hide the key pad first, then refresh after a short delay
            LockoutActivity.getNumberGrid(activity).setVisibility(View.GONE);
            if (timer == null) {
                timer = new Timer();
            }
            // The task runs 100 ms later on the timer's thread; the field's text is left
            // unchanged.
            timer.schedule(new DownloadDelayTask(this), 100L);
            SoftKeyboardUtil.disableSoftKeyboardAdjust(activity, LockoutActivity.getPasswordEditText(activity));
            SettingDatabase.saveSetting("StrongPassword", true, activity);
        } else if (index.equals("delete")) {
            // Deleting with the cursor at 0 does nothing; from "1234" with the cursor at 2 the
            // result is "134" with the cursor at 1.
            if (firstpart.length() > 0) {
                String passwordCache = password.substring(0, password.length() - 1);
                password.setLength(0);
                password.append(passwordCache);
                if (currentSelect > 0) {
                    currentSelect--;
                }
                password.append(lastpart);
                LockoutActivity.getPasswordEditText(activity).setText(password.toString());
            }
        } else {
            int maxLength = FileUtils.getMaxLength(LockoutActivity.getPasswordEditText(activity));
            // Any other tag is inserted at the cursor only while the current length is below the
            // field's maximum; "1234" at 2 with key "9" gives "12934" and cursor 3.
            if (maxLength > (firstpart.length() + lastpart.length())) {
                password.append(index);
                password.append(lastpart);
                currentSelect++;
                LockoutActivity.getPasswordEditText(activity).setText(password.toString());
            }
        }
        // This guard keeps setSelection from getting a position past the end of the text, which
        // would throw.
        if (currentSelect <= LockoutActivity.getPasswordEditText(activity).getText().length()) {
            LockoutActivity.getPasswordEditText(activity).setSelection(currentSelect);
        }
    }
}
