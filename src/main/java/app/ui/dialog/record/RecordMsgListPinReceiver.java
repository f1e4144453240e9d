/*
 * Receiver for the ACTION_PIN broadcast that closes the message record list screen unless
 * input_correct is true in the intent. A missing extra counts as false, and other actions are
 * ignored.
 */
package app.ui.dialog.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.record.RecordMsgListActivity;

public class RecordMsgListPinReceiver extends BroadcastReceiver {
    public final RecordMsgListActivity activity;

    public RecordMsgListPinReceiver(RecordMsgListActivity activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        if ("ws.cysano.im.model.constant.ACTION_PIN".equals(intent.getAction())) {
            boolean retVal = intent.getBooleanExtra("input_correct", false);
            if (!retVal)
                this.activity.finish();
        }
    }
}
