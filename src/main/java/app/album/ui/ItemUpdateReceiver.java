/*
 * Registered by the single-photo screen. On a save-result broadcast it reloads from the database
 * the album entry whose msgId matches the one in the broadcast, then redraws the pager's current
 * page.
 */
package app.album.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.broadcast.BroadcastActions;
import app.telvivex.db.AlbumDataTableOperation;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.SinglePhotoActivity1;

/**
 * Receives the save-result broadcast and refreshes the matching item view.
 */
public class ItemUpdateReceiver extends BroadcastReceiver {
    public final SinglePhotoActivity1 activity;

    public ItemUpdateReceiver(SinglePhotoActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BroadcastActions.actionApplySaveResult.equals(action)) {
            Bundle bundle = intent.getExtras();
            // An absent msgId becomes -1, which only matches an entry that has that id.
            long msgId = bundle.getLong("msgId", -1);
            int position;
            // Only the first entry with the id is replaced; with no match the list is unchanged,
            // but the position is still resynced from the pager and the page redrawn.
            for (position = 0; position < activity.albumList.size(); position++) {
                if (msgId == activity.albumList.get(position).msgId) {
                    AlbumData albumData = AlbumDataTableOperation.getAlbumDataByMsgId(msgId, context);
                    activity.albumList.set(position, albumData);
                    break;
                }
            }
            SinglePhotoActivity1.setPosition(activity, SinglePhotoActivity1.getPager(activity).getCurrentItem());
            activity.updateCurrentPage(SinglePhotoActivity1.getPosition(activity));

        }

    }

}
