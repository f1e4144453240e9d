/*
 * A long press on the key tagged "delete" clears the whole focused EditText. Returning false
 * leaves the event unconsumed, so the normal click on release still reaches the keypad handler.
 * That handler then finds the field empty and deletes nothing.
 */
package app.vault.setup;

import android.view.View;
import android.widget.EditText;

import ws.cysano.im.ui.login_registe.vault.VaultSetupPasswordActivity;

public class DeletePadLongClickListener implements View.OnLongClickListener {
    public final VaultSetupPasswordActivity activity;

    public DeletePadLongClickListener(VaultSetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        String clickNumber = (String) v.getTag();
        View view = activity.getCurrentFocus();
        if (clickNumber.equals("delete") && view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setText("");
        }
        return false;
    }
}
