/*
 * Closes the photo selection screen when PhotoCopyThread sends message 3. The loading dialog is
 * dismissed if it is showing, and the activity is finished.
 */
package app.album.ui;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.albums.SelectSendPhotosActivity;

public class SelectSendPhotosHandler extends Handler {

    public final SelectSendPhotosActivity activity;

    public SelectSendPhotosHandler(SelectSendPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 3) {
            if (SelectSendPhotosActivity.getLoadingDialog(activity) != null
                    && SelectSendPhotosActivity.getLoadingDialog(activity).isShowing()) {
                SelectSendPhotosActivity.getLoadingDialog(activity).dismiss();
                // The dialog reference is cleared after dismissal. finish() runs whether or not
                // the dialog was showing.
                SelectSendPhotosActivity.setLoadingDialog(activity, null);
            }
            activity.finish();
        }
    }
}
