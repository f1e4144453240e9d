/*
 * Finishes the held portrait activity when a dialog it listens to is cancelled, so the screen does
 * not stay open once that dialog goes away.
 */
package app.ui.profile;

import android.content.DialogInterface;

import ws.cysano.im.ui.user.AddPortraitActivity;

/**
 * Handles a cancel dialog action.
 */
public class AddPortraitCancelListener implements DialogInterface.OnCancelListener {

    public final AddPortraitActivity activity;

    public AddPortraitCancelListener(AddPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
