/*
 * Trims the full-name field after each edit. The first check limits the field to three visible
 * lines, and the second limits the Chinese-aware length to 40 unless the from-type is 5. Each pass
 * removes one character and sets the text again. Setting the text fires this watcher again, so an
 * overlong entry shrinks one character at a time until it fits.
 */
package app.ui.profile;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.DateTextUtil;

import ws.cysano.im.ui.user.MyProfileEditItemActivity;

/** Limits the line count and the length of the text typed on the profile item screen. */
public class ProfileEditItemTextWatcher implements TextWatcher {

    public final MyProfileEditItemActivity activity;

    public ProfileEditItemTextWatcher(MyProfileEditItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is captured here, before any line trimming, and the length check below uses
        // this copy.
        String editable = s.toString();
        int lineCanShow = 3;
        if (MyProfileEditItemActivity.getFullNameEdit(activity).getLineCount() > lineCanShow) {
            String str = s.toString();
            String text;
            int selectEnd = MyProfileEditItemActivity.getFullNameEdit(activity).getSelectionStart();
            // With a plain caret strictly inside the text, the character just before the caret is
            // removed; otherwise the last character is dropped. For example, "abcd" with the caret
            // at 2 becomes "a" + "cd" = "acd".
            if (selectEnd == MyProfileEditItemActivity.getFullNameEdit(activity).getSelectionEnd()
                    && selectEnd < str.length() && selectEnd >= 1) {
                text = str.substring(0, selectEnd - 1) + str.substring(selectEnd);
            } else {
                text = str.substring(0, s.length() - 1);
            }
            MyProfileEditItemActivity.getFullNameEdit(activity).setText(text);
            // After the text is set again, the caret is moved to the end.
            MyProfileEditItemActivity.getFullNameEdit(activity).setSelection(MyProfileEditItemActivity.getFullNameEdit(activity).getText()
                    .length());
        }

        // Text that is only whitespace skips the length limit.
        if (!DateTextUtil.isEmpty(editable.trim())) {
            if (DateTextUtil.getChineseAwareLength(DateTextUtil
                    .trimToNull(editable)) > 40
                    && MyProfileEditItemActivity.getFromType(activity) != 5) {
                editable = editable.substring(0,
                        editable.length() - 1);
                MyProfileEditItemActivity.getFullNameEdit(activity).setText(editable);
                MyProfileEditItemActivity.getFullNameEdit(activity).setSelection(MyProfileEditItemActivity.getFullNameEdit(activity)
                        .getText().length());
            }
        }
    }
}
