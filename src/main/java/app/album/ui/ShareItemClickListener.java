/*
 * Stores a path at construction and passes it with the share screen to
 * ShareActivity.runShareAction on each click.
 */
package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.ShareActivity;

public class ShareItemClickListener implements View.OnClickListener {
    public final ShareActivity activity;
    public final String path;

    public ShareItemClickListener(ShareActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        ShareActivity.runShareAction(activity, path);
    }
}
