/*
 * Finishes the held share activity when a dialog it listens to is cancelled, so cancelling that
 * dialog also closes the screen behind it.
 */
package app.ui.profile;

import android.content.DialogInterface;

import ws.cysano.im.ui.user.ShareCysaNoActivity;

/**
 * Handles a cancel dialog action.
 */
public class ShareCysaNoCancelListener implements DialogInterface.OnCancelListener {

    public final ShareCysaNoActivity activity;

    public ShareCysaNoCancelListener(ShareCysaNoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
