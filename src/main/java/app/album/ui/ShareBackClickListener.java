/*
 * Finishes the share screen when the view it is set on is clicked, with no result set.
 */
package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.ShareActivity;

public class ShareBackClickListener implements View.OnClickListener {
    public final ShareActivity activity;

    public ShareBackClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
