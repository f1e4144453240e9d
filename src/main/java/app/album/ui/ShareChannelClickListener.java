/*
 * Holds one path; a click hands that path and the share screen to ShareActivity.runShareAction.
 */
package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.ShareActivity;

public class ShareChannelClickListener implements View.OnClickListener {
    public final ShareActivity activity;
    public final String path;

    public ShareChannelClickListener(ShareActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        ShareActivity.runShareAction(activity, path);
    }
}
