/*
 * Receiver for the ACTION_PIN broadcast that closes the record list screen unless the intent
 * carries input_correct as true; a missing extra counts as false. Intents with any other action
 * are ignored.
 */
package app.ui.dialog.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.record.RecordListActivity;

public class RecordListPinReceiver extends BroadcastReceiver {
    public final RecordListActivity activity;

    public RecordListPinReceiver(RecordListActivity activity)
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
