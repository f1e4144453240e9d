/*
 * Handles messages for the album list screen. Code 3 returns an OK result and closes the screen.
 * Code 4 builds a PhotoListAdapter over the loaded album list, sets its view mode from the album
 * type, and attaches it to the list view as both adapter and scroll listener.
 */
package app.lock.listeners;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import app.ui.adapters.PhotoListAdapter;
import ws.cysano.im.ui.others.VisibleAlbumListActivity;

public class VisibleAlbumListHandler extends Handler {
    private final VisibleAlbumListActivity activity;

    public VisibleAlbumListHandler(VisibleAlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 3:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();

                break;
            case 4:
                // A code 4 message can arrive before the album list is loaded or after the screen
                // is destroyed; both cases return without touching any view.
                if (VisibleAlbumListActivity.getAlbumList(activity) == null) return;

                if (VisibleAlbumListActivity.isDestroyed(activity)) return;

                // In check mode the adapter gets the activity's check-change listener; otherwise
                // it is built without a listener.
                if (VisibleAlbumListActivity.isCheckType(activity)) {
                    VisibleAlbumListActivity.setAdapter(
                            activity,
                            new PhotoListAdapter(
                                    activity,
                                    VisibleAlbumListActivity.getAlbumList(activity),
                                    VisibleAlbumListActivity.getScreenWidth(activity),
                                    VisibleAlbumListActivity.getCheckChangeListener(activity)));

                } else {
                    VisibleAlbumListActivity.setAdapter(
                            activity,
                            new PhotoListAdapter(
                                    activity,
                                    VisibleAlbumListActivity.getAlbumList(activity),
                                    VisibleAlbumListActivity.getScreenWidth(activity)));
                }

                // The view mode is set before the adapter is attached, so the list uses it from
                // its first layout.
                VisibleAlbumListActivity.getAdapter(activity).setViewMode(
                        VisibleAlbumListActivity.getAlbumType(activity));

                VisibleAlbumListActivity.getListView(activity).setAdapter(
                        VisibleAlbumListActivity.getAdapter(activity));
                // The same adapter is registered as the scroll listener, so it receives the list's
                // scroll events.
                VisibleAlbumListActivity.getListView(activity).setOnScrollListener(
                        VisibleAlbumListActivity.getAdapter(activity));
                VisibleAlbumListActivity.getAdapter(activity).notifyDataSetChanged();
                break;
        }
    }
}
