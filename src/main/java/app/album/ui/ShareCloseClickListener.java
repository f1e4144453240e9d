/*
 * Close-button handler: any click finishes the share activity immediately, with no cleanup of its
 * own.
 */
package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.ShareActivity;

public class ShareCloseClickListener implements View.OnClickListener {
    public final ShareActivity activity;

    public ShareCloseClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
