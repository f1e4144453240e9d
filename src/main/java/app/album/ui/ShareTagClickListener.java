package app.album.ui;

import android.view.View;

import ws.cysano.im.ui.albums.ShareActivity;

/**
 * Share button for one target.
 */
public class ShareTagClickListener implements View.OnClickListener {
    public final ShareActivity activity;
    public final String target;

    public ShareTagClickListener(ShareActivity paramShareActivity, String paramString) {
        this.activity = paramShareActivity;
        this.target = paramString;
    }

    @Override
    public void onClick(View paramView) {
        // The target string is passed through unchanged.
        ShareActivity.runShareAction(activity, target);
    }
}
