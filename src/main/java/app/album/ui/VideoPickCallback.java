/*
 * Permission result callback: onComplete replays the click on the video item at the stored
 * position, and onCompleteFlagged does nothing.
 */
package app.album.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.albums.VideosActivity;

public class VideoPickCallback implements PermissionHelper.ResultCallback {
    public final VideosActivity activity;
    public final int position;
    public VideoPickCallback(VideosActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }
    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        VideosActivity.callClickItem(activity, position);
    }
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {}
}
