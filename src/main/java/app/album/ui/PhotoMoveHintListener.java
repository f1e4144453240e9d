/*
 * Click handler that shows a toast made by formatting photo_move_to with the albums_back_visible
 * string, then closes the photos activity.
 */
package app.album.ui;

import android.view.View;

import app.util.ToastUtil;
import ws.cysano.im.ui.albums.PhotosActivity;
import ws.cysano.sentry.R;

public class PhotoMoveHintListener implements View.OnClickListener {
    public final PhotosActivity activity;
    public PhotoMoveHintListener(PhotosActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        ToastUtil.showToast(activity, activity.getString(R.string.photo_move_to, activity.getString(R.string.albums_back_visible)));
        this.activity.finish();
    }
}
