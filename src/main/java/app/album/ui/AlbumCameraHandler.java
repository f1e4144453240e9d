/*
 * Runs on the handler's thread and reacts to the results that the camera worker threads post.
 * Message 1 comes after a captured photo is processed for sending, and message 2 after it is saved
 * to the album; other codes are ignored.
 */
package app.album.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.util.ToastUtil;
import ws.cysano.im.ui.albums.AlbumCameraActivity;
import ws.cysano.im.ui.friends.ChooseFriendActivity;
import ws.cysano.sentry.R;

public class AlbumCameraHandler extends Handler {
    public final AlbumCameraActivity activity;
    public AlbumCameraHandler(AlbumCameraActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 opens the friend picker only when the app state holds at least one
                // friend. The picker's result comes back to the activity under request code 9, and
                // the "from" extra names the caller.
                if (AppState.getInstance().getFriends().size() > 0) {
                    Intent intent = new Intent(activity, ChooseFriendActivity.class);
                    intent.putExtra("from", "AlbumCameraActivity");
                    activity.startActivityForResult(intent, 9);
                } else {
                    // With no friends, a single-button warning dialog is shown instead, and its
                    // button is handled by a BackClickListener bound to this handler.
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.setTitle(R.string.warning);
                    dialog.showMessageResource(R.string.any_cysano_friends_photos);
                    dialog.showSingleButton(R.string.ok, new BackClickListener(this));
                    dialog.show();
                }
                break;
            case 2:
                // Message 2 hides the activity's save button and then shows the save-success
                // toast.
                AlbumCameraActivity.getSaveButton(activity).setVisibility(View.GONE);
                ToastUtil.showToast(activity, R.string.camera_save_photo_success);
                break;
            default:
                break;
        }
    }
}
