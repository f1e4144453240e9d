/*
 * Confirm button on the video screen. It closes the activity's current dialog, clears the moving
 * state and returns RESULT_OK with the given path, the album data list and the moved paths.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.albums.VideosActivity;

public class VideoConfirmListener implements View.OnClickListener {
    public final VideosActivity activity;
    public final String path;

    public VideoConfirmListener(VideosActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }
    @Override
    public void onClick(View v) {
        if (VideosActivity.getDialog(activity) != null
                && VideosActivity.getDialog(activity).isShowing()) {
            VideosActivity.getDialog(activity).dismiss();
            // Cleared to null so later dialog checks treat it as gone.
            VideosActivity.setDialog(activity,null);
        }

        VideosActivity.setMoving(activity,false);
        // The total count is left as is, unlike VideosHandler message 2.
        VideosActivity.setFinishedCount(activity,0);

        Intent intent = new Intent();
        intent.putExtra("uri", path);
        intent.putParcelableArrayListExtra("dataList", VideosActivity.getAlbumDataList(activity));
        intent.putStringArrayListExtra("movePathList", VideosActivity.getPaths(activity));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
