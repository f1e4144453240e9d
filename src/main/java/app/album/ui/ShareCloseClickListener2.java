/*
 * Finishes the share screen on a click, calling finish and nothing else on the given activity.
 */
package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.ShareActivity;

public class ShareCloseClickListener2 implements View.OnClickListener {
    public final ShareActivity activity;

    public ShareCloseClickListener2(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
