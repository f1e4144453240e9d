/*
 * Keeps a dialog's positive button enabled only while the watched edit field holds text that is
 * not empty. Only afterTextChanged acts: it rereads the field instead of using the Editable, and
 * the other two callbacks are empty.
 */
package app.friends.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class SearchTextWatcher implements TextWatcher {
    public final FriendFragment fragment;
    public final EditText editText;
    public final CustomDialog submitController;

    public SearchTextWatcher(FriendFragment fragment, EditText editText, CustomDialog submitController) {
        this.fragment = fragment;
        this.editText = editText;
        this.submitController = submitController;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String inviteId = editText.getText().toString().trim();
        // The check runs on trimmed text, so leading and trailing spaces do not count.
        if (DateTextUtil.isEmpty(inviteId)) {
            submitController.setPositiveEnabled(false);
        } else {
            submitController.setPositiveEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
