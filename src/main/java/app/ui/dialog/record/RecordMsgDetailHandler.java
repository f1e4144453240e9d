/*
 * Handler for the message detail screen that reacts only to code 30, passing arg2 (not arg1) to
 * updateProgress; other codes are dropped.
 */
package app.ui.dialog.record;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.record.RecordMsgDetailActivity;

public class RecordMsgDetailHandler extends Handler {
    public final RecordMsgDetailActivity activity;

    public RecordMsgDetailHandler(RecordMsgDetailActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        if (msg.what == 30)
            RecordMsgDetailActivity.updateProgress(activity, msg.arg2);
    }
}
