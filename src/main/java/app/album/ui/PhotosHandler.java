/*
 * Handles the photo screen's messages on the thread whose looper it was built with. It reads and
 * updates the activity's folders, counters and dialogs through PhotosActivity's static accessors.
 * Message 1 installs the folder list. Messages 2 and 5 step a batch forward one item per message
 * and close it on the last. Messages 3, 8 and 9 end the screen with a result, and 6 resets the
 * batch and shows a failure prompt.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

import app.core.AppState;
import app.core.album.AlbumFolder;
import app.model.net.AppPaths;
import app.ui.adapters.PhotoListAdapter;
import app.ui.dialog2.CustomDialog;
import app.util.Logger;
import ws.cysano.im.ui.albums.PhotosActivity;
import ws.cysano.sentry.R;

public class PhotosHandler extends Handler {
    public final PhotosActivity photosActivity;

    public PhotosHandler(PhotosActivity photosActivity) {
        this.photosActivity = photosActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent;
        switch (msg.what) {
            case 1:
                // Nothing is attached when folders were never set or the activity is already
                // destroyed.
                if (PhotosActivity.getFolders(photosActivity) != null && !PhotosActivity.isDestroyed(photosActivity)) {
                    if (PhotosActivity.getFolders(photosActivity).size() == 0) {
                        // With no folders, the makeVisible value decides between importing
                        // straight away and a list holding only a 'Camera' placeholder folder.
                        if (PhotosActivity.getMakeVisible(photosActivity) == 1) {
                            // 将AppPaths.sdcardRoot/DCIM全部导入
                            PhotosActivity.moveCameraPhotosToAlbum(photosActivity,
                                    AppPaths.sdcardRoot + "/DCIM", "DCIM");
                        } else {
                            // A new list replaces the empty one, so the placeholder is its only
                            // row.
                            PhotosActivity.setFolders(photosActivity,new ArrayList<AlbumFolder>());
                            AlbumFolder albumFolder = new AlbumFolder(0, null, 0, "Camera",
                                    "Camera", null);
                            PhotosActivity.getFolders(photosActivity).add(albumFolder);
                            // A new adapter is built from the current folder list and screen width
                            // each time message 1 arrives.
                            PhotosActivity.setPhotoImportHelper(photosActivity,new PhotoListAdapter(photosActivity,
                                    PhotosActivity.getFolders(photosActivity),
                                    PhotosActivity.getScreenWidth(photosActivity)));
                            PhotosActivity.getListView(photosActivity).setAdapter(PhotosActivity.getPhotoImportHelper
                                    (photosActivity));
                        }
                    } else {
                        PhotosActivity.setPhotoImportHelper(photosActivity,new PhotoListAdapter(photosActivity,
                                PhotosActivity.getFolders(photosActivity),
                                PhotosActivity.getScreenWidth(photosActivity)));
                        PhotosActivity.getListView(photosActivity).setAdapter(PhotosActivity.getPhotoImportHelper
                                (photosActivity));
                        // Only a non-empty list also registers the adapter as the scroll listener.
                        PhotosActivity.getListView(photosActivity).setOnScrollListener(PhotosActivity
                                .getPhotoImportHelper(photosActivity));
                    }
                }

                break;
            case 2:
                Logger.debug("PhotosActivity", "index:" + PhotosActivity.getProcessedCount(photosActivity) + " ,max的值:" +
                        PhotosActivity.getTotalCount(photosActivity));
                // Closes on the message that finds the count at total minus one. With a total of
                // 5, starting from 0, the first four messages raise it to 4 and the fifth finds 4
                // >= 4, so the last item is not counted. A total of 0 closes on the first message.
                if (PhotosActivity.getProcessedCount(photosActivity) >= PhotosActivity.getTotalCount(photosActivity)
                        - 1) {
                    if (PhotosActivity.getProgressDialog(photosActivity) != null
                            && PhotosActivity.getProgressDialog(photosActivity).isShowing()) {
                        PhotosActivity.getProgressDialog(photosActivity).dismiss();
                        PhotosActivity.setProgressDialog(photosActivity,(CustomDialog) null);
                    }
                    // Cleared before the next dialog, so a later batch starts from zero.
                    PhotosActivity.setImporting(photosActivity,false);
                    PhotosActivity.setProcessedCount(photosActivity,0);
                    // Only message 2's batch ends with this prompt; message 5 instead reports the
                    // result and prompts about the originals.
                    PhotosActivity.showDeleteFromVaultDialog(photosActivity);
                } else {
                    PhotosActivity.incrementProcessedCount(photosActivity);
                    if (PhotosActivity.getProgressDialog(photosActivity) != null) {
                        // Progress is set whenever a dialog object exists, even if it is not
                        // showing, unlike message 5.
                        photosActivity.progressBar.setProgress(PhotosActivity.getProcessedCount(photosActivity));
                    }
                }
                break;
            case 5:
                Logger.debug("PhotosActivity", "index:" + PhotosActivity.getProcessedCount(photosActivity) + " ,max的值:" +
                        PhotosActivity.getTotalCount(photosActivity) + " , successCount:" + PhotosActivity
                        .getImportedCount(photosActivity));
                // Same last-item rule as message 2.
                if (PhotosActivity.getProcessedCount(photosActivity) >= PhotosActivity.getTotalCount(photosActivity)
                        - 1) {
                    if (PhotosActivity.getProgressDialog(photosActivity) != null
                            && PhotosActivity.getProgressDialog(photosActivity).isShowing()) {
                        PhotosActivity.getProgressDialog(photosActivity).dismiss();
                        PhotosActivity.setProgressDialog(photosActivity,(CustomDialog) null);
                    }
                    PhotosActivity.setImporting(photosActivity,false);
                    PhotosActivity.setProcessedCount(photosActivity,0);
                    // notifyImportResult runs while the total and imported counts still hold this
                    // batch's values; they are zeroed only afterwards.
                    PhotosActivity.notifyImportResult(photosActivity);
                    PhotosActivity.setTotalCount(photosActivity,0);
                    PhotosActivity.setImportedCount(photosActivity,0);
                    PhotosActivity.promptSaveOriginalPhotos(photosActivity);
                } else {
                    PhotosActivity.incrementProcessedCount(photosActivity);
                    if (PhotosActivity.getProgressDialog(photosActivity) != null
                            && PhotosActivity.getProgressDialog(photosActivity).isShowing()) {
                        photosActivity.progressBar.setProgress(PhotosActivity.getProcessedCount(photosActivity));
                    }
                }
                break;
            case 3:
                // Message 3 closes everything and ends the screen as cancelled; msg.obj must be a
                // String or null for the cast below.
                if (PhotosActivity.getProgressDialog(photosActivity) != null
                        && PhotosActivity.getProgressDialog(photosActivity).isShowing()) {
                    PhotosActivity.getProgressDialog(photosActivity).dismiss();
                    PhotosActivity.setProgressDialog(photosActivity,(CustomDialog) null);
                }
                PhotosActivity.setImporting(photosActivity,false);
                PhotosActivity.setProcessedCount(photosActivity,0);

                PhotosActivity.setProgressDialog(photosActivity,(CustomDialog) null);

                intent = new Intent();
                intent.putExtra("uri", (String) msg.obj);
                // The album list travels as a Parcelable list, so its elements must be Parcelable.
                intent.putParcelableArrayListExtra("dataList", PhotosActivity.getAllAlbums(photosActivity));
                intent.putExtra("damage", true);// 图片损坏
                // Though cancelled, the result still carries the uri, the album list and the
                // damage flag.
                photosActivity.setResult(Activity.RESULT_CANCELED, intent);
                photosActivity.finish();

                break;
            // The screen stays open: only the dialog and batch state are reset before the failure
            // prompt.
            case 6:
                if (PhotosActivity.getProgressDialog(photosActivity) != null
                        && PhotosActivity.getProgressDialog(photosActivity).isShowing()) {
                    PhotosActivity.getProgressDialog(photosActivity).dismiss();
                    PhotosActivity.setProgressDialog(photosActivity,(CustomDialog) null);
                }
                PhotosActivity.setImporting(photosActivity,false);
                PhotosActivity.setProcessedCount(photosActivity,0);

                PhotosActivity.promptMoveSdcardFail(photosActivity);
                break;
            // Message 8 closes the dialog returned by getAdapter, confirms with a toast and
            // returns the album id and hidden name as RESULT_OK.
            case 8:
                if (PhotosActivity.getAdapter(photosActivity) != null && PhotosActivity.getAdapter(photosActivity)
                        .isShowing()) {
                    PhotosActivity.getAdapter(photosActivity).dismiss();
                }
                Toast.makeText(photosActivity, R.string.albums_original_deleted, Toast
                        .LENGTH_SHORT).show();

                intent = new Intent();
                intent.putExtra("albumId", PhotosActivity.getAlbumId(photosActivity));
                intent.putExtra("hiddenName", PhotosActivity.getHiddenName(photosActivity));
                photosActivity.setResult(Activity.RESULT_OK, intent);
                photosActivity.finish();

                break;
            case 9://hidden相册删除完成
                // DeleteHiddenThread sends message 9 when it finishes. The non-cancelable dialog
                // that DeleteConfirmListener showed comes from the same getAdapter accessor that
                // is closed here.
                AppState.getInstance().clearNotifications();
                if (PhotosActivity.getAdapter(photosActivity) != null && PhotosActivity.getAdapter(photosActivity)
                        .isShowing()) {
                    PhotosActivity.getAdapter(photosActivity).dismiss();
                }

                intent = new Intent();
                // The result lists the albums, plus their names under movePathList.
                intent.putParcelableArrayListExtra("dataList", PhotosActivity.getAllAlbums(photosActivity));
                intent.putStringArrayListExtra("movePathList", PhotosActivity.getAlbumNames(photosActivity));
                photosActivity.setResult(Activity.RESULT_OK, intent);
                photosActivity.finish();

                break;
        }
    }
}
