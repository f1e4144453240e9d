/*
 * Refreshes the receive list screen on this handler's thread. Message 1 hands the activity's
 * current receive list to its adapter and redraws it; other messages are ignored.
 */
package app.album.ui;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.albums.SelectReceiveActivity;

public class SelectReceiveHandler extends Handler {

    public final SelectReceiveActivity activity;

    public SelectReceiveHandler(SelectReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            SelectReceiveActivity.getAdapter(activity).setItems(SelectReceiveActivity.getReceiveList(activity));
            SelectReceiveActivity.getAdapter(activity).notifyDataSetChanged();
        }
    }
}
