/*
 * Finishes the share screen when clicked, calling only finish on the activity given to the
 * constructor.
 */
package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.ShareActivity;

public class ShareExitClickListener implements View.OnClickListener {
    public final ShareActivity activity;

    public ShareExitClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
