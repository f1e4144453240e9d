/*
 * Handles the video screen's move messages on the thread whose looper it was built with, using
 * VideosActivity's static accessors for the shared dialog and counters. Message 5 updates progress
 * and 2 completes the batch once every video is counted. Message 4 ends the screen as cancelled
 * with a damage flag, and 6 resets state and shows the move-failure dialog.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.VideosActivity;
import ws.cysano.sentry.R;

public class VideosHandler extends Handler {
    public final VideosActivity videosActivity;

    public VideosHandler(VideosActivity activity) {
        this.videosActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent;
        switch (msg.what) {
            case 5:// 进度条
                if (VideosActivity.getDialog(videosActivity) != null
                        && VideosActivity.getDialog(videosActivity).isShowing()) {
                    // msg.arg1 carries the absolute progress value; updates are dropped while no
                    // dialog is showing.
                    videosActivity.progressBar.setProgress(msg.arg1);
                }
                break;
            case 4: {// 可以finish了
                if (VideosActivity.getDialog(videosActivity) != null
                        && VideosActivity.getDialog(videosActivity).isShowing()) {
                    VideosActivity.getDialog(videosActivity).dismiss();
                    VideosActivity.setDialog(videosActivity,null);
                }
                VideosActivity.setMoving(videosActivity,false);
                VideosActivity.setFinishedCount(videosActivity,0);
                VideosActivity.setTotalCount(videosActivity,0);
                intent = new Intent();
                // msg.obj must be a String or null; the screen ends as cancelled with the damage
                // flag set.
                intent.putExtra("uri", (String) msg.obj);
                intent.putParcelableArrayListExtra("dataList", VideosActivity.getAlbumDataList(videosActivity));
                intent.putExtra("damage", true);// 图片损坏
                videosActivity.setResult(Activity.RESULT_CANCELED, intent);
                videosActivity.finish();

            }
            break;
            case 2: {//operation ok 可以finish
                // Messages that find finished and total unequal change nothing here. Only
                // equality, such as 3 of 3 or 0 of 0, closes the batch and resets both counters.
                if (VideosActivity.getFinishedCount(videosActivity) == VideosActivity.getTotalCount(videosActivity)) {
                    if (VideosActivity.getDialog(videosActivity) != null
                            && VideosActivity.getDialog(videosActivity).isShowing()) {
                        VideosActivity.getDialog(videosActivity).dismiss();
                        VideosActivity.setDialog(videosActivity,null);
                    }
                    AppState.getInstance().clearMessages();
                    VideosActivity.setMoving(videosActivity,false);
                    VideosActivity.setFinishedCount(videosActivity,0);
                    VideosActivity.setTotalCount(videosActivity,0);

                    intent = new Intent();
                    intent.putExtra("uri", (String) msg.obj);
                    intent.putParcelableArrayListExtra("dataList", VideosActivity.getAlbumDataList(videosActivity));
                    intent.putStringArrayListExtra("movePathList", VideosActivity
                            .getPaths(videosActivity));
                    // The result is set before the confirmation dialog appears, so it is already
                    // in place when FinishClickListener finishes the activity from the OK button.
                    videosActivity.setResult(Activity.RESULT_OK, intent);

                    if (videosActivity != null && !videosActivity.isFinishing()) {
                        CustomDialog customDialog = new CustomDialog(videosActivity);
                        customDialog.setTitle(R.string.move_to_visible_album);
                        customDialog.showMessage(videosActivity.getString(
                                R.string.video_move_to,
                                videosActivity.getString(R.string.albums_back_visible)));
                        customDialog.showSingleButton(R.string.ok, new FinishClickListener(this));
                        // No dialog is shown once the activity is destroyed, because its window
                        // can no longer host one; the result is still set.
                        if (!videosActivity.destroyed) {
                            customDialog.show();
                        }
                    }

                }

            }
            break;
            case 6: {//关闭操作对话框
                // Unlike messages 2 and 4, the total count is kept and the activity is not
                // finished.
                if (VideosActivity.getDialog(videosActivity) != null
                        && VideosActivity.getDialog(videosActivity).isShowing()) {
                    VideosActivity.getDialog(videosActivity).dismiss();
                    VideosActivity.setDialog(videosActivity,null);
                }

                VideosActivity.setMoving(videosActivity,false);
                VideosActivity.setFinishedCount(videosActivity,0);

                VideosActivity.callShowMoveFailDialog(videosActivity);
            }
            break;
        }
    }
}
