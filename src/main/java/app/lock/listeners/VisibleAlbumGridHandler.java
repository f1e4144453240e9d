/*
 * Runs the grid screen's UI updates that worker threads post. Code 3 reloads the adapter data.
 * Code 5 counts one processed copy and finishes the batch on the last one. Code 6 shows a failure
 * toast, code 33 closes the screen with an OK result, and codes 1 and 2 are ignored. Finishing a
 * batch resets the selection state, replaces the album list with the copied items and, except for
 * chat backgrounds, starts the refresh thread.
 */
package app.lock.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

import app.util.Logger;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.others.VisibleAlbumGridActivity;
import ws.cysano.im.ui.others.VisibleAlbumListActivity;
import ws.cysano.sentry.R;

public class VisibleAlbumGridHandler extends Handler {
    private final VisibleAlbumGridActivity activity;

    public VisibleAlbumGridHandler(VisibleAlbumGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
                break;
            case 3:
                VisibleAlbumGridActivity.getGridAdapter(activity).setDataList(
                        VisibleAlbumGridActivity.getAlbumData(activity));
                VisibleAlbumGridActivity.getGridAdapter(activity).notifyDataSetChanged();
                break;
            case 5:
                Logger.info("VisibleAlbumGridActivity",
                        "index:" + VisibleAlbumGridActivity.getCopyCount(activity)
                                + ",max的值:32");
                // The count is checked before nextCopyIndex runs. With 3 selected, the batch ends
                // on the code 5 that arrives while the count reads 2 (3 minus 1), which is the
                // third message if each earlier one stepped the count by 1.
                if (VisibleAlbumGridActivity.getSelectedCount(activity) > 0 &&
                        VisibleAlbumGridActivity.getCopyCount(activity) >=
                        VisibleAlbumGridActivity.getSelectedCount(activity) - 1) {
                    if (VisibleAlbumGridActivity.getProgressDialog(activity) != null &&
                            VisibleAlbumGridActivity.getProgressDialog(activity).isShowing()) {
                        VisibleAlbumGridActivity.getProgressDialog(activity).dismiss();
                        VisibleAlbumGridActivity.setProgressDialog(activity, null);
                    }

                    VisibleAlbumGridActivity.setSaving(activity, false);
                    VisibleAlbumGridActivity.setCopyCount(activity, 0);
                    VisibleAlbumGridActivity.getSelectedItems(activity).clear();
                    VisibleAlbumGridActivity.setSelectedCount(activity, 0);

                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(activity, VisibleAlbumListActivity.class);
                    bundle.putParcelableArrayList("datas", activity.albumItems);

                    ArrayList<VisibleAlbumData> items = activity.albumItems;
                    
                    // The album list is cleared and refilled from albumItems, so it holds only
                    // this run's items, including any item whose source file was missing and which
                    // still has its original path.
                    VisibleAlbumGridActivity.getAlbumData(activity).clear();

                    VisibleAlbumGridActivity.getAlbumData(activity).addAll(items);

                    // Chat background selection skips the refresh thread.
                    if (!VisibleAlbumGridActivity.isChatBg(activity)) {
                        VisibleAlbumGridActivity.runRefreshThread(activity);
                    }
                }

                // nextCopyIndex runs on every code 5, after the end-of-batch check, and the bar
                // shows the count only while a progress dialog exists.
                VisibleAlbumGridActivity.nextCopyIndex(activity);
                if (VisibleAlbumGridActivity.getProgressDialog(activity) != null) {
                    activity.progressBar.setProgress(
                            VisibleAlbumGridActivity.getCopyCount(activity));
                }
                break;
            case 6:
                Toast.makeText(activity, R.string.image_fails, Toast.LENGTH_SHORT).show();
                break;
            // Code 33 is posted by VisibleAlbumLockScreenThread when it finishes, so the screen
            // closes only after the lock screen entries are saved.
            case 33:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
        }
    }
}
