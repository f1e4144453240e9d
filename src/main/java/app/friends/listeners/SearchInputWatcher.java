/*
 * Text watcher that enables a dialog's positive button only while its EditText holds non-blank
 * text. It reads the EditText itself rather than the Editable passed in, and its before- and
 * on-change callbacks do nothing.
 */
package app.friends.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchInputWatcher implements TextWatcher {
    public final SearchContactFriendActivity activity;
    public final EditText text;
    public final CustomDialog dialog;

    public SearchInputWatcher(SearchContactFriendActivity activity, EditText text, CustomDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because the text is trimmed first, input of only spaces gets the same button state as no
        // input at all, while " a " enables the button.
        String newVal = text.getText().toString().trim();
        if (DateTextUtil.isEmpty(newVal)) {
            dialog.setPositiveEnabled(false);
        } else {
            dialog.setPositiveEnabled(true);
        }
    }
}
