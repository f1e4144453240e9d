/*
 * Handles messages for the single-photo activity on this handler's thread. Message 1 shows the
 * progress dialog and starts a DismissDelayThread as a timeout. Message 2 dismisses the dialog and
 * shows the image at the activity's file path. Messages 3 and 4 show a result toast and finish the
 * activity. The dialog, image view and path all belong to the activity.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.util.BitmapUtils2;
import ws.cysano.im.ui.albums.DropboxSinglePhotoActivity;
import ws.cysano.sentry.R;

public class DropboxHandler extends Handler {

    public final DropboxSinglePhotoActivity activity;

    public DropboxHandler(DropboxSinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (DropboxSinglePhotoActivity.getProgressDialog(activity) != null) {
                    DropboxSinglePhotoActivity.getProgressDialog(activity).show();
                    // Because the dialog is cancelable, the user can close it before the timer
                    // does.
                    DropboxSinglePhotoActivity.getProgressDialog(activity).setCancelable(true);
                }

                // Dismiss the dialog after a timeout
                new DismissDelayThread(this).start();
                break;
            case 2:
                if (DropboxSinglePhotoActivity.getProgressDialog(activity) != null
                        && DropboxSinglePhotoActivity.getProgressDialog(activity).isShowing()) {
                    DropboxSinglePhotoActivity.getProgressDialog(activity).dismiss();
                }

                // loadScaledBitmap is passed 0, 0 as the size arguments. A null result leaves the
                // current image on screen.
                Bitmap bitmap = BitmapUtils2.loadScaledBitmap(DropboxSinglePhotoActivity.getFilePath(activity), 0, 0);

                if (bitmap != null) {
                    DropboxSinglePhotoActivity.getPhotoImageView(activity).setImageDrawable(new BitmapDrawable(bitmap));
                }

                break;
            case 3:
                Toast.makeText(activity, R.string.syvevia_delete_success,
                        Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 4:
                Toast.makeText(activity, R.string.syvevia_download_success,
                        Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            default:
                break;
        }
    }
}
