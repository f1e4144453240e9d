/*
 * Keeps a dialog's positive button enabled only while its name field holds non-blank text,
 * checking the field's trimmed content after every edit.
 */
package app.friends.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class InviteNameTextWatcher implements TextWatcher {
    public final FriendActivity activity;
    public final EditText nameInput;
    public final CustomDialog dialog;

    public InviteNameTextWatcher(FriendActivity activity, EditText nameInput, CustomDialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check reads the field rather than s, and it trims first, so an entry of only spaces
        // such as "  " counts as empty and disables OK.
        String name = nameInput.getText().toString().trim();
        if (DateTextUtil.isEmpty(name)) {
            dialog.setPositiveEnabled(false);
        } else {
            dialog.setPositiveEnabled(true);
        }
    }

}
