package app.album.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.albums.ShareActivity;

/**
 * Cancelling the share dialog closes the activity.
 */
public class ShareCancelListener implements DialogInterface.OnCancelListener {
    public final ShareActivity activity;

    public ShareCancelListener(ShareActivity paramShareActivity) {
        this.activity = paramShareActivity;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        this.activity.finish();
    }
}
