/*
 * Main-thread handler for the album selection screen, fed by the move and save threads. Progress
 * messages compare the moved count with total minus one. Below that mark they increment the count
 * and update the progress bar; at or above it they close and release the progress dialog, clear
 * the moving flag and reset the count. Message 5 then shows a result dialog naming the target
 * album, while 6 returns to the calling screen directly.
 */
package app.album.ui;

import android.os.Handler;
import android.os.Message;

import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.SelectAlbumActivity;
import ws.cysano.sentry.R;

/**
 * Drives the progress of moves and saves: messages 6 and 5 advance one item each, 7 goes back to
 * the screen named by backTag, 1 closes the dialog.
 */
public class SelectAlbumHandler extends Handler {
	public final SelectAlbumActivity activity;

	public SelectAlbumHandler(SelectAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (SelectAlbumActivity.getDialog(activity) != null && SelectAlbumActivity.getDialog(activity).isShowing()) {
				SelectAlbumActivity.getDialog(activity).dismiss();
			}
			break;
		case 6:
			// With a total of 3, two messages raise the count to 2 and the third finishes, so each
			// item's message is consumed exactly once.
			if (SelectAlbumActivity.getMovedCount(activity) >= SelectAlbumActivity.getTotal(activity) - 1) {
				if (SelectAlbumActivity.getProgressDialog(activity) != null && SelectAlbumActivity.getProgressDialog(activity).isShowing()) {
					SelectAlbumActivity.getProgressDialog(activity).dismiss();
					SelectAlbumActivity.setProgressDialog(activity, null);
				}
				// Clearing the flag lets a later save thread pass its isMoving check.
				SelectAlbumActivity.setMoving(activity, false);
				SelectAlbumActivity.setMovedCount(activity, 0);
				SelectAlbumActivity.accessReturnToActivity(activity, SelectAlbumActivity.getBackTag(activity));
			} else {
				SelectAlbumActivity.incrementMovedCount(activity);
				if (activity.progressBar != null) {
					activity.progressBar.setProgress(SelectAlbumActivity.getMovedCount(activity));
				}
			}
			break;
		case 7:
			SelectAlbumActivity.accessReturnToActivity(activity, SelectAlbumActivity.getBackTag(activity));
			break;
		case 5:
			if (SelectAlbumActivity.getMovedCount(activity) >= SelectAlbumActivity.getTotal(activity) - 1) {
				if (SelectAlbumActivity.getProgressDialog(activity) != null && SelectAlbumActivity.getProgressDialog(activity).isShowing()) {
					SelectAlbumActivity.getProgressDialog(activity).dismiss();
					SelectAlbumActivity.setProgressDialog(activity, null);
				}
				SelectAlbumActivity.setMoving(activity, false);
				SelectAlbumActivity.setMovedCount(activity, 0);

				// msg.obj carries the album label that FileMoveThread sends with each message.
				String albumname = (String) msg.obj;
				String message = "";
				// Both the message text and which AppState list is cleared depend on whether the
				// first listed item is a photo (videoFlag 0) or a video.
				if (SelectAlbumActivity.getAlbumDataList(activity).get(0).videoFlag == 0) {
					message = activity.getString(R.string.photo_move_to, albumname);
					AppState.getInstance().clearNotifications();
				} else {
					message = activity.getString(R.string.video_move_to, albumname);
					AppState.getInstance().clearMessages();
				}
				CustomDialog saveDialog = new CustomDialog(activity);
				saveDialog.setTitle(R.string.info);
				saveDialog.showMessage(message);
				// OK on the result dialog dismisses it and goes back to the calling screen.
				saveDialog.showSingleButton(R.string.ok, new DialogOkListener(this, saveDialog));
				saveDialog.show();
			} else {
				SelectAlbumActivity.incrementMovedCount(activity);
				if (activity.progressBar != null) {
					activity.progressBar.setProgress(SelectAlbumActivity.getMovedCount(activity));
				}
			}
			break;
		}
	}
}
