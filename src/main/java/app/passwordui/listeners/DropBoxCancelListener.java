/*
 * Cancelling the dialog this listener is attached to also finishes the DropBox screen, so the user
 * leaves it instead of staying on it.
 */
package app.passwordui.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.passwordmanager.DropBox;

public class DropBoxCancelListener implements DialogInterface.OnCancelListener {
    public final DropBox dropBox;

    public DropBoxCancelListener(DropBox dropBox) {
        this.dropBox = dropBox;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dropBox.finish();
    }
}
