/*
 * Caps the notification text at a weighted length of 80 after each edit. It trims at the cursor
 * and writes the shortened text back only when something was removed.
 */
package app.notify.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.notification_set.NotifyContentSetActivity;

// Anonymous TextWatcher for NotifyContentSetActivity.
// Enforces a max weighted length of 80, counting characters from 256 up twice.
public class NotifyContentTextWatcher implements TextWatcher {

    public final NotifyContentSetActivity activity;

    public NotifyContentTextWatcher(NotifyContentSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder temp = new StringBuilder(s.toString());
        int asciiCount = 0;
        int charCount = 0;
        boolean changed = false;
        try {
            for (int i = 0; i < temp.length(); i++) {
                if (temp.codePointAt(i) < 256) {
                    asciiCount++; // count chars below 256
                } else {
                    charCount++; // count wider chars (Chinese etc)
                }

                // Once the weight passes 80, each further pass deletes the character just before
                // the cursor. For example, 81 ASCII characters with the cursor at the end reach 81
                // on the last character, lose it and leave 80. Likewise, 41 wide characters weigh
                // 82 and drop to 40.
                if ((charCount << 1) + asciiCount > 80) {
                    temp.deleteCharAt(NotifyContentSetActivity.getCustomEditText(activity).getSelectionEnd() - 1);
                    changed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (changed) {
            // setText fires this watcher again, but the shortened text is within the limit, so
            // changed stays false and no further setText follows. The cursor is then put at the
            // end.
            NotifyContentSetActivity.getCustomEditText(activity).setText(temp.toString());
            NotifyContentSetActivity.getCustomEditText(activity).setSelection(temp.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
    }
}
