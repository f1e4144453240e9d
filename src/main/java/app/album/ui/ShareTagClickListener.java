/*
 * Binds one share target string to a view. A click passes that target, with the listener's
 * activity, to ShareActivity.runShareAction.
 */
package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.ShareActivity;

public class ShareTagClickListener implements View.OnClickListener {
    public final ShareActivity activity;
    public final String target;

    public ShareTagClickListener(ShareActivity activity, String target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        ShareActivity.runShareAction(activity, target);
    }
}
