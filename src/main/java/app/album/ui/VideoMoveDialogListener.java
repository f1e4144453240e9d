/*
 * Dialog button on the video screen. It closes the dialog it was created with, then starts moving
 * every video under the DCIM folder of the SD card root into an album.
 */
package app.album.ui;

import android.view.View;

import app.model.net.AppPaths;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.VideosActivity;

public class VideoMoveDialogListener implements View.OnClickListener {
    public final VideosActivity activity;
    public final CustomDialog dialog;

    public VideoMoveDialogListener(VideosActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        VideosActivity.callMoveVideosToAlbum(activity, AppPaths.sdcardRoot + "/DCIM", "DCIM");// 将AppPaths.sdcardRoot/DCIM全部导入
    }
}
