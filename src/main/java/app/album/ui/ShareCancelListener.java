/*
 * Finishes the share activity whenever the dialog this listener is attached to is cancelled, so
 * cancelling the dialog also leaves the screen.
 */
package app.album.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.albums.ShareActivity;

public class ShareCancelListener implements DialogInterface.OnCancelListener {
    public final ShareActivity activity;

    public ShareCancelListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
