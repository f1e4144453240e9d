/*
 * Cancels its ListDialog on key input. The first event only raises the shared counter, and later
 * ACTION_UP events cancel. For example, a fresh dialog that gets a DOWN event reaches count 1 and
 * nothing happens; the following UP event reaches count 2 and cancels.
 */
package app.ui.dialog2;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class ListDialogKeyListener implements DialogInterface.OnKeyListener {
    public final ListDialog dialog;

    public ListDialogKeyListener(ListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        ListDialog.incrementClickCount(this.dialog);
        if (ListDialog.getClickCount(this.dialog) > 1)
        {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.dialog.cancel();
            }
        }

        // Back always cancels. Returning false still lets the dialog's default key
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.cancel();
        }

        return false;
    }
}
