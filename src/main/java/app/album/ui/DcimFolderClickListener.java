/*
 * Dialog button handler that closes the dialog and then asks the photos screen to move camera
 * photos from the DCIM folder under the app's storage directory, labelled "DCIM".
 */
package app.album.ui;

import android.view.View;

import app.model.net.AppPaths;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.PhotosActivity;

public class DcimFolderClickListener implements View.OnClickListener {
    public final PhotosActivity activity;
    public final CustomDialog dialog;
    public DcimFolderClickListener(PhotosActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        PhotosActivity.moveCameraPhotosToAlbum(activity, AppPaths.storageDir + "/DCIM", "DCIM");
    }
}
