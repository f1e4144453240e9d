/*
 * Cancelling the dialog this listener is attached to finishes the add-photo screen, so the user
 * leaves that screen rather than staying on it.
 */
package app.passwordui.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.passwordmanager.PasswordAddPhotoActivity;

public class PhotoAddCancelListener implements DialogInterface.OnCancelListener {
    public final PasswordAddPhotoActivity activity;

    public PhotoAddCancelListener(PasswordAddPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
