/*
 * Cancels the menu dialog on the back key, or on a key release once more than one key event has
 * arrived.
 */
package app.passwordui.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class KeyDismissListener implements DialogInterface.OnKeyListener {
    public final PasswordMenuDialog dialog;

    public KeyDismissListener(PasswordMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        PasswordMenuDialog.incrementPressCount(dialog);

        // For a key press, the down event makes the count 1 and the following up makes it 2, which
        // cancels; onDismiss sets the count back to 0.
        if (PasswordMenuDialog.getPressCount(dialog) > 1 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            dialog.cancel();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
        }

        return false;
    }
}
