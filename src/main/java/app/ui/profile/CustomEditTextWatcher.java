/*
 * Keeps the clear icon of a custom edit text in step with its content by refreshing that icon on
 * every text change.
 */
package app.ui.profile;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.user.CustomEditText;

public class CustomEditTextWatcher implements TextWatcher {

    public final CustomEditText editText;

    public CustomEditTextWatcher(CustomEditText editText) {
        this.editText = editText;
    }


    /**
     * The before and after callbacks are left empty, so the refresh happens only in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        CustomEditText.refreshClearIcon(editText);
    }
}
