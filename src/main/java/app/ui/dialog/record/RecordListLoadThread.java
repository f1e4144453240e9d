/*
 * Worker thread that calls saveRecording on the list screen, clears the shared AppState
 * isRefreshing flag, and then posts code 2 to the given handler. Because the flag is cleared
 * before the message is sent, the handler already sees it as false.
 */
package app.ui.dialog.record;

import android.os.Message;

import app.core.AppState;

import ws.cysano.im.ui.record.RecordListActivity;
import ws.cysano.im.ui.record.RecordListActivity.RecordHandler;

public class RecordListLoadThread extends Thread {
    public final RecordListActivity activity;
    public final RecordHandler handler;

    public RecordListLoadThread(RecordHandler handler, RecordListActivity activity)
    {
        this.handler = handler;
        this.activity = activity;
    }

    public void run()
    {
        activity.saveRecording();
        AppState.getInstance().isRefreshing = false;

        Message msg = this.handler.obtainMessage();
        msg.what = 2;
        this.handler.sendMessage(msg);
    }
}
